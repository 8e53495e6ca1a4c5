/*
 * Shows a FindPartnerFragment inside the default layout's container, giving it the launching
 * intent's extras as its arguments, and adds it only on a fresh start so a recreated activity
 * keeps the restored fragment.
 */
package com.selvirix.ledong.ui.findpartner;

import android.os.Bundle;

import com.selvirix.ledong.R;
import com.selvirix.ledong.frgt.FindPartnerFragment;
import com.selvirix.ledong.system.BaseActivity;

/**
 * 陪练页：承载 FindPartnerFragment
 */
public class FindPartnerActivity extends BaseActivity {
	/**
	 * Stays null after recreation, because initFragment is skipped then.
	 */
	private FindPartnerFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.default_layout);
		Bundle bundle = getIntent().getExtras();
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			initFragment(bundle);
		}
	}

	/**
	 * The arguments are the intent's extras Bundle itself, which is null when the intent carries
	 * none.
	 */
	protected void initFragment(Bundle bundle) {
		fragment = new FindPartnerFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
	}

}
