package snd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Raw Filesink, writes PCM samples to a file as 16-bit big-endian values.
 *
 */
public class LRawFileSink extends LSoundSink
{
	private DataOutputStream dos;

	public LRawFileSink(String fileName, int sampleRate, int channels)
	{
		super(sampleRate, channels);

		try
		{
			// DataOutputStream writes shorts high byte first. If the open fails, dos stays null
			// and Write and Close do nothing.
			dos = new DataOutputStream(new FileOutputStream(new File(fileName)));
		}
		catch (IOException ioe)
		{
			// Unable to create the file or something..
		}
	}

	public void Write(short[] Buffer, int off, int len)
	{
		if (dos == null)
			return;
		sPosition += len;
		// Write out buffer
		for (int i = off; i < off + len; i++)
		{
			short s = Buffer[i];
			try
			{
				// Samples are written one at a time with no buffering, and write errors are
				// ignored.
				dos.writeShort(s);
			}
			catch (IOException ioe)
			{
				// Oops something failed
			}
		}
	}

	public void Close()
	{
		try
		{
			if (dos != null)
				dos.close();
		}
		catch (IOException ioe)
		{
			// Something fails
		}
	}

	public void Seek(int Position)
	{
		// Not supported!
	}

	public void Seek(LSoundTime stPosition)
	{
		// Not supported!
	}
}
