package snd;

import gen.LUtil;

import java.io.File;
import java.util.List;

import snd.gsm.LGSMDecoder;

/**
 * Obtains GSM audio from a file or an audio cut list and converts it to
 * PCM in frames
 *
 */
public class LGSMAudioSource extends LSoundSource
{
	// End sample
	private final int endSample;
	// Reader for GSM data
	private final FrameReader frameReader;
	// Next GSM frame
	private final byte[] gsmData;

	// Decoded Audio
	private final short[] DecodedFrame;
	private int DecodedFrameOffset;
	private int currentPosition;

	private final LGSMDecoder decoder;

	/**
	 * Create from a GSM file
	 */
	public LGSMAudioSource(String fileName)
	{
		// 8000 Hz mono. Each 33-byte GSM frame decodes to 160 samples, so a 3300-byte file gives
		// an end sample of 16000. A trailing partial frame is dropped by the integer division.
		super(8000, 1);

		// Open the GSM file
		File f = new File(fileName);
		// Calculate what the end sample should be
		endSample = (int) (160 * f.length() / 33);
		frameReader = new FileFrameReader(f);
		gsmData = new byte[33];

		DecodedFrame = new short[160];
		// An offset of 160 marks the decoded frame as used up, so the first Read decodes a fresh
		// frame.
		DecodedFrameOffset = 160;

		decoder = new LGSMDecoder();
	}

	/**
	 * Create from the audio list
	 */
	public LGSMAudioSource(List audioCuts)
	{
		super(8000, 1);

		// Calculate what the end sample should be
		endSample = LUtil.GetEndSampleForList(audioCuts);
		frameReader = new AudioCutListFrameReader(audioCuts);

		gsmData = new byte[33];
		DecodedFrame = new short[160];
		DecodedFrameOffset = 160;

		decoder = new LGSMDecoder();
	}

	/**
	 * Read in samples of PCM
	 * @param buf Short array to store samples in
	 * @param off Start offset
	 * @param Samples Number of samples to read in
	 */
	public void Read(short[] buf, int off, int Samples)
	{
		// Reading runs in three phases: the leftover of the current frame, then whole frames, then
		// part of one new frame. Example: offset 100 and 400 samples wanted gives 60 leftover, 2
		// whole frames (320), then 20 from a new frame, leaving the offset at 20.
		if (DecodedFrameOffset < 160)
		{
			// Number of samples left
			int available = 160 - DecodedFrameOffset;
			// This test is strict, so when exactly the remainder is wanted the else branch empties
			// the frame and Samples becomes 0, and no extra frame is decoded.
			if (available > Samples)
			{
				// Use up remaining and return
				System.arraycopy(DecodedFrame, DecodedFrameOffset, buf, off,
						Samples);
				DecodedFrameOffset += Samples;
				return;
			}
			else
			{
				// Use up remaining of the frame
				System.arraycopy(DecodedFrame, DecodedFrameOffset, buf, off,
						available);
				DecodedFrameOffset = 160;
				Samples -= available;
				off += available;
			}
		}

		{
			// Use up some frames
			int framesToRead = Samples / 160;
			for (int i = 0; i < framesToRead; i++)
			{
				ReadAnotherFrame();
				System.arraycopy(DecodedFrame, 0, buf, off, 160);
				off += 160;
			}
			Samples -= framesToRead * 160;
		}

		if (Samples != 0)
		{
			// Read another frame and store the unused part
			ReadAnotherFrame();
			System.arraycopy(DecodedFrame, 0, buf, off, Samples);
			// The other 160 - Samples decoded values are kept for the next Read.
			DecodedFrameOffset = Samples;
		}
	}

	/**
	 * Internal method to get another frame of audio
	 */
	private void ReadAnotherFrame()
	{
		// Past the end of the data the frame is filled with zeros, so callers get silence rather
		// than the previous frame again.
		if (frameReader.ReadFrame(gsmData) == true)
		{
			// Decode the data
			int[] d = decoder.decode(gsmData);
			// Format and store
			for (int i = 0; i < 160; i++)
				DecodedFrame[i] = (short) d[i];
		}
		else
			// Fill with silence
			for (int i = 0; i < 160; i++)
				DecodedFrame[i] = 0;
	}

	/**
	 * Seek to a given position
	 */
	public void Seek(int p)
	{
		// Seek to the nearest frame
		currentPosition = (p / 160) * 160;
		// Seeking rounds down to a frame start. For p = 500 the reader goes to 480, that frame is
		// decoded, and the offset becomes 20 so the next Read starts at sample 500.
		frameReader.Seek(currentPosition);
		ReadAnotherFrame();
		DecodedFrameOffset = p % 160;
	}

	/**
	 * Clean up
	 */
	public void Close()
	{
	}

	/**
	 * Overriden to get the correct info from GSM data
	 */
	public int GetEndSample()
	{
		return endSample;
	}

	/**
	 * Get the current sample position
	 */
	public int GetPositionSample()
	{
		// Subtracts the count of decoded samples not yet handed out (160 minus the offset) from
		// the reader's position.
		return frameReader.GetPositionSample() - (160 - DecodedFrameOffset);
	}
}
