package snd;

/**
 * Holds one dB level per channel. Channels 0 and 1 are read as left and right.
 */
public class LDBMC {

    private int nChans; // Number of channels
    private LDB[] DBBuffer; // L/R Buffer

    // Default Constructor, initialize with no channels
    public LDBMC() {
        // With zero channels, DBBuffer stays null.
        nChans = 0;
    }

    // Initialize with nChans channels set to 0dB
    public LDBMC(int chans) {
        nChans = chans;
        DBBuffer = new LDB[nChans];
        for (int i = 0; i < nChans; i++) {
            // A new LDB holds 0, which is 0 dB.
            DBBuffer[i] = new LDB();
        }
    }

    // Initialize to mono with the value of cDB
    public LDBMC(LDB cDB) {
        // Set the buffer to 1 channel
        nChans = 1;
        DBBuffer = new LDB[nChans];
        // Set the settings to the specified value
        DBBuffer[0] = new LDB();
        DBBuffer[0].SetDB(cDB.GetDB());
    }

    public LDBMC(LDBMC cMultiChan) {
        nChans = cMultiChan.GetChannels();
        DBBuffer = new LDB[nChans];
        for (int i = 0; i < nChans; i++) {
            DBBuffer[i] = new LDB(cMultiChan.DBBuffer[i].GetDB());
        }
    }

    /**
     * When the channel count matches, the existing LDB objects are kept, so references obtained
     * from opindex follow the new values. Otherwise fresh objects replace them.
     */
    public LDBMC opassign(LDBMC cMultiChan) {
        // Can we just copy the buffer
        int chans = cMultiChan.GetChannels();
        if (chans != nChans) {
            // Adjust/Resize buffer and copy data
            nChans = chans;
            DBBuffer = new LDB[nChans];
            for (int i = 0; i < nChans; i++) {
                DBBuffer[i] = new LDB(cMultiChan.DBBuffer[i].GetDB());
            }
        } else {
            // Just copy the data
            for (int i = 0; i < nChans; i++) {
                DBBuffer[i].SetDB(cMultiChan.DBBuffer[i].GetDB());
            }
        }
        return this;
    }

    /**
     * Always leaves exactly one channel. The existing object is reused only when the count was
     * already 1.
     */
    public LDBMC opassign(LDB cDB) {
        if (nChans != 1) {
            nChans = 1;
            DBBuffer = new LDB[1];
            DBBuffer[0] = new LDB();
            DBBuffer[0].SetDB(cDB.GetDB());
        } else {
            DBBuffer[0].SetDB(cDB.GetDB());
        }
        return this;
    }

    /**
     * An index at or above the count returns a detached 0 dB value, so changes to it are lost. An
     * index in range returns the live element.
     */
    public LDB opindex(int chan) {
        if (chan >= nChans) {
            return new LDB();
        }
        return DBBuffer[chan]; // Return reference.
    }

    public LDB GetMonoDB() {
        // If Mono, then return the mono db
        if (nChans == 0) {
            // Mono is off
            return LDB.Off();
        } else if (nChans == 1) {
            // Mono is channel 0
            return DBBuffer[0];
        } else {
            // Else, return the highest from either L/R
            return (DBBuffer[0].opgreater(DBBuffer[1]) ? DBBuffer[0] : DBBuffer[1]);
        }
    }

    public void SetChannels(int chans) {
        if (chans != nChans) {
            nChans = chans;
            // A changed count leaves every slot null until it is filled. An unchanged count keeps
            // the existing values.
            DBBuffer = new LDB[nChans];
        }
    }

    public int GetChannels() {
        return nChans;
    }
}
