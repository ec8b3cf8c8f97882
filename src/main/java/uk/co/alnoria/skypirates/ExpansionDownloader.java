/*
 * Holds a static instance tied to a MainActivity. Init logs and builds a new one, replacing any
 * earlier one, and Destroy clears the reference so the activity is no longer held through it.
 */
package uk.co.alnoria.skypirates;

import uk.co.alnoria.mobiletech.MTLog;

/**
 * Singleton kept for the lifetime of MainActivity.
 */
public class ExpansionDownloader
{
	private static String TAG 							= "MT_ExpansionDownloader";
	private static ExpansionDownloader m_instance 		= null;
	private MainActivity m_activity;

	public ExpansionDownloader(MainActivity activity)
	{
		m_activity = activity;
	}

	static public void Init(MainActivity activity)
	{
		MTLog.Debug(TAG, "Init");
		m_instance = new ExpansionDownloader(activity);
	}

	static public void Destroy()
	{
		m_instance = null;
	}
}
