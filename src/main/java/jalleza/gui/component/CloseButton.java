/*
 * Title-bar close button that passes its normal and rollover icon paths, both absolute classpath
 * resources, to the TitlePaneButton constructor.
 */
package jalleza.gui.component;

public class CloseButton extends TitlePaneButton
{
	
	private static final long	serialVersionUID	= 2988786480728564764L;
	private static final String	closeNormal			= "/jalleza/images/closeIcon.png";
	private static final String	closeHover			= "/jalleza/images/closeIcon_hover.png";
	
	public CloseButton()
	{
		super(CLOSE_BUTTON, closeNormal, closeHover);
	}
}
