/*
 * Reads 33-byte GSM frames one at a time from a list of audio cuts, treating the list as one
 * continuous stream. Each cut covers a frame range of its own buffer. The constructor starts at
 * the first cut, ReadFrame crosses cut boundaries, and Seek finds a cut by summing cut lengths.
 */
package snd;

import java.util.List;

class AudioCutListFrameReader implements FrameReader {

    private final List audioCuts;
    private int currentIndex;
    private int currentGSMFrame;
    private int pos;

    public AudioCutListFrameReader(List cuts) {
        audioCuts = cuts;
        currentIndex = 0;
        // The list must not be empty. The frame index counts from the start of the cut's buffer,
        // at 160 samples per frame.
        LDictationAudioCut dac = (LDictationAudioCut) audioCuts.get(currentIndex);
        currentGSMFrame = dac.GetStartSample() / 160;
        pos = 0;
    }

    @Override
    public int GetPositionSample() {
        return pos;
    }

    @Override
    public boolean ReadFrame(byte[] gd) {
        LDictationAudioCut ac = (LDictationAudioCut) audioCuts.get(currentIndex);
        while (currentGSMFrame >= ac.GetEndSample() / 160) {
            currentIndex++;
            if (currentIndex >= audioCuts.size()) {
                // Past the last cut, the index steps back to the last cut and the frame index
                // stays past its end, so later calls keep returning false.
                currentIndex--;
                return false;
            }
            ac = (LDictationAudioCut) audioCuts.get(currentIndex);
            currentGSMFrame = ac.GetStartSample() / 160;
        }
        System.arraycopy(ac.Buffer, currentGSMFrame * 33, gd, 0, 33);
        currentGSMFrame++;
        pos += 160;
        return true;
    }

    @Override
    public void Seek(int posSample) {
        int sample = 0;
        for (int i = 0; i < audioCuts.size(); i++) {
            LDictationAudioCut ac = (LDictationAudioCut) audioCuts.get(i);
            int cutSamplesLength = ac.GetLengthSamples();
            sample += cutSamplesLength;
            if (sample >= posSample) {
                currentIndex = i;
                // For cuts of 1600 and 3200 samples and posSample 2000, the second cut matches
                // with currentSample 400, two frames past its start. A position beyond the total
                // length changes nothing.
                int currentSample = cutSamplesLength - (sample - posSample);
                currentGSMFrame = (ac.GetStartSample() / 160) + (currentSample / 160);
                pos = posSample;
                break;
            }
        }
    }
}
