/*
 * Builds the undecorated main window, with a custom title pane above a bordered panel holding the
 * result panel, and loads a save file into that result panel. main shows the window, then loads
 * the file given as first argument or one picked in a chooser opened at the configured save
 * directory. After each load the frame is resized to the result panel's preferred size plus room
 * for title and border. With no system title bar, presses and drags on the title pane move the
 * window, and its close action ends the program.
 */
package jalleza.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import jalleza.Config;
import jalleza.gui.component.ProgramBorder;
import jalleza.gui.component.TitlePane;
import jalleza.gui.panel.ResultPanel;

import renverio.data.CustomFileFilter;

public class JalleZaGUI extends JFrame implements WindowFocusListener {

	private static final long serialVersionUID = 1618420998817743876L;

	private JPanel contentPane, mainP;
	private TitlePane titleP;
	private ResultPanel resultP;

	private java.awt.Point startDrag, startLoc;

	private Config conf;

	/** Creates the undecorated main window */
	public JalleZaGUI() {
		super("JalleZa");
		setName("JalleZaMain");
		setLocation(50, 50);
		setUndecorated(true);

		// Config receives this frame and supplies the save directory used by getSaveDir and main.
		this.conf = new Config(this);
		getRootPane().setOpaque(false);

		this.contentPane = new javax.swing.JPanel();
		this.contentPane.setLayout(new java.awt.BorderLayout());
		this.contentPane.setName("JalleZaRootContent");
		this.contentPane.setOpaque(false);

		this.titleP = new TitlePane("JalleZa");
		this.titleP.setName("TitlePANE");

		this.mainP = new JPanel(new BorderLayout());
		this.mainP.setName("MainPanel");

		this.contentPane.add(this.titleP, BorderLayout.NORTH);
		this.contentPane.add(this.mainP, BorderLayout.CENTER);

		// Border and background colors are read from UIConst's current theme now, so a theme set
		// later leaves this frame unchanged.
		this.mainP.setBorder(new ProgramBorder(UIConst.getBASE_C(),UIConst.getLIGHT1_C(),UIConst.getLIGHT2_C()));
		this.mainP.setBackground(UIConst.getLIGHT2_C());
		this.mainP.setOpaque(false);

		this.resultP = new ResultPanel(this.titleP);
		this.mainP.add(this.resultP, BorderLayout.CENTER);

		setContentPane(this.contentPane);
		setSize(new Dimension(600, 800));
		addWindowFocusListener(this);

		// Runs last because it attaches listeners to titleP, which must already exist.
		init();
	}

	/**
	 * Starts JalleZa on the .rwsx file named as the argument, else on one chosen in a file chooser.
	 *
	 * @param args optionally the .rwsx file.
	 */
	public static void main(String[] args) {
		JalleZaGUI gui = new JalleZaGUI();
		gui.setVisible(true);
		JFileChooser jfc = new JFileChooser(gui.getSaveDir());
		jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
		// A path argument skips the chooser; cancelling the chooser leaves the window open with
		// nothing loaded.
		if (args.length > 0)
			gui.loadFile(new File(args[0]));
		else if (jfc.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION)
			gui.loadFile(jfc.getSelectedFile());
	}

	public File getSaveDir() {
		return new File(this.conf.getSaveDir());
	}

	public void setSaveDir(File dir) {
		this.conf.maybeSetSaveDir(dir);
	}

	public void loadFile(File saveFile) {
		// Laying out first lets the preferred size reflect the new content; the frame then adds 12
		// pixels of width and 36 of height, so 500 by 700 gives 512 by 736.
		this.resultP.loadFile(this, saveFile);
		this.resultP.doLayout();
		Dimension dim = this.resultP.getPreferredSize();
		System.out.println("DIM: "+dim);
		System.out.println("Bounds: "+this.resultP.getPreferredSize());
		this.setSize(new Dimension(12+dim.width, 36+dim.height));
	}

	/**
	 * Same steps as loadFile; only the debug labels differ.
	 */
	public void reloadFile(File saveFile) {
		this.resultP.loadFile(this, saveFile);
		this.resultP.doLayout();
		Dimension dim = this.resultP.getPreferredSize();
		System.out.println("reDIM: "+dim);
		System.out.println("reBounds: "+this.resultP.getPreferredSize());
		this.setSize(new Dimension(12+dim.width, 36+dim.height));
	}

	private void init() {
		this.titleP.setCloseAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Ends the whole JVM at once with status 0.
				System.exit(0);
			}
		});

		// the title pane is used to drag the undecorated window around
		this.titleP.setMouseAction(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				formMousePressed(evt);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		}, new MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent arg0) {
			}

			@Override
			public void mouseDragged(MouseEvent evt) {
				formMouseDragged(evt);
			}
		});
	}

	private void formMousePressed(java.awt.event.MouseEvent evt) {
		// Records the pointer's screen position and the window's location; a drag needs this
		// first, since startDrag is null until a press.
		this.startDrag = getScreenLocation(evt);
		this.startLoc = this.getLocation();
	}

	private void formMouseDragged(java.awt.event.MouseEvent evt) {
		Point current = getScreenLocation(evt);
		// The window moves by how far the pointer moved since the press: window at (50,50), press
		// at (100,20), drag to (130,60) gives (80,90).
		Point offset = new Point((int) current.getX() - (int) this.startDrag.getX(), (int) current.getY() - (int) this.startDrag.getY());
		Point newLocation = new Point((int) (this.startLoc.getX() + offset.getX()), (int) (this.startLoc.getY() + offset.getY()));
		this.setLocation(newLocation);
	}

	private Point getScreenLocation(java.awt.event.MouseEvent e)
    {
        // Adds the event point to the frame's screen position; press and drag use the same sum, so
        // only their difference moves the window.
        Point cursor = e.getPoint();
        Point targetLocation = this.getLocationOnScreen();
        return new Point((int) (targetLocation.getX() + cursor.getX()),
        (int) (targetLocation.getY() + cursor.getY()));
    }

	@Override
	public void windowGainedFocus(WindowEvent arg0) {
		// Each time the frame gains focus the result panel is asked to take it.
		this.resultP.setFocus();

	}

	@Override
	public void windowLostFocus(WindowEvent arg0) {
	}

}
