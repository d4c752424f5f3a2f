/*
 * Lets the user choose two rwsx save files and an output path, then merges the rows of the first
 * two into a new save file written to the third path. Each Browse button opens a file chooser
 * starting in savDir and fills its matching text field. Ok reads the three fields, loads both
 * inputs with SaveFile.mk, merges them with SaveFile.mergeSaveFileRows and writes the result. Any
 * failed check on Ok returns silently and leaves the dialog open with its fields unchanged, so
 * only a completed write or Cancel hides it.
 */
package renverio.gui.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renverio.data.CustomFileFilter;
import renverio.gui.component.GUIHelper;
import renverio.savefile.SaveFile;

/**
 * Dialog for setting up two rwsx-files to be merged into one.
 * 
 */
public class MergeSaveFileDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 5423215042757655145L;
	/**
	 * Start directory for every file chooser this dialog opens.
	 */
	private String savDir;
	/**
	 * Paths of save file 1, save file 2 and the merged output; Ok reads only this text, so a typed
	 * path works as well as a browsed one.
	 */
	private JTextField jtRwsxPath1, jtRwsxPath2, jtRwsxPath3;
	
	/**
	 * Builds three matching label, text field and Browse rows stacked above an Ok/Cancel row; no
	 * owner or modality is passed, so the dialog is modeless.
	 */
	public MergeSaveFileDialog(String savDir) {
		this.setSize(new Dimension(400, 175));
		this.savDir = savDir;
		
		JButton browse;
		JLabel rwsxL;
		JPanel rwsxP;

		browse = new JButton("Browse");
		browse.setActionCommand("browseRwsx1");
		browse.addActionListener(this);
		jtRwsxPath1 = new JTextField(20);
		GUIHelper.setSize(jtRwsxPath1, 230, 26);
		rwsxL = new JLabel("Save file 1:");
		rwsxP = GUIHelper.jpHorBoxLayout();
		rwsxP.add(Box.createHorizontalStrut(5));
		rwsxP.add(rwsxL);
		rwsxP.add(Box.createHorizontalStrut(2));
		rwsxP.add(jtRwsxPath1);
		rwsxP.add(Box.createHorizontalStrut(5));
		rwsxP.add(browse);

		browse = new JButton("Browse");
		browse.setActionCommand("browseRwsx2");
		browse.addActionListener(this);
		jtRwsxPath2 = new JTextField(20);
		GUIHelper.setSize(jtRwsxPath2, 230, 26);
		rwsxL = new JLabel("Save file 2:");
		JPanel rwsxP2 = GUIHelper.jpHorBoxLayout();
		rwsxP2.add(Box.createHorizontalStrut(5));
		rwsxP2.add(rwsxL);
		rwsxP2.add(Box.createHorizontalStrut(2));
		rwsxP2.add(jtRwsxPath2);
		rwsxP2.add(Box.createHorizontalStrut(5));
		rwsxP2.add(browse);

		browse = new JButton("Browse");
		browse.setActionCommand("browseRwsx3");
		browse.addActionListener(this);
		jtRwsxPath3 = new JTextField(20);
		GUIHelper.setSize(jtRwsxPath3, 230, 26);
		rwsxL = new JLabel("Merged file:");
		JPanel rwsxP3 = GUIHelper.jpHorBoxLayout();
		rwsxP3.add(Box.createHorizontalStrut(5));
		rwsxP3.add(rwsxL);
		rwsxP3.add(Box.createHorizontalStrut(2));
		rwsxP3.add(jtRwsxPath3);
		rwsxP3.add(Box.createHorizontalStrut(5));
		rwsxP3.add(browse);

		JButton ok = new JButton("Ok");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		JPanel okP = GUIHelper.horEvenLayout(ok, cancel);

		JPanel mainP = GUIHelper.jpVerBoxLayout();
		mainP.add(rwsxP);
		mainP.add(rwsxP2);
		mainP.add(rwsxP3);
		mainP.add(Box.createVerticalGlue());
		mainP.add(okP);
		mainP.add(Box.createVerticalGlue());
		setContentPane(mainP);
	}

	
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("cancel"))
			setVisible(false);
		else if(ae.getActionCommand().equals("browseRwsx1")) {
			JFileChooser jfc = new JFileChooser(savDir);
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
			int retVal = jfc.showOpenDialog(this);
			if(retVal == JFileChooser.APPROVE_OPTION) {
				File f = jfc.getSelectedFile();
				// The suggested output sits next to the chosen file and is named from the base
				// that CustomFileFilter.getFileBase returns plus _merged.rwsx; with base week in
				// /saves it becomes /saves/week_merged.rwsx.
				File f2 = new File(jfc.getSelectedFile().getParent() + "/" + CustomFileFilter.getFileBase(jfc.getSelectedFile()) + "_merged.rwsx");
				jtRwsxPath1.setText(f.getAbsolutePath());
				// The suggestion only fills an empty output field, so a path already typed or
				// browsed is kept.
				if(jtRwsxPath3.getText().equals(""))
					jtRwsxPath3.setText(f2.getAbsolutePath());
			}
		}
		else if(ae.getActionCommand().equals("browseRwsx2")) {
			JFileChooser jfc = new JFileChooser(savDir);
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
			int retVal = jfc.showOpenDialog(this);
			if(retVal == JFileChooser.APPROVE_OPTION) {
				File f = jfc.getSelectedFile();
				jtRwsxPath2.setText(f.getAbsolutePath());
			}
		}
		else if(ae.getActionCommand().equals("browseRwsx3")) {
			JFileChooser jfc = new JFileChooser(savDir);
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
			int retVal = jfc.showOpenDialog(this);
			if(retVal == JFileChooser.APPROVE_OPTION) {
				File f = jfc.getSelectedFile();
				jtRwsxPath3.setText(f.getAbsolutePath());
			}
		}
		else if(ae.getActionCommand().equals("ok")) {
			File rwsx1 = new File(jtRwsxPath1.getText());
			File rwsx2 = new File(jtRwsxPath2.getText());
			File rwsx3 = new File(jtRwsxPath3.getText());
			// Both inputs must be readable files before anything is loaded; the output path is not
			// checked here.
			if(!rwsx1.canRead() || !rwsx2.canRead())
				return;
			SaveFile savF1 = SaveFile.mk(rwsx1);
			SaveFile savF2 = SaveFile.mk(rwsx2);
			// A save file without rows leaves nothing to merge, so the dialog stays open.
			if(!savF1.hasRows() || !savF2.hasRows())
				return;
			SaveFile savF = SaveFile.mergeSaveFileRows(savF1, savF2);
			// A null merge result also leaves the dialog open without writing anything.
			if(savF == null)
				return;
			// The output file is set on the merged result first, so writeToFile targets the Merged
			// file path.
			savF.setFile(rwsx3);
			savF.writeToFile();
			setVisible(false);
		}
	}
}
