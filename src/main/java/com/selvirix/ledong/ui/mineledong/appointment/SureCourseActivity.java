/*
 * Confirms a finished course and submits the user's review of the coach. The coach comes from the
 * "dealDetail" intent extra. A remark-tag list is fetched and shown as toggleable tags, with an
 * extra last tag that opens AddNewRemarkActivity. A tag added there comes back through
 * onActivityResult and the tags are rebuilt. Each tag TextView's view tag ("Y" or not) holds its
 * selection. getFlowTextStr reads that state back when the OK button validates input and posts the
 * review. A successful reply closes this screen and opens JudgeSuccessActivity.
 */
package com.selvirix.ledong.ui.mineledong.appointment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.EntityUserDeal;
import com.selvirix.ledong.entity.resp.EntityCoachRemarkListBody;
import com.selvirix.ledong.entity.resp.EntityUserConfirmAndJudgeBody;
import com.selvirix.ledong.adapter.CustomBitmapLoadCallBack;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.utils.BitmapHelp;
import com.selvirix.ledong.utils.GsonQuick;
import com.selvirix.ledong.utils.HttpTools;
import com.selvirix.ledong.utils.LPUtils;
import com.selvirix.ledong.utils.UIUtils;
import com.selvirix.ledong.views.flowlayout.DrawableUtils;
import com.selvirix.ledong.views.flowlayout.FlowLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SureCourseActivity
 * @Description 确认上课并评价教练
 */
public class SureCourseActivity extends BaseActivity implements View.OnClickListener {

	// 确认上课
	@ViewInject(R.id.sure_cour_iv_headpic)
	// 头像
	private ImageView ivHeadPic;
	@ViewInject(R.id.sure_cour_tv_name)
	// 名字
	private TextView tvName;
	@ViewInject(R.id.sure_cour_tv_level)
	// 级别
	private TextView tvLevel;
	@ViewInject(R.id.tv_item_train_age)
	// 执教年限
	private TextView tvTrainAge;

	// 评价
	@ViewInject(R.id.sure_cour_rb_judge_star)
	// 星星评价
	private RatingBar rbJudgeStar;
	@ViewInject(R.id.sure_cour_flayout_judge)
	// 标签
	private FlowLayout mFlowLayout;
	@ViewInject(R.id.sure_cour_et_detail_judge)
	// 详细评价
	private EditText etDetailJudge;
	@ViewInject(R.id.sure_cour_btn_ok)
	// 确定
	private Button btnSurecourse;

	private BitmapUtils bitmapUtils;
	/**
	 * Sent as the star value. It starts at "5" and follows the rating bar as a float string, e.g.
	 * 4.5 becomes "4.5".
	 */
	private String uRating = "5";

