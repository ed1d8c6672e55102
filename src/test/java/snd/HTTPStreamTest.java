/*
 * Checks LHTTPSoundSource and LHTTPSoundSink against a local socket server. Serve starts a thread
 * that answers one connection per given reply, in the given order, records each request head in
 * heads, and returns the URL to use. The first test compares streamed audio with frames decoded
 * directly and watches IsStreaming fall. The second checks the request lines and Host headers that
 * both classes send.
 */
package snd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import snd.gsm.LGSMDecoder;

/**
 * Streams through a server that answers each connection in turn with a reply given here, and
 * keeps the request heads.
 */
public class HTTPStreamTest
{
	private ServerSocket server;
	/**
	 * The server thread writes this list and the test thread reads it, so it must be safe to share
	 * between the two.
	 */
	private final List<String> heads = new CopyOnWriteArrayList<String>();

	@After
	public void TearDown() throws Exception
	{
		server.close();
	}

	private String Serve(byte[]... replies) throws Exception
	{
		// Port 0 lets the system pick a free port, and binding only to loopback keeps the server
		// off the network.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() ->
		{
			for (byte[] reply : replies)
				try (Socket s = server.accept())
				{
					InputStream in = s.getInputStream();
					ByteArrayOutputStream head = new ByteArrayOutputStream();
					while (!head.toString().endsWith("\r\n\r\n"))
						head.write(in.read());
					heads.add(head.toString());
					s.getOutputStream().write(reply);
					// Until the client has sent all
					in.readAllBytes();
				}
				catch (IOException e)
				{
				}
		}).start();
		return "http://localhost:" + server.getLocalPort() + "/live";
	}

	@Test(timeout = 20000)
	public void TheDownloadStartsRightAfterTheHeaderAndEndsWithTheStream() throws Exception
	{
		// Ten frames of tone that come in one burst with the header
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		LGSMAudioSink sink = new LGSMAudioSink(frames);
		sink.Write(Audio.Tone(440, 1600, 8000), 0, 1600);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write("HTTP/1.0 200 OK\r\nContent-Type: audio/gsm\r\n\r\n".getBytes());
		reply.write(frames.toByteArray());
		String url = Serve(reply.toByteArray(), "HTTP/1.0 404 Not Found\r\n\r\n".getBytes());

		LHTTPSoundSource source = new LHTTPSoundSource(url);
		short[] expected = new short[1600];
		LGSMDecoder decoder = new LGSMDecoder();
		for (int f = 0; f < 10; f++)
		{
			byte[] frame = new byte[33];
			// Frame f takes bytes f*33 to f*33+32. A fresh decoder fed them in order should match
			// what the source decodes from the start of the stream.
			System.arraycopy(frames.toByteArray(), f * 33, frame, 0, 33);
			int[] d = decoder.decode(frame);
			for (int i = 0; i < 160; i++)
				expected[f * 160 + i] = (short) d[i];
		}
		short[] read = new short[1600];
		source.Read(read, 0, 1600);
		assertArrayEquals(expected, read);
		// All 1600 samples came from the burst, and the server still holds the connection, which
		// it reads until the client is done.
		assertTrue(source.IsStreaming());
		// No frames follow the burst, so this read is left silent and the source no longer reports
		// streaming.
		source.Read(read, 0, 160);
		assertFalse(source.IsStreaming());
		assertEquals(0, Audio.Rms(read, 0, 160), 0);
		source.Close();

		// A short reply that ends at once
		source = new LHTTPSoundSource(url);
		source.Read(read, 0, 160);
		assertFalse(source.IsStreaming());
		source.Close();
	}

	@Test(timeout = 20000)
	public void BothWaysSendAPlainHost() throws Exception
	{
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
		// 99 bytes are exactly three 33-byte frames.
		reply.write(new byte[99]);
		// The empty second reply leaves the POST a connection that only reads what is sent.
		String url = Serve(reply.toByteArray(), new byte[0]);
		String host = "\r\nHost: localhost:" + server.getLocalPort() + "\r\n";
		new LHTTPSoundSource(url).Close();
		LHTTPSoundSink sink = new LHTTPSoundSink(url);
		sink.Write(new short[160], 0, 160);
		sink.Close();
		// The server thread records heads on its own, so the test waits up to 50 × 50 ms for both.
		for (int i = 0; i < 50 && heads.size() < 2; i++)
			Thread.sleep(50);
		// Host must be the plain localhost and port, on the line right after the request line.
		assertTrue(heads.get(0), heads.get(0).startsWith("GET /live HTTP/1.0" + host));
		assertTrue(heads.get(1), heads.get(1).startsWith("POST /live HTTP/1.0" + host));
	}
}
