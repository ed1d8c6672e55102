package stubs;

/*
 * STAND-IN for the voice record server that LVRSSoundSink streams to, which can't be had here.
 * A TCP server on loopback: it reads the magic (27), the version (0) and the 64-byte zero-padded
 * access code, and answers 60 and then 0 (ok), 1 (wrong magic), 2 (version mismatch) or
 * 3 (access code refused). After an ok it reads frames of a type byte, a length byte and that
 * many bytes: the GSM frames (type 128) of each connection go into a new .gsm file in the folder;
 * a data string (type 255) is read and set aside.
 *
 * Usage: java -cp target/test-classes stubs.VoiceRecordServer FOLDER ACCESSCODE [PORT, 4080]
 */

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class VoiceRecordServer extends LoopbackServer
{
	private final File folder;
	private final String accessCode;

	public VoiceRecordServer(int port, File _folder, String _accessCode) throws IOException
	{
		super(port);
		folder = _folder;
		accessCode = _accessCode;
	}

	public static void main(String[] args) throws IOException
	{
		int port = (args.length > 2) ? Integer.parseInt(args[2]) : 4080;
		System.out.println("Voice record server on 127.0.0.1:" + port + ", storing in " + args[0]);
		new VoiceRecordServer(port, new File(args[0]), args[1]).run();
	}

	protected void Accepted(Socket s)
	{
		new Thread(() -> Serve(s)).start();
	}

	private void Serve(Socket s)
	{
		try (Socket client = s)
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			int magic = in.read();
			int version = in.read();
			byte[] code = new byte[64];
			in.readFully(code);
			int length = 0;
			while (length < 64 && code[length] != 0)
				length++;
			int reply = (magic != 27) ? 1 : (version != 0) ? 2
				: accessCode.equals(new String(code, 0, length, "ISO-8859-1")) ? 0 : 3;
			s.getOutputStream().write(new byte[] { 60, (byte) reply });
			if (reply != 0)
			{
				System.out.println("Refused a connection: " + reply);
				return;
			}
			File f = File.createTempFile("record-", ".gsm", folder);
			int frames = 0;
			try (OutputStream os = new FileOutputStream(f))
			{
				for (int type = in.read(); type >= 0; type = in.read())
				{
					byte[] data = new byte[in.readUnsignedByte()];
					in.readFully(data);
					if (type == 128)
					{
						os.write(data);
						frames++;
					}
				}
			}
			System.out.println("Stored " + frames + " frames in " + f);
		}
		catch (EOFException eof)
		{
			System.out.println("A connection ended inside a frame");
		}
		catch (IOException ioe)
		{
			System.out.println("Connection failed: " + ioe);
		}
	}
}
