// Stand-in for the Azure notifications handler: receives the extras of each push.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {
	public abstract void onReceive(Context context, Bundle bundle);
}
