/*
 * Builds test audio and measures it. Tones are written to WAV files, and Microphone publishes such
 * a file's path in the microphone.wav property. WAV files and sound sources are read back as
 * sample arrays, and Rms and Frequency measure a span of samples.
 */
package snd;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Test helper: tones, WAV files for the sound device stand-in, and measures of what comes back.
 */
public class Audio
{
	public static short[] Tone(double hz, int samples, int rate)
	{
		short[] s = new short[samples];
		// Amplitude 8000 is about a quarter of the 16-bit range of 32767, so the tone never clips.
		for (int i = 0; i < samples; i++)
			s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
		return s;
	}

	public static File WriteWav(File f, short[] s, int rate) throws Exception
	{
		byte[] b = new byte[s.length * 2];
		LSoundBase.ShortArray2ByteArray(s, b, s.length);
		// 16-bit signed mono at the given rate, big-endian; the length is counted in sample
		// frames, which in mono is one per sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b),
			new AudioFormat(rate, 16, 1, true, true), s.length), AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/**
	 * Points the microphone stand-in at a WAV file of a 440 Hz tone.
	 */
	public static void Microphone(File f, int seconds, int rate) throws Exception
	{
		System.setProperty("microphone.wav", WriteWav(f, Tone(440, seconds * rate, rate), rate).getPath());
	}

	public static short[] ReadWav(File f) throws Exception
	{
		AudioInputStream ais = AudioSystem.getAudioInputStream(f);
		// Whatever the file holds, the samples are converted to 16-bit signed big-endian mono at
		// the file's own rate before they are split into shorts.
		AudioFormat be = new AudioFormat(ais.getFormat().getSampleRate(), 16, 1, true, true);
		byte[] b = AudioSystem.getAudioInputStream(be, ais).readAllBytes();
		short[] s = new short[b.length / 2];
		LSoundBase.ByteArray2ShortArray(b, s, s.length);
		return s;
	}

	public static short[] ReadAll(LSoundSource src)
	{
		short[] s = new short[src.GetEndSample()];
		src.Read(s, 0, s.length);
		return s;
	}

	public static double Rms(short[] s, int off, int len)
	{
		double sum = 0;
		for (int i = off; i < off + len; i++)
			sum += (double) s[i] * s[i];
		// The max with 1 keeps a zero length from dividing by zero; the result is then 0.
		return Math.sqrt(sum / Math.max(1, len));
	}

	/**
	 * The frequency in Hz, counted by rising zero crossings.
	 */
	public static double Frequency(short[] s, int off, int len, int rate)
	{
		int crossings = 0;
		// Counts each step from a negative sample to a zero or positive one.
		for (int i = off + 1; i < off + len; i++)
			if (s[i - 1] < 0 && s[i] >= 0)
				crossings++;
		// Crossings per sample times the rate: 220 rising crossings in 4000 samples at 8000 Hz
		// give 440 Hz.
		return crossings * (double) rate / len;
	}
}
