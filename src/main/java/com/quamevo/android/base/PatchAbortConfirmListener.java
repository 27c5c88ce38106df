package com.quamevo.android.base;

import android.content.DialogInterface;

class PatchAbortConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	private final DialogInterface init;

	PatchAbortConfirmListener(PatchAbortCallback patchAbortCallback, DialogInterface init) {
			this.init = init;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		init.dismiss();
	}
}
