/*
 * Stand-in for the WeChat SDK (a sign-in and pay service that can't be had): WeChat is not
 * installed unless a test's own call says so, and no request is sent; each one is kept, so a test
 * can see what was asked.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();
	/** For tests only: whether WeChat answers as installed. */
	public static boolean installed;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SENT.add(req);
				return false;
			}
		};
	}
}
