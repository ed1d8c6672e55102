/*
 * Drives two controls without showing them on screen: it clicks every key-pad button while
 * standard output is captured, and it paints a level meter into an image so its pixel colours can
 * be read.
 */
package gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;

import org.junit.Test;

import snd.LDBMC;

public class ControlsTest
{
	@Test
	public void KeyPadKeysPrintTheirSymbols() throws Exception
	{
		LKeyPad pad = new LKeyPad();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output goes to the buffer only for the clicks, and finally restores it even if a click
		// throws.
		System.setOut(new PrintStream(out, true));
		try
		{
			for (Component c : pad.getComponents())
				((JButton) c).doClick(0);
		}
		finally
		{
			System.setOut(old);
		}
		// Whitespace is stripped, so only the symbols and their order, which is the order of the
		// pad's components, are compared.
		assertEquals("123456789*0#", out.toString().replaceAll("\\s", ""));
	}

	@Test
	public void DBDisplayLightsEachChannelsBarUpToItsLevel()
	{
		LDBDisplay meter = new LDBDisplay();
		meter.setSize(meter.getPreferredSize());
		// Two channels at 0 dB, where the green ends at x 135
		meter.SetLevel(new LDBMC(2));
		BufferedImage image = new BufferedImage(180, 25, BufferedImage.TYPE_INT_RGB);
		meter.paint(image.getGraphics());
		// Column 150 lies past the green's end at 135, so at 0 dB it must be black in every row.
		for (int y = 0; y < 25; y++)
			assertEquals("row " + y, 0, image.getRGB(150, y) & 0xFFFFFF);
		assertEquals(0x00FF00, image.getRGB(100, 6) & 0xFFFFFF);
		assertEquals(0x00FF00, image.getRGB(100, 18) & 0xFFFFFF);
		// Row 12 lies between the two channels' bars at rows 6 and 18, so it stays black while
		// both bars are lit.
		assertEquals(0, image.getRGB(100, 12) & 0xFFFFFF);
	}
}
