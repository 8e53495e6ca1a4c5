/*
 * Sends the message endpoints as GET requests through the inherited BaseApi helpers: two methods
 * send a fixed URL, and two put their arguments into a map that getUrlFromParam turns into the
 * URL. The SKIP_ codes and the two static fields are plain shared values that none of these
 * methods reads or changes.
 */
package com.selvirix.ledong.api.message;

import com.selvirix.ledong.api.BaseApi;
import com.selvirix.ledong.api.BaseCallback;

import java.util.HashMap;
import java.util.Map;

public class MessageApi extends BaseApi {
    public static final String GET_PUSH_MESSAGE = "https://api.sportapp.example/Message/GetPushMsg";
    public static final String GET_CENTER_MESSAGE = "https://api.sportapp.example/Message/GetCenterMsgList";
    public static final String GET_MESSAGE_INFO = "https://api.sportapp.example/Message/GetRemindMsgInfo";
    public static final String SET_MESSAGE_READ = "https://api.sportapp.example/Message/SetCenterMsgRead";

    /**
     * Navigation target codes: the first group runs from 1 to 3 and the second from 21 to 27, with
     * nothing in between.
     */
    public static final int SKIP_NOTIFICATION_CENTER = 1;
    public static final int SKIP_H5 = 2;
    public static final int SKIP_ORDER_DETAIL = 3;

    public static final int SKIP_COACH_APPOINT_LIST = 21;
    public static final int SKIP_COURSE_APPOINT_LIST = 22;
    public static final int SKIP_COACH_HOMEPAGE = 23;
    public static final int SKIP_PARTNER_HOMEPAGE = 24;
    public static final int SKIP_COURSE_LIST = 25;
    public static final int SKIP_COACH_DETAIL = 26;
    public static final int SKIP_COURSE_DETAIL = 27;

    /**
     * The count starts at 0 and the flag at false when the class loads.
     */
    public static int newMsgCount = 0;
    public static boolean isMsgChecked = false;

    public void getPushMessage(BaseCallback callback) {
        doGet(GET_PUSH_MESSAGE, callback);
    }

    /**
     * page and num go into the map unchanged as strings, so the caller formats them; for example,
     * "1" and "20" are passed exactly as written.
     */
    public void getCenterMessage(String page, String num, BaseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("num", num);
        String url = getUrlFromParam(GET_CENTER_MESSAGE, params);
        doGet(url, callback);
    }

    public void getMessageInfo(BaseCallback callback) {
        doGet(GET_MESSAGE_INFO, callback);
    }

    public void setMessageRead(String msg_id, BaseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msg_id", msg_id);
        String url = getUrlFromParam(SET_MESSAGE_READ, params);
        doGet(url, callback);
    }
}
