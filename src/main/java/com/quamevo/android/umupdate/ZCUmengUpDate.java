/*
 * Runs an update check that, when a new version is found, shows a modal dialog with package sizes,
 * version and change log, and offers to download it. show turns on agent logging, starts the check
 * and sets options. It then registers an update listener that builds the dialog, and a download
 * listener that reports start and end as toasts.
 */
package com.quamevo.android.umupdate;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.dortano.android.R;
import com.quamevo.android.dialog.ZCUmengDialog;

public class ZCUmengUpDate {
	public static void show(final Context zcContext) {
		Log.e(ZCUmengDialog.class.getSimpleName(), "ZCUmengDialog.show");

		com.umeng.common.Log.LOG = true;
		UmengUpdateAgent.update(zcContext);
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, final UpdateResponse upDateInfo) {
				Log.e("bike", "updateStatus--->" + updateStatus);
				// Only status 0 has a case; any other status shows nothing.
				switch (updateStatus) {
				case 0: // has update
					LayoutInflater inflater = LayoutInflater.from(zcContext);
					View dialogView = inflater.inflate(R.layout.zc_update_dialog, null);
					final Dialog dialog = new Dialog(zcContext, R.style.dialog);
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					Window window = dialog.getWindow();
					Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
					// The dialog takes 70% of each display dimension: a width of 720 and a height
					// of 1280 give 504 and 896.
					lp.height = (int) (display.getHeight() * 0.7);
					lp.width = (int) (display.getWidth() * 0.7);
					dialog.show();
					window.setAttributes(lp);
					dialog.setContentView(dialogView);

					// Whole megabytes, shown as at least 1: a target_size of 3145728 bytes gives
					// 3, while 500000 gives 0, shown as 1. target_size must be a decimal number,
					// and the kb figure below parses it as an int, so a non-number or a value past
					// the int range throws NumberFormatException.
					long tempSizeM = Long.valueOf(upDateInfo.target_size) / 1024 / 1024;
					String html = "<font size='8' color='blue'>新包总大小："
							+ (Integer.valueOf(upDateInfo.target_size) / 1024) + " kb/" + (tempSizeM < 1 ? 1 : tempSizeM)
							+ "mb</font><br />";

					// The download-size line is added only when size is non-empty, rounded down to
					// kb with a floor of 1, so 800 bytes shows as 1 kb.
					if (upDateInfo.size != null && upDateInfo.size.length() > 0) {
						html += "<font size='8' color='red'>仅需下载："
								+ ((Long.valueOf(upDateInfo.size) / 1024) >= 1 ? (Long.valueOf(upDateInfo.size) / 1024) : 1) + " kb</font><br />";
					}

					Log.e(ZCUmengDialog.class.getSimpleName(), "upDateInfo.proto_ver--->" + upDateInfo.proto_ver + ",upDateInfo.version="
							+ upDateInfo.version + "upDateInfo.size=" + upDateInfo.size + "upDateInfo.target_size=" + upDateInfo.target_size
							+ "upDateInfo.origin=" + upDateInfo.origin + "upDateInfo.new_md5=" + upDateInfo.new_md5 + "upDateInfo.patch_md5="
							+ upDateInfo.patch_md5 + "upDateInfo.path=" + upDateInfo.path);
					html += "<font size='8' color='blue'>版本号：" + upDateInfo.version + "</font><br />";
					// updateLog is appended as-is and so is rendered as HTML.
					html += upDateInfo.updateLog;
					Log.e(ZCUmengDialog.class.getSimpleName(), "html=" + html);

					Button btn_ok = (Button) dialog.findViewById(R.id.umeng_update_id_ok);
					btn_ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Starts downloading this response; the download listener below
							// reports its start and end.
							UmengUpdateAgent.startDownload(zcContext, upDateInfo);
							dialog.cancel();
						}
					});
					Button btn_cancel = (Button) dialog.findViewById(R.id.umeng_update_id_cancel);
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					TextView upDateLog = (TextView) dialog.findViewById(R.id.umeng_update_content);
					upDateLog.setMovementMethod(ScrollingMovementMethod.getInstance());
					upDateLog.setText(Html.fromHtml(html, null, null));

					// Neither touching outside nor pressing back closes the dialog, so only the
					// two buttons do.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					break;
				}
			}
		});
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
				Toast.makeText(zcContext, "下载已经开始(通知栏可查看进度)", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnDownloadUpdate(int progress) {
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				// Result 1 counts as success; every other result shows the failure message.
				Toast.makeText(zcContext, result == 1 ? "更新包下载完成" : "更新包下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
