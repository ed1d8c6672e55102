package stubs;

/*
 * STAND-IN for a sound card, which no machine here has. A javax.sound.sampled MixerProvider
 * (registered in stubs/resources/META-INF/services) whose one mixer gives:
 * - a speaker (SourceDataLine, 16-bit signed PCM of any rate and channel count) that plays in
 *   real time and, when closed, saves all it was given to the WAV file named by the system
 *   property speaker.wav;
 * - a microphone (TargetDataLine) that plays in the WAV file named by the system property
 *   microphone.wav, at exactly that file's rate and channel count, in real time, then silence.
 * It is built with the tests and is never part of the main jar.
 */

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider
{
	static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "stubs",
		"Speaker to speaker.wav, microphone from microphone.wav", "1") {};

	private static final Mixer MIXER = new Device();

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info)
	{
		if (info != null && info != INFO)
			throw new IllegalArgumentException("Not this provider's mixer: " + info);
		return MIXER;
	}

	/**
	 * The microphone's file format as 16-bit signed big-endian, or null when there is no file.
	 */
	static AudioFormat MicrophoneFormat()
	{
		String name = System.getProperty("microphone.wav");
		if (name == null)
			return null;
		try
		{
			AudioFormat f = AudioSystem.getAudioFileFormat(new File(name)).getFormat();
			return new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, true);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static class Device implements Mixer
	{
		private static final AudioFormat ANY_RATE = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
			AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
			AudioSystem.NOT_SPECIFIED, true);
		private static final DataLine.Info SPEAKER = new DataLine.Info(SourceDataLine.class,
			new AudioFormat[] { ANY_RATE, new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
				AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
				AudioSystem.NOT_SPECIFIED, false) },
			AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

		public Mixer.Info getMixerInfo()
		{
			return INFO;
		}

		public Line.Info[] getSourceLineInfo()
		{
			return new Line.Info[] { SPEAKER };
		}

		public Line.Info[] getTargetLineInfo()
		{
			AudioFormat f = MicrophoneFormat();
			if (f == null)
				return new Line.Info[0];
			return new Line.Info[] { new DataLine.Info(TargetDataLine.class, f) };
		}

		public Line.Info[] getSourceLineInfo(Line.Info info)
		{
			return Matching(info, getSourceLineInfo());
		}

		public Line.Info[] getTargetLineInfo(Line.Info info)
		{
			return Matching(info, getTargetLineInfo());
		}

		private static Line.Info[] Matching(Line.Info info, Line.Info[] offered)
		{
			for (Line.Info o : offered)
				if (info.matches(o))
					return new Line.Info[] { o };
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info)
		{
			return getSourceLineInfo(info).length + getTargetLineInfo(info).length > 0;
		}

		public Line getLine(Line.Info info)
		{
			Line.Info[] target = getTargetLineInfo(info);
			if (target.length > 0)
				return new Microphone((DataLine.Info) target[0]);
			if (getSourceLineInfo(info).length > 0)
				return new Speaker(SPEAKER);
			throw new IllegalArgumentException("Not supported: " + info);
		}

		public int getMaxLines(Line.Info info)
		{
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines()
		{
			return new Line[0];
		}

		public Line[] getTargetLines()
		{
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync)
		{
			throw new IllegalArgumentException("No synchronization");
		}

		public void unsynchronize(Line[] lines)
		{
			throw new IllegalArgumentException("No synchronization");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
		{
			return false;
		}

		public Line.Info getLineInfo()
		{
			return new Line.Info(Mixer.class);
		}

		public void open()
		{
		}

		public void close()
		{
		}

		public boolean isOpen()
		{
			return true;
		}

		public Control[] getControls()
		{
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control)
		{
			return false;
		}

		public Control getControl(Control.Type control)
		{
			throw new IllegalArgumentException("No controls");
		}

		public void addLineListener(LineListener listener)
		{
		}

		public void removeLineListener(LineListener listener)
		{
		}
	}
}
