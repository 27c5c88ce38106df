/*
 * Handles the integer result of merging a patch into a new APK. A result of 1 installs the APK at
 * the path fixed when the callback was built. Any other result offers the complete package dialog
 * when one exists and shows a toast: -2 gets an unreadable-patch message and every other value a
 * generic one.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.quamevo.android.bean.UpdateVersionInfo;
import com.quamevo.android.dialog.BaseDialogFactory;
import com.quamevo.android.utils.AndroidUtil;

import java.io.File;

class PatchResultCallback implements Callback<Integer> {
	private final Activity activity;
	private final String gameSimpleName;
	private final UpdateVersionInfo updateVersionInfo;
	private final String newPackageFileAbsolutePath;

		PatchResultCallback(
				PatchUpdateCallback patchUpdateCallback,
				String newPackageFilePath, Activity activity,
				UpdateVersionInfo updateVersionInfo, String gameSimpleName) {
			this.newPackageFileAbsolutePath = newPackageFilePath;
			this.activity = activity;
			this.updateVersionInfo = updateVersionInfo;
			this.gameSimpleName = gameSimpleName;
		}

		@Override
		public void onCallback(Integer ret) { // 合并补丁包的处理结果的回调
			Log.i("checkUpdate", "ret=" + ret);
			if (ret == 1) {
				// If installing the merged file throws, the exception is printed and a toast
				// reports the package file as missing.
				try {
					File file = new File(newPackageFileAbsolutePath);
					AndroidUtil.installApk(activity, file);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "安装包文件不存在", Toast.LENGTH_LONG).show();
				}
			} else {
				if (updateVersionInfo.getCompletePackage() != null) {
					BaseDialogFactory.createUpdateVersionDialog(activity, updateVersionInfo.getCompletePackage(), gameSimpleName)
							.show();
				}
				if (ret == -2) {
					Toast.makeText(activity, "补丁文件无法读取", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, "补丁文件出现未知错误", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
