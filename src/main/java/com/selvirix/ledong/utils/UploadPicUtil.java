/*
 * Posts one image file as the multipart field "pic" through the shared HttpTools client, so the
 * session cookies go with it, and reports the parsed answer to a callback.
 */
package com.selvirix.ledong.utils;

import com.selvirix.ledong.entity.resp.EntityUploadPicBody;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 上传一张图片（字段名 pic），结果交给 UploadPicFinishedCallBack
 */
public class UploadPicUtil {
	/**
	 * Must be set before doUpload, since every outcome calls it.
	 */
	private UploadPicFinishedCallBack mCallBack;

	public interface UploadPicFinishedCallBack {
		void onUploadFinished(EntityUploadPicBody.EntityJsonUploadPic entityUploadPic);

		void onUploadFailure(String errMsg);
	}

	public void setUploadFinishedCallBack(UploadPicFinishedCallBack callBack) {
		mCallBack = callBack;
	}

	public void doUpload(String filePath, String url) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pic", new File(filePath));
		HttpTools.getInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				EntityUploadPicBody entity = GsonQuick.fromJsontoBean(responseInfo.result, EntityUploadPicBody.class);
				// An answer that cannot be parsed, or one without a head, counts as a failure with
				// a fixed message.
				if (entity == null || entity.head == null) {
					mCallBack.onUploadFailure("图片上传失败");
				} else if (entity.head.retCode != 0) {
					mCallBack.onUploadFailure(entity.head.retMsg);
				} else {
					mCallBack.onUploadFinished(entity.body);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network errors get the same fixed message as an answer that cannot be parsed.
				mCallBack.onUploadFailure("图片上传失败");
			}
		});
	}
}
