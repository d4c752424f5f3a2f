/*
 * Custom window title bar with a title panel on the left and iconify and close buttons pushed
 * right by glue. Callers wire window behaviour through setCloseAction and setMouseAction, and
 * start or stop the title's busy icon through startUpdate and stopUpdate.
 */
package jalleza.gui.component;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import jalleza.gui.UIConst;

public class TitlePane extends JPanel
{
	
	private static final long		serialVersionUID	= 3971872024956126233L;
	
	private TitlePaneButton			closeButton, iconifyButton;
	private TitlePaneTitleLabel		titleLabel;
	
	public TitlePane(
			String title)
	{
		
		// Both helpers must run before the add calls below, which use the fields they set.
		setupTitle(title);
		setupButtons(UIConst.getBASE_C());
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		add(Box.createHorizontalStrut(9));
		add(titleLabel);
		add(Box.createHorizontalGlue());
		add(iconifyButton);
		add(closeButton);
		add(Box.createHorizontalStrut(5));
		
		setOpaque(false);
		
	}
	
	public void startUpdate()
	{
		titleLabel.startUpdate();
	}
	
	public void stopUpdate()
	{
		titleLabel.stopUpdate();
	}
	
	public void setCloseAction(
			ActionListener l)
	{
		// Adds to the inner JButton's listeners rather than replacing them, so two calls register
		// both.
		closeButton.getTheButton().addActionListener(l);
	}
	
	public void setMouseAction(
			MouseListener ml,
			MouseMotionListener mml)
	{
		// Only the title area gets these mouse events; the buttons do not.
		titleLabel.addMouseListener(ml);
		titleLabel.addMouseMotionListener(mml);
	}
	
	private void setupTitle(
			String title)
	{
		titleLabel = new TitlePaneTitleLabel(title);
	}
	
	private void setupButtons(
			Color bgColor)
	{
		
		closeButton = new CloseButton();
		// Top and right sides only, giving the close button a rounded top-right corner with width
		// 3 and arc 18.
		closeButton.setBorder(new RoundedCornerBorder(bgColor, 3, 9 * 2, true, false, false, true));
		
		iconifyButton = new IconifyButton();
		// Top and left sides only, giving the iconify button a rounded top-left corner.
		iconifyButton
				.setBorder(new RoundedCornerBorder(bgColor, 3, 9 * 2, true, true, false, false));
		
	}
	
}
