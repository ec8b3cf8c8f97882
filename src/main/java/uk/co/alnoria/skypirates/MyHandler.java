/*
 * Receives each push's extras and shows them as a notification through
 * AlarmReceiver.ShowNotification, titled with the app name.
 */
package uk.co.alnoria.skypirates;

import android.content.Context;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import uk.co.alnoria.mobiletech.MTLog;

/**
 * Shows each push that NotificationsManager hands on; the "message" extra carries its text.
 */
public class MyHandler extends NotificationsHandler
{
	private static String TAG = "MT_MyHandler";
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Bundle bundle)
	{
		String message = bundle.getString("message");
		MTLog.Debug(TAG, "onReceive " + message);
		// Every push uses the same id, 1, so a new message replaces the one still shown instead of
		// stacking.
		AlarmReceiver.ShowNotification(context, context.getString(R.string.app_name), message, NOTIFICATION_ID);
	}
}
