package stubs;

/*
 * STAND-IN for the audio server behind AUDIO_UPLOAD_URL, AUDIO_DOWNLOAD_URL and the dictation
 * URLs, which can't be had here. Plain sockets on loopback:
 * - live relay: a POST with no Content-Length (LHTTPSoundSink) streams 33-byte GSM frames until
 *   it closes; each frame goes on to every GET of that path that is open at the time
 *   (LHTTPSoundSource). Such a GET is answered at once with a header.
 * - dictation store: a POST with a Content-Length stores its body in the folder under the path
 *   and answers 200; a GET of a stored path answers 200 with the file.
 * - a GET of a path neither stored nor posted to live answers 404.
 *
 * Usage: java -cp target/test-classes stubs.AudioServer PORT FOLDER
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioServer extends LoopbackServer
{
	private static final String LIVE_HEADER = "HTTP/1.0 200 OK\r\nContent-Type: audio/gsm\r\n\r\n";

	private final File folder;
	// Each path posted to live, with the GETs listening to it
	private final Map<String, List<Socket>> live = new ConcurrentHashMap<String, List<Socket>>();

	public AudioServer(int port, File _folder) throws IOException
	{
		super(port);
		folder = _folder;
	}

	public static void main(String[] args) throws IOException
	{
		AudioServer s = new AudioServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Audio server on 127.0.0.1:" + args[0] + ", storing in " + args[1]);
		s.run();
	}

	/**
	 * Reads each request's head in turn, so a live POST is known before a GET that follows it.
	 */
	protected void Accepted(final Socket s) throws IOException
	{
		final InputStream in = new BufferedInputStream(s.getInputStream());
		String[] request = ReadLine(in).split(" ");
		final String path = request[1].split("\\?")[0];
		int length = -1;
		for (String line = ReadLine(in); line.length() > 0; line = ReadLine(in))
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		if (request[0].equals("POST") && length < 0)
		{
			live.putIfAbsent(path, new CopyOnWriteArrayList<Socket>());
			new Thread(() -> Relay(s, in, path)).start();
		}
		else if (request[0].equals("POST"))
			Store(s, in, path, length);
		else
			Get(s, path);
	}

	private static String ReadLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read())
		{
			if (c < 0)
				throw new EOFException("end of request");
			if (c != '\r')
				line.write(c);
		}
		return line.toString("ISO-8859-1");
	}

	private void Relay(Socket s, InputStream in, String path)
	{
		byte[] frame = new byte[33];
		int frames = 0;
		try (Socket poster = s)
		{
			DataInputStream dis = new DataInputStream(in);
			for (;;)
			{
				dis.readFully(frame);
				frames++;
				for (Socket listener : live.get(path))
				{
					try
					{
						listener.getOutputStream().write(frame);
					}
					catch (IOException gone)
					{
						// The listener has hung up
						live.get(path).remove(listener);
					}
				}
			}
		}
		catch (IOException eof)
		{
		}
		System.out.println("POST " + path + " ended after " + frames + " frames");
	}

	private void Store(Socket s, InputStream in, String path, int length) throws IOException
	{
		try (Socket poster = s)
		{
			byte[] body = new byte[length];
			new DataInputStream(in).readFully(body);
			File f = new File(folder, path);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), body);
			Answer(s, "200 OK", new byte[0]);
			System.out.println("POST " + path + " stored " + length + " bytes");
		}
	}

	private void Get(Socket s, String path) throws IOException
	{
		File f = new File(folder, path);
		List<Socket> listeners = live.get(path);
		if (!f.isFile() && listeners != null)
		{
			s.getOutputStream().write(LIVE_HEADER.getBytes("ISO-8859-1"));
			listeners.add(s);
			System.out.println("GET " + path + " live");
			return;
		}
		try (Socket getter = s)
		{
			if (f.isFile())
				Answer(s, "200 OK", Files.readAllBytes(f.toPath()));
			else
				Answer(s, "404 Not Found", new byte[0]);
		}
		System.out.println("GET " + path + (f.isFile() ? " 200" : " 404"));
	}

	private static void Answer(Socket s, String status, byte[] body) throws IOException
	{
		OutputStream os = s.getOutputStream();
		os.write(("HTTP/1.0 " + status + "\r\nConnection: close\r\nContent-Type: audio/gsm\r\n"
			+ "Content-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		os.write(body);
		os.flush();
	}
}
