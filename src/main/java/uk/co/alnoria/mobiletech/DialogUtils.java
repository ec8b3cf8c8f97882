/*
 * Shows native dialogs for callers on any thread. Each static entry point posts a Runnable to the
 * stored Activity's UI thread, where the matching instance method builds an AlertDialog or
 * ProgressDialog. Init must run first, since every entry point reads the static instance. The
 * blocking indicator keeps one ProgressDialog in a field, so Show and Close pair up: Close
 * dismisses whatever Show last stored.
 */
package uk.co.alnoria.mobiletech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class DialogUtils {
	
	private static String TAG = "MT_DialogUtils";

	/**
	 * Set by Init, and read both when posting and again inside each Runnable when it runs on the
	 * UI thread.
	 */
	private static DialogUtils instance;
	private Activity m_activity;
	/**
	 * Holds the indicator last shown; closing dismisses it but leaves the reference set.
	 */
	private ProgressDialog m_progressDialog;
	
	//-------------------------------------------------------------------------------------------
	public DialogUtils(Activity _activity)
	//-------------------------------------------------------------------------------------------
	{
		m_activity = _activity;
	}

	//-------------------------------------------------------------------------------------------
	public static void Init(Activity _activity) 
	//-------------------------------------------------------------------------------------------
	{
		instance = new DialogUtils(_activity);
	}

	//-------------------------------------------------------------------------------------------
	public static void ShowNativeDialog(final String title, final String message, final String closeButton)
	//-------------------------------------------------------------------------------------------
	{
		assert (instance != null);
		// Android views may only be touched on the UI thread, so the dialog is built inside a
		// Runnable rather than on the caller's thread.
		instance.m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					instance._showNativeDialog(title, message, closeButton);
				}
			}
		);
	}
	
	//--------------------------------------------------------------------------------------------
	private void _showNativeDialog(String title, String message, String closeButton)
	//--------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "Show native dialog");
		
		new AlertDialog.Builder(m_activity)
		  .setTitle(title)
		  .setMessage(message)
	      .setNeutralButton(closeButton, new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
		              }
		          })
		  .show();
	}

	//-------------------------------------------------------------------------------------------
	public static void ShowNativeBlockingActivityIndicator(final String title) 
	//-------------------------------------------------------------------------------------------
	{
		assert (instance != null);
		MTLog.Debug(TAG, "ShowProgressDialog"); 
		// Posting means the indicator may appear after this method returns; a close posted
		// afterwards is queued behind it on the same thread, so the pair still runs in order.
		instance.m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					MTLog.Debug(TAG, "ShowProgressDialog run"); 
					assert (instance != null);
					instance._showNativeBlockingActivityIndicator(title);
				}
			}
		);	
	}

	//--------------------------------------------------------------------------------------------
	public void _showNativeBlockingActivityIndicator(String title)
	//--------------------------------------------------------------------------------------------
	{
		// Only one progress dialog is tracked, so one still showing is closed before the next
		// replaces it.
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
		// The empty title gives a dialog that shows only the text passed in as title, as its
		// message.
		m_progressDialog = ProgressDialog.show(m_activity, "", title);
	}
	
	//-------------------------------------------------------------------------------------------
	public static void CloseNativeBlockingActivityIndicator() 
	//-------------------------------------------------------------------------------------------
	{	
		assert (instance != null);
		MTLog.Debug(TAG, "CloseNativeBlockingActivityIndicator");
		// This runs on the UI thread like the show call, so it cannot overtake a show posted
		// earlier.
		instance.m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					instance._closeNativeBlockingActivityIndicator();
				}
			}
		);
	}

	//--------------------------------------------------------------------------------------------
	public void _closeNativeBlockingActivityIndicator()
	//--------------------------------------------------------------------------------------------
	{
		m_progressDialog.dismiss();
	}


	//-------------------------------------------------------------------------------------------
	public static void ShowCloseAppDialog(final String title, final String message, final String op1, final String op2) 
	//-------------------------------------------------------------------------------------------
	{
		assert (instance != null) : "DialogUtils not initialised";
		instance.m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					instance._showCloseAppDialog(title, message, op1, op2);
				}
			}
		);
	}
	
	//-------------------------------------------------------------------------------------------
	private void _showCloseAppDialog(String title, String message, String op1, String op2)
	//-------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "ShowCloseAppDialog");
		
		// There are two choices: op1 leaves the app for the home screen, and op2 just closes the
		// dialog.
		new AlertDialog.Builder(m_activity)
		  .setTitle(title)
		  .setMessage(message)
	      .setNegativeButton(op1, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	            	  // Go to the home screen
	            	  Intent i = new Intent(Intent.ACTION_MAIN);
	            	  i.addCategory(Intent.CATEGORY_HOME);
	            	  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	  m_activity.startActivity(i);     	  
	              }
	          }
	      )
		  .setPositiveButton(op2, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	              }
	          })
		  .show();
	}
}
