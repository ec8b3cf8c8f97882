// Stand-in for the AdForce analytics SDK: the called static method, doing nothing.
package jp.appAdForce.android;

import android.content.Context;

public class AnalyticsManager {
	public static void sendStartSession(Context context) {}
}
