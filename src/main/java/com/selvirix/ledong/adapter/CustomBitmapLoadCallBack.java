/*
 * Image-load callback for avatars. On success it wraps the bitmap in a circular
 * RoundedBitmapDrawable and sets it on the ImageView. On failure it shows default_pic instead of
 * any drawable the loader passes in.
 */
package com.selvirix.ledong.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.selvirix.ledong.R;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * 头像：加载后裁成圆形，失败时显示默认头像
 */
public class CustomBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {
	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap) {
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(container.getResources(), bitmap);
		// Sets the corner radius to half the shorter side, so the bitmap draws as a circle.
		drawable.setCircular(true);
		container.setImageDrawable(drawable);
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
		// The drawable argument is ignored, so every failure looks the same.
		container.setImageResource(R.drawable.default_pic);
	}
}
