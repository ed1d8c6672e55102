/*
 * Abstract provider of 16-bit samples whose rate and channel count are fixed at construction.
 * Subclasses supply Read and the current and end positions in samples. GetPosition, GetEnd and the
 * LSoundTime overload of Seek convert between sample counts and millisecond times using the stored
 * rate.
 */
package snd;

public abstract class LSoundSource {
	private int iSampleRate;
	private int nChans;

	protected LSoundSource(int _iSampleRate, int _nChans) {
		iSampleRate = _iSampleRate;
		nChans = _nChans;
	}

	public abstract void Read(short[] buf, int off, int Samples);

	public abstract int GetPositionSample();

	public abstract int GetEndSample();

	public void Seek(int Position) {
	};

	public boolean IsStreaming() {
		return false;
	}

	/**
	 * The default sleeps for the whole timeout and swallows any interruption, so a caller always
	 * waits the full time.
	 */
	public void WaitForStreamingData(int TimeOutMS) {
		try {
			Thread.sleep(TimeOutMS);
		} catch (Exception e) {
		}
	};

	public void Close() {
	}

	public int GetSampleRate() {
		return iSampleRate;
	}

	public int GetChannels() {
		return nChans;
	}

	public LSoundTime GetPosition() {
		return new LSoundTime(GetPositionSample(), GetSampleRate());
	}

	public LSoundTime GetEnd() {
		return new LSoundTime(GetEndSample(), GetSampleRate());
	}

	public void Seek(LSoundTime stPosition) {
		Seek(stPosition.GetSamples(iSampleRate));
	};

}
