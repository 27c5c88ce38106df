/*
 * Acts on the UpdateVersionInfo fetched by checkUpdate. A null result is ignored, and status 1
 * leads to a patch or complete package dialog chosen by type. Any other status may instead start a
 * background request for resource info that ResourceUpdateCallback handles. uc_url, versionCode
 * and doCallback are kept only to pass on to those later steps.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.util.Log;

import com.quamevo.android.api.BaseUpdateAPI;
import com.quamevo.android.bean.GameInfo;
import com.quamevo.android.bean.ResourceInfo;
import com.quamevo.android.bean.UpdateVersionInfo;
import com.quamevo.android.dialog.BaseDialogFactory;
import com.quamevo.android.utils.AsyncHttpUtil;

import java.util.concurrent.Callable;

class UpdateCheckCallback implements Callback<UpdateVersionInfo> {
	final String TAG = "checkUpdate";
	private final String gameSimpleName;
	private final Activity activity;
	private final boolean needsUpdateResources;
	private final MyCallback doCallback;
	private final String uc_url;
	private final String versionCode;

	UpdateCheckCallback(Activity activity, String gameSimpleName, boolean needsUpdateResources, MyCallback doCallback, String uc_url, String versionCode) {
			this.activity = activity;
			this.gameSimpleName = gameSimpleName;
			this.needsUpdateResources = needsUpdateResources;
			this.doCallback = doCallback;
			this.uc_url = uc_url;
			this.versionCode = versionCode;
	}

	@Override
	public void onCallback(final UpdateVersionInfo updateVersionInfo) {
		if (updateVersionInfo == null) {
			return;
		}else if (updateVersionInfo.getStatus() == 1) {// 检测到是否有更新
			// Type 1 needs a patch package and type 2 a complete package; any other pairing, such
			// as type 1 with no patch package, only logs the type and shows no dialog.
			if (updateVersionInfo.getType() == 1 && updateVersionInfo.getPatchPackage() != null) {// 补丁更新的优先级高于完整包更新
				BaseDialogFactory.createUpdatePatchDialog(
						activity, 
						updateVersionInfo.getPatchPackage(), 
						new PatchUpdateCallback(this,  activity, updateVersionInfo, gameSimpleName, doCallback),  
						gameSimpleName
						).show();
			} else if (updateVersionInfo.getType() == 2 && updateVersionInfo.getCompletePackage() != null) {
				BaseDialogFactory.createUpdateVersionDialog(
						activity, 
						updateVersionInfo.getCompletePackage(), 
						gameSimpleName ).show();
			}else{
				Log.i(TAG, "updateVersionInfo.getType()=" + updateVersionInfo.getType());
			}
			
		} else { // 没有更新需要更新分辨率相关的扩展包
			if (needsUpdateResources) {
				AsyncHttpUtil.doWeakAsyncWithOutNotice(
						activity, //跟服务器通信
						new Callable<ResourceInfo>(){
							@Override
							public ResourceInfo call() throws Exception {
								// The resource request uses the channel from the GameInfo
								// singleton, not the one passed to checkUpdate; failures are only
								// printed by ExceptionLogCallback.
								return BaseUpdateAPI.getUpdateResourceInfo(uc_url, versionCode, GameInfo.getInstance().getGameChannel());
							}
							
						},
								new ResourceUpdateCallback(this, activity, gameSimpleName),
								new ExceptionLogCallback());
			}
		}
	}

}
