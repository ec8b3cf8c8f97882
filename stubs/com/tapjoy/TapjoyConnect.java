// Stand-in for the Tapjoy ad SDK: the called static method, doing nothing.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {}
}
