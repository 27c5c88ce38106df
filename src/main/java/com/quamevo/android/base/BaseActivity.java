/*
 * Base ActivityGroup whose onCreate gives every screen a title-less fullscreen window and sends
 * the user to wireless settings when there is no network. doWeakAsync and doWeakAsyncWithOutNotice
 * wrap a Callable in a WeakAsyncTask that holds the activity weakly and run it off the main
 * thread. The Callable's result goes to a success Callback, or its exception to an optional
 * exception Callback. doWeakAsync also shows a spinning loading dialog, and cancelling that dialog
 * cancels the task. checkUpdate starts the update flow that UpdateCheckCallback continues.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.dortano.android.R;
import com.quamevo.android.api.BaseUpdateAPI;
import com.quamevo.android.bean.UpdateVersionInfo;
import com.quamevo.android.dialog.BaseDialogFactory;
import com.quamevo.android.utils.AsyncHttpUtil;
import com.quamevo.android.utils.NetUtil;

import java.util.concurrent.Callable;

/**
 * 所有Activity应该集成自Baseactivity 
 */
public class BaseActivity extends ActivityGroup {
	public final static String TOKEN_TAG = "TOKEN";
	public final static String SERVER_TAG = "SERVER";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window features are set right after super.onCreate because requestWindowFeature must
		// run before any content is added, so subclasses should call setContentView only after
		// this method returns.
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//去掉信息栏  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A missing network only logs and opens wireless settings; onCreate carries on either way.
		if (!NetUtil.CheckNetwork(this)) {
			Log.i(BaseActivity.class.getSimpleName(), "no networking");
			NetUtil.openWilessSetting(this);
		}
	} 
	 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
 
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Delegates with a null exception callback, so failures and cancellations reach no callback; a
	 * failure is only printed in doInBackground.
	 */
	public <T> void doWeakAsync(Activity activity, final boolean isGoBack, final int pNoticeFlag, final int pTitleId,
			final int pMessageId, final Callable<T> pCallable, final Callback<T> pCallback) {
		doWeakAsync(activity, isGoBack, pNoticeFlag, pTitleId, pMessageId, pCallable, pCallback, null);
	}
	
	/**
	 * 使用弱引用检测机制开启一个非UI线程，避免activity已经销毁而AsyncTask进程仍在运行
	 * @param pCallable 新线程运行
	 * @param pCallback 执行结果回调
	 * @param pExceptionCallback 异常回调
	 */
	public <T> void doWeakAsync(Activity activity, final boolean isGoBack, final int pNoticeFlag, final int pTitleId,
			final int pMessageId, final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		// The task keeps the activity only weakly; the dialog's width and height come from this
		// BaseActivity's display metrics, not from the activity argument.
		new WeakAsyncTask<Void, Void, T, Activity>(activity) {

			Exception mException = null;
			Dialog mPD;
			private View loading_layout;
			RotateAnimation anim;
			@Override
			protected void onPreExecute(final Activity activity) {
				super.onPreExecute(activity);
				mPD = BaseDialogFactory.createDialog(activity, false, true, loading_layout = LayoutInflater.from(activity).inflate(R.layout.loading_layout, null), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
				// One linear 0 to 360 degree turn about the view's centre every 1000 ms, restarted
				// forever, gives a steady spinner until clearAnimation is called.
				anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(1000);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.RESTART);
				loading_layout.findViewById(R.id.loading_circle).startAnimation(anim);
				// Cancelling the dialog cancels the task with interruption, stops the spinner and
				// nulls mPD, so onPostExecute later skips its own mPD.cancel().
				mPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						loading_layout.clearAnimation();
						loading_layout.findViewById(R.id.loading_circle).clearAnimation();
						loading_layout = null;
						mPD.setOnCancelListener(null);
						mPD = null;
					}
				});
				mPD.show();
			}

			// AsyncTask calls onCancelled instead of onPostExecute once the task is cancelled, so
			// this forwards to the two-argument onPostExecute with a null activity; isCancelled()
			// there turns the outcome into a CancelledException for the exception callback.
			@Override
			protected void onCancelled() {
				super.onCancelled();
				onPostExecute(null, null);
			}
			
			@Override
			public T doInBackground(Activity activity, Void... params) {
				try {
					return pCallable.call();
				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(Activity activity, T result) {
				// Cancellation overrides any exception stored by doInBackground.
				if (isCancelled()) {
					mException = new CancelledException();
				}

				if (mPD != null) {
					mPD.cancel();
				}
				if (mException == null) {
					// Only the success path requires a live, non-finishing activity; the exception
					// callback runs even with a null activity, as in the cancelled case.
					if (activity == null || activity.isFinishing())
						return;
					
					pCallback.onCallback(result);
				} else if (pExceptionCallback != null) {
					pExceptionCallback.onCallback(mException);
				}
			}
		}.execute();
	}
	
	/**
	 * Same flow without a dialog; the started task is returned so the caller can cancel it.
	 */
	public <T> WeakAsyncTask<Void, Void, T, Activity> doWeakAsyncWithOutNotice(Activity activity, 
			final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		return (WeakAsyncTask<Void, Void, T, Activity>) new WeakAsyncTask<Void, Void, T, Activity>(activity) {

			Exception mException = null;

			@Override
			protected void onPreExecute(Activity activity) {
				super.onPreExecute(activity);
			}

			@Override
			protected void onPostExecute(Activity activity, T result) {
				super.onPostExecute(activity, result);
				// Here both callbacks are skipped once the activity is gone or finishing.
				if (activity == null || activity.isFinishing())
					return;
				if (isCancelled()) {
					mException = new CancelledException();
				}
				if (mException == null) {
					pCallback.onCallback(result);
				} else if (pExceptionCallback != null) {
					pExceptionCallback.onCallback(mException);
				}
				mException = null;
			}

			@Override
			protected T doInBackground(Activity activity, Void... params) {
				try {
					return pCallable.call();
				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}
				return null;
			}
			
		}.execute((Void[]) null);
	}

	/**
	 * Marks cancellation, as opposed to a failure in the Callable, for exception callbacks.
	 */
	public static class CancelledException extends Exception {
		private static final long serialVersionUID = -78123211381435596L;
	}
	
	
	/**
	 * Sets the fullscreen bit in the window attributes and applies them, then lets the layout
	 * extend past the screen decorations with FLAG_LAYOUT_NO_LIMITS.
	 */
	protected void enterFullScreenStatus(){
		WindowManager.LayoutParams attrs = getWindow().getAttributes();  
		attrs.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;  
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	protected void exitFullScreenStatus(){
		WindowManager.LayoutParams attrs = getWindow().getAttributes();  
		attrs.flags &=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
	}
	

	/**
	 * Fetches UpdateVersionInfo in the background with the given URL, version code and channel. A
	 * result goes to UpdateCheckCallback along with the remaining arguments, and a fetch failure
	 * is only printed.
	 */
	public static void checkUpdate(Activity activity, final String uc_url, final String versionCode, final String Channel, MyCallback callback, final boolean needsUpdateResources, final String gameSimpleName) {
		AsyncHttpUtil.doWeakAsyncWithOutNotice(activity, new Callable<UpdateVersionInfo>() {

			@Override
			public UpdateVersionInfo call() throws Exception {
				 return BaseUpdateAPI.getUpdateVersionInfo(uc_url, versionCode, Channel);
			}
		},
		new UpdateCheckCallback(activity, gameSimpleName, needsUpdateResources, callback, uc_url, versionCode), 
		new Callback<Exception>() { 

			@Override
			public void onCallback(Exception e) {
				e.printStackTrace();
			}
		});
	}
	
	
}
