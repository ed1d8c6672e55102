package snd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class FileFrameReader implements FrameReader {

    private InputStream is;
    private int pos;

    /**
     * If the file cannot be opened, is stays null and there are no frames to read.
     */
    public FileFrameReader(File f) {
        is = null;
        try {
            is = new FileInputStream(f);
        } catch (FileNotFoundException fnfe) {
        }
    }

    @Override
    public boolean ReadFrame(byte[] gd) {
        if (is == null) {
            return false;
        }
        int bytesRead = 0;
        try {
            bytesRead = is.read(gd);
        } catch (IOException ioe) {
        }
        // A short read, the end of file or a read error ends the stream and closes it. A partial
        // last frame is dropped.
        if (bytesRead < 33) {
            try {
                is.close();
            } catch (IOException ioe) {
            }
            return false;
        }
        pos += 160;
        return true;
    }

    /**
     * Seeking has no effect here; the position counts 160 samples for each frame read.
     */
    @Override
    public void Seek(int posSample) {
    }

    @Override
    public int GetPositionSample() {
        return pos;
    }
}
