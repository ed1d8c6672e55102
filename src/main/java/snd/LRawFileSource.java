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
			// Fills Buffer from index 0 with up to filesize / 2 samples, stopping early at end of
			// file. The finally block closes the stream when this call ends.
			for (int i = 0; i < filesize / 2; i++)
			{
				Buffer[i] = dis.readShort();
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
		finally
		{
			try
			{
				dis.close();
			}
			catch (IOException ioe2)
			{
			}
		}
	}

	public void Seek(int Position)
	{
		// Not supported
	}

	public int GetPositionSample()
	{
		return 0;
	}

	public int GetEndSample()
	{
		return endSample;
	}
}
