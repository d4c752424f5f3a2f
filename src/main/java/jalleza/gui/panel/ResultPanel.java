package jalleza.gui.panel;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JPanel;

import jalleza.gui.JalleZaGUI;
import jalleza.gui.component.TitlePane;

import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;
import renverio.savefile.SaveFile;

/**
 * The body of JalleZa's main window: the result panel of the loaded save file,
 * a RegularResultPanel for a 1X2 coupon or a BombenResultPanel for Bomben.
 */
public class ResultPanel extends JPanel {

	private static final long serialVersionUID = -6409637930861870245L;

	private TitlePane titleP;
	private RegularResultPanel regularP;

	/**
	 * Creates the empty panel.
	 *
	 * @param titleP the title pane of the main window, which shows updates.
	 */
	public ResultPanel(TitlePane titleP) {
		super(new BorderLayout());
		this.titleP = titleP;
		setOpaque(false);
	}

	/**
	 * Shows a save file in place of the one shown before; the panel's preferred
	 * size then fits the file.
	 *
	 * @param gui the main window.
	 * @param f a .rwsx save file.
	 */
	public void loadFile(JalleZaGUI gui, File f) {
		SaveFile savF = SaveFile.mk(f);
		// regularP is cleared with the old panel, so setFocus never reaches the windows of a
		// replaced file. A Bomben file leaves it null.
		removeAll();
		regularP = null;
		if (savF.typeOf() == SaveFile.BOMBEN)
			add(new BombenResultPanel(titleP, (BombenSaveFile) savF), BorderLayout.CENTER);
		else
			add(regularP = new RegularResultPanel(gui, titleP, (RegularSaveFile) savF), BorderLayout.CENTER);
		// Revalidating after the child is swapped recomputes the layout, so the preferred size
		// fits the new file.
		revalidate();
		repaint();
	}

	/**
	 * Brings the information windows of a 1X2 save file to the front.
	 */
	public void setFocus() {
		// Only the 1X2 result panel has information windows.
		if (regularP != null)
			regularP.setFocus();
	}
}
