/*
 * Notifications from the player and the recorder share one list of times and one of levels. A time
 * is stored through GetInt and a level as the mono dB value. Only the player's stop releases the
 * latch that AwaitStop waits on.
 */
package snd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: keeps the player's and recorder's notifications.
 */
public class Events implements LSoundPlayerNotify, LSoundRecorderNotify
{
	/**
	 * Copy-on-write lists, because the tests read them while notifications can still arrive from
	 * other threads.
	 */
	public final List<Integer> times = new CopyOnWriteArrayList<Integer>();
	public final List<Integer> levels = new CopyOnWriteArrayList<Integer>();
	public final CountDownLatch stopped = new CountDownLatch(1);

	public boolean AwaitStop(int seconds) throws InterruptedException
	{
		return stopped.await(seconds, TimeUnit.SECONDS);
	}

	public int LastTime()
	{
		// -1 until any time has arrived.
		return times.isEmpty() ? -1 : times.get(times.size() - 1);
	}

	public void spntfPlay(int user)
	{
	}

	public void spntfStop(int user)
	{
		// The latch starts at 1, so the first stop releases AwaitStop and any later stop changes
		// nothing.
		stopped.countDown();
	}

	public void spntfTime(LSoundTime time, int user)
	{
		times.add(time.GetInt());
	}

	public void spntfLevel(LDBMC db, int user)
	{
		levels.add(db.GetMonoDB().GetDB());
	}

	public void srntfRecord(int user)
	{
	}

	public void srntfStop(int user)
	{
	}

	public void srntfTime(LSoundTime time, int user)
	{
		times.add(time.GetInt());
	}

	public void srntfLevel(LDBMC db, int user)
	{
		levels.add(db.GetMonoDB().GetDB());
	}
}
