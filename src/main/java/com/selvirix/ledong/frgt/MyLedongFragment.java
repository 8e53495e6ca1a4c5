/*
 * "Mine" tab showing the login state, the avatar, the name and the member number. It routes taps
 * to login, profile editing, appointments or settings. onResume redraws the header each time the
 * tab comes back, so changes made in other screens show up. showMsgBadge adds a red dot to
 * settings, and the dot is cleared on this tab and in the host when settings is opened.
 */
package com.selvirix.ledong.frgt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.CustomBitmapLoadCallBack;
import com.selvirix.ledong.frgt.base.BaseFragment;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.LoginActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivity;
import com.selvirix.ledong.ui.findcoach.CoachActivityUseFragment;
import com.selvirix.ledong.ui.mineledong.EditInfoActivity;
import com.selvirix.ledong.ui.mineledong.appointment.MineAppointmentActivity;
import com.selvirix.ledong.utils.BadgeUtils;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.Constant;
import com.readystatesoftware.viewbadger.BadgeView;

/**
 * 首页的我的 tab：头像、昵称、会员号，编辑资料、我的预约、设置；有新消息时设置上有小红点
 */
public class MyLedongFragment extends BaseFragment implements View.OnClickListener {
	private ImageView mldIvHeadPic;
	private TextView mldTvName;
	private TextView mldTvVipNum;
	private View rlSetting;
	/**
	 * Created at most once by showMsgBadge and stays null until then.
	 */
	private BadgeView mBVSetting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_mineledong, container, false);
		mldIvHeadPic = getView(rootView, R.id.mld_iv_headPic);
		mldTvName = getView(rootView, R.id.mld_tv_name);
		mldTvVipNum = getView(rootView, R.id.mld_tv_vipNum);
		// Kept in a field so showMsgBadge can find the settings label later.
		rlSetting = getView(rootView, R.id.mld_layout_setting);
		getView(rootView, R.id.mld_layout_logininfo).setOnClickListener(this);
		getView(rootView, R.id.mld_layout_appointment).setOnClickListener(this);
		getView(rootView, R.id.mld_layout_training).setOnClickListener(this);
		rlSetting.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		// The header is redrawn on every resume so that a login or profile edit made in another
		// screen shows up here.
		super.onResume();
		AppContext appContext = AppContext.getInstance();
		// The header shows as logged in only when the flag is set and userInfo is loaded; either
		// missing gives the "未登录" state.
		if (Constant.ISLOGIN && appContext.userInfo != null) {
			// The avatar URL is pic_fix followed by head_pic_url; for example, prefix ".../pic/"
			// and name "a.jpg" give ".../pic/a.jpg".
			BitmapHelp.getBitmapUtils(getActivity()).display(mldIvHeadPic,
					appContext.userInfo.pic_fix + appContext.userInfo.head_pic_url, new CustomBitmapLoadCallBack());
			mldTvName.setText(appContext.userInfo.name);
			mldTvVipNum.setVisibility(View.VISIBLE);
			mldTvVipNum.setText(String.format("会员号：%s", appContext.userInfo.uid));
		} else {
			mldTvName.setText("未登录");
			mldTvVipNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 有新消息：设置上显示小红点
	 */
	public void showMsgBadge() {
		// Before onCreateView rlSetting is null and nothing happens; after the first dot is made,
		// repeat calls do nothing, so dots do not stack.
		if (rlSetting != null && mBVSetting == null) {
			mBVSetting = BadgeUtils.getDotBadge(getActivity(), rlSetting.findViewById(R.id.mld_tv_setting));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mld_layout_logininfo:
			// When logged in but userInfo is not yet loaded, the tap does nothing.
			if (!Constant.ISLOGIN) {
				LoginActivity.startIntent(getActivity(), null);
			} else if (AppContext.getInstance().userInfo != null) {
				EditInfoActivity.startIntent(getActivity(), null);
			}
			break;
		case R.id.mld_layout_appointment:
			if (Constant.ISLOGIN) {
				MineAppointmentActivity.startIntent(getActivity(), null);
			} else {
				LoginActivity.startIntent(getActivity(), null);
			}
			break;
		case R.id.mld_layout_training:
			// When logged in, this entry does nothing.
			if (!Constant.ISLOGIN) {
				LoginActivity.startIntent(getActivity(), null);
			}
			break;
		case R.id.mld_layout_setting:
			// The dot is cleared here and in the host before settings opens.
			BadgeUtils.hideBadgeView(mBVSetting);
			if (getActivity() instanceof CoachActivityUseFragment) {
				((CoachActivityUseFragment) getActivity()).hideSettingBV();
			}
			CoachActivity.startIntent(getActivity(), null);
			break;
		default:
			break;
		}
	}
}
