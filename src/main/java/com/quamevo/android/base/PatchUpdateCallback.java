/*
 * Continues a patch update once the patch download ends. onCallback checks the download result,
 * that the installed APK at sourceDir is readable, and that there is enough free space. If all
 * pass, it patches at once when no MD5 is given, or hashes the file in the background and lets
 * PatchCheckCallback decide. patch merges the installed APK and the patch into a new APK on a
 * background task, with PatchResultCallback handling the result code and PatchAbortCallback
 * handling an abort. A failed check offers the complete package dialog instead.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.quamevo.android.bean.UpdateVersionInfo;
import com.quamevo.android.dialog.BaseDialogFactory;
import com.quamevo.android.utils.AndroidUtil;
import com.quamevo.android.utils.AsyncHttpUtil;
import com.quamevo.android.utils.FileUtil;
import com.quamevo.android.utils.MD5Utils;
import com.quamevo.android.utils.PackagePatch;

import java.io.File;
import java.util.concurrent.Callable;

class PatchUpdateCallback implements Callback<File> {
	private final UpdateVersionInfo updateVersionInfo;
	private final Activity activity;
	private final String gameSimpleName;
	private final MyCallback doCallback;
	 
	PatchUpdateCallback(UpdateCheckCallback updateCheckCallback, Activity activity, UpdateVersionInfo updateVersionInfo, String gameSimpleName, MyCallback doCallback) {
			this.activity = activity;
			this.updateVersionInfo = updateVersionInfo;
			this.gameSimpleName = gameSimpleName;
			this.doCallback = doCallback;
	}

	@Override
	public void onCallback(final File file) {
		
		long freeSpaceOnSd = AndroidUtil.getFreeSpaceOnSd();
		String sourceDir = activity.getApplicationInfo().sourceDir;
		final File old = new File(sourceDir);
		Log.i("checkUpdate", "old.length=" + old.length());
		boolean cancel = false;
		/*
		 * 安全性检测：补丁文件是否下载成功、原安装包是否可读、SD卡可用空间是否足够
		 */
		if (file == null) {
			cancel = true;
			Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
		} else if (!old.canRead()){
			cancel = true;
			Toast.makeText(activity, "无法进行补丁更新，建议下载完整安装包！", Toast.LENGTH_LONG).show();
		} else if(freeSpaceOnSd <= old.length() + 1024*1024*200){
			cancel = true;
			Toast.makeText(activity, "SD卡空间不足，无法安装补丁", Toast.LENGTH_LONG).show();
		}
		if(!cancel && file != null){ //补丁安全性检测没问题，
			
			try{
				String md5 = updateVersionInfo.getPatchPackage().getMD5();
				Log.i("checkUpdate", "md5="+md5);
				// With no expected MD5 there is nothing to verify, so the patch is merged without
				// hashing.
				if(md5 == null || "".equals(md5) || md5.length() <= 0){ //不存在补丁校验值，
					patch(file, old);
					return;
				}
				
				AsyncHttpUtil.doWeakAsync(
						activity, // 对补丁文件进行文件包安全性检测  md5
						false,
						new Callable<String>() {

							@Override
							public String call() throws Exception {
								
								return MD5Utils.getFileMD5String(file);
							}
						},
								new PatchCheckCallback(this, md5, file, old, updateVersionInfo, activity, gameSimpleName
								));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{ // 被取消后，直接提示下载完整包
			
			if(updateVersionInfo.getCompletePackage() != null){
				BaseDialogFactory.createUpdateVersionDialog(
						activity, 
						updateVersionInfo.getCompletePackage(), 
						gameSimpleName ).show();
			}
		}
	}/**
	  * 根据补丁文件和原安装包进行合并，产生一个新的安装包文件
	  * @param file 补丁文件
	  * @param old 原安装包
	  */
	void patch(final File file, final File old) {
		// The merged APK goes in the game's external "apks" directory; when none is available a
		// toast says so and nothing is merged.
		String gameExternalStorageDirectory = AndroidUtil.getGameExternalStorageDirectory(activity, "apks");
		if(gameExternalStorageDirectory==null){
			Toast.makeText(activity, "没有位置存放文件", Toast.LENGTH_LONG).show();
			return;
		}
		String fileNameNoEx = FileUtil.getFileNameNoEx(file.getName());
		// The output path joins the directory string, the name from FileUtil.getFileNameNoEx and
		// ".apk" without adding a separator.
		final String newPackageFileAbsolutePath = gameExternalStorageDirectory+fileNameNoEx+".apk";
		
		
		
		
		Log.i("checkUpdate", "老版本包放在：" + old.getAbsolutePath());
		Log.i("checkUpdate", "补丁文件放在：" + file.getAbsolutePath());
		Log.i("checkUpdate", "合并后的安装包将放在：" + newPackageFileAbsolutePath);
		AsyncHttpUtil.doWeakAsync(
				activity,
				"正在处理安装补丁...",
				false, false, true,
				new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// bspatch also receives doCallback; its integer result is what PatchResultCallback
				// interprets.
				return PackagePatch.bspatch(doCallback, old, newPackageFileAbsolutePath, file);
			}
			
		},
		new PatchResultCallback(this, newPackageFileAbsolutePath, activity, updateVersionInfo, gameSimpleName
			),
		new PatchAbortCallback(this, activity)
		//用于当在处理合并安装包时被用户取消
		);
	}
}
