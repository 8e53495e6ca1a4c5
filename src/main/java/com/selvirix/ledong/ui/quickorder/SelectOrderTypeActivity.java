/*
 * Lists every sport type except the first entry of GlobalController.SportTypes and, on a tap,
 * opens OrderCoachActivity with the chosen sport's id and name. Because the first entry is left
 * out of the list, list row p matches index p + 1 of both parallel arrays.
 */
package com.selvirix.ledong.ui.quickorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvirix.ledong.R;
import com.selvirix.ledong.controller.GlobalController;
import com.selvirix.ledong.system.BaseActivity;
import com.selvirix.ledong.ui.findcoach.OrderCoachActivity;

import java.util.Arrays;

/**
 * 快速预约：先选运动项目，再下单（不指定教练）
 */
public class SelectOrderTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLeftBtn(12);
		addCenter(31, "快速预约");
		final String[] names = GlobalController.SportTypes.arrType;
		ListView lv = new ListView(this);
		setContentLayout(lv);
		// copyOfRange drops index 0, so the adapter holds names[1] onward.
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_lv_type,
				Arrays.copyOfRange(names, 1, names.length)));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Row 0 reads types[1] and names[1]; the id goes as a string under "triantype" and
				// the name under "coach_name".
				bundle.putString("triantype", "" + GlobalController.SportTypes.types[position + 1]);
				bundle.putString("coach_name", names[position + 1]);
				OrderCoachActivity.startIntent(SelectOrderTypeActivity.this, bundle);
			}
		});
	}

	/**
	 * The optional bundle becomes the intent's extras.
	 */
	public static void startIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, SelectOrderTypeActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
