/*
 * Application singleton holding the logged-in user and flags shared by pages; getInstance returns
 * null until onCreate runs.
 */
package com.selvirix.ledong.ui;

import android.app.Application;

import com.selvirix.ledong.entity.resp.EntityUserInfoBody;

/**
 * 全局 Application，保存登录用户及各页面共享的状态
 */
public class AppContext extends Application {
	private static AppContext instance;

	/** 当前登录用户 */
	public EntityUserInfoBody.UserInfo userInfo;
	public boolean isCoach;
	public boolean isBasicInfoChecked;
	public boolean isFondnessChecked;
	/** 当前是否在摇一摇页 */
	public boolean isShakeFrg;
	public double Longitude;
	public double Latitude;
	public String m_strCityId;
	public String dealId;

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * 由用户信息判断是否是教练
	 */
	public boolean isCoach() {
		// Recomputed from userInfo on each call and cached in the field. Only is_coach equal to
		// "1" counts, and no user means false.
		isCoach = userInfo != null && "1".equals(userInfo.is_coach);
		return isCoach;
	}

	/**
	 * 重新登录或退出时清掉上一个用户的状态
	 */
	public void resetAppContextData() {
		userInfo = null;
		isCoach = false;
		isBasicInfoChecked = false;
		isFondnessChecked = false;
		// Location, city id and isShakeFrg are kept across users.
		dealId = null;
	}
}
