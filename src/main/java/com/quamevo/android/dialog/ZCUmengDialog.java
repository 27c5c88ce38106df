/*
 * Starts a Umeng update check and, when an update is found, builds its own dialog with the sizes,
 * version and change log, letting the user start the download or dismiss it. show turns on Umeng
 * logging, requests the check, enables delta updates, allows prompts off Wi-Fi and disables
 * Umeng's own popup, so the update listener below decides what is shown. The download listener
 * only shows toasts at start and end and ignores progress. All views and toasts use the context
 * passed in.
 */
package com.quamevo.android.dialog;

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

/**
 * <p>功能:  友盟更新信息对话框</p>
 */
public class ZCUmengDialog {
	public static void show(final Context zcContext) {
		Log.e(ZCUmengDialog.class.getSimpleName(), "ZCUmengDialog.show");
		com.umeng.common.Log.LOG = true;
		UmengUpdateAgent.update(zcContext);
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);// 非Wi-Fi网络下也提醒更新
		// With the automatic popup off, the update listener is the only place a prompt is shown.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, final UpdateResponse upDateInfo) {
				Log.e("bike", "updateStatus--->" + updateStatus);
				// Only status 0 builds the dialog; for any other status the value is logged and
				// nothing is shown.
				if (updateStatus == 0) {
					LayoutInflater inflater = LayoutInflater.from(zcContext);
					View view = inflater.inflate(R.layout.zc_update_dialog, null);
					final Dialog dialog = new Dialog(zcContext, R.style.dialog);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
					
					Display d = dialog.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用  

					// The window is sized to 70% of the display in each direction, e.g. a 1080 by
					// 1920 display gives 756 by 1344.
					wl.height = (int) (d.getHeight() * 0.7);
					wl.width = (int) (d.getWidth() * 0.7);
					// The dialog is shown here before its attributes and content are set, and
					// shown again once the buttons and text are wired.
					dialog.show();
					window.setAttributes(wl);
					dialog.setContentView(view);
					String html = "";
					// Bytes are divided down to whole megabytes and then raised to at least 1,
					// e.g. 524288 bytes gives 0 and then 1MB, while 15728640 gives 15MB.
					long size = Long.valueOf(upDateInfo.target_size)
							/ 1024L
							/ 1024L;
					String total = "";
					if (size < 1) {
						size = 1;
					}
					total = size + "MB";
					// The kilobyte figure is worked out separately by integer division, e.g.
					// 15728640 bytes shows 15360kb.
					html += "<font size='8' color='blue'>新包总大小：" + Integer.valueOf(upDateInfo.target_size) / 1024
							+ "kb" + "(" + total + ")" + "</font>" + "<br />";
					String patchSize = "";
					// The patch line appears only when size is non-empty; it is raised to at least
					// 1 kb, so 300 bytes shows 1 kb.
					if (upDateInfo.size != null && upDateInfo.size.length() > 0) {
						
						long patchFileSize = Long.valueOf(upDateInfo.size)/1024L;
						if (patchFileSize<1){
							patchFileSize = 1;
						}
						patchSize = patchFileSize + " kb";
						html += "<font size='8' color='red'>仅需下载：" + patchSize + "</font>" + "<br />";
					}
					Log.e(ZCUmengDialog.class.getSimpleName(),"upDateInfo.proto_ver--->"+upDateInfo.proto_ver
							+",upDateInfo.version="+upDateInfo.version+"upDateInfo.size="+upDateInfo.size+"upDateInfo.target_size="+upDateInfo.target_size
							+"upDateInfo.origin="+upDateInfo.origin+"upDateInfo.new_md5="+upDateInfo.new_md5
							+"upDateInfo.patch_md5="+upDateInfo.patch_md5+"upDateInfo.path="+upDateInfo.path);
					html += "<font size='8' color='blue'>版本号：" + upDateInfo.version + "</font>" + "<br />";
					// The change log is appended as it is and rendered together with the rest as
					// HTML below.
					html += upDateInfo.updateLog;
					Log.e(ZCUmengDialog.class.getSimpleName(),"html="+html);
					Button update = (Button) dialog.findViewById(R.id.umeng_update_id_ok);
					update.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starting the download also cancels the dialog; after that, the user
							// hears about the download only through the toasts.
							UmengUpdateAgent.startDownload(zcContext, upDateInfo);
							dialog.cancel();
						}
					});
					Button cancel = (Button) dialog.findViewById(R.id.umeng_update_id_cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					TextView tv = (TextView)dialog.findViewById(R.id.umeng_update_content);
					tv.setMovementMethod(ScrollingMovementMethod.getInstance());					
					tv.setText(Html.fromHtml(html,null,null));
					
					// Touching outside or pressing back cannot dismiss the dialog, so the two
					// buttons are the only way to close it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		});
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadEnd(int result, String fileName) {
				// A result of 1 counts as success; any other value is reported as a failed
				// download.
				Toast.makeText(zcContext, result == 1 ? "更新包下载完成" : "更新包下载失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void OnDownloadUpdate(int progress) {
			}
			@Override
			public void OnDownloadStart() {
				Toast.makeText(zcContext, "下载已经开始(通知栏可查看进度)", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
