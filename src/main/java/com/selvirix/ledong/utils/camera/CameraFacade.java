/*
 * Offers a choice between the camera and the gallery and launches the matching app for a result.
 * One shared instance holds the activity set by init and the output flag, so init must be called
 * before show; that activity's onActivityResult then receives REQUEST_CAMERA or REQUEST_ALBUM.
 */
package com.selvirix.ledong.utils.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选择照片：拍照（请求码 1）或从相册选（请求码 2），结果回到 activity 的 onActivityResult
 */
public class CameraFacade {
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_ALBUM = 2;

	private static final CameraFacade instance = new CameraFacade();
	/**
	 * Kept until the next init; it launches the chosen app and gets the result.
	 */
	private Activity mActivity;
	/**
	 * Stays set for later calls until it is changed.
	 */
	private boolean isOutput;

	public static CameraFacade getInstance() {
		return instance;
	}

	public CameraFacade init(Activity activity) {
		mActivity = activity;
		return this;
	}

	/**
	 * 为 true 时相机把照片写到 CameraTools.protraitFile
	 */
	public void setIsOutput(boolean isOutput) {
		this.isOutput = isOutput;
	}

	public void show() {
		new AlertDialog.Builder(mActivity)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera; any other item is the gallery.
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if (isOutput) {
								// With this extra, the camera writes the photo to that file, so
								// the caller reads the picture from there.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CameraTools.protraitFile));
							}
							mActivity.startActivityForResult(intent, REQUEST_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							mActivity.startActivityForResult(intent, REQUEST_ALBUM);
						}
					}
				}).show();
	}
}
