package com.quamevo.android.jni;

/**
 * JAVA调用C++方法的接口类，由游戏引擎实现
 */
public class Java_Call_cPlusPlus {
	/**
	 * @return 引擎下载好的新安装包的版本号
	 */
	public static native String getApkVersion();
}
