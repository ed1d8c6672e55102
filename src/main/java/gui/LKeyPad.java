/*
 * Builds a 4 by 3 grid of twelve phone-style buttons, each labelled with its letters above a
 * larger bold digit, and handles their clicks itself. A click is turned into the button's index in
 * the keys array, and that index is passed to CmKeyPressed, which prints the matching key
 * character to standard output.
 */
package gui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

//
// This class provides the keypad control
public class LKeyPad extends JPanel implements ActionListener
{
/**
 * Each KEY_ constant is both the button's index in keys and its order of adding to the panel. The
 * grid fills row by row, so the rows read 1 2 3, 4 5 6, 7 8 9, * 0 #.
 */
private final int KEY_1 = 0;
private final int KEY_2 = 1;
private final int KEY_3 = 2;
private final int KEY_4 = 3;
private final int KEY_5 = 4;
private final int KEY_6 = 5;
private final int KEY_7 = 6;
private final int KEY_8 = 7;
private final int KEY_9 = 8;
private final int KEY_STAR = 9;
private final int KEY_0 = 10;
private final int KEY_HASH = 11;

private final int NUM_KEYS = 12;

private JButton keys[];

public LKeyPad()
{
setupPanel();
}

public void actionPerformed(ActionEvent ae)
{
// Stays -1 when the source is none of the keypad buttons; that value falls through to the default
// case and is ignored.
int key = -1;
for ( int i = 0; i < NUM_KEYS; i++ )
    {
    if ( ( ae.getSource() ) == keys[i] )
        {
        key = i;
        break;
        }
    }

CmKeyPressed(key);
}

// Event handler functions
public void CmKeyPressed(int key)
{
// Any value outside 0 to 11, including the -1 from an unknown source, does nothing.
switch (key)
    {
    // Keys
    case KEY_1: System.out.println("1"); break;
    case KEY_2: System.out.println("2"); break;
    case KEY_3: System.out.println("3"); break;
    case KEY_4: System.out.println("4"); break;
    case KEY_5: System.out.println("5"); break;
    case KEY_6: System.out.println("6"); break;
    case KEY_7: System.out.println("7"); break;
    case KEY_8: System.out.println("8"); break;
    case KEY_9: System.out.println("9"); break;
    case KEY_STAR: System.out.println("*"); break;
    case KEY_0: System.out.println("0"); break;
    case KEY_HASH: System.out.println("#"); break;
    default:
    break;
    }
}

private void setupPanel()
{
GridLayout layout = new GridLayout();
layout.setRows(4);
layout.setColumns(3);
layout.setVgap(8);
layout.setHgap(8);

setLayout(layout);

// The HTML puts the letters on a first centred line and the digit below it, one size larger and in
// bold; the keys for 1 and 0 use a space so that all buttons keep two lines.
String html1 = "<html><center>";
String html2 = "<br><font size=+1><b>";
String html3 = "</b></font></center></html>";

keys = new JButton[NUM_KEYS];

keys[KEY_1] = new JButton( html1 + " " + html2 + "1" + html3 );
keys[KEY_2] = new JButton( html1 + "ABC" + html2 + "2" + html3 );
keys[KEY_3] = new JButton( html1 + "DEF" + html2 + "3" + html3 );
keys[KEY_4] = new JButton( html1 + "GHI" + html2 + "4" + html3 );
keys[KEY_5] = new JButton( html1 + "JKL" + html2 + "5" + html3 );
keys[KEY_6] = new JButton( html1 + "MNO" + html2 + "6" + html3 );
keys[KEY_7] = new JButton( html1 + "PQRS" + html2 + "7" + html3 );
keys[KEY_8] = new JButton( html1 + "TUV" + html2 + "8" + html3 );
keys[KEY_9] = new JButton( html1 + "WXYZ" + html2 + "9" + html3 );
keys[KEY_STAR] = new JButton( html1 + "DEL" + html2 + "*" + html3 );
keys[KEY_0] = new JButton( html1 + " " + html2 + "0" + html3 );
keys[KEY_HASH] = new JButton( html1 + "ENTER" + html2 + "#" + html3 );

for ( int i = 0; i < NUM_KEYS; i++ )
    {
    // Every button reports to this panel, which is why actionPerformed must search keys to find
    // which one was pressed.
    keys[i].addActionListener(this);
    add(keys[i]);
    }
}

}
