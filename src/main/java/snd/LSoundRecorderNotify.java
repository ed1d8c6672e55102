/*
 * Callbacks reporting recording start, stop, elapsed time and peak level to a listener.
 */
package snd;

public interface LSoundRecorderNotify
{
	public void srntfRecord(int user);
	public void srntfStop(int user);
	public void srntfTime(LSoundTime time, int user);
	public void srntfLevel(LDBMC db, int user);
}
