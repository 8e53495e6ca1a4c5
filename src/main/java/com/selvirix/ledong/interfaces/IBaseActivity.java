/*
 * Progress-dialog and toast operations a host screen must provide.
 */
package com.selvirix.ledong.interfaces;

public interface IBaseActivity {
	void showProgDialog(int msg);
	void dismissProgDialog();
	void showToast(int msg);
	void showToast(String msg);
}
