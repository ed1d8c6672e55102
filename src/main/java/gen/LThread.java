package gen;

//
// Controller & wrapper class around java threading, providing thread
// start/stop state management, as well as a standard interface to make
// giving a class threading capability a simple step. A class inherits
// from this class and fills in ThreadFunction.
//

public abstract class LThread implements Runnable
{
private volatile boolean bIsInterrupted = false;
private volatile boolean bIsActive = false;
private Thread thread = null;

/**
 * Synchronized, so two concurrent starts cannot both create a thread.
 */
public synchronized void StartNormal()
{
// To start the thread
    if ( bIsActive ) return;
// Reinitialize then start thread
    bIsInterrupted = false;
// This needs to be done before calling thread start just in case otherwise
// it could inadvertently override with false afterwards
    bIsActive = true;
    thread = new Thread(this);
    try
    {
    thread.start();
    }
    catch (java.lang.IllegalThreadStateException ignore)
    {
    System.out.println("Cannot start thread");
    bIsActive = false;
    thread = null;
    }
}

/**
 * The thread must already have been started; otherwise thread is null.
 */
public void SetPriority(int Priority)
{
thread.setPriority(Priority);
}

public void Yield()
{
try { Thread.yield(); } catch (Exception ignore) {}
}

public void Sleep(int millis)
{
// An interrupt is swallowed, so the sleep may end early without notice.
try { Thread.sleep(millis); } catch (Exception ignore) {}
}

// To start the thread with the specified priority
public void Start(int iPriority)
{
// If the thread was already active, this changes the running thread's priority instead.
StartNormal();
try
{
thread.setPriority(iPriority);
}
catch (IllegalArgumentException ignore) {}
catch (SecurityException ignore) {}
}

// To start the thread with the highest priority
public void StartHigh()
{
Start(Thread.MAX_PRIORITY);
}

// To start the thread with the lowest priority
public void StartLow()
{
Start(Thread.MIN_PRIORITY);
}

/**
 * Stopping is cooperative: ThreadFunction must poll IsInterrupted and return.
 */
public void InterruptThreadNow()
{
bIsInterrupted = true;

// Waits for the thread to terminate, we may have to interrupt the thread
// instead to force termination
if ( thread != null )
    {
    try
        {
        // After 5 s the state below is cleared even if the thread is still running.
        thread.join(5000); // Wait for up to 5 secs
        }
    catch (InterruptedException ignore) {}
    }

bIsActive = false;
thread = null;
}

public void InterruptThreadSoon()
{
bIsInterrupted = true;
}

public boolean IsInterrupted()
{
return bIsInterrupted;
}

public boolean IsActive()
{
return bIsActive;
}

public abstract void ThreadFunction();

public void run()
{
ThreadFunction();
// Cleared only when ThreadFunction returns normally.
bIsActive = false;
}

}
