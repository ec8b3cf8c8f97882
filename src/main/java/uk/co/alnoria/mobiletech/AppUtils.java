/*
 * Gives static helpers over one shared Activity. Init stores the Activity in a static instance,
 * and the build-number lookup and the browser launch both go through it. Destroy drops it, and
 * GetLocale needs no instance. Calls that use the instance must come after Init and before
 * Destroy.
 */
package uk.co.alnoria.mobiletech;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

public class AppUtils {
	
	private static String TAG = "MT_AppUtils";

	/**
	 * Set by Init and cleared by Destroy; the static methods reach the Activity only through this
	 * field.
	 */
	private static AppUtils instance;
	private Activity m_activity = null;
	
	//-------------------------------------------------------------------------------------------
	public AppUtils(Activity _activity)
	//-------------------------------------------------------------------------------------------
	{
		m_activity = _activity;
	}

	//-------------------------------------------------------------------------------------------
	public static void Init(Activity _activity) 
	//-------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "Init");
		instance = new AppUtils(_activity);
	}
	
	//-------------------------------------------------------------------------------------------
	public static void Destroy()
	//-------------------------------------------------------------------------------------------
	{
		instance = null;
	}	

	//-------------------------------------------------------------------------------------------
	public static String GetAppBuild() 
	//-------------------------------------------------------------------------------------------
	{
		if (instance == null) 	{
			MTLog.Debug(TAG, "GetAppBuild - AppUtils.instance is null");
		}
		return instance._getAppBuild();
	}

	//-------------------------------------------------------------------------------------------
	private String _getAppBuild() 
	//-------------------------------------------------------------------------------------------
	{
		// Stays 0 when the package lookup fails, so the caller then gets the string "0" rather
		// than an exception.
		int versionCode = 0;
		try {
			PackageInfo pi = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Concatenating with an empty string turns the int code into its decimal text, e.g. 42
		// becomes "42".
		return versionCode + "";
	}

	//-------------------------------------------------------------------------------------------
	public static String GetLocale()
	//-------------------------------------------------------------------------------------------
	{
		// Locale.toString joins language and country with an underscore, such as en_GB, or gives
		// only the language when no country is set.
		return Locale.getDefault().toString();
	}

	//-------------------------------------------------------------------------------------------
	public static void OpenURLInWebBrowser(String url)
	//-------------------------------------------------------------------------------------------
	{
		// The assertion is checked only when assertions are enabled for the runtime.
		assert (instance != null) : "AppUtils not initialised";
		instance._openURLInWebBrowser(url);
	}

	//-------------------------------------------------------------------------------------------
	private void _openURLInWebBrowser(String url)
	//-------------------------------------------------------------------------------------------
	{
		// ACTION_VIEW with the parsed URI lets the system pick an installed app that handles the
		// URI's scheme.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		m_activity.startActivity(browserIntent);		
	}
}
