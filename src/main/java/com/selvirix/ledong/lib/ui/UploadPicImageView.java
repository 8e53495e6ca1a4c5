/*
 * An ImageView that lets the user pick a photo from the album or take one with the camera through
 * a CameraFacade, then compresses, uploads and displays it. Views are linked into a chain through
 * pNext, so after a successful upload the next view's container is revealed. Each view shows or
 * hides the child at index 1 of its parent RelativeLayout to match whether it holds an image.
 * initView(camera, activity) must be called, and the host activity must forward its results to
 * onActivityResult, before taps or results have any effect.
 */
package com.selvirix.ledong.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvirix.ledong.entity.resp.EntityUploadPicBody;
import com.selvirix.ledong.interfaces.IBaseActivity;
import com.selvirix.ledong.lib.R;
import com.selvirix.ledong.util.BitmapCompressUtil;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.EnvUtil;
import com.selvirix.ledong.utils.UploadPicUtil;
import com.selvirix.ledong.utils.camera.CameraFacade;
import com.selvirix.ledong.utils.camera.CameraTools;
import com.lidroid.xutils.BitmapUtils;

/**
 * 上传图片ImageView
 */
public class UploadPicImageView extends ImageView implements View.OnClickListener {

	private Context mContext;

	private BitmapUtils mBitmapUtils;
	private CameraFacade mCameraFacade;
	private IBaseActivity mBaseActivity;
	/**
	 * Local path of the compressed image this view shows; it starts empty and resetView sets it to
	 * null.
	 */
	private String filePath = "";

	/**
	 * Always refers to this view, so the anonymous upload callback can reach it.
	 */
	private UploadPicImageView pThis;
	/**
	 * Next view in the chain, revealed after an upload and read by getNext; it stays null until
	 * setNextView is called.
	 */
	private UploadPicImageView pNext;

	public UploadPicImageView(Context context) {
		super(context);
		initView(context);
	}

	public UploadPicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UploadPicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		mBitmapUtils = BitmapHelp.getBitmapUtils(mContext.getApplicationContext());
		pThis = this;
		resetView();
	}

	/**
	 * Without this call onClick does nothing and onActivityResult returns at once.
	 */
	public void initView(CameraFacade camera, IBaseActivity activity) {
		this.mBaseActivity = activity;
		this.mCameraFacade = camera;
	}
	
	public void setNextView(UploadPicImageView nextView){
		this.pNext = nextView;
	}
	
	public UploadPicImageView getNextView(){
		return pNext;
	}

	@Override
	public void onClick(View v) {
		if (mCameraFacade != null) {
			mCameraFacade.show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mBaseActivity == null) {
			return;
		}

		String tmp;
		// Album results resolve the returned Uri to a file path, camera results read the fixed
		// file CameraTools.protraitFile, and any other request code is ignored.
		if (requestCode == CameraFacade.REQUEST_ALBUM) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			tmp = EnvUtil.getRealFilePath(mContext, uri);  
		} else if (requestCode == CameraFacade.REQUEST_CAMERA) {
			tmp = CameraTools.protraitFile.getAbsolutePath();
		} else {
			return;
		}

		if (tmp != null) {
			// The compressed copy (quality argument 80) replaces the original path, so the
			// compressed file is what gets uploaded and displayed.
			tmp = BitmapCompressUtil.compressImage(mContext, tmp, 80);
			filePath = tmp;
			
			UploadPicUtil uploadPic = new UploadPicUtil();
			uploadPic
					.setUploadFinishedCallBack(new UploadPicUtil.UploadPicFinishedCallBack() {
						@Override
						public void onUploadFinished(
								EntityUploadPicBody.EntityJsonUploadPic entityUploadPic) {
							mBaseActivity.dismissProgDialog();
							mBaseActivity
									.showToast(R.string.img_uploaded_success);

						    // The tag becomes the server's picture name, so callers read getTag
						    // for the uploaded name.
						    pThis.setView(filePath, entityUploadPic.getPic_name());
						    
						    if(pNext != null){
						    	pNext.showParent();
						    }
						}

						@Override
						public void onUploadFailure(String errMsg) {
							mBaseActivity.dismissProgDialog();
							mBaseActivity.showToast(errMsg);
						}

					});

			// The upload starts and the progress dialog appears only when compression returned a
			// non-empty path.
			if (!TextUtils.isEmpty(filePath)) {
				uploadPic.doUpload(filePath, "http://api.sportsapp.example/fileinfo/uploadpic");
				mBaseActivity
						.showProgDialog(5);
			}
		}
	}
	
	/**
	 * Also makes child 1 of the parent RelativeLayout visible; any exception, such as a parent
	 * that is not a RelativeLayout or has no second child, is swallowed.
	 */
	public void setView(String filePath, Object tag){
		this.filePath = filePath;
		
		setScaleType(ScaleType.CENTER_CROP);
	    mBitmapUtils.display(this, filePath);
	    setTag(tag);
	    
	    try {
			((RelativeLayout)pThis.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Hides child 1 of the next view's parent, not this one's; during construction pNext is still
	 * null, so that step throws and is caught.
	 */
	public void resetView(){
		this.filePath = null;
		pThis.setTag(null);
		pThis.setScaleType(ScaleType.CENTER_INSIDE);
		pThis.setImageResource(R.drawable.pic_feedback);
		
		try {
			((RelativeLayout)pNext.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Shifts the chain back by one, e.g. with A linked to B and B holding path p and tag t,
	 * A.getNext() makes A show p with tag t and returns B to the placeholder.
	 */
	public void getNext(){
		if(pNext != null){
			setView(pNext.getFilePath(), pNext.getTag());
			pNext.resetView();
		}
	}

	public String getFilePath(){
		return filePath;
	}
	
	/**
	 * Shows the container but hides its child 1 until setView marks an image as present.
	 */
	public void showParent(){
		((View) getParent()).setVisibility(View.VISIBLE);
		try {
			((RelativeLayout)pThis.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			
		}
	}
	
	public void hideParent(){
		((View) getParent()).setVisibility(View.INVISIBLE);
	}

}
