package snd;

import java.util.Arrays;
import java.util.List;

import snd.gsm.LGSMDecoder;

public class LDictationAudioSource extends LSoundSource
{
	private final List lAudioCuts; // Audio Cuts
	LDictationAudioCut dac;
	private int iCurrentIndex;
	private int iCurrentOffset;
	private int iCurrentEnd;
	private int sPosition;	// position in samples
	private int sEnd;
	private short[] DecodedFrame;
	private int sDecodedOffset;
	private final byte[] gsmFrame;
	private final LGSMDecoder decoder;

	public LDictationAudioSource ( List _lAudioCuts, int _sEnd ) 
	{
		super(8000,1);

		lAudioCuts = _lAudioCuts;
		iCurrentIndex = 0;
		iCurrentOffset = 0;
		iCurrentEnd = 0;
		if ( iCurrentIndex < lAudioCuts.size() ) 
		{
			dac = (LDictationAudioCut) lAudioCuts.get(iCurrentIndex);
			// Frame byte offsets within the shared buffer are frame index times 33.
			iCurrentOffset = ((dac.GetStartSample()/160)*33);
			iCurrentEnd = ((dac.GetEndSample()/160)*33);
		}
		sPosition = 0;
		// sEnd is reported as given. Read stops only at the end of the cut list.
		sEnd = _sEnd;
		DecodedFrame = new short[160];
		// 160 marks the frame as used up, so the first Read moves to a frame.
		sDecodedOffset = 160;
		gsmFrame = new byte[33];
		decoder = new LGSMDecoder();
	}

	@Override
	public void Read ( short[] Buffer, int off, int Samples )
	{
		int sToDo;
		sPosition += Samples;
		while (Samples > 0)
		{
			// do we have samples ?
			if ( sDecodedOffset < 160 )
			{
				// Copies what remains of the current frame, up to the number of samples requested.
				sToDo = 160 - sDecodedOffset;
				if(sToDo > Samples) sToDo = Samples;
				System.arraycopy(DecodedFrame, sDecodedOffset, Buffer, off, sToDo);
				sDecodedOffset += sToDo;
				off += sToDo;
				Samples -= sToDo;
				if (Samples <= 0)
				{
					break;
				}
			}

			// EOF
			while ((iCurrentOffset >= iCurrentEnd)) {
				iCurrentIndex++;
				if(iCurrentIndex >= lAudioCuts.size()) 
				{
					Arrays.fill(Buffer, off, off+Samples, (short)0);	// fill rest with 0
					return;
				}
				dac = (LDictationAudioCut) lAudioCuts.get(iCurrentIndex);
				iCurrentOffset = ((dac.GetStartSample()/160)*33);
				iCurrentEnd = ((dac.GetEndSample()/160)*33);
			}
			// decode and advance to the next GSM frame
			DecodeFrame();
		}
	}

	// Decodes the frame at iCurrentOffset and steps past it
	private void DecodeFrame()
	{
		System.arraycopy(dac.Buffer, iCurrentOffset, gsmFrame, 0, 33);
		int[] d = decoder.decode(gsmFrame);
		for (int i = 0; i < 160; i++)
			DecodedFrame[i] = (short) d[i];
		sDecodedOffset = 0;
		iCurrentOffset +=33;
	}
        
	@Override
	public void Seek(int pos)
	{
		// pos counts across the cut lengths, in list order, to find the cut that holds it.
		iCurrentIndex = 0;  //current audioCut Index
		iCurrentOffset = 0;   //current Offset in Buffer
		iCurrentEnd = 0;				
		sPosition = pos;
		sDecodedOffset = 160;
		while(iCurrentIndex < lAudioCuts.size())
		{
			dac = (LDictationAudioCut) lAudioCuts.get(iCurrentIndex);
			if(pos < dac.GetLengthSamples() )
			{
				iCurrentOffset = ((dac.GetStartSample()+pos)/160)*33;
				iCurrentEnd = ((dac.GetEndSample()/160)*33);
				// The remainder within the frame. For example, pos 1000 in a cut starting at 0
				// gives offset 198 bytes (6 frames) and sDecodedOffset 40. DecodeFrame steps past
				// that frame.
				DecodeFrame();
				sDecodedOffset = pos % 160;
				break;
			}
			pos -= dac.GetLengthSamples();
			iCurrentIndex ++;
		}
	}

	@Override
	public int GetPositionSample()
	{
		return sPosition;
	}

	@Override
	public int GetEndSample()
	{
		return sEnd;
	}
}
