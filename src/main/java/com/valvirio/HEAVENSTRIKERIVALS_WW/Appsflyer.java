/*
 * Wraps the AppsFlyer SDK behind one static instance so callers use only static methods. Init must
 * run first: its constructor registers a conversion listener that sets a flag when the install's
 * af_status is Non-organic. SetKeys, TrackAppLaunch and SendTrackingEvent then forward to the SDK
 * through the activity's application context, and IsNonOrganicInstall reads that flag. Destroy
 * clears the instance, so Init must run again before further calls.
 */
package com.valvirio.HEAVENSTRIKERIVALS_WW;

import android.app.Activity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import uk.co.alnoria.mobiletech.MTLog;

public class Appsflyer
{
	private static Appsflyer instance = null;

	private static String TAG = "MT_Appsflyer";
	private Activity m_activity;
	/**
	 * Stays false until conversion data reports a Non-organic install; nothing resets it
	 * afterwards.
	 */
	private boolean m_isNonOrganicInstall = false;
	private AppsFlyerLib appsFlyer;

	public Appsflyer(Activity activity){
		m_activity = activity;

		AppsFlyerLib.registerConversionListener(m_activity.getApplicationContext(), new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					MTLog.Debug("AppsFlyerTest", "attribute: " + attrName + " = " + conversionData.get(attrName));
						// Only af_status with the exact value "Non-organic" sets the flag; a value
						// such as "Organic" leaves it as it was.
						if ("af_status".equals(attrName) && "Non-organic".equals(conversionData.get(attrName)))
						{
							m_isNonOrganicInstall = true;
						}
				}
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				MTLog.Debug("AppsFlyerTest", "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
			}

			@Override
			public void onAttributionFailure(String errorMessage) {}
		});
	}


	private void _trackAppLaunch()
	{
		MTLog.Debug(TAG, "_trackAppLaunch");
		AppsFlyerLib.sendTracking(m_activity.getApplicationContext());
	}

	private void _setKeys(String dev, String customerID)
	{
		MTLog.Debug(TAG, "_setKey");
		AppsFlyerLib.setAppsFlyerKey(dev);
		AppsFlyerLib.setAppUserId(customerID);
	}

	private void _sendTrackingEvent(String key, String value)
	{
		MTLog.Debug(TAG, "_sendTrackingEvent");
		MTLog.Debug(TAG, key);
		MTLog.Debug(TAG, value);
		AppsFlyerLib.sendTrackingWithEvent(m_activity.getApplicationContext(), key, value);
	}

	private boolean _isNonOrganicInstall() {
		return m_isNonOrganicInstall;
	}


	public static void Init(Activity activity)
	{
		// Checked only when Java assertions are enabled; otherwise a second Init replaces the
		// existing instance.
		assert(instance == null);
		instance = new Appsflyer(activity);
	}
	public static void SetKeys(String dev, String customerID)
	{
		assert(instance != null);
		instance._setKeys(dev, customerID);
	}

	public static void TrackAppLaunch()
	{
		assert(instance != null);
		instance._trackAppLaunch();
	}

	public static void SendTrackingEvent(String key, String value)
	{
		MTLog.Debug(TAG, "SendTrackingEvent");
		// With no assert here, a call before Init throws NullPointerException.
		instance._sendTrackingEvent(key, value);
	}

	public static boolean IsNonOrganicInstall(){
		MTLog.Debug(TAG, "IsNonOrganicInstall");
		return instance._isNonOrganicInstall();
	}

	static public void Destroy()
	{
		// Drops the instance and its activity reference.
		instance = null;
	}
}
