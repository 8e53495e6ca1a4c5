/*
 * Fetches the logged-in user's information and delivers the response to the callback.
 */
package com.selvirix.ledong.interfaces;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 获取登录用户的信息
 */
public interface IGetUserInfo {
	void getUserInfo(BaseCallback callback);
}
