/*
 * Builds the app's dialogs: a generic dialog around a caller's view, and three update prompts
 * (patch, app version, resource pack). On confirm, each prompt creates a FileDownloader and passes
 * it to doDowanloadProgressAsync. That method runs the download on an AsyncTask behind a progress
 * dialog, then calls the success callback with the returned value or the exception callback with a
 * captured or cancellation exception. Each prompt treats a result of -1, or an unfinished
 * download, as paused and shows the percent done; otherwise it hands the file on, opens the
 * installer, or unzips the pack.
 */
package com.quamevo.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortano.android.R;
import com.quamevo.android.base.Callback;
import com.quamevo.android.base.IDownloadProgressListener;
import com.quamevo.android.bean.ResourceInfo;
import com.quamevo.android.bean.UpdateVersionItem;
import com.quamevo.android.download.FileDownloader;
import com.quamevo.android.utils.AndroidUtil;
import com.quamevo.android.utils.AsyncHttpUtil;
import com.quamevo.android.utils.LogUtil;
import com.quamevo.exception.CancelledException;
import com.quamevo.exception.SDErrorException;
import com.quamevo.exception.ServerNoResponseException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * 产生Dialog的方法
 * 
 */
public abstract class BaseDialogFactory {
	/**
	 * Sets FLAG_DIM_BEHIND but a dimAmount of 0, so the window behind is not visibly darkened;
	 * back can cancel, outside touches cannot.
	 */
	protected static DefaultDialog createDialogWithoutBounds(Context context) {
		DefaultDialog dialog = new DefaultDialog(context, R.style.dialog);
		WindowManager.LayoutParams paramsUp = dialog.getWindow()
				.getAttributes();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		paramsUp.dimAmount = 0.00f;
		dialog.getWindow().setAttributes(paramsUp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Takes its look from the dialog_not_dim_bg style instead of changing window attributes; the
	 * same cancel rules as createDialogWithoutBounds apply.
	 */
	protected static DefaultDialog createDialogWithoutDimBackground(
			Context context) {
		DefaultDialog dialog = new DefaultDialog(context, R.style.dialog_not_dim_bg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * isBoundsApply true picks createDialogWithoutBounds and false picks
	 * createDialogWithoutDimBackground; the outside-touch setting from those helpers is then
	 * overridden by isCanceledOnTouchOutside.
	 */
	public static DefaultDialog createDialog(Context context,
			boolean isCanceledOnTouchOutside, boolean isBoundsApply, View view,
			int width, int height) {

		DefaultDialog dialog = isBoundsApply ? createDialogWithoutBounds(context)
				: createDialogWithoutDimBackground(context);
		
		// Only when both sizes are 0 does the view keep its own layout params; a call like (300,
		// 0) still takes the explicit RelativeLayout.LayoutParams branch with a height of 0.
		if (width == 0 && height == 0)
			dialog.setContentView(view);
		else
			dialog.setContentView(view, new RelativeLayout.LayoutParams(width,height));
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		final DefaultDialog desDialog = dialog;
		// The cancel listener removes both listeners, so the cancel-and-dismiss chain set up here
		// runs its handlers once and then releases the anonymous listeners that hold desDialog.
		desDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				System.gc();
				desDialog.setOnCancelListener(null);
				desDialog.setOnDismissListener(null);
			}
		});
		// Routes every dismissal through cancel(), so the cancel listener's cleanup also runs when
		// the dialog is dismissed directly.
		desDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				desDialog.cancel();
			}
		});

		return dialog;
	}

	/**
	 * 更新补丁的对话框
	 */
	public static Dialog createUpdatePatchDialog(final Activity activity,
			final UpdateVersionItem patchUpdateInfo,
			final Callback<File> successCallback, final String gameSimpleName) {

		// A force value of 1 makes the prompt non-cancelable, so the user must use one of its
		// buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.update)
				.setMessage(Html.fromHtml(patchUpdateInfo.getMessage()))
				.setCancelable(patchUpdateInfo.getForce() != 1);
		// A null or blank address leaves only a close button, so no download can start.
		if (patchUpdateInfo.getAddr() != null
				&& !"".equals(patchUpdateInfo.getAddr().trim())) {
			builder.setNegativeButton(R.string.update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Requires at least 200 * 1024 * 1024 = 209,715,200 bytes free before
							// downloading; below that a toast is shown and the dialog simply
							// closes.
							if (AndroidUtil.getFreeSpaceOnSd() < 200 * 1024 * 1024) {
								Toast.makeText(activity, "sd卡空间不足，无法下载安装补丁",
										Toast.LENGTH_LONG).show();
								return;
							}

							String externalPath = AndroidUtil
									.getGameExternalStorageDirectory(activity,
											gameSimpleName);

							// The file name is built from the patch version, e.g. version 12 gives
							// "hjsg_patch_12" in the game's external directory.
							String patchName = "hjsg_patch_"
									+ patchUpdateInfo.getVersion();
							final File saveFile = new File(externalPath,
									patchName);
							try {
								final FileDownloader downloader = new FileDownloader(
										activity, patchUpdateInfo.getAddr(),
										saveFile, 1);
								BaseDialogFactory.doDowanloadProgressAsync(
										activity,
										activity.getString(R.string.download),
										patchUpdateInfo.getForce() != 1,
										downloader, new Callback<Long>() {
											@Override
											public void onCallback(Long result) {
												// -1 or an unfinished download means the transfer
												// stopped early; only a complete file reaches
												// successCallback.
												if (result != -1
														&& downloader
																.isDownloadFinished()) {
													successCallback
															.onCallback(downloader
																	.getSaveFile());
												} else {// 下载暂停
													// Integer percent of the file: 5,242,880 of
													// 10,485,760 bytes gives 5,242,880 * 100 /
													// 10,485,760 = 50%.
													Toast.makeText(
															activity,
															"下载被暂停,当前已下载"
																	+ result * 100
																	/ downloader
																			.getFileSize()
																	+ "%",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										}, new Callback<Exception>() {
											@Override
											public void onCallback(Exception e) {
												e.printStackTrace();
												Toast.makeText(activity,
														"网络错误，下载失败",
														Toast.LENGTH_LONG)
														.show();
											}
										});
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(activity,
										R.string.net_error_try_again,
										Toast.LENGTH_LONG).show();
							} catch (ServerNoResponseException e) {
								e.printStackTrace();
								Toast.makeText(activity, "下载服务器没有反应！",
										Toast.LENGTH_LONG).show();
							} catch (SDErrorException e) {
								e.printStackTrace();
								Toast.makeText(activity, "sd卡空间不足或者无法读取",
										Toast.LENGTH_LONG).show();
							}
						}
					});
			builder.setPositiveButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For a forced update, declining closes the calling activity instead
							// of letting the user continue.
							if (patchUpdateInfo.getForce() == 1) {
								activity.finish();
							}
						}
					});
		} else {
			builder.setNegativeButton(R.string.close, null);
		}
		return builder.create();
	}
	
	/**
	 * 游戏版本更新
	 */
	public static Dialog createUpdateVersionDialog(final Activity activity,
			final UpdateVersionItem updateInfo, final String gameSimpleName) {
		// Same structure as the patch prompt, but the result is an APK handed to the system
		// installer and there is no free-space check up front.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.update)
				.setMessage(Html.fromHtml(updateInfo.getMessage()))
				.setCancelable(updateInfo.getForce() != 1);
		if (updateInfo.getAddr() != null
				&& !"".equals(updateInfo.getAddr().trim())) {
			builder.setNegativeButton(R.string.update,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// E.g. version 12 gives "hjsg12.apk".
								String fileName = "hjsg"
										+ updateInfo.getVersion() + ".apk";
								File saveFile = null;

								String path = AndroidUtil
										.getGameExternalStorageDirectory(
												activity, gameSimpleName);
								// With no external directory, the APK goes into the app's private
								// "temp" dir, which is why it is made world-readable before
								// install.
								if (path == null) {// 没有SD卡
									String tmpDir = activity.getDir("temp", Context.MODE_PRIVATE)
											.getAbsolutePath();
									saveFile = new File(tmpDir, fileName);
								} else
									saveFile = new File(path, "/" + fileName);

								final FileDownloader downloader = new FileDownloader(activity, updateInfo.getAddr(),
										saveFile, 3);
								BaseDialogFactory.doDowanloadProgressAsync(
										activity,
										activity.getString(R.string.download),
										updateInfo.getForce() != 1,
										downloader, new Callback<Long>() {
											@Override
											public void onCallback(Long result) {
												if (result != -1
														&& downloader
																.isDownloadFinished()) {
													// the installer reads it as another user
													downloader.getSaveFile().setReadable(true, false);
													// ACTION_VIEW on a file Uri with the package-archive
													// MIME type asks the system to install the
													// downloaded APK.
													Intent intent = new Intent(
															Intent.ACTION_VIEW);
													intent.setDataAndType(
															Uri.fromFile(downloader
																	.getSaveFile()),
															"application/vnd.android.package-archive");
													activity.startActivity(intent);
												} else {// 下载暂停
													Toast.makeText(
															activity,
															"下载被暂停,当前已下载"
																	+ result * 100
																	/ downloader
																			.getFileSize()
																	+ "%",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										}, new Callback<Exception>() {

											@Override
											public void onCallback(Exception e) {
												e.printStackTrace();
												Toast.makeText(activity,"网络错误，下载失败",
																Toast.LENGTH_LONG).show();
											}
										});
							} catch (Exception e) {
								Toast.makeText(activity, "服务器返回的下载地址有误",
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					});
			builder.setPositiveButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (updateInfo.getForce() == 1) {
								activity.finish();
							}
						}
					});
		} else {
			builder.setNegativeButton(R.string.close, null);
		}
		return builder.create();
	}
	
	/**
	 * 资源更新对话框
	 */
	public static Dialog createUpdateResourceDialog(final Activity activity,
			final ResourceInfo updateInfo, final String gameSimpleName) {
		// Resource status 2 plays the role that force 1 plays in the other prompts: the dialog
		// cannot be cancelled and "download later" finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.resource_update)
				.setMessage(Html.fromHtml(updateInfo.getDescription()))
				.setCancelable(updateInfo.getStatus() != 2);
		if (updateInfo.getUrl() != null
				&& !"".equals(updateInfo.getUrl().trim())) {
			builder.setNegativeButton(R.string.download_now,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The prompt is closed first, so only the progress dialog from
								// doDowanloadProgressAsync stays on screen.
								dialog.cancel();
								LogUtil.i("BaseActivity", "download url:"+updateInfo.getUrl().toString());
								String fileName = "resource";
								File saveFile = null;

								String path = AndroidUtil
										.getGameExternalStorageDirectory(
												activity, gameSimpleName);
								// The pack is always saved as "resource", either in the private
								// "temp" dir or in the game's external directory.
								if (path == null) {// 没有SD卡
									String tmpDir = activity.getDir("temp", Context.MODE_PRIVATE).getAbsolutePath();
									saveFile = new File(tmpDir, fileName);
									LogUtil.i("BaseActivity", "没有SDCARD，将下载文件保存至:[" +saveFile.getAbsolutePath() +"/"+fileName);

								} else{
									saveFile = new File(path, new StringBuilder("/").append(fileName).toString());
									LogUtil.i("BaseActivity", "有SDCARD，将下载文件保存至:[" +path +"/"+fileName);
								}

								final FileDownloader downloader = new FileDownloader(activity,
										updateInfo.getUrl(),
										saveFile,
										2);
								BaseDialogFactory.doDowanloadProgressAsync(
										activity,
										activity.getString(R.string.resource_update),
										updateInfo.getStatus() != 2,
										downloader, new Callback<Long>() {
											@Override
											public void onCallback(Long result) {
												if (result != -1
														&& downloader
																.isDownloadFinished()) {
													// Unzipping runs off the UI thread through
													// AsyncHttpUtil; its Boolean result picks the
													// success or failure toast, and any exception it
													// throws goes to the third callback.
													AsyncHttpUtil.doWeakAsyncWithOutNotice(activity, new Callable<Boolean>() {
														@Override
														public Boolean call() throws Exception {
															// 解压下载好的资源包
															return downloader.unzipResource();
														}
													}, new Callback<Boolean>() {
														@Override
														public void onCallback(Boolean result) {
															if(result){	
																Toast.makeText(activity, "资源加载完成",
																		Toast.LENGTH_LONG).show();
																// The "resource_downloaded" flag in the "setting"
																// preferences is set only after the unzip returns
																// true; commit() writes it synchronously.
																SharedPreferences.Editor edit = activity.getSharedPreferences("setting",Context.MODE_PRIVATE).edit();
																edit.putBoolean("resource_downloaded", true);
																edit.commit();
															}
															else{
																Toast.makeText(activity, "资源加载失败",
																		Toast.LENGTH_LONG).show();
															}
														}
													}, new Callback<Exception>() {
														@Override
														public void onCallback(Exception result) {
															result.printStackTrace();
															Toast.makeText(activity, "资源加载失败，可能是手机容量不足",
																	Toast.LENGTH_LONG).show();
														}
													});
												} else {// 下载暂停
													Toast.makeText(
															activity,
															"下载被暂停,当前已下载"
																	+ result * 100
																	/ downloader
																			.getFileSize()
																	+ "%",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										}, new Callback<Exception>() {

											@Override
											public void onCallback(Exception e) {
												e.printStackTrace();
												Toast.makeText(activity,"网络错误，下载失败",
																Toast.LENGTH_LONG).show();
											}
										});
							} catch (Exception e) {
								// For SD errors the free space is shown in MB: 52,428,800 bytes /
								// 1024 / 1024 = 50.0.
								if (e instanceof SDErrorException) {
									Toast.makeText(
											activity,
											"SD卡空间不足，剩余"
													+ AndroidUtil
															.getFreeSpaceOnSd()
													/ 1024.0f / 1024.0f
													+ "MB空间", Toast.LENGTH_LONG)
											.show();
								} else
									Toast.makeText(activity, R.string.server_error, Toast.LENGTH_LONG)
									.show();
								e.printStackTrace();
							}
						}
					});
			builder.setPositiveButton(R.string.download_later,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the forced case finishes the activity; otherwise "download
							// later" just closes the prompt.
							if (updateInfo.getStatus() == 2) {
								activity.finish();
							}
						}
					});
			// The empty listener means cancelling the prompt has no side effect.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		} else {
			builder.setNegativeButton(R.string.close, null);
		}
		return builder.create();
	}

	/**
	 * The success callback gets the raw value from FileDownloader.download, which can be -1 or
	 * null. Callers check -1 and isDownloadFinished themselves.
	 */
	protected static <T> void doDowanloadProgressAsync(final Activity activity,
			String message, final boolean cancelable,
			final FileDownloader fileDownloader,
			final Callback<Long> successCallback,
			final Callback<Exception> exceptionCallback) {
		// Runs on the thread that calls execute(). onPreExecute builds the progress dialog there,
		// and onPostExecute runs on the main thread.
		new AsyncTask<Void, Long, Long>() {
			Dialog mPD;
			TextView txt;
			private ProgressBar bar;
			private Exception mException = null;
			AsyncTask asyncTask = null;

			@Override
			public void onPreExecute() {
				// Keeps a handle to the task so the dialog's cancel listener can cancel it and
				// then drop the reference.
				asyncTask = this;

				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(message);

				View inflate = View.inflate(activity,
						R.layout.downloading_layout, null);
				builder.setView(inflate);
				mPD = builder.create();

				bar = (ProgressBar) inflate.findViewById(R.id.progress_bar);
				txt = (TextView) inflate.findViewById(R.id.progress_txt);
				bar.setMax(100);
				bar.setProgress(0);
				mPD.show();
				mPD.setCanceledOnTouchOutside(false);
				// cancelable comes from the caller's force or status check, so forced downloads
				// cannot be stopped with back.
				mPD.setCancelable(cancelable);
				mPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Stops the downloader only once and shows the paused toast only on that
						// first stop.
						if (!fileDownloader.isShutdowm()) {
							fileDownloader.shutdowmDownload();
							Toast.makeText(activity, R.string.download_paused,
									Toast.LENGTH_LONG).show();
						}
						mPD = null;
						if (asyncTask != null) {
							// cancel(true) also interrupts the background thread, so a blocking
							// download can be broken off.
							asyncTask.cancel(true);
						}
						asyncTask = null;
					}
				});
				super.onPreExecute();
			}

			@Override
			public Long doInBackground(Void... params) {
				// An exception from download is stored rather than thrown, and null is returned;
				// onPostExecute then sends it to exceptionCallback.
				Long resultLong = null;
				try {
					resultLong = fileDownloader
							.download(new IDownloadProgressListener() {
								@Override
								public void onProgressChanged(long progress) {
									// The downloader's byte count is passed straight to
									// onProgressUpdate, which posts the text change to the UI
									// thread itself.
									onProgressUpdate(progress);
								}
							});
				} catch (Exception e) {
					this.mException = e;
				}
				return resultLong;
			}

			public void onProgressUpdate(final Long... values) {
				Long l = values[0];
				// Same integer percent as the pause toast: 2,621,440 of 10,485,760 bytes sets the
				// bar to 25.
				int percent = (int) (l * 100 / fileDownloader.getFileSize());
				bar.setProgress(percent);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txt.setText(values[0] * 100 / fileDownloader.getFileSize() + "%");
					}
				});
			}

			public void onPostExecute(Long result) {
				// A cancelled task is reported as a CancelledException, so it reaches
				// exceptionCallback rather than successCallback.
				if (this.isCancelled()) {
					mException = new CancelledException();
				}
				try {
					// dismiss can throw once the dialog or its activity is gone; the catch ignores
					// that so the callbacks still run.
					mPD.dismiss();
				} catch (Exception e) {
					//进入此分支有几种情况
					//1、Dialog已被用户回收主动消失
					//2、当前context已不在activity中（为级联调用，在上级Activity消失时，将被一同回收）
				}
				// The extracting toast is shown for every successful run, whatever was downloaded,
				// before successCallback runs.
				if (this.mException == null) {
					Toast.makeText(activity, R.string.resource_downloaded_extracting,
							Toast.LENGTH_LONG).show();
					successCallback.onCallback(result);
				} else {
					// exceptionCallback may be null, in which case a failure is dropped with no
					// message.
					if (exceptionCallback != null) {
						exceptionCallback.onCallback(this.mException);
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
}
