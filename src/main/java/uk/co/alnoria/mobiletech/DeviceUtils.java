/*
 * Keeps one process-wide DeviceUtils built around the activity handed to Init. Each Init call logs
 * a debug line and stores a new instance in the static field, so the latest activity wins.
 */
package uk.co.alnoria.mobiletech;

import android.app.Activity;

public class DeviceUtils {

	private static String TAG = "MT_DeviceUtils";

	private static DeviceUtils instance;
	private Activity m_activity = null;

	//-------------------------------------------------------------------------------------------
	public DeviceUtils(Activity _activity)
	//-------------------------------------------------------------------------------------------
	{
		m_activity = _activity;
	}

	//-------------------------------------------------------------------------------------------
	public static void Init(Activity _activity)
	//-------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "Init");
		// A second Init drops the earlier instance rather than reusing it.
		instance = new DeviceUtils(_activity);
	}
}
