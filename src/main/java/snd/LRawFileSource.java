package snd;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads raw 16-bit PCM samples from a file.
 *
 */
public class LRawFileSource extends LSoundSource
{
	private DataInputStream dis;
	private final long filesize;
	private final int endSample;
	private int position;

	public LRawFileSource(String filename)
	{
		// Default to GSM quality
		super(8000, 1);

		File file = new File(filename);
		filesize = file.length();
		// Two bytes per sample: a 1000-byte file gives 500. The cast applies before the division.
		endSample = (int) filesize / 2;
		try
		{
			dis = new DataInputStream(new FileInputStream(file));
		}
		catch (IOException ioe)
		{
			// Unable to open file..
		}
	}

	public void Read(short[] Buffer, int off, int Samples)
	{
		try
		{
			// Fills Samples samples from off, stopping early at end of file. Close closes the
			// stream.
			for (int i = off; i < off + Samples; i++)
			{
				Buffer[i] = dis.readShort();
				position++;
			}
		}
		catch (EOFException eofe)
		{
			return;
		}
		catch (IOException ioe)
		{
			return;
		}
	}

	public void Close()
	{
		try
		{
			// dis stays null when the file could not be opened
			if (dis != null)
				dis.close();
		}
		catch (IOException ioe2)
		{
		}
	}

	public void Seek(int Position)
	{
		// Not supported
	}

	public int GetPositionSample()
	{
		return position;
	}

	public int GetEndSample()
	{
		return endSample;
	}
}
