package com.selvirix.ledong.utils.camera;

/**
 * 旧登录页保留的本地存储字段的类型，现在的本地存储见 SharePreferenceUtils 与 LocalDataBase
 */
public class SharePreferenceUtil {
}
