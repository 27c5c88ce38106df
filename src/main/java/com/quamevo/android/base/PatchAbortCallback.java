/*
 * Given the loading dialog passed to it, shows a confirmation dialog over the activity; confirming
 * dismisses that loading dialog, while declining only closes the confirmation.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.dortano.android.R;

/**
 * 当用户在处理补丁文件的时候，提示用户是否中断
 *
 */
class PatchAbortCallback implements Callback<DialogInterface> {
	private final Activity activity;

	/**
	 * Only the activity is kept, as the host for the confirmation dialog.
	 */
	PatchAbortCallback(PatchUpdateCallback patchUpdateCallback, Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallback(final DialogInterface loadingDialog) {
		Log.i("checkUpdate", "显示确认框");
		new AlertDialog.Builder(activity).setTitle(R.string.update)
			.setMessage("正在处理补丁文件，是否确定退出？")
			.setPositiveButton(R.string.Ensure, new PatchAbortConfirmListener(this, loadingDialog))
			.setNegativeButton(R.string.Cancel, new PatchAbortCancelListener()).create()
			.show();
	}
}
