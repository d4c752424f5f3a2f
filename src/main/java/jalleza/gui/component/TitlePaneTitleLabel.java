/*
 * Title area of the bar: a bold white title label with a hidden 16-pixel busy icon to its east.
 * startUpdate creates and runs a ProgressIndicator on that icon and shows it; stopUpdate stops the
 * indicator and hides the icon.
 */
package jalleza.gui.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import jalleza.gui.UIConst;

import renverio.gui.component.GUIHelper;

public class TitlePaneTitleLabel extends JPanel
{
	
	private static final long	serialVersionUID	= -7544030525256610940L;
	
	private JLabel				titleLabel, updateLabel;
	private ProgressIndicator	pi;
	
	public TitlePaneTitleLabel(
			String title)
	{
		
		titleLabel = new JLabel(" " + title, SwingConstants.LEFT);
		titleLabel.setBackground(UIConst.getBASE_C());
		titleLabel.setForeground(Color.white);
		Font f = titleLabel.getFont();
		titleLabel.setFont(f.deriveFont(Font.BOLD));
		titleLabel.setOpaque(true);
		
		updateLabel = new JLabel();
		updateLabel.setVisible(false);
		GUIHelper.setSize(updateLabel, 16, 16);
		
		setLayout(new BorderLayout());
		add(titleLabel, BorderLayout.CENTER);
		add(updateLabel, BorderLayout.EAST);
		
		setBackground(UIConst.getBASE_C());
		// Top, left and right sides, giving the title rounded top corners with the same width 3
		// and arc 18 as the buttons.
		setBorder(new RoundedCornerBorder(UIConst.getBASE_C(), 3, 9 * 2, true, true, false, true));
		setOpaque(false);
		
		// Height 19 matches the button panels, so the bar keeps one row height; the width may grow
		// up to 1000.
		setPreferredSize(new Dimension(120, 19));
		setMaximumSize(new Dimension(1000, 19));
		
	}
	
	public void startUpdate()
	{
		// Each call creates a new indicator and overwrites pi, so calls must alternate with
		// stopUpdate.
		pi = new ProgressIndicator(updateLabel);
		pi.execute();
		updateLabel.setVisible(true);
	}
	
	public void stopUpdate()
	{
		// Needs a prior startUpdate, since pi is null until then.
		pi.stop();
		updateLabel.setVisible(false);
	}
}
