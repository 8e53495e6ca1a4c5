/*
 * WeChat prepay parameters, which CreateDealDialog copies one by one into a PayReq.
 */
package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.BaseEntityBody;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信支付的下单信息
 */
public class EntityWxPayInfoBody extends BaseEntityBody<EntityWxPayInfoBody.WxPayInfo> {
	public static class WxPayInfo implements Serializable {
		public String appid;
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		/**
		 * The JSON key "package" is a Java keyword, so Gson maps it to packagevalue through this
		 * annotation.
		 */
		@SerializedName("package")
		public String packagevalue;
		/**
		 * Signature over the other fields, passed on unchanged.
		 */
		public String sign;
	}
}
