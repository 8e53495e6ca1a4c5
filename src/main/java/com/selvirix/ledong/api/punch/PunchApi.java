/*
 * Sends punch create and update requests as GETs, collecting parameters into a map that the
 * inherited getUrlFromParam turns into a URL. Both methods always send their core text fields and
 * differ in which optional fields they include.
 */
package com.selvirix.ledong.api.punch;

import android.text.TextUtils;

import com.selvirix.ledong.api.BaseApi;
import com.selvirix.ledong.api.BaseCallback;

import java.util.HashMap;
import java.util.Map;

public class PunchApi extends BaseApi {
    public static final String CreatePunch = "https://api.sportapp.example/ffitpunch/CreatePunch";
    public static final String UpdatePunch = "https://api.sportapp.example/ffitpunch/UpdatePunch";

    /**
     * punch_sub_type, user_type, punch_content and punch_pic_list are always put into the map,
     * even when null or empty, while train_add_name and train_add_time are put only when
     * non-empty.
     */
    public void createPunch(String punch_sub_type, String user_type, String punch_content,
                            String punch_pic_list, String train_add_name, String train_add_time, int punch_show_attr,
                            BaseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("punch_sub_type", punch_sub_type);
        params.put("user_type", user_type);
        params.put("punch_content", punch_content);
        params.put("punch_pic_list", punch_pic_list);
        if (!TextUtils.isEmpty(train_add_name)) {
            params.put("train_add_name", train_add_name);
        }
        if (!TextUtils.isEmpty(train_add_time)) {
            params.put("train_add_time", train_add_time);
        }
        // Only the value 1 is sent here, so 0 or 3 leaves punch_show_attr out, whereas updatePunch
        // would send 3.
        if (1 == punch_show_attr) {
            // Appending "" turns the int into its decimal text, which here is "1".
            params.put("punch_show_attr", punch_show_attr + "");
        }
        String url = getUrlFromParam(CreatePunch, params);
        doGet(url, callback);
    }

    /**
     * Unlike createPunch, this method has no optional string fields, and all five strings are
     * always put into the map.
     */
    public void updatePunch(String punch_id, String user_type, String punch_state,
                            String punch_content, String punch_pic_list, String label_name, int punch_show_attr, BaseCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("punch_id", punch_id);
        params.put("user_type", user_type);
        params.put("punch_state", punch_state);//01:编辑帖子,02:编辑打卡记录
        params.put("punch_content", punch_content);
        params.put("punch_pic_list", punch_pic_list);
        // Every value but 0 is sent, so 3 marks the post as highlighted.
        if (0 != punch_show_attr) {//帖子的展示属性(选填，3-精华帖（加精华时，才传该值） 1-正常显示 0-不显示（显示属性为0时不需要传任何值和执行任何操作），默认传1)
            params.put("punch_show_attr", punch_show_attr + "");
        }
        String url = getUrlFromParam(UpdatePunch, params);
        doGet(url, callback);
    }
}
