/*
 * Upload response giving the stored file name of an image.
 */
package com.selvirix.ledong.entity.resp;

import com.selvirix.ledong.entity.BaseEntityBody;

import java.io.Serializable;

/**
 * 上传图片的返回：服务器上的图片名
 */
public class EntityUploadPicBody extends BaseEntityBody<EntityUploadPicBody.EntityJsonUploadPic> {
	public static class EntityJsonUploadPic implements Serializable {
		private String pic_name;

		/**
		 * Stored name returned by the server after the upload.
		 */
		public String getPic_name() {
			return pic_name;
		}
	}
}
