/*
 * A modal dialog that lists the coupon files in the configured coupon directory, grouped by game
 * type, so that the user can pick one. After a pick it opens SelectSavedSessionDialog to choose an
 * optional matching save file. readCoupons rebuilds the coupons Vector and refills the type box,
 * and choosing a type fills the coupon box from that Vector. Changing the directory, changing the
 * configuration and fetching from the web each end by calling readCoupons again. Callers read
 * isSelected, getSelection and getSaveFile once the dialog has been hidden.
 */
package renverio.gui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.FetchCoupons;
import renverio.data.WebGetCoupons;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;

public class SelectCouponDialog extends JDialog implements ActionListener,
		FocusListener {
	private static final long serialVersionUID = 3328153854734960900L;
	// instance-variables (GUI)
	private RenverioGUI sgui; // Renverio reference for accessing settings
	/**
	 * Rebuilt by each readCoupons call and sorted in reverse natural order of Coupon.
	 */
	private Vector<Coupon> coupons;

	private JPanel mainP, topP, bottomP;

	private JTextField jtfCdir;
	private JButton chdir, getCoupons, ok, cancel, chConfig;
	private JLabel msg;
	private JComboBox couponOpts, typeOpts;
	private Coupon selection;
	/**
	 * cancelable decides whether the third bottom button is Cancel or Change configuration.
	 */
	private boolean selected, cancelable;

	/**
	 * Stays null unless a save file is chosen in the follow-up session dialog.
	 */
	private File saveFile;

	// static-members
	private static final Dimension DIALOG_SIZE = new Dimension(520, 230);
	/**
	 * Passed as the background to every GUIHelper panel here.
	 */
	private static final Color BG_COL = null;

	/**
	 * Creates a new select coupon dialog.
	 * 
	 * @param sgui
	 *            The Renverio object.
	 * @param cancelable
	 *            True if the close-operation is allowed, otherwise false.
	 */
	public SelectCouponDialog(final RenverioGUI sgui, final boolean cancelable) {
		super(sgui, "Select coupon", true);
		// The window's close button is ignored, so only the bottom buttons can hide the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		GUIHelper.setSize(this, DIALOG_SIZE);
		this.sgui = sgui;
		this.selected = false;
		this.saveFile = null;
		this.cancelable = cancelable;

		// CENTER
		mainP = GUIHelper.jpHorBoxLayout(BG_COL);

		// TOP
		topP = GUIHelper.jpHorBoxLayout(BG_COL);
		topP.setBorder(GUIHelper.titledBorder("Coupon directory"));

		jtfCdir = new JTextField(sgui.getCouponDir(), 25);
		GUIHelper.setSize(jtfCdir, new Dimension(275, 27));

		// On focus, the caret moves to the end so that the tail of a long path stays visible.
		jtfCdir.addFocusListener(this);
		jtfCdir.setCaretPosition(jtfCdir.getText().length());

		chdir = new JButton("Change directory");
		chdir.setActionCommand("chdir");
		chdir.addActionListener(this);

		chConfig = new JButton("Change configuration");
		chConfig.setActionCommand("chConfig");
		chConfig.addActionListener(this);

		cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);

		topP.add(Box.createHorizontalGlue());
		topP.add(Box.createHorizontalStrut(5));
		topP.add(jtfCdir);
		topP.add(Box.createHorizontalStrut(15));
		topP.add(chdir);
		topP.add(Box.createHorizontalStrut(5));
		topP.add(Box.createHorizontalGlue());

		// CENTER
		getCoupons = new JButton("Get more coupons");
		getCoupons
				.setToolTipText("Fetch coupons from the web. (Internet connection *required*!)");
		getCoupons.setActionCommand("getcoupons");
		getCoupons.addActionListener(this);

		msg = new JLabel("", SwingConstants.CENTER);
		GUIHelper.setSize(msg, new Dimension(120, 27));

		couponOpts = new JComboBox();
		GUIHelper.setSize(couponOpts, new Dimension(240, 27));

		typeOpts = new JComboBox();
		GUIHelper.setSize(typeOpts, new Dimension(120, 27));
		// The type_select handler acts only on indexes above 0, so the placeholder item and the
		// events fired while readCoupons refills the box change nothing.
		typeOpts.addActionListener(this);
		typeOpts.setActionCommand("type_select");

		mainP.add(Box.createHorizontalGlue());
		mainP.add(Box.createHorizontalStrut(5));
		mainP.add(msg);
		mainP.add(Box.createHorizontalStrut(5));
		mainP.add(typeOpts);
		mainP.add(Box.createHorizontalStrut(8));
		mainP.add(couponOpts);
		mainP.add(Box.createHorizontalStrut(5));
		mainP.add(Box.createHorizontalGlue());

		// BOTTOM
		ok = new JButton("Use selected coupon");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		ok.requestFocusInWindow();

		JComponent[] buttons = { ok, getCoupons, cancel };

		// When the dialog is not cancelable, Change configuration takes Cancel's place, leaving no
		// way to hide the dialog without a selection.
		if (!cancelable)
			buttons[2] = chConfig;

		bottomP = GUIHelper.horEvenLayout(buttons, BG_COL);

		// CONTENT-PANE
		JPanel contentPane = GUIHelper.jpVerBoxLayout(BG_COL);
		contentPane.add(topP);
		contentPane.add(Box.createVerticalStrut(5));
		contentPane.add(mainP);
		contentPane.add(Box.createVerticalGlue());
		contentPane.add(bottomP);
		contentPane.add(Box.createVerticalStrut(10));
		setContentPane(contentPane);

		// This runs after typeOpts, couponOpts, msg, mainP and topP exist, because readCoupons
		// uses all of them.
		readCoupons();

		this.addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowGainedFocus(WindowEvent e) {
				// Focus goes to the type box whenever the window is activated.
				typeOpts.requestFocusInWindow();
			}
		});
	}

	/**
	 * Changes the coupon directory.
	 * 
	 * @return The File containing the new coupon-directory.
	 */
	private File changeDir() {
		JFileChooser jfc = new JFileChooser(sgui.getCouponDir());
		jfc.setDialogTitle("Select coupon directory");
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		File dir = null;
		if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			dir = jfc.getSelectedFile();
			// If a file is picked, its parent directory is used instead; the path is stored in the
			// main frame and shown in the field.
			if (!dir.isDirectory())
				dir = dir.getParentFile();
			sgui.setCouponDir(dir.getAbsolutePath());
			jtfCdir.setText(sgui.getCouponDir());
			jtfCdir.setCaretPosition(jtfCdir.getText().length() - 1);
		}
		// Returns null when the chooser is cancelled.
		return dir;
	}

	/**
	 * (Re)reads the coupons and updates lists.
	 */
	private void readCoupons() {
		coupons = new Vector<Coupon>();
		File dir = new File(sgui.getCouponDir());
		// If the stored directory is invalid, the user is asked for one; if the user cancels, dir
		// is null and the list stays empty.
		if (!dir.isDirectory())
			dir = changeDir();
		File[] fCoupons = null;
		if (dir != null)
			fCoupons = dir.listFiles(new CustomFileFilter(CustomFileFilter.FIL_COUPONS));
		if (fCoupons != null) {
			for (File file : fCoupons) {
				// Files that the Coupon constructor rejects with IllegalArgumentException are
				// logged and skipped.
				if (file.isFile())
					try {
						coupons.add(new Coupon(file));
					} catch (IllegalArgumentException e) {
						System.out.println("Error reading " + file);
					}
			}
		}

		// Reverse sort coupons
		Collections.sort(coupons, Collections.reverseOrder());

		// Updating lists
		// Finding all game-types
		Vector<Integer> types = new Vector<Integer>();
		// Collects the distinct types in order of first appearance in the sorted list.
		for (Coupon c : coupons) {
			if (!types.contains(c.getType()))
				types.add(c.getType());
		}

		// Adding the game-types to the "game-types combobox"
		typeOpts.removeAllItems();

		// Index 0 holds the placeholder, so the name at combo index k + 1 belongs to types.get(k);
		// the name is looked up by type in Coupon.getGameNames().
		if (types.size() > 0) {
			typeOpts.addItem("Select type");
			for (int i : types)
				typeOpts.addItem(Coupon.getGameNames()[i]);
			msg.setText("Select a coupon type:");
		} else
			msg.setText("No coupons in directory");

		// The coupon box is emptied, so after any reread the user must choose a type again.
		couponOpts.removeAllItems();

		mainP.revalidate();
		topP.revalidate();
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		// The commands are tested in separate ifs, and each event matches at most one of them.
		if (ae.getActionCommand().equals("chdir")) {
			changeDir();
			readCoupons();
		}

		if (ae.getActionCommand().equals("chConfig")) {
			ConfigDialog cd = new ConfigDialog(sgui, sgui.getConf());
			cd.setLocationRelativeTo(this);
			cd.setVisible(true);
			// After the configuration dialog, the field and the list are refreshed from the main
			// frame's coupon directory, which may have changed.
			jtfCdir.setText(sgui.getCouponDir());
			readCoupons();
		}

		if (ae.getActionCommand().equals("type_select")) {
			// Coupons are matched to the chosen type by comparing display names.
			if (typeOpts.getSelectedIndex() > 0) {
				String gName = (String) typeOpts.getSelectedItem();
				couponOpts.removeAllItems();
				for (Coupon c : coupons) {
					if (gName.equals(Coupon.getGameNames()[c.getType()]))
						couponOpts.addItem(c);
				}
				msg.setText("Select a coupon: ");
			}
		}

		if (ae.getActionCommand().equals("getcoupons")) {
			File dir = new File(sgui.getCouponDir());
			if (!dir.isDirectory() || !dir.canWrite()) {
				JOptionPane.showMessageDialog(this,
						"You must select a writable *directory* first!");
				return;
			}
			final FetchCoupons fc = new FetchCoupons(dir);
			fc.execute();
			final WebGetCoupons wgc = new WebGetCoupons(sgui);
			wgc.execute();
			// wait for the downloads off the event thread, then reread the coupons on it
			new SwingWorker<Void, Void>() {
				@Override
				protected Void doInBackground() throws Exception {
					// If fc fails, this throws at once without waiting for wgc; done() then
					// reports the failure through its own get().
					fc.get();
					wgc.get();
					return null;
				}

				@Override
				protected void done() {
					try {
						get();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(SelectCouponDialog.this,
								"Could not fetch all coupons from the web!");
					}
					// The coupons are reread whether or not the fetch succeeded.
					readCoupons();
				}
			}.execute();
		}

		if (ae.getActionCommand().equals("ok")) {
			try {
				// The coupon box holds only Coupon items, and getSelectedItem() gives null when it
				// is empty, which the next check reports.
				selection = (Coupon) couponOpts.getSelectedItem();
			} catch (ClassCastException cce) {
				JOptionPane.showMessageDialog(this,
						"Please make sure a coupon is selected!");
				return;
			}
			if (selection == null)
				JOptionPane.showMessageDialog(this,
						"Please make sure a coupon is selected!");
			else {
				selected = true;
				// The whole list, not only the chosen coupon, is handed to the main frame.
				sgui.setCoupons(coupons);
				SelectSavedSessionDialog sssd = new SelectSavedSessionDialog(sgui,
						selection);
				// This dialog hides before the session dialog opens; that dialog shows itself only
				// when matching save files exist, and otherwise saveFile stays null.
				setVisible(false);
				sssd.setVisible(true);
				saveFile = sssd.getSelectedFile();
			}
		}

		if (ae.getActionCommand().equals("cancel")) {
			// Cancel always leaves selected false, even if an earlier call to setSelected set it.
			selected = false;
			setVisible(false);
		}
	}

	/**
	 * Returns the selected coupon. NB: This method should be called after the
	 * dialog has been closed!
	 * 
	 * @return The selected coupon.
	 */
	public Coupon getSelection() {
		return selection;
	}

	@Override
	public void focusGained(final FocusEvent e) {
		// Keeps the end of the directory path in view whenever the field gains focus.
		jtfCdir.setCaretPosition(jtfCdir.getText().length());
	}

	@Override
	public void focusLost(final FocusEvent e) {
	}

	/**
	 * Returns true if a coupon has been selected and it is OK to use this
	 * coupon, otherwise false.
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set the selected property.
	 * 
	 * @param selected
	 */
	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns the selected save-file.
	 * 
	 * @return
	 */
	public File getSaveFile() {
		return saveFile;
	}

	/**
	 * Returns a vector with all coupons.
	 * 
	 * @return The vector with all coupon the user can choose from.
	 */
	public Vector<Coupon> getCoupons() {
		return coupons;
	}

	/**
	 * Returns true if this dialog can be exited (by cancel) without choosing a
	 * coupon.
	 * 
	 * @return True if cancelable, otherwise false.
	 */
	public boolean isCancelable() {
		return cancelable;
	}
}
