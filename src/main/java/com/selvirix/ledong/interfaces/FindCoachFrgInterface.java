/*
 * Operations the home screen offers its tabs: a progress dialog and opening the coach list.
 */
package com.selvirix.ledong.interfaces;

import android.os.Bundle;

/**
 * 首页为各 tab 提供的操作
 */
public interface FindCoachFrgInterface {
	void showDialog();

	void dismissDialog();

	void startCoachListActivity(Bundle bundle);
}
