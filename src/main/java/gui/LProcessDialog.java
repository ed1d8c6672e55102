/*
 * Shows a small dialog that reports progress and offers Cancel while an LProcess runs on the
 * calling thread. Run disables the parent, shows the modeless dialog, runs the process
 * synchronously and then undoes both steps. Because the process occupies the calling thread,
 * IsToStop drains the system event queue by hand. That lets Cancel clicks, Escape and window
 * closing reach handleCloseDialog, which sets cancelFlag. Nothing clears the flag, so once it is
 * set, every later IsToStop and Wait reports a stop.
 */
package gui;

import gen.LProcess;
import gen.LProcessInterface;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

//
// Handles progress reporting and abort functionality for long operations
//
public class LProcessDialog implements LProcessInterface
{
private boolean cancelFlag = false;

private final JLabel lblStatus1;
private final JLabel lblStatus2;
private final JProgressBar progressBar;

private final JDialog dialog = new JDialog();

private final Component parentComponent;

public LProcessDialog(Component parent)
{
parentComponent = parent;

// Closing the window must not hide the dialog while work is running; it only requests
// cancellation.
dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
dialog.addWindowListener
            (new WindowAdapter()
                { public void windowClosing(WindowEvent we)
                    { handleCloseDialog(); } });

JButton cb =  new JButton("Cancel");
cb.addMouseListener
            (new MouseAdapter()
                { public void mouseClicked(MouseEvent me)
                    { handleCloseDialog(); } });
cb.addKeyListener
            (new KeyAdapter()
                { public void keyPressed(KeyEvent ke)
                    { int c = ke.getKeyCode();
                      if ( c == KeyEvent.VK_ESCAPE ) handleCloseDialog(); } });

progressBar = new JProgressBar(0, 100);
lblStatus1 = new JLabel("");
lblStatus2 = new JLabel("");

dialog.getContentPane().setLayout(null);
dialog.getContentPane().add(lblStatus1);
dialog.getContentPane().add(lblStatus2);
dialog.getContentPane().add(progressBar);
dialog.getContentPane().add(cb);

// With these bounds the layout below places the button at y 70 and x 162, the progress bar at y
// 45, the second status line at y 20 and the first at y 2.
dialog.setBounds(250, 150, 250, 150);

// Rest are laid out upwards relative to the dialog size
Rectangle rect = dialog.getBounds();
int width = rect.width;
int height = rect.height;

height -= 80;
cb.setBounds(width - 88, height, 80, 20);

height -= 25;
progressBar.setBounds(4, height, width - 12, 20);

height -= 25;
lblStatus2.setBounds(4, height, width - 4, 20);

height -= 18;
lblStatus1.setBounds(4, height, width - 4, 20);
}

private void handleCloseDialog()
{
// Just flag the process to stop (picked up by the next IsToStop)
cancelFlag = true;
}

// Dispatches pending events so the dialog stays responsive, then reports
// whether cancel was requested
public boolean IsToStop()
{
EventQueue theQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

// Dispatches pending events until the queue is empty or a handler sets cancelFlag. peekEvent is
// checked first, so getNextEvent never blocks.
while ( cancelFlag == false )
    {	
    if ( theQueue.peekEvent() != null )
        {
        AWTEvent event = null;
        
        try
            {
            event = theQueue.getNextEvent();
            // Events that dispatch themselves, such as queued runnables, run directly; any other
            // event goes to its source component or menu component.
            if ( event instanceof ActiveEvent )
                {
                ((ActiveEvent) event).dispatch();
                }
            else
            if ( event.getSource() instanceof Component )
                {
                ((Component) event.getSource()).dispatchEvent(event);
                }
            else
            if ( event.getSource() instanceof MenuComponent )
                {
                ((MenuComponent) event.getSource()).dispatchEvent(event);
                }
            }
        catch (InterruptedException ignore) {}
        }
        else
            break;
    }

if ( cancelFlag ) return true;

return false;
}

public void SetProgress(double Progress)
{
// Takes a fraction from 0 to 1 on the 0 to 100 bar, so 0.42 shows 42. The bar's model pulls values
// outside its range back to the nearest end.
progressBar.setValue( (int)(Progress * 100) );
}

public void SetStatus(int iLevel, String sStatus)
{
// For now just hard code the lines
if ( iLevel == 0 )
    lblStatus1.setText(sStatus);
else
if ( iLevel == 1 )
    lblStatus2.setText(sStatus);
}

// Wait for the given time while checking for a stop request;
// returns false if the process was stopped
public boolean Wait(int ms)
{
// Sleeps in slices of at most 100 ms and checks for cancellation after each one. A wait of 250 ms
// becomes slices of 100, 100 and 50. A wait of zero or less returns true without any check.
while ( ms > 0 )
    {
    int iToWait = ms;
    if ( iToWait > 100 ) iToWait = 100; // Just process for 0.1s

    try
        {
        Thread.sleep(iToWait);
        }
    catch (InterruptedException ignore) {}

    ms -= iToWait;

    if ( IsToStop() ) return false;
    }

return true;
}


public boolean Run(LProcess Process, String szCaption)
{
boolean bResult = false;

// The dialog is modeless, so setVisible returns at once and the process starts; disabling the
// parent keeps it from taking input in the meantime.
parentComponent.setEnabled(false);
dialog.setTitle(szCaption);
dialog.setVisible(true);

// Only LPROCESS_COMPLETE counts as success; a failed or stopped process both give false.
bResult = Process.Process(this) == LProcess.LPROCESS_COMPLETE;

dialog.setVisible(false);
parentComponent.setEnabled(true);

return bResult;
}

}
