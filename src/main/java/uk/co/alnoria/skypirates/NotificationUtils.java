/*
 * Schedules local notifications as wake-up alarms that broadcast to AlarmReceiver with title,
 * content and id extras, and cancels them later. The static Init must run first, because it
 * creates the single instance that the static entry points forward to. intentList keeps each
 * scheduled Intent until CancelAllLocalNotifications empties it.
 */
package uk.co.alnoria.skypirates;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Date;

import uk.co.alnoria.mobiletech.MTLog;

public class NotificationUtils
{
	
	private static String TAG 							= "MT_NotificationUtils";
	private static NotificationUtils m_instance 		= null;
	private MainActivity m_activity;

	/**
	 * Scheduling adds to this list and only cancelling empties it; each entry is turned back into
	 * a PendingIntent so its alarm can be cancelled.
	 */
	ArrayList<Intent> intentList = new ArrayList<Intent>();
	
	public NotificationUtils(MainActivity activity)
	{
		m_activity = activity;
	}

	private void _scheduleLocalNotification(long fireDateTimestamp, String title, String content, int notificationId)
	{
		MTLog.Debug(TAG, "java _scheduleLocalNotification");
		MTLog.Debug(TAG, "SystemClock.elapsedRealtime() " + SystemClock.elapsedRealtime());
		MTLog.Debug(TAG, "Date().getTime() " + new Date().getTime());
		MTLog.Debug(TAG, "System.currentTimeMillis() " + System.currentTimeMillis());

		MTLog.Debug(TAG, "fireDateTimestamp " + fireDateTimestamp);
         
     	Intent intent = new Intent(m_activity, AlarmReceiver.class);
		intent.putExtra("TITLE_KEY", title);
		intent.putExtra("CONTENT_KEY", content);
		intent.putExtra("ID_KEY", notificationId);
		// Extras take no part in PendingIntent matching, so with request code 0 every call matches
		// the same pending broadcast. FLAG_UPDATE_CURRENT writes this call's extras into it, and
		// set() with a matching PendingIntent replaces the earlier alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(m_activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager)m_activity.getSystemService(Context.ALARM_SERVICE);
		// fireDateTimestamp is in seconds since the epoch
		alarmMgr.set(AlarmManager.RTC_WAKEUP, 1000 * fireDateTimestamp, alarmIntent);
		intentList.add(intent);
	}
	
	private void _cancelAllLocalNotifications()
	{
		AlarmManager alarmMgr = (AlarmManager)m_activity.getSystemService(Context.ALARM_SERVICE);
		for( Intent i : intentList )
		{
			// With flags 0 this returns the matching existing PendingIntent, or makes a new one,
			// so both cancels below act on the alarm that was set earlier.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(m_activity, 0, i, 0);
			
			try
			{
				alarmIntent.cancel();
			}
			catch(Exception e)
			{
				MTLog.Debug(TAG, "Alarm intent was not canceled. " + e.toString());
			}
			
			try
			{
				alarmMgr.cancel(alarmIntent);
			}
			catch(Exception e)
			{
				MTLog.Debug(TAG, "AlarmManager update was not canceled. " + e.toString());
			}
		}

		intentList.clear();
	}

	static public void Init(MainActivity activity)
	{
		assert m_instance == null : "NotificationUtils already initialised";
		m_instance = new NotificationUtils(activity);
	}

	static public void ScheduleLocalNotification(long fireDateTimestamp, String title, String content, int notificationId)
	{
		MTLog.Debug(TAG, "java ScheduleLocalNotification");
		assert m_instance != null : "NotificationUtils not initialised";
		m_instance._scheduleLocalNotification(fireDateTimestamp, title, content, notificationId);
	}
	
	static public void CancelAllLocalNotifications()
	{
		assert m_instance != null : "NotificationUtils not initialised";
		m_instance._cancelAllLocalNotifications();
	}
}
