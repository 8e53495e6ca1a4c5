package com.selvirix.ledong.interfaces.common;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 全局配置相关接口
 * 
 */
public interface IConf {

	/**
	 * 请求全局配置中的相应配置项的值
	 * 
	 * @param keyModular
	 *            GlobalConfKeyModulars的值
	 * @param callback
	 *            请求结果的回调接口
	 */
	public void getGlobalConf(final String keyModular, final BaseCallback callback);

}
