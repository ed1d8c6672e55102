package snd;

/**
 * A cut is the sample range [uStartSample, uEndSample) over a buffer of 33-byte GSM frames, 160
 * samples each.
 */
public class LDictationAudioCut {

    int uStartSample;
    int uEndSample;
    public final byte[] Buffer;

    public LDictationAudioCut(byte[] _Buffer, int bytes) {
        uStartSample = 0;
        // Partial frame bytes are ignored for the range. For example, 100 bytes give 3 frames,
        // which is 480 samples, though all 100 bytes are copied.
        uEndSample = ((bytes / 33) * 160);
        Buffer = new byte[bytes];
        System.arraycopy(_Buffer, 0, Buffer, 0, bytes);
    }

    // Split an existing cut at the position, return the newly cut audiocut in dac
    LDictationAudioCut(LDictationAudioCut dac, int sBreakPosition) {
        // sBreakPosition is a sample index into the buffer, rounded down to a frame. For example,
        // 400 gives 66 bytes, which is 320.
        int iBreakPositionBytes = (sBreakPosition / 160) * 33;
        int sBreakPositionActual = (iBreakPositionBytes / 33) * 160;

        // Both halves share one array, so a change to its bytes shows in both.
        Buffer = dac.Buffer;					// Share buffer with source.
        uStartSample = sBreakPositionActual;	// Right part starts at the break position
        uEndSample = dac.uEndSample; 			// Copy end position from source.

        dac.uEndSample = sBreakPositionActual;	// Set left side to end.
    }

    // Start, end and length of the current audio cut in samples
    public int GetStartSample() {
        return uStartSample;
    }

    public int GetEndSample() {
        return uEndSample;
    }

    public int GetLengthSamples() {
        return uEndSample - uStartSample;
    }
}
