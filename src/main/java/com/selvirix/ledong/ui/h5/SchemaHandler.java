/*
 * Routes navigation for web pages: tel: links open the dialer, http(s) links load in place (or
 * open a new H5Activity when the handler serves a fragment), and custom-scheme links are split
 * into a query map and dispatched on their action to native screens. It keeps jsCallback,
 * jsCallbackUrl and dealId from the last link or intent so later events can report back to the
 * page. onPageFinished and share-dialog dismissal call the named JavaScript function once, and
 * handleActivityResult sends the page to callback_url after login or payment screens return. After
 * each finished page, and after a share dialog closes, the HTTP client's cookies are copied into
 * the WebView's CookieManager.
 */
package com.selvirix.ledong.ui.h5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.api.message.MessageApi;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.SplashActivity;
import com.selvirix.ledong.ui.course.CoureDetailFixedTimeLocationActivity;
import com.selvirix.ledong.ui.course.CustomCourseListActivity;
import com.selvirix.ledong.ui.course.ExcellentCourseActivity;
import com.selvirix.ledong.ui.course.SKUDetailActivity;
import com.selvirix.ledong.ui.course.SPUDetailActivity;
import com.selvirix.ledong.ui.findcoach.CoachDetail2Activity;
import com.selvirix.ledong.ui.findcoach.CoachListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.AppointListActivity;
import com.selvirix.ledong.ui.mineledong.appointment.CourseDealDetailActivity;
import com.selvirix.ledong.ui.mineledong.appointment.OrderDetailActivity;
import com.selvirix.ledong.ui.mineledong.appointment.StuPayOrderActivity;
import com.selvirix.ledong.util.CU;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * The schema handler in hybrid mode
 */
public class SchemaHandler extends WebViewClient {
	/**
	 * Local page loaded on any load error; also excluded from the new-activity path for fragments.
	 */
	private static final String URL404 = "file:///android_asset/error.html";

	/**
	 * Name of a page function to call once; it is reset to "" after use and may become null when a
	 * link lacks the parameter.
	 */
	private String jsCallback = "";
	/**
	 * Target for handleActivityResult; null or "" means no navigation after a result.
	 */
	private String jsCallbackUrl = "";
	/**
	 * Passed to getCallbackJsonObject to build the callback argument; login clears it to null.
	 */
	private String dealId = "";
	/**
	 * When true, every http(s) link opens in a new H5Activity instead of this WebView.
	 */
	private boolean isFromFragment = false;

	/**
	 * The monitored context
	 */
	private Activity mActivity;

	public SchemaHandler(Activity activity) {
		mActivity = activity;
	}
	
	public SchemaHandler(Activity activity, boolean isFromFragment) {
		mActivity = activity;
		this.isFromFragment = isFromFragment;
	}

