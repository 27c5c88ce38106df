package com.quamevo.android.base;

/**
 * 游戏主界面交给更新流程的回调
 */
public interface MyCallback {
}
