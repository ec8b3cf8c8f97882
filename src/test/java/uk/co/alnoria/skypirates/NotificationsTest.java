/*
 * Robolectric tests for both notification paths. One is a local notification scheduled through
 * AlarmManager, fired by hand and then cancelled; the other is a push that registers hub tags and
 * then arrives as a broadcast. Both end in assertNotification, which checks the posted title, text
 * and icon and that a tap opens MainActivity.
 */
package uk.co.alnoria.skypirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private MainActivity activity;
	private ShadowNotificationManager notifications;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		notifications = shadowOf(activity.getSystemService(NotificationManager.class));
	}

	private void assertNotification(int id, String title, String text) {
		Notification notification = notifications.getNotification(id);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
		// getSavedIntent returns the Intent the PendingIntent was built from, so this checks the
		// tap target.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void localNotificationFiresAndCancels() throws Exception {
		NotificationUtils.ScheduleLocalNotification(2000000000L, "Repairs", "Your ship is repaired", 7);
		NotificationUtils.ScheduleLocalNotification(2000000600L, "Treasure", "Your gold is ready", 8);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// Both share one PendingIntent, so the later schedule replaces the earlier alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The schedule time is given in seconds: 2000000600 s is expected as 2000000600000 ms of
		// wall-clock time.
		assertEquals(2000000600000L, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent by hand does what the alarm would do at its time;
		// idling the main looper then delivers the broadcast to the receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotification(8, "Treasure", "Your gold is ready");

		NotificationUtils.CancelAllLocalNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void pushRegistersTagsAndShowsMessage() {
		// Makes AsyncTask work run at once on the calling thread, so a registration done in one is
		// logged before the check.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Tags come as one string split on '|', so tagA|tagB is expected to register as [tagA,
		// tagB].
		PushNotificationsUtils.RegisterForNotifications("tagA|tagB", "Endpoint=sb://localhost/", "skyhub");
		// GoogleCloudMessaging keeps one instance with one id, so fetching the id again matches
		// the one registered.
		String registrationId = GoogleCloudMessaging.getInstance(activity).register("YOUR_GCM_SENDER_ID");
		assertEquals("skyhub registered " + registrationId + " tags [tagA, tagB]",
			ShadowLog.getLogsForTag("NotificationHub").get(0).msg);

		// A broadcast with the C2DM receive action carries the push; its message extra becomes the
		// notification text.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "The fleet attacks!"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotification(MyHandler.NOTIFICATION_ID, "Sky Pirates", "The fleet attacks!");
	}
}
