/*
 * Partner list response, with the same-named nested body type.
 */
package com.selvirix.ledong.entity.partner;

import com.selvirix.ledong.entity.BaseEntityBody;

/**
 * 陪练（教练）列表的返回
 */
public class PartnerList extends BaseEntityBody<PartnerList.EntityGroupPartner> {
	/**
	 * The superclass is fully qualified because this nested class shares its simple name and would
	 * otherwise shadow it.
	 */
	public static class EntityGroupPartner extends com.selvirix.ledong.entity.partner.EntityGroupPartner {
	}
}
