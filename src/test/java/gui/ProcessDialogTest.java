/*
 * A background thread keeps posting silent frames to the server's live path, so the download that
 * RunAndStop starts keeps receiving audio and does not end by itself. RunAndStop starts Run from
 * the event thread and polls until the titled dialog shows and audio has arrived. It then checks
 * the labels and progress bar, posts the stopping event and reads Run's result. For each of the
 * three ways of stopping, Run is expected to return false and the dialog to be hidden.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import snd.DictationURLTest;
import snd.LDictation;
import snd.LHTTPSoundSink;
import stubs.AudioServer;

/**
 * Downloads a live stream, which never ends, under LProcessDialog, and stops it from the dialog.
 */
public class ProcessDialogTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AudioServer server;
	private String url;
	/**
	 * Volatile, so the posting thread sees the false set in TearDown, leaves its loop and closes
	 * the sink.
	 */
	private volatile boolean posting = true;

	@Before
	public void SetUp() throws Exception
	{
		int port = DictationURLTest.FreePort();
		server = DictationURLTest.StartServer(port, tmp.getRoot());
		url = "http://localhost:" + port + "/live";
		final LHTTPSoundSink sink = new LHTTPSoundSink(url);
		new Thread(() ->
		{
			while (posting)
			{
				// 160 zero samples every 20 ms come to 8000 samples a second, the rate of an 8000
				// Hz stream.
				sink.Write(new short[160], 0, 160);
				try
				{
					Thread.sleep(20);
				}
				catch (InterruptedException ie)
				{
				}
			}
			sink.Close();
		}).start();
	}

	@After
	public void TearDown() throws Exception
	{
		posting = false;
		server.Close();
	}

	/**
	 * Runs the download under a dialog on the event thread, stops it with the event that stop
	 * makes from the dialog, and gives what Run returned.
	 */
	private boolean RunAndStop(Function<JDialog, AWTEvent> stop) throws Exception
	{
		final CompletableFuture<Boolean> result = new CompletableFuture<Boolean>();
		final LDictation dictation = new LDictation();
		// Run is entered on the event thread and its return value completes the future. It does
		// not return while the dialog is up, as the isDone check below shows, so the test thread
		// stays free to find the dialog and post events.
		SwingUtilities.invokeLater(() -> result.complete(new LProcessDialog(new JFrame())
			.Run(new LDictation.ProcessLoadFromURL(url, dictation), "Loading")));

		JDialog dialog = null;
		// Polls every 50 ms, up to about five seconds, until the dialog is showing and the
		// dictation holds at least two audio cuts. This shows the download is under way before it
		// is stopped.
		for (int i = 0; i < 100 && (dialog == null || dictation.GetAudioCuts().size() < 2); i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Loading".equals(((JDialog) w).getTitle()))
					dialog = (JDialog) w;
		}
		assertTrue(dialog != null);
		assertEquals("Downloading File: " + url, Find(dialog, JLabel.class, 0).getText());
		assertEquals("Please wait...", Find(dialog, JLabel.class, 1).getText());
		assertTrue(Find(dialog, JProgressBar.class, 0).isShowing());
		assertFalse(result.isDone());

		// The event goes through the system queue, as real input does, so the dialog's own
		// listeners handle it on the event thread.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(stop.apply(dialog));
		// A stop that is not honoured fails here after five seconds instead of hanging the test.
		boolean ran = result.get(5, TimeUnit.SECONDS);
		assertFalse(dialog.isShowing());
		return ran;
	}

	/**
	 * Counts matching children in order, and index drops only on a match. For a JDialog with no
	 * match among its direct children, the search goes on into the content pane with the count
	 * that is left. Otherwise it throws AssertionError.
	 */
	private static <T extends Component> T Find(Container c, Class<T> type, int index)
	{
		for (Component child : c.getComponents())
			if (type.isInstance(child) && index-- == 0)
				return type.cast(child);
		if (c instanceof JDialog)
			return Find(((JDialog) c).getContentPane(), type, index);
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void CancelEscapeOrClosingStopsTheProcess() throws Exception
	{
		// Each call starts a fresh download. The three stops are a click on the first button,
		// Escape pressed on it, and a window closing.
		assertFalse(RunAndStop(d -> new MouseEvent(Find(d, JButton.class, 0), MouseEvent.MOUSE_CLICKED,
			System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertFalse(RunAndStop(d -> new KeyEvent(Find(d, JButton.class, 0), KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		assertFalse(RunAndStop(d -> new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
	}
}
