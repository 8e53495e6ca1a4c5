/*
 * Declares one update operation over a user's profile fields, taking a BaseCallback for its
 * result.
 */
package com.selvirix.ledong.interfaces.updateuserinfo;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 修改用户信息
 *
 */
public interface IUpdateUserInfo {
	void updateUserInfo(String nick_name, String sex, String birthday, String height,String weight, String avatar, String signature, String prefecture, BaseCallback callback);
}
