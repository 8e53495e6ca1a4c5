/*
 * Stand-in for ShareSDK's Platform: a sign-in platform that is never authorised; asking it for
 * the user is cancelled, as when the person closes the platform's page. What it is asked to
 * share is kept in SHARED, each entry the platform's name and the shared fields.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final List<Map<String, String>> SHARED = new ArrayList<Map<String, String>>();

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public static class PlatformDb {
		public String getUserId() {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}

	public void share(Map<String, String> params) {
		Map<String, String> shared = new HashMap<String, String>(params);
		shared.put("platform", name);
		synchronized (SHARED) {
			SHARED.add(shared);
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(shared));
		}
	}
}
