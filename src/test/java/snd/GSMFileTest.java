/*
 * Writes a tone through LGSMAudioSink in two uneven chunks and checks that the file holds whole
 * 33-byte frames. It then reads the file back with LGSMAudioSource and compares loudness and pitch
 * with the tone that went in.
 */
package snd;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GSMFileTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ToneComesBackThroughAGSMFile() throws Exception
	{
		File f = tmp.newFile("tone.gsm");
		short[] tone = Audio.Tone(440, 8000, 8000);
		LGSMAudioSink sink = new LGSMAudioSink(new FileOutputStream(f));
		// 5000 is not a multiple of 160, so the sink must carry a part frame over into the next
		// Write.
		sink.Write(tone, 0, 5000);
		sink.Write(tone, 5000, 2950);
		sink.Close();
		// 7950 samples: 49 whole frames and a padded last one
		assertEquals(50 * 33, f.length());

		LGSMAudioSource source = new LGSMAudioSource(f.getPath());
		// The padded last frame counts whole: 50 frames of 160 samples make 8000.
		assertEquals(8000, source.GetEndSample());
		short[] back = Audio.ReadAll(source);
		assertEquals(Audio.Rms(tone, 800, 6000), Audio.Rms(back, 800, 6000), 1500);
		assertEquals(440, Audio.Frequency(back, 800, 6000, 8000), 10);
	}
}
