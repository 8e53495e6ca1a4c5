/*
 * Shrinks an image file by a power-of-two sample size and writes it as a JPEG into the app cache,
 * returning the new path or "" on failure.
 */
package com.selvirix.ledong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class BitmapCompressUtil {
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩到长边不超过 1280 并按 quality 存成 jpg，返回压缩后的文件路径；读不出图片时返回 ""
	 */
	public static String compressImage(Context context, String path, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubles the sample size until the long side fits: for 4000 px, 4000/1 and 4000/2 exceed
		// 1280, 4000/4 = 1000 does not, so the image is decoded at a quarter of its size.
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// An unreadable file leaves the bounds at -1, the loop never runs, and this second decode
		// yields null, giving "".
		if (bitmap == null) {
			return "";
		}
		// The timestamp name gives each call its own file in the cache dir.
		File out = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			return "";
		}
		return out.getAbsolutePath();
	}
}
