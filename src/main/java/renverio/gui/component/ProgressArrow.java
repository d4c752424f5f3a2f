package renverio.gui.component;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import renverio.util.GUIConst;

/**
 * Animates a circling arrow as the icon of a label while something is fetched:
 * started with execute(), it turns until it is cancelled with cancel(true).
 */
public class ProgressArrow extends SwingWorker<Void, Integer> {

	/**
	 * Twelve steps of 100 ms each make one full turn in 1.2 s.
	 */
	private static final int STEPS = 12;
	private static final int SLEEP = 100;
	private JLabel label;

	/**
	 * @param label the label that shows the arrow
	 */
	public ProgressArrow(JLabel label) {
		this.label = label;
		// The first frame shows at once, before execute() is called.
		label.setIcon(new ArrowIcon(0));
	}

	@Override
	protected Void doInBackground() throws Exception {
		int step = 0;
		while (!isCancelled()) {
			// The step wraps around from 11 to 0.
			step = (step + 1) % STEPS;
			publish(step);
			// cancel(true) interrupts the sleep, so the loop ends at once instead of at the next
			// check.
			try {
				Thread.sleep(SLEEP);
			} catch (InterruptedException ie) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void process(List<Integer> steps) {
		// Steps published just before cancelling can arrive after done() has cleared the icon;
		// they are skipped here. Only the last of the batched steps is drawn.
		if (!isDone())
			label.setIcon(new ArrowIcon(steps.get(steps.size() - 1)));
	}

	@Override
	protected void done() {
		// This runs on the event thread after cancelling and removes the arrow.
		label.setIcon(null);
	}

	/**
	 * A three-quarter circle with an arrow head, turned by a step of the animation.
	 */
	private static class ArrowIcon implements Icon {

		private static final int SIZE = 32;
		private int step;

		ArrowIcon(int step) {
			this.step = step;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The drawing works on a copy, so the translate and rotate don't leak into the
			// caller's Graphics.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(x + SIZE / 2, y + SIZE / 2);
			// Each step turns the arrow 30 degrees; step 3 is a quarter turn.
			g2.rotate(2 * Math.PI * step / STEPS);
			g2.setColor(GUIConst.VAL_SHD_C);
			g2.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			// The arc has radius 10, starts at the top and runs 270 degrees, leaving one quarter
			// open; the head's tip at (8,-10) sits on the arc's top end.
			g2.drawArc(-10, -10, 20, 20, 90, 270);
			g2.fill(new Polygon(new int[] { 0, 8, 0 }, new int[] { -16, -10, -4 }, 3));
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return SIZE;
		}

		@Override
		public int getIconHeight() {
			return SIZE;
		}
	}
}
