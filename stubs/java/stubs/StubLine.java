package stubs;

/*
 * STAND-IN for a sound card: what the speaker and microphone lines of SoundDevice share. Each
 * line keeps time by the system clock at its format's frame rate while it runs.
 */

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

abstract class StubLine implements DataLine
{
	private final DataLine.Info info;
	protected AudioFormat format;
	protected int frameSize;
	protected int bufferSize;
	protected boolean open = false;
	protected boolean running = false;
	protected long clock;		// System.nanoTime() up to which the line has kept time
	protected long frames = 0;	// frames played (speaker) or handed out (microphone)

	StubLine(DataLine.Info _info)
	{
		info = _info;
		format = info.getFormats()[0];
	}

	/**
	 * Moves the line's own clock up to now.
	 */
	protected abstract void KeepTime();

	protected void Opened() throws LineUnavailableException
	{
	}

	protected void Closed()
	{
	}

	/**
	 * Lets other threads in for a moment; false when interrupted.
	 */
	protected boolean Pause()
	{
		try
		{
			wait(5);
			return true;
		}
		catch (InterruptedException ie)
		{
			return false;
		}
	}

	public synchronized void open(AudioFormat _format, int _bufferSize) throws LineUnavailableException
	{
		format = _format;
		frameSize = format.getFrameSize();
		// Half a second unless asked for another size, in whole frames
		if (_bufferSize <= 0)
			_bufferSize = (int) (format.getFrameRate() / 2) * frameSize;
		bufferSize = Math.max(frameSize, _bufferSize - _bufferSize % frameSize);
		Opened();
		open = true;
	}

	public void open(AudioFormat _format) throws LineUnavailableException
	{
		open(_format, AudioSystem.NOT_SPECIFIED);
	}

	public void open() throws LineUnavailableException
	{
		open(format);
	}

	/**
	 * Ends any read or write that is waiting.
	 */
	public synchronized void close()
	{
		if (!open)
			return;
		open = false;
		running = false;
		notifyAll();
		Closed();
	}

	public synchronized void start()
	{
		KeepTime();
		running = true;
		notifyAll();
	}

	public synchronized void stop()
	{
		KeepTime();
		running = false;
		notifyAll();
	}

	public boolean isOpen()
	{
		return open;
	}

	public boolean isRunning()
	{
		return running;
	}

	public AudioFormat getFormat()
	{
		return format;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public int getFramePosition()
	{
		return (int) getLongFramePosition();
	}

	public long getMicrosecondPosition()
	{
		return (long) (getLongFramePosition() * 1000000.0 / format.getFrameRate());
	}

	public float getLevel()
	{
		return AudioSystem.NOT_SPECIFIED;
	}

	public Line.Info getLineInfo()
	{
		return info;
	}

	public Control[] getControls()
	{
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control)
	{
		return false;
	}

	public Control getControl(Control.Type control)
	{
		throw new IllegalArgumentException("No controls");
	}

	public void addLineListener(LineListener listener)
	{
	}

	public void removeLineListener(LineListener listener)
	{
	}
}
