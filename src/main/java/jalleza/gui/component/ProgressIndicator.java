/*
 * Animates a busy icon on a JLabel by cycling eight frames. A SwingWorker thread loops until
 * stop() is called, posting each frame change to the event dispatch thread and sleeping between
 * frames.
 */
package jalleza.gui.component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ProgressIndicator extends SwingWorker<Void, Void>
{
	
	/**
	 * Frames 4 to 2 repeat in reverse, so the cycle runs 1 to 5 and back without jumping.
	 */
	private static final String[]	icons		=
												{
			"/jalleza/images/upd1.png", "/jalleza/images/upd2.png", "/jalleza/images/upd3.png",
			"/jalleza/images/upd4.png", "/jalleza/images/upd5.png", "/jalleza/images/upd4.png",
			"/jalleza/images/upd3.png", "/jalleza/images/upd2.png"					};
	private static ImageIcon[]		theIcons	= new ImageIcon[icons.length];
	static
	{
		for (int i = 0; i < icons.length; i++)
			theIcons[i] = new ImageIcon(ProgressIndicator.class.getResource(icons[i]));
	}
	
	private JLabel					theLabel;
	private int						index, sleepTime;
	/**
	 * volatile so the worker loop sees a stop() made on another thread.
	 */
	private volatile boolean		stopped;
	
	public ProgressIndicator(
			JLabel aLabel)
	{
		this(aLabel, 125);
	}
	
	public ProgressIndicator(
			JLabel aLabel,
			int sleepTime)
	{
		
		theLabel = aLabel;
		index = 0;
		// Shows frame 0 at once, so the label has an icon before execute(); index is then 1.
		setNextIcon();
		
		this.sleepTime = sleepTime;
		stopped = false;
		
	}
	
	@Override
	protected Void doInBackground() throws Exception
	{
		
		while (!stopped)
		{
			// setNextIcon changes Swing state and index, so it runs on the event dispatch thread,
			// not on this worker; with the default 125 ms a full cycle takes one second.
			SwingUtilities.invokeLater(this::setNextIcon);
			Thread.sleep(sleepTime);
		}
		
		return null;
		
	}
	
	public void stop()
	{
		// The loop notices this at its next check, up to one sleep later, and a frame change
		// already queued can still run.
		stopped = true;
	}
	
	public JLabel getLabel()
	{
		return theLabel;
	}
	
	private void setNextIcon()
	{
		theLabel.setIcon(theIcons[index]);
		theLabel.revalidate();
		index = (index + 1) % icons.length;
	}
	
}
