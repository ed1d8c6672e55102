package snd;

import gen.LJavaVersion;
import gen.LThread;
import gen.LThreadQueuedNotify;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Responsible for playing back Sound Sources
 */
public class LSoundPlayer extends LThread implements LSoundPlayerNotify
{
	/**
	 * Line buffer size requested from the sound system, and the cap on samples per frame.
	 */
	public static final int LS_MAXAUDBUF = 8192;

	private SourceDataLine line = null;

	private LSoundSource lssSource = null; // Audio Source
	/**
	 * Defaults to this player, whose handlers do nothing, so notify calls never need a null check.
	 */
	private LSoundPlayerNotify spNotify = this; // Notify events

	private LSoundPlayerEventHandler speh =
		new LSoundPlayerEventHandler(this);

	private LDBMC dbmc = new LDBMC(1);
	private int sPosition = 0;

	private int iSampleRate = 44100;

	private boolean bIsPlaying = false;
	private boolean bNotifyStop = false;
	private boolean bNotifyTimeLevel = false;

	private boolean bHighPriority = false; // Play with this thread only

	/**
	 * Back Buffer Class to do timing
	 */
	public class LSoundPlayerBackBuffer
	{
		// Time to Buffer
		public long iBufferTime;
		// Position to buffer
		public int sPosition;
		public LDBMC dbmc;
	}

	/**
	 * Back Buffer size
	 */
	private static final int BBSIZE = 64;
	/**
	 * Back Buffer
	 */
	private LSoundPlayerBackBuffer[] BBArray =
		new LSoundPlayerBackBuffer[BBSIZE];

	/**
	 * Constructor
	 */
	public LSoundPlayer()
	{
		// The back buffer is a ring of 64 entries that pairs the playback time at which each
		// written frame ends with the source position then. Entries are consumed once the line's
		// playback clock reaches them.
		for (int i = 0; i < BBSIZE; i++)
		{
			BBArray[i] = new LSoundPlayerBackBuffer();
			BBArray[i].dbmc = new LDBMC(1);
		}
	}

	/**
	 * Called to notify events
	 * @param _spNotify notification object
	 */
	public void SetNotify(LSoundPlayerNotify _spNotify)
	{
		spNotify = _spNotify;
	}

	/**
	 * Called to cancel notifications
	 */
	public void InvalidateNotify()
	{
		spNotify = this;
	}

	/**
	 * Tell the player to start playing, will stop any active
	 * playing threads.
	 * @param lss Sound source
	 */
	public void Start(LSoundSource lss)
	{
		// Stop if already playing
		if (bIsPlaying)
			Stop();

		// Illegal argument
		if (lss == null)
			return;

		// Obtain Format
		lssSource = lss;

		// Return if nothing to be played....
		if (lssSource.GetEnd() == LSoundTime.Zero())
			return;

		// Seek to the end as the line buffer will fill up anyway
		if (lssSource.IsStreaming())
		{
			// For a stream, playback jumps to the newest data, since anything older would only add
			// to the line's buffering delay.
			sPosition = lssSource.GetEndSample();
			lssSource.Seek(sPosition);
		}
		else
			sPosition = lssSource.GetPositionSample();

		iSampleRate = lssSource.GetSampleRate();

		// Set up line
		AudioFormat audioFormat =
			new AudioFormat(
				lssSource.GetSampleRate(),
				16,
				lssSource.GetChannels(),
				true,
				true);

		DataLine.Info info =
			new DataLine.Info(
				SourceDataLine.class,
				audioFormat,
				LS_MAXAUDBUF);

		try
		{
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(audioFormat);
		}
		catch (LineUnavailableException lue)
		{
			// Unable to obtain a line to the soundcard: nothing plays
			return;
		}

		// Make sure it starts playing
		line.start();

		// Reset notification flags
		bNotifyStop = false;
		bNotifyTimeLevel = false;

		// Start with High Priority
		bHighPriority = true;

		// Playback started. Set before the thread runs, because a source with nothing to play
		// makes it post the stop at once, and Stop does nothing while not playing.
		bIsPlaying = true;

		// bHighPriority is true here, so ThreadFunction skips raising its own priority.
		super.StartHigh();

		spNotify.spntfPlay(0);
	}

	/**
	 * Interrupt playback
	 */
	public void Stop()
	{
		// No Stopping when not playing :)
		if (!bIsPlaying)
			return;

		// Interruption is requested before the line is closed, so a write blocked on a full line
		// returns and the thread can exit before InterruptThreadNow waits for it.
		InterruptThreadSoon();

		// Flush Line Buffer
		if (line != null)
			line.close();

		// Wait for the thread to stop
		super.InterruptThreadNow();

		// The source is closed only after the thread has stopped, so no Read runs on a closed
		// source.
		lssSource.Close();

		// Reset notification flags
		bNotifyStop = true; // Force sub-notification
		bNotifyTimeLevel = false;

		// Playback Stopped
		bIsPlaying = false;
		spNotify.spntfStop(0);
	}

