package renverio.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import renverio.data.Config;
import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.LeagueEntry;
import renverio.gui.component.RenverioWindowListener;
import renverio.gui.dialog.AnalysisDialog;
import renverio.gui.dialog.BombenAnalysisDialog;
import renverio.gui.dialog.ConfigDialog;
import renverio.gui.dialog.CreateRwsDialog;
import renverio.gui.dialog.LeagueDialog;
import renverio.gui.dialog.MergeSaveFileDialog;
import renverio.gui.dialog.SelectCouponDialog;
import renverio.gui.dialog.SubmitRowsDialog;
import renverio.gui.panel.BombenPanel;
import renverio.gui.panel.BombenScorePanel;
import renverio.gui.panel.ReducePanel;
import renverio.gui.panel.ScorePanel;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;
import renverio.savefile.SaveFile;

/**
 * The Renverio main window. The first tab shows the current coupon (a
 * ReducePanel for 1X2 coupons, a BombenPanel for Bomben), each saved system
 * gets a results tab. The menu bar sends the commands that no button sends.
 */
public class RenverioGUI extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static final String[] FORWARDED = { "Save", "LoadV", "LoadBS", "fetchBetStat", "fetchValuation" };

	private Config conf;
	private Vector<Coupon> coupons;
	private JTabbedPane tabs;
	private ReducePanel reducePanel;
	private BombenPanel bombenPanel;
	private JPanel couponPanel;
	private JMenuItem loadV, loadBS;

	/**
	 * Creates the main window with its menu bar; the settings come from Config.
	 * Closing the window exits the program (RenverioWindowListener).
	 */
	public RenverioGUI() {
		super("Renverio");
		conf = new Config();
		reducePanel = new ReducePanel(this);
		bombenPanel = new BombenPanel(this);
		tabs = new JTabbedPane();
		setContentPane(tabs);
		setJMenuBar(mkMenuBar());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new RenverioWindowListener());
		setSize(new Dimension(1200, 850));
		setLocationRelativeTo(null);
	}

	private JMenuBar mkMenuBar() {
		JMenuBar mb = new JMenuBar();
		JMenu file = new JMenu("File");
		addItem(file, "Choose coupon...", "chooseCoupon");
		addItem(file, "Save session...", "Save");
		loadV = addItem(file, "Load valuation from file...", "LoadV");
		loadBS = addItem(file, "Load bet statistics from file...", "LoadBS");
		file.addSeparator();
		addItem(file, "Open saved rows (results)...", "openSaved");
		addItem(file, "Analyse finished draw...", "analysis");
		addItem(file, "Merge save files...", "merge");
		addItem(file, "Create .rws file...", "createRws");
		file.addSeparator();
		addItem(file, "Exit", "exit");
		JMenu web = new JMenu("Web");
		addItem(web, "Fetch bet statistics", "fetchBetStat");
		addItem(web, "Fetch valuation", "fetchValuation");
		addItem(web, "Submit rows...", "submit");
		JMenu settings = new JMenu("Settings");
		addItem(settings, "Valuation leagues...", "leagues");
		addItem(settings, "Configuration...", "config");
		mb.add(file);
		mb.add(web);
		mb.add(settings);
		return mb;
	}

	private JMenuItem addItem(JMenu menu, String text, String command) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/**
	 * Shows the coupon selection dialog and puts the chosen coupon, or the
	 * chosen saved session, in the first tab.
	 * 
	 * @param cancelable
	 *            True if the dialog may be left without choosing a coupon.
	 */
	void selectCoupon(boolean cancelable) {
		SelectCouponDialog scd = new SelectCouponDialog(this, cancelable);
		scd.setLocationRelativeTo(this);
		scd.setVisible(true);
		if (!scd.isSelected())
			return;
		Coupon c = scd.getSelection();
		File f = scd.getSaveFile();
		if (c.getType() == Coupon.BOMBEN_ID) {
			bombenPanel.newCoupon(f == null ? new BombenSaveFile(c) : new BombenSaveFile(f));
			setCouponPanel(bombenPanel);
		} else {
			reducePanel.newCoupon(f == null ? new RegularSaveFile(c) : new RegularSaveFile(f));
			setCouponPanel(reducePanel);
		}
	}

	private void setCouponPanel(JPanel panel) {
		if (couponPanel != null)
			tabs.removeTabAt(0);
		couponPanel = panel;
		tabs.insertTab(getTheCoupon().toString(), null, panel, null, 0);
		tabs.setSelectedIndex(0);
		loadV.setEnabled(panel == reducePanel);
		loadBS.setEnabled(panel == reducePanel);
		panel.revalidate();
	}

	private void addResultTab(SaveFile savF, JPanel panel) {
		tabs.addTab(CustomFileFilter.getFileBase(savF.getFile()), panel);
		tabs.setSelectedComponent(panel);
	}

	/**
	 * Adds a results tab for a saved 1X2 system.
	 * 
	 * @param savF
	 *            The save file with coupon, valuation, bet statistics and rows.
	 */
	public void addScorePanel(RegularSaveFile savF) {
		Coupon c = savF.getCoupon();
		double[][][] slhValues = new double[c.getNumGames()][2][3];
		for (int i = 0; i < slhValues.length; i++) {
			for (int j = 0; j < 3; j++) {
				slhValues[i][0][j] = savF.getValuations()[i][j] / 100.0;
				slhValues[i][1][j] = savF.getBetstats()[i][j] / 100.0;
			}
		}
		addResultTab(savF, new ScorePanel(this, c, slhValues, savF.getRows(), savF.getHedge(), savF.getToppMulFactors()));
	}

	/**
	 * Adds a results tab for a saved Bomben system.
	 * 
	 * @param savF
	 *            The save file with coupon, score valuations and rows.
	 */
	public void addBombenScorePanel(BombenSaveFile savF) {
		addResultTab(savF, new BombenScorePanel(this, savF.getCoupon(), savF.getValuationsScore(), savF.getRows()));
	}

	// lets the user pick a .rwsx file; null when cancelled or unreadable
	private SaveFile chooseSaveFile() {
		JFileChooser jfc = new JFileChooser(getSaveDir());
		jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
		if (jfc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return null;
		maybeSetSaveDir(jfc.getSelectedFile());
		SaveFile savF = SaveFile.mk(jfc.getSelectedFile());
		if (savF == null || !savF.hasRows()) {
			JOptionPane.showMessageDialog(this, "No saved rows in " + jfc.getSelectedFile());
			return null;
		}
		return savF;
	}

	private void showDialog(JDialog d) {
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		for (String fwd : FORWARDED) {
			if (fwd.equals(cmd) && couponPanel != null)
				((ActionListener) couponPanel).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd));
		}
		if (cmd.equals("chooseCoupon"))
			selectCoupon(true);
		if (cmd.equals("openSaved") || cmd.equals("analysis")) {
			SaveFile savF = chooseSaveFile();
			if (savF == null)
				return;
			boolean regular = savF.typeOf() == SaveFile.REGULAR;
			if (cmd.equals("analysis"))
				showDialog(regular ? new AnalysisDialog(this, (RegularSaveFile) savF) : new BombenAnalysisDialog(this, (BombenSaveFile) savF));
			else if (regular)
				addScorePanel((RegularSaveFile) savF);
			else
				addBombenScorePanel((BombenSaveFile) savF);
		}
		if (cmd.equals("leagues"))
			showDialog(new LeagueDialog(this));
		if (cmd.equals("config"))
			showDialog(new ConfigDialog(this, conf));
		if (cmd.equals("submit"))
			showDialog(new SubmitRowsDialog(this));
		if (cmd.equals("merge"))
			showDialog(new MergeSaveFileDialog(getSaveDir()));
		if (cmd.equals("createRws"))
			showDialog(new CreateRwsDialog(getSaveDir()));
		if (cmd.equals("exit"))
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * @return The coupon folder.
	 */
	public String getCouponDir() {
		return conf.getCouponDir();
	}

	/**
	 * @return The data files folder.
	 */
	public String getFileDir() {
		return conf.getFileDir();
	}

	/**
	 * @return The save files folder.
	 */
	public String getSaveDir() {
		return conf.getSaveDir();
	}

	/**
	 * @return The leagues chosen for valuation, never null.
	 */
	public Vector<LeagueEntry> getLeagueEntries() {
		return conf.getLeagues();
	}

	/**
	 * @param sport
	 *            A sport name.
	 * @return The leagues chosen for valuation in the given sport.
	 */
	public Vector<LeagueEntry> getLeagueEntries(String sport) {
		Vector<LeagueEntry> res = new Vector<LeagueEntry>();
		for (LeagueEntry le : getLeagueEntries()) {
			if (le.getSport().equals(sport))
				res.add(le);
		}
		return res;
	}

	/**
	 * @return The configuration.
	 */
	public Config getConf() {
		return conf;
	}

	/**
	 * @return The coupon shown in the first tab.
	 */
	public Coupon getTheCoupon() {
		if (couponPanel == bombenPanel)
			return bombenPanel.getCoupon();
		return reducePanel.getCoupon();
	}

	/**
	 * @return The Bomben coupon panel.
	 */
	public BombenPanel getBombenPanel() {
		return bombenPanel;
	}

	/**
	 * @return The 1X2 coupon panel.
	 */
	public ReducePanel getReducePanel() {
		return reducePanel;
	}

	/**
	 * Remembers the folder of a chosen data file.
	 * 
	 * @param f
	 *            The chosen file.
	 */
	public void maybeSetFileDir(File f) {
		if (f.getParent() != null && !f.getParent().equals(getFileDir()))
			conf.setFileDir(f.getParent());
	}

	/**
	 * Remembers the folder of a chosen save file.
	 * 
	 * @param f
	 *            The chosen file.
	 */
	public void maybeSetSaveDir(File f) {
		if (f.getParent() != null && !f.getParent().equals(getSaveDir()))
			conf.setSaveDir(f.getParent());
	}

	/**
	 * @param dir
	 *            The new coupon folder.
	 */
	public void setCouponDir(String dir) {
		conf.setCouponDir(dir);
	}

	/**
	 * @param coupons
	 *            The coupons the user could choose from.
	 */
	public void setCoupons(Vector<Coupon> coupons) {
		this.coupons = coupons;
	}

	/**
	 * Keeps the leagues chosen for valuation (also between runs).
	 * 
	 * @param leagues
	 *            The chosen leagues.
	 */
	public void setLeagues(Vector<LeagueEntry> leagues) {
		conf.setLeagues(leagues);
	}

	/**
	 * Starts Renverio: Nimbus look and feel, the main window and the coupon
	 * selection.
	 * 
	 * @param args
	 *            Not used.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RenverioGUI sgui = new RenverioGUI();
				sgui.setVisible(true);
				sgui.selectCoupon(false);
			}
		});
	}
}
