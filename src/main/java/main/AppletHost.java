package main;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Hosts an applet in a window, as an applet viewer does. Parameters come from NAME=value
 * arguments, as a page's param tags would give them, and the working directory is the document
 * and code base. Leaving the page ("_self") or closing the window stops and destroys the applet
 * and closes its windows.
 */
class AppletHost implements AppletStub, AppletContext
{
	private final Applet applet;
	private final JFrame frame;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private boolean bActive = false;

	AppletHost(Applet _applet, String title, int width, int height, String[] args)
	{
		applet = _applet;
		// Parameter names are not case sensitive
		for (String arg : args)
		{
			int index = arg.indexOf('=');
			if (index > 0)
				parameters.put(arg.substring(0, index).toUpperCase(), arg.substring(index + 1));
		}
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(width, height));

		frame = new JFrame(title);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				Leave();
			}
		});
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);

		applet.init();
		bActive = true;
		applet.start();
	}

	private void Leave()
	{
		if (!bActive)
			return;
		bActive = false;
		applet.stop();
		applet.destroy();
		// The frame and the windows the applet opened, such as its dialogs
		for (Window w : Window.getOwnerlessWindows())
			w.dispose();
	}

	// AppletStub
	public boolean isActive()
	{
		return bActive;
	}

	public URL getDocumentBase()
	{
		try
		{
			return new File(System.getProperty("user.dir")).toURI().toURL();
		}
		catch (MalformedURLException mue)
		{
			return null;
		}
	}

	public URL getCodeBase()
	{
		return getDocumentBase();
	}

	public String getParameter(String name)
	{
		return parameters.get(name.toUpperCase());
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	// AppletContext
	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	/**
	 * Prints the page to open; opening one in "_self" leaves this page.
	 */
	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument " + url + " " + target);
		if (target.equals("_self"))
			Leave();
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Applet getApplet(String name)
	{
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showStatus(String status)
	{
	}

	public void setStream(String key, InputStream stream)
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return Collections.<String>emptyIterator();
	}
}
