package com.selvirix.ledong.interfaces.common;

import com.selvirix.ledong.api.BaseCallback;

/**
 * common interface
 *
 */
public interface ICommon {
	/**
	 * get global configuration items
	 * @param version
	 * @param callback	see {@link BaseCallback}
	 */
	void getGlobalConf(String version, BaseCallback callback);

	/**
	 *
	 * 根据省、市、县获得位置信息
	 *
	 * @param province
	 * @param city
	 * @param country
	 * @param callback
	 */
	void getPosition(String province, String city, String country, BaseCallback callback);
}
