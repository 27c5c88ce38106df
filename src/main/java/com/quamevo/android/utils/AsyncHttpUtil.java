/*
 * Runs a Callable on a background task while showing a spinning loading dialog, then passes the
 * result or the exception to callbacks on the UI side. Each public method builds an anonymous
 * WeakAsyncTask bound to the Activity. doInBackground stores any thrown exception in the task
 * instead of throwing it. onPostExecute closes the dialog and then calls either the result
 * callback or the exception callback. Cancelling the dialog cancels the task, and a cancelled task
 * reports a CancelledException to the exception callback.
 */
package com.quamevo.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.dortano.android.R;
import com.quamevo.android.base.Callback;
import com.quamevo.android.base.WeakAsyncTask;
import com.quamevo.android.dialog.BaseDialogFactory;

import java.util.concurrent.Callable;

public class AsyncHttpUtil {

	/**
	 * Marker passed to the exception callback when the task ends up cancelled; it carries no
	 * message or cause.
	 */
	public static class CancelledException extends Exception {
		private static final long serialVersionUID = -78123211381435596L;
	}

	/**
	 * default cancellable, dims the background
	 */
	public static <T> void doWeakAsync(final Activity activity, boolean notice, final Callable<T> pCallable, final Callback<T> pCallback) {
		// Shortcut with no message, cancelable and dimmed dialog, and no back-key or exception
		// callback, so failures are only printed; the task is not returned.
		doWeakAsync(activity, null, true, notice, true, pCallable, pCallback, null);
	}

	/**
	 * Runs without an exception callback.
	 */
	public static <T> AsyncTask<Void, Void, T> doWeakAsync(final Activity activity, final String message, final boolean isCancelable, final boolean notice, final boolean isDimBackground,
			final Callable<T> pCallable, final Callback<T> pCallback, final Callback<DialogInterface> pClickBackCallback) {
		// Passes a null exception callback, so a failed or cancelled task only prints the stack
		// trace.
		return doWeakAsync(activity, message, isCancelable, notice, isDimBackground, pCallable, pCallback, null, pClickBackCallback);
	}

