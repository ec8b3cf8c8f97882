/*
 * Robolectric checks of the helper classes the game calls, each run against a freshly launched
 * MainActivity. They cover audio focus loss and regain, the web view overlay, native dialogs and
 * the blocking indicator, app details and browser links, and directory creation and asset copying.
 * Effects are read back from shadows and from the "game" and overlay logs.
 */
package uk.co.alnoria.skypirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import uk.co.alnoria.mobiletech.AppUtils;
import uk.co.alnoria.mobiletech.DialogUtils;
import uk.co.alnoria.mobiletech.FileUtils;
import uk.co.alnoria.mobiletech.WebViewUtils;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private MainActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void audioFocus() {
		// With nothing else playing at launch, focus is granted and startup music reports false.
		assertTrue(SoundUtils.HasAudioFocus());
		assertFalse(SoundUtils.GetMusicPlayingOnStartup());
		ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
		// The listener passed with the launch's focus request; calling it directly imitates the
		// system taking and returning focus.
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;

		// AUDIOFOCUS_LOSS clears HasAudioFocus and is expected to tell the game, logged as
		// onAudioFocusLost.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(SoundUtils.HasAudioFocus());
		assertTrue(MainActivityTest.log("game").contains("onAudioFocusLost"));
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(MainActivityTest.log("game").contains("onAudioFocusGained"));
		SoundUtils.ReleaseAudioFocus();

		// Once other music is playing, a request with false is expected to be declined and one
		// with true to take focus anyway.
		audio.setIsMusicActive(true);
		assertFalse(SoundUtils.RequestAudioFocus(false));
		assertTrue(SoundUtils.RequestAudioFocus(true));
		assertTrue(SoundUtils.HasAudioFocus());
	}

	@Test
	public void webView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Same lookup as the launch test: the last child of the content view, with the WebView
		// first inside it.
		WebView webView = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		WebViewUtils.LoadPage("https://example.com/news", 0, 0);
		assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
		WebViewUtils.Post("https://example.com/login", "user=sky", 0, 0);
		// Robolectric's WebView keeps no record of a post: the overlay's log shows it reached the view.
		assertTrue(MainActivityTest.log("MT_WebViewUtils").contains("POSTING"));
		WebViewUtils.Show();
		assertEquals(View.VISIBLE, webView.getVisibility());
		WebViewUtils.Hide();
		assertEquals(View.GONE, webView.getVisibility());
	}

	@Test
	public void dialogs() {
		DialogUtils.ShowNativeDialog("Storm", "A storm is coming", "Sail on");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Storm", shadowOf(alert).getTitle());
		assertEquals("A storm is coming", shadowOf(alert).getMessage());
		// The single button label goes on the neutral button.
		assertEquals("Sail on", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText());

		DialogUtils.ShowNativeBlockingActivityIndicator("Loading");
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator.isShowing());
		DialogUtils.CloseNativeBlockingActivityIndicator();
		assertFalse(indicator.isShowing());
		// Shown twice before a close: that one close still leaves no indicator on the screen.
		DialogUtils.ShowNativeBlockingActivityIndicator("Loading");
		indicator = ShadowDialog.getLatestDialog();
		DialogUtils.ShowNativeBlockingActivityIndicator("Saving");
		Dialog second = ShadowDialog.getLatestDialog();
		DialogUtils.CloseNativeBlockingActivityIndicator();
		assertFalse(indicator.isShowing() || second.isShowing());

		DialogUtils.ShowCloseAppDialog("Quit", "Leave the game?", "Leave", "Stay");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the looper lets anything the click posted run before the started-activity check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void appInformation() {
		assertEquals("1", AppUtils.GetAppBuild());
		// The locale string must equal Locale.getDefault().toString(), for example en_US.
		assertEquals(Locale.getDefault().toString(), AppUtils.GetLocale());
		AppUtils.OpenURLInWebBrowser("https://example.com/");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/"), view.getData());
	}

	@Test
	public void files() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File filesDir = activity.getFilesDir();
		// Deleting the files directory first makes CreateAppDirectory prove it recreates it.
		filesDir.delete();
		FileUtils.CreateAppDirectory();
		assertTrue(filesDir.isDirectory());

		String dir = filesDir + "/saves";
		assertTrue(FileUtils.CreateDirectory(dir));
		// A second call on the same path is expected to return false, so the result tells whether
		// this call made the directory.
		assertFalse(FileUtils.CreateDirectory(dir));
		assertTrue(FileUtils.CopyFileFromAssets("test.txt", dir + "/test.txt"));
		// The copied file must equal the asset read straight from src/test/assets.
		assertEquals(Files.readString(Paths.get("src/test/assets/test.txt")), Files.readString(Paths.get(dir, "test.txt")));
		// A missing asset gives false rather than throwing.
		assertFalse(FileUtils.CopyFileFromAssets("missing.txt", dir + "/missing.txt"));
	}
}
