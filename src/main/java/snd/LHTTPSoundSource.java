package snd;

import gen.LJavaVersion;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import snd.gsm.LGSMDecoder;

/**
 * Obtains GSM audio from an HTTP stream and converts it to PCM in frames
 *
 */
public class LHTTPSoundSource extends LSoundSource
{
	// Next GSM frame
	private byte[] gsmData;

	// Decoded Audio
	private short[] DecodedFrame;
	private int DecodedFrameOffset;

	private LGSMDecoder decoder;

	private InputStream is;

	private boolean bStreaming;

	private String sDownloadURL;

	private Socket socket;
	private OutputStream os;

	private DataOutputStream dos;

	/**
	 * Connect to the download URL
	 */
	public LHTTPSoundSource(String downloadURL)
	{
		super(8000, 1);

		// Parse URL
		String sURL = downloadURL.trim();
		if (sURL.indexOf("http://") > -1)
			sURL = sURL.substring(7);
		// A URL with no path gets the root path
		if (sURL.indexOf("/") == -1)
			sURL += "/";
		int iColon = sURL.indexOf(":");
		int iSlash = sURL.indexOf("/");
		String sHost = sURL.substring(0, iSlash);
		int iPort;
		if (iColon == -1)
			iPort = 80;
		else
			iPort = Integer.parseInt(sURL.substring(iColon + 1, iSlash));
		String sScript = sURL.substring(iSlash);
		// Host name without the port
		sURL = sURL.substring(0, (iColon == -1) ? iSlash : iColon);

		// Assume we are streaming data
		sDownloadURL = downloadURL;
		// Starts true. It is cleared only when reading from or querying the stream throws.
		bStreaming = true;

		// Create the socket connection
		try
		{
			socket = new Socket(sURL, iPort);
			socket.setTcpNoDelay(true);

			String osName = System.getProperty("os.name");
			if ((LJavaVersion.isVersionAtLeast("1.4.0"))
					&& (!osName.startsWith("Mac")))
				socket.setTrafficClass(0x10);

			// Get the output stream
			os = socket.getOutputStream();
			String sOut;
			sOut = "GET " + sScript + " HTTP/1.0\r\n";
			os.write(sOut.getBytes());
			sOut = "Host: " + sHost + "\r\n";
			os.write(sOut.getBytes());
			sOut = "\r\n";
			os.write(sOut.getBytes());
			// Half-closes the socket so the server sees the end of the request while the input
			// side stays open.
			socket.shutdownOutput();

			is = socket.getInputStream();

			// Skips the HTTP header up to its blank line, so the audio after it stays frame
			// aligned. A reply that ends or stalls for 10 s before that fails the connection.
			socket.setSoTimeout(10000);
			int iMatched = 0;
			while (iMatched < 4) // Skip Header
			{
				int c = is.read();
				if (c < 0)
					throw new IOException("End of stream in the header");
				iMatched = (c == "\r\n\r\n".charAt(iMatched)) ? iMatched + 1 : ((c == '\r') ? 1 : 0);
			}
			socket.setSoTimeout(0);
		}
		catch (UnknownHostException uhe)
		{
			// Unable to locate host...
			return;
		}
		catch (IOException ioe)
		{
			// Unable to connect....
			Close();
			return;
		}
		catch (SecurityException se)
		{
			// Not allowed to open a socket..
			return;
		}

		// Created only after a successful connect, so after a failure they remain null.
		gsmData = new byte[33];
		DecodedFrame = new short[160];
		// 160 marks the frame as empty, so the first Read fetches one.
		DecodedFrameOffset = 160;

		decoder = new LGSMDecoder();
	}

	/**
	 * Read in samples of PCM
	 * @param buf Short array to store samples in
	 * @param off Start offset
	 * @param Samples Number of samples to read in
	 */
	public void Read(short[] buf, int off, int Samples)
	{
		// Set again on every Read. Only a failed read in this call clears it.
		bStreaming = true;

		while (Samples > 0)
		{
			if (DecodedFrameOffset >= 160)
			{
				// Read another frame
				try
				{
					// A short read is the end of the stream
					if (is.readNBytes(gsmData, 0, 33) < 33)
						throw new IOException("End of stream");
					// Decode the data
					int[] d = decoder.decode(gsmData);
					// Format and store
					for (int i = 0; i < 160; i++)
						DecodedFrame[i] = (short) d[i];
				}
				catch (Exception e)
				{
					// Any exception, including a null stream after a failed connect or the end
					// of the stream, ends streaming and yields one frame of silence.
					bStreaming = false;
					for (int i = 0; i < 160; i++)
						DecodedFrame[i] = 0;
				}
				// Reset whether the frame was decoded or silenced, so the loop always moves
				// forward.
				DecodedFrameOffset = 0;

			}
			int nSamplesToDo = 160 - DecodedFrameOffset;
			if (nSamplesToDo > Samples)
				nSamplesToDo = Samples;

			// Use up part of the frame
			System.arraycopy(DecodedFrame, DecodedFrameOffset, buf, off,
					nSamplesToDo);
			DecodedFrameOffset += nSamplesToDo;
			Samples -= nSamplesToDo;
			off += nSamplesToDo;
		}
	}

	public int GetPositionSample()
	{
		// Always 0, so the player's samples-to-do equals GetEndSample.
		return 0; // Ignore pausing etc...
	}

	/**
	 * Overriden to get the correct info from GSM data
	 */
	public int GetEndSample()
	{
		// Need a better way of judging the actual size
		int iAvailable;
		int iBytesReadyOnStream = 0;
		try
		{
			// The result counts only samples ready now, not the total length. Example: offset 100
			// with 70 bytes ready gives 60 + 2 * 160 = 380.
			iBytesReadyOnStream = is.available();
		}
		catch (Exception e)
		{
			bStreaming = false;
			// A failure reports 0 samples and clears the streaming flag, which also ends
			// WaitForStreamingData.
			return 0;
		}

		// Algorithm to take into account the sub frame buffering
		iAvailable =
			(160 - DecodedFrameOffset) + (iBytesReadyOnStream / 33) * 160;

		return iAvailable;
	}

	/**
	 * Indicate that this is a streming source
	 */
	public boolean IsStreaming()
	{
		return bStreaming;
	}

	/**
	 * Ensure that sufficent data is present in the sample
	 */
	public void WaitForStreamingData(int TimeOutMS)
	{
		// Polls in 20 ms steps, shortening the last step to the time left. Returns early once data
		// is ready or the stream has ended.
		while (TimeOutMS > 0)
		{
			// Check that there is sufficent data
			if (GetEndSample() > 0)
				return;
			// Check that the transmission hasen't ended
			if (bStreaming == false)
				return;

			// Wait a bit
			int iToWait = 20;
			if (iToWait > TimeOutMS)
				iToWait = TimeOutMS;
			try
			{
				Thread.sleep(iToWait);
			}
			catch (Exception e)
			{

			}
			TimeOutMS -= iToWait;

		}
	}

	/**
	 * Clean up
	 */
	public void Close()
	{
		try
		{
			// After a failed connection either may be null
			if (is != null)
				is.close();
			if (socket != null)
				socket.close();
		}
		catch (IOException eEOF)
		{
		}
		is = null;
	}
}
