package stubs;

/*
 * STAND-IN for a sound card's output: plays what is written in real time at the opened format's
 * rate (write waits while the buffer is full) and, when closed, saves all it was given to the WAV
 * file named by the system property speaker.wav.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

class Speaker extends StubLine implements SourceDataLine
{
	private final ByteArrayOutputStream given = new ByteArrayOutputStream();
	private int queued = 0;	// bytes written and not played yet

	Speaker(DataLine.Info info)
	{
		super(info);
	}

	/**
	 * Plays what is queued for the time that has passed; the position moves only while data is
	 * queued.
	 */
	protected void KeepTime()
	{
		long now = System.nanoTime();
		if (running && queued > 0)
		{
			long due = (long) ((now - clock) * (double) format.getFrameRate() / 1e9);
			long played = Math.min(due, queued / frameSize);
			queued -= played * frameSize;
			frames += played;
			clock += (long) (played * 1e9 / format.getFrameRate());
			if (queued > 0)
				return;
		}
		clock = now;
	}

	public synchronized int write(byte[] b, int off, int len)
	{
		int done = 0;
		len -= len % frameSize;
		while (open && done < len)
		{
			KeepTime();
			int n = Math.min(len - done, bufferSize - queued);
			if (n > 0)
			{
				given.write(b, off + done, n);
				queued += n;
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
		return bufferSize - queued;
	}

	public synchronized void drain()
	{
		KeepTime();
		while (open && running && queued > 0 && Pause())
			KeepTime();
	}

	public synchronized void flush()
	{
		KeepTime();
		queued = 0;
	}

	public synchronized boolean isActive()
	{
		KeepTime();
		return running && queued > 0;
	}

	public synchronized long getLongFramePosition()
	{
		KeepTime();
		return frames;
	}

	protected void Closed()
	{
		String name = System.getProperty("speaker.wav");
		if (name == null)
			return;
		byte[] b = given.toByteArray();
		try
		{
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format,
				b.length / frameSize), AudioFileFormat.Type.WAVE, new File(name));
		}
		catch (IOException ioe)
		{
			System.err.println("speaker.wav: " + ioe);
		}
	}
}
