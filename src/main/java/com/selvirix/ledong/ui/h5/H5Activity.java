/*
 * Shows one web page inside the shared title-bar activity. onCreate reads the target URL and a
 * fromSplash flag from the intent extras, builds and wires the WebView, loads the URL, then lets
 * SchemaHandler act on any custom-scheme data in the launching intent. Activity results go to both
 * SchemaHandler and BzlWebChromeClient. When the page was opened from the splash flow, back and
 * close go to HomeActivity or LoginActivity, chosen by Constant.ISLOGIN, instead of just
 * finishing. initWebView must run before loadUrl and processExtraData, because both use the fields
 * it sets.
 */
package com.selvirix.ledong.ui.h5;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvirix.ledong.ui.BaseMessageActivity;
import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.util.CU;
import com.selvirix.ledong.utils.Constant;

public class H5Activity extends BaseMessageActivity {
	private String url;

	private BzlWebChromeClient mClient;
	private SchemaHandler mSchemaHandler;
	private WebView web;
	private boolean fromSplash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This default survives only when the intent carries no extras at all.
		url = "http://api.appserver.example/m/test/iosLogin";

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bundle.getString("name");
			// If extras exist but have no "url" key, getString returns null and that null replaces
			// the default.
			url = bundle.getString("url");
			fromSplash = bundle.getBoolean("fromSplash", false);
		}
		// initTitle runs before the WebView exists; subclasses may override it to add no buttons,
		// as H5_Style2_Activity does.
		initTitle();
		initWebView();
		web.loadUrl(url);
		processExtraData();
	}

	protected void initTitle() {
		addLeftBtn(12);
		addCenter(31, "初炼");
		addRightBtn(25, "关闭");
	}

	protected void initWebView() {
		// The WebView gets a MutableContextWrapper so that onDestroy can swap its base to the
		// application context, and the destroyed view then no longer holds this activity.
		MutableContextWrapper contextWrapper = new MutableContextWrapper(this);
		web = new WebView(contextWrapper);
		CU.initWebView(web, this);
		super.setContentLayout(web);

		// Add a new interface
		new JavaScriptInterface(this, web);

		mClient = new BzlWebChromeClient(this);
		web.setWebChromeClient(mClient);
		// The same SchemaHandler is later used by processExtraData and onActivityResult, so
		// callback names and URLs parsed from one link stay available when a result comes back.
		mSchemaHandler = new SchemaHandler(this);
		web.setWebViewClient(mSchemaHandler);
		web.setScrollbarFadingEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		processExtraData();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processExtraData();
	}

	private void processExtraData() {
		mSchemaHandler.handleExtraData();
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		// NEW_TASK allows the start from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空前面的所有activity
		intent.setClass(context, H5Activity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void startIntent(Context context, String url) {
		// A null or empty URL starts nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		startIntent(context, bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both handlers, SchemaHandler first; each one picks the codes it
		// cares about.
		mSchemaHandler.handleActivityResult(web, requestCode, resultCode);
		mClient.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLeftBtnClick(int resId) {
		// The left button steps back through WebView history first and leaves only when there is
		// no history.
		if (web.canGoBack()) {
			web.goBack();
		} else {
			if(fromSplash){
				startActivity();
			}else{
				super.onLeftBtnClick(resId);
				finish();
			}
		}
	}
	
	@Override
	public void onRightBtnClick(int resId) {
		if(fromSplash){
			startActivity();
		}else{
			super.onRightBtnClick(resId);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on the timers of all WebViews in the process, not only
		// this one.
		web.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		web.pauseTimers();
	}

	@Override
	public void onDestroy() {
		// The base context is swapped before destroy so that the WebView stops referencing this
		// activity.
		if (web.getContext() instanceof MutableContextWrapper) {
			((MutableContextWrapper) web.getContext())
					.setBaseContext(getApplicationContext());
		}
		// The view is detached from its parent before destroy. web is then null, which is why
		// reload checks for null.
		ViewGroup vg = (ViewGroup) (web.getParent());
		vg.removeView(web);
		web.removeAllViews();
		web.destroy();
		web = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Unlike the left button, back in splash mode ignores the page history and leaves at once.
		if (fromSplash) {
			startActivity();
		} else if (web.canGoBack()) {
			web.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Picks HomeActivity when logged in; otherwise it marks LoginActivity as coming from the
	 * splash flow. In both cases this page finishes.
	 */
	public void startActivity() {
		if (Constant.ISLOGIN) {
			HomeActivity.startIntent(this, null);
		} else {
			LoginActivity.isFromSplash = true;
			LoginActivity.startIntent(this, null);
		}
		finish();
	}
	
	/**
	 * Called by SchemaHandler for the "reload" action; does nothing once onDestroy has cleared
	 * web.
	 */
	public void reload(){
		if (web != null) {
			web.reload();
		}
	}
}
