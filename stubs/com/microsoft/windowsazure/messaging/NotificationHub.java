// Stand-in for the Azure Notification Hub client: logs each registration instead of sending it.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class NotificationHub {
	private final String hubName;

	public NotificationHub(String hubName, String connectionString, Context context) {
		this.hubName = hubName;
	}

	public void register(String handle, String... tags) {
		Log.i("NotificationHub", hubName + " registered " + handle + " tags " + Arrays.toString(tags));
	}
}
