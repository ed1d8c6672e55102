/*
 * Holds a level as a whole number of decibels and converts it to and from linear amplitude,
 * squared power and text. Integer linear inputs are measured against LS_GAINZERO, which maps to 0
 * dB, and -127 stands for off.
 */
package snd;

public class LDB {

    static final long LS_GAINZERO = 16777216L;
    int db;

    public LDB() {
    }

    public LDB(int d) {
        SetDB(d);
    }

    public int GetDB() {
        return db;
    }

    void SetDB(int value) {
        db = value;
    }

    String GetText() {
        if (db <= -127) {
            return "--dB";
        } else {
            return db + "dB";
        }
    }

    void SetLin(int lin) {
        if (lin == 0) {
            db = -127;
        } else {
            // Adding 0.5 away from zero before the int cast rounds to the nearest value. A ratio
            // of 0.5 gives -6.02 - 0.5 = -6.52, which casts to -6.
            SetDB((int) ((20 * Math.log((double) lin / (double) LS_GAINZERO) / Math.log(10)) + ((lin >= LS_GAINZERO) ? 0.5 : -0.5)));
        }
    }

    double GetLinFloat() {
        return Math.pow(10, db / 20.0);
    }

    void SetLinFloat(double lin) {
        if (lin <= 0) {
            db = -127;
        } else {
            SetDB((int) ((20 * (Math.log(lin) / Math.log(10))) + ((lin >= 1) ? 0.5 : -0.5)));
        }
    }

    void SetLinShort(short lin) {
        // Shifting left by 11 scales a short so that 8192 becomes LS_GAINZERO, which is 0 dB.
        SetLin(lin << 11);
    }

    void SetSqr(int sqr) {
        if (sqr == 0) {
            db = -127;
        } else {
            // The input is a power ratio, so it uses 10·log10 instead of 20.
            SetDB((int) ((10 * Math.log((double) sqr / (double) LS_GAINZERO) / Math.log(10)) + ((sqr >= LS_GAINZERO) ? 0.5 : -0.5)));
        }
    }

    LDB opadd(LDB d) {
        int sum = db + d.db;
        return new LDB(sum);
    }

    LDB opsub(LDB d) {
        int diff = db - d.db;
        return new LDB(diff);
    }

    LDB opneg() {
        return new LDB(-db);
    }

    LDB opdec() {
        // Decrement and increment stop at -127 and 127, but SetDB does not clamp.
        if (db > -127) {
            db--;
        }
        return this;
    }

    LDB opinc() {
        if (db < 127) {
            db++;
        }
        return this;
    }

    boolean opeq(LDB d) {
        return (db == d.db);
    }

    boolean opnoteq(LDB d) {
        return (db != d.db);
    }

    boolean opless(LDB d) {
        return (db < d.db);
    }

    boolean opgreater(LDB d) {
        return (db > d.db);
    }

    boolean oplesseq(LDB d) {
        return (db <= d.db);
    }

    boolean opgreatereq(LDB d) {
        return (db >= d.db);
    }

    static LDB Zero() {
        return new LDB(0);
    }

    static LDB Min() {
        return new LDB(-127);
    }

    static LDB Max() {
        return new LDB(127);
    }

    static LDB Off() {
        return new LDB(-127);
    }
}
