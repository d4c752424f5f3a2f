/*
 * Panel wrapping a borderless JButton that shows one icon normally and another on mouse rollover.
 * Both constructors load the two icons and then build the button at a fixed 16 by 16 pixels inside
 * a 22 by 19 panel; subclasses supply the icon paths.
 */
package jalleza.gui.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import jalleza.gui.UIConst;

public class TitlePaneButton extends JPanel
{
	
	private static final int	BUTTON_HEIGHT		= 16;
	private static final int	BUTTON_WIDTH		= 16;
	
	private static final long	serialVersionUID	= -4341591061730467810L;
	
	public static final int		CLOSE_BUTTON		= 1, ICONIFY_BUTTON = 2, CUSTOM_BUTTON = 3;
	
	protected int				type;
	protected Icon				normalIcon;
	protected Icon				hoverIcon;
	protected JButton			theButton;
	
	/**
	 * Takes the icon locations directly and marks the button CUSTOM_BUTTON.
	 */
	public TitlePaneButton(
			URL normalURL,
			URL hoverURL)
	{
		type = CUSTOM_BUTTON;
		init(normalURL, hoverURL);
	}
	
	public TitlePaneButton(
			int type,
			String normalResource,
			String hoverResource)
	{
		
		this.type = type;
		// getClass() is the runtime subclass, but paths starting with "/" resolve from the
		// classpath root.
		init(getClass().getResource(normalResource), getClass().getResource(hoverResource));
		
	}
	
	public JButton getTheButton()
	{
		return theButton;
	}
	
	private void init(
			URL normalURL,
			URL hoverURL)
	{
		
		// The icons must exist before setupButton reads them.
		normalIcon = new ImageIcon(normalURL);
		hoverIcon = new ImageIcon(hoverURL);
		setupButton();
		
	}
	
	private void setupButton()
	{
		
		theButton = new JButton();
		
		theButton.setIcon(normalIcon);
		theButton.setRolloverEnabled(true);
		theButton.setRolloverIcon(hoverIcon);
		// With no content fill and no painted border only the icon shows; any frame around it
		// comes from the border the caller sets on this panel.
		theButton.setContentAreaFilled(false);
		theButton.setFocusPainted(false);
		theButton.setBackground(UIConst.getBASE_C());
		theButton.setBorderPainted(false);
		theButton.setOpaque(true);
		
		// Minimum, preferred and maximum sizes are set equal, so BoxLayout neither stretches nor
		// shrinks the button or the panel; the panel is 6 wider and 3 taller than the button.
		setButtonSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		setPanelSize(new Dimension(BUTTON_WIDTH + 6, BUTTON_HEIGHT + 3));
		
		setName("ButtonPanel");
		setLayout(new BorderLayout());
		add(theButton, BorderLayout.CENTER);
		setOpaque(false);
		
		doLayout();
		
	}
	
	private void setButtonSize(
			Dimension buttonSize)
	{
		
		theButton.setPreferredSize(buttonSize);
		theButton.setMaximumSize(buttonSize);
		theButton.setMinimumSize(buttonSize);
		
	}
	
	private void setPanelSize(
			Dimension buttonSize)
	{
		
		setPreferredSize(buttonSize);
		setMaximumSize(buttonSize);
		setMinimumSize(buttonSize);
		
	}
	
}
