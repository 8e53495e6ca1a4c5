/*
 * Registers itself with a WebView as the script object "ledong" and builds the JSON strings passed
 * back to pages.
 */
package com.selvirix.ledong.ui.h5;

import android.app.Activity;
import android.webkit.WebView;

import com.selvirix.ledong.utils.HttpTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页与应用之间的 js 对象（名为 ledong），以及回调网页时传的结果
 */
public class JavaScriptInterface {
	public JavaScriptInterface(Activity activity, WebView web) {
		web.addJavascriptInterface(this, "ledong");
	}

	/**
	 * 没有订单信息时的回调结果
	 */
	public static String getDefaultCallbackResult() {
		return "{\"retCode\":0}";
	}

	/**
	 * 回调结果：订单号与当前登录的 uid
	 */
	public static String getCallbackJsonObject(String dealId) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("retCode", 0);
		// A null deal id or uid becomes an empty string, so when neither is known the result holds
		// retCode 0 with empty deal_id and uid.
		json.put("deal_id", dealId == null ? "" : dealId);
		json.put("uid", HttpTools.getInstance().getUID() == null ? "" : HttpTools.getInstance().getUID());
		return json.toString();
	}
}
