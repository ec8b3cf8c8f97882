/*
 * Manages Android music audio focus for the game and reports focus changes to native code. The
 * constructor records whether other music was already playing and requests focus only if none was.
 * After that, the listener tracks gains and losses in m_hasAudioFocus, which the static wrappers
 * read or change on the single instance made by Init.
 */
package uk.co.alnoria.skypirates;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import uk.co.alnoria.mobiletech.MTLog;

public class SoundUtils
{
	private static SoundUtils instance;
	
	private static String TAG 						= "MT_SoundUtils";
	private Activity m_activity;
	private AudioManager m_audioManager;
	/**
	 * True only from a granted request or an AUDIOFOCUS_GAIN until the next release or loss.
	 */
	private boolean m_hasAudioFocus					= false;
	private boolean m_isMusicPlayingOnStartup;
	private OnAudioFocusChangeListener m_afChangeListener;
	
	public SoundUtils(Activity activity)
	{
		m_activity = activity;
		m_audioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);

		m_afChangeListener = new OnAudioFocusChangeListener()
		{
			public void onAudioFocusChange(int focusChange)
			{
		        if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
		        {
		        	MTLog.Debug(TAG, "m_afChangeListener - Music focus gained");
		        	m_hasAudioFocus = true;
		        	onAudioFocusGained();
		        }
		        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || 
				  focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
		        {
		        	MTLog.Debug(TAG, "m_afChangeListener - Music focus lost");
		        	_releaseAudioFocus();	
		        	onAudioFocusLost();
		        }
			}
		};

		// check to see if another app is playing music
		m_isMusicPlayingOnStartup = m_audioManager.isMusicActive();

		// check to see whether we should try to gain audio focus
		if(m_isMusicPlayingOnStartup == false)
		{
			int result = m_audioManager.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			MTLog.Debug(TAG, "_requestAudioFocus - result: " + result);
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			{
				MTLog.Debug(TAG, "_requestAudioFocus - Music focus granted");
				m_hasAudioFocus = true;
			}
		}

		MTLog.Debug(TAG, "m_isMusicPlayingOnStartup " + m_isMusicPlayingOnStartup);

	}
	
	/**
	 * Returns true at once if focus is already held. If other music is playing and
	 * forceStopUserMusic is false, it returns false without asking the system. Otherwise it
	 * requests gain focus, and a denied request leaves the flag false.
	 */
	private boolean _requestAudioFocus(boolean forceStopUserMusic)
	{
		MTLog.Debug(TAG, "_requestAudioFocus() - isMusicActive: " + m_audioManager.isMusicActive());
		
		if(m_hasAudioFocus)
		{
			MTLog.Debug(TAG, "Already have music focus");
			return m_hasAudioFocus;
		}
		else if(m_audioManager.isMusicActive() && forceStopUserMusic == false)
		{
			MTLog.Debug(TAG, "Music is playing. Return forceStopUserMusic: " + forceStopUserMusic);
			m_hasAudioFocus = false;
			return m_hasAudioFocus;
		}
		
		int result = m_audioManager.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		MTLog.Debug(TAG, "_requestAudioFocus - result: " + result);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			MTLog.Debug(TAG, "_requestAudioFocus - Music focus granted");
			m_hasAudioFocus = true; 
		}
		else
		{
			MTLog.Debug(TAG, "_requestAudioFocus - Music focus denied");			
		}

		return m_hasAudioFocus;
	}
	
	private void _releaseAudioFocus()
	{
		m_hasAudioFocus = false;
		m_audioManager.abandonAudioFocus(m_afChangeListener);
	}
	
	native private void onAudioFocusGained();
	native private void onAudioFocusLost();
	
	// Static Methods
	
	static public void Init(Activity activity)
	{
		assert instance == null;
		instance = new SoundUtils(activity);
	}
	
	static public void Destroy()
	{
		// Only drops the reference; any focus still held is not abandoned, and later static calls
		// need a new Init.
		instance = null;
	}
	
	static public boolean RequestAudioFocus(boolean forceStopUserMusic)
	{
		assert instance != null : "Sound Utils not initialised";
		return instance._requestAudioFocus(forceStopUserMusic);
	}
	
	static public void ReleaseAudioFocus()
	{
		assert instance != null : "Sound Utils not initialised";
		instance._releaseAudioFocus();
	}
	
	static public boolean HasAudioFocus()
	{
		// Unlike the other wrappers, no assert guards this one; without Init it throws a
		// NullPointerException.
		return instance.m_hasAudioFocus;
	}
	
	static public boolean GetMusicPlayingOnStartup()
	{
		MTLog.Debug(TAG, "GetMusicPlayingOnStartup() - " + instance.m_isMusicPlayingOnStartup);
		return instance.m_isMusicPlayingOnStartup;
	}
}
