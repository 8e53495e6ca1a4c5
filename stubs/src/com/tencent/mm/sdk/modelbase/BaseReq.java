/*
 * Stand-in for the WeChat SDK's BaseReq (a sign-in and pay service that can't be had).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
