package snd;

public class LSoundBase
{
	/**
	 * Find the current level of the buffer
	 */
	public final static short GetBufferPeak(short[] buf, int off, int sample)
	{
		// Both extremes start at 0, so an empty range returns 0 and a one-signed buffer is still
		// measured from zero.
		short iSampleMax = 0;
		short iSampleMin = 0;
		for (int i = off; i < off + sample; i++)
		{
			short s = buf[i];
			if (s >= iSampleMax)
			{
				iSampleMax = s;
				continue;
			}
			if (s < iSampleMin)
			{
				iSampleMin = s;
				continue;
			}
		}
		// A minimum of -32768 negates back to -32768 in a short, so the maximum is returned in
		// that case.
		iSampleMin = (short) -iSampleMin;
		return (short) ((iSampleMin > iSampleMax) ? iSampleMin : iSampleMax);
	}

	/**
	 * Convert a byte array to a short array 
	 */
	public final static void ByteArray2ShortArray(
		byte[] ba,
		short[] result,
		int n)
	{
		int j = 0;
		for (int i = 0; i < n; i++)
		{
			// Big-endian: the high byte comes first, and the low byte is masked to avoid sign
			// extension. Example: 0x12, 0x34 gives 0x1234. ba must hold 2n bytes.
			result[i] = (short) ((ba[j] << 8) | (ba[j + 1] & 0xFF));
			j += 2;
		}
	}

	/**
	 * Convert a short array to a byte array
	 */
	public final static void ShortArray2ByteArray(
		short[] src,
		byte[] dst,
		int n)
	{
		int j = 0;
		for (int i = 0; i < n; i++)
		{
			short s = src[i];
			// High byte first, matching the big-endian AudioFormat opened by LSoundPlayer.
			dst[j] = (byte) (s >> 8);
			j++;
			dst[j] = (byte) (s & 0xFF);
			j++;
		}
	}
}
