/*
 * Runs a VoiceRecordServer thread on a local port and checks what LVRSSoundSink sends to it.
 * Stored polls the folder for the single .gsm file the server wrote, which is then decoded and
 * measured. The tests cover live recording from the microphone, a URL with no port and a part last
 * frame, and a refused code or absent server that leaves nothing stored.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.VoiceRecordServer;

/**
 * Streams to the voice record server stand-in, which keeps each connection's GSM frames in a
 * file.
 */
public class VRSTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VoiceRecordServer Start(int port) throws Exception
	{
		// The third argument is the code a sink must send, and the tests pass either it or a
		// different one.
		VoiceRecordServer server = new VoiceRecordServer(port, tmp.getRoot(), "secret");
		Thread t = new Thread(server);
		// A daemon thread, so a server left running does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return server;
	}

	/**
	 * The one file the server stored, once the connection has been read to its end.
	 */
	private File Stored() throws Exception
	{
		for (int i = 0; i < 50; i++)
		{
			File[] files = tmp.getRoot().listFiles((d, name) -> name.endsWith(".gsm"));
			if (files.length == 1 && files[0].length() > 0)
			{
				// The file has begun, and a short wait lets the server finish writing it.
				Thread.sleep(100);
				return files[0];
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing stored");
	}

	@Test
	public void RecordsTheMicrophoneToTheServer() throws Exception
	{
		int port = DictationURLTest.FreePort();
		VoiceRecordServer server = Start(port);
		Audio.Microphone(tmp.newFile("in.wav"), 2, 8000);
		LVRSSoundSink sink = new LVRSSoundSink("http://localhost:" + port + "/record", "secret");
		LSoundRecorder recorder = new LSoundRecorder();
		assertTrue(recorder.Start(sink));
		Thread.sleep(1000);
		// The position is taken before Stop, so samples written between the two fall within the
		// 480-sample (three-frame) margin below.
		int samples = sink.GetPositionSample();
		recorder.Stop();
		server.Close();

		short[] back = Audio.ReadAll(new LGSMAudioSource(Stored().getPath()));
		// Decoding gives whole frames, so the expected count is rounded up to a multiple of 160;
		// for example, 1000 samples give 1120.
		assertEquals((samples + 159) / 160 * 160, back.length, 480);
		assertEquals(440, Audio.Frequency(back, 800, 6000, 8000), 10);
		assertFalse(sink.AccessCodeFailure());
	}

	@Test
	public void APortlessURLReachesPort4080AndTheTailIsKept() throws Exception
	{
		VoiceRecordServer server = Start(4080);
		LVRSSoundSink sink = new LVRSSoundSink("http://localhost", "secret");
		sink.Write(Audio.Tone(440, 1000, 8000), 0, 1000);
		sink.Close();
		server.Close();

		// Six whole frames and the last 40 samples, padded
		short[] back = Audio.ReadAll(new LGSMAudioSource(Stored().getPath()));
		assertEquals(7 * 160, back.length);
		// Samples 960 to 999 carry the tone, which shows the part last frame was sent rather than
		// dropped.
		assertTrue(Audio.Rms(back, 960, 40) > 1000);
	}

	@Test
	public void ARefusedCodeOrNoServerStoresNothing() throws Exception
	{
		int port = DictationURLTest.FreePort();
		VoiceRecordServer server = Start(port);
		// A host and port with no path
		LVRSSoundSink refused = new LVRSSoundSink("localhost:" + port, "wrong");
		// The code is already refused when the sink is constructed, before anything is written.
		assertTrue(refused.AccessCodeFailure());
		refused.Write(new short[1600], 0, 1600);
		refused.Close();
		server.Close();

		// The server is closed by now, so nothing answers, and this is not reported as a refused
		// code.
		LVRSSoundSink missing = new LVRSSoundSink("http://localhost:" + port + "/record", "secret");
		assertFalse(missing.AccessCodeFailure());
		missing.Write(new short[1600], 0, 1600);
		missing.Close();
		// This gives any late write time to land before the folder is checked.
		Thread.sleep(200);
		assertEquals(0, tmp.getRoot().listFiles((d, name) -> name.endsWith(".gsm")).length);
	}
}
