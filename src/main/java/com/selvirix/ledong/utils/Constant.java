package com.selvirix.ledong.utils;

/**
 * 全局常量与登录状态
 */
public class Constant {
	/** 是否已登录 */
	public static boolean ISLOGIN = false;
	/** 版本信息里表示必须更新的值 */
	public static final String MUST_UPDATE = "1";
}
