/*
 * Keeps one WebView overlay inside the host activity. Init creates it hidden, and the static
 * LoadPage, Post, Show and Hide calls then drive it. Each static call queues work on the UI thread
 * and checks the shared instance again there, so work queued before a Destroy does nothing.
 * Destroy detaches the layout and destroys the WebView on the UI thread.
 */
package uk.co.alnoria.mobiletech;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class WebViewUtils
{
	/**
	 * The one instance that all static methods use; it is null before Init and again once Destroy
	 * has run.
	 */
	private static WebViewUtils instance;
	private Activity m_activity;
	
	WebView 				m_webView;
	LinearLayout 			m_webLayout;
	ImageButton 			m_closeButton;
	
	private static String	TAG = "MT_WebViewUtils";
	
	public WebViewUtils (Activity activity)
	{
		m_activity = activity;
		
		// create the layout container
		m_webLayout = new LinearLayout (m_activity);
		// addContentView lays this full-screen layout over the activity's existing content instead
		// of replacing it.
		m_activity.addContentView (m_webLayout, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// create the web view and add it to the layout
		m_webView = new WebView(m_activity);
		m_webLayout.addView(m_webView);
		
		DisplayMetrics metrics = m_activity.getResources().getDisplayMetrics();
		
		// The cast only works because addView above gave the WebView LinearLayout params; before
		// addView, getLayoutParams would return null.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_webView.getLayoutParams();
		
		// 88% of screen width, centred
		params.leftMargin = (int)(metrics.widthPixels * 0.06f);
		// for height we'll offset from the top to account for the navigation bar
		params.topMargin = (int)(metrics.heightPixels * 0.08f);
		// On a 1080x1920 screen this gives a left margin of 64, a top margin of 153, a width of
		// 950 and a height of 1593, since each product is truncated by the int cast.
		params.width = (int)(metrics.widthPixels * 0.88f);
		params.height = (int)(metrics.heightPixels * 0.83f);
		
		m_webView.setLayoutParams(params);
		
		// set some settings
		m_webView.setBackgroundColor(Color.TRANSPARENT);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setAllowFileAccess (true);	
		
		// Do not cache
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_webView.getSettings().setAppCacheEnabled(false);
		m_webView.getSettings().setUseWideViewPort(true);
		m_webView.getSettings().setLoadWithOverviewMode(true);
		
		// force all links to open in the webview
		m_webView.setWebViewClient (new WebViewClient());
		
		// disable scrolling
		m_webView.setHorizontalScrollBarEnabled (false);
		m_webView.setVerticalScrollBarEnabled (false);
		
		// by default the webview is hidden
        m_webView.setVisibility (View.GONE);
        
        // Passing true also deletes cached files on disk, not just the in-memory cache.
        m_webView.clearCache(true);
	}
	
	private void _loadPage (String localpage, float percentage_x, float percentage_y)
	{		
		// load page
		MTLog.Debug(TAG,"LOADING PAGE");
		m_webView.loadUrl (localpage);
	}
	
	private void _post(String url, String data, float x, float y) 
	{
		MTLog.Debug(TAG,"POSTING");
		// The body is the string's bytes in the platform default charset.
		m_webView.postUrl(url, data.getBytes());
	}
	
	private void _show()
	{
		MTLog.Debug(TAG,"SHOWING WEBVIEW");
        // _show runs from a UI-thread runnable, where runOnUiThread runs the action at once rather
        // than queueing it again.
        m_activity.runOnUiThread(new Runnable() {
			public void run() {
			    m_webView.setVisibility (View.VISIBLE);
				m_webView.bringToFront();
			}
		});
	}
	
	private void _hide()
	{
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webView.setVisibility (View.GONE);
			}
		});
	}
	
	public static void Init(Activity activity)
	{
		assert instance == null : "WebViewUtils.Init: WebViewUtils already initialised";
		
		MTLog.Debug(TAG, "WebViewUtils.Init");
		instance = new WebViewUtils (activity);
	}
	
	public static void Destroy()
	{
		if (instance != null)
		{
			// The instance is captured here because instance is set to null below, before this
			// runnable runs.
			final WebViewUtils destroyed = instance;
			instance.m_activity.runOnUiThread (new Runnable() {
				public void run()
				{
					((ViewGroup)destroyed.m_webLayout.getParent()).removeView(destroyed.m_webLayout);
					destroyed.m_webView.destroy();
				}
			});
		}
		instance = null;
	}
	
	public static void LoadPage (final String localpage, final float percentage_x, final float percentage_y)
	{
		// With assertions off, a missing Init shows up as a NullPointerException on the next line
		// instead.
		assert instance != null : "WebViewUtils not yet initialised";
		
		instance.m_activity.runOnUiThread (new Runnable() {
			public void run()
			{
				if (instance != null)
					instance._loadPage(localpage, percentage_x, percentage_y);
			}
		});
	}
	
	public static void Post(final String url, final String data, final float x, final float y) 
	{
		assert instance != null : "WebViewUtils not yet initialised";
		
		instance.m_activity.runOnUiThread (new Runnable() {
			public void run()
			{
				if (instance != null)
					instance._post(url, data, x, y);
			}
		});
	}
	
	public static void Show()
	{
		assert instance != null : "WebViewUtils not yet initialised";
		
		instance.m_activity.runOnUiThread (new Runnable() {
			public void run()
			{
				if (instance != null)
					instance._show();
			}
		});
	}
	
	public static void Hide()
	{
		assert instance != null : "WebViewUtils not yet initialised";
		
		instance.m_activity.runOnUiThread (new Runnable() {
			public void run()
			{
				if (instance != null)
					instance._hide();
			}
		});
	}
	
	// jni defs
	private native void nativeOnWebViewBeingClosed();
}
