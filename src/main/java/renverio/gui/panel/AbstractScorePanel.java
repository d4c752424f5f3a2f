/*
 * Abstract Swing panel base that holds a coupon's per-row scores and statuses, plus an older
 * snapshot used to tell which rows changed. When an editable score field loses focus, its text is
 * parsed into the scores array for the row named in the field. The field is then locked and the
 * subclass redraws through refreshPanel. The mouse and focus-gained handlers do nothing here, so
 * subclasses may override them. PopupListener opens a given popup menu wherever the platform's
 * popup gesture occurs.
 */
package renverio.gui.panel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import renverio.data.AutoUpdate;
import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.WebResult;
import renverio.gui.RenverioGUI;

public abstract class AbstractScorePanel extends JPanel implements MouseListener, FocusListener {

	private static final long serialVersionUID = -6100264415761532878L;

	protected RenverioGUI sgui;
	protected CouponStatPanel cstatP;
	protected Coupon c;
	protected CouponScore couponScore;
	protected int [][] scores;
	protected int [][] oldScores;
	protected boolean [] finished;
	protected int [] statuses;
	protected int [] oldStatuses;
	protected int bestrowscore;
	protected int numrows;
	protected JProgressBar updatePR;
	protected AutoUpdate autoUpdate;
	protected WebResult webRes;

	protected abstract void refreshPanel();
	
	protected boolean scoreHasChanged(int ix){
		
		// With no previous snapshot every row counts as changed, so the first refresh draws all
		// rows.
		if((oldScores == null) || (oldStatuses == null)){
			return true;
		} else {
			// A row has changed if either of its two score values or its status differs from the
			// snapshot; all four arrays must hold index ix.
			if((oldScores[ix][0] != scores[ix][0]) || (oldScores[ix][1] != scores[ix][1]) || (oldStatuses[ix] != statuses[ix])){
				return true;
			} 
		}
		return false;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {		
	}

	public void focusGained(FocusEvent e) {
	}

	protected void fetchCouponInfo() {
		if (c != null) {
			this.cstatP.update(c);
		}
	}

	public void focusLost(FocusEvent e) {
		// The cast assumes this listener is registered only on JTextFields.
		JTextField jtf = (JTextField) e.getSource();
		if (jtf.isEditable()) {
			jtf.setEditable(false);
			if (this.scores != null) {
				// The row index is read from the component name after its first dash, so the name
				// "score-3" gives row 3; a name without a dash throws here, outside the try.
				int x = Integer.parseInt(jtf.getName().split("-")[1]);
				int h=-1, a=-1;
				try {
					// The text "2 - 1" splits into "2 " and " 1", which trim to 2 and 1; the text
					// "-" splits into an empty array, so index 0 throws and the catch resets the
					// row.
					h = Integer.parseInt(jtf.getText().split("-")[0].trim());
					a = Integer.parseInt(jtf.getText().split("-")[1].trim());					
					// A value of -1 in both slots marks a game as not started.
					if (h >= 0 && a >= 0) {
						this.scores[x][0] = h;
				    	this.scores[x][1] = a;
					} else {						
						// Not started
						this.scores[x][0] = -1;
				    	this.scores[x][1] = -1;
				    	jtf.setText("-");
					}
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
					// Not started or invalid
					this.scores[x][0] = -1;
			    	this.scores[x][1] = -1;						
			    	jtf.setText("-");
				}
				// This runs only after an edit, so the subclass redraws from the updated scores.
				refreshPanel();
			}
		}
	}

	protected class PopupListener extends MouseAdapter {
		private JPopupMenu popup;

		public PopupListener(JPopupMenu popup) {
			this.popup = popup;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			// This check runs on both press and release, because platforms differ on which of the
			// two events is the popup trigger.
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

}
