/*
 * Stand-in for xUtils 2's BitmapUtils (the library is not on the registries).
 * display() shows the loading image, reads the picture (an http(s) URL, through the same
 * "ledong.server" setting as HttpUtils, or a local file) on a background thread, and on the
 * main thread shows it, or the failed image, or hands either to the callback.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** The last picture asked for each view, so that a late answer for an older one is dropped. */
	private static final Map<View, String> LATEST = new WeakHashMap<View, String>();

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapLoadCallBack<T> callBack) {
		if (loadingImage != 0) {
			show(container, context.getResources().getDrawable(loadingImage));
		}
		LATEST.put(container, uri);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (LATEST.get(container) != uri) {
							return;
						}
						if (bitmap != null) {
							if (callBack != null) {
								callBack.onLoadCompleted(container, uri, bitmap);
							} else {
								show(container, new BitmapDrawable(context.getResources(), bitmap));
							}
						} else {
							Drawable failed = loadFailedImage == 0 ? null
									: context.getResources().getDrawable(loadFailedImage);
							if (callBack != null) {
								callBack.onLoadFailed(container, uri, failed);
							} else if (failed != null) {
								show(container, failed);
							}
						}
					}
				});
			}
		});
	}

	private Bitmap load(String uri) {
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = bitmapConfig;
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri, options);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.resolve(uri)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data = HttpUtils.readAll(in);
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			return null;
		}
	}

	private static void show(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
