/*
 * Keeps a dictation as a list of GSM audio cuts, 33-byte frames of 160 samples at 8000 Hz, and
 * moves it to and from URLs. The two nested processes fill or send the list and report through
 * LProcessInterface. They return 0 on success, 1 on error and 2 when stopped. OpenSink hands this
 * same list to LDictationAudioSink, which inserts and removes cuts in it while recording.
 */
package snd;

import gen.LProcess;
import gen.LProcessInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LDictation {

    // Mode for OpenSink
    public static final int LDICTATION_RECORDMODE_END = 0;
    /**
     * OVERWRITE drops as much existing audio after the recording point as it records. INSERT
     * shifts that audio back. END ignores the requested position and appends after the last cut.
     */
    public static final int LDICTATION_RECORDMODE_OVERWRITE = 1;
    public static final int LDICTATION_RECORDMODE_INSERT = 2;

    // Process for downloading a dictation
    public static class ProcessLoadFromURL implements LProcess {

        private String urlFrom;
        private LDictation dictTo;

        public ProcessLoadFromURL(String _urlFrom, LDictation _dictTo) {
            urlFrom = _urlFrom;
            dictTo = _dictTo;
        }

        @Override
        public int Process(LProcessInterface I) {
            URL url = null;
            InputStream is = null;
            try {
                url = new URL(urlFrom);
            } catch (MalformedURLException mue) {
                return 1;  // Error
            }
            try {
                is = url.openStream();
            } catch (IOException ioe) {
                return 1;  // Error
            }
            if (is == null) {
                return 1;  // Error
            }

            // Read loaded data into an audiocut
            byte[] workingBuffer = new byte[528];
            // 528 bytes is 16 frames of 33 bytes, and each full buffer becomes one cut. The cut
            // constructor copies the bytes, so the buffer can be reused.
            int bytesInWorkingBuffer = 0;
            // read may return fewer bytes than asked, so bytesWeWant holds what remains to fill
            // the current 528-byte chunk.
            int bytesWeWant = 528;

            // Setup Progress
            double progressCounter = 0;
            I.SetStatus(0, "Downloading File: " + url.toString());
            I.SetStatus(1, "Please wait...");
            I.SetProgress(progressCounter);

            // Start the GSM download
            for (;;) // Every loop iteration reads one chunk
            {
                // Checked before each read, so a stop takes effect between reads and returns 2
                // after the stream is closed.
                if (I.IsToStop()) {
                    System.out.println("Download Canceled !");
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        return 1;  // Error
                    }
                    return 2;
                }
                int nRead = -1;
                try {
                    nRead = is.read(workingBuffer, bytesInWorkingBuffer, bytesWeWant);
                } catch (IOException ioe) {
                    try {
                        is.close();
                    } catch (IOException ioe2) {
                    }
                    return 1;  // Error
                }
                // At end of stream, leftover bytes are zero-padded to a full chunk. For example,
                // 100 leftover bytes still become a 528-byte cut of 16 frames, or 2560 samples.
                if (nRead < 0) {
                    // Finished...
                    // If there is still something in the working buffer,
                    // fill it up with null and write is
                    if (bytesInWorkingBuffer > 0) {
                        Arrays.fill(workingBuffer, bytesInWorkingBuffer, 528, (byte) 0);
                        dictTo.GetAudioCuts().add(new LDictationAudioCut(workingBuffer, 528));
                    }
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        return 1;  // Error
                    }
                    return 0; // OK

                } else {
                    bytesInWorkingBuffer += nRead;
                    bytesWeWant = 528 - bytesInWorkingBuffer;
                    if (bytesInWorkingBuffer >= 528) {
                        // Update Progress
                        progressCounter += 0.001;
                        // Progress grows by a fixed step for each chunk, not by a fraction of a
                        // known total size.
                        I.SetProgress(progressCounter);
                        dictTo.GetAudioCuts().add(new LDictationAudioCut(workingBuffer, 528));
                        bytesInWorkingBuffer = 0;
                        bytesWeWant = 528;
                    }
                }
            } // End of GSM download	
        }
    };

    // Process for uploading a dictation
    public static class ProcessSaveToURL implements LProcess {

        private LDictation dictFrom;
        private String urlTo;

        public ProcessSaveToURL(String _urlTo, LDictation _dictFrom) {
            dictFrom = _dictFrom;
            urlTo = _urlTo;
        }

        @Override
        public int Process(LProcessInterface I) {
            // Write the GSM audiocuts to the Server... Write in chunks of up to 528 bytes
            byte[] WorkingBuffer = new byte[528];
            URL url = null;
            try {
                url = new URL(urlTo);
            } catch (MalformedURLException mue) {
                return 1;
            }
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) url.openConnection();
            } catch (IOException ioe) {
                return 1;
            }
            try {
                con.setRequestMethod("POST");
            } catch (ProtocolException pe) {
                return 1;
            }

            // These setters throw IllegalStateException once the connection is open, so they must
            // run before getOutputStream.
            try {
                con.setRequestProperty("Content-length", Integer.toString(1024));
                con.setRequestProperty("Content-type", "audio/gsm");
                con.setDoOutput(true);
                con.setUseCaches(false);
            } catch (IllegalStateException ise) {
                return 1;
            }

            OutputStream os = null;
            try {
                os = con.getOutputStream();
            } catch (UnknownServiceException use) {
                return 1;
            } catch (IOException ioe) {
                return 1;
            }

            // Send loop
            for (int i = 0, iCount = dictFrom.GetAudioCuts().size(); i < iCount; i++) {
                LDictationAudioCut cut = (LDictationAudioCut) dictFrom.GetAudioCuts().get(i);
                // A cut's byte range is its start and end samples rounded down to whole frames,
                // times 33. For example, samples 320 to 1760 give bytes 66 to 363.
                int end = ((cut.uEndSample / 160) * 33);
                int off = ((cut.uStartSample / 160) * 33);
                for (;;) {
                    if (I.IsToStop()) {
                        // Finish POST
                        try {
                            os.close();
                        } catch (IOException ioe) {
                            return 1;
                        }
                        return 2;
                    }

                    // Each write sends at most 528 bytes, so the stop flag is checked between
                    // writes. A range of 1089 bytes goes out as 528, 528 and 33.
                    int todo = end - off;
                    if (todo <= 0) {
                        break;
                    } else if (todo > 528) {
                        todo = 528;
                    }
                    try {
                        os.write(cut.Buffer, off, todo);
                        off += todo;
                    } catch (IOException ioe) {
                        con.disconnect();
                        return 1;
                    }

                }
            }
            int responseCode;
            try {
                os.close();
                responseCode = -1;
            } catch (IOException ioe) {
                return 1;
            }
            try {
                // getResponseCode finishes the request and reads the status, and only 200 counts
                // as success.
                responseCode = con.getResponseCode();
            } catch (IOException ioe) {
                return 1;
            }

            if (responseCode != 200) {
                // Error....
                return 1;
            } else {
                // The transfer was successful, disconnect the connection
                con.disconnect();
                return 0;
            }
        } // end of Process
    };

    /**
     * A raw List of LDictationAudioCut elements, so callers cast on get.
     */
    private List lAudioCuts;  // Audio Cuts

    public LDictation() {
        lAudioCuts = new LinkedList();
    }

    // Get the list of audio cuts
    public List GetAudioCuts() {
        // Returns the live list, not a copy, so the processes and sinks change this dictation
        // directly.
        return lAudioCuts;
    }

    public void SetAudioCuts(List acl) {
        // Replaces the list reference, so sinks opened earlier keep editing the old list.
        lAudioCuts = acl;
    }

    public final int GetDurationSamples() {
        int dur = 0;
        for (int i = 0; i < lAudioCuts.size(); i++) {
            LDictationAudioCut ac = (LDictationAudioCut) lAudioCuts.get(i);
            // Counts only each cut's used range, not its whole buffer, because split cuts share
            // one buffer.
            dur += ac.uEndSample - ac.uStartSample;
        }
        return dur;
    }

    public LSoundTime GetDuration() {
        // 8000 is the sample rate the cuts are encoded at.
        return new LSoundTime(GetDurationSamples(), 8000);
    }

    // Open the source and position at the source started
    public LSoundSource OpenSource() {
        return new LGSMAudioSource(lAudioCuts);
    }

    public LSoundSink OpenSink(LSoundTime stPosition, int recordMode) {
        // The sink inserts cuts into and removes them from lAudioCuts while it records.
        return new LDictationAudioSink(lAudioCuts, stPosition, recordMode);
    }

    public void Clear() {
        // Empties the shared list in place, so an open sink sees it empty too.
        lAudioCuts.clear();
    }
}
