/*
 * Base for every page. onCreate installs a shared frame with a title bar and a content area. Pages
 * put their own layout in the content area with setContentLayout and configure the title with
 * addLeftBtn, addCenter and addRightBtn. Taps on the title buttons come back through
 * onLeftBtnClick and onRightBtnClick with the type last set. It also keeps one reusable progress
 * dialog and one toast, and stays registered with AppManager from onCreate until onDestroy.
 */
package com.selvirix.ledong.system;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.interfaces.IBaseActivity;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.AppManager;

/**
 * 所有页面的基类：标题栏（左按钮、标题、右按钮）、内容区、进度框和提示
 */
public class BaseActivity extends FragmentActivity implements IBaseActivity {
	/** 网页 cookie 同步时用的锁 */
	public static final Object syncObj = new Object();
	public static final int TYPE_LEFT_CITY = 13;

	protected Controller mController;
	protected AppContext mappcontext;
	protected RelativeLayout layout_title;
	protected TextView btn_right_checknum;
	/** 左边的城市按钮中显示城市名的文字 */
	protected TextView tvLeftCity;
	protected boolean isFinishCalled;

	private FrameLayout layout_content;
	private ImageView btn_left;
	private LinearLayout layout_left_city;
	private TextView tv_center;
	private TextView btn_right;
	private int leftType;
	private int rightType;
	private ProgressDialog mProgressDialog;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base frame becomes the window content, and the views looked up below all live in it.
		super.setContentView(R.layout.base_layout);
		mController = Controller.getInstant();
		mappcontext = AppContext.getInstance();
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		layout_content = (FrameLayout) findViewById(R.id.layout_content);
		btn_left = (ImageView) findViewById(R.id.base_btn_left);
		layout_left_city = (LinearLayout) findViewById(R.id.base_title_city);
		tvLeftCity = (TextView) findViewById(R.id.base_title_tv_city);
		tv_center = (TextView) findViewById(R.id.base_tv_center);
		btn_right = (TextView) findViewById(R.id.base_btn_right);
		btn_right_checknum = (TextView) findViewById(R.id.base_btn_right_checknum);
		View.OnClickListener leftListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// leftType is read at click time, so the latest addLeftBtn call decides what a tap
				// means; the back arrow and the city layout share this listener.
				onLeftBtnClick(leftType, v);
			}
		};
		btn_left.setOnClickListener(leftListener);
		layout_left_city.setOnClickListener(leftListener);
		View.OnClickListener rightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightBtnClick(rightType);
			}
		};
		btn_right.setOnClickListener(rightListener);
		btn_right_checknum.setOnClickListener(rightListener);
		// Matched by removeActivity in onDestroy.
		AppManager.getInstance().addActivity(this);
	}

	public void setContentLayout(int layoutId) {
		// Inflating with layout_content as parent but without attaching lets the root's layout
		// parameters resolve; the next method does the attaching.
		setContentLayout(LayoutInflater.from(this).inflate(layoutId, layout_content, false));
	}

	public void setContentLayout(View view) {
		// Any earlier content is removed, so calling this again swaps the page body.
		layout_content.removeAllViews();
		layout_content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		// Unchecked: the caller's target type decides the cast, and a mismatch throws
		// ClassCastException where the result is assigned.
		return (T) findViewById(id);
	}

	public void hideTitle() {
		layout_title.setVisibility(View.GONE);
	}

	/**
	 * 左按钮：13 为城市按钮（显示 tvLeftCity），其它为返回按钮；type 在点击时传回 onLeftBtnClick
	 */
	public void addLeftBtn(int type) {
		leftType = type;
		layout_title.setVisibility(View.VISIBLE);
		// Type 13 shows the city layout with the current city name; any other value, such as 12,
		// shows the back arrow and hides the city.
		btn_left.setVisibility(type == TYPE_LEFT_CITY ? View.GONE : View.VISIBLE);
		layout_left_city.setVisibility(type == TYPE_LEFT_CITY ? View.VISIBLE : View.GONE);
		if (type == TYPE_LEFT_CITY) {
			tvLeftCity.setText(GlobalController.getCityName());
		}
	}

	public void removeLeftBtn() {
		btn_left.setVisibility(View.GONE);
		layout_left_city.setVisibility(View.GONE);
	}

	public void addCenter(int type, String title) {
		layout_title.setVisibility(View.VISIBLE);
		tv_center.setText(title);
	}

	/**
	 * 右按钮：26 为获取验证码按钮（btn_right_checknum），其它为文字按钮
	 */
	public void addRightBtn(int type, String text) {
		rightType = type;
		layout_title.setVisibility(View.VISIBLE);
		// Type 26 uses the verification-code button and ignores text. The other right button keeps
		// its visibility, and removeRightBtn hides both.
		TextView btn = type == 26 ? btn_right_checknum : btn_right;
		btn.setVisibility(View.VISIBLE);
		if (type == 26) {
			btn.setText(getString(R.string.checknum));
		} else {
			btn.setText(text);
		}
	}

	public void removeRightBtn() {
		btn_right.setVisibility(View.GONE);
		btn_right_checknum.setVisibility(View.GONE);
	}

	/**
	 * 返回按钮关闭页面，城市按钮由页面自己处理
	 */
	public void onLeftBtnClick(int type) {
		// Pages that use the city button override this or the two-argument form to act on it.
		if (type != TYPE_LEFT_CITY) {
			finish();
		}
	}

	public void onLeftBtnClick(int type, View v) {
		onLeftBtnClick(type);
	}

	public void onRightBtnClick(int type) {
	}

	@Override
	public void showProgDialog(int msg) {
		// Showing a dialog for a finishing activity can throw, so nothing is shown then. The
		// dialog is created once and reused after that.
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
		}
		mProgressDialog.show();
	}

	@Override
	public void dismissProgDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showToast(int msg) {
		showToast(getString(msg));
	}

	@Override
	public void showToast(String msg) {
		// Cancelling first makes a new message replace the previous one instead of queuing behind
		// it. The application context keeps the toast from referencing this activity.
		cancelToast();
		mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	public void toActivity(Class<?> cls) {
		toActivity(cls, null);
	}

	public void toActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void finish() {
		// Set before the activity is torn down, so code that runs afterwards can check
		// isFinishCalled.
		isFinishCalled = true;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from leaking the activity's window.
		dismissProgDialog();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
