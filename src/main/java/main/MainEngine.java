/*
 * Runs the audio transfer. The constructor starts a recorder sending to the upload URL and a
 * player reading from the download URL, each only when its URL is non-null. Stop, Mute and Unmute
 * skip any side that was never created.
 */
package main;

import snd.LHTTPSoundSink;
import snd.LHTTPSoundSource;
import snd.LSoundPlayer;
import snd.LSoundPlayerNotify;
import snd.LSoundRecorder;
import snd.LSoundRecorderNotify;

class MainEngine
{
	private LSoundPlayer	sp = null;
	private LSoundRecorder	sr = null;

	public MainEngine(LSoundPlayerNotify spNotify, LSoundRecorderNotify srNotify, String downloadURL, String uploadURL)
	{

		if(downloadURL != null)
		{
			sp = new LSoundPlayer();
			sp.SetNotify(spNotify);
		}

		if(uploadURL != null)
		{
			sr = new LSoundRecorder();
			sr.SetNotify(srNotify);
			sr.Start(new LHTTPSoundSink(uploadURL));
		}

		if(downloadURL != null)
		{
			sp.Start(new LHTTPSoundSource(downloadURL));
		}

	}
	
	public void Start()
	{
	}

	public void Stop()
	{
		if(sr != null)
			sr.Stop();
		if(sp != null)
			sp.Stop();
	}

	/**
	 * Only the recorder is muted, so playback goes on.
	 */
	public void Mute()
	{
		if(sr != null)
			sr.Mute();
	}

	public void Unmute()
	{
		if(sr != null)
			sr.Unmute();
	}

}
