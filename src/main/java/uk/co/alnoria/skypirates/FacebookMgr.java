/*
 * Lazily created singleton: getInstance makes the one instance on its first call, and init stores
 * the Facebook UI helper and activity in it. As a session status callback, it logs each state
 * change it is told of.
 */
package uk.co.alnoria.skypirates;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import uk.co.alnoria.mobiletech.MTLog;

/**
 * Singleton that holds the Facebook helper and logs each session state change.
 */
public class FacebookMgr implements Session.StatusCallback
{
	private static String TAG 							= "MT_FacebookMgr";
	private static FacebookMgr m_instance 				= null;
	private UiLifecycleHelper m_uiHelper;
	private Activity m_activity;

	static public FacebookMgr getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new FacebookMgr();
		}
		return m_instance;
	}

	public void init(UiLifecycleHelper uiHelper, Activity activity)
	{
		MTLog.Debug(TAG, "init");
		m_uiHelper = uiHelper;
		m_activity = activity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		MTLog.Debug(TAG, "Session state: " + state);
	}
}
