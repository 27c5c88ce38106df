/*
 * Button listener that cancels the dialog it was clicked on, leaving other dialogs open.
 */
package com.quamevo.android.base;

import android.content.DialogInterface;

/**
 * 用户选择不退出时，关闭确认框
 *
 */
class PatchAbortCancelListener implements
		android.content.DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
