/*
 * Base for request classes. doGet and doPost hand a URL, plus body params for POST, to the shared
 * HttpTools instance. The BaseCallback is wrapped in a string RequestCallBack that passes the raw
 * response text to handleResult and failures to handleFailure. getUrlFromParam builds GET
 * addresses by appending URL-encoded query pairs.
 */
package com.selvirix.ledong.api;

import com.selvirix.ledong.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 接口的基类：用全局的 HttpTools 发请求，把结果交给 BaseCallback
 */
public class BaseApi {

	protected void doGet(String url, BaseCallback callback) {
		HttpTools.getInstance().send(HttpRequest.HttpMethod.GET, url, toRequestCallBack(callback));
	}

	protected void doPost(String url, RequestParams params, BaseCallback callback) {
		HttpTools.getInstance().send(HttpRequest.HttpMethod.POST, url, params, toRequestCallBack(callback));
	}

	/**
	 * 把参数拼到 url 的查询串上，值为 null 的参数不拼
	 */
	protected String getUrlFromParam(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		// If the URL already has a query string, the first new pair is joined with '&' instead of
		// '?'.
		char sep = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					// Null values are dropped, but empty strings are kept and sent as "key=".
					continue;
				}
				// Only values are encoded, not keys. Example: base "a" with x="1 2", y=null, z="3"
				// in that order gives "a?x=1+2&z=3". The order follows the map's iteration order.
				sb.append(sep).append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch only rethrows unchecked to satisfy the
			// compiler.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static RequestCallBack<String> toRequestCallBack(final BaseCallback callback) {
		return new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// With a null callback the request runs and its result is discarded.
				if (callback != null) {
					callback.handleResult(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (callback != null) {
					callback.handleFailure(error, msg);
				}
			}
		};
	}
}
