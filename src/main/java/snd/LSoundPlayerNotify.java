package snd;

/**
 * Notification Class for the Sound Player. 
 */
public interface LSoundPlayerNotify
{
	/**
	 * Notify upon the start of playback
	 */
	public void spntfPlay(int user);

	/**
	 * Notify upon the end of playback
	 */
	public void spntfStop(int user);

	/**
	 * A Specific instant
	 */
	public void spntfTime(LSoundTime time, int user);

	/**
	 * Notify source level
	 */
	public void spntfLevel(LDBMC db, int user);
}
