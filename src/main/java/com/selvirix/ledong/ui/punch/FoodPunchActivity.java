/*
 * Builds a check-in screen with three modes picked by intent flags: food, exercise and added
 * exercise. They are tested in that order and the first true flag wins. `handleIntent` must run
 * before `initViews`, because `initViews` reads the flags and the bundle to show each mode's
 * fields. Four photo slots are chained, and a tag field records which slot was last clicked so
 * image results reach it. Submit checks the mode's rules, joins the photo tags with "||", and
 * calls `mController` with one shared callback. A success sets `RESULT_OK` and closes the screen,
 * while the audience dialog's choice is sent as `punch_show_attr`.
 */
package com.selvirix.ledong.ui.punch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.api.BaseCallback;
import com.selvirix.ledong.dialog.PunchShowDialog;
import com.selvirix.ledong.entity.EntityBase;
import com.selvirix.ledong.entity.thin.EntityThinMainPage;
import com.selvirix.ledong.interfaces.IBaseActivity;
import com.selvirix.ledong.lib.ui.BasicItem;
import com.selvirix.ledong.lib.ui.UploadPicImageView;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.HomeActivity;
import com.selvirix.ledong.utils.camera.CameraFacade;
import com.lidroid.xutils.exception.HttpException;

/**
 * 饮食打卡、运动打卡及修正体迹
 * */
