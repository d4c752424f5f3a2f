package renverio.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.savefile.RegularSaveFile;

/**
 * Modal dialog that offers the save files belonging to one coupon. getSelectedFile() stays null
 * unless the user picks one.
 */
public class SelectSavedSessionDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = -6242918881656081094L;

	// components
	private File dir;
	private File selectedFile;
	private Vector<File> candidates;
	private Coupon c;

	private JComboBox options;

	/**
	 * Creates a new SelectSavedSessionDialog.
	 * 
	 * @param sgui
	 *            The main frame.
	 * @param c
	 *            The coupon for which a save-file is to be selected.
	 */
	public SelectSavedSessionDialog(final RenverioGUI sgui, final Coupon c) {
		super(sgui, "Select saved session", true);
		dir = new File(sgui.getSaveDir());
		candidates = new Vector<File>();
		this.c = c;
		selectedFile = null;

		findCandidates();

		JPanel mainP = GUIHelper.jpVerBoxLayout();
		JLabel jb1 = new JLabel(
				"Select one of the listed save-files and press \"Use file\",");
		JLabel jb2 = new JLabel(
				"or start from scratch by pressing \"Don't use file\".");

		JPanel j1P = GUIHelper.horCenterSingleComponent(jb1);
		JPanel j2P = GUIHelper.horCenterSingleComponent(jb2);

		String[] sOptions;
		if (candidates.size() > 0) {
			sOptions = new String[candidates.size()];
			int i = 0;
			for (File f : candidates)
				sOptions[i++] = f.getName();
		} else {
			sOptions = new String[1];
			sOptions[0] = "No files found";
		}
		options = new JComboBox(sOptions);
		options.setSelectedIndex(0);
		options.setMaximumSize(new Dimension(200, 30));
		options.setPreferredSize(new Dimension(170, 25));

		JPanel optP = GUIHelper.horCenterSingleComponent(options);

		JButton ok = new JButton("Use file");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		JButton cancel = new JButton("Don't use file");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);

		JPanel choiceP = GUIHelper.jpHorBoxLayout();

		choiceP.add(Box.createHorizontalGlue());
		choiceP.add(ok);
		choiceP.add(Box.createHorizontalStrut(15));
		choiceP.add(cancel);
		choiceP.add(Box.createHorizontalGlue());

		mainP.add(Box.createVerticalStrut(5));
		mainP.add(j1P);
		mainP.add(j2P);
		mainP.add(Box.createVerticalStrut(8));
		mainP.add(optP);
		mainP.add(Box.createVerticalGlue());
		mainP.add(choiceP);

		setSize(310, 150);

		setContentPane(mainP);

		setLocationRelativeTo(sgui);
	}

	/**
	 * Sets the visibility of the dialog. If no candidates is present, the
	 * visibility is set to false.
	 */
	@Override
	public void setVisible(final boolean b) {
		// With no candidates the dialog never appears, so a caller's setVisible(true) returns at
		// once with no file selected.
		if (candidates.size() > 0)
			super.setVisible(b);
		else
			super.setVisible(false);
	}

	/**
	 * Searches in the default save-directory and adds relevant save-files to
	 * the candidate-vector.
	 */
	private void findCandidates() {
		File[] saves = dir.listFiles(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));

		// listFiles returns null when the save directory is missing or cannot be read, and
		// candidates then stays empty.
		if (saves != null && saves.length > 0) {
			// Keyed by file base, so files sharing a base name are listed once
			HashMap<String, File> tmpCands = new HashMap<String, File>();
			for (File f : saves) {
				if (f.isFile()) {
					RegularSaveFile savF = new RegularSaveFile(f);
					Coupon cTmp = savF.getCoupon();
					// Files that yield no coupon are skipped.
					if (cTmp != null) {
						// SVS coupons are matched by SVS id and round, others
						// by their ids
						boolean match = false;
						if (c.isSVS())
							match = c.getSVSId() == cTmp.getSVSId()
									&& c.getSVSRound() == cTmp.getSVSRound();
						else
							match = c.getId().equals(cTmp.getId());
						// When two files share a base name, the one listed later replaces the
						// earlier.
						if (match)
							tmpCands.put(CustomFileFilter.getFileBase(f), f);
					}
				}
			}
			// Candidate order follows HashMap iteration, not directory order. The combo box is
			// built in this same order, so its index maps straight into candidates.
			candidates = new Vector<File>(tmpCands.values());
		}
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		if (ae.getActionCommand().equals("ok")) {
			// The placeholder entry cannot be chosen here, because the dialog is never shown
			// without candidates.
			selectedFile = candidates.elementAt(options.getSelectedIndex());
			setVisible(false);
		}
		if (ae.getActionCommand().equals("cancel"))
			setVisible(false);
	}

	/**
	 * Gets the file selected by the user.
	 * 
	 * @return The selected file. If the user presses cancel, null is returned.
	 */
	public File getSelectedFile() {
		return selectedFile;
	}
}
