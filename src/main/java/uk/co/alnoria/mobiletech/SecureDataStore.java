/*
 * Lazily created singleton. getInstance builds the one instance on its first call, and init then
 * stores a context in it and logs a debug line. init has to follow getInstance, and a later init
 * replaces the stored context.
 */
package uk.co.alnoria.mobiletech;

import android.content.Context;

public class SecureDataStore {

	private static String TAG = "MT_SecureDataStore";

	private static SecureDataStore instance;
	private Context m_context = null;

	//-------------------------------------------------------------------------------------------
	public static SecureDataStore getInstance()
	//-------------------------------------------------------------------------------------------
	{
		if (instance == null) {
			instance = new SecureDataStore();
		}
		return instance;
	}

	//-------------------------------------------------------------------------------------------
	public void init(Context _context)
	//-------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "init");
		m_context = _context;
	}
}
