/*
 * A small working replacement for the Umeng update SDK, which cannot be had here. update() and
 * forceUpdate() ask the address in the manifest meta-data UMENG_UPDATE_URL, with the app's
 * package and version code, on a background thread, and report the status and the answer to the
 * update listener on the main thread. The server answers JSON: "update" ("Yes" or "No"),
 * "version", "size" (of a patch, may be absent), "target_size", "path", "update_log",
 * "proto_ver", "origin", "new_md5", "patch_md5". startDownload() fetches response.path into the
 * app's cache folder, reporting start, progress (percent) and end to the download listener on
 * the main thread. It asks on any network, and never shows a dialog of its own.
 */
package com.umeng.update;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quamevo.android.utils.AndroidUtil;
import com.quamevo.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UmengUpdateAgent {
	private static final int STATUS_UPDATE = 0;
	private static final int STATUS_NO_UPDATE = 1;
	private static final int STATUS_TIMEOUT = 3;
	private static final int DOWNLOAD_FAILED = 0;
	private static final int DOWNLOAD_SUCCEEDED = 1;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static volatile UmengUpdateListener updateListener;
	private static volatile UmengDownloadListener downloadListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	/** Patch sizes are always reported as the server gives them. */
	public static void setDeltaUpdate(boolean delta) {
	}

	/** The stand-in asks on any network. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** The stand-in never shows a dialog of its own. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
		forceUpdate(context);
	}

	public static void forceUpdate(Context context) {
		final String url = Uri.parse(AndroidUtil.getApplicationMetaDataFromAndroidManifestFile(context, "UMENG_UPDATE_URL"))
				.buildUpon().appendQueryParameter("package", context.getPackageName())
				.appendQueryParameter("version_code", String.valueOf(versionCode(context))).build().toString();
		log("update check: " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					JSONObject json = new JSONObject(HttpUtils.doGetReturnString(url).trim());
					if ("Yes".equalsIgnoreCase(json.optString("update"))) {
						status = STATUS_UPDATE;
						response = new UpdateResponse();
						response.proto_ver = json.optString("proto_ver", null);
						response.version = json.optString("version", null);
						response.size = json.optString("size", null);
						response.target_size = json.optString("target_size", null);
						response.origin = json.optString("origin", null);
						response.new_md5 = json.optString("new_md5", null);
						response.patch_md5 = json.optString("patch_md5", null);
						response.path = json.optString("path", null);
						response.updateLog = json.optString("update_log", "");
					} else {
						status = STATUS_NO_UPDATE;
					}
				} catch (Exception e) {
					log("update check failed: " + e);
					status = STATUS_TIMEOUT;
				}
				final int updateStatus = status;
				final UpdateResponse updateInfo = response;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (updateListener != null) {
							updateListener.onUpdateReturned(updateStatus, updateInfo);
						}
					}
				});
			}
		}).start();
	}

	public static void startDownload(Context context, final UpdateResponse response) {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		final File file = new File(dir, "update_" + response.version + ".apk");
		log("download " + response.path + " to " + file);
		new Thread(new Runnable() {
			@Override
			public void run() {
				postStart();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(response.path).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					long total = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long done = 0;
					int len, percent = -1;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						if (total > 0 && done * 100 / total != percent) {
							percent = (int) (done * 100 / total);
							postProgress(percent);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					postEnd(DOWNLOAD_SUCCEEDED, file.getPath());
				} catch (IOException e) {
					log("download failed: " + e);
					postEnd(DOWNLOAD_FAILED, null);
				}
			}
		}).start();
	}

	private static void postStart() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (downloadListener != null) {
					downloadListener.OnDownloadStart();
				}
			}
		});
	}

	private static void postProgress(final int percent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (downloadListener != null) {
					downloadListener.OnDownloadUpdate(percent);
				}
			}
		});
	}

	private static void postEnd(final int result, final String file) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (downloadListener != null) {
					downloadListener.OnDownloadEnd(result, file);
				}
			}
		});
	}

	private static int versionCode(Context context) {
		try {
			return AndroidUtil.getVersionCode(context);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void log(String message) {
		if (com.umeng.common.Log.LOG) {
			android.util.Log.i("UmengUpdateAgent", message);
		}
	}
}
