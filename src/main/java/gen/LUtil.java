package gen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import snd.LDictationAudioCut;

//
// Miscellaneous functionality and definitions.

public class LUtil
{
/**
 * A GSM frame is 33 bytes for 160 samples, and partial frames are dropped. For example, 100 bytes
 * makes 3 frames, which is 480 samples.
 */
public static final int Bytes2Samples(int bytes)
{
return ((bytes/33)*160);
}

/**
 * Example: 500 samples makes 3 whole frames, which is 99 bytes.
 */
public static final int Samples2Bytes(int samples)
{
return ((samples/160)*33);
}

// 8kHz, 160 samples per 33 byte frame, 50 20ms blocks/s
// returns the length if the all samples in set were placed end to end

public static int GetEndSampleForList(List audioCuts)
{
// An empty list gives 0.
int sample = 0;

for ( int i = 0; i < audioCuts.size(); i++ )
    {
    LDictationAudioCut ac = (LDictationAudioCut)audioCuts.get(i);
    sample += ac.GetLengthSamples();
    }

return sample;
}

// Splits a gsm byte array into audiocuts of cutSize frames each, copying
// the data; a trailing partial cut holds the remaining whole frames.
//
public static final void GSMByteArray2AudioCutList(byte[] ba, List list, int cutSize)
{
// A cutSize of 0 makes the division below throw ArithmeticException.
int cutSizeLength = cutSize * 33;
int numberOfAudioCuts = ba.length/cutSizeLength;
int i = 0;

for ( i = 0; i < numberOfAudioCuts; i++ )
    {
    byte[] audioCutBytes = new byte[cutSizeLength];
    System.arraycopy(ba, i*cutSizeLength, audioCutBytes, 0, cutSizeLength);
    LDictationAudioCut cut = new LDictationAudioCut(audioCutBytes, cutSizeLength);
    list.add(cut);
    }

// Example: with cutSize 10 (330 bytes) and 700 bytes of input, there are 2 full cuts and a 40-byte
// tail. That tail yields one 33-byte frame, and 7 bytes are dropped.
int tail = ba.length%cutSizeLength;

// If no tail bytes were allocated to be put to list to end the job
if ( tail == 0 ) return;
int numberOfGSMFrames = tail/33;
if ( numberOfGSMFrames < 1 ) return;
byte[] audioCutBytes = new byte[numberOfGSMFrames*33];
// After the loop, i equals numberOfAudioCuts, so copying starts just past the last full cut.
System.arraycopy(ba, i*cutSizeLength, audioCutBytes, 0, numberOfGSMFrames*33);
LDictationAudioCut cut = new LDictationAudioCut(audioCutBytes, numberOfGSMFrames*33);
list.add(cut);
}


public static final void GSMFile2AudioCutList(File f, List list, int cutSize)
{
InputStream is = null;
try
    {
    is = new FileInputStream(f);
    }
// A file that cannot be opened leaves the list as it was
catch (java.io.IOException ioe) { return; }
// The file length is cast to int, and the whole file is taken in a single read.
byte[] gsmBytes = new byte[(int)f.length()];
try
    {
    is.read(gsmBytes);
    }
catch (java.io.IOException ioe) {}
try
    {
    is.close();
    }
catch (java.io.IOException ioe) {}
GSMByteArray2AudioCutList(gsmBytes, list, cutSize);
}

}
