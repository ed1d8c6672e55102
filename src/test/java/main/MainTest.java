/*
 * Each test starts the program through Main.main with NAME=value arguments and takes the Main
 * panel from the first showing frame that holds one. It then drives the program only through
 * posted events or doClick on the event thread. Standard output is captured, because leaving or
 * opening a page shows up as a printed showDocument line and the end of an upload as a POST /live
 * ended line. SetUp points the microphone at a 30-second tone and the speaker at a file in the
 * temporary folder. TearDown closes every frame that is still displayable before it restores
 * output and closes the server.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gui.LDBDisplay;
import snd.Audio;
import snd.DictationURLTest;
import stubs.AudioServer;

/**
 * Starts the program as its main does, with the audio server and sound device stand-ins, and
 * works it through its own controls. Rows: 0 title, 1 menu bar, 2 toolbar, 3 buttons,
 * 4 billboard, 5 Out meter, 6 In meter.
 */
public class MainTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AudioServer server;
	private int port;
	private String live;
	private File speaker;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void SetUp() throws Exception
	{
		port = DictationURLTest.FreePort();
		server = DictationURLTest.StartServer(port, tmp.getRoot());
		live = "http://localhost:" + port + "/live";
		// 30 seconds at 8000 Hz is 240000 samples of a 440 Hz tone, longer than any test here
		// runs.
		Audio.Microphone(tmp.newFile("in.wav"), 30, 8000);
		speaker = new File(tmp.getRoot(), "out.wav");
		// StreamsBothWays reads the played audio back from this file once it exists.
		System.setProperty("speaker.wav", speaker.getPath());
		stdout = System.out;
		System.setOut(new PrintStream(output, true));
	}

	@After
	public void TearDown() throws Exception
	{
		// Closing events, not dispose, so each frame goes through the program's own leave path.
		// The half-second sleep lets them run before output is restored and the server closed.
		for (Frame f : Frame.getFrames())
			if (f.isDisplayable())
				Post(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		Thread.sleep(500);
		System.setOut(stdout);
		server.Close();
	}

	private static void Post(java.awt.AWTEvent e)
	{
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}

	private static void Click(Component c)
	{
		Post(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false,
			MouseEvent.BUTTON1));
	}

	/**
	 * 100 tries 50 ms apart, about five seconds, before the test fails.
	 */
	private static void Until(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static JFrame FrameOf(Main main)
	{
		return (JFrame) SwingUtilities.getWindowAncestor(main);
	}

	/**
	 * Starts the program and waits until its controls are made.
	 */
	private Main Start(String... args) throws Exception
	{
		Main.main(args);
		// A one-element array, because the lambda below cannot assign a local variable.
		Main[] main = new Main[1];
		Until(() ->
		{
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f instanceof JFrame
					&& ((JFrame) f).getContentPane().getComponent(0) instanceof Main)
					main[0] = (Main) ((JFrame) f).getContentPane().getComponent(0);
			// Seven children means rows 0 to 6 are all built.
			return main[0] != null && main[0].getContentPane().getComponentCount() == 7;
		});
		// InitDialog has ended
		SwingUtilities.invokeAndWait(() -> {});
		return main[0];
	}

	private static Component Row(Main main, int row, int index)
	{
		// Rows 2, 3, 5 and 6 are containers, and index picks a child inside one; for example, 1 is
		// the meter in rows 5 and 6.
		return ((Container) main.GetControlItem(row)).getComponent(index);
	}

	/**
	 * How much of a level meter is lit.
	 */
	private static int Lit(Main main, int row) throws Exception
	{
		// Paints the meter into an image on the event thread and counts the pure green pixels
		// along its middle row. The tests treat more than 50 as a live signal and 0 as none.
		LDBDisplay meter = (LDBDisplay) Row(main, row, 1);
		BufferedImage image = new BufferedImage(meter.getWidth(), meter.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> meter.paint(image.getGraphics()));
		int lit = 0;
		for (int x = 0; x < image.getWidth(); x++)
			if ((image.getRGB(x, image.getHeight() / 2) & 0xFFFFFF) == 0x00FF00)
				lit++;
		return lit;
	}

	private String Output()
	{
		return output.toString();
	}

	@Test
	public void OpensWithEveryRowAndTheToolbar() throws Exception
	{
		File icon = tmp.newFile("home.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", icon);
		// Each BUTTON_ parameter holds |-separated values, one per toolbar button, matched by
		// position: here Home and Help, both with the 16-pixel icon.
		Main main = Start("BUTTON_TEXT=Home|Help", "BUTTON_IMG=" + icon.toURI() + "|" + icon.toURI(),
			"BUTTON_TOOLTIP=Go home|Get help");

		Rectangle applet = new Rectangle(0, 0, main.getWidth(), main.getHeight());
		for (int row = 0; row < 7; row++)
		{
			Rectangle r = main.GetControlItem(row).getBounds();
			// Every row must have a height and lie inside the applet's bounds.
			assertTrue("row " + row, r.height > 0 && applet.contains(r));
		}
		assertEquals("Conduit", ((JLabel) main.GetControlItem(0)).getText());
		JMenuBar menu = (JMenuBar) main.GetControlItem(1);
		assertEquals("File", menu.getMenu(0).getText());
		assertEquals("Help", menu.getMenu(1).getText());
		assertEquals("Disconnect", ((AbstractButton) Row(main, 3, 0)).getText());
		assertEquals("Mute", ((AbstractButton) Row(main, 3, 1)).getText());

		JToolBar toolBar = (JToolBar) Row(main, 2, 0);
		assertEquals(2, toolBar.getComponentCount());
		AbstractButton help = (AbstractButton) toolBar.getComponent(1);
		assertEquals("Help", help.getText());
		assertEquals("Get help", help.getToolTipText());
		assertEquals(16, help.getIcon().getIconHeight());
		// The toolbar's row must be at least as tall as the toolbar, so the Help button is not
		// clipped.
		assertTrue(help.isShowing() && main.GetControlItem(2).getHeight() >= toolBar.getHeight());

		// All three BUTTON_ parameters are needed
		Post(new WindowEvent(FrameOf(main), WindowEvent.WINDOW_CLOSING));
		// The first frame must be disposed before a second copy starts, so Start does not pick up
		// the old Main.
		Until(() -> !FrameOf(main).isDisplayable());
		Main bare = Start("BUTTON_TEXT=Home", "BUTTON_TOOLTIP=Go home");
		// Without BUTTON_IMG no toolbar buttons are made, even though the text and tooltip are
		// given.
		assertEquals(0, ((Container) Row(bare, 2, 0)).getComponentCount());
	}

	@Test
	public void StreamsBothWaysUntilTheWindowCloses() throws Exception
	{
		Main main = Start("AUDIO_UPLOAD_URL=" + live, "AUDIO_DOWNLOAD_URL=" + live);
		// Both meters lit means audio goes up from the microphone and comes back down; the extra
		// second lets more tone reach the speaker.
		Until(() -> Lit(main, 6) > 50 && Lit(main, 5) > 50);
		Thread.sleep(1000);

		Post(new WindowEvent(FrameOf(main), WindowEvent.WINDOW_CLOSING));
		Until(() -> !FrameOf(main).isDisplayable());
		// The upload must end once the window closes, and the speaker file must exist, before it
		// is read.
		Until(() -> Output().contains("POST /live ended"));
		Until(() -> speaker.exists());
		// The microphone's tone came back through the server
		short[] played = Audio.ReadWav(speaker);
		assertTrue(played.length > 8000);
		// Measures half a second, 4000 samples ending 800 before the end of what was played, which
		// must be within 10 Hz of 440.
		assertEquals(440, Audio.Frequency(played, played.length - 4800, 4000, 8000), 10);
	}

	@Test
	public void MuteStopsTheUploadUntilClickedAgain() throws Exception
	{
		Main main = Start("AUDIO_UPLOAD_URL=" + live);
		// A second client reads the live path raw, so the test sees whether uploaded frames still
		// reach the server.
		try (Socket listener = new Socket("localhost", port))
		{
			listener.getOutputStream().write("GET /live HTTP/1.0\r\n\r\n".getBytes());
			InputStream in = listener.getInputStream();
			// The live header
			in.readNBytes(44);
			// Waits for the input meter and for some audio, and discards what has arrived so far.
			Until(() -> Lit(main, 6) > 50 && in.skip(in.available()) > 0);

			// As a key or a drag does, through the toggle's own selection, with no mouse click
			AbstractButton mute = (AbstractButton) Row(main, 3, 1);
			// doClick on the event thread drives the toggle's own selection instead of a posted
			// mouse event.
			SwingUtilities.invokeLater(() -> mute.doClick());
			// Once the meter is dark, bytes already in flight are drained; half a second later
			// nothing new may have come and the meter must still be dark.
			Until(() -> Lit(main, 6) == 0);
			in.skip(in.available());
			Thread.sleep(500);
			assertEquals(0, in.available());
			assertEquals(0, Lit(main, 6));

			SwingUtilities.invokeLater(() -> mute.doClick());
			// Unmuting must light the meter again and bring more than ten 33-byte frames, 330
			// bytes.
			Until(() -> Lit(main, 6) > 50 && in.available() > 33 * 10);
		}
	}

	@Test
	public void DisconnectCloseAndTheFirstToolbarButtonLeaveThePage() throws Exception
	{
		String home = "http://localhost/home.html";
		// FILE_MAIN_URL is the page that leaving goes to. Each of the three ways must print
		// showDocument for it with _self, close the frame and end the upload.
		String[] args = { "AUDIO_UPLOAD_URL=" + live, "AUDIO_DOWNLOAD_URL=" + live, "FILE_MAIN_URL=" + home,
			"BUTTON_TEXT=Home", "BUTTON_IMG=gfx/splash.png", "BUTTON_TOOLTIP=Go home" };
		for (int way = 0; way < 3; way++)
		{
			Main main = Start(args);
			Until(() -> Lit(main, 6) > 0);
			// Cleared so the showDocument line checked below comes from this way only.
			output.reset();
			// Way 0 clicks Disconnect, way 1 the File menu's second item, and way 2 the first
			// toolbar button.
			if (way == 0)
				Click(Row(main, 3, 0));
			else if (way == 1)
				SwingUtilities.invokeLater(() -> ((JMenuBar) main.GetControlItem(1)).getMenu(0).getItem(1).doClick());
			else
				Click(((Container) Row(main, 2, 0)).getComponent(0));
			Until(() -> !FrameOf(main).isDisplayable());
			assertTrue(Output().contains("showDocument " + home + " _self"));
			Until(() -> Output().contains("POST /live ended"));
		}

		// With no FILE_MAIN_URL, Disconnect does nothing
		Main main = Start("AUDIO_UPLOAD_URL=" + live);
		output.reset();
		Click(Row(main, 3, 0));
		// Half a second for any effect to show, before checking that the frame is still up and
		// nothing was printed.
		Thread.sleep(500);
		assertTrue(FrameOf(main).isShowing());
		assertFalse(Output().contains("showDocument"));
	}

	@Test
	public void WithNoServerTheMicrophoneIsMeteredAndTheWindowCloses() throws Exception
	{
		// A port found free a moment ago with nothing listening on it, so both connections fail.
		String none = "http://localhost:" + DictationURLTest.FreePort() + "/live";
		Main main = Start("AUDIO_UPLOAD_URL=" + none, "AUDIO_DOWNLOAD_URL=" + none);
		// With both connections failing, the microphone meter must still light and the window must
		// still close.
		Until(() -> Lit(main, 6) > 50);
		Post(new WindowEvent(FrameOf(main), WindowEvent.WINDOW_CLOSING));
		Until(() -> !FrameOf(main).isDisplayable());
	}

	@Test
	public void HelpOpensTheHelpPageAndAboutShowsTheBox() throws Exception
	{
		Main main = Start("FILE_HELP_URL=http://localhost/help.html");
		JMenuBar menu = (JMenuBar) main.GetControlItem(1);
		SwingUtilities.invokeAndWait(() -> menu.getMenu(1).getItem(0).doClick());
		// Help opens in _blank, so the program's page is not left and its frame keeps showing.
		assertTrue(Output().contains("showDocument http://localhost/help.html _blank"));
		assertTrue(FrameOf(main).isShowing());

		// invokeLater, so the test thread is not held while the box is shown and can go on to find
		// it.
		SwingUtilities.invokeLater(() -> menu.getMenu(1).getItem(1).doClick());
		JDialog[] about = new JDialog[1];
		Until(() ->
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					about[0] = (JDialog) w;
			return about[0] != null;
		});
		// The splash image sets the box's width
		assertEquals(300, about[0].getContentPane().getComponent(0).getPreferredSize().width);
		Container buttons = (Container) about[0].getContentPane().getComponent(1);
		// The box's first button closes it.
		Click(buttons.getComponent(0));
		Until(() -> !about[0].isShowing());

		// Leaving the page closes the hidden box too, so nothing keeps the program running
		Post(new WindowEvent(FrameOf(main), WindowEvent.WINDOW_CLOSING));
		Until(() -> !FrameOf(main).isDisplayable());
		// Every window, the hidden box included, must stop being displayable.
		Until(() -> Arrays.stream(Window.getWindows()).noneMatch(Window::isDisplayable));
	}

	@Test
	public void BillboardShowsItsLinesInTurn() throws Exception
	{
		Main main = Start();
		JLabel billboard = (JLabel) main.GetControlItem(4);
		// Timeline from when the first line appears: still showing at 6 s, the second line at 8.5
		// s, and the third at 16.5 s.
		Until(() -> billboard.getText().startsWith("Conduit v 0.01"));
		Thread.sleep(6000);
		assertTrue(billboard.getText().startsWith("Conduit v 0.01"));
		Thread.sleep(2500);
		assertTrue(billboard.getText().startsWith("Download more software"));
		Thread.sleep(8000);
		assertTrue(billboard.getText().startsWith("Click to go to"));
	}
}
