package snd;

import gen.LJavaVersion;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import snd.gsm.LGSMEncoder;

/**
 * GSM Sink (Streaming)
 */
public class LHTTPSoundSink extends LSoundSink
{
	// Storage
	private byte[] result; // Holds GSM encoded data
	private int iSourcePosition; // Keeps a count of samples

	// Stream Encoder
	private LGSMEncoder encoder;
	private OutputStream os;
	private short[] src;

	private Socket socket;

	/**
	 * Open the upload connection
	 */
	public LHTTPSoundSink(String uploadURL)
	{
		// 8000 Hz mono, the input expected by the GSM encoder.
		super(8000, 1);

		// Parse URL
		String sURL = uploadURL.trim();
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

		// Create the socket connection
		try
		{
			socket = new Socket(sURL, iPort);
			// Disables Nagle so each small 33-byte frame is sent at once.
			socket.setTcpNoDelay(true);

			String osName = System.getProperty("os.name");
			// setTrafficClass needs Java 1.4. 0x10 requests the low-delay type of service, and it
			// is skipped on Mac OS.
			if ((LJavaVersion.isVersionAtLeast("1.4.0"))
					&& (!osName.startsWith("Mac")))
				socket.setTrafficClass(0x10);

			// Get the output stream
			os = socket.getOutputStream();

			// Send headers
			String sOut;
			// HTTP/1.0 POST without a Content-Length. The body is the stream of GSM frames that
			// follows until Close.
			sOut = "POST " + sScript + " HTTP/1.0\r\n";
			os.write(sOut.getBytes());
			sOut = "Host: " + sHost + "\r\n";
			os.write(sOut.getBytes());
			sOut = "\r\n";
			os.write(sOut.getBytes());
		}
		catch (UnknownHostException uhe)
		{
			// Unable to locate host..
			return;
		}
		catch (IOException ioe)
		{
			// Unable to connect.. 
			Close();
			return;
		}
		catch (SecurityException se)
		{
			// Not allowed to open that socket...
			return;
		}

		// Politely accepted!
		encoder = new LGSMEncoder();
		// These buffers are created only when the connection and headers succeed. After a failure
		// they stay null and Write sends nothing.
		src = new short[160];
		iSourcePosition = 0;
		result = new byte[33];
	}

	/**
	 * Encode samples and send them to the socket
	 */
	public void Write(short[] buf, int off, int Samples)
	{
		if (encoder == null)
			return; // Not connected, nothing to send
		// Just perform simple math and copy
		int sToFill;
		// sPosition counts every sample accepted, including ones still held in src and not yet
		// encoded.
		sPosition += Samples;

		int end = off + Samples;
		while (true)
		{
			// Fills the 160-sample frame, then encodes and sends it. Example: with 100 already
			// held, writing 300 completes one frame with 60, a second with 160, and keeps 80.
			int sStillToWrite = end - off;

			sToFill = 160 - iSourcePosition;
			if (sToFill > sStillToWrite)
				sToFill = sStillToWrite;
			System.arraycopy(buf, off, src, iSourcePosition, sToFill);

			iSourcePosition += sToFill;

			// A partial frame stays in src for the next Write or for Close.
			if (iSourcePosition < 160)
				return;

			off += sToFill;

			// If GSM buffer is filled, then complete the GSM encoding.
			encoder.encode(src, result);
			// Send to the socket
			try
			{
				// Write errors are ignored. The frame is lost and encoding continues.
				os.write(result, 0, 33);
				os.flush();
			}
			catch (IOException ioe)
			{
				// An error occurred in writing out the data
			}
			iSourcePosition = 0;
		}
	}

	/**
	 * Pads the last partial frame with zeros so it can be encoded as a full 160-sample frame
	 * before the socket is closed.
	 */
	public void Close()
	{
		// Be sure to send the last of the GSM data to the socket..

		if (iSourcePosition > 0)
		{
			// Zero out remaining values
			for (int i = iSourcePosition; i < 160; i++)
				src[i] = 0;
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
			// Clean up; after a failed connection either may be null
			if (os != null)
				os.close();
			if (socket != null)
				socket.close();
		}
		catch (IOException ioe)
		{
			// An error occurred in closing the data
		}
	}

	/**
	 * Override to indicate that this is a streaming sink
	 */
	public boolean IsStreaming()
	{
		return true;
	}
}
