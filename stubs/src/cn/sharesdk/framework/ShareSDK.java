/*
 * Stand-in for ShareSDK (a sign-in and sharing service that can't be had).
 * Its platforms keep what they are asked to share in memory (Platform.SHARED).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
