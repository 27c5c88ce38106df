/*
 * The game's launch activity. It loads the native library named by libFileName, builds the game
 * info for this package, hands this activity and the application context to the native bridge
 * helpers, and initialises push. It then starts the update check against the UPDATE_SERVER
 * manifest setting with the game's version code and channel, passing itself as the MyCallback.
 */
package com.quamevo.android.hjsg;

import android.os.Bundle;

import com.dortano.push.PushUtil;
import com.quamevo.android.base.BaseActivity;
import com.quamevo.android.base.MyCallback;
import com.quamevo.android.bean.GameInfo;
import com.quamevo.android.jni.ZCJniHelper;
import com.quamevo.android.umupdate.ZCJniTools;
import com.quamevo.android.utils.AndroidUtil;

/**
 * 游戏入口：加载游戏引擎，初始化游戏信息并检查更新，游戏画面由引擎绘制
 */
public class HJSG extends BaseActivity implements MyCallback {
	/**
	 * 游戏引擎的动态库名称
	 */
	public String libFileName = "game";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded first, before anything that may call into native code.
		System.loadLibrary(libFileName);
		GameInfo gameInfo = GameInfo.getInstance().initGameInfo(this, getPackageName());
		ZCJniHelper.setContext(this);
		ZCJniHelper.setApplication(getApplicationContext());
		ZCJniTools.setContext(this);
		PushUtil.pushInit(this);
		String updateServer = AndroidUtil.getApplicationMetaDataFromAndroidManifestFile(this, "UPDATE_SERVER");
		checkUpdate(this, updateServer, gameInfo.getVersionCode(), gameInfo.getGameChannel(), this, true, "hjsg");
	}
}
