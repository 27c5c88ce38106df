/*
 * Hands one value of type T back after an async step; as Callback<Exception> it carries failures.
 */
package com.quamevo.android.base;

/**
 * 异步操作的结果回调
 */
public interface Callback<T> {
	void onCallback(T value);
}
