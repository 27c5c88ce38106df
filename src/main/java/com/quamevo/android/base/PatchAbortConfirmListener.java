/*
 * Button listener that dismisses the loading dialog captured at construction, not the dialog whose
 * button was clicked; the first constructor argument is not kept.
 */
package com.quamevo.android.base;

import android.content.DialogInterface;

class PatchAbortConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	private final DialogInterface loadingDialog;

	PatchAbortConfirmListener(PatchAbortCallback patchAbortCallback, DialogInterface loadingDialog) {
			this.loadingDialog = loadingDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		loadingDialog.dismiss();
	}
}
