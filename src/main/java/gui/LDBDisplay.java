package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import snd.LDBMC;

//
// This class provides the level data (db) display control
public class LDBDisplay extends JPanel
{

/**
 * Fixed size: the scale mapping below assumes 180 pixels for a range of -36 to +12 dB.
 */
private final int iDBWidth = 180;
private final int iDBHeight = 25;

private BufferedImage image;

private int[] iDB;
private int nChans = 0;

public LDBDisplay()
{
iDB = new int[64];

Dimension dimension = new Dimension(iDBWidth, iDBHeight);

setPreferredSize(dimension);
setMinimumSize(dimension);

image = new BufferedImage(iDBWidth, iDBHeight, BufferedImage.TYPE_3BYTE_BGR);
Graphics bg = image.getGraphics();

bg.setColor(Color.black);
bg.fillRect(0, 0, iDBWidth, iDBHeight);

int grw = 135; // Green up to 0dB, red above
int rrw = iDBWidth - grw;

bg.setColor(Color.green); bg.fillRect(0, 1, grw, iDBHeight - 2);
bg.setColor(Color.red); bg.fillRect(grw, 1, rrw, iDBHeight - 2);
bg.setColor(Color.black);

// Black tick lines every 3 pixels divide the scale into 60 segments.
for ( int i = 0; i < 60; i++ ) bg.drawLine(i * 3, 1, i * 3,
    iDBHeight - 2);

}

public void paintComponent(Graphics g)
{
super.paintComponent(g);

// Clear base to black
g.setColor(Color.black);
g.fillRect(0, 0, iDBWidth, iDBHeight);

if ( nChans == 0 ) return;

// The full coloured scale is drawn first, then everything right of each level is blacked out.
g.drawImage(image, 0, 0, null, null);

// Leave a 1 pixel border, and separators between
    int channelBarHeight = (iDBHeight - (nChans * 1 + 1)) / nChans;
    // With 1 channel the bar is (25 - 2) / 1 = 23 pixels high; with 2 channels it is
    // (25 - 3) / 2 = 11 pixels.
    g.setColor(Color.black);

    for ( int c = 0; c < nChans; c++ )
        {
        int db = iDB[c];
        // A level of -36 dB maps to x 0, 0 dB maps to 135 (the green/red boundary) and +12 dB maps
        // to 180.
        int x = (int)( (db + 36) * 3.75f );
        int w = iDBWidth - x;

        g.fillRect(x, c * (channelBarHeight + 1) + 1, w, channelBarHeight);
        // The separator below the bar; below the last bar the rest is border
        g.fillRect(0, (c + 1) * (channelBarHeight + 1), iDBWidth, (c + 1 < nChans) ? 1 : iDBHeight);
        }
}

public void Clear()
{
nChans = 0;
repaint();
}

public void SetLevel(LDBMC dbmc)
{
// Process	
    nChans = dbmc.GetChannels();
    // iDB has 64 slots, so any extra channels are not shown.
    if ( nChans > 64 ) nChans = 64;
    for ( int i = 0; i < nChans; i++ )
        {
        // Clamped to -36..+12 so that x stays within 0..180.
        int iDBNew = dbmc.opindex(i).GetDB();

        // Clamp the range
            if ( iDBNew > 12 )
                iDBNew = 12;
            else
            if ( iDBNew < -36 )
                iDBNew = -36;
            // Store the level for this cycle
            iDB[i] = iDBNew;
        }
// Display
repaint();
}

}
