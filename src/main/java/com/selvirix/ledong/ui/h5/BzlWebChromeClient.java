/*
 * Answers a web page's file input with the system picker for one image. The hosting activity must
 * pass its onActivityResult to handleActivityResult. That method hands the chosen Uri back to the
 * page, or null on cancel, and then drops the stored callback.
 */
package com.selvirix.ledong.ui.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的文件选择：打开相册，选中的文件在 handleActivityResult 中交回网页
 */
public class BzlWebChromeClient extends WebChromeClient {
	public static final int REQUEST_FILE_CHOOSER = 3001;

	private final Activity mActivity;
	private ValueCallback<Uri[]> mFilePathCallback;

	public BzlWebChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		if (mFilePathCallback != null) {
			// A callback that is still pending is answered with null first, so the earlier request
			// is closed before this one replaces it.
			mFilePathCallback.onReceiveValue(null);
		}
		mFilePathCallback = filePathCallback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
		// Returning true tells the WebView that this client handles the request.
		return true;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
			return;
		}
		Uri[] result = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
				? new Uri[] { data.getData() } : null;
		mFilePathCallback.onReceiveValue(result);
		mFilePathCallback = null;
	}
}
