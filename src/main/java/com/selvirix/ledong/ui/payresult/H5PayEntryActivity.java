/*
 * Reads the int "ALIPAY_RESULT_CODE" from extras into the inherited result code and passes it
 * straight to onCallback during creation.
 */
package com.selvirix.ledong.ui.payresult;

import android.os.Bundle;

public class H5PayEntryActivity extends BasePayResultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		onCallback(mPayResultCode);
	}

	private void handleIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt yields 0 when the key is missing.
			mPayResultCode = bundle.getInt("ALIPAY_RESULT_CODE");
		}
	}

}
