/*
 * Checks the alarms that ZCJniHelper sets for local notifications and what firing them shows.
 * showNotification sets a repeating daily alarm at noon, today or tomorrow depending on the local
 * hour, and the argument "cancel" removes it. showNewGiftNotification sets four alarms at 10:00,
 * on days 1, 6, 14 and 29 from now. Each test launches the game first and then reads the shadow
 * alarm and notification managers. The first test changes the default time zone, and tearDown puts
 * back the zone saved when the instance was made.
 */
package com.quamevo.android.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dortano.android.R;
import com.quamevo.android.TestServer;
import com.quamevo.android.hjsg.HJSG;
import com.quamevo.android.hjsg.HJSGTest;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The alarms the engine sets through ZCJniHelper, and the notifications they bring. */
@RunWith(RobolectricTestRunner.class)
public class ZCJniHelperNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();
	private TestServer server;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		HJSGTest.launch();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		server.stop();
	}

	private static LocalDateTime at(ScheduledAlarm alarm) {
		// Dropping the milliseconds (5123 becomes 5000) lets the trigger time equal a whole-minute
		// LocalDateTime. The time is then read in the current default zone, which a test may have
		// changed.
		return Instant.ofEpochMilli(alarm.getTriggerAtMs() / 1000 * 1000).atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

	/** Fires the alarm and returns the texts of the notifications shown. */
	private List<String> fire(ScheduledAlarm alarm) {
		alarms.fireAlarm(alarm);
		// Idling the main looper lets the work queued by firing the alarm run before the
		// notifications are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		for (Notification n : notifications.getAllNotifications()) {
			// This collects every notification posted so far, not only this alarm's, which is why
			// the gift test checks contains rather than equality.
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		return texts;
	}

	@Test
	public void dailyNoonAlarmShowsTheNotificationAndOpensTheGame() throws Exception {
		for (int hour : new int[] {6, 18}) {
			// a zone where it is now that hour
			int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
			// Offsets above 12 are turned negative (20 becomes -4), which keeps them between -11
			// and +12.
			TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
			ZCJniHelper.showNotification("");
			ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			// LocalDate.now() reads the changed default zone, so this is the local date. Before
			// noon the alarm is due today and after noon tomorrow; hours 6 and 18 stay clear of
			// that boundary.
			assertEquals(LocalDate.now().plusDays(hour < 12 ? 0 : 1).atTime(12, 0), at(alarm));
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		}
		ZCJniHelper.showNotification("");
		// Exactly one text is expected, because fire returns every notification posted so far.
		assertEquals(List.of(app.getString(R.string.notify_daily)), fire(alarms.peekNextScheduledAlarm()));
		// Sending the notification's content intent should start the game activity.
		notifications.getAllNotifications().get(0).contentIntent.send();
		assertEquals(HJSG.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ZCJniHelper.showNotification("cancel");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void giftAlarmsShowTheGiftOfTheirDay() throws Exception {
		String[] gifts = app.getResources().getStringArray(R.array.notify_gift);
		int[] days = {1, 6, 14, 29};
		ZCJniHelper.showNewGiftNotification();
		// The list holds four alarms. Alarm i should fall at 10:00 on day days[i] from today and
		// show gift text i, since days and gifts are paired by index.
		assertEquals(4, alarms.getScheduledAlarms().size());
		for (int i = 0; i < 4; i++) {
			// The loop expects the next alarm returned after each firing to be the following day's
			// alarm.
			ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals(LocalDate.now().plusDays(days[i]).atTime(10, 0), at(alarm));
			assertTrue(fire(alarm).contains(gifts[i]));
		}
	}
}
