/*
 * Shows a progress bar while a background CalcPctWinTask computes score probabilities for a
 * coupon, then swaps it for a grid of score percentages or a missing-valuation message. Both
 * update methods start a task only when none is running, register this panel for its progress and
 * state events, and reset the panel to the progress view. propertyChange moves the bar on progress
 * events and builds the result view once the task reports DONE.
 */
package renverio.gui.panel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import renverio.data.CalcPctWinTask;
import renverio.data.Coupon;
import renverio.gui.component.GUIHelper;

public class PctWinPanel extends JPanel implements PropertyChangeListener
{

	private static final long serialVersionUID = -5612090775676812981L;

	private JProgressBar jprog;
	
	private CalcPctWinTask cpwt;
	
	/**
	 * Coupon of the current task, kept for the game count when labelling scores.
	 */
	private Coupon c;
	
	public PctWinPanel()
	{
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    setBorder(GUIHelper.titledBorder("Score probabilites"));
	    initPanel();
	}
	
	public PctWinPanel(Coupon c, double[][][] values, int[][] rows)
	{
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	    setBorder(GUIHelper.titledBorder("Score probabilites"));
		update(c, values, rows);
	}

    public PctWinPanel(Coupon c, double[][][] values, int[][] rows, int[] finRowscores, int[] statuses)
    {
        update(c, values, rows, finRowscores, statuses);
    }

    private void initPanel()
	{
	    removeAll();
		jprog = new JProgressBar();
		jprog.setStringPainted(true);

		GUIHelper.setSize(jprog, new Dimension(180, 20));
		add(GUIHelper.horCenterSingleComponent(jprog));

		add(Box.createVerticalStrut(8));

		add(GUIHelper.horCenterSingleComponent(new JLabel("Calculation in progress...", SwingConstants.CENTER)));
	}

    public void update(Coupon coupon, double[][][] values, int[][] rows, 
            int[] finRowscores, int[] statuses)
    {
		// Calls made while a task is still running are dropped, not queued.
		if (cpwt == null || cpwt.isDone())
		{
			cpwt = new CalcPctWinTask(coupon, values, rows, finRowscores, statuses);
			// The listener is attached before execute so no progress or state event is missed.
			cpwt.addPropertyChangeListener(this);
			c = coupon;
			initPanel();
			cpwt.execute();
		}
    }
    
	public void update(Coupon coupon, double[][][] values, int[][] rows)
	{
		if (cpwt == null || cpwt.isDone())
		{
			cpwt = new CalcPctWinTask(coupon, values, rows);
			cpwt.addPropertyChangeListener(this);
			c = coupon;
			initPanel();
			cpwt.execute();
		}
	}	
	
	public void propertyChange(PropertyChangeEvent pce)
	{

		if ("progress" == pce.getPropertyName())
		{
			int progress = (Integer) pce.getNewValue();
			jprog.setValue(progress);
		}
		else
		{
			// State change of the task
			double[] pct = new double[4];

			// Results are read only on the DONE state; other state changes leave the progress view
			// as it is.
			if (((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE))
			{
				try
				{
					// The task is done here, so get returns without waiting; if it throws, pct
					// stays at four zeros.
					pct = cpwt.get();
				}
				catch (InterruptedException ignore)
				{
					ignore.printStackTrace();
				}
				catch (ExecutionException e)
				{
					e.printStackTrace();
				}

			    removeAll();
			    
			    if (cpwt.hasAllNeededValues())
				{
				    JPanel pctP2 = new JPanel(new GridLayout(0, 2));
                    for (int i = 0; i < pct.length; i++)
                    {
                        // Entry i is labelled as the score of all games minus i, so the four rows
                        // cover the top four scores.
                        pctP2.add(new JLabel("Score " + (c.getNumGames() - i) + ":"));
                        pctP2.add(new JLabel(RowDisplay.givenPrec(pct[i], 3) + "%",SwingConstants.RIGHT));
                    }
                    add(pctP2);
				}
				else
				{
				    JPanel jp = new JPanel();
				    jp.add(new JLabel("Valuation missing for calculation"));
				    add(jp);
				}
			    
			    // Needed after removeAll and add so the layout is recomputed for the new
			    // components.
			    revalidate();
			}

		}
	}

	public double[] getPctWin()
	{
	    if (cpwt != null)
	    {
	        try
            {
                // get blocks the calling thread until the task finishes, so getPct is read only
                // after the calculation ends.
                cpwt.get();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
	        return cpwt.getPct();
	    }
	    // No calculation has been started yet.
	    return null;
	}
}
