package com.quamevo.android.base;

/**
 * 下载进度监听
 */
public interface IDownloadProgressListener {
	/**
	 * @param size 已下载的字节数
	 */
	void onProgressChanged(long size);
}
