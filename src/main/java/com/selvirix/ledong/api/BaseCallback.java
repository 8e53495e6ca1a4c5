/*
 * The request layer calls handleResult with the raw body, or handleFailure on network errors.
 * handleResult parses only the head envelope to choose a hook: onSuccess for code 0 (given the
 * full text to parse itself), onSuccessWithoutSuccessCode for other codes, or onFailure when the
 * text cannot be parsed. Exceptions thrown by any hook are logged and swallowed, so subclasses may
 * throw but errors never reach the caller.
 */
package com.selvirix.ledong.api;

import android.content.Context;
import android.widget.Toast;

import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.interfaces.IBaseActivity;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;

/**
 * 接口请求的回调：retCode 为 0 时交给 onSuccess，其它返回码交给 onSuccessWithoutSuccessCode，
 * 请求失败或返回无法解析时交给 onFailure。给了 Context 时，默认的失败处理会提示用户。
 */
public abstract class BaseCallback {
	/**
	 * Null when the no-argument constructor is used; the default messages are then dropped
	 * silently.
	 */
	protected Context mContext;

	public BaseCallback() {
	}

	public BaseCallback(Context context) {
		mContext = context;
	}

	public abstract void onSuccess(String response) throws Exception;

	public void onSuccessWithoutSuccessCode(EntityBase entity) throws Exception {
		// Nothing is shown when the server sends no retMsg.
		if (entity.head.retMsg != null) {
			toast(entity.head.retMsg);
		}
	}

	public void onFailure(HttpException error, String msg) throws Exception {
		toast("网络不给力，请稍后再试");
	}

	/**
	 * 按返回码分发服务器的返回
	 */
	public void handleResult(String result) {
		try {
			EntityBase entity = GsonQuick.fromJsontoBean(result, EntityBase.class);
			if (entity == null || entity.head == null) {
				// error is null on this path, so onFailure overrides must accept a null
				// HttpException.
				onFailure(null, "返回数据无法解析");
			} else if (entity.head.retCode == 0) {
				onSuccess(result);
			} else {
				onSuccessWithoutSuccessCode(entity);
			}
		} catch (Exception e) {
			LogUtils.e("回调处理出错: " + e);
		}
	}

	public void handleFailure(HttpException error, String msg) {
		try {
			onFailure(error, msg);
		} catch (Exception e) {
			LogUtils.e("回调处理出错: " + e);
		}
	}

	private void toast(String msg) {
		// An IBaseActivity context also has its progress dialog dismissed before the message is
		// shown. Other contexts get a plain short Toast.
		if (mContext instanceof IBaseActivity) {
			((IBaseActivity) mContext).dismissProgDialog();
			((IBaseActivity) mContext).showToast(msg);
		} else if (mContext != null) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
