/*
 * Typed callback. Given the Type of a BaseEntityBody<T>, it re-parses a successful response with
 * that type and hands only body to onSuccessForObj. Non-zero codes and failures still go through
 * BaseCallback's default handling.
 */
package com.selvirix.ledong.api;

import android.content.Context;

import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.utils.GsonQuick;

import java.lang.reflect.Type;

/**
 * 把成功的返回按给定的 BaseEntityBody&lt;T&gt; 类型解析，只把 body 交给 onSuccessForObj
 */
public abstract class GenericCallbackForObj<T> extends BaseCallback {
	/**
	 * Must be the full parameterized type of BaseEntityBody<T>; the result of parsing with it is
	 * assigned to BaseEntityBody<T> without a checked cast.
	 */
	private Type mType;

	public GenericCallbackForObj(Type type) {
		mType = type;
	}

	public GenericCallbackForObj(Context context, Type type) {
		super(context);
		mType = type;
	}

	public abstract void onSuccessForObj(T body) throws Exception;

	@Override
	public void onSuccess(String response) throws Exception {
		BaseEntityBody<T> entity = GsonQuick.fromJsontoBean(response, mType);
		onSuccessForObj(entity.body);
	}
}
