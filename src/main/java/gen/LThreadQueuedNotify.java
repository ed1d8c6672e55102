package gen;

import java.awt.EventQueue;

//
// Enables threads to send notification messages to the
// main application thread. Applet classes are non MT safe
// so serious garbage can happen if non thread safe functions
// are just freely called from threads.
//

public abstract class LThreadQueuedNotify implements Runnable
{

/**
 * Runs EvNotify later on the AWT event thread; the caller does not wait for it.
 */
public void PostQueueNotify()
{
EventQueue.invokeLater(this); // Non blocking version
}

public abstract void EvNotify();

public void run()
{
EvNotify();
}

}
