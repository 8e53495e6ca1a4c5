/*
 * Stand-in for Alipay's PayTask (a pay service that can't be had): every payment answers
 * unpaid, resultStatus 6001 (cancelled by the payer), unless a test's own call has set the
 * status that the next payment answers.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String nextStatus;

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next pay() answers. */
	public static synchronized void answerNextWith(String resultStatus) {
		nextStatus = resultStatus;
	}

	public String pay(String payInfo) {
		String status;
		synchronized (PayTask.class) {
			status = nextStatus == null ? "6001" : nextStatus;
			nextStatus = null;
		}
		return "resultStatus={" + status + "};memo={};result={" + payInfo + "}";
	}
}
