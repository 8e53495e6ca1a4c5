/*
 * Drives the check-in screen through Robolectric, once for a meal and once for workouts. Each test
 * builds a Bundle of extras, starts FoodPunchActivity through punch, and fills the form with
 * clicks and typing. It then checks the toast shown for each refused submit and the form fields
 * that server recorded for each accepted one. A photo reaches a slot only through the album
 * chooser, which addPhoto walks step by step. Slots are found by position under
 * upload_pic_container, so the tests depend on that layout order. server.punches() keeps every
 * submit, so each test reads its size first and indexes from there.
 */
package com.selvirix.ledong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirix.ledong.AppTest;
import com.selvirix.ledong.R;
import com.selvirix.ledong.entity.thin.EntityThinMainPage;
import com.selvirix.ledong.lib.ui.UploadPicImageView;
import com.selvirix.ledong.ui.punch.FoodPunchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class PunchTest extends AppTest {

	private static FoodPunchActivity punch(Bundle bundle) {
		return start(FoodPunchActivity.class, new Intent(AppContext.getInstance(), FoodPunchActivity.class).putExtras(bundle));
	}

	/**
	 * Slot i is the i-th child of upload_pic_container; within a slot, child 0 is the
	 * UploadPicImageView whose tag holds the uploaded picture and child 1 is the delete control.
	 */
	private static ViewGroup slot(FoodPunchActivity activity, int i) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.upload_pic_container)).getChildAt(i);
	}

	/** Picks a photo from the album for slot i and waits for its upload. */
	private static void addPhoto(FoodPunchActivity activity, int i) throws Exception {
		slot(activity, i).performClick();
		// Item 1 of the latest alert dialog is taken as the album entry; clicking it starts the
		// pick intent read on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// Each slot writes its own file, photo0.png, photo1.png and so on, so later picks do not
		// overwrite earlier ones while uploads are pending.
		File file = new File(activity.getCacheDir(), "photo" + i + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// Any decodable image will do; the test compares tags, not picture content.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The file's Uri is returned as the pick result, which is how the screen receives the
		// chosen photo.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		final UploadPicImageView pic = (UploadPicImageView) slot(activity, i).getChildAt(0);
		// A non-null tag marks a finished upload; the tag is the value later joined into
		// punch_pic_list, so the submit must not run before it is set.
		waitFor(() -> pic.getTag() != null);
	}

	@Test
	public void mealCheckInWithPhotos() throws Exception {
		logInAs("13800000701");
		EntityThinMainPage.TodayFoodEntity.ListEntity food = new EntityThinMainPage.TodayFoodEntity.ListEntity();
		// The meal type is sent through unchanged: type "2" arrives as punch_sub_type "2".
		food.type = "2";
		food.name = "午餐";
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFood", true);
		bundle.putSerializable("food", food);
		FoodPunchActivity activity = punch(bundle);
		assertEquals("午餐", ((TextView) activity.findViewById(R.id.bi_name)).getText());
		assertTrue(slot(activity, 0).isShown());
		// Only the first slot shows at start; each added photo reveals the next slot.
		assertTrue(!slot(activity, 1).isShown());
		addPhoto(activity, 0);
		assertTrue(slot(activity, 1).isShown());
		click(activity, R.id.tv_submit);
		// A meal needs at least two photos (one before the meal and one after), so a single photo
		// is refused.
		assertEquals("请至少上传1张餐前图和1张餐后图!", ShadowToast.getTextOfLatestToast());
		addPhoto(activity, 1);
		addPhoto(activity, 2);
		// The tags are captured before the delete so the shift can be checked against them.
		Object second = slot(activity, 1).getChildAt(0).getTag();
		Object third = slot(activity, 2).getChildAt(0).getTag();
		// deleting the first photo moves the others up
		slot(activity, 0).getChildAt(1).performClick();
		assertEquals(second, slot(activity, 0).getChildAt(0).getTag());
		assertEquals(third, slot(activity, 1).getChildAt(0).getTag());
		// After deleting the first of three photos, the remaining two move into slots 0 and 1 and
		// slot 2 is left empty.
		assertNull(slot(activity, 2).getChildAt(0).getTag());
		// classmates only
		click(activity, R.id.ll_punch_tips);
		// The dialog's classmates option sets the label in tv_people and is sent as
		// punch_show_attr "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_classmate).performClick();
		assertEquals("同班同学", ((TextView) activity.findViewById(R.id.tv_people)).getText());
		type(activity, R.id.content, "红薯1个，粥1碗");
		int before = server.punches().size();
		click(activity, R.id.tv_submit);
		waitFor(activity::isFinishing);
		Map<String, String> sent = server.punches().get(before);
		assertEquals("2", sent.get("punch_sub_type"));
		// Pictures are sent in slot order joined with "||": tags a and b give "a||b".
		assertEquals(second + "||" + third, sent.get("punch_pic_list"));
		assertEquals("1", sent.get("punch_show_attr"));
		// A successful check-in finishes with RESULT_OK, so the calling screen can refresh.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void workoutCheckInsAndTheirRefusals() throws Exception {
		logInAs("13800000702");
		EntityThinMainPage.TodayPlanEntity.ListEntity plan = new EntityThinMainPage.TodayPlanEntity.ListEntity();
		plan.punch_id = "55";
		plan.name = "慢跑";
		plan.punch_time = "07:00";
		Bundle bundle = new Bundle();
		bundle.putBoolean("isExercise", true);
		bundle.putSerializable("exercise", plan);
		FoodPunchActivity exercise = punch(bundle);
		assertEquals("慢跑", ((TextView) exercise.findViewById(R.id.tv_class_name)).getText());
		// With neither a photo nor text, a planned workout is refused; the text typed next is
		// enough on its own.
		click(exercise, R.id.tv_submit);
		assertEquals("请至少上传一张图片或写一段文字!", ShadowToast.getTextOfLatestToast());
		type(exercise, R.id.content, "跑完很爽");
		int before = server.punches().size();
		click(exercise, R.id.tv_submit);
		waitFor(exercise::isFinishing);
		assertEquals("55", server.punches().get(before).get("punch_id"));
		// The plan's punch_id is sent back as given, with punch_state "2".
		assertEquals("2", server.punches().get(before).get("punch_state"));

		// The isAddForg extra opens the form for an extra workout. Its checks run one at a time
		// (sport name, then duration, then a photo or text), so each failing submit shows only the
		// first missing item.
		Bundle add = new Bundle();
		add.putBoolean("isAddForg", true);
		FoodPunchActivity added = punch(add);
		click(added, R.id.tv_submit);
		assertEquals("请填写做了什么运动！", ShadowToast.getTextOfLatestToast());
		type(added, R.id.et_exercise, "游泳");
		click(added, R.id.tv_submit);
		assertEquals("请填写做了多长时间！", ShadowToast.getTextOfLatestToast());
		type(added, R.id.et_time, "30");
		click(added, R.id.tv_submit);
		assertEquals("请至少上传一张图片或写一段文字!", ShadowToast.getTextOfLatestToast());
		type(added, R.id.content, "游了一千米");
		click(added, R.id.tv_submit);
		waitFor(added::isFinishing);
		// This is the second submit of this test, so it sits at before + 1; an added workout goes
		// out as punch_sub_type "6".
		assertEquals("游泳", server.punches().get(before + 1).get("train_add_name"));
		assertEquals("6", server.punches().get(before + 1).get("punch_sub_type"));
	}
}
