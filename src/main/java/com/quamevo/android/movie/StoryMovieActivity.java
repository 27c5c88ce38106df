/*
 * Plays a bundled story clip full screen in the start_movie layout with a pulsing skip label, and
 * closes itself when the clip ends or the label is tapped. A Timer drives the label pulse every 10
 * ms, and onDestroy cancels it. onPause stores the position and stops playback; onStart reloads
 * and starts the clip, and onResume then seeks back.
 */
package com.quamevo.android.movie;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import com.dortano.android.bzws.R;

import java.util.Timer;
import java.util.TimerTask;

public class StoryMovieActivity extends Activity {

	FullScreenVideoView videoView = null;// 声明videoView对象
	private Uri mUri;
	/**
	 * -1 means there is no saved position; otherwise it holds milliseconds, cleared after onResume
	 * seeks.
	 */
	private int mPositionWhenPaused = -1;
	private int alpha = 0;
	private boolean isUp = false;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
		mUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.story_movie);
		// 设置videoView播放视频的路径
		videoView.setVideoURI(mUri);
		// 开始播放
		videoView.start();
		// 此处为video播放结束事件注册监听事件
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Reaching the end only finishes the activity; there is no native call or process
			// shutdown here.
			public void onCompletion(MediaPlayer mp) {
				// 当播放结束时，调用finish()方法关闭该视频界面
				StoryMovieActivity.this.finish();
			}
		});
		TextView skipBtn = (TextView) findViewById(R.id.skipBtn);
		spark(skipBtn);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoryMovieActivity.this.finish();
			}
		});
	}

	/**
	 * Each tick applies alpha to white text, then steps it by 2: it rises from 0 to 254, flips,
	 * falls to 2 and flips again, so a full cycle is 253 ticks of 10 ms.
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
		// Timer ticks run off the UI thread, so the colour change is posted through runOnUiThread;
		// the first tick comes after 1 ms.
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
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			mPositionWhenPaused = videoView.getCurrentPosition();
			videoView.stopPlayback();
		}
	}

	@Override
	protected void onStart() {
		// The clip is reloaded because stopPlayback in onPause released it.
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
		// Cancelling stops the Timer thread, so no ticks touch the label after destruction.
		timer.cancel();
	}
}
