/*
 * Posts one notification per broadcast, and tapping it opens the app's launch activity. With no
 * "index" extra the text is the daily string; otherwise index picks that entry of the notify_gift
 * array. The notification id is index + 1, so the daily notice uses 0 and each gift entry has its
 * own id, and a repeat replaces the one already shown.
 */
package com.dortano.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortano.android.bzws.R;

/**
 * 定时通知：没有"index"时是每天中午的通知，index 0..3 是第2、7、15、30天的新手礼包通知，点击打开游戏
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int index = intent.getIntExtra("index", -1);
		String text = index < 0 ? context.getString(R.string.notify_daily)
				: context.getResources().getStringArray(R.array.notify_gift)[index];
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 and FLAG_UPDATE_CURRENT make every notification share one PendingIntent,
		// refreshed on each call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(index + 1, notification);
	}
}