	/**
	 * Seek to position in source
	 * @param sp Seek Position
	 */
	public void Seek(int sp)
	{
		// The thread is restarted without high priority after seeking
		bHighPriority = false;

		// No Seeking when not playing
		if (!bIsPlaying)
			return;

		// Flush current line
		if (line != null)
			line.close();

		// Temporarly stop thread
		InterruptThreadNow();

		// Seek
		lssSource.Seek(sp);
		// Read back from the source, because a GSM source rounds the seek down to a frame start.
		sPosition = lssSource.GetPositionSample();

		// get another line
		AudioFormat audioFormat =
			new AudioFormat(
				lssSource.GetSampleRate(),
				16,
				lssSource.GetChannels(),
				true,
				true);
		DataLine.Info info =
			new DataLine.Info(
				SourceDataLine.class,
				audioFormat,
				LS_MAXAUDBUF);
		try
		{
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(audioFormat);
		}
		catch (LineUnavailableException lue)
		{
			// Unable to obtain a line to the soundcard: playback stops
			Stop();
			return;
		}

		// Make sure it starts playing
		line.start();

		// Reset notification flags
		bNotifyStop = false;
		bNotifyTimeLevel = false;

		// Resume Playback
		super.StartNormal();
	}

	/**
	 * High Priority thread, performs playback
	 */
	public void ThreadFunction()
	{
		// After Seek, bHighPriority is false, so the restarted thread yields and raises itself to
		// the highest priority.
		if (!bHighPriority)
		{
			// Raise the priority of this thread,
			// which keeps the line buffer full
			Yield();
			SetPriority(Thread.MAX_PRIORITY);
		}

		// Platform checks for the end of playback heuristic
		boolean bOldJava = false;
		// End of playback is detected differently: with old Java or on Mac the line going inactive
		// is used, elsewhere a fully empty line buffer.
		if (LJavaVersion.isVersionLessThan("1.5.0"))
			bOldJava = true;
		String osName = System.getProperty("os.name");
		boolean bIsMac = false;
		if (osName.startsWith("Mac"))
			bIsMac = true;

		// User may have stopped the file immediately
		if (IsInterrupted())
			return;

		// Streaming sources use smaller frames
		int millisPerFrame = 100;
		if (lssSource.IsStreaming())
			millisPerFrame = 20;

		// 44100 Hz at 100 ms gives 4410 samples per frame. A stream at 8000 Hz and 20 ms gives
		// 160, one GSM frame. Capped at 8192 samples, with two bytes each.
		int sFrameSamples = lssSource.GetSampleRate() / (1000 / millisPerFrame);
		if (sFrameSamples > LS_MAXAUDBUF)
			sFrameSamples = LS_MAXAUDBUF;
		int iFrameBytes=sFrameSamples*2;

		// Ensure one buffering in two
		boolean bLastWait = true;

		// Buffering arrays for one frame
		short[] shortBufferData = new short[sFrameSamples];
		byte[] audioBufferData = new byte[iFrameBytes];

		// Position counters
		long iBufferedTime = 0;
		long iBufferedTimeRemainder = 0;
		int bbinidx = 0;
		int bboutidx = 0;

		// Clean Back Buffer
		for (int i = 0; i < BBSIZE; i++)
		{
			// Long.MAX_VALUE marks an empty slot, which stops the consuming loop below.
			BBArray[i].iBufferTime = Long.MAX_VALUE; // Virtual time to reach
			BBArray[i].sPosition = 0;
		}

		// Begin Filling
		while (IsInterrupted() == false)
		{
			// Number of Audio samples available
			int sToDo = lssSource.GetEndSample() - lssSource.GetPositionSample(); // sToDo is in samples

			if (sToDo <= 0)
			{
				// A stream waits up to 5 s for data, then the loop checks again.
				if (lssSource.IsStreaming())
				{
					// Block until we have streaming data
					lssSource.WaitForStreamingData(5000); // 5000 ms before timeout
				}
				else
				{
					// Line buffer flush heuristic
					if (((bOldJava) || (bIsMac)) && (!line.isActive()))
					{
						// Notify that we finished playback
						bNotifyStop = true;
						speh.PostQueueNotify();
						// Natural end to playback
						return;
					}

				 	if ((!bOldJava) && (!bIsMac) && (line.getBufferSize() == line.available()))
				 	{
						// Notify that we finished playback
						bNotifyStop = true;
						speh.PostQueueNotify();
						// Natural end to playback
						return;
					}
					
					// Gives the line 50 ms to drain before checking for the end again.
					Sleep(50);
				}
			}
			else
			{
				// Read from source
				if (sToDo > sFrameSamples)
					sToDo = sFrameSamples;

				lssSource.Read(shortBufferData, 0, sToDo);
				// Convert to Bytes
				LSoundBase.ShortArray2ByteArray(
					shortBufferData,
					audioBufferData,
					sToDo);
				// Write to line
				line.write(audioBufferData, 0, sToDo << 1);

				// Wait
				if (!bLastWait)
					Sleep(20);
				// Sleeps only after every second write, keeping the line ahead of playback.
				bLastWait = !bLastWait;

				// Ajusting Buffering time
				long iBufferedThisTime =
					iBufferedTimeRemainder + sToDo * 1000;
				// Buffered time is kept in ms with the remainder carried, so there is no drift.
				// Example: 1000 samples at 44100 Hz gives 22 ms with 29800 carried into the next
				// frame.
				iBufferedTime += iBufferedThisTime / GetSampleRate();
				iBufferedTimeRemainder = iBufferedThisTime % GetSampleRate();

				// Write Back Buffer Info
				BBArray[bbinidx].iBufferTime = iBufferedTime;
				// The source position after this read, which is the end of the frame just written.
				BBArray[bbinidx].sPosition = lssSource.GetPositionSample();

					
				short bp=LSoundBase.GetBufferPeak(shortBufferData,0,sToDo);
				BBArray[bbinidx].dbmc.opindex(0).SetLinShort(bp);
										
				// Done
				bbinidx++;
				if (bbinidx >= BBSIZE)
					bbinidx = 0;
			}

			// Fetch positional information from Back Buffer
			boolean bNotifyRequired = false;
			// Consumes in order every entry the line has already played. The last one consumed
			// sets the reported position and level.
			long lmsec = line.getMicrosecondPosition() / 1000; // convert to milliseconds
			while (lmsec >= BBArray[bboutidx].iBufferTime)
			{
				// The slot is reset so it cannot be consumed twice.
				BBArray[bboutidx].iBufferTime = Long.MAX_VALUE;
				sPosition = BBArray[bboutidx].sPosition;
				
				dbmc.opassign(BBArray[bboutidx].dbmc);
				
				bboutidx++;
				if (bboutidx >= BBSIZE)
					bboutidx = 0;

				bNotifyRequired = true;
			}

			// Notifications..
			if (bNotifyRequired)
			{
				bNotifyTimeLevel = true;
				// Delivered through speh, which calls EvNotify.
				speh.PostQueueNotify();
			}
		}
		line.flush();
	}

