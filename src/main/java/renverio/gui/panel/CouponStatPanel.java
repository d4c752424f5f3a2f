/*
 * Shows pot sizes per score for a coupon, fetched in the background by a WebCouponInfo worker.
 * update starts the worker and shows a placeholder. The panel listens to the worker's property
 * changes and, once it reports DONE, replaces the placeholder with the row count and one line per
 * score, or with a not-found message. getWins and getNrRows expose the last fetched results.
 */
package renverio.gui.panel;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import renverio.data.Coupon;
import renverio.data.WebCouponInfo;
import renverio.gui.component.GUIHelper;

public class CouponStatPanel extends JPanel implements PropertyChangeListener{

	private static final long serialVersionUID = -5612090775676812981L;
	
	private double[] wins = null;
	private int nrRows;
	private WebCouponInfo wci;
	private Coupon c;
	
	public CouponStatPanel(){	
		this.initPanel();
	}
	
	public CouponStatPanel(Coupon c){
		this.update(c);
		
	}
	
	private void initPanel(){	
		// Reset so that getNrRows reports 0 while a fetch is pending or after one fails.
		this.nrRows = 0;
		this.removeAll();
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		this.setBorder(GUIHelper.titledBorder("Coupon info"));
		this.add(new JLabel("Fetching values..."));
	}
	
	public void update(Coupon c){
		// A new fetch is only started when no earlier one is still running
		if(this.wci==null || this.wci.isDone()){
			wci = new WebCouponInfo(c);
			wci.addPropertyChangeListener(this);	
			this.c = c;
			initPanel();
			wci.execute();	
		}
		
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Events from any worker but the current one are ignored, as are progress updates. Every
		// other state event clears wins, so getWins returns null until a fetch completes.
		if("progress" != pce.getPropertyName() && pce.getSource() == wci){
			wins = null;
			if(((SwingWorker.StateValue)pce.getNewValue()).equals(SwingWorker.StateValue.DONE)){
				try {
					// If get throws, wins stays null and the not-found label is shown instead.
					wins = wci.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				this.removeAll();
				if(wins!=null){
					this.nrRows = wci.getNrRows();
					this.add(new JLabel(wci.getNrRows()+" rows played, pot-sizes: "));
					this.add(Box.createVerticalStrut(5));
					String curr = " SEK";
					// Three coupon types are shown in euros; all others in SEK.
					if(c.getType()==Coupon.SUPERTOTOEXTRA_ID || c.getType()==Coupon.SUPERTOTO_ID || c.getType() == Coupon.TOTOPOT_ID)
						curr = " \u20ac";
					JPanel pctPanel = new JPanel(new GridLayout(0,2));
					for(int i = 0;i<wins.length;i++){
						// Entry i belongs to score numGames - i, so for 13 games wins[0] is listed
						// as score 13 and wins[2] as score 11.
						pctPanel.add(new JLabel("Score "+(c.getNumGames()-i)+":"));
						pctPanel.add(new JLabel(RowDisplay.givenPrec(wins[i], 1)+curr,SwingConstants.RIGHT));
					}
					pctPanel.setAlignmentX(LEFT_ALIGNMENT);
					this.add(pctPanel);
				}else{
					this.add(new JLabel("Coupon info not found!"));
				}									
				// Needed because the children were replaced after the panel had been laid out.
				this.revalidate();	
			}	
		}
		
	}
	
	public double[] getWins(){
		return this.wins;
	}
	
	public int getNrRows(){
		return this.nrRows;
	}

}
