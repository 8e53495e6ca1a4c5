/*
 * Lets the user shake the phone to get a stack of coach cards from the server, filtered by sport
 * type, coach gender and start time chosen from drop-down popups. A shake is ignored while
 * isShowingResult is set. Otherwise it spins an image for three seconds: the spin's start sends a
 * paged request through the controller, and its end swaps the start panel for the card stack
 * unless the request has already reported no result. Cards are thrown off one at a time, and
 * throwing the bottom card returns to the start panel, which then either re-enables shaking for
 * the next page or shows the no-more tip. Changing a filter or the city calls restoreShake, which
 * clears the cards and restarts at page 1.
 */
package com.selvirix.ledong.frgt.partner;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.adapter.PartnerStackAdapter;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.api.deal.DealApi;
import com.selvirix.ledong.controller.Controller;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.EntityCoach;
import com.selvirix.ledong.entity.EntityShake;
import com.selvirix.ledong.frgt.base.BaseFragment;
import com.selvirix.ledong.interfaces.shakepartner.IShakePartner;
import com.selvirix.ledong.ui.findpartner.PartnerDetailActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.BtnLock;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.ViewHolder;
import com.github.tbouron.shakedetector.library.ShakeDetector;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：约阶段的摇一摇
 */
public class ShakeFindPartnerFragment extends BaseFragment implements
		View.OnClickListener {

	/** 显示摇一摇后的纤细信息 */
	private RelativeLayout mShakeResult;
	/**
	 * Start panel holding the tip and the spinning image; shown whenever no cards are displayed.
	 */
	private RelativeLayout mBeginShake;
	private TextView mTip;
	private View rootView;
	/**
	 * Controller that performs the partner-list request; obtained in onCreateView.
	 */
	private IShakePartner mShakePartnerCtrl;
	private LinearLayout layout_type;
	private LinearLayout layout_sex;
	private LinearLayout layout_time;
	/**
	 * Most recent filter popup; onClick dismisses it before opening another, so only one is open
	 * at a time.
	 */
	private PopupWindow mPopWin;
	/** 当前城市id */
	private String mCityID;
	/** 加载返回数据的回调 */
	private BaseCallback mShakeCallback;
	/**
	 * Image loader built with default_pic as its placeholder, used for each card's large photo.
	 */
	private BitmapUtils mBitmapUtils;
	/**
	 * View rotated by hand in initRotation during a shake.
	 */
	private ImageView mRevole;
	/**
	 * Filter bar; hidden while cards are on screen and shown again when shaking is re-enabled.
	 */
	private LinearLayout mTopFilter;
	/** 该条件下的所有教练数量，可能大于返回的数量 */
	private int mParntersum;
	/**
	 * Page count, sum / num by integer division, compared against currentPage to decide when
	 * paging ends; left unchanged when that quotient is below 1.
	 */
	private int mPageSum;
	/**
	 * This, train_type and start_time are sent with each request; null means the user chose the
	 * "any" entry (id 0).
	 */
	private String coach_gender;

	private String train_type;
	private String start_time;
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * Labels for the time filter, paired by index with times; id 0 clears the filter.
	 */
	private String[] arrTime = { "不限", "现在" };
	private Integer[] times = { 0, 1 };
	/** 用来指定请求的页面 */
	private int currentPage = 1;
	/**
	 * True from a shake until shaking is allowed again; while true, OnShake does nothing.
	 */
	private boolean isShowingResult;
	/**
	 * Set by whenNoResult so the spin's end keeps the start panel; cleared only by restoreShake.
	 */
	private boolean isNoResult;
	private PartnerStackAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_shake_frg, container, false);
		mShakePartnerCtrl = Controller.getInstant();
		initViews();
		return rootView;
	}

	private void initViews() {
		layout_type = (LinearLayout) rootView.findViewById(R.id.layout_type);
		layout_sex = (LinearLayout) rootView.findViewById(R.id.layout_sex);
		layout_time = (LinearLayout) rootView.findViewById(R.id.layout_time);
		mShakeResult = (RelativeLayout) rootView
				.findViewById(R.id.rl_shake_resule);
		mBitmapUtils = BitmapHelp.getNewBitmapUtils(getActivity(),
				R.drawable.default_pic);
		mRevole = (ImageView) rootView.findViewById(R.id.iv_revole);
		mBeginShake = (RelativeLayout) rootView
				.findViewById(R.id.rl_begin_shake);
		mTip = (TextView) rootView.findViewById(R.id.tv_tip);
		mTopFilter = (LinearLayout) rootView.findViewById(R.id.ll_top_filter);
		// City id taken in string form for the request; whenChangeCity replaces it later.
		mCityID = GlobalController.mCitiID + "";
		initListener();
		adapter = new PartnerStackAdapter(getActivity());

		initShakeDetector();

	}

	private void initShakeDetector() {
		// 摇动时若未在展示结果，则开始转动并请求
		ShakeDetector.create(getActivity(), new ShakeDetector.OnShakeListener() {
			@Override
			public void OnShake() {
				// Shakes are ignored while the spin runs and while cards, or the no-more tip, are on
				// screen.
				if (!isShowingResult) {
					isShowingResult = true;
					initRotation();
				}
			}
		});

		// Tunes the detector's sensitivity and the number of shakes it needs before firing.
		ShakeDetector.updateConfiguration(2.0f, 2);
	}

	private void initRotation() {
		// Two full turns, 0 to 720 degrees, over 3000 ms, slowing toward the end.
		PropertyValuesHolder mRotateHolder = PropertyValuesHolder.ofFloat(
				"rotation", 0, 720);
		final ValueAnimator mValueAnima = ValueAnimator
				.ofPropertyValuesHolder(mRotateHolder);
		mValueAnima.setDuration(3000);
		mValueAnima.setInterpolator(new DecelerateInterpolator());
		mValueAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The ValueAnimator has no target object, so the animated angle is applied to the
				// view here.
				mRevole.setRotation((Float) mValueAnima.getAnimatedValue());
			}
		});
		mValueAnima.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The request goes out as the spin begins, so the response can arrive while the
				// image is still turning.
				initShakeResult();
				MobclickAgent.onEvent(getActivity(), "21004009");
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// If the response has already reported no result, the start panel stays up with
				// the no-more tip; a no-result response arriving after this point is handled by
				// whenNoResult itself.
				if (!isNoResult) {
					synchronized (this) {
						mBeginShake.setVisibility(View.GONE);
						mTopFilter.setVisibility(View.GONE);
						mShakeResult.setVisibility(View.VISIBLE);
					}

				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mValueAnima.start();
	}

	/** 获取到结果之后开始展示结果的初始化动作 */
	private void initShakeResult() {

		mShakeCallback = new BaseCallback(getActivity()) {
			@Override
			public void onSuccess(String response) throws Exception {
				EntityShake entity = GsonQuick.fromJsontoBean(
						response, EntityShake.class);
				mTip.setText("摇一摇手机");
				mParntersum = entity.body.sum;
				if (mParntersum != 0) {
					// Example: sum 25 and num 10 give 2; sum 5 and num 10 give a quotient of 0, so
					// the previous mPageSum (initially 0) is kept.
					mPageSum = (mParntersum / entity.body.num) < 1 ? mPageSum
							: (mParntersum / entity.body.num);
					// Builds num cards from coachlist entries 0 to num-1; in the RelativeLayout
					// each later card draws over the earlier ones, so card 0 sits at the bottom
					// and is dismissed last.
					for (int j = 0; j < entity.body.num; j++) {
						LinearLayout mOneResult = (LinearLayout) LayoutInflater
								.from(getActivity()).inflate(
										R.layout.layout_stack_partner, null);

						setDataToView(mOneResult, entity, j);
						mShakeResult.addView(mOneResult);
						isShowingResult = true;

					}
				} else {
					synchronized (this) {
						whenNoResult();
					}
				}
			}

			private void setDataToView(final LinearLayout mOneResult,
					EntityShake entity, final int j) {
				ImageView mBigPic = (ImageView) ViewHolder.get(mOneResult,
						R.id.iv_big_pic);
				TextView mName = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_name);
				TextView mGender = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_gender);
				TextView mAge = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_age);
				TextView mSportType = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_sport_type);
				TextView mPrice = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_price);
				TextView mPlace = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_place);
				TextView mSignature = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_signature);
				ImageView mNo = (ImageView) ViewHolder.get(mOneResult,
						R.id.iv_no_appoint);
				TextView mYes = (TextView) ViewHolder.get(mOneResult,
						R.id.tv_yes_appoint);
				LinearLayout linearStat = (LinearLayout) ViewHolder.get(
						mOneResult, R.id.linear_item_coach_star);
				final EntityCoach coach = entity.body.coachlist.get(j);

				mName.setText(coach.name);
				// Gender "1" shows male; any other value shows female.
				mGender.setText(coach.gender.trim().equals("1") ? "男" : "女");
				mAge.setText(coach.age + "岁");
				mSportType.setText(LPUtils.getSportNameFromID(Integer
						.parseInt(coach.train_flag)));
				// price_1v1 is divided by 100 with integer division, e.g. 15050 shows "150 ".
				mPrice.setText((Integer.parseInt(coach.price_1v1) / 100) + " ");
				String place = "";
				// The door-to-door location takes precedence over the fixed location, and "||"
				// separators become three spaces, e.g. "A||B" shows "A   B"; with neither flag set
				// the place stays empty.
				if (coach.is_d2d.trim().equals("1")) {
					if (coach.d2d_location.contains("||")) {
						String d2dStr = coach.d2d_location.replaceAll("\\|\\|",
								"   ");
						place = d2dStr;
					} else {
						place = coach.d2d_location;
					}
				} else if (coach.enable_fixed.trim().equals("1")) {
					if (coach.fixed_location.contains("||")) {
						place = coach.fixed_location.replaceAll("\\|\\|", "   ");
					} else {
						place = coach.fixed_location;
					}
				}
				mPlace.setText(place);
				// An empty or null signature hides the line rather than showing a blank.
				if (TextUtils.isEmpty(coach.signature)) {
					mSignature.setVisibility(View.GONE);
				} else {
					mSignature.setText(coach.signature);
				}

				// 满星
				float star = coach.star;
				linearStat.removeAllViews();

				int starIndex = -1;
				// Filled stars are the rating rounded half up: 3.6 gives (int) 4.1 = 4 filled,
				// leaving starIndex at 3.
				for (int i = 0; i < (int) (star + 0.5); i++) {
					ImageView iv = new ImageView(mContext);
					iv.setBackgroundResource(R.drawable.icon_star_on);
					linearStat.addView(iv);
					starIndex = i;
				}

				// 空星
				int unstarIndex;
				// Empty stars fill the row up to five: 3.6 gives 5 - 4 = 1, no filled star gives
				// 5, and a rating of 5 or more gives none.
				if (starIndex == -1) {
					unstarIndex = 5;
				} else {
					unstarIndex = 5 - (starIndex + 1);
				}
				for (int i = 0; i < unstarIndex; i++) {
					ImageView iv = new ImageView(mContext);
					iv.setBackgroundResource(R.drawable.icon_star_no);
					linearStat.addView(iv);
				}

				mBitmapUtils.display(mBigPic, coach.head_pic_url_full_path);

				mBigPic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 教练详情页
						MobclickAgent.onEvent(getActivity(), "21004010");
						// Sets the static DealApi.fromWhere tag, then opens the detail page with
						// this coach's id parsed as an int.
						DealApi.fromWhere = "m_ad_partner_allPartner";
						Bundle bundle = new Bundle();
						bundle.putInt("COACH_ID",
								Integer.parseInt(coach.coach_id));
						PartnerDetailActivity.startIntent(getActivity(), bundle);
					}
				});
				// 确认邀约
				mYes.setOnClickListener(new View.OnClickListener() {
					// Accepting the invite opens the same detail page as tapping the photo.
					@Override
					public void onClick(View v) {
						// 教练详情页
						MobclickAgent.onEvent(getActivity(), "21004010");
						DealApi.fromWhere = "m_ad_partner_allPartner";
						Bundle bundle = new Bundle();
						bundle.putInt("COACH_ID",
								Integer.parseInt(coach.coach_id));
						PartnerDetailActivity.startIntent(getActivity(), bundle);
					}
				});

				/**
				 * 放弃邀约,动画化
				 */
				mNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "21004011");
						// The BtnLock guard drops rapid repeat taps, so one tap throws one card.
						if (!BtnLock.isFastDoubleClick()) {

							PropertyValuesHolder mRotationHolder = PropertyValuesHolder
									.ofFloat("rotation", 0, -90);
							// The card flies up and to the left by 1.5 times the stack's size
							// while turning -90 degrees, far enough to leave the container, over
							// 500 ms.
							PropertyValuesHolder mXTranslationHolder = PropertyValuesHolder
									.ofFloat("translationX", 0,
											-mShakeResult.getWidth() * 1.5f);
							PropertyValuesHolder mYTranslationHolder = PropertyValuesHolder
									.ofFloat("translationY", 0,
											-mShakeResult.getHeight() * 1.5f);
							ObjectAnimator mOAnima = ObjectAnimator
									.ofPropertyValuesHolder(mOneResult,
											mRotationHolder,
											mXTranslationHolder,
											mYTranslationHolder)
									.setDuration(500);
							// The listener removes the card once it has flown off, so dismissed
							// cards do not pile up in mShakeResult.
							mOAnima.addListener(new MyAnimatorListener(
									mOneResult));
							mOAnima.start();
							// Card 0 is the bottom one, so throwing it empties the stack; the
							// start panel comes back at once, without waiting for the animation.
							if (j == 0) {

								mBeginShake.setVisibility(View.VISIBLE);
								mShakeResult.setVisibility(View.GONE);

								// currentPage has already moved past the requested page. With
								// mPageSum 2: after page 2, currentPage is 3 and 2 < 2 is false,
								// so shaking resumes; after page 3, 2 < 3 is true, so the no-more
								// tip shows and isShowingResult stays set.
								if (mPageSum < currentPage - 1) {
									mTip.setText("没有更多了\n您可以去陪练团看一看");
								} else {
									isShowingResult = false;
									mTopFilter.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
			}

			// Per-card listener that holds its own card, so the right view is removed when that
			// card's animation ends.
			class MyAnimatorListener implements Animator.AnimatorListener {
				private LinearLayout mOneResult;

				public MyAnimatorListener(LinearLayout oneResult) {
					this.mOneResult = oneResult;
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mShakeResult.removeView(mOneResult);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			}

			@Override
			public void onSuccessWithoutSuccessCode(EntityBase entity)
					throws Exception {
				super.onSuccessWithoutSuccessCode(entity);

				// 120001: 没数据的时候; any other code ends the same way, its message shown
				synchronized (this) {
					whenNoResult();
				}
			}

			// Common end for an empty list, a non-success code and a network failure: shows the
			// no-more tip on the start panel and keeps isShowingResult set, so shaking stays off
			// until restoreShake runs.
			private void whenNoResult() {
				isNoResult = true;
				mBeginShake.setVisibility(View.VISIBLE);
				mShakeResult.setVisibility(View.GONE);
				mTip.setText("没有更多了\n您可以去陪练团看一看");
				isShowingResult = true;
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
					throws Exception {
				super.onFailure(arg0, arg1);
				synchronized (this) {
					whenNoResult();
				}
			}

		};

		// Sends the current page and then increments it, so the first shake asks for page "1" and
		// leaves currentPage at 2; null filters are passed through unchanged.
		mShakePartnerCtrl.getPartnerList(mCityID, "" + currentPage++,
				coach_gender, start_time, train_type, mShakeCallback);
	}

	/**
	 * 初始化点击事件
	 */
	private void initListener() {
		layout_type.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (mPopWin != null) {
			mPopWin.dismiss();
		}

		// The type code passed on, 1 gender, 2 sport type, 3 time, tells the item handler which
		// filter to set.
		switch (view.getId()) {
		case R.id.layout_type:
			MobclickAgent.onEvent(getActivity(), "21004005");
			showPopupWindow(view, 2, GlobalController.SportTypes.arrType,
					GlobalController.SportTypes.types);
			break;
		case R.id.layout_sex:
			MobclickAgent.onEvent(getActivity(), "21004001");
			showPopupWindow(view, 1, GlobalController.arrSex,
					GlobalController.sexs);
			break;
		case R.id.layout_time:
			MobclickAgent.onEvent(getActivity(), "21004006");
			showPopupWindow(view, 3, arrTime, times);
			break;
		}
	}

	/**
	 * 弹出下拉列表
	 * 
	 * @param v
	 */
	public void showPopupWindow(final View v, final int type,
			final String[] data, final Integer[] ids) {
		ListView lv = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_popup, null);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.item_lv_type, data));
		mPopWin = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set because PopupWindow on older Android versions needs one
		// before an outside touch or the back key will dismiss it.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(v);
		mPopWin.update();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Writes the chosen label into the first child of the tapped filter bar, which
				// must be a LinearLayout whose first child is a TextView.
				TextView tv = (TextView) ((LinearLayout) v).getChildAt(0);
				tv.setText(data[position]);
				mPopWin.dismiss();
				switch (type) {
				case 1:
					// Id 0 means "any" and clears the filter; any other id is sent as its decimal
					// string.
					if (ids[position] == 0) {
						coach_gender = null;
						MobclickAgent.onEvent(getActivity(), "21004004");
					} else {
						coach_gender = String.valueOf(ids[position]);
						MobclickAgent.onEvent(getActivity(),
								position == 1 ? "21004002" : "21004003");
					}
					break;

				case 2:
					if (ids[position] == 0) {
						train_type = null;
					} else {
						train_type = String.valueOf(ids[position]);
					}
					break;
				case 3:
					if (ids[position] == 0) {
						start_time = null;
						MobclickAgent.onEvent(getActivity(), "21004008");
					} else {
						start_time = String.valueOf(ids[position]);
						MobclickAgent.onEvent(getActivity(), "21004007");
					}
					break;
				}
				// Any new choice drops the current cards and restarts at page 1, so the next shake
				// uses the new filters.
				restoreShake();

			}

		});
	}

	/**
	 * 切换城市时,重置到初始状态
	 */
	public void whenChangeCity(String mCityID) {

		// Public entry point: stores the new city and resets to the start state, so the next shake
		// queries page 1 of that city.
		this.mCityID = mCityID;
		restoreShake();
	}

	private void restoreShake() {
		// Returns to the start state: cards removed, page 1, tip reset, and both flags cleared so
		// the next shake spins and requests again.
		mShakeResult.removeAllViews();
		mShakeResult.setVisibility(View.GONE);
		mBeginShake.setVisibility(View.VISIBLE);
		mTopFilter.setVisibility(View.VISIBLE);
		currentPage = 1;
		mTip.setText("摇一摇手机");
		isNoResult = false;
		isShowingResult = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shake detection runs only from resume until stop; onDestroy releases the detector.
		ShakeDetector.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		ShakeDetector.stop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShakeDetector.destroy();
	}

}