	/**
	 * 
	 * @param activity
	 * @param message text shown in the loading dialog, or null to keep the default
	 * @param isCancelable   whether the loading dialog is cancelable
	 * @param notice  not used
	 * @param isDimBackground  whether dim the background 
	 * @param pCallable
	 * @param pCallback
	 * @param pExceptionCallback
	 * @param pClickBackCallback called on back key instead of dismissing the dialog
	 */
	public static <T> AsyncTask<Void, Void, T> doWeakAsync(final Activity activity, final String message, final boolean isCancelable, final boolean notice, final boolean isDimBackground,
			final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback, final Callback<DialogInterface> pClickBackCallback) {
		// Each call makes a new task, so the dialog, layout and stored exception below belong to
		// this one run only.
		WeakAsyncTask<Void, Void, T, Activity> task = new WeakAsyncTask<Void, Void, T, Activity>(activity) {

			View loading_layout;
			private Dialog mPD;
			private Exception mException = null;

			protected void onPreExecute(Activity pObject) {
				super.onPreExecute(pObject);
				final RotateAnimation a;
				loading_layout = LayoutInflater.from(pObject).inflate(R.layout.loading_layout, null);
				// The dialog is given the full display width and height in pixels, so the loading
				// layout is laid out over the whole screen.
				mPD = BaseDialogFactory.createDialog(pObject, false, isDimBackground, loading_layout, pObject.getResources().getDisplayMetrics().widthPixels, pObject
						.getResources().getDisplayMetrics().heightPixels);

				// Spins the circle about its own centre, one full turn per second, repeating until
				// the animation is cleared.
				a = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				a.setDuration(1000);
				a.setInterpolator(new LinearInterpolator());
				a.setRepeatCount(Animation.INFINITE);
				a.setRepeatMode(Animation.RESTART);
				TextView loadingTextView = (TextView) loading_layout.findViewById(R.id.loading_txt);
				if (message != null) {
					loadingTextView.setText(message);
				}
				loadingTextView.setShadowLayer(1, 1, -1, Color.BLACK);
				View loadingImgView = loading_layout.findViewById(R.id.loading_circle);
				loadingImgView.startAnimation(a);

				mPD.setCancelable(isCancelable);
				// Any dismissal, whether from the back key, a cancel or onPostExecute, cancels the
				// task and stops the spinner.
				OnDismissListener listener = new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						Log.i(AsyncHttpUtil.class.getSimpleName(), "onDismiss");
						cancel(true);
						loading_layout.clearAnimation();
						// The animation was started on this child view, so clearing it here is
						// what actually stops the spin.
						View loadingImgView = loading_layout.findViewById(R.id.loading_circle);
						loadingImgView.clearAnimation();
					}
				};
				// back key: hand the dialog to the callback, otherwise dismiss it if it is cancelable
				mPD.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							Log.i(AsyncHttpUtil.class.getSimpleName(), "onKey,keyCode=" + keyCode);

							if (pClickBackCallback != null) {
								pClickBackCallback.onCallback(dialog);
							} else if (isCancelable) {
								dialog.dismiss();
							}
						}
						// Returning true for every key, not only back, consumes all key events, so
						// only the branch above decides what the back key does.
						return true;
					}
				});
				mPD.setOnDismissListener(listener);
				mPD.show();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Routes cancellation through onPostExecute with a null activity: the result
				// callback is skipped, and the exception callback receives a CancelledException.
				onPostExecute(null, null);
			}

			@Override
			protected T doInBackground(Activity pObject, Void... pParams) {
				try {
					return pCallable.call();
				} catch (final Exception e) {
					// The exception is kept for onPostExecute, and null is returned. Success is
					// judged by mException, not by the result, so a Callable may legitimately
					// return null.
					mException = e;
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(final Activity pObject, final T pResult) {
				// Cancellation takes priority over any stored exception or result.
				if (isCancelled()) {
					mException = new CancelledException();
				}

				if (mPD != null) {
					// Cancelling the dialog also fires the dismiss listener above, which stops the
					// animation.
					mPD.cancel();
				}

				if (mException == null) {
					// The result is delivered only while the activity is still alive, but the
					// exception callback below does not check the activity.
					if (pObject != null && !pObject.isFinishing())
						pCallback.onCallback(pResult);
				} else {
					if (pExceptionCallback != null) {
						pExceptionCallback.onCallback(mException);
					}
				}
			}
		};

		return task.execute();
	}
	/**
	 * Shows a loading dialog without text that cancels the task when cancelled.
	 * @param notice not used
	 */
	public static <T> AsyncTask<Void,Void, T> doWeakAsync(final Activity activity, final boolean notice, final Callable<T> pCallable, final Callback<T> pCallback, 
			final Callback<Exception> pExceptionCallback) {
		// Same flow as above, but the dialog is always dimmed and shows no message. It installs no
		// key listener, and it reacts to cancel rather than to dismiss.
		return new WeakAsyncTask<Void, Void, T, Activity>(activity) {

			View loading_layout;
			private Dialog mPD;
			private Exception mException = null;

			protected void onPreExecute(Activity pObject) {
				super.onPreExecute(pObject);
				final RotateAnimation a;
				loading_layout = LayoutInflater.from(pObject).inflate(R.layout.loading_layout, null);
				mPD = BaseDialogFactory.createDialog(pObject, false, true, loading_layout, pObject.getResources().getDisplayMetrics().widthPixels, pObject
						.getResources().getDisplayMetrics().heightPixels);
				a = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				a.setDuration(1000);
				a.setInterpolator(new LinearInterpolator());
				a.setRepeatCount(Animation.INFINITE);
				a.setRepeatMode(Animation.RESTART);
				View loadingImgView = loading_layout.findViewById(R.id.loading_circle);
				loadingImgView.startAnimation(a);

				// release the views and dialog once it is cancelled
				mPD.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						loading_layout.clearAnimation();
						View loadingImgView = loading_layout.findViewById(R.id.loading_circle);
						loadingImgView.clearAnimation();
						// Dropping the references lets the views and dialog be freed. Because mPD
						// becomes null, onPostExecute skips cancelling an already cancelled
						// dialog.
						loading_layout = null;
						mPD.setOnCancelListener(null);
						mPD = null;
					}
				});
				mPD.show();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				onPostExecute(null, null);
			}

			@Override
			protected T doInBackground(Activity pObject, Void... pParams) {
				try {
					return pCallable.call();
				} catch (final Exception e) {
					mException = e;
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(final Activity pObject, final T pResult) {
				if (isCancelled()) {
					mException = new CancelledException();
				}

				if (mPD != null) {
					mPD.cancel();
				}

				if (mException == null) {
					if (pObject != null && !pObject.isFinishing())
						pCallback.onCallback(pResult);
				} else {
					if (pExceptionCallback != null) {
						pExceptionCallback.onCallback(mException);
					}
				}
			}
		}.execute();
	}

	/**
	 * 用户定制的异步线程,该线程会在后台进行工作
	 * @param pActivity
	 * @param pCallable
	 * @param pCallback
	 * @param pExceptionCallback
	 * @param <T>
	 */
	public static <T> WeakAsyncTask<Void, Void, T, Activity> doWeakAsyncWithOutNotice(Activity pActivity, final Callable<T> pCallable, final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback) {
		// Runs without any dialog. The cast works because execute returns the same task object, so
		// the caller can cancel it later.
		return (WeakAsyncTask<Void, Void, T, Activity>) new WeakAsyncTask<Void, Void, T, Activity>(pActivity) {

			private Exception mException = null;

			@Override
			protected void onPreExecute(Activity pObject) {
				super.onPreExecute(pObject);
			}

			@Override
			protected void onPostExecute(final Activity pObject, final T pResult) {
				super.onPostExecute(pObject, pResult);
				// Unlike the dialog variants, both the result and the exception are dropped if the
				// activity is gone or finishing.
				if (pObject != null && !pObject.isFinishing()) {
					if (isCancelled()) {
						mException = new CancelledException();
					}
					if (mException == null) {
						pCallback.onCallback(pResult);
					} else {
						if (pExceptionCallback != null) {
							pExceptionCallback.onCallback(mException);
						}
					}
					// Cleared after delivery so a stale exception is not reported again if
					// onPostExecute runs a second time.
					mException = null;
				}
			}

			@Override
			protected T doInBackground(Activity pObject, Void... pParams) {
				try {
					return pCallable.call();
				} catch (final Exception e) {
					mException = e;
					e.printStackTrace();
					return null;
				}
			}

		}.execute((Void[]) null);
	}
}
