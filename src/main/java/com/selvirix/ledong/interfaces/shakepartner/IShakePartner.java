/*
 * Requests a page of partners filtered by city, coach gender, start time and training type.
 */
package com.selvirix.ledong.interfaces.shakepartner;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 摇一摇找陪练
 */
public interface IShakePartner {
	void getPartnerList(String city_id, String page, String coach_gender, String start_time,
			String train_type, BaseCallback callback);
}
