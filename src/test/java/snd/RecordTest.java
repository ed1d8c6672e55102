package snd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records the microphone stand-in, which plays in the file named by microphone.wav.
 */
public class RecordTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Events Record(LSoundRecorder recorder, LSoundSink sink, int ms, boolean muteFirstHalf)
		throws Exception
	{
		Events events = new Events();
		recorder.SetNotify(events);
		// Muted from the first read on
		if (muteFirstHalf)
			recorder.Mute();
		assertTrue(recorder.Start(sink));
		if (muteFirstHalf)
		{
			Thread.sleep(ms / 2);
			assertEquals(0, sink.GetPositionSample());
			recorder.Unmute();
			ms -= ms / 2;
		}
		Thread.sleep(ms);
		// Lets the notifications already posted to the event thread arrive
		SwingUtilities.invokeAndWait(() -> {});
		recorder.Stop();
		return events;
	}

	@Test
	public void RecordsTheMicrophoneIntoAGSMFile() throws Exception
	{
		Audio.Microphone(tmp.newFile("in.wav"), 2, 8000);
		File gsm = tmp.newFile("rec.gsm");
		Events events = Record(new LSoundRecorder(), new LGSMAudioSink(new FileOutputStream(gsm)), 1000, false);

		// A second is 50 frames of 33 bytes, give or take the thread's start and stop
		assertEquals(50 * 33, gsm.length(), 8 * 33);
		short[] back = Audio.ReadAll(new LGSMAudioSource(gsm.getPath()));
		assertEquals(440, Audio.Frequency(back, 800, 6000, 8000), 10);
		assertTrue(events.LastTime() >= 900);
		// The tone's peak of 8000 is about 0 dB, where 8192 stands
		assertEquals(0, (int) Collections.max(events.levels), 1);
	}

	@Test
	public void NothingIsWrittenWhileMuted() throws Exception
	{
		Audio.Microphone(tmp.newFile("in.wav"), 2, 8000);
		File gsm = tmp.newFile("rec.gsm");
		Events events = Record(new LSoundRecorder(), new LGSMAudioSink(new FileOutputStream(gsm)), 1000, true);

		assertEquals(25 * 33, gsm.length(), 8 * 33);
		assertEquals(-127, (int) events.levels.get(0));
		// Levels come back once unmuted (the read that Stop cuts short may report -127 last)
		assertEquals(0, (int) Collections.max(events.levels), 1);
	}

	@Test
	public void FallsBackToTheDevicesRateAndConvertsTo8000() throws Exception
	{
		Audio.Microphone(tmp.newFile("in16k.wav"), 2, 16000);
		File raw = tmp.newFile("rec.raw");
		LSoundRecorder recorder = new LSoundRecorder();
		Events events = Record(recorder, new LRawFileSink(raw.getPath(), 8000, 1), 1000, false);

		assertEquals(8000 * 2, raw.length(), 1600);
		assertTrue(events.LastTime() >= 900);
		short[] back = Audio.ReadAll(new LRawFileSource(raw.getPath()));
		assertEquals(440, Audio.Frequency(back, 800, 6000, 8000), 10);

		// Then a sink at the device's own rate opens it directly and is not converted
		File raw16k = tmp.newFile("rec16k.raw");
		Record(recorder, new LRawFileSink(raw16k.getPath(), 16000, 1), 1000, false);
		assertEquals(16000 * 2, raw16k.length(), 3200);
		back = Audio.ReadAll(new LRawFileSource(raw16k.getPath()));
		assertEquals(440, Audio.Frequency(back, 1600, 12000, 16000), 10);
	}
}
