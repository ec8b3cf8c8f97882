// Stand-in for the Azure notifications manager: hands each push broadcast to a new handler.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NotificationsManager {
	/**
	 * senderId is ignored: no GCM registration happens here, unlike the Azure library.
	 */
	public static void handleNotifications(Context context, String senderId, final Class<? extends NotificationsHandler> handlerClass) {
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					handlerClass.newInstance().onReceive(context, intent.getExtras());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		}, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
	}
}
