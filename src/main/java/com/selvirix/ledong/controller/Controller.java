/*
 * Single app-wide entry point for server calls: getInstant lazily creates one instance, and pages
 * reach it through the interfaces it implements. Most methods build a query map with params,
 * attach it to HOST plus an endpoint path, and send a GET through BaseApi. Login, password and
 * payment calls build RequestParams and POST instead. Deal sharing, messages and punches are
 * delegated to the three API objects it owns. Each response goes to the caller's BaseCallback,
 * except in checkUpdate, which uses its own callback to show an update dialog.
 */
package com.selvirix.ledong.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvirix.ledong.api.BaseApi;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.api.message.MessageApi;
import com.selvirix.ledong.api.punch.PunchApi;
import com.selvirix.ledong.entity.EntityUpdate;
import com.selvirix.ledong.interfaces.IGetUserInfo;
import com.selvirix.ledong.interfaces.common.ICommon;
import com.selvirix.ledong.interfaces.common.IConf;
import com.selvirix.ledong.interfaces.coupon.ICoupon;
import com.selvirix.ledong.interfaces.message.IMessage;
import com.selvirix.ledong.interfaces.partner.IPartnerGroup;
import com.selvirix.ledong.interfaces.punch.IPunch;
import com.selvirix.ledong.interfaces.shakepartner.IShakePartner;
import com.selvirix.ledong.interfaces.updateuserinfo.IUpdateUserInfo;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.LPUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 唯一的控制器：页面通过各个接口调用它，它再经 DealApi、MessageApi、PunchApi 和 HttpTools 发出请求
 */