	/**
	 * Handle the external data
	 */
	public void handleExtraData() {
		// Reads the intent that launched the host activity; only the exact custom scheme string is
		// acted on.
		Intent tIntent = mActivity.getIntent();
		String tSchema = tIntent.getScheme();
		// Only the ledonguser scheme is handled
		if (tSchema != null && tSchema.compareTo("ledonguser") == 0) {
			Uri myUrl = tIntent.getData();
			if (myUrl != null) {
				String action = myUrl.getQueryParameter("action");
				// Both callback fields are overwritten even when the parameters are absent, so
				// older values are dropped.
				jsCallback = myUrl.getQueryParameter("callback");
				jsCallbackUrl = myUrl.getQueryParameter("callback_url");

				// A missing or unknown action opens SplashActivity through goHome.
				if (action == null) {
					goHome();
				} else if (action.equals("login")) {
					dealId = null;
					goLogin();
				} else if (action.equals("pay")) {
					dealId = myUrl.getQueryParameter("deal_id");
					goPay(dealId);
				} else if (action.equals("coachinfo")) {
					String coachId = myUrl.getQueryParameter("coach_id");
					goCoachDetail(coachId);
				} else {
					goHome();
				}
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Loading stops and the view is cleared before the error page loads, so partial content
		// does not stay visible.
		view.stopLoading();
		view.clearView();
		view.loadUrl(URL404);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			mActivity.startActivity(intent);
		} else if (url.startsWith("http:") || url.startsWith("https:")) {
			if (isFromFragment && !url.equals(URL404)) { //打开新的Activity
				Bundle bundle = new Bundle();
				bundle.putString("name", "陪练");
				bundle.putString("url", url);
				H5Activity.startIntent(mActivity, bundle);
			} else {
				view.loadUrl(url);
			}
		} else {
			// Only links starting with this exact prefix are parsed; other non-http schemes are
			// swallowed without action.
			boolean startIntent = url
					.startsWith("ledonguser://com.ledong.chulian");
			try {
				if (startIntent) {
					// Example: prefix + "?action=coach&traintype=3" becomes {action=coach,
					// traintype=3}. The split keeps any later "=" inside a value ("a=b=c" gives a
					// → "b=c"), a key with no "=" maps to "", and values are not URL-decoded.
					String sufixUrl = url.replaceFirst(
							"ledonguser://com.ledong.chulian", "");
					sufixUrl = sufixUrl.replaceFirst("^\\?", "");
					String[] params = sufixUrl.split("&");
					Map<String, String> map = new HashMap<String, String>();
					for (String s : params) {
						String[] tmp = s.split("=", 2);
						map.put(tmp[0], tmp.length > 1 ? tmp[1] : "");
					}
					
					try {
						// Stores the tag parameter in the shared static DealApi.fromWhere before
						// any action runs.
						DealApi.fromWhere = map.get("tag");
					} catch (Exception e) {
						DealApi.fromWhere = "";
					}
					
					jsCallback = map.get("callback");
					jsCallbackUrl = map.get("callback_url");
					// If the action parameter is absent, this equals call throws and the outer
					// catch swallows it, so no screen opens.
					if (map.get("action").equals("class")) {
						String type = map.get("type");
						// type 1 and 2 pick the course list; any other type opens nothing.
						if (type.equals("1")) {//精品
							CU.startIntent(mActivity, null,
									ExcellentCourseActivity.class);
						} else if (type.equals("2")) {
							CU.startIntent(mActivity, null,
									CustomCourseListActivity.class);
						}

					} else if (map.get("action").equals("coach")) {
						Bundle bundle = new Bundle();

						try {
							String triantype = map.get(
									"traintype");
							if (triantype == null) {
								triantype = "";
							}
							// The city comes from GlobalController.mCitiID. traintype defaults to
							// "", but sub_triantype is stored as-is, possibly null.
							bundle.putString("city_id",
									"" + GlobalController.mCitiID);
							bundle.putString("triantype", triantype);
							bundle.putString("sub_triantype", map.get("sub_triantype"));
						} catch (Exception e) {
						}
						CoachListActivity.startIntent(mActivity, bundle);
					
					} else if (map.get("action").equals("usercenter")) {
						// The static start index is set to 4 before HomeActivity starts.
						HomeActivity.startIdx = 4;
						HomeActivity.startIntent(mActivity, null);
					} else if (map.get("action").equals("classinfo")) {
						Bundle bundle = new Bundle();
						String sku_id = map.get("classid");
						bundle.putString("sku_id", sku_id);
						CU.startIntent(mActivity, bundle,
								CoureDetailFixedTimeLocationActivity.class);

					} else if (map.get("action").equals("coachinfo")) {
						String coachId = map.get("coachid");
						// A missing or non-numeric coachid leaves the id at 0.
						int coachIdVal = 0;
						try {
							coachIdVal = Integer.parseInt(coachId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Bundle bundle = new Bundle();
						bundle.putInt("COACH_ID", coachIdVal);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(mActivity, CoachDetail2Activity.class);
						intent.putExtras(bundle);
						// Request code 102 is one of those handleActivityResult follows with
						// callback_url.
						mActivity.startActivityForResult(intent, 102);
					} else if (map.get("action").equals("deallist")) {
						String type = map.get("type");
						// Any type other than 1 or 2 sends skipType 0.
						int skipType = 0;
						if (type.equals("1")) {
							skipType = MessageApi.SKIP_COACH_APPOINT_LIST;
						} else if (type.equals("2")) {
							skipType = MessageApi.SKIP_COURSE_APPOINT_LIST;
						}
						Bundle bundle = new Bundle();
						bundle.putInt("skipType", skipType);
						AppointListActivity.startIntent(mActivity, bundle);
					} else if (map.get("action").equals("dealinfo")) {
						String type = map.get("type");
						if (type.equals("1")) {
							Bundle bundle = new Bundle();
							bundle.putString("deal_id",
									map.get("id"));
							OrderDetailActivity.startIntent(mActivity, bundle);
						} else if (type.equals("2")) {
							Bundle bundle = new Bundle();
							bundle.putString("deal_id",
									map.get("id"));
							CourseDealDetailActivity
									.startIntent(mActivity, bundle);
						}
					} else if (map.get("action").equals("closeview")) {
						mActivity.finish();
					} else if (map.get("action").equals("share")) {
						// img and url are copied under the keys imageUrl and webUrl in the same
						// map that is passed to ShareDialog.
						map.put("imageUrl", map.get("img"));
						map.put("webUrl", map.get("url"));
						if (Constant.ISLOGIN) {
							ShareDialog shareDialog = new ShareDialog(
									mActivity, map);
							shareDialog.show();
							// When the dialog closes, the same one-shot callback and cookie sync
							// as onPageFinished run for this view.
							shareDialog
									.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											if (jsCallback != null
													&& jsCallback.compareTo("") != 0) {
												String callbackRes = JavaScriptInterface
														.getDefaultCallbackResult();
												try {
													callbackRes = JavaScriptInterface
															.getCallbackJsonObject(dealId);
												} catch (Exception e) {
													e.printStackTrace();
												}

												if (isCallbackName(jsCallback)) {
													view.loadUrl("javascript:"
															+ jsCallback + "("
															+ callbackRes + ");");
												}
												jsCallback = ""; // reset the
																	// callback.
											}

											initCookie(mActivity, view);
										}
									});
						} else {
							// A share while logged out opens login (request 101) instead of the
							// dialog.
							goLogin();
						}
					} else if (map.get("action").equals("pay")) {// 支付
						Bundle bundle = new Bundle();
						// This path reads "dealid", leaves the dealId field unchanged, and uses
						// request 24568.
						bundle.putString("dealId", map.get("dealid"));
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(mActivity, StuPayOrderActivity.class);
						intent.putExtras(bundle);
						mActivity.startActivityForResult(intent, 24568);
					} else if (map.get("action").equals("login")) {
						dealId = null;
						goLogin();
					} else if (map.get("action").equals("pay")) {
						dealId = map.get("deal_id");
						goPay(dealId);
					} else if (map.get("action").equals("coachinfo")) {
						DealApi.fromWhere = "m_ad_partner_groupPartner";

						String coachId = map.get("coach_id");
						goCoachDetail(coachId);
					} else if (map.get("action").equals("wxshare")) {
						// Unlike "share", no keys are copied and no callback runs when the dialog
						// closes.
						goWXShare(map);
					} else if (map.get("action").equals("traininfo")) {
						String trainid = map.get("trainid");
						Bundle bundle = new Bundle();
						bundle.putString("sku_id", trainid);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(mActivity, SKUDetailActivity.class);
						intent.putExtras(bundle);
						// Request codes 106 and 107 fall to the default case in
						// handleActivityResult, so no callback_url navigation follows.
						mActivity.startActivityForResult(intent, 106);
					} else if (map.get("action").equals("spuinfo")) {
						String spu_id = map.get("spu_id");
						Bundle bundle = new Bundle();
						bundle.putString("spu_id", spu_id);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(mActivity, SPUDetailActivity.class);
						intent.putExtras(bundle);
						mActivity.startActivityForResult(intent, 107);
					} else if (map.get("action").equals("coachpay")) { // 教练支付
						// coachpay and trainpay both store deal_id and end in goPay with request
						// 102.
						dealId = map.get("deal_id");
						goPayCoach(dealId);
					} else if (map.get("action").equals("trainpay")) { // 课程支付
						dealId = map.get("deal_id");
						goPayTrain(dealId);
					} else if (map.get("action").equals("reload")) {
						// In an H5Activity the reload goes through the activity, which checks its
						// WebView is still alive.
						if (mActivity instanceof H5Activity) {
							((H5Activity) mActivity).reload();
						} else {
							view.reload();
						}
					}
				}
			} catch (Exception e) {
				// Any exception during dispatch is printed, and the link is still reported as
				// handled.
				e.printStackTrace();
			}
		}

		// 当前跳转url统统返回true;
		// Return true means the host application handle the url
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Removes interfaces registered under these two names at the start of every page load.
		view.removeJavascriptInterface("accessibility");
		view.removeJavascriptInterface("accessibilityTraversal");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		String title = view.getTitle();
		try {
			// Page titles go only to BaseActivity hosts, and never to H5_Style2_Activity, which
			// has no title buttons.
			if (mActivity instanceof BaseActivity
					&& !(mActivity instanceof H5_Style2_Activity)) {
				// A title is shown only if it is non-empty, does not start with "http" (as a raw
				// URL title would) and is under 30 characters.
				if (title != null && !title.startsWith("http")
						&& !TextUtils.isEmpty(title) && title.length() < 30) {
					((BaseActivity) mActivity).addCenter(31, title);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The pending callback runs after the first finished page and is then cleared, so later
		// pages do not repeat it.
		if (jsCallback != null && jsCallback.compareTo("") != 0) {
			String callbackRes = JavaScriptInterface.getDefaultCallbackResult();
			try {
				callbackRes = JavaScriptInterface
						.getCallbackJsonObject(dealId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A name that fails the check is not called but is still reset.
			if (isCallbackName(jsCallback)) {
				view.loadUrl("javascript:" + jsCallback + "(" + callbackRes + ");");
			}
			jsCallback = ""; // reset the callback.
		}

		initCookie(mActivity, view);
	}

	/**
	 * Accepts dotted identifiers only: "app.onDone" and "$cb" match, "alert(1)" and "a..b" do not.
	 */
	private static boolean isCallbackName(String name) {
		return name != null
				&& name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}

	public void goLogin() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mActivity, LoginActivity.class);
		// Request 101 is followed by callback_url navigation in handleActivityResult.
		mActivity.startActivityForResult(intent, 101);
	}

	public void goHome() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// "Home" here means restarting at SplashActivity with CLEAR_TOP.
		intent.setClass(mActivity, SplashActivity.class);
		mActivity.startActivity(intent);
	}

	public void goPay(String dealId) {
		Bundle bundle = new Bundle();
		bundle.putString("dealId", dealId);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mActivity, StuPayOrderActivity.class);
		intent.putExtras(bundle);
		// Request 102 makes handleActivityResult follow callback_url when the pay screen returns.
		mActivity.startActivityForResult(intent, 102);
	}

	public void goPayCoach(String dealId) {
		goPay(dealId);
	}

	public void goPayTrain(String dealId) {
		goPay(dealId);
	}

	public void goCoachDetail(String coachId) {
		int coachIdVal = 0;
		try {
			// A null or non-numeric id leaves 0 in COACH_ID.
			coachIdVal = Integer.parseInt(coachId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("COACH_ID", coachIdVal);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(mActivity, CoachDetail2Activity.class);
		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent, 102);
	}

	public void goWXShare(Map<String, String> map) {
		if (Constant.ISLOGIN) {
			ShareDialog shareDialog = new ShareDialog(mActivity, map);
			shareDialog.show();
		} else {
			goLogin();
		}
	}

	/**
	 * Result codes 103 and 104 are checked before the request code; otherwise only requests 101,
	 * 102 and 24568 act. In every case the page goes to jsCallbackUrl: JSONObject.quote makes it a
	 * JavaScript string literal and decodeURIComponent decodes it in the page. For example,
	 * request 106 with result 0 does nothing.
	 */
	public void handleActivityResult(WebView web, int requestCode, int resultCode) {
		if (resultCode == 103) {// 登录成功回调
			if (jsCallbackUrl != null && jsCallbackUrl.compareTo("") != 0) {
				web.loadUrl("javascript:location.href=decodeURIComponent("
						+ JSONObject.quote(jsCallbackUrl) + ")");
			}
		} else if (resultCode == 104) {// 注册帐号回调
			if (jsCallbackUrl != null && jsCallbackUrl.compareTo("") != 0) {
				web.loadUrl("javascript:location.href=decodeURIComponent("
						+ JSONObject.quote(jsCallbackUrl) + ")");
			}
		} else {
			switch (requestCode) {
			case 101:// 登录成功回调
				if (jsCallbackUrl != null && jsCallbackUrl.compareTo("") != 0) {
					web.loadUrl("javascript:location.href=decodeURIComponent("
							+ JSONObject.quote(jsCallbackUrl) + ")");
				}
				break;
			case 102:
				if (jsCallbackUrl != null && jsCallbackUrl.compareTo("") != 0) {
					web.loadUrl("javascript:location.href=decodeURIComponent("
							+ JSONObject.quote(jsCallbackUrl) + ")");
				}
				break;
			case 24568:// 支付成功回调
				if (jsCallbackUrl != null && jsCallbackUrl.compareTo("") != 0) {
					web.loadUrl("javascript:location.href=decodeURIComponent("
							+ JSONObject.quote(jsCallbackUrl) + ")");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies each cookie from the shared HTTP client into the WebView store as "name=value" for
	 * one fixed host; domain, path and expiry are not carried over. The lock on
	 * BaseActivity.syncObj keeps callers from running this copy at the same time.
	 */
	public static void initCookie(Context mContext, WebView web) {
		synchronized (BaseActivity.syncObj) {
			HttpTools http = HttpTools.getInstance();
			CookieManager mCookieManager = CookieManager.getInstance();
			CookieStore cookieStore = http.getCookieStore();
			if (cookieStore != null) {
				List<Cookie> cookies = cookieStore.getCookies();
				// An empty store only logs a message and sets nothing.
				if (cookies.size() == 0) {
					LogUtils.d("服务器暂没有cookies");
				} else {
					// CookieSyncManager is created with the application context before cookies are
					// set.
					CookieSyncManager.createInstance(mContext.getApplicationContext());
					mCookieManager.setAcceptCookie(true);
					List<String> valuesToBeAdded = new ArrayList<String>();
					Iterator<Cookie> iter = cookies.iterator();
					while (iter.hasNext()) {
						Cookie cookie = iter.next();
						String name = cookie.getName();
						String value = cookie.getValue();
						valuesToBeAdded.add(name + "=" + value);
					}
					for (String cookieStr : valuesToBeAdded) {
						mCookieManager.setCookie("http://api.appserver.example",
								cookieStr);
					}
				}
			}
		}
	}
}
