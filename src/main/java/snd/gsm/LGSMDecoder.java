package snd.gsm;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

import snd.LSoundBase;

/**
 * GSM 06.10 decoder: one 33-byte frame gives 160 samples of 8000 Hz mono. The coder carries its
 * state from frame to frame, so each stream needs its own instance.
 */
public class LGSMDecoder
{
	private final GSMDecoder decoder = new GSMDecoder();
	private final byte[] pcmBytes = new byte[320];
	private final short[] pcm = new short[160];

	/**
	 * Returns the 160 samples of the frame; a frame that is not GSM (zero padding, say) gives
	 * silence.
	 */
	public int[] decode(byte[] frame)
	{
		int[] samples = new int[160];
		try
		{
			decoder.decode(frame, 0, pcmBytes, 0, true);
		}
		catch (InvalidGSMFrameException igfe)
		{
			return samples;
		}
		LSoundBase.ByteArray2ShortArray(pcmBytes, pcm, 160);
		for (int i = 0; i < 160; i++)
			samples[i] = pcm[i];
		return samples;
	}
}
