/* Stand-in for the Umeng update SDK: result 1 downloaded, 0 failed. */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