public class FoodPunchActivity extends BaseActivity implements View.OnClickListener,IBaseActivity,PunchShowDialog.SelectSexInterface {
	private BasicItem biName;// 名称
	private Bundle bundle;// bundle
	private boolean isFood;// 判断饮食打卡
	private boolean isExercise;// 判断体动打卡
	private boolean isAddForg;// 判断修正体迹
	private EntityThinMainPage.TodayFoodEntity.ListEntity item;// 饮食
	private EntityThinMainPage.TodayPlanEntity.ListEntity exerciseItem;// 体动
	private BaseCallback baseCallback;
	private TextView tvSubmit,tv_people;
	private EditText etContent;
	private EditText et_time;// 分钟
	private EditText et_exercise;// 运动
	private LinearLayout ll_exercise;//体迹
	private LinearLayout ll_punch_tips;
	private LinearLayout ll_time;//体迹
	private LinearLayout ll_class;//体动
	private TextView tv_class_name;
	private TextView tv_class_time;
	/**
	 * Stays 0, which means everyone, until the dialog calls `choiseSex`.
	 */
	private int punch_show_attr;//1--同班同学，否则所有人
	private TextView tv_punch_tips;
	private TextView tv_tips;
	/**
	 * `handleIntent` may overwrite this with null from `getString`; every later check uses
	 * `TextUtils.isEmpty`, which accepts null.
	 */
	private String punch_tips = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_food_punch);
		addLeftBtn(12);
		addCenter(31, "打卡");
		handleIntent();
		initViews();
		initData();
	}

	private void handleIntent() {
		// With no extras, all three flags stay false: no mode's fields appear, and a submit tap
		// sends nothing.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			isFood = bundle.getBoolean("isFood");
			isAddForg = bundle.getBoolean("isAddForg");
			isExercise = bundle.getBoolean("isExercise");
			punch_tips=bundle.getString("punch_tips");
		}
	}

	private LinearLayout uploadPicContainer;
	private void initViews() {
		biName = (BasicItem) findViewById(R.id.bi_name);
		uploadPicContainer=(LinearLayout) findViewById(R.id.upload_pic_container);
		ll_exercise = (LinearLayout) findViewById(R.id.ll_exercise);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		etContent = (EditText) findViewById(R.id.content);
		et_time = (EditText) findViewById(R.id.et_time);
		et_exercise = (EditText) findViewById(R.id.et_exercise);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		tv_class_time = (TextView) findViewById(R.id.tv_class_time);
		ll_punch_tips = (LinearLayout) findViewById(R.id.ll_punch_tips);
		tv_punch_tips = (TextView) findViewById(R.id.tv_punch_tips);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_tips=(TextView) findViewById(R.id.tv_tips);
		tvSubmit.setOnClickListener(this);
		ll_punch_tips.setOnClickListener(this);
		// The tips line shows only when the tips passed in are non-empty.
		tv_punch_tips.setVisibility(TextUtils.isEmpty(punch_tips)?View.GONE:View.VISIBLE);
		tv_punch_tips.setText(punch_tips);
		if (isFood) {
			biName.setVisibility(View.VISIBLE);
			etContent.setVisibility(View.VISIBLE);
			tv_tips.setVisibility(View.VISIBLE);
			// Food mode needs a serializable "food" item in the bundle; its name fills the title
			// and the hint.
			item = (EntityThinMainPage.TodayFoodEntity.ListEntity) bundle
					.getSerializable("food");
			biName.setTitle(item.name);
			etContent.setHint(item.name +
					 "吃了啥？请标注您本餐中实际吃的食物种类，例如：红薯1个，粥1碗");
			addCenter(31, "饮食打卡");
			
		} else if (isExercise) {
			ll_class.setVisibility(View.VISIBLE);
			// Exercise mode needs an "exercise" item; its `punch_id` is later sent to
			// `updatePunch`.
			exerciseItem = (EntityThinMainPage.TodayPlanEntity.ListEntity) bundle
					.getSerializable("exercise");
			tv_class_name.setText(exerciseItem.name);
			tv_class_time.setText(exerciseItem.punch_time);
			etContent.setHint("运动完心情是不是倍儿爽？发表下感受吧");
			tv_tips.setVisibility(View.GONE);
			addCenter(31, "运动打卡");
		} else if (isAddForg) {
			ll_exercise.setVisibility(View.VISIBLE);
			ll_time.setVisibility(View.VISIBLE);
			etContent.setHint("运动完心情是不是倍儿爽？发表下感受吧");
			tv_tips.setVisibility(View.GONE);
			addCenter(31, "运动打卡");
		}
		
		// One camera helper is shared by all four slots and passed to each in the loop below.
		CameraFacade mCameraFacade = CameraFacade.getInstance().init(this);
		mCameraFacade.setIsOutput(true);

		LinearLayout mContainer = (LinearLayout) getView(R.id.upload_pic_container);
		// Child i of the container must be a `RelativeLayout`, with the image at child 0 and the
		// delete icon at child 1. Index i is stored as a tag so that `onClick` can find the slot,
		// and every slot starts invisible.
		for (int i = 0; i < MAX_PIC_SIZE; ++i) {
			mPicContainerList[i] = (RelativeLayout) mContainer.getChildAt(i);
			mPicList[i] = (UploadPicImageView) mPicContainerList[i]
					.getChildAt(0);
			mDelPicList[i] = (ImageView) mPicContainerList[i].getChildAt(1);

			mPicContainerList[i].setTag(i);
			mDelPicList[i].setTag(i);

			mPicList[i].initView(mCameraFacade, this);
			mPicContainerList[i].setOnClickListener(this);
			mPicContainerList[i].setVisibility(View.INVISIBLE);
			mDelPicList[i].setOnClickListener(this);
		}

		// Links slot 0→1→2→3; the last slot has no next view.
		for (int i = 0; i < MAX_PIC_SIZE - 1; ++i) {
			mPicList[i].setNextView(mPicList[i + 1]);
		}

		// Only slot 0 is asked to show its parent; the others keep the `INVISIBLE` state set in
		// the loop.
		mPicList[0].showParent();
	}

	private void initData() {
		// Used by all three submit paths, so every outcome dismisses the progress dialog that the
		// submit opened.
		baseCallback = new BaseCallback(this) {

			@Override
			public void onSuccess(String response) throws Exception {
				dismissProgDialog();
				// Returns `RESULT_OK` to the caller, with an intent aimed at `HomeActivity` as the
				// result data.
				Intent intent=new Intent(FoodPunchActivity.this,HomeActivity.class);
		        setResult(Activity.RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onSuccessWithoutSuccessCode(EntityBase entity)
					throws Exception {
				super.onSuccessWithoutSuccessCode(entity);
				dismissProgDialog();
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1)
					throws Exception {
				super.onFailure(arg0, arg1);
				dismissProgDialog();
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// `tag` is the slot clicked last (0 by default), so the picker result goes to the slot
		// that started it.
		mPicList[tag].onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Must not exceed the number of children in `upload_pic_container`, or `getChildAt` returns
	 * null in the setup loop.
	 */
	private static final int MAX_PIC_SIZE = 4;
	private UploadPicImageView[] mPicList = new UploadPicImageView[MAX_PIC_SIZE];
	private ImageView mDelPicList[] = new ImageView[MAX_PIC_SIZE]; // 删除照片
	private RelativeLayout mPicContainerList[] = new RelativeLayout[MAX_PIC_SIZE]; // 容器

	private int tag = 0;

	@Override
	public void onClick(View v) {
		// The `instanceof` checks run in order: ImageViews here are the delete icons,
		// RelativeLayouts the slots, the LinearLayout the tips row, and the TextView the submit
		// button.
		if (v instanceof ImageView) {
			tag = (Integer) v.getTag();
			mPicList[tag].resetView();
			resetPicContainers(tag);
		} else if (v instanceof RelativeLayout) {
			tag = (Integer) v.getTag();
			mPicList[tag].onClick(v);
		} else if (v instanceof LinearLayout) {
			PunchShowDialog punchShowDialog = new PunchShowDialog(this);
			punchShowDialog.show();
		} else if (v instanceof TextView) {
			String content = ((EditText) getView(R.id.content)).getText()
					.toString().trim();
			String picList = "";
			// Each uploaded slot adds its tag, plus a "||" when the next slot also has one. For
			// example, tags a and b in slots 0 and 1 give "a||b", and a tag in slot 0 alone gives
			// "a".
			for (UploadPicImageView img : mPicList) {
				if (img.getTag() != null) {
					picList += img.getTag();
				}
				
				if (img.getNextView()!=null) {
					if (img.getNextView().getTag()!=null) {
						picList += "||";
					}
				}
			}
			if (isFood) {
				// Food mode needs at least two parts after splitting: "a" or an empty string gives
				// 1 and shows the toast, while "a||b" gives 2.
				if (picList.split("\\|\\|").length < 2) {
					showToast("请至少上传1张餐前图和1张餐后图!");
				}else {
					showProgDialog(5);
					foodPunch(content, picList);
				}
			} else if (isExercise) {
				// Exercise mode accepts text alone, photos alone or both.
				if (TextUtils.isEmpty(content)&&TextUtils.isEmpty(picList)) {
					showToast("请至少上传一张图片或写一段文字!");
				}else {
					showProgDialog(5);
					exercisePunch(content, picList);
				}
			} else if (isAddForg) {
				String train_add_name = et_exercise.getText().toString().trim();
				String train_add_time = et_time.getText().toString().trim();
				// Added exercise needs a name and a duration first, then text or at least one
				// photo.
				if (TextUtils.isEmpty(train_add_name)) {
					showToast("请填写做了什么运动！");
				}else if (TextUtils.isEmpty(train_add_time)) {
					showToast("请填写做了多长时间！");
				}else if (TextUtils.isEmpty(content)&&TextUtils.isEmpty(picList)) {
					showToast("请至少上传一张图片或写一段文字!");
				}else {
					showProgDialog(5);
					addForgPunch(content, picList, train_add_name, train_add_time);
				}
			}
		}
	}

	private void exercisePunch(String content, String picList) {
		// Updates the existing check-in found by the exercise item's `punch_id`, rather than
		// creating a new one.
		mController.updatePunch(
				exerciseItem.punch_id,"1",
				"2",
				content, 
				picList, 
				null, 
				punch_show_attr,
				baseCallback);
	}

	private void addForgPunch(String content, String picList,String train_add_name,String train_add_time) {
		// Creates a check-in with the fixed type "6" and the name and duration the user typed.
		mController.createPunch(
				"6",
				"1",
				content,
				picList,
				train_add_name,
				train_add_time,
				punch_show_attr,
				baseCallback);
	}

	private void foodPunch(String content, String picList) {
		// Food check-ins take their type from the food item; the name and duration slots are sent
		// as null.
		mController.createPunch(
				item.type,
				"1",
				content,
				picList,
				null,
				null,
				punch_show_attr,
				baseCallback	);
	}

	private void resetPicContainers(int tag) {
		// Deleting the last slot has no later slots to adjust. For an earlier slot, each later
		// slot without a tag hides, and each later slot with a tag calls `getNext` on the slot
		// before it.
		if (tag != MAX_PIC_SIZE - 1) {
			for (int i = tag + 1; i < MAX_PIC_SIZE; ++i) {
				if (mPicList[i].getTag() == null) {
					mPicList[i].hideParent();
				} else {
					mPicList[i - 1].getNext();
				}
			}
		}
	}

	public static void startIntent(Context c, Bundle bundle) {
		Intent intent = new Intent();
		// `FLAG_ACTIVITY_CLEAR_TOP` is set; a null bundle is allowed but leaves no mode selected.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(c, FoodPunchActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		c.startActivity(intent);
	}

	@Override
	public void choiseSex(int gender) {
		// 1 means classmates only and hides the tips; any other value means everyone. Empty tips
		// stay hidden.
		punch_show_attr=gender;//1--同班同学，否则所有人
		tv_punch_tips.setVisibility(1==gender||TextUtils.isEmpty(punch_tips)?View.GONE:View.VISIBLE);
		tv_people.setText(1==gender?"同班同学":"所有人");
	}
}
