package stubs;

/*
 * STAND-IN for a sound card's input: plays in the WAV file named by the system property
 * microphone.wav, read when the line is opened, as 16-bit signed big-endian at the file's own
 * rate and channel count. It delivers the file in real time, then silence; read waits until the
 * data's time has come.
 */

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

class Microphone extends StubLine implements TargetDataLine
{
	private byte[] data = new byte[0];
	private long captured = 0;	// frames that have come in while running

	Microphone(DataLine.Info info)
	{
		super(info);
	}

	protected void Opened() throws LineUnavailableException
	{
		File file = new File(System.getProperty("microphone.wav"));
		try (AudioInputStream ais = AudioSystem.getAudioInputStream(format,
			AudioSystem.getAudioInputStream(file)))
		{
			data = ais.readAllBytes();
		}
		catch (Exception e)
		{
			throw new LineUnavailableException("microphone.wav: " + e);
		}
	}

	protected void KeepTime()
	{
		long now = System.nanoTime();
		if (running)
		{
			long due = (long) ((now - clock) * (double) format.getFrameRate() / 1e9);
			captured += due;
			clock += (long) (due * 1e9 / format.getFrameRate());
		}
		else
			clock = now;
	}

	public synchronized int read(byte[] b, int off, int len)
	{
		int done = 0;
		len -= len % frameSize;
		while (open && running && done < len)
		{
			KeepTime();
			int n = (int) Math.min(len - done, (captured - frames) * frameSize);
			if (n > 0)
			{
				long pos = frames * frameSize;
				for (int i = 0; i < n; i++)
					b[off + done + i] = (pos + i < data.length) ? data[(int) (pos + i)] : 0;
				frames += n / frameSize;
				done += n;
			}
			else if (!Pause())
				break;
		}
		return done;
	}

	public synchronized int available()
	{
		KeepTime();
		return (int) ((captured - frames) * frameSize);
	}

	public void drain()
	{
	}

	public synchronized void flush()
	{
		KeepTime();
		frames = captured;
	}

	public boolean isActive()
	{
		return running;
	}

	public synchronized long getLongFramePosition()
	{
		KeepTime();
		return captured;
	}
}
