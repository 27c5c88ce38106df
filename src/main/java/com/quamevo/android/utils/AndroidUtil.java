package com.quamevo.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Static helpers for device info, package metadata and external-storage paths. Several return
 * null, "" or "null" instead of throwing, so check each method's empty result.
 */
public class AndroidUtil {

	/**
	 * Collects SIM serial, phone number, model, OS release, SDK and device id.
	 */
	public static HashMap<String, String> getLocalInfo(Activity mActivity) {
		HashMap<String, String> map = new HashMap<String, String>();
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getApplication().getSystemService(
				Context.TELEPHONY_SERVICE);
		// Get the unique mobile phone serial number (SIM card)
		String simSerialNumber = telephonyManager.getSimSerialNumber();
		map.put("simSerialNumber", simSerialNumber);
		// Gets the mobile phone number
		String phoneNum = telephonyManager.getLine1Number();
		map.put("phoneNum", phoneNum);

		// Gets the android machine model number
		String phoneModel = Build.MODEL;
		map.put("phoneModel", phoneModel);
		// Gets the android machine version number
		String release = Build.VERSION.RELEASE;
		map.put("release", release);
		// Gets the Android API version of the hardware device
		String sdk = Build.VERSION.SDK;
		map.put("SDK", sdk);
		// A unique number that identifies this machine, such as an IMEI for a phone
		String deviceId = telephonyManager.getDeviceId();
		map.put("deviceId", deviceId);
		return map;

	}

	/**
	 * Returns the Wi-Fi MAC address, or "null" when unavailable.
	 */
	public static String getLocalMacAddress(Context mContext) {

		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String address = info.getMacAddress();
		if (address != null) {
			return address;
		}
		// Returns the literal text "null", not a null reference, so callers must compare against
		// that string.
		return "null";
	}

