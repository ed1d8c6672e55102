/*
 * Holds a signed time offset in whole milliseconds in a single int, and converts it to and from
 * seconds, sample counts and hours:minutes:seconds text. Instances are mutable, since Set, Add and
 * the setters change them in place, so changing one of the shared Zero, Max or Min constants
 * changes it for every user. Ordering and equality compare only the millisecond value.
 */
package snd;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class LSoundTime implements Comparable {
	public static final LSoundTime Zero = new LSoundTime(0);
	/**
	 * 216000000 ms is 60 hours.
	 */
	public static final LSoundTime Max = new LSoundTime(216000000);
	public static final LSoundTime Min = new LSoundTime(-216000000);

	private int st;

	public static final LSoundTime Zero() {
		return Zero;
	}

	public static final LSoundTime Max() {
		return Max;
	}

	public static final LSoundTime Min() {
		return Min;
	}

	public LSoundTime(int t) {
		st = t;
	}

	public LSoundTime(double s) {
		SetSeconds(s);
	}

	public LSoundTime(int samples, int samplerate) {
		SetSamples(samples, samplerate);
	}

	/**
	 * The argument is cast directly, so passing anything other than an LSoundTime throws
	 * ClassCastException.
	 */
	public int compareTo(Object othat) {
		LSoundTime that = (LSoundTime) othat;
		if (isLessThan(that)) {
			return -1;
		} else {
			if (isGreaterThan(that)) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public boolean equals(Object othat) {
		if (this.compareTo(othat) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Converts a sample count to a time offset in milliseconds. Whole seconds
	 * and the remainder are converted separately to avoid overflowing the
	 * intermediate product.
	 */
	public void SetSamples(int s, int samplerate) {
		// A zero or negative rate leaves the time unchanged. For example, 22050 samples at 44100
		// gives 0*1000 + 22050*1000/44100 = 500 ms.
		if (samplerate > 0) {
			st = (s / samplerate * 1000) + ((s % samplerate) * 1000 / samplerate);
		};
	}

	public void Set(int t) {
		st = t;
	}

	public void Set(LSoundTime that) {
		st = that.st;
	}

	public int GetInt() {
		return st;
	};

	/**
	 * Changes this instance and returns it, so calls can be chained.
	 */
	public LSoundTime Add(LSoundTime that) {
		st += that.st;
		return this;
	};

	/**
	 * @return whether "this" is a later time than "that"
	 */
	public boolean isGreaterThan(int t) {
		return (st > t) ? true : false;
	}
	public boolean isGreaterThan(LSoundTime that) {
		return (st > that.st) ? true : false;
	}

	public boolean isLessThan(int t) {
		return (st < t) ? true : false;
	}
	public boolean isLessThan(LSoundTime that) {
		return (st < that.st) ? true : false;
	}

	/**
	 * Converts the time offset to a sample count. Whole seconds and the
	 * remaining milliseconds are converted separately to avoid overflowing
	 * the intermediate product.
	 */
	public int GetSamples(int samplerate) {
		// For example, 1500 ms at 8000 Hz gives 1*8000 + 500*8000/1000 = 12000 samples.
		return st / 1000 * samplerate + st % 1000 * samplerate / 1000;
	}

	void SetSeconds(double secs) {
		// The cast truncates toward zero, so 1.2345 s becomes 1234 ms.
		st = (int) (secs * 1000.0);
	}
	void SetSeconds(int secs) {
		st = secs * 1000;
	}

	public double GetSeconds() {
		return st / 1000.0;
	}

	public int GetSecondsInt() {
		return st / 1000;
	}

	public void SetMilliSeconds(double ms) {
		st = (int) ms;
	}

	public void SetMilliSeconds(int ms) {
		st = ms;
	}

	public double GetMilliSeconds() {
		return st;
	}

	int GetMilliSecondsInt() {
		return st;
	}

	/**
	 * Hours are not wrapped, and the pattern pads every field to two digits. For example, 3725 s
	 * gives 01:02:05.
	 */
	public String GetText2() {
		double nSeconds = this.GetSeconds();
		int hours = ((int) (nSeconds / 3600.0));
		int minutes = ((int) ((nSeconds / 60.0) % 60));
		int seconds = ((int) (nSeconds % 60));
		DecimalFormat twoDigitFormat = (DecimalFormat) NumberFormat
				.getInstance(Locale.ENGLISH);
		twoDigitFormat.applyPattern("#,#00");
		String rv = twoDigitFormat.format(hours) + ":"
				+ twoDigitFormat.format(minutes) + ":"
				+ twoDigitFormat.format(seconds);
		return rv;
	}

	/**
	 * Returns the raw millisecond count, not the formatted text of GetText2.
	 */
	public String toString() {
		return Integer.toString(st);
	}

};
