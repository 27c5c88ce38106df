/*
 * Holds one process-wide record of device and app details for the running game, filled in by
 * initGameInfo and read back through the getters. A single instance is created eagerly in a static
 * field and the constructor is private, so every getInstance caller sees the same object.
 * initGameInfo writes into that shared instance, not into the object it is called on, and returns
 * it. Until it runs, the string fields keep their empty defaults and the free-space figure is 0.
 * It gathers the storage path, free space, MAC address, channel, version, package path, label and
 * device id from the context.
 */
package com.quamevo.android.bean;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quamevo.android.utils.AndroidUtil;

import java.io.Serializable;

/**
 * <p>
 * 功能:游戏牛信息
 * </p>
 */
public class GameInfo implements Serializable{
	
	private static final long serialVersionUID = 4780851353633494437L;
	/**
	 * Created when the class loads, so getInstance never returns null, even before initGameInfo
	 * has run.
	 */
	private static GameInfo gameInfo = new GameInfo();
	
	private String macAddr = "";
	private String versionCode = "";
	private String versionName = "";
	private String uid = "";
	private String token = "";
	private String channel = "";
	private String iMEI = "";
	private String gameName ="";//游戏名称
	private String gameExternalStorageDirectory = "";
	/**
	 * Stays 0 until initGameInfo sets it from AndroidUtil.getFreeSpaceOnSd.
	 */
	private long freeSpaceOnSd;
	private String packagePath = "";
	
	
	public String getPackagePath() {
		return packagePath;
	}

	public void setPackagePath(String packagePath) {
		this.packagePath = packagePath;
	}

	public String getGameExternalStorageDirectory() {
		return gameExternalStorageDirectory;
	}

	public void setGameExternalStorageDirectory(String gameExternalStorageDirectory) {
		this.gameExternalStorageDirectory = gameExternalStorageDirectory;
	}

	public long getFreeSpaceOnSd() {
		return freeSpaceOnSd;
	}

	public void setFreeSpaceOnSd(long freeSpaceOnSd) {
		this.freeSpaceOnSd = freeSpaceOnSd;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getIMEI() {
		return iMEI;
	}

	public void setIMEI(String imei) {
		iMEI = imei;
	}

	private GameInfo(){
		super();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getGameChannel() {
		return channel;
	}

	public void setGameChannel(String channel) {
		this.channel = channel;
	}
	
	public static GameInfo getInstance() {
		return gameInfo;
	}
	

	/**
	 * <p>
	 * 初始化游戏信息
	 * </p>
	 * 
	 * @param context
	 * @param packageName 游戏包名
	 * @return GameInfo
	 */
	public GameInfo initGameInfo(Context context,String packageName) {
		String gameExternalStorageDirectory = AndroidUtil
				.getGameExternalStorageDirectory(context, packageName);
		// A null or empty path becomes "", so neither the stored value nor the log line below
		// holds null.
		if(TextUtils.isEmpty(gameExternalStorageDirectory)){
			gameExternalStorageDirectory = "";
		}
		getInstance().setGameExternalStorageDirectory(gameExternalStorageDirectory);
		getInstance().setFreeSpaceOnSd(AndroidUtil.getFreeSpaceOnSd());
		getInstance().setMacAddr(AndroidUtil.getLocalMacAddress(context));
		
		// The channel comes from the manifest meta-data key UMENG_CHANNEL and is stored without
		// any null or empty check.
		String channel = AndroidUtil.getApplicationMetaDataFromAndroidManifestFile(context,"UMENG_CHANNEL");
		getInstance().setGameChannel(channel);
		// 版本号
		int versionCode = 0;
		// If reading the version code throws, the error is logged and versionCode stays 0, so the
		// stored string is "0" and the method carries on.
		try {
			versionCode = AndroidUtil.getVersionCode(context);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(GameInfo.class.getSimpleName(), "获取versionCode失败");
		}
		getInstance().setPackagePath(context.getPackageCodePath());
		getInstance().setVersionCode(String.valueOf(versionCode));
		getInstance().setVersionName(AndroidUtil.getVersionName(context));
		// The label is loaded through the package manager, converted to a string and trimmed
		// before it is stored.
		getInstance().setGameName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString().trim());
		
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is stored as returned, with no normalisation to "" like the storage path
		// gets.
		String IMEI = tm.getDeviceId();
		getInstance().setIMEI(IMEI);
		
		Log.i(context.getClass().getSimpleName(), "channel is ["+channel+"],GameExternalStorageDirectory="+gameExternalStorageDirectory+"-->freeSpaceOnSd="+getInstance().getFreeSpaceOnSd()
				+",packagePath="+getInstance().getPackagePath());
		// Returns the shared singleton, which is the same object whichever instance this method
		// was called on.
		return getInstance();
	}
}
