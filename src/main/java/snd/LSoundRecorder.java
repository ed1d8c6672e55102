package snd;

import gen.LJavaVersion;
import gen.LThread;
import gen.LThreadQueuedNotify;

import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.tritonus.sampled.convert.SampleRateConversionProvider;

/**
 * Records audio from a TargetDataLine into an LSoundSink on its own thread,
 * reporting time and level through an LSoundRecorderNotify.
 */
public class LSoundRecorder extends LThread implements LSoundRecorderNotify
{
	
	/**
	 * Both test constants are unused, and the flag is off.
	 */
	private static final float TEST_SAMPLE_RATE = 19000.1f;
	private static final boolean TESTING_BAD_SAMPLE_RATE_ON_PC = false;
	
	private TargetDataLine	line;
	private LSoundSink		lss;
	private int				iSampleRate;		// frame rate for recorder
	private int				sPosition;
	private LSoundRecorderNotify Notify;
	private LSoundRecorderEventHandler Sreh;
	private boolean			bIsRecording;
	private boolean			bNotifyTimeLevel;
	private boolean			bSampleRateAdjusted;
	private boolean			bJava13;
	private boolean			bJavaPre142;
	private LDBMC		db;

	/**
	 * Upper bound in samples, not bytes, on one read in ThreadFunction; one frame buffer is twice
	 * this size in bytes.
	 */
	public final static int LS_MAXAUDBUF = 8192;

	class LSoundRecorderEventHandler extends LThreadQueuedNotify
	{
		private final LSoundRecorder sr;

		public LSoundRecorderEventHandler(LSoundRecorder sr)
		{
			this.sr = sr;
		}

		public void EvNotify()
		{
			sr.EvNotify();
		}
	};

	//****************************************************************************

	public LSoundRecorder()
	{
		line = null;
		lss = null;
		iSampleRate = 44100;
		sPosition = 0;
		// Notify defaults to this object, whose srntf methods do nothing, so callbacks never meet
		// a null listener. InvalidateNotify restores this default.
		Notify = this;
		Sreh = new LSoundRecorderEventHandler(this);
		bIsRecording = false;
		bNotifyTimeLevel = false;
		bSampleRateAdjusted = false;
		db = new LDBMC(1);
		
		bJava13 = false; // init the optimization for Java 1.3 and below
		bJavaPre142 = false;
		// Java 1.3 also counts as pre-1.4.2. Versions below 1.3 leave both flags false.
		if (LJavaVersion.isVersionLessThan("1.3.0")) {
            // java 1.2 and below
		} else {
			if (LJavaVersion.isVersionLessThan("1.4.0")) {
				// java 1.3.x
				bJava13 = true;
				bJavaPre142 = true;
			} else {
				if (LJavaVersion.isVersionLessThan("1.4.2")) {
					// java 1.4.0 to 1.4.1
					bJavaPre142 = true;
				};
			};
		};
	};

	//****************************************************************************

	public void SetNotify(LSoundRecorderNotify _Notify)
	{
		Notify = _Notify;
	};

	//****************************************************************************

