/*
 * Banner shown on the payment result page.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 支付结果页顶部的广告
 */
public class EntityPaypageBanner implements Serializable {
	public String pic_url;
	public String title;
	public String url;
}
