/*
 * Holds update-check and download state in static fields so other code can poll it through
 * getters. setContext stores the Context and sets agent options, and must run before
 * ZCUmengForceUpdate and startDownload, which pass that Context to the agent. ZCUmengForceUpdate
 * clears the last result and asks the agent to check; its listener records whether an update
 * exists and keeps the response. startDownload uses that kept response, and its listener updates
 * the downloading, finished and progress fields.
 */
package com.quamevo.android.umupdate;

import android.content.Context;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class ZCJniTools {
	private static Context mContext;
	private static boolean hasUpdate = false;
	private static boolean isDownloading = false;
	private static boolean isDownloadEnd = false;
	/**
	 * -23 marks progress as unknown; it is the start value and is set again when a download
	 * begins.
	 */
	private static int numProgress = -23;
	private static UpdateResponse mResponse;

	private static void setDownEndStatus(boolean status) {
		isDownloadEnd = status;
	}

	public static boolean getDownEndStatus() {
		return isDownloadEnd;
	}

	private static void setProgressNum(int num) {
		numProgress = num;
	}

	public static int getProgressNum() {
		// Any stored value outside 0..100, including -23, comes back as -23; 57 comes back as 57.
		if (numProgress < 0 || numProgress > 100) {
			return -23;
		} else {
			return numProgress;
		}
	}

	public static void setDownStatus(boolean status) {
		isDownloading = status;
	}

	public static boolean getDownStatus() {
		return isDownloading;
	}

	/**
	 * Reports only the result of the last finished check; calling it starts no check.
	 */
	public static boolean ZCUmengCheckUpdate() {
		return hasUpdate;
	}

	private static void setUpdateStatus(boolean status, UpdateResponse response) {
		mResponse = response;
		hasUpdate = status;
	}

	public static void setContext(Context context) {
		mContext = context;
		com.umeng.common.Log.LOG = true;
		// Delta patches are allowed, updates run on any network, and there is no automatic prompt;
		// results are handled by the listeners instead.
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
	}

	public static void ZCUmengForceUpdate() {
		System.out.println("bike--->强制检查更新<---java");
		// Clearing first means pollers see no update while the check runs, or if it reports
		// anything but 0.
		setUpdateStatus(false, null);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					setUpdateStatus(true, updateInfo);
					System.out.println("bike--->有更新<---java");
					System.out.println("bike--->getVersion--->" + getVersion() + "<---java");
					System.out.println("bike--->有更新<---java");
					break;
				case 1: // has no update
					setUpdateStatus(false, null);
					System.out.println("bike--->没有更新<---java");
					break;
				case 2: // none wifi
					setUpdateStatus(false, null);
					System.out.println("bike--->没有wifi不提示更新<---java");
					break;
				case 3: // time out
					setUpdateStatus(false, null);
					System.out.println("bike--->更新超时<---java");
					break;
				default:
					setUpdateStatus(false, null);
					System.out.println("bike--->更新未知错误<---java");
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(mContext);
	}

	public static String getProto_ver() {
		// Each of these getters returns the field of the kept response, or "bike" when no update
		// is on record.
		return mResponse != null ? mResponse.proto_ver : "bike";
	}

	public static String getVersion() {
		return mResponse != null ? mResponse.version : "bike";
	}

	public static String getSize() {
		return mResponse != null ? mResponse.size : "bike";
	}

	public static String getTarget_size() {
		return mResponse != null ? mResponse.target_size : "bike";
	}

	public static String getOrigin() {
		return mResponse != null ? mResponse.origin : "bike";
	}

	public static String getNew_md5() {
		return mResponse != null ? mResponse.new_md5 : "bike";
	}

	public static String getPatch_md5() {
		return mResponse != null ? mResponse.patch_md5 : "bike";
	}

	public static String getPath() {
		return mResponse != null ? mResponse.path : "bike";
	}

	public static String getUpdateLog() {
		return mResponse != null ? mResponse.updateLog : "bike";
	}
	
	public static void startDownload() {
		// Nothing happens unless the last check found an update and kept its response.
		if (mResponse != null && ZCUmengCheckUpdate()) {
			setDownStatus(false);
			setDownEndStatus(false);
			UmengUpdateAgent.startDownload(mContext, mResponse);
			UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
				@Override
				public void OnDownloadStart() {
					System.out.println("bike--->下载开始<---java");
					setDownStatus(true);
					setDownEndStatus(false);
					setProgressNum(-23);
				}

				@Override
				public void OnDownloadUpdate(int progress) {
					System.out.println("bike--->下载中<---java--->" + progress);
					// Progress only ever rises: starting at -23, a report of 5 is stored, and a
					// later report of 3 is ignored.
					if (progress > getProgressNum()) {
						setProgressNum(progress);
					}
				}

				@Override
				public void OnDownloadEnd(int result, String file) {
					// Both flags are set the same way for every result code; the code only chooses
					// the log message.
					setDownStatus(false);
					setDownEndStatus(true);
					switch (result) {
					case 0:
						System.out.println("bike--->下载结束失败<---java");
						break;
					case 1:
						System.out.println("bike--->下载结束成功<---java");
						break;
					case 3:
						System.out.println("bike--->下载结束增量更新请求全包<---java");
						break;
					default:
						System.out.println("bike--->下载结束未知错误<---java");
						break;
					}
				}
			});
		}
	}

}