	/**
	 * Return true if playing else false..
	 */
	public boolean IsPlaying()
	{
		return bIsPlaying;
	}

	/**
	 * Return true if stopped else false..
	 */
	public boolean IsStopped()
	{
		return !bIsPlaying;
	}

	/**
	 * Return current position in samples
	 */
	public float GetPositionSample()
	{
		return sPosition;
	}

	/**
	 * End position in sample
	 */
	public int GetEndSample()
	{
		return (lssSource != null) ? lssSource.GetEndSample() : 0;
	}

	/**
	 * Return Sample Rate
	 */
	public int GetSampleRate()
	{
		return iSampleRate;
	}

	/**
	 * Event Handling
	 */
	public void EvNotify()
	{
		// spntfTime is sent before stopping. If the listener calls Start or Seek from it,
		// bNotifyStop is cleared and Stop is skipped.
		if (bNotifyStop)
		{
			// Allow Sub-Notification
			spNotify.spntfTime(new LSoundTime(sPosition, iSampleRate), 0);

			// May notify to stop the notification
			if (bNotifyStop)
				Stop();
			return;
		}
		if (bNotifyTimeLevel)
		{
			bNotifyTimeLevel = false;
			spNotify.spntfTime(new LSoundTime(sPosition, iSampleRate), 0);
			spNotify.spntfLevel(dbmc, 0);
		}
	}

	/**
	 * Absorbing Notify Handler
	 */
	public void spntfPlay(int user)
	{
	}

	/**
	 * Absorbing Notify Handler
	 */
	public void spntfStop(int user)
	{
	}

	/**
	 * Absorbing Notify Handler
	 */
	public void spntfTime(LSoundTime time, int user)
	{
	}

	/**
	 * Absorbing Notify Handler
	 */
	public void spntfLevel(LDBMC db, int user)
	{
	}

	/**
	 * Queued Event Handler
	 */
	class LSoundPlayerEventHandler extends LThreadQueuedNotify
	{
		private final LSoundPlayer sp;

		public LSoundPlayerEventHandler(LSoundPlayer _sp)
		{
			sp = _sp;
		}

		public void EvNotify()
		{
			sp.EvNotify();
		}
	}
}