	public TargetDataLine FindValidSampleRate(LSoundSink lss) {
		// Fallback used when the requested rate is rejected. It keeps only 16-bit signed
		// big-endian PCM formats with the sink's channel count. It opens the first one whose rate
		// is strictly above the sink rate and returns null if none opens. A success sets
		// bSampleRateAdjusted, so ThreadFunction converts the audio to 8000 Hz.
		int lssChannels = lss.GetChannels();
		Vector sampleList = new Vector();
		Line.Info desired = new Line.Info(TargetDataLine.class);
		Line.Info[] linfo = AudioSystem.getTargetLineInfo(desired);
		for (int i=0; i < linfo.length; i++) {
			if (linfo[i] instanceof DataLine.Info) {
				AudioFormat[] forms = ((DataLine.Info)linfo[i]).getFormats();
				for (int n=0; n < forms.length; n++) {
					if (forms[n].getChannels()==lssChannels
							&& forms[n].getSampleSizeInBits()==16
							&& forms[n].isBigEndian()
							&& forms[n].getEncoding()==AudioFormat.Encoding.PCM_SIGNED) {
						sampleList.add(forms[n]);
					};
				};
			};
		};
		AudioFormat af = null;
		DataLine.Info info = null;
		float lssSampleRate = lss.GetSampleRate();
		if (bJava13) {
			// lets a 44100 line pass the rate check below
			lssSampleRate=44099.9f;
		};
		float rate = 0;
		TargetDataLine line = null;
		for (int i=0; i < sampleList.size(); i++) {
			line = null;
			af = (AudioFormat)sampleList.elementAt(i);
			rate = af.getSampleRate();
			// Formats with an unspecified rate (-1) never pass this test. On Java 1.3 the
			// threshold is 44099.9, so a 44100 format qualifies.
			if (rate > lssSampleRate) {
				af = new AudioFormat(
						rate, // sample rate
						16, // sample size in bits
						lss.GetChannels(), // number of channels
						true, // signed
						true //bigendian
					);
				info = new DataLine.Info(TargetDataLine.class, af);
				try {
					if (bJavaPre142 && line != null) {
						line.start();
					} else {
						line = (TargetDataLine)AudioSystem.getLine(info);
						line.open(af);
					};
				}
				catch (IllegalArgumentException iae) {
					continue; // this illegal argument failure, simply keep trying them all, this is normal
				}
				catch (LineUnavailableException lue) {
					continue; // this unavailable failure, simply keep trying them all, this is normal
				}
				catch (Exception e) {
					continue; // another failure, simply keep trying them all, this is normal
				}
				// save copy of the newly chosen sample rate
				iSampleRate = (int)rate;
				bSampleRateAdjusted = true;
				return line;
			};
		};
		return null;
	};

	public void InvalidateNotify()
	{
		Notify = this;
	};

	//****************************************************************************

	public boolean IsRecording()
	{
		return bIsRecording;
	}

	//****************************************************************************

	public boolean IsStopped()
	{
		return !bIsRecording;
	}

	//****************************************************************************
	
	public boolean Start(LSoundSink _lss)
	{
		// Stop runs first to release any previous line and sink. It fires srntfStop even when
		// nothing was recording.
		Stop();
		lss = _lss;
		iSampleRate = lss.GetSampleRate();
		// Only a fallback rate found for this sink is converted
		bSampleRateAdjusted = false;
		if (bJava13) {
			// Java 1.3 records at 44100; ThreadFunction converts it down afterwards
			iSampleRate=44100;
			bSampleRateAdjusted = true;
		};
		sPosition = lss.GetPositionSample();
		AudioFormat af = new AudioFormat(
					iSampleRate, // sample rate
					16, // sample size in bits
					lss.GetChannels(), // number of channels
					true, // signed
					true //bigendian
				);
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, af);
		try
		{
			if (bJavaPre142 && line != null) {
				line.start();
			} else {
				line = (TargetDataLine)AudioSystem.getLine(info);
				line.open(af);
			};
		}
		catch (IllegalArgumentException iae)
		{
			// Only an unsupported format falls back to probing other rates. Every other failure
			// returns false, with lss already replaced.
			line = FindValidSampleRate(lss);
			if (line == null) {
				return false;
			};
		}
		catch (LineUnavailableException lue)
		{
			return false;
		}
		catch (Exception e)
		{
			return false;
		}

		StartHigh();

