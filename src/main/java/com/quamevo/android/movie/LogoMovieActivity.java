/*
 * Plays a bundled logo clip full screen with a pulsing skip label, and closes when the clip ends
 * or the label is tapped, calling ZCJniHelper.nativeFinishLogoMovie in both cases. onPause saves
 * the position and stops playback. onStart then reloads the URI and starts again, and onResume
 * seeks back to the saved spot. A back press marks the app for shutdown, which onDestroy carries
 * out after cancelling the pulse timer.
 */
package com.quamevo.android.movie;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import com.dortano.android.bzws.R;
import com.quamevo.android.jni.ZCJniHelper;

import java.util.Timer;
import java.util.TimerTask;

public class LogoMovieActivity extends Activity {

	FullScreenVideoView videoView = null;// 声明videoView对象
	private Uri mUri;
	/**
	 * Playback position in ms saved by onPause; -1 means there is nothing to restore, and onResume
	 * resets it to -1 after seeking.
	 */
	private int mPositionWhenPaused = -1;
	private int alpha = 0;
	private boolean isUp = false;
	private Timer timer;
	/**
	 * Set only by a first back press; onDestroy then kills the whole process instead of just
	 * closing this screen.
	 */
	private boolean isFinishApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// Requesting no title must happen before setContentView, or the framework throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_movie);// 加载布局文件
		videoView = (FullScreenVideoView) findViewById(R.id.loading_circle);// 获取VideoView对象
		// VideoView视频播放控制器对象
		MediaController mediaController = new MediaController(this);
		// 设置videoView与mediaController建立关联
		mediaController.setAnchorView(videoView);
		// 设置mediaController为隐藏
		mediaController.setVisibility(View.INVISIBLE);
		// 使videoView与mediaController建立关联
		videoView.setMediaController(mediaController);
		//修改当前Video显示大小
		videoView.getHolder().setFixedSize(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight());
		mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.logo_movie);
		// 设置videoView播放视频的路径
		videoView.setVideoURI(mUri);
		// 开始播放
		videoView.start();
		// 此处为video播放结束事件注册监听事件
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Finishes and then calls the native method, the same two steps the skip label runs on
			// tap.
			public void onCompletion(MediaPlayer mp) {
				// 当播放结束时，调用finish()方法关闭该视频界面
				LogoMovieActivity.this.finish();
				ZCJniHelper.nativeFinishLogoMovie();
			}
		});
		TextView skipBtn = (TextView) findViewById(R.id.skipBtn);
		spark(skipBtn);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogoMovieActivity.this.finish();
				ZCJniHelper.nativeFinishLogoMovie();
			}
		});
	}

	/**
	 * Pulses the skip label's alpha by 2 every 10 ms, from 0 up to 254 and back down to 2. That is
	 * 127 ticks up and 126 down, so one cycle lasts about 2.5 s. The colour change and the
	 * alpha/isUp updates run only on the UI thread.
	 */
	protected void spark(final TextView skipBtn) {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						skipBtn.setTextColor(Color.argb(alpha, 0xff, 0xff, 0xff));
						if (!isUp){
							alpha = alpha + 2;
							if (alpha >= 254) {
								isUp = true;
							}
						} else {
							alpha = alpha - 2;
							if (alpha <= 2 ){
								isUp = false;
							}
						}
					}
				});
			}
		};
		// The first tick comes after 1 ms, then one every 10 ms on the Timer's own thread, which
		// is why each tick hops to the UI thread.
		timer.schedule(task, 1, 10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPositionWhenPaused >= 0) {
			videoView.seekTo(mPositionWhenPaused);
			mPositionWhenPaused = -1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 counts only the initial press, not auto-repeats; super still runs,
		// so back keeps its usual effect.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isFinishApp = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			mPositionWhenPaused = videoView.getCurrentPosition();
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onStart() {
		// stopPlayback in onPause drops the loaded clip, so the URI is set again here before
		// start; onResume, which follows, seeks to the saved position.
		videoView.setVideoURI(mUri);
		videoView.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		if (isFinishApp) {
			// Posting the kill lets onDestroy return first; the posted code then ends the process.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			});
		}
	}
}
