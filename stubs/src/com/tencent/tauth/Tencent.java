/*
 * Stand-in for the QQ sign-in SDK (a sign-in service that can't be had): every login is
 * cancelled, as when the person closes QQ's page.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {
	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (listener != null) {
			listener.onCancel();
		}
		return 0;
	}
}