		bIsRecording = true;
		Notify.srntfRecord(sPosition);
		return true;
	}

	/**
	 * This function can safely be used multiple times, even when it has already stopped
	 * or when LSoundRecorder.Start has never been called.
	 */
	public void Stop()
	{
		InterruptThreadSoon();
		// The line is stopped or closed between the two interrupt calls. The sink is closed only
		// after both calls.
		if (bJavaPre142) {
			if (line != null) {
				line.stop();
			};
		} else {
			if (line != null) {
				line.close();
			};
		};
		InterruptThreadNow();
		if (lss!=null) {
			lss.Close();
		};
		lss = null;
		// Before 1.4.2 the stopped line is kept for the next Start
		if (!bJavaPre142) {
			line = null;
		};
		bNotifyTimeLevel = false;
		bIsRecording = false;
		sPosition = 0;
		Notify.srntfStop(0);
	}

	public void ThreadFunction()
	{
		
		// Start opens the line but does not start it; reading begins here.
		line.start();

		AudioInputStream ais = null;
		if (bSampleRateAdjusted) {
			AudioFormat orig= new AudioFormat(
					iSampleRate, // sample rate
					16, // sample size in bits
					lss.GetChannels(), // number of channels
					true, // signed
					true //bigendian
				);
			// Keeps the encoding, sample size, channels and frame size and changes only the rate.
			// iSampleRate becomes 8000 before the frame size below is computed. Time notifications
			// then count converted samples.
			AudioFormat af = new AudioFormat(
				orig.getEncoding(), 8000.0f, orig.getSampleSizeInBits(), 
				orig.getChannels(), orig.getFrameSize(), 8000.0f,
				orig.isBigEndian());
			iSampleRate = 8000;
			ais = new SampleRateConversionProvider().getAudioInputStream(
				af, new AudioInputStream(line));
		};
		
		int millisPerFrame = 100;
		// streaming sinks get shorter frames
		if (lss.IsStreaming()) {
			millisPerFrame = 20;
		}
		// At 8000 Hz: 100 ms gives 8000 / 10 = 800 samples and 1600 bytes. Streaming uses 20 ms,
		// giving 8000 / 50 = 160 samples, exactly one GSM frame for LVRSSoundSink.
		int sSamplesPerFrame = iSampleRate / (1000 / millisPerFrame);
		if (sSamplesPerFrame > LS_MAXAUDBUF) {
			sSamplesPerFrame = LS_MAXAUDBUF;
		};
		int iBytesPerFrame = sSamplesPerFrame*2;
		byte audioBufferData[] = new byte[iBytesPerFrame];
		short shortBufferData[] = new short[sSamplesPerFrame];

		while (!IsInterrupted())
		{
			int nReadBytes = 0;
			if (bSampleRateAdjusted) {
				try {
					nReadBytes = ais.read(audioBufferData, 0, iBytesPerFrame);
				} catch (IOException e) {};
			} else {
				nReadBytes = line.read(audioBufferData, 0, iBytesPerFrame);
			};
			// Two bytes per 16-bit sample; a trailing odd byte is dropped.
			int sReadSamples = nReadBytes / 2;
			LSoundBase.ByteArray2ShortArray(audioBufferData, shortBufferData, sReadSamples);
			if (!bMuted) {
				lss.Write(shortBufferData, 0, sReadSamples);
			};
			short bp = LSoundBase.GetBufferPeak(shortBufferData, 0, sReadSamples);
			if (bMuted) {
				bp = 0;
			};
			// The level is still posted while muted, as zero.
			db.opindex(0).SetLinShort(bp);
			sPosition = lss.GetPositionSample();
			// The flag is set before posting. EvNotify clears it, so several posts that arrive
			// before it runs produce one report with the latest position.
			bNotifyTimeLevel = true;
			Sreh.PostQueueNotify();
		};
		// Reached only after interruption; the loop itself never exits on a zero-length read.
		line.stop();
	};


	public void EvNotify()
	{
		if (bNotifyTimeLevel)
		{
			bNotifyTimeLevel = false;
			// Uses iSampleRate, which is 8000 after conversion, matching the converted sample
			// positions.
			LSoundTime SoundTime = new LSoundTime(sPosition, iSampleRate);
			Notify.srntfTime(SoundTime, 0);
			Notify.srntfLevel(db, 0);
		}
	}

    public void srntfRecord(int user) {};
    public void srntfStop(int user) {};
    public void srntfTime(LSoundTime time, int user) {};
    public void srntfLevel(LDBMC db, int user) {};
    
    
    
    // while muted, nothing is written to the sink and the level reads zero
    private boolean bMuted = false;
    public void Mute() {
		bMuted=true;
    }
    public void Unmute() {
		bMuted=false;
    }
    
}
