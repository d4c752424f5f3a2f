/*
 * Shows a modal dialog for editing seven path settings of a Config object, each on its own row
 * with a text field and a Browse button. Each row reads its value from Config through a getter
 * found by reflection, named "get" plus the setting name, and on Ok writes the value back through
 * a setter named "set" plus that name. Cancel only hides the dialog, so the Config is left
 * untouched.
 */
package renverio.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renverio.data.Config;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;

public class ConfigDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = -8794204379693670630L;
	
	private JPanel mainP;
	private JPanel bottomP;
	private JButton ok, cancel;
	private ConfigItem[] cfgItems;

	/**
	 * One settings row. The setting string names the Config accessor pair, and choose is the title
	 * used for the file chooser.
	 */
	private class ConfigItem extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;

		private JButton browse;
		private JTextField jtf;
		private String choose;
		private String setting;
		private boolean onlyDir;
		private Config conf;

		public ConfigItem(String header, String choose, boolean onlyDir,
			Config conf, String setting) {

			// Any failure to find or call the getter, including a non-String result, leaves the
			// field empty instead of failing the dialog.
			Class[] args = {};
			try {
				Method getter = conf.getClass().getDeclaredMethod("get"+setting, args);
				jtf = new JTextField((String) getter.invoke(conf, args));
			}catch(Exception e) {
				jtf = new JTextField("");
			}
			GUIHelper.setSize(jtf, new Dimension(280, 27));
			browse = new JButton("Browse");
			browse.setActionCommand("browse");
			browse.addActionListener(this);

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(GUIHelper.titledBorder(header));
			add(Box.createHorizontalGlue());
			add(jtf);
			add(Box.createHorizontalStrut(8));
			add(browse);
			add(Box.createHorizontalGlue());

			this.choose = choose;
			this.onlyDir = onlyDir;
			this.setting = setting;
			this.conf = conf;
			
			GUIHelper.setSize(this, new Dimension(390, 65));
		}

		/**
		 * The setter is invoked with the field's text, and its return value, cast to String,
		 * replaces the text. Any exception clears the field.
		 */
		public void saveSetting() {
			Class[] args = {String.class};
			Object[] realArgs = {jtf.getText()};
			try {
				Method setter = conf.getClass().getDeclaredMethod("set"+setting, args);
				jtf.setText((String) setter.invoke(conf, realArgs));
			}catch(Exception e) {
				jtf.setText("");
			}
		}

		/**
		 * The chooser opens at the path currently in the field. Directory rows restrict it to
		 * directories, and cancelling the chooser leaves the text as it was.
		 */
		public void actionPerformed(ActionEvent ae) {
			JFileChooser jfc = new JFileChooser(jtf.getText());
			jfc.setDialogTitle(choose);
			if(onlyDir) {
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}
			if(jfc.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
				jtf.setText(jfc.getSelectedFile().getAbsolutePath());
			}
			// mainP belongs to the enclosing dialog, so this re-lays out the whole list of rows.
			mainP.revalidate();
		}

	}

	public ConfigDialog(RenverioGUI sgui, Config conf) {
		// The dialog is modal, and closing it only hides it, so the row objects and their text
		// persist between showings.
		super(sgui, "Change configuration", true);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		GUIHelper.setSize(this, new Dimension(400, 570));

		// The array size must match the seven rows filled in below, since the Ok handler saves
		// every entry.
		cfgItems = new ConfigItem[7];
		
		ok = new JButton("Ok");
		ok.setActionCommand("ok");
		ok.addActionListener(this);

		cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		
		mainP = GUIHelper.jpVerBoxLayout();
		bottomP = GUIHelper.jpHorBoxLayout();

		cfgItems[0] = new ConfigItem("Save files directory:", 
			"Select save files directory", true, conf, "SaveDir");

		cfgItems[1] = new ConfigItem("Coupons directory:", 
			"Select directory for coupons", true, conf, "CouponDir");
		  
		cfgItems[2] = new ConfigItem("Data files directory:",
			"Select data files directory", true, conf, "FileDir");

		cfgItems[3] = new ConfigItem("Alias file location:",
			"Select alias file", false, conf, "AliasFile");
		
		cfgItems[4] = new ConfigItem("Filter file location:",
			"Select filter file", false, conf, "FilterFile");
			
		cfgItems[5] = new ConfigItem("Bomben filter file location:",
			"Select bomben filter file", false, conf, "BombenFilterFile");
			
		cfgItems[6] = new ConfigItem("Football data DB:",
			"Select FOOTBALL data DB-file", false, conf, "BombenDBFile");

		for(int i = 0; i < cfgItems.length; i++) {
			mainP.add(Box.createVerticalStrut(5));
			mainP.add(cfgItems[i]);
		}

		mainP.add(Box.createVerticalGlue());

		bottomP.add(Box.createHorizontalGlue());
		bottomP.add(ok);
		bottomP.add(Box.createHorizontalStrut(25));
		bottomP.add(cancel);
		bottomP.add(Box.createHorizontalGlue());

		JPanel cp = GUIHelper.jpVerBoxLayout();
		cp.add(Box.createVerticalStrut(5));
		cp.add(mainP); 
		cp.add(Box.createVerticalStrut(5));
		cp.add(bottomP);
		cp.add(Box.createVerticalGlue());

		setContentPane(cp);
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Every row writes its value before the dialog hides; a row whose setter fails is not
		// reported, only cleared.
		if(ae.getActionCommand().equals("ok")) {
			for(int i = 0; i < cfgItems.length; i++) {
				cfgItems[i].saveSetting();
			}
			setVisible(false);
		}

		// The edited text stays in the fields, because the rows are kept when the dialog is
		// hidden.
		if(ae.getActionCommand().equals("cancel")) {
			setVisible(false);
		}
	}
}
