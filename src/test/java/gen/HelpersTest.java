/*
 * Checks three helpers against fixed expected values: version strings turned into comparable
 * integers, file names taken from paths, and sound times converted between seconds, milliseconds,
 * text and sample counts.
 */
package gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import snd.LSoundTime;

public class HelpersTest
{
	@Test
	public void JavaVersionsCompare()
	{
		// 1.6.0_20 must give exactly 16020, and versions in the newer numbering, such as 17.0.15
		// and 25.0.1, must still rank above 1.8.0_451 and 21.
		assertEquals(16020, LJavaVersion.stringVersionToInt("1.6.0_20"));
		assertTrue(LJavaVersion.isVersionAtLeast("1.5.0"));
		assertFalse(LJavaVersion.isVersionLessThan("1.4.2"));
		assertTrue(LJavaVersion.stringVersionToInt("17.0.15") > LJavaVersion.stringVersionToInt("1.8.0_451"));
		assertTrue(LJavaVersion.stringVersionToInt("25.0.1") > LJavaVersion.stringVersionToInt("21"));
	}

	@Test
	public void FileNameFromPath()
	{
		// Only a path with a directory before the name yields that name; a lone leading slash or a
		// bare name gives an empty string.
		assertEquals("b.gsm", LFile.GetFileNameFromPath(null, "dir/a/b.gsm"));
		assertEquals("", LFile.GetFileNameFromPath(null, "/b.gsm"));
		assertEquals("", LFile.GetFileNameFromPath(null, "b.gsm"));
	}

	@Test
	public void SoundTimeText()
	{
		// 3725.4 seconds is 1 h 2 min 5.4 s, shown as 01:02:05. 100000 samples at 8000 Hz are 12.5
		// s, so GetInt counts milliseconds, and 12500 converts back to 100000 samples.
		assertEquals("01:02:05", new LSoundTime(3725.4).GetText2());
		assertEquals(12500, new LSoundTime(100000, 8000).GetInt());
		assertEquals(100000, new LSoundTime(12500).GetSamples(8000));
	}
}
