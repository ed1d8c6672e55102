/*
 * Abstract destination for recorded 16-bit samples, with sample rate and channel count fixed at
 * construction. Subclasses implement Write and Close and keep sPosition current, which
 * GetPositionSample reports.
 */
package snd;

public abstract class LSoundSink
{

	protected int iSampleRate;
	protected int nChans;
	protected int sPosition;

	public LSoundSink(int _iSampleRate, int _nChans)
	{
		iSampleRate = _iSampleRate;
		nChans = _nChans;
	}

	public int GetPositionSample()
	{
		return sPosition;
	}

	public int GetSampleRate()
	{
		return iSampleRate;
	}

	public int GetChannels()
	{
		return nChans;
	}

	abstract public void Write(short[] buf, int off, int Samples);

	abstract public void Close();

	public void Seek(LSoundTime stPosition)
	{
	    Seek(stPosition.GetSamples(iSampleRate));   
	};
	
	/**
	 * The base version does nothing, so only overriding sinks actually seek.
	 */
	public void Seek(int Position) 
	{
	};

	public boolean IsStreaming()
	{
		return false;
	}

}
