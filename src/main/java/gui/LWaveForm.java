/*
 * Declares a Swing-backed control with an int value below a settable maximum, which reports
 * changes to ChangeListeners and exposes its component through getGUI.
 */
package gui;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface LWaveForm 
{
	public void	addChangeListener(ChangeListener cl);
	public void	removeChangeListener(ChangeListener cl);

	public int	getMaximum();
	public void	setMaximum(int maximum);

	public void	setValue(int newValue);
	public int	getValue();

	public JComponent getGUI();

	void		setEnabled(boolean enabled);
}
