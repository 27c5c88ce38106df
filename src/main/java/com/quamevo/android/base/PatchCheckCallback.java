/*
 * Receives the MD5 computed for a downloaded patch file and compares it with the expected value.
 * On a match it hands the patch and the installed APK to PatchUpdateCallback.patch. Otherwise it
 * offers the complete package dialog when one exists and shows a toast suggesting the full
 * download.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.widget.Toast;

import com.quamevo.android.bean.UpdateVersionInfo;
import com.quamevo.android.dialog.BaseDialogFactory;

import java.io.File;

class PatchCheckCallback implements Callback<String> {
	private final PatchUpdateCallback outer;
	private final Activity activity;
	private final String gameSimpleName;
	private final UpdateVersionInfo updateVersionInfo;
	private final String md5;
	private final File patchFile;
	private final File oldApk;

	PatchCheckCallback(PatchUpdateCallback patchUpdateCallback, String md5,
			File patchFile, File oldApk, UpdateVersionInfo updateVersionInfo,
			Activity activity, String gameSimpleName) {
		this.outer = patchUpdateCallback;
		this.md5 = md5;
		this.patchFile = patchFile;
		this.oldApk = oldApk;
		this.updateVersionInfo = updateVersionInfo;
		this.activity = activity;
		this.gameSimpleName = gameSimpleName;
	}
	@Override
	/**
	 * 文件校验结果的回调， 
	 * @param fileMD5	补丁文件的MD5值
	 */
	public void onCallback(final String fileMD5) { //补丁文件检测完毕后的回调
		// The comparison is case-sensitive, and md5 is non-null here because PatchUpdateCallback
		// builds this callback only for a non-empty md5; a null fileMD5 takes the failure branch.
		if(md5.equals(fileMD5)){  //补丁文件没被修改，可以进行补丁更新
			outer.patch(patchFile, oldApk);
		}else{//补丁文件，md5校验没通过，此时直接提示用户手动下载完整安装包
			
			if(updateVersionInfo.getCompletePackage() != null){
				BaseDialogFactory.createUpdateVersionDialog(
						activity, 
						updateVersionInfo.getCompletePackage(), 
						gameSimpleName ).show();
			}
			Toast.makeText(activity, "文件校验失败，建议下载完整包", Toast.LENGTH_LONG).show();
		}
	}
}
