/*
 * Turns an alarm broadcast into a status-bar notification. onReceive reads the title, text and id
 * extras and hands them to ShowNotification, which MyHandler also calls directly. The notification
 * opens MainActivity when tapped and then clears itself.
 */
package uk.co.alnoria.skypirates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.co.alnoria.mobiletech.MTLog;

/**
 * Shows the local notification that NotificationUtils scheduled; tapping it opens MainActivity.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	private static String TAG = "MT_AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String title = intent.getStringExtra("TITLE_KEY");
		String text = intent.getStringExtra("CONTENT_KEY");
		// A missing id extra gives 0, so all such alarms share one notification slot.
		int id = intent.getIntExtra("ID_KEY", 0);
		MTLog.Debug(TAG, "onReceive " + id + " " + title);
		ShowNotification(context, title, text, id);
	}

	static public void ShowNotification(Context context, String title, String text, int id)
	{
		// The id is also the request code, so each id keeps its own tap intent;
		// FLAG_UPDATE_CURRENT refreshes an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(title)
			.setContentText(text)
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.build();
		NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.notify(id, notification);
	}
}
