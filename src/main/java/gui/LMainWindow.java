/*
 * Base applet for a dialog-style window made of absolutely placed controls that are addressed by
 * index. A subclass supplies the lifecycle and mouse hooks and passes its controls to
 * CreateControls; after that, each helper here finds a control by its id and casts it to the type
 * the helper expects. start queues this object on the Swing event thread, so InitDialog runs
 * there; destroy calls DestroyDialog. The mouse methods forward to the Ev hooks, and a click also
 * calls EnableControls afterwards.
 */
package gui;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public abstract class LMainWindow extends JApplet implements Runnable
{

// Specific items must be declared in child

public static final String COPYRIGHT_INFO = "WebDictate v 1.00 (c) Example Audio";

public abstract void InitDialog();
public abstract void DestroyDialog();
public abstract void EnableControls();
public abstract void EvMouseClicked(MouseEvent me);
public abstract void EvMouseMove(MouseEvent me);
public abstract void EvMouseOut(MouseEvent me);
public abstract void EvMouseDown(MouseEvent me);
public abstract void EvMouseUp(MouseEvent me);

/**
 * Valid only after CreateControls has installed its panel; an id past the last control makes
 * getComponent throw ArrayIndexOutOfBoundsException.
 */
public JComponent GetControlItem(int id)
{
return (JComponent) getContentPane().getComponent(id);
}

// Create controls needed by the dialog from the list of items

public void CreateControls(JComponent[] Components)
{
JPanel pPanel = new JPanel();
// With no layout manager, a control has no size until MoveControlPixels gives it bounds, so every
// control needs that call to show.
pPanel.setLayout (null);

// Adding at index i makes each control's id equal to its place in the array; the typed helpers
// rely on this.
for ( int i = 0; i < Components.length; i++ ) pPanel.add(Components[i], i);

setContentPane(pPanel);
}

// Move control, note that coordinates are specified in pixels.
public void MoveControlPixels(int id, int x, int y, int width, int height)
{
JComponent c = GetControlItem(id);
c.setBounds (x, y, width, height);
}

public void SetControlBorder(int id, Border b)
{
JComponent c = GetControlItem(id);
c.setBorder (b);
}

// Set the application icon on the first control

public void SetAppIcon(Icon image)
{
// Control 0 must be a JLabel, or the cast throws ClassCastException.
JLabel c = (JLabel) GetControlItem(0);
c.setIcon(image);
}

// Set colors

public void SetBackgroundColor(int id, Color c)
{
JComponent control = GetControlItem(id);
control.setBackground(c);
}

public void SetForeground(int id, Color c)
{
GetControlItem(id).setForeground (c);
}

// Set Fonts

public void SetFont(int id, Font f)
{
GetControlItem(id).setFont (f);
}

// Allows selecting a web page to open

public void OpenWebPage(String webLink, boolean bNew)
{
URL url = null;

// A malformed address is dropped silently, and nothing opens.
try { url = new URL(webLink); }
catch (MalformedURLException mue) { return; }

AppletContext context = getAppletContext();
// "_blank" opens the page in a new browser window; "_self" replaces the page that holds the
// applet.
context.showDocument (url, bNew == true ? "_blank" : "_self");
}

public void OpenNCHWebPage(String szWebPage, boolean bNew)
{
// Turns a bare page name into a full URL by adding a fixed site prefix and the .html suffix, then
// opens it through OpenWebPage.
String szWebPageURL = "http://vendor.example/" + szWebPage + ".html";

OpenWebPage(szWebPageURL, bNew);
}

public void SBInit (int id, int min, int max, int value)
{
// The control at id must be a JSlider. Setting the minimum and maximum before the value means the
// value is checked against the new range; JSlider pulls a value outside that range to its nearest
// end.
JSlider control = (JSlider) GetControlItem(id);
control.setMinimum(min);
control.setMaximum(max);
control.setValue(value);
}

public void SBSetPosition(int id, int pos)
{
JSlider control = (JSlider) GetControlItem(id);
control.setValue(pos);
}

public void SetToggleButtonImage (JToggleButton control, String resName)
{
// The image name is resolved relative to the applet's document base.
control.setIcon (new ImageIcon (getImage(getDocumentBase(), resName)));
}

public void SetToggleButtonImage (int id, String resName)
{
JToggleButton control = (JToggleButton) GetControlItem (id);
SetToggleButtonImage (control, resName);
}

public void SetToggleButtonCheck (JToggleButton control, boolean bCheck)
{
control.setSelected (bCheck);
}

public void SetButtonCheck(JButton control, boolean bCheck)
{
control.setSelected(bCheck);
}

public void SetButtonImage(JButton control, String resName)
{
control.setIcon (new ImageIcon (getImage(getDocumentBase(), resName)));
}

public void SetButtonImage (int id, String resName)
{
JButton control = (JButton) GetControlItem (id);
SetButtonImage (control, resName);
}

public void SetText(int id, String szText)
{
JLabel control = (JLabel) GetControlItem(id);
SetText(control, szText);
}

public void SetText(JLabel control, String szText)
{
control.setText(szText);
}

public void PopupBoxInfo(String szText, String szCaption)
{
JOptionPane.showMessageDialog(getContentPane(), szText, szCaption,
    JOptionPane.INFORMATION_MESSAGE);
}

public void PopupBoxError(String szText, String szCaption)
{
JOptionPane.showMessageDialog(getContentPane(), szText, szCaption,
    JOptionPane.ERROR_MESSAGE);
}

public boolean PopupBoxConfirmOK(String szText, String szCaption)
{
// The result is the index of the chosen option. YES_OPTION is 0, so only "Yes" returns true; "No"
// gives 1, and closing the box gives -1.
Object[] options = {"Yes", "No"};

int n = JOptionPane.showOptionDialog(getContentPane(), szText, szCaption,
             JOptionPane.YES_NO_OPTION,
             JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

if ( n == JOptionPane.YES_OPTION ) return true;
return false;
}

// Generic java applet stuff

public void init()
{
}

public void start()
{
// Defers InitDialog to the event thread, because Swing components must be built and changed there.
SwingUtilities.invokeLater(this);
}

public void run()
{
InitDialog();
}

public void stop()
{
}

public void destroy()
{
DestroyDialog();
}

public void mouseClicked(MouseEvent me)
{
EvMouseClicked(me);
// EnableControls runs after the click handler, so control states reflect whatever the handler
// changed.
EnableControls();
}

public void mouseEntered(MouseEvent me)
{
EvMouseMove(me);
}

public void mouseExited(MouseEvent me)
{
EvMouseOut(me);
}

public void mousePressed(MouseEvent me)
{
EvMouseDown(me);
}

public void mouseReleased(MouseEvent me)
{
EvMouseUp(me);
}

public String getAppletInfo()
{
return COPYRIGHT_INFO;
}

}
