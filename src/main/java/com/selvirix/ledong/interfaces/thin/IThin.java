package com.selvirix.ledong.interfaces.thin;

import com.selvirix.ledong.api.BaseCallback;

/**
 * Endpoints for the thin module; page_index is passed as a String, and results arrive via
 * callback.
 */
public interface IThin {
	/**
	 * 首页的接口
	 * @param page_index
	 * @param callback
	 */
	void getThinMainPage(String page_index, BaseCallback callback);



	void getUnreadTrendState(BaseCallback callback);

	/**
	 * 同步小米运动数据
	 * @param callback
	 */
	void refreshMiStep(BaseCallback callback);
}
