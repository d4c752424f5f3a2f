package renverio.data;

import javax.swing.SwingWorker;

import renverio.gui.panel.BombenScorePanel;
import renverio.gui.panel.ScorePanel;

/**
 * 
 * 
 * SwingWorker that periodically calls the updateResults() method on the provided Object.
 * 
 */
public class AutoUpdate extends SwingWorker<Void, Void> {

	/**
	 * The object to call updateResults upon.
	 */
	private Object o;

	/** The sleep time in ms between calls. */
	private static final int SLEEP_TIME = 60000;

	/**
	 * Instantiates a new AutoUpdate SwingWorker for the Object.
	 * 
	 * @param o
	 *            the object to call updateResults upon
	 */
	public AutoUpdate(Object o) {
		this.o = o;
	}

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected Void doInBackground() throws Exception {
		// The loop ends only through cancellation, which is checked after each sleep, so the first
		// update comes 60000 ms after start. A cancel with interrupt ends the worker through the
		// exception from sleep.
		while (true) {
			Thread.sleep(SLEEP_TIME); // sleep for some time
			if (isCancelled()) // cancelled from outside
				return null;
			// An object of any other type is polled forever but never updated.
			if (o instanceof ScorePanel) // update results on ScorePanel instance
				((ScorePanel) o).updateResults();
			if (o instanceof BombenScorePanel) // update results on BombenScorePanel
												// instance
				((BombenScorePanel) o).updateResults();
		}
	}
}
