package gui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

//
// About box
//
public class LAboutBox
{
// Holds the instance of this dialog
private static JDialog dialog = null;

// Don't allow construction since it doesn't make sense to have multiple dialogs
private LAboutBox(){}

// Method to be called to make dialog visible
// (to force dialog to be modal)
public static void show(final Applet applet)
{
// Built once and reused on later calls; OK only hides it.
if ( dialog == null )
    {
    dialog = new JDialog();
    // Because the dialog is modal, setVisible(true) blocks until OK hides it.
    dialog.setModal(true);
    // Make the image panel
    final Image image =
        new ImageIcon
            (applet.getImage(applet.getDocumentBase(), "gfx/splash.png")).getImage();
    JPanel imgp = new JPanel()
        {
        // ImageIcon waits for the image to load, so real dimensions are known here.
        private final Dimension dimension =
            new Dimension(image.getWidth(null), image.getHeight(null));
        public Dimension getMinimumSize(){ return dimension; }
        public Dimension getPreferredSize(){ return dimension; }
        public void paint(Graphics g){ g.drawImage(image, 0, 0, this); }
        };
    // Make the button panel/adds listeners
    JButton ok_button = new JButton("OK");
    ok_button.addMouseListener
       (new MouseAdapter()
            { public void mouseClicked(MouseEvent me)
                    { dialog.setVisible(false); } });
    JPanel bp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    bp.add(ok_button);
    // Place the panels in the content pane
    Container c = dialog.getContentPane();
    c.setLayout(new BorderLayout());
    c.add(imgp, BorderLayout.NORTH);
    c.add(bp, BorderLayout.SOUTH);
    // pack sizes the dialog to the panels' preferred sizes, and the image sets the width.
    dialog.pack();
    dialog.setResizable(false);
    }
dialog.setVisible(true);
}
}
