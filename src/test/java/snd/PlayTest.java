/*
 * Plays sources through LSoundPlayer and judges what was heard from the WAV the speaker line saves
 * when it closes, to the file named by the speaker.wav property. SetUp points that property at a
 * fresh file and writes half a second of tone as GSM. Play starts a player, waits for the stop
 * event and reads the WAV back. The tests cover GSM, raw and dictation sources, files that cannot
 * be opened, and seeking.
 */
package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gen.LUtil;

/**
 * Plays to the speaker stand-in, which saves what it was given to the file named by speaker.wav.
 */
public class PlayTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File speaker;
	private File gsm;

	@Before
	public void SetUp() throws Exception
	{
		speaker = new File(tmp.getRoot(), "out.wav");
		// The speaker line reads this property when it closes, so it must be set before any
		// playback.
		System.setProperty("speaker.wav", speaker.getPath());
		// Half a second of tone, 25 frames
		gsm = tmp.newFile("tone.gsm");
		LGSMAudioSink sink = new LGSMAudioSink(new FileOutputStream(gsm));
		sink.Write(Audio.Tone(440, 4000, 8000), 0, 4000);
		sink.Close();
	}

	/**
	 * Plays the source to its end and gives what the speaker was given.
	 */
	private short[] Play(LSoundSource source, Events events) throws Exception
	{
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(events);
		player.Start(source);
		assertTrue("playback ends by itself", events.AwaitStop(10));
		return Audio.ReadWav(speaker);
	}

	private void AssertTone(short[] played, int samples)
	{
		assertEquals(samples, played.length);
		// Pitch is measured away from both ends, where the tone starts and stops.
		assertEquals(440, Audio.Frequency(played, 400, samples - 800, 8000), 10);
	}

	@Test
	public void PlaysAGSMFileToItsEnd() throws Exception
	{
		Events events = new Events();
		AssertTone(Play(new LGSMAudioSource(gsm.getPath()), events), 4000);
		// 4000 samples at 8000 per second last 500 ms.
		assertEquals(500, events.LastTime());
		assertTrue(events.levels.size() >= 4);
	}

	@Test
	public void PlaysARawFileToItsEnd() throws Exception
	{
		File raw = tmp.newFile("tone.raw");
		LRawFileSink sink = new LRawFileSink(raw.getPath(), 8000, 1);
		short[] tone = Audio.Tone(440, 12000, 8000);
		sink.Write(tone, 0, 12000);
		sink.Close();
		// 12000 samples of 2 bytes in one channel make 24000 bytes, lasting 1500 ms.
		assertEquals(24000, raw.length());

		Events events = new Events();
		short[] played = Play(new LRawFileSource(raw.getPath()), events);
		assertEquals(tone.length, played.length);
		// Raw audio is not compressed, so even the last sample comes back unchanged.
		assertEquals(tone[11999], played[11999]);
		assertEquals(1500, events.LastTime());
	}

	@Test
	public void PlaysADictationsCuts() throws Exception
	{
		LDictation dictation = new LDictation();
		LUtil.GSMFile2AudioCutList(gsm, dictation.GetAudioCuts(), 10);
		// The 25-frame file gives three cuts here, and the dictation lasts the same 500 ms as the
		// file.
		assertEquals(3, dictation.GetAudioCuts().size());
		assertEquals(500, dictation.GetDuration().GetInt());

		AssertTone(Play(dictation.OpenSource(), new Events()), 4000);
		AssertTone(Play(new LDictationAudioSource(dictation.GetAudioCuts(),
			dictation.GetDurationSamples()), new Events()), 4000);
	}

	@Test
	public void FilesThatCannotBeOpenedGiveNothing() throws Exception
	{
		// Its folder does not exist, so the file can be neither read nor created.
		File missing = new File(tmp.getRoot(), "missing/none");
		List<Object> cuts = new ArrayList<Object>();
		LUtil.GSMFile2AudioCutList(missing, cuts, 10);
		assertEquals(0, cuts.size());
		short[] s = new short[320];
		// A source that could not open still reads, and gives silence.
		new LGSMAudioSource(missing.getPath()).Read(s, 0, 320);
		assertEquals(0, Audio.Rms(s, 0, 320), 0);

		// Playing ends by itself, and a sink takes nothing
		Events events = new Events();
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(events);
		player.Start(new LRawFileSource(missing.getPath()));
		assertTrue(events.AwaitStop(10));
		LRawFileSink sink = new LRawFileSink(missing.getPath(), 8000, 1);
		sink.Write(new short[160], 0, 160);
		sink.Close();
		assertFalse(missing.exists());
	}

	@Test
	public void SeekMovesThePosition() throws Exception
	{
		LDictation dictation = new LDictation();
		// Four copies make 100 frames, 16000 samples and 2000 ms.
		for (int i = 0; i < 4; i++)
			LUtil.GSMFile2AudioCutList(gsm, dictation.GetAudioCuts(), 10);
		Events events = new Events();
		LSoundPlayer player = new LSoundPlayer();
		player.SetNotify(events);
		player.Start(dictation.OpenSource());
		// Seeking to 12000 leaves the last 4000 samples, which is half a second.
		player.Seek(12000);
		assertEquals(12000, (int) player.GetPositionSample());
		assertTrue(events.AwaitStop(10));
		// The line opened at the seek plays the last half second
		AssertTone(Audio.ReadWav(speaker), 4000);
		// The reported time runs to the dictation's end: 16000 / 8000 s is 2000 ms.
		assertEquals(2000, events.LastTime());

		LDictationAudioSource source = new LDictationAudioSource(dictation.GetAudioCuts(), 16000);
		// 12100 is not on a frame edge (75 frames and 100 samples), yet the position comes back
		// exact.
		source.Seek(12100);
		assertEquals(12100, source.GetPositionSample());
		short[] rest = Audio.ReadAll(source);
		// 3900 samples remain after the seek, and the pitch is measured within them.
		assertEquals(440, Audio.Frequency(rest, 0, 3000, 8000), 10);
	}
}