	private EntityUserDeal dealDetail;
	private List<String> mDatas; // 标签数据
	/**
	 * Tag names joined by "||". Once loaded, it always ends with the "新增印象" add entry.
	 */
	private String markList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_sure_course);
		// 设置标题
		addCenter(31, "确认上课");
		addLeftBtn(12);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initView() {
		bitmapUtils = BitmapHelp.getBitmapUtils(this);

		btnSurecourse.setOnClickListener(this);
		rbJudgeStar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingbar, float rating, boolean fromuser) {
				uRating = String.valueOf(rating);
			}
		});
	}

	private void initData() {
		// The coach header is filled only when the extra is present. The remark list is requested
		// either way.
		dealDetail = (EntityUserDeal) getIntent().getSerializableExtra("dealDetail");
		mDatas = new ArrayList<String>();
		if (dealDetail != null) {
			tvName.setText(dealDetail.getCoach_name());
			tvLevel.setText(LPUtils.getCoachLevel(dealDetail.getCoach_level()));
			tvTrainAge.setText("执教" + dealDetail.getCoach_train_age() + "年");
			// 设置网络头像
			bitmapUtils.display(ivHeadPic, dealDetail.getCoach_head_pic_url_full_path(),
					new CustomBitmapLoadCallBack());
		}
		requestCoachRemarkList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取所有印象标签列表
	 */
	public void requestCoachRemarkList() {
		final HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.POST, "https://api.coachapp.example/appconfig/GetDealRemarkList", null,
				coachRemarkListCallBack);
	}

	private RequestCallBack<String> coachRemarkListCallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.i("result", "==" + responseInfo.result);
			EntityCoachRemarkListBody entityBody = GsonQuick.fromJsontoBean(
					responseInfo.result, EntityCoachRemarkListBody.class);
			if (entityBody != null) {
				// Only a retCode of 0 builds the tags. Example: "耐心||专业" becomes "耐心||专业||新增印象",
				// which gives three tags with index 2 as the add entry.
				if (entityBody.head.retCode == 0) {
					markList = entityBody.getBody().getRemark_list();
					markList = markList + "||新增印象";
					initFlowTextView();
				}
			}
		}

		@Override
		public void onFailure(HttpException exc, String msg) {
			dismissProgDialog();
		}
	};

	/**
	 * 请求用户确认上课
	 * 
	 * @param dealId
	 */
	public void requestUserConfirmAndJudge(String dealId, String star, String remark, String msg) {
		showProgDialog(5);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deal_id", dealId); // 订单号
		params.addQueryStringParameter("star", star); // 评价相对星数
		params.addQueryStringParameter("remark", remark); // 评价标签
		params.addQueryStringParameter("msg", msg); // 评价消息
		final HttpTools http = HttpTools.getInstance();
		http.send(HttpRequest.HttpMethod.POST, "https://api.coachapp.example/deal/CompleteDeal", params,
				userConfirmAndJudgeCallBack);
	}

	private RequestCallBack<String> userConfirmAndJudgeCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			dismissProgDialog();
			Log.i("reesult", "==" + responseInfo.result);
			EntityUserConfirmAndJudgeBody userConfirmAndJudgeBody = GsonQuick
					.fromJsontoBean(responseInfo.result, EntityUserConfirmAndJudgeBody.class);
			if (userConfirmAndJudgeBody == null) {
				showToast("评价提交失败");
			} else if (userConfirmAndJudgeBody.head.retCode == 0) {
				// Finishes this screen before starting the success screen, which gets no extras.
				SureCourseActivity.this.finish();
				// 跳转到评价成功
				JudgeSuccessActivity.startIntent(SureCourseActivity.this, null);
			} else {
				showToast(userConfirmAndJudgeBody.head.retMsg);
			}
		}

		@Override
		public void onFailure(HttpException exc, String msg) {
			dismissProgDialog();
			showToast("评价提交失败");
		}
	};

	/**
	 * 启动确认上课界面
	 * 
	 * @param context
	 * @param bundle
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent();
		// If this activity is already in the task, the activities above it are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, SureCourseActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_cour_btn_ok:
			if (verifyInput()) {
				// The tags go as one "||"-joined string, and star is the current rating string.
				requestUserConfirmAndJudge(dealDetail.getDeal_id(), uRating, getFlowTextStr(), etDetailJudge.getText()
						.toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftBtnClick(int type) {
		super.onLeftBtnClick(type);
		finish();
	}

	/**
	 * 初始化flowlayout
	 */
	private void initFlowTextView() {
		// Views and mDatas are rebuilt together. Each tag's index then matches its list position,
		// and the last index is always the add entry. Tags selected before stay selected.
		String selected = "||" + getFlowTextStr() + "||";
		mFlowLayout.removeAllViews();
		mDatas.clear();
		String[] marks = markList.split("\\|\\|");
		for (int i = 0; i < marks.length; i++) {
			mDatas.add(marks[i]);
		}
		// 设置内边距
		int padding = UIUtils.dip2px(13);
		mFlowLayout.setPadding(padding, padding, padding, padding);
		// 设置内部控件的水平和竖直间距
		mFlowLayout.setHorizontalSpacing(padding);
		mFlowLayout.setVerticalSpacing(padding);

		int paddingH = UIUtils.dip2px(4), paddingV = UIUtils.dip2px(7);

		for (int i = 0; i < mDatas.size(); i++) {
			// 添加TextView
			TextView tv = new TextView(UIUtils.getContext());
			tv.setBackgroundResource(R.drawable.gray_btn_bg); // 灰色背景
			String item = mDatas.get(i);
			tv.setText(item);
			tv.setTextColor(Color.BLACK);// 黑色
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(paddingV, paddingH, paddingV, paddingH);
			MarkClickListener listener = new MarkClickListener(i, tv);
			tv.setOnClickListener(listener);
			if (i < mDatas.size() - 1 && selected.contains("||" + item + "||")) {
				listener.onClick(tv);
			}
			mFlowLayout.addView(tv);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one MarkClickListener uses to open AddNewRemarkActivity.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String newRemark = data.getStringExtra("NEW_REMARK");
			int i = markList.length();
			// 去掉末尾的“新增印象”，插入新标签后再补回
			markList = markList.substring(0, i - 4) + newRemark + "||新增印象";
			initFlowTextView();
		}
	}

	/**
	 * 得到选中的TextView
	 */
	public String getFlowTextStr() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
			TextView tv = (TextView) mFlowLayout.getChildAt(i);
			if (tv.getTag() != null) {
				// Only tags marked "Y" count as selected. A null or "" tag means unselected.
				if ("Y".equals(tv.getTag().toString())) {
					sb.append(tv.getText().toString());
					sb.append("||");
				}
			}
		}
		String sbStr = sb.toString();
		String sbStrToUpdate = "";
		try {
			// Drops the trailing "||", e.g. "耐心||专业||" becomes "耐心||专业". With nothing selected,
			// the end index is -2, substring throws, and the caught exception leaves "" as the
			// result.
			sbStrToUpdate = sbStr.substring(0, sbStr.length() - 2);
		} catch (Exception e) {

		}
		return sbStrToUpdate;
	}

	/**
	 * Builds a two-state background: the given fill and stroke normally, and a fixed grey fill
	 * when pressed. Both use 5dp corners.
	 */
	public StateListDrawable creadSelector(int bgcolor, int strokeColor) {
		int backColor = 0xFFCECECE;
		int radius = UIUtils.dip2px(5);
		GradientDrawable pressDrawable = DrawableUtils.createDrawable(backColor, backColor, radius);

		GradientDrawable normalDrawable = DrawableUtils.createDrawable(bgcolor, strokeColor, radius);

		return DrawableUtils.createSelector(normalDrawable, pressDrawable);

	}

	/**
	 * 验证输入
	 * 
	 * @return
	 */
	public boolean verifyInput() {
		boolean flag = false;
		String errMsg = null;
		// Checks run in order and only the first failure is shown as a toast. The rating is never
		// empty after its "5" default.
		if (uRating == null || "".equals(uRating)) {
			errMsg = "请总体评价";
		} else if (getFlowTextStr() == null || "".equals(getFlowTextStr())) {
			errMsg = "请选择教练印象";
		} else if (etDetailJudge.getText() == null || "".equals(etDetailJudge.getText().toString())
				|| etDetailJudge.getText().toString().equals(etDetailJudge.getHint())) {
			errMsg = "请填写详细评价";
		}

		if (errMsg == null) {
			flag = true;
		} else {
			showToast(errMsg);
		}

		return flag;
	}

	/**
	 * Holds its tag's index and view. The index is compared with the current mDatas size at click
	 * time, not at creation.
	 */
	private class MarkClickListener implements View.OnClickListener {
		private int i;
		private TextView tv;

		public MarkClickListener(int i, TextView tv) {
			this.i = i;
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			// Every index but the last toggles selection. The last one opens AddNewRemarkActivity
			// with request code 0.
			if (i != mDatas.size() - 1) {
				// A null tag and "" both mean unselected. The first click selects with the red
				// background, and the next click unselects with grey.
				if (tv.getTag() != null) {
					if ("Y".equals(tv.getTag().toString())) {
						tv.setBackgroundResource(R.drawable.gray_btn_bg);
						tv.setTextColor(Color.BLACK);// 黑色
						tv.setTag("");
					} else {
						tv.setBackgroundResource(R.drawable.red_btn_bg);
						tv.setTextColor(Color.WHITE);// 白色
						tv.setTag("Y");
					}
				} else {
					tv.setBackgroundResource(R.drawable.red_btn_bg);
					tv.setTextColor(Color.WHITE);// 白色
					tv.setTag("Y");
				}
			} else {
				Intent intent = new Intent(SureCourseActivity.this, AddNewRemarkActivity.class);
				startActivityForResult(intent, 0);
			}
		}

	}
}
