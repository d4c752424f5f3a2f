/*
 * Title-bar iconify button that passes its normal and rollover icon paths, both absolute classpath
 * resources, to the TitlePaneButton constructor.
 */
package jalleza.gui.component;

public class IconifyButton extends TitlePaneButton
{
	
	private static final long	serialVersionUID	= 2988786480728564764L;
	private static final String	iconifyNormal		= "/jalleza/images/iconifyIcon.png";
	private static final String	iconifyHover		= "/jalleza/images/iconifyIcon_hover.png";
	
	public IconifyButton()
	{
		super(CLOSE_BUTTON, iconifyNormal, iconifyHover);
	}
}
