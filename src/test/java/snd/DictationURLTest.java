/*
 * SetUp starts a server over a temporary folder on a free port and stores a GSM file of three
 * seconds of 440 Hz in it. The load test reads that file into a dictation through
 * ProcessLoadFromURL. The save test builds a dictation from the file's bytes, overwrites part of
 * it, and compares what ProcessSaveToURL stores with the bytes the cuts cover. FreePort,
 * StartServer and NEVER_STOP are also used by the GUI tests.
 */
package snd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gen.LProcess;
import gen.LProcessInterface;
import gen.LUtil;
import stubs.AudioServer;

/**
 * Loads and saves dictations through the audio server stand-in.
 */
public class DictationURLTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AudioServer server;
	private String url;

	/**
	 * Runs a process to its end, never asking it to stop.
	 */
	static final LProcessInterface NEVER_STOP = new LProcessInterface()
	{
		public boolean IsToStop()
		{
			return false;
		}

		public void SetProgress(double Progress)
		{
		}

		public void SetStatus(int iLevel, String sStatus)
		{
		}

		public boolean Wait(int ms)
		{
			return true;
		}
	};

	public static int FreePort() throws Exception
	{
		// Port 0 makes the system choose a free port, and the socket is closed before returning so
		// the server can bind that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	public static AudioServer StartServer(int port, File folder) throws Exception
	{
		AudioServer server = new AudioServer(port, folder);
		Thread t = new Thread(server);
		// A daemon thread does not keep the JVM running if Close is never reached.
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Before
	public void SetUp() throws Exception
	{
		int port = FreePort();
		server = StartServer(port, tmp.getRoot());
		url = "http://localhost:" + port + "/";
		// Three seconds of tone, 150 frames
		LGSMAudioSink sink = new LGSMAudioSink(new FileOutputStream(tmp.newFile("tone.gsm")));
		sink.Write(Audio.Tone(440, 24000, 8000), 0, 24000);
		sink.Close();
	}

	@After
	public void TearDown() throws Exception
	{
		server.Close();
	}

	@Test
	public void LoadsADictationFromAURL() throws Exception
	{
		LDictation dictation = new LDictation();
		assertEquals(LProcess.LPROCESS_COMPLETE,
			new LDictation.ProcessLoadFromURL(url + "tone.gsm", dictation).Process(NEVER_STOP));
		// The last 6 of the 150 frames are padded to a whole cut of 16 frames
		assertEquals(10 * 2560, dictation.GetDurationSamples());
		// 150 frames fill 9 cuts of 16 frames, with 6 frames left for a tenth cut. 10 cuts of 2560
		// samples make 25600 samples, against the 24000 written.
		assertEquals(10, dictation.GetAudioCuts().size());
		short[] s = Audio.ReadAll(dictation.OpenSource());
		// 22000 samples from sample 800 on lie inside the 24000 that hold the tone, away from the
		// padding.
		assertEquals(440, Audio.Frequency(s, 800, 22000, 8000), 10);

		assertEquals(LProcess.LPROCESS_FAILED,
			new LDictation.ProcessLoadFromURL(url + "missing.gsm", new LDictation()).Process(NEVER_STOP));
	}

	@Test
	public void SavesOnlyEachCutsFrames() throws Exception
	{
		LDictation dictation = new LDictation();
		byte[] file = Files.readAllBytes(new File(tmp.getRoot(), "tone.gsm").toPath());
		LUtil.GSMByteArray2AudioCutList(file, dictation.GetAudioCuts(), 50);
		// Overwriting from frame 20 for 4 frames splits the first cut
		LSoundSink sink = dictation.OpenSink(new LSoundTime(400), LDictation.LDICTATION_RECORDMODE_OVERWRITE);
		// 400 ms is 3200 samples, the start of frame 20, and 640 samples are its 4 frames.
		sink.Write(new short[640], 0, 640);
		sink.Close();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		for (Object o : dictation.GetAudioCuts())
		{
			LDictationAudioCut cut = (LDictationAudioCut) o;
			// Sample positions map to frames by dividing by 160, and each frame takes 33 bytes, so
			// this copies the byte range of the cut's own frames out of its buffer.
			expected.write(cut.Buffer, cut.GetStartSample() / 160 * 33, cut.GetLengthSamples() / 160 * 33);
		}
		// The overwrite keeps the length at 150 frames, 4950 bytes.
		assertEquals(150 * 33, expected.size());

		assertEquals(LProcess.LPROCESS_COMPLETE,
			new LDictation.ProcessSaveToURL(url + "saved/d.gsm", dictation).Process(NEVER_STOP));
		byte[] stored = Files.readAllBytes(new File(tmp.getRoot(), "saved/d.gsm").toPath());
		assertArrayEquals(expected.toByteArray(), stored);
		// The first 660 bytes are the 20 frames before the overwrite, so they must match the
		// original file byte for byte.
		assertArrayEquals(Arrays.copyOf(file, 660), Arrays.copyOf(stored, 660));

		// With the server closed, the same save must report failure.
		server.Close();
		assertEquals(LProcess.LPROCESS_FAILED,
			new LDictation.ProcessSaveToURL(url + "saved/d.gsm", dictation).Process(NEVER_STOP));
	}
}
