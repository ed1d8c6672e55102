package snd.gsm;

import org.tritonus.lowlevel.gsm.Encoder;

/**
 * GSM 06.10 encoder: 160 samples of 8000 Hz mono make one 33-byte frame. The coder carries its
 * state from frame to frame, so each stream needs its own instance.
 */
public class LGSMEncoder
{
	private final Encoder encoder = new Encoder();
	private final short[] pcmFrame = new short[160];
	private final byte[] gsmFrame = new byte[33];

	/**
	 * Encodes the 160 samples of src into the 33 bytes of result.
	 */
	public void encode(short[] src, byte[] result)
	{
		encoder.encode(src, result);
	}

	/**
	 * The same, reading the samples at pcmOff and writing the frame at gsmOff.
	 */
	public void encode(short[] pcm, int pcmOff, byte[] gsm, int gsmOff)
	{
		System.arraycopy(pcm, pcmOff, pcmFrame, 0, 160);
		encoder.encode(pcmFrame, gsmFrame);
		System.arraycopy(gsmFrame, 0, gsm, gsmOff, 33);
	}
}
