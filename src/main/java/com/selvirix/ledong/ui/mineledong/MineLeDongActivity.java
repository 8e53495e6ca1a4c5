/*
 * Shows a profile screen with the signed-in user's avatar, name and member number, or a
 * not-logged-in label, and routes taps on its rows to other screens. Views are bound once in
 * onCreate, while user data is re-read from the global login flag and AppContext user info on
 * every onResume, so the header reflects login or profile changes made elsewhere. Most rows send a
 * user who is not logged in to the login screen instead of their target.
 */
package com.selvirix.ledong.ui.mineledong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.CustomBitmapLoadCallBack;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivity;
import com.selvirix.ledong.ui.mineledong.appointment.MineAppointmentActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.Constant;
import com.lidroid.xutils.BitmapUtils;

public class MineLeDongActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout rlLoginInfo, rlAppointment, rlTraining, rlSetting;
	private ImageView mldIvHeadPic;
	private TextView mldTvName;
	private TextView mldTvVipNum;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_mineledong);
		addLeftBtn(12);
		addCenter(31, "我的初炼");
		initView();
	}

	
	public void initView() {
		rlLoginInfo = (RelativeLayout) getView(R.id.mld_layout_logininfo);
		rlAppointment = (RelativeLayout) getView(R.id.mld_layout_appointment);
		rlTraining = (RelativeLayout) getView(R.id.mld_layout_training);
		rlSetting = (RelativeLayout) getView(R.id.mld_layout_setting);
		mldIvHeadPic = (ImageView) getView(R.id.mld_iv_headPic);
		mldTvName = (TextView) getView(R.id.mld_tv_name);
		mldTvVipNum = (TextView) getView(R.id.mld_tv_vipNum);
		rlLoginInfo.setOnClickListener(this);
		rlAppointment.setOnClickListener(this);
		rlTraining.setOnClickListener(this);
		rlSetting.setOnClickListener(this);
	}

	public void initData() {
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		// Both the login flag and a non-null user record are required; otherwise the header falls
		// back to the logged-out state and hides the member number.
		if (Constant.ISLOGIN && AppContext.getInstance().userInfo != null) {

			// The avatar URL is the user's pic_fix prefix followed by head_pic_url, loaded into
			// the image view through the shared BitmapUtils.
			bitmapUtils.display(mldIvHeadPic,
					AppContext.getInstance().userInfo.pic_fix
							+ AppContext.getInstance().userInfo.head_pic_url,
					new CustomBitmapLoadCallBack());
			mldTvName.setText(AppContext.getInstance().userInfo.name);
			mldTvVipNum.setVisibility(View.VISIBLE);
			mldTvVipNum.setText(String.format("会员号：%s", AppContext
					.getInstance().userInfo.uid));
		} else {
			mldTvName.setText("未登录");
			mldTvVipNum.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate picks up logins or edits made in screens opened
		// from this one when the user comes back.
		initData();
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		// With CLEAR_TOP, if this activity is already in the task, the activities above it are
		// closed instead of another copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MineLeDongActivity.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onLeftBtnClick(int type) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mld_layout_logininfo:
			// When logged in but the user record is null, the tap does nothing.
			if (Constant.ISLOGIN) {
				if (AppContext.getInstance().userInfo != null)
					EditInfoActivity.startIntent(this, null);
			} else {
				toLogin();
			}
			break;
		case R.id.mld_layout_appointment:
			if (Constant.ISLOGIN) {
				MineAppointmentActivity.startIntent(this, null);
			} else {
				toLogin();
			}
			break;
		case R.id.mld_layout_training:
			if (!Constant.ISLOGIN) {
				toLogin();
			}
			break;
		case R.id.mld_layout_setting:
			CoachActivity.startIntent(this, null);
			break;
		default:
			break;
		}
	}

	private void toLogin() {
		LoginActivity.startIntent(this, null);
	}
}
