package gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;

import org.junit.Test;

public class ControlsTest
{
	@Test
	public void KeyPadKeysPrintTheirSymbols() throws Exception
	{
		LKeyPad pad = new LKeyPad();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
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
		assertEquals("123456789*0#", out.toString().replaceAll("\\s", ""));
	}
}