	// Returns the current version number
	public static int getVersionCode(Context mContext) throws Exception {
		PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
				PackageManager.GET_SIGNATURES);
		if(pi.versionCode<0){
			throw new Exception("版本号大小超出范围");
		}else{
			return pi.versionCode;
		}
	}

	// Returns the version name
	public static String getVersionName(Context mContext) {
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * startActivity throws ActivityNotFoundException if no app can handle the URI.
	 */
	public static void openUrl(Activity activity, String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(it);
	}
	/**
	 * Determines if the SD card is mounted and writable
	 */
	public static boolean isSDCardEnable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);   
	}
	/**
	 * Returns the absolute path of <storage>/<gameName>/resource, creating it if needed. Returns
	 * null when storage is not writable or the directories cannot be created.
	 */
	public static String getGameResourcePath(String gameName){
		String gameResPath = null;
		if (AndroidUtil.isSDCardEnable()) {
			LogUtil.i(AndroidUtil.class.getSimpleName(), "Environment.getExternalStorageDirectory():[" + Environment.getExternalStorageDirectory()
					+ "]");
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + gameName + File.separator + "resource");
			if (!file.exists()) {
				boolean handleResult = file.mkdirs();
				LogUtil.i(AndroidUtil.class.getSimpleName(), "创建mnt/sdcard/" + gameName + "/resource目录是否成功:" + handleResult);
				if(handleResult){
					gameResPath = file.getAbsolutePath();
				}
			} else {
				gameResPath = file.getAbsolutePath();
			}
		}
		return gameResPath;
	}
	/**
	 * Returns the path of the installed APK.
	 */
	public static String getPackagePath(Context context){
		ApplicationInfo appInfo = context.getApplicationInfo();
		return appInfo.sourceDir;
	}
	/**
	 * 返回SDCard中的游戏目录
	 */
	public static String getGameExternalStorageDirectory(Context context,String gameName){
		return getGameExternalStorageDirectory(context,gameName,"");
	}
	/**
	 * 获取sdcard/gameName/folderName/目录
	 * @param gameName game name
	 * @param folderName eg:"log","ratpta"....etc.
	 * @return the folder
	 */
	public static String getGameExternalStorageDirectory(Context context,String gameName,String folderName){
		String gameExternalStorageDirectory = null;
		String runtimeData = "";
		//如果SDcrad可用,则将数据存储在SDcard中
		if(AndroidUtil.isSDCardEnable()){
			//获取SDcard的根目录路径
			runtimeData  = Environment.getExternalStorageDirectory()
					//添加路径分隔符
					+File.separator
					//添加应用程序名称
					+gameName
					//路径分隔符
					+File.separator
					+folderName
					//目录后面添加/
					+(((folderName!=null)&&(folderName.length() > 0))?File.separator:"");
			//如果SDcard的目录不存在,则创建
			File mRuntimeDataDir = new File(runtimeData);
			if(!mRuntimeDataDir.exists()){
				Log.i(AndroidUtil.class.getSimpleName(), mRuntimeDataDir.getAbsolutePath()+"目录不存在,马上创建");
				boolean handleResult = mRuntimeDataDir.mkdirs();
				if(!handleResult){
					return gameExternalStorageDirectory;
				}
			}
			return runtimeData;
		}
		return gameExternalStorageDirectory;
	}
	/**
	 * Gets information in the android project configuration file AndroidManifest.xml 
	 */
	public static String getApplicationMetaDataFromAndroidManifestFile(Context application,String key){
		ApplicationInfo appInfo = null;
		String value="";
		try {
			appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// String.valueOf turns a missing key or null value into the text "null", hence the
			// comparison below. A missing metaData bundle throws and also yields "".
			value = String.valueOf(bundle.get(key));
			LogUtil.i(AndroidUtil.class.getSimpleName(), value);
			if(value==null||"null".equals(value)){
				value = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return value;
	}
	/**
	 * Reads an int meta-data value from AndroidManifest.xml; on failure returns
	 * the date as yyyyMMdd, which never decreases from one day to the next.
	 */
	public static int getDBVersion(Context application,String key){
		int dbVersion = -1;
		try{
			Bundle bundle = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
			LogUtil.i(AndroidUtil.class.getSimpleName(), "bundle="+bundle);
			dbVersion = bundle.getInt(key);
		}catch(Exception e){
			e.printStackTrace();
			// Calendar.MONTH is zero-based, so the fifth day of the third month in year Y gives
			// Y0305.
			return Calendar.getInstance().get(Calendar.DATE)+(Calendar.getInstance().get(Calendar.MONTH)+1)*100+Calendar.getInstance().get(Calendar.YEAR)*10000;
		}
		return dbVersion; 
	}
	/**
	 * 安装APK文件
	 * @throws FileNotFoundException
	 */
	public static void installApk(Activity activity,File file) throws FileNotFoundException{
		// Validated before building the intent, so a missing file never reaches the installer.
		if(file==null||!file.exists()){
			throw new FileNotFoundException("文件不存在");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	/**
	 * 获取SD卡剩余空间
	 */
	public static long getFreeSpaceOnSd(){
		long freeSpaceOnSD = 0;
		if(isSDCardEnable()){
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Doubles keep the product from overflowing int. For example, 4096 × 1,000,000 blocks
			// is 4,096,000,000, which is above Integer.MAX_VALUE.
			double blockSize = stat.getBlockSize();
			double availableBlocks = stat.getAvailableBlocks();
			freeSpaceOnSD=(long)(blockSize*availableBlocks);
		}
		// Returns 0 when the card is not writable.
		return freeSpaceOnSD;
	}
	/**
	 * Logs block size, total and available size of the system partition.
	 */
	public static void readSystem() {
		try {
			StatFs mSF = new StatFs(Environment.getRootDirectory().getPath());
			// 获取分区的单元大小
			long blockSize = mSF.getBlockSize();
			// 获取所有数据块数
			long blockCount = mSF.getBlockCount();
			// 获取可用的数据块数量
			long availCount = mSF.getAvailableBlocks();
			// Both operands are long, so the byte count cannot overflow before dividing by 1024 to
			// get KB.
			Log.d(AndroidUtil.class.getSimpleName(), "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:"
					+ (blockCount * blockSize / 1024) + "KB");
			Log.d(AndroidUtil.class.getSimpleName(),"可用的block数目:" + (availCount) + ",可用大小:" + (availCount * blockSize / 1024) + "KB");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
