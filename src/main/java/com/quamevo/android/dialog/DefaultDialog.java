/*
 * Dialog subclass that adds a show callback: after the platform's show runs, the listener set
 * through setOnDefaultDialogShowListener, if any, is called with this dialog. With no listener
 * set, show behaves like that of a plain Dialog.
 */
package com.quamevo.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * <p>功能:  DefaultDialog</p>
 */
public class DefaultDialog extends Dialog {
	private OnDefaultDialogShowListener onDefaultDialogShowListener;
	
	public DefaultDialog(Context context) { 
		super(context);
	}
	
	public DefaultDialog(Context context, int theme) {
		super(context, theme);
	}
	
	protected DefaultDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public interface OnDefaultDialogShowListener{
		void onShow(DialogInterface dialog);
	}
	
	public OnDefaultDialogShowListener getDefaultDialogOnShowListener(){
		return onDefaultDialogShowListener;
	}
	
	public void setOnDefaultDialogShowListener(OnDefaultDialogShowListener onDefaultDialogShowListener){
		this.onDefaultDialogShowListener = onDefaultDialogShowListener;
	}
	
	@Override
	public void show() {
		// The listener runs only after super.show, so it receives a dialog that is already
		// showing.
		super.show();
		if(onDefaultDialogShowListener != null){
			onDefaultDialogShowListener.onShow(this);
		}
	}
}
