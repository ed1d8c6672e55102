package snd;

import java.util.Arrays;
import java.util.List;

import snd.gsm.LGSMEncoder;

public class LDictationAudioSink extends LSoundSink
{
	/**
	 * 16 frames of 160 samples make 2560 PCM samples. They encode into one 528-byte cut.
	 */
	static final int GSM_BUFFER_SIZE = 16;
	static final int PCM_BUFFER_SIZE = 2560;
	private final List audioCuts;
	private int currentIndex;
	private int currentSample;
	private final short[] pcmData;
	private int pcmDataOffset;
	private final byte[] gsm;
	private final LGSMEncoder encoder;
	private final int recordMode;

	public LDictationAudioSink ( List cuts, LSoundTime pos, int _recordMode )
	{
		super(8000,1);
		audioCuts = cuts;
		currentIndex = 0;
		currentSample = 0;
		recordMode = _recordMode;
		int s = pos.GetSamples(iSampleRate);
		// END records after the last cut whatever the position
		if (recordMode == LDictation.LDICTATION_RECORDMODE_END)
			s = getLengthInSamples(cuts);
		// Seek runs before the buffers exist. This only works because Close returns at once while
		// pcmDataOffset is still 0.
		Seek(s);
		pcmData = new short[PCM_BUFFER_SIZE];
		pcmDataOffset = 0;
		gsm = new byte[33*GSM_BUFFER_SIZE];
		encoder = new LGSMEncoder();
	}

	@Override
	public void Write(short[] pcm, int off, int Samples)
	{
		// The position advances at once, although samples may sit in pcmData until 2560 have
		// collected.
		sPosition += Samples;
		while (Samples > 0)
		{
			int head = PCM_BUFFER_SIZE-pcmDataOffset;
			// Strictly greater, so input that exactly fills the buffer is encoded now instead of
			// on the next call.
			if (head > Samples)
			{
				System.arraycopy(pcm, off, pcmData, pcmDataOffset, Samples);
				pcmDataOffset += Samples;	
				break;
			}
			System.arraycopy(pcm, off, pcmData, pcmDataOffset, head);
			Samples -= head;
			off += head;
			EncodeBufferToAudioCut();
			InsertAudioCut(33*GSM_BUFFER_SIZE);
			pcmDataOffset = 0;
		}
	}

	private final void EncodeBufferToAudioCut()
	{
		for (int i = 0; i < GSM_BUFFER_SIZE; i++)
			encoder.encode(pcmData, i*160, gsm, i*33);
	}

	private final void InsertAudioCut(int bytes)
	{
		// Inside a cut, the cut is split first so the new audio lands between the halves. At
		// offset 0, the new audio goes before the current cut. Existing audio is shifted, and in
		// OVERWRITE mode as much of it as was inserted is dropped.
		if (currentSample != 0)
		{
			LDictationAudioCut currentCut = (LDictationAudioCut) audioCuts.get(currentIndex);
			// The split takes a sample index into the cut's buffer
			LDictationAudioCut ac = new LDictationAudioCut(currentCut,
				currentCut.GetStartSample() + currentSample);
			currentIndex++;
			audioCuts.add(currentIndex, ac);
		}
		LDictationAudioCut ac = new LDictationAudioCut(gsm, bytes);
		audioCuts.add(currentIndex, ac);		
		currentSample = 0;
		currentIndex++;
		int toDrop = (recordMode == LDictation.LDICTATION_RECORDMODE_OVERWRITE)
			? ac.GetLengthSamples() : 0;
		while (toDrop > 0 && currentIndex < audioCuts.size())
		{
			LDictationAudioCut next = (LDictationAudioCut) audioCuts.get(currentIndex);
			if (next.GetLengthSamples() > toDrop)
			{
				next.uStartSample += toDrop;
				break;
			}
			toDrop -= next.GetLengthSamples();
			audioCuts.remove(currentIndex);
		}
	}

	@Override
	public void Seek(int posSample)
	{
		int sample = 0;
		// Rounds down to a whole frame. For example, 1000 becomes 960.
		sPosition = (posSample / 160) * 160;
		// Pending samples are flushed as a cut at the current position before the new position is
		// located.
		Close();
		for (int i = 0; i < audioCuts.size(); i++)
		{
			LDictationAudioCut ac = (LDictationAudioCut)audioCuts.get(i);
			int cutSamplesLength = ac.GetLengthSamples();
			sample += cutSamplesLength;
			// A position on a boundary selects the earlier cut, with currentSample equal to its
			// length. A position past the total length matches no cut and leaves the index
			// unchanged.
			if (sample >= sPosition)
			{
				currentIndex = i;
				currentSample = cutSamplesLength - (sample - sPosition);
				break;
			}
		}
	}

	public List getAudioCuts()
	{
		return audioCuts;
	}
	
	@Override
	public void Close()
	{
		if (pcmDataOffset == 0) return;
		// A partial frame is padded with zeros. For example, 1000 samples give 7 frames, which is
		// 231 bytes.
		int i = pcmDataOffset / 160;
		if ((pcmDataOffset % 160) > 0)
		{
			i++;
			Arrays.fill(pcmData, pcmDataOffset, i*160, (short)0);
		}
		for (int j = 0; j < i; j++)
			encoder.encode(pcmData, j*160, gsm, j*33);
		// The flushed cut goes in at the current position, as full chunks do.
		InsertAudioCut(i*33);
		pcmDataOffset = 0;
	}

	public static int getLengthInSamples(List audioCuts)
	{
		int sample = 0;
		for (int i = 0; i < audioCuts.size(); i++)
		{
			LDictationAudioCut ac = (LDictationAudioCut)audioCuts.get(i);
			sample += (ac.uEndSample - ac.uStartSample);
		}
		return sample;
			
	}

}
