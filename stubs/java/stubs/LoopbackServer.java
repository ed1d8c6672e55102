package stubs;

/*
 * What the STAND-IN servers share: a server socket on loopback whose connections are handed, in
 * the order they come, to Accepted.
 */

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class LoopbackServer implements Runnable
{
	private final ServerSocket server;

	LoopbackServer(int port) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * Serves, or hands on, one connection; a failure ends only that connection.
	 */
	protected abstract void Accepted(Socket s) throws IOException;

	public void Close() throws IOException
	{
		server.close();
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try
			{
				Socket s = server.accept();
				// Close may return while accept still takes a connection
				if (server.isClosed())
					s.close();
				else
					Accepted(s);
			}
			catch (IOException | RuntimeException e)
			{
				if (!server.isClosed())
					System.out.println("Connection failed: " + e);
			}
		}
	}
}
