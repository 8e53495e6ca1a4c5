/*
 * Requests one page of recommended partners for a city through a callback.
 */
package com.selvirix.ledong.interfaces.partner;

import com.selvirix.ledong.api.BaseCallback;

/**
 * 陪练团：推荐陪练
 */
public interface IPartnerGroup {
	void getRecommendPartner(String page, String num, String city_id, BaseCallback callback);
}
