/*
 * Shows a dialog that asks for a save file and a target rws file, then writes the rws file from
 * the save file's rows. Browsing for the save file also suggests an rws path next to it when none
 * has been entered yet. Ok loads the save file with SaveFile.mk and calls writeRwsFile; the dialog
 * stays open whenever that cannot be done.
 */
package renverio.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renverio.data.CustomFileFilter;
import renverio.gui.component.GUIHelper;
import renverio.savefile.SaveFile;

public class CreateRwsDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 5423215042757655145L;

	/**
	 * Starting directory for both file choosers.
	 */
	private String savDir;
	private JTextField jtRwsxPath;
	private JTextField jtRwsPath;

	public CreateRwsDialog(String savDir) {
		JPanel rwsxP, rwsP, okP, mainP;
		JLabel rwsxL, rwsL;
		JButton browse1, browse2, ok, cancel;

		setSize(new Dimension(400, 150));
		
		this.savDir = savDir;
		
		browse1 = new JButton("Browse");
		browse1.setActionCommand("browseRwsx");
		browse1.addActionListener(this);
		jtRwsxPath = new JTextField(20);
		GUIHelper.setSize(jtRwsxPath, 230, 26);		
		rwsxL = new JLabel("Save file:");
		rwsxP = GUIHelper.jpHorBoxLayout();
		rwsxP.add(Box.createHorizontalStrut(5));
		rwsxP.add(rwsxL);
		rwsxP.add(Box.createHorizontalStrut(2));
		rwsxP.add(jtRwsxPath);
		rwsxP.add(Box.createHorizontalStrut(5));
		rwsxP.add(browse1);
		
		browse2 = new JButton("Browse");
		browse2.setActionCommand("browseRws");
		browse2.addActionListener(this);
		jtRwsPath = new JTextField(20);
		GUIHelper.setSize(jtRwsPath, 230, 26);
		rwsL = new JLabel("Rws file:");				
		rwsP = GUIHelper.jpHorBoxLayout();
		rwsP.add(Box.createHorizontalStrut(5));
		rwsP.add(rwsL);
		rwsP.add(Box.createHorizontalStrut(2));
		rwsP.add(jtRwsPath);
		rwsP.add(Box.createHorizontalStrut(5));
		rwsP.add(browse2);
		
		ok = new JButton("Ok");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		okP = GUIHelper.horEvenLayout(ok, cancel);

		mainP = GUIHelper.jpVerBoxLayout();
		mainP.add(rwsxP);
		mainP.add(rwsP);
		mainP.add(Box.createVerticalGlue());
		mainP.add(okP);
		mainP.add(Box.createVerticalGlue());

		setContentPane(mainP);		
	}
	
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("cancel")) {
			setVisible(false);
		}else if(ae.getActionCommand().equals("browseRwsx")) {
			JFileChooser jfc = new JFileChooser(savDir);
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
			int retVal = jfc.showOpenDialog(this);
			if(retVal == JFileChooser.APPROVE_OPTION) {
				File f = jfc.getSelectedFile();
				// The suggested rws path is the selected file's directory, plus the base that
				// CustomFileFilter.getFileBase returns, plus ".rws".
				File rwsFile = new File(jfc.getSelectedFile().getParent()+"/"+CustomFileFilter.getFileBase(jfc.getSelectedFile())+".rws");
				jtRwsxPath.setText(f.getAbsolutePath());
				// A path the user has already entered is never overwritten by the suggestion.
				if(jtRwsPath.getText().equals("")) jtRwsPath.setText(rwsFile.getAbsolutePath());
			}
		}else if(ae.getActionCommand().equals("browseRws")) {
			JFileChooser jfc = new JFileChooser(savDir);
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
			int retVal = jfc.showOpenDialog(this);
			if(retVal == JFileChooser.APPROVE_OPTION) {
				File f = jfc.getSelectedFile();
				jtRwsPath.setText(f.getAbsolutePath());
			}
		}else if(ae.getActionCommand().equals("ok")) {
			File rwsx = new File(jtRwsxPath.getText());
			File rws = new File(jtRwsPath.getText());
			// An unreadable save file, or one with no rows, ends the action silently and leaves
			// the dialog open so the paths can be corrected.
			if(!rwsx.canRead()) return;
			SaveFile savF = SaveFile.mk(rwsx);
			if(!savF.hasRows()) return;
			try {
				savF.writeRwsFile(rws);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Could not write " + rws);
				return;
			}
			setVisible(false);
		}
	}
}