public class Controller extends BaseApi implements IGetUserInfo, ICoupon, IPartnerGroup, IShakePartner,
		IMessage, IPunch, ICommon, IConf, IUpdateUserInfo {
	/**
	 * Ends with a slash, so every endpoint path below is appended without a leading one.
	 */
	public static final String HOST = "https://api.sportsapp.example/";

	/**
	 * Created on the first getInstant call and kept for the life of the process.
	 */
	private static Controller instance;

	private final DealApi mDealApi = new DealApi();
	private final MessageApi mMessageApi = new MessageApi();
	private final PunchApi mPunchApi = new PunchApi();

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized Controller getInstant() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	/**
	 * Every GET goes through getUrlFromParam, so a null parameter is left out of the URL rather
	 * than sent empty.
	 */
	private void get(String path, Map<String, String> params, BaseCallback callback) {
		doGet(getUrlFromParam(HOST + path, params), callback);
	}

	/**
	 * Takes alternating key and value arguments, which requires an even count; with an odd count
	 * the last key's missing value causes an ArrayIndexOutOfBoundsException. LinkedHashMap keeps
	 * insertion order, so params("a", "1", "b", "2") becomes "?a=1&b=2".
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * 发送验证码，is_voice 为 "1" 时发语音验证码
	 */
	public void sendRegSms(String tel, String is_voice, String type, BaseCallback callback) {
		get("userinfo/sendRegSms", params("tel", tel, "is_voice", is_voice, "type", type), callback);
	}

	/**
	 * 手机号登录：passwd 为验证码（带 vssid）或密码
	 */
	public void smsLogin(String tel, String passwd, String vssid, String platform, String invite_code,
			BaseCallback callback) {
		// All five fields go in the POST body, unlike qqLogin and the payment calls.
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("passwd", passwd);
		params.addBodyParameter("vssid", vssid);
		params.addBodyParameter("platform", platform);
		params.addBodyParameter("invite_code", invite_code);
		doPost(HOST + "userinfo/smsLogin", params, callback);
	}

	/**
	 * 用验证码重置密码，passwd 为新密码的 md5
	 */
	public void resetPassword(String tel, String vssid, String vcode, String passwd, BaseCallback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("vssid", vssid);
		params.addBodyParameter("vcode", vcode);
		params.addBodyParameter("passwd", passwd);
		doPost(HOST + "userinfo/ResetPassword", params, callback);
	}

	/**
	 * 保存喜欢的运动，sport_ids 以逗号分隔
	 */
	public void setUserPref(String sport_ids, BaseCallback callback) {
		get("preference/userpreference/SetUserPref", params("sport_ids", sport_ids), callback);
	}

	public void qqLogin(String openid, String access_token, BaseCallback callback) {
		RequestParams params = new RequestParams();
		// Both values go on the query string even though the method is POST.
		params.addQueryStringParameter("openid", openid);
		params.addQueryStringParameter("access_token", access_token);
		doPost(HOST + "userinfo/qqlogin", params, callback);
	}

	/**
	 * 第三方账号绑定手机号并注册；third 为第三方登录带来的资料
	 */
	public void bindThirdLogin(String tel, String vssid, String vcode, Bundle third, BaseCallback callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("vssid", vssid);
		params.addBodyParameter("vcode", vcode);
		// Copies these keys from the third-party profile bundle; a missing key gives a null value,
		// because Bundle.getString returns null.
		for (String key : new String[] { "from", "open_id", "access_token", "nick_name", "head_pic" }) {
			params.addBodyParameter(key, third.getString(key));
		}
		// getInt returns 0 for a missing key, so gender and age are then sent as "0".
		params.addBodyParameter("gender", "" + third.getInt("gender"));
		params.addBodyParameter("age", "" + third.getInt("age"));
		doPost(HOST + "userinfo/BindThirdLogin", params, callback);
	}

	/**
	 * An empty map, so the URL is just HOST plus the path.
	 */
	@Override
	public void getUserInfo(BaseCallback callback) {
		get("userinfo/GetUserinfo", params(), callback);
	}

	@Override
	public void updateUserInfo(String nick_name, String sex, String birthday, String height, String weight,
			String avatar, String signature, String prefecture, BaseCallback callback) {
		get("userinfo/UpdateUserinfo", params("nick_name", nick_name, "sex", sex, "birthday", birthday,
				"height", height, "weight", weight, "avatar", avatar, "signature", signature,
				"prefecture", prefecture), callback);
	}

	/**
	 * GlobalConfApi.loadGlobalConf calls this with key "all".
	 */
	@Override
	public void getGlobalConf(String keyModular, BaseCallback callback) {
		get("ledongconfig/GetGlobalConf", params("key", keyModular), callback);
	}

	@Override
	public void getPosition(String province, String city, String country, BaseCallback callback) {
		get("ledongconfig/GetPosition", params("province", province, "city", city, "country", country),
				callback);
	}

	/**
	 * Twelve filters in signature order. Callers pass null to leave a filter off, since null
	 * values drop out of the URL.
	 */
	public void getCoachList(String lon, String lat, String page, String num, String gender, String triantype,
			String sub_triantype, String coach_level, String city_id, String sort, String filter, String area,
			BaseCallback callback) {
		get("coachinfo/GetCoachList", params("lon", lon, "lat", lat, "page", page, "num", num, "gender", gender,
				"triantype", triantype, "sub_triantype", sub_triantype, "coach_level", coach_level,
				"city_id", city_id, "sort", sort, "filter", filter, "area", area), callback);
	}

	public void getCoachInfo(String coach_id, BaseCallback callback) {
		get("coachinfo/GetCoachInfo", params("coach_id", coach_id), callback);
	}

	public void searchCoach(String keyword, String page, String num, BaseCallback callback) {
		get("coachinfo/SearchCoach", params("keyword", keyword, "page", page, "num", num), callback);
	}

	public void getBannerListAndCoachInfo(String city_id, BaseCallback callback) {
		get("banner/GetBannerListAndCoachInfo", params("city_id", city_id), callback);
	}

	@Override
	public void getRecommendPartner(String page, String num, String city_id, BaseCallback callback) {
		get("partner/GetRecommendPartner", params("page", page, "num", num, "city_id", city_id), callback);
	}

	@Override
	public void getPartnerList(String city_id, String page, String coach_gender, String start_time,
			String train_type, BaseCallback callback) {
		get("partner/GetPartnerList", params("city_id", city_id, "page", page, "coach_gender", coach_gender,
				"start_time", start_time, "train_type", train_type), callback);
	}

	/**
	 * The ints become decimal strings; for example page 1, num 10, state 0 become
	 * page=1&num=10&state=0.
	 */
	@Override
	public void getCouponList(String coach_id, String deal_price, int page, int num, int state,
			BaseCallback callback) {
		get("coupon/GetCouponList", params("coach_id", coach_id, "deal_price", deal_price, "page", "" + page,
				"num", "" + num, "state", "" + state), callback);
	}

	/**
	 * deal_id rides on the query string of a POST, and parsing the reply is left entirely to the
	 * callback.
	 */
	public void getAliPayInfo(String deal_id, BaseCallback callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deal_id", deal_id);
		doPost(HOST + "pay/getalipayinfo", params, callback);
	}

	public void getWxPayInfo(String deal_id, BaseCallback callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deal_id", deal_id);
		doPost(HOST + "pay/GetWxAppPayInfo", params, callback);
	}

	public void getDealList(String deal_state, String page, String num, BaseCallback callback) {
		get("deal/GetDealList", params("deal_state", deal_state, "page", page, "num", num), callback);
	}

	/**
	 * Delegated to DealApi unchanged.
	 */
	public void getDealShareInfo(String deal_id, BaseCallback callback) {
		mDealApi.getDealShareInfo(deal_id, callback);
	}

	public void getGroupInfo(String sub_id, BaseCallback callback) {
		get("chat/GetGroupInfo", params("sub_id", sub_id), callback);
	}

	public void getPaypageBanner(String city_id, String deal_type, BaseCallback callback) {
		get("banner/GetPaypageBanner", params("city_id", city_id, "deal_type", deal_type), callback);
	}

	/**
	 * The message calls below are forwarded unchanged to MessageApi.
	 */
	@Override
	public void getMessageInfo(BaseCallback callback) {
		mMessageApi.getMessageInfo(callback);
	}

	@Override
	public void getPushMessage(BaseCallback callback) {
		mMessageApi.getPushMessage(callback);
	}

	@Override
	public void getCenterMessage(String page, String messageType, BaseCallback callback) {
		mMessageApi.getCenterMessage(page, messageType, callback);
	}

	@Override
	public void setMessageRead(String messageId, BaseCallback callback) {
		mMessageApi.setMessageRead(messageId, callback);
	}

	/**
	 * Create and update are forwarded unchanged to PunchApi.
	 */
	@Override
	public void createPunch(String punch_sub_type, String user_type, String punch_content, String punch_pic_list,
			String train_add_name, String train_add_time, int punch_show_attr, BaseCallback callback) {
		mPunchApi.createPunch(punch_sub_type, user_type, punch_content, punch_pic_list, train_add_name,
				train_add_time, punch_show_attr, callback);
	}

	@Override
	public void updatePunch(String punch_id, String user_type, String punch_state, String punch_content,
			String punch_pic_list, String label_name, int punch_show_attr, BaseCallback callback) {
		mPunchApi.updatePunch(punch_id, user_type, punch_state, punch_content, punch_pic_list, label_name,
				punch_show_attr, callback);
	}

	/**
	 * 检查新版本：有新版本时提示更新，必须更新时不更新就退出
	 */
	public void checkUpdate(final Activity activity) {
		get("ledongconfig/GetVersionInfo", params("platform", "ad_user", "version", LPUtils.getVersion(activity)),
				new BaseCallback() {
					@Override
					public void onSuccess(String response) throws Exception {
						final EntityUpdate entity = GsonQuick.fromJsontoBean(response, EntityUpdate.class);
						// Any value other than Constant.MUST_UPDATE, null included, makes the
						// update optional.
						boolean mustUpdate = Constant.MUST_UPDATE.equals(entity.body.must_update);
						// No dialog when the activity is finishing, or when the update is optional
						// and the server's newest version string equals the running one.
						// Comparison is exact text, so "2.1" against "2.1.0" still prompts. A
						// forced update prompts even when the versions are equal.
						if (activity.isFinishing() || (!mustUpdate
								&& entity.body.version_new.equals(LPUtils.getVersion(activity)))) {
							return;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("软件更新");
						builder.setMessage("检测到新版本，立即更新吗");
						builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens download_url with ACTION_VIEW, leaving the download to
								// whichever app handles it.
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(entity.body.download_url)));
							}
						});
						// When the update is forced, the negative button finishes the activity.
						// Otherwise it has a null listener and only dismisses the dialog.
						builder.setNegativeButton(mustUpdate ? "退出" : "稍后更新", mustUpdate
								? new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										activity.finish();
									}
								} : null);
						// A forced dialog cannot be closed with back or an outside tap.
						builder.setCancelable(!mustUpdate);
						builder.show();
					}

					// Overridden as empty, so a failed check shows nothing.
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					}
				});
	}
}
