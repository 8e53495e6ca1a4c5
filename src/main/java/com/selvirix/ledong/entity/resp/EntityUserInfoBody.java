/*
 * User profile response, also used as the login body.
 */
package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;

/**
 * 用户信息的返回
 */
public class EntityUserInfoBody extends BaseEntityBody<EntityUserInfoBody.UserInfo> {
	/**
	 * Profile of the logged-in user; flags and numbers are all strings.
	 */
	public static class UserInfo implements Serializable {
		public String uid;
		public String sid;
		public String name;
		public String nick_name;
		public String tel;
		public String gender;
		public String year;
		public String height;
		public String weight;
		public String signature;
		/** "0" 表示基本信息还没填写 */
		public String state;
		/** "1" 为教练 */
		public String is_coach;
		/**
		 * Prefix that MyLedongFragment puts before head_pic_url to build the avatar address.
		 */
		public String pic_fix;
		public String head_pic_url;
		public String head_pic_url_full_path;
		/** 第三方登录："1" 为已绑定手机号的用户 */
		public String login;
		/**
		 * Token and open id returned for third-party logins.
		 */
		public String access_token;
		public String open_id;
	}
}
