package snd;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Records into a dictation through its sink in each mode and reads it back through OpenSource.
 * The dictation holds 8000 samples of a 440 Hz tone; recordings are of other tones.
 */
public class DictationTest
{
	private LDictation dictation;

	@Before
	public void SetUp()
	{
		dictation = new LDictation();
		Record(440, 8000, 0, LDictation.LDICTATION_RECORDMODE_INSERT);
		assertEquals(8000, dictation.GetDurationSamples());
	}

	private void Record(double hz, int samples, int position, int mode)
	{
		LSoundSink sink = dictation.OpenSink(new LSoundTime(position, 8000), mode);
		short[] tone = Audio.Tone(hz, samples, 8000);
		// In pieces, as the recorder writes
		for (int off = 0; off < samples; off += 800)
			sink.Write(tone, off, Math.min(800, samples - off));
		sink.Close();
	}

	/**
	 * Reads the whole dictation back and checks the tone between two samples.
	 */
	private void AssertTone(double hz, int from, int to)
	{
		short[] s = Audio.ReadAll(dictation.OpenSource());
		assertEquals("tone at " + from, hz, Audio.Frequency(s, from + 100, to - from - 200, 8000), hz / 10);
	}

	@Test
	public void InsertShiftsTheAudioAfterThePosition()
	{
		// 1000 rounds down to the frame at 960; 3000 samples take 19 frames, 3040 samples
		Record(1000, 3000, 1000, LDictation.LDICTATION_RECORDMODE_INSERT);
		assertEquals(11040, dictation.GetDurationSamples());
		AssertTone(440, 0, 960);
		AssertTone(1000, 960, 3520);
		AssertTone(1000, 3520, 4000);
		AssertTone(440, 4000, 11040);
		AssertTone(440, 10560, 11040);
	}

	@Test
	public void OverwriteReplacesFromThePosition()
	{
		Record(1000, 3000, 1000, LDictation.LDICTATION_RECORDMODE_INSERT);
		// Inside the part of a cut that the insert split off
		Record(2000, 1600, 4320, LDictation.LDICTATION_RECORDMODE_OVERWRITE);
		assertEquals(11040, dictation.GetDurationSamples());
		AssertTone(1000, 960, 4000);
		AssertTone(440, 4000, 4320);
		AssertTone(2000, 4320, 5920);
		AssertTone(440, 5920, 11040);

		// Running past the end lengthens the dictation: 2000 samples take 13 frames
		Record(1000, 2000, 10240, LDictation.LDICTATION_RECORDMODE_OVERWRITE);
		assertEquals(12320, dictation.GetDurationSamples());
		AssertTone(440, 5920, 10240);
		AssertTone(1000, 10240, 12240);
	}

	@Test
	public void EndRecordsAfterTheLastCutAndClearEmpties()
	{
		Record(1000, 3000, 1000, LDictation.LDICTATION_RECORDMODE_END);
		assertEquals(11040, dictation.GetDurationSamples());
		assertEquals(1380, dictation.GetDuration().GetInt());
		AssertTone(440, 0, 8000);
		AssertTone(1000, 8000, 11040);

		dictation.Clear();
		assertEquals(0, dictation.GetDurationSamples());
		assertEquals(0, dictation.GetAudioCuts().size());
	}
}
