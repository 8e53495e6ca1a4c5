/*
 * Alipay order string response; CreateDealDialog passes payinfo straight to PayTask.pay.
 */
package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;

/**
 * 支付宝支付串
 */
public class EntityAliPayInfoBody extends BaseEntityBody<EntityAliPayInfoBody.AliPayInfo> {
	public static class AliPayInfo implements Serializable {
		public String payinfo;
	}
}
