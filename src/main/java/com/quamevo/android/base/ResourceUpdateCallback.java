/*
 * Receives optional extra resource info after an update check finds no app update. When the info
 * is present and the "resource_downloaded" flag in the private "setting" preferences is still
 * false (its default), it shows the resource update dialog, which a touch outside cannot dismiss.
 * Null info or a set flag shows nothing, and this class only reads the flag.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.quamevo.android.bean.ResourceInfo;
import com.quamevo.android.dialog.BaseDialogFactory;

/**
 * 分辨率扩展更新回调，
 *
 */
class ResourceUpdateCallback implements Callback<ResourceInfo> {
	private final Activity activity;
	private final String gameSimpleName;

	ResourceUpdateCallback(UpdateCheckCallback updateCheckCallback, Activity activity, String gameSimpleName) {
		this.activity = activity;
		this.gameSimpleName = gameSimpleName;
	}

	@Override
	public void onCallback(ResourceInfo resourceInfo) {
		if(resourceInfo != null){
			SharedPreferences sp = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
			boolean isDownloaded = sp.getBoolean("resource_downloaded", false);
			if(!isDownloaded){
				Dialog updateResourceDialog = BaseDialogFactory.createUpdateResourceDialog(
						activity, 
						resourceInfo, 
						gameSimpleName);
				
				updateResourceDialog.setCanceledOnTouchOutside(false);
				updateResourceDialog.show();
			}
		}
	}

}
