/*
 * Robolectric launch test. It builds MainActivity through setup, which runs create, start and
 * resume, then checks several things: the native audio init ran, audio focus was requested,
 * PaymentService is the first bound service connection, a Facebook session exists and a web view
 * overlay sits on top of the content. The log helper returns Robolectric's captured messages for
 * one tag, and the other test classes reuse it.
 */
package uk.co.alnoria.skypirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uk.co.alnoria.mobiletech.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The messages logged under tag; under "game", one line per call that reached the native game. */
	static List<String> log(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void launchStartsEveryPart() {
		// Clearing the active session first makes the later non-null check prove that the launch
		// itself opened one.
		Session.setActiveSession(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		assertTrue(log("game").contains("audioMgrInit"));
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
		assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().get(0) instanceof PaymentService);
		assertNotNull(Session.getActiveSession());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The overlay is expected as the last child of the content view, with the WebView as its
		// first child.
		ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(overlay.getChildAt(0) instanceof WebView);

		controller.pause().stop().destroy();
	}
}
