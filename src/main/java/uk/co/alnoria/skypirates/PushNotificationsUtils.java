/*
 * Registers the device for push messages through GCM and an Azure Notification Hub. Init builds
 * the single instance, which at once hooks MyHandler in as the handler for incoming notifications.
 * RegisterForNotifications later creates the GCM and hub clients and registers on a background
 * thread, setting the activity's m_notificationsValid on success.
 */
package uk.co.alnoria.skypirates;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.ArrayList;

import uk.co.alnoria.mobiletech.MTLog;

public class PushNotificationsUtils
{
	
	private GoogleCloudMessaging gcm;
	private NotificationHub hub;
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static String TAG = "MT_PushNotificationsUtils";
	private static PushNotificationsUtils m_instance 		= null;
	private MainActivity m_activity;

	ArrayList<Intent> intentList = new ArrayList<Intent>();
	
	public PushNotificationsUtils(MainActivity activity)
	{
		m_activity = activity;
		// Set here as well as in Init, so m_instance already refers to this object while the
		// constructor is still running.
		m_instance = this;
		// Call NotificationsManager.handleNotifications() within the 
		// onCreate() method of the registered Activity
        NotificationsManager.handleNotifications(m_activity, SENDER_ID, MyHandler.class);
	}
	
    public void _initialiseAzure(String tags, String azureConnectionStr, String azureHubName)
	{
    	MTLog.Debug(TAG, "initialise");
        gcm = GoogleCloudMessaging.getInstance(m_activity);
        hub = new NotificationHub(azureHubName, azureConnectionStr, m_activity);
        _registerWithNotificationHubs(tags);
		MTLog.Debug(TAG, "_initialiseAzure");

	}
    
    public void _registerWithNotificationHubs(final String tags)
    {
    	MTLog.Debug(TAG, "_registerWithNotificationHubs");
        // gcm.register and hub.register do network work, so they run in doInBackground off the UI
        // thread, and this method returns before registration finishes.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    String regid = gcm.register(SENDER_ID);
                    // tags are separated by '|'
                    hub.register(regid, tags.split("\\|"));
        			m_activity.m_notificationsValid = true;
                	MTLog.Debug(TAG, "registered successfully with _registerWithNotificationHubs");

                    
                } catch (Exception e) {
                	// Any failure, including a null tags string, is logged and swallowed, and
                	// m_notificationsValid is left as it was.
                	MTLog.Debug(TAG, " failed _registerWithNotificationHubs");
                    MTLog.Debug(TAG, e.getMessage());
                    return e;
                }
                return null;
            }
        }.execute(null, null, null);
	}
	static public void Init(MainActivity activity)
	{
		MTLog.Debug(TAG, "Push notifications init");
		assert m_instance == null : "PushNotificationsUtils already initialised";
		m_instance = new PushNotificationsUtils(activity);
	}
	
	static public void RegisterForNotifications(String tags, String azureConnectionStr, String azureHubName)
	{
		MTLog.Debug(TAG, "register notifications");
		MTLog.Debug(TAG, azureHubName );
		MTLog.Debug(TAG, tags );		
		// Init must have run first, or m_instance is null and this call throws.
		m_instance._initialiseAzure(tags, azureConnectionStr, azureHubName);
	}
}
