// Stand-in for the AdForce conversion SDK: the called static method, doing nothing.
package jp.appAdForce.android.cocos2dx;

import android.app.Activity;

public class Cocos2dxAdManager {
	public static void sendConversionWithUrlScheme(Activity activity) {}
}
