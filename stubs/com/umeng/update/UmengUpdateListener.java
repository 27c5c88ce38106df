/* Stand-in for the Umeng update SDK: status 0 an update, 1 none, 3 the server did not answer. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
