/*
 * Response carrying the newest version, the update flag and the download link.
 */
package com.selvirix.ledong.entity;

import java.io.Serializable;

/**
 * 版本信息
 */
public class EntityUpdate extends BaseEntityBody<EntityUpdate.UpdateBody> {
	public static class UpdateBody implements Serializable {
		public String version_new;
		public String must_update;
		/**
		 * Link to fetch the new package from.
		 */
		public String download_url;
	}
}
