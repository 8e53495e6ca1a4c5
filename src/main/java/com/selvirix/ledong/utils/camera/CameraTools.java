package com.selvirix.ledong.utils.camera;

import android.os.Environment;

import java.io.File;

/**
 * 拍照的输出文件
 */
public class CameraTools {
	/** 相机拍下的照片写到这个文件 */
	public static File protraitFile = new File(Environment.getExternalStorageDirectory(), "ledong_photo.jpg");
}
