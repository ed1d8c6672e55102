package snd.gsm;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

/**
 * GSM 06.10 decoder: one 33-byte frame gives 160 samples of 8000 Hz mono. The coder carries its
 * state from frame to frame, so each stream needs its own instance.
 */
public class LGSMDecoder
{
	private final GSMDecoder decoder = new GSMDecoder();
	private final byte[] pcmBytes = new byte[320];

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
		for (int i = 0; i < 160; i++)
			samples[i] = (short) ((pcmBytes[2 * i] << 8) | (pcmBytes[2 * i + 1] & 0xFF));
		return samples;
	}
}
