/*
 * Encodes 8000 Hz mono samples to GSM and writes each 33-byte frame to an output stream. Write
 * collects samples in a 160-sample frame buffer, encodes each time it fills, and carries leftovers
 * over to the next call. Close flushes a partial frame and closes the stream, so it must be the
 * last call.
 */
package snd;

import java.io.IOException;
import java.io.OutputStream;

import snd.gsm.LGSMEncoder;

public class LGSMAudioSink extends LSoundSink
{
	private OutputStream os;	
	private final LGSMEncoder encoder;
	private final short[] src;
	private int iSourcePosition;
	private final byte[] result;

	// Create the GSM Sink
	public LGSMAudioSink ( OutputStream _os )
	{
		super(8000,1);
		os = _os;
		encoder = new LGSMEncoder();
		src = new short[160];
		iSourcePosition = 0;
		result = new byte[33];
	}

	// Write samples into this sink
	@Override
	public void Write(short[] buf, int off, int Samples)
	{
		sPosition += Samples;
		int end = off + Samples;
		
		while (true)
		{
			int sStillToWrite = end - off;
			int sToFill = 160 - iSourcePosition;
			if (sToFill > sStillToWrite) sToFill = sStillToWrite;
			System.arraycopy(buf, off, src, iSourcePosition, sToFill);
			iSourcePosition += sToFill;
			// A partial frame waits for the next Write or Close. For example, 200 samples on an
			// empty buffer encode one frame and leave 40.
			if(iSourcePosition < 160) break;
			
			// encode and write frame
			off += sToFill;
			encoder.encode(src, result);
			try
			{
				os.write(result, 0, 33);
			}
			catch (IOException ioe)
			{
			}
			
			iSourcePosition = 0;
		}
	}
	
	@Override
	public void Close()
	{
		// Zero padding makes a full frame, so 40 pending samples still produce 33 bytes.
		if(iSourcePosition > 0)
		{
			// add 0 samples
			for(int i=iSourcePosition; i < 160;i++)
			{
				src[i] = 0;
			}
			encoder.encode(src, result);
			try
			{
				os.write(result, 0, 33);
			}
			catch (IOException ioe)
			{
			}

		}
		iSourcePosition = 0;
		try
		{
			os.close();
		}
		catch (IOException ioe)
		{
		}
	}
}
