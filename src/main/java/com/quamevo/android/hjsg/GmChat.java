/*
 * A screen whose only work after base setup is loading the native library named by the "__LibName"
 * intent extra.
 */
package com.quamevo.android.hjsg;

import android.os.Bundle;

import com.quamevo.android.base.BaseActivity;

/**
 * GM聊天界面：加载"__LibName"指定的游戏引擎，界面由引擎绘制
 */
public class GmChat extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary(getIntent().getStringExtra("__LibName"));
	}
}
