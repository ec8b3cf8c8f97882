/*
 * Hosts the game in a Cocos2d-x activity: it loads the native library, starts the ad, analytics,
 * billing, Facebook and helper singletons in onCreate, and passes each later lifecycle event on to
 * Chartboost and the Facebook UiLifecycleHelper. onCreate must finish before the other callbacks
 * run, because they use the m_uiHelper it creates. Activity results go to that helper and, for one
 * request code, to PaymentService as well.
 */
package uk.co.alnoria.skypirates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.facebook.UiLifecycleHelper;
import com.tapjoy.TapjoyConnect;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.cocos2dx.Cocos2dxAdManager;

import org.cocos2dx.lib.Cocos2dxActivity;

import uk.co.alnoria.mobiletech.AppUtils;
import uk.co.alnoria.mobiletech.DeviceUtils;
import uk.co.alnoria.mobiletech.DialogUtils;
import uk.co.alnoria.mobiletech.FileUtils;
import uk.co.alnoria.mobiletech.PaymentService;
import uk.co.alnoria.mobiletech.SecureDataStore;
import uk.co.alnoria.mobiletech.WebViewUtils;

public class MainActivity extends Cocos2dxActivity {
	static {
		System.loadLibrary("game");
	}
	private UiLifecycleHelper m_uiHelper;
	/**
	 * Public so that PushNotificationsUtils can set it from its background registration task; it
	 * starts out true.
	 */
	public boolean m_notificationsValid = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.onCreate(this);
		// TapJoy
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		DeviceUtils.Init(this);
		AppUtils.Init(this);
		DialogUtils.Init(this);
		FileUtils.Init(this);
		WebViewUtils.Init(this);
		// These helpers keep the activity in static singletons, and when assertions are enabled a
		// second Init of NotificationUtils, PushNotificationsUtils or SoundUtils fails their
		// assert.
		NotificationUtils.Init(this);
		PushNotificationsUtils.Init(this);
		ExpansionDownloader.Init(this);

		WebViewUtils.Init(this);
		
		SecureDataStore.getInstance().init(this);
		
		// The listener is the mobiletech PaymentListener, named in full, not this package's class
		// of the same name.
		PaymentService.Init(this, new uk.co.alnoria.mobiletech.PaymentListener());
		m_uiHelper = new UiLifecycleHelper(this, FacebookMgr.getInstance());
		FacebookMgr.getInstance().init(m_uiHelper, this);
		m_uiHelper.onCreate(savedInstanceState);
		
		
		// Initialise SoundUtils - tries to gain audio focus
		SoundUtils.Init(this);
		audioMgrInit(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Chartboost.onStart(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		m_uiHelper.onPause();
		Chartboost.onPause(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		m_uiHelper.onResume();
		Chartboost.onResume(this);
		
		// Send to AdForce
		AnalyticsManager.sendStartSession(this);
		Cocos2dxAdManager.sendConversionWithUrlScheme(this);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		m_uiHelper.onStop();
		Chartboost.onStop(this);
	}
	public void onDestroy()
    {
        super.onDestroy();
        m_uiHelper.onDestroy();
		ExpansionDownloader.Destroy();	
		Chartboost.onDestroy(this);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_uiHelper.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the Facebook helper first; only request code 4321 is also handed to
		// PaymentService.
		if(requestCode == 4321)
		{
			PaymentService.OnActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_uiHelper.onSaveInstanceState(outState);
	}



	private native void audioMgrInit(Activity activity);
}
