// Stand-in for Google Cloud Messaging: gives this app one registration id, made here.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private final String registrationId;

	private GoogleCloudMessaging(Context context) {
		registrationId = context.getPackageName() + ":" + UUID.randomUUID();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/**
	 * Sender ids are ignored here, unlike GCM.
	 */
	public String register(String... senderIds) {
		return registrationId;
	}
}
