package com.selvirix.ledong.ui.findcoach;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.ExtFragmentPagerAdapter;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.GenericCallbackForObj;
import com.selvirix.ledong.api.menu.MenuApi;
import com.selvirix.ledong.api.message.MessageApi;
import com.selvirix.ledong.chatui.ChatManager;
import com.selvirix.ledong.chatui.ExtChatActivity;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.BaseEntityBody;
import com.selvirix.ledong.entity.EntityFondnessState;
import com.selvirix.ledong.entity.menu.EntityH5Config;
import com.selvirix.ledong.entity.message.EntityMsgCount;
import com.selvirix.ledong.frgt.CourseFragment;
import com.selvirix.ledong.frgt.FindCoachFragment;
import com.selvirix.ledong.frgt.FindPartnerFragment;
import com.selvirix.ledong.frgt.LianFragment;
import com.selvirix.ledong.frgt.MyLedongFragment;
import com.selvirix.ledong.frgt.base.CityFragment;
import com.selvirix.ledong.interfaces.FindCoachFrgInterface;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.system.LocalDataBase;
import com.selvirix.ledong.ui.AppContext;
import com.selvirix.ledong.ui.AppManager;
import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.ui.SetBasicInfoActivity;
import com.selvirix.ledong.ui.fondness.FondnessSportsActivity;
import com.selvirix.ledong.utils.BadgeUtils;
import com.selvirix.ledong.utils.Constant;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.LogUtils;
import com.selvirix.ledong.utils.StringUtil;
import com.selvirix.ledong.utils.message.PollingUtils;
import com.selvirix.ledong.views.SwipeCtrlViewPager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.github.tbouron.shakedetector.library.ShakeDetector;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class CoachActivityUseFragment extends BaseActivity implements
		View.OnClickListener, FindCoachFrgInterface, ViewPager.OnPageChangeListener {

	private LocalDataBase infoLocalDatabase;

	private LocalDataBase settingLocalDatabase;

	// for fragments
	public static final int FRG_COACH = 0;
	public static final int FRG_COURSE = 1;
	public static final int FRG_CHULIAN = 2;
	public static final int FRG_PATERNER = 3;
	public static final int FRG_SETTING = 4;
	public static final int H5CONFIG_MODIFY = 1999;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private FragmentManager fgManager;
	private FragmentTransaction fgTransaction;
	@ViewInject(R.id.coach_frg_coach)
	private LinearLayout llBottomCoachTab;
	@ViewInject(R.id.coach_frg_partner)
	private LinearLayout llBottomPartnerTab;
	@ViewInject(R.id.coach_frg_lian)
	private LinearLayout llBottomLianTab;
	@ViewInject(R.id.coach_frg_mine)
	private LinearLayout llBottomMineTab;
	@ViewInject(R.id.coach_frg_training)
	private LinearLayout llBottomTrainingTab;
	@ViewInject(R.id.coach_frg_coach_iv)
	private ImageView ivFindCoach;
	@ViewInject(R.id.coach_frg_partner_iv)
	private ImageView ivPartner;
	@ViewInject(R.id.coach_frg_training_iv)
	private ImageView ivTraining;
	@ViewInject(R.id.coach_frg_lian_iv)
	private ImageView ivLian;
	@ViewInject(R.id.coach_frg_coach_tv)
	private TextView tvFindCoach;
	@ViewInject(R.id.coach_frg_training_tv)
	private TextView tvTraining;
	@ViewInject(R.id.coach_frg_lian_tv)
	private TextView tvLian;
	@ViewInject(R.id.coach_frg_partner_tv)
	private TextView tvPartner;
	@ViewInject(R.id.coach_frg_mine_iv)
	private ImageView ivMineLedong;

	@ViewInject(R.id.coach_frg_mine_tv)
	private TextView tvMineLedong;
	private BadgeView mBVMyLedong;

	private LinearLayout ll_coachactivity;

	private ReceiveMsgBroadcast mCast;

	private SwipeCtrlViewPager viewPager;

	private int nowCheckedPageIndex;

	private long m_lExitTime;// 点击两次回退键退出的判断

	private String cityName;

	private ProgressBar mProgress;

	private Dialog mDownloadDialog;

	FindPartnerFragment findPartnerFragment;

	// 切换底部tab，或在H5配置变化时刷新各frg的地图链接
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRG_COACH:
				onClick(llBottomCoachTab);
				break;
			case FRG_COURSE:
				onClick(llBottomTrainingTab);
				break;
			case FRG_CHULIAN:
				onClick(llBottomLianTab);
				break;
			case FRG_PATERNER:
				onClick(llBottomPartnerTab);
				break;
			case FRG_SETTING:
				onClick(llBottomMineTab);
				break;
			case H5CONFIG_MODIFY:
				try {
					((CityFragment) fragments.get(FRG_COACH)).updateMapLink(1);
					((CityFragment) fragments.get(FRG_COURSE)).updateMapLink(2);
					((CityFragment) fragments.get(FRG_CHULIAN)).updateMapLink(3);
					((CityFragment) fragments.get(FRG_PATERNER)).updateMapLink(100);
					EntityH5Config.EntityH5ConfigObj link = MenuApi.getH5Link(4);
					((CourseFragment) fragments.get(FRG_COURSE))
							.updateApplyCourseMapLink(link.name, link.url);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_coach_withfragment);

		ViewUtils.inject(this);
		initViews();
		initView2();
		initData();
		onClick(llBottomLianTab);
		MobclickAgent.updateOnlineConfig(this);
		mController.checkUpdate(this);
	}

	private void initPollingService() {
		// 消息开关
		boolean messageSwitch = Boolean.parseBoolean(settingLocalDatabase
				.get("setting_message", "true"));
		if (messageSwitch) {
			PollingUtils.startPollingService(this);
		}
	}

	private void initView2() {

		cityName = GlobalController.getCityName();
		mCast = new ReceiveMsgBroadcast();
		IntentFilter filter = new IntentFilter("chatui.new.message");
		CoachActivityUseFragment.this.registerReceiver(mCast, filter);

		FindCoachFragment findCoachFragment = new FindCoachFragment();

		CourseFragment courseFragment = new CourseFragment();
		LianFragment lianFragment = new LianFragment();
		lianFragment.setFlag(3);
		lianFragment.setHandler(mHandler);
		findPartnerFragment = new FindPartnerFragment();
		MyLedongFragment myLedongFragment = new MyLedongFragment();

		findCoachFragment.setFlag(0);
		findPartnerFragment.setFlag(1);
		courseFragment.setFlag(2);
		fragments.add(FRG_COACH, findCoachFragment);
		fragments.add(FRG_COURSE, courseFragment);
		fragments.add(FRG_CHULIAN, lianFragment);
		fragments.add(FRG_PATERNER, findPartnerFragment);
		fragments.add(FRG_SETTING, myLedongFragment);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (findPartnerFragment != null) {
			findPartnerFragment.onActivityResult(requestCode, resultCode,
					intent);
		}
	}

	private void initData() {
		initPollingService();

		if (Constant.ISLOGIN) {
			sendInfoToServer();
		}

		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(new ExtFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		nowCheckedPageIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void sendInfoToServer() {
		if (Constant.ISLOGIN) {

			HttpUtils http = HttpTools.getInstance();
			RequestParams param = new RequestParams();
			param.addQueryStringParameter("lon", infoLocalDatabase.get("lon"));
			param.addQueryStringParameter("lat", infoLocalDatabase.get("lat"));
			param.addQueryStringParameter("imei", infoLocalDatabase.get("imei"));
			param.addQueryStringParameter("sys", Build.VERSION.RELEASE);
			param.addQueryStringParameter("phone", Build.BRAND + "-" + Build.MODEL);
			param.addQueryStringParameter("platform", "ad_user");
			param.addQueryStringParameter("version", LPUtils.getVersion(this));

			http.send(HttpRequest.HttpMethod.POST, "https://api.sportsapp.example/userinfo/UpdateLocation",
					param, null);
		}
	}

	private void initViews() {
		fgManager = getSupportFragmentManager();
		ll_coachactivity = (LinearLayout) getView(R.id.ll_coachactivity);

		infoLocalDatabase = new LocalDataBase(CoachActivityUseFragment.this,
				"someinfo");

		settingLocalDatabase = new LocalDataBase(CoachActivityUseFragment.this,
				"globalsetting");
		viewPager = (SwipeCtrlViewPager) getView(R.id.viewpager);


		llBottomCoachTab.setOnClickListener(this);
		llBottomPartnerTab.setOnClickListener(this);
		llBottomLianTab.setOnClickListener(this);
		llBottomMineTab.setOnClickListener(this);
		llBottomTrainingTab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setSelected(v); // 设置Tab的点击状态
		checkMsgInfo();
		switch (v.getId()) {
		case R.id.coach_frg_coach:
			MobclickAgent.onEvent(CoachActivityUseFragment.this, "21001001");
			viewPager.setCurrentItem(0, false);
			((CityFragment) fragments.get(0)).updateLeftCity();
			break;
		case R.id.coach_frg_training:
			MobclickAgent.onEvent(CoachActivityUseFragment.this, "21001003");
			viewPager.setCurrentItem(1, false);
			((CityFragment) fragments.get(1)).updateLeftCity();
			break;
		case R.id.coach_frg_lian:
			MobclickAgent.onEvent(CoachActivityUseFragment.this, "21001005");
			viewPager.setCurrentItem(2, false);
			((CityFragment) fragments.get(2)).updateLeftCity();
			break;
		case R.id.coach_frg_partner:
			MobclickAgent.onEvent(CoachActivityUseFragment.this, "21001002");
			viewPager.setCurrentItem(3, false);
			((CityFragment) fragments.get(3)).updateLeftCity();
			break;
		case R.id.coach_frg_mine:
			MobclickAgent.onEvent(CoachActivityUseFragment.this, "21001004");
			checkBasicInfoSet();
			viewPager.setCurrentItem(4, false);
			break;

		default:
			break;
		}

		v.setSelected(true);
	}

	/**
	 * 查看消息 小红点
	 */
	private void checkMsgInfo() {
		if (!MessageApi.isMsgChecked) {
			if (Constant.ISLOGIN) {
				Type type = new TypeToken<BaseEntityBody<EntityMsgCount>>() {
				}.getType();
				BaseCallback callback = new GenericCallbackForObj<EntityMsgCount>(
						type) {
					@Override
					public void onSuccessForObj(EntityMsgCount body)
							throws Exception {
						MessageApi.newMsgCount += body.msg_count;
						MessageApi.isMsgChecked = true;

						if (MessageApi.newMsgCount != 0
								&& mBVMyLedong == null) {
							mBVMyLedong = BadgeUtils.getDotBadge(
									CoachActivityUseFragment.this,
									ivMineLedong);
						}
					}
				};
				mController.getMessageInfo(callback);
				Hashtable<String, EMConversation> conversations = EMChatManager
						.getInstance().getAllConversations();
				Iterator<String> iterator = conversations.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					EMConversation conversation = conversations.get(key);
					MessageApi.newMsgCount += conversation.getUnreadMsgCount();
				}
				MessageApi.isMsgChecked = true;
				if (MessageApi.newMsgCount != 0
						&& mBVMyLedong == null) {
					mBVMyLedong = BadgeUtils.getDotBadge(
							CoachActivityUseFragment.this,
							ivMineLedong);
				}
			}
		}
	}

	private void setSelected(View v) {
		llBottomCoachTab.setSelected(false);
		llBottomPartnerTab.setSelected(false);
		llBottomLianTab.setSelected(false);
		llBottomMineTab.setSelected(false);
		llBottomTrainingTab.setSelected(false);
		if (v == llBottomPartnerTab) {
			if (mappcontext.isShakeFrg) {
				mappcontext.isShakeFrg = false;
				ShakeDetector.start();
			}

			SharedPreferences settings = getSharedPreferences("CONSTANT", MODE_PRIVATE); 
	        boolean isFirstClickPartner = settings.getBoolean("prefFirstClickPartner", true); 
			if(isFirstClickPartner) {
				findPartnerFragment.testShowCase();
			}
		} else {
			ShakeDetector.stop();
			mappcontext.isShakeFrg = true;
		}
		if (v == llBottomCoachTab) {
			SharedPreferences settings = getSharedPreferences("CONSTANT", MODE_PRIVATE); 
	        boolean isFirstClickCoach = settings.getBoolean("prefFirstClickCoach", true); 
			if(isFirstClickCoach) {
				((FindCoachFragment) fragments.get(FRG_COACH)).testShowCase();
			}
		}
	}

	@Override
	public void showDialog() {
		showProgDialog(4);
	}

	@Override
	public void dismissDialog() {
		dismissProgDialog();
	}

	@Override
	public void startCoachListActivity(Bundle bundle) {
		CoachListActivity.startIntent(this, bundle);
	}

	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, HomeActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - m_lExitTime > 2000) {
			Toast.makeText(this, R.string.click_again_exit, Toast.LENGTH_SHORT)
					.show();
			m_lExitTime = System.currentTimeMillis();
		} else {
			mappcontext.resetAppContextData();
			AppManager.getInstance().appExit(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Constant.ISLOGIN) {
			String uid = null;
			try {
				uid = AppContext.getInstance().userInfo.uid;
			} catch (NullPointerException e) {

			}
			if (uid != null && !TextUtils.isEmpty(uid)) {
					ChatManager.getInstance().setLoginCallback(
							new ChatManager.ChatLoginCallback() {

								@Override
								public void onSuccess() {
									try {
										ChatManager
												.getInstance()
												.setUserProfile(
														AppContext
																.getInstance().userInfo.uid,
														AppContext
																.getInstance().userInfo.name,
														AppContext
																.getInstance().userInfo.head_pic_url_full_path);
									} catch (Exception e) {
										MobclickAgent.reportError(
												getApplicationContext(), e);
									}
								}

								@Override
								public void onError() {

								}

							});
					String pwd = StringUtil.MD5(uid);
					ChatManager.getInstance().login(
							CoachActivityUseFragment.this, uid, pwd);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ChatManager.getInstance().removeLoginCallback();
		unregisterReceiver(mCast);
		super.onDestroy();
	}

	private void checkBasicInfoSet() {
		if (!mappcontext.isBasicInfoChecked && mappcontext.userInfo != null
				&& "0".equals(mappcontext.userInfo.state)) {
			mappcontext.isBasicInfoChecked = true;
			SetBasicInfoActivity.startIntent(CoachActivityUseFragment.this,null);
		} else {
			if (!mappcontext.isFondnessChecked) {
				checkFondneessSet();
			}
		}
	}

	private void checkFondneessSet() {
		HttpUtils httpUtils = HttpTools.getInstance();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sportsapp.example/preference/userpreference/GetUserPrefStatus",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!isFinishCalled
								&& !isFinishing()
								&& (!(Build.VERSION.SDK_INT >= 17) || !isDestroyed())) {
							dismissProgDialog();
							String result = responseInfo.result;
							LogUtils.d(result);
							if (result != null) {
								EntityFondnessState entity = GsonQuick
										.fromJsontoBean(result,
												EntityFondnessState.class);
								if (entity != null && entity.body != null
										&& entity.head.retCode == 0) {
									mappcontext.isFondnessChecked = true;
									if (entity.body.status == 0) {
										Bundle bundle = new Bundle();
										bundle.putBoolean("MUST_SET", true);
										FondnessSportsActivity.startIntent(
												CoachActivityUseFragment.this,
												bundle);
									}
								}
							}
						}
					}
				});
	}

	public void hideSettingBV() {
		BadgeUtils.hideBadgeView(mBVMyLedong);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			int skipType = bundle.getInt("skipType", MessageApi.SKIP_COACH_HOMEPAGE);
			switch (skipType) {
			case MessageApi.SKIP_COACH_HOMEPAGE:
				onClick(llBottomCoachTab);
				break;
			case MessageApi.SKIP_PARTNER_HOMEPAGE:
				onClick(llBottomPartnerTab);
				break;
			case MessageApi.SKIP_COURSE_LIST:
				onClick(llBottomTrainingTab);
				break;
			default:
				break;
			}
		}
	}

	class ReceiveMsgBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ExtChatActivity.activityInstance == null) {
				Log.e("onNewMsgmessage", intent.toString());
				if (mBVMyLedong == null || !mBVMyLedong.isShown()) {
					mBVMyLedong = BadgeUtils.getDotBadge(
							CoachActivityUseFragment.this, ivMineLedong);
					((MyLedongFragment) fragments
							.get(FRG_SETTING)).showMsgBadge();
				}
			}
		}
	}
}
