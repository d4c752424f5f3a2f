/*
 * Modal dialog that loads the leagues of each configured sport from the web and lets the user tick
 * the ones the valuation uses. The constructor starts the sports-list fetch, waits for it off the
 * event thread, and then starts a WebLeagueList for the first configuration. propertyChange
 * handles each finished worker: it ticks leagues chosen earlier, appends the sport to treeVec and
 * starts the next worker, so sports load one after another. After the last sport, the checkbox
 * tree replaces the loading label and the buttons are enabled; OK walks the tree and passes the
 * ticked entries to the main GUI.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;

import renverio.data.BetBrainSportsList;
import renverio.data.Config;
import renverio.data.LeagueEntry;
import renverio.data.WebLeagueList;
import renverio.gui.RenverioGUI;
import renverio.gui.component.CheckBoxNode;
import renverio.gui.component.CheckBoxNodeEditor;
import renverio.gui.component.CheckBoxNodeRenderer;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.NamedVector;
import renverio.util.GUIConst;

public class LeagueDialog extends JDialog implements ActionListener,
		PropertyChangeListener {

	private static final long serialVersionUID = -1227998756150006648L;

	private RenverioGUI sgui;

	// main components
	private JPanel centerP;

	private JPanel loadP;

	private JPanel mainP;

	private JPanel buttonP;

	private JButton okB;

	private JButton cancelB;

	private JScrollPane jspMain;

	private JLabel connLabel;

	private WebLeagueList wll;

	private BetBrainSportsList bbsl;

	/**
	 * Index into confs of the sport now loading; it is also the number of sports already added to
	 * treeVec.
	 */
	private int ind;

	/**
	 * Each entry configures one WebLeagueList, one per sport.
	 */
	private String[][] confs;

	private JTree tree;

	private NamedVector treeVec;

	private class MyTree extends JTree {

		private Color selectedBorderColor = UIManager
				.getColor("Tree.selectionBorderColor");

		private Color selectedColor = UIManager
				.getColor("Tree.selectionForeground");

		public MyTree(NamedVector nv) {
			super(nv);
		}

		@Override
		protected void paintComponent(Graphics g) {
			// Paints the background, alternating row stripes and the selection band itself.
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());

			for (int i = 0; i < getRowCount(); i++) {
				Rectangle bounds = getRowBounds(i);
				if (i % 2 == 0)
					g.setColor(GUIConst.getBg1C());
				else
					g.setColor(GUIConst.getBg2C());

				if (bounds != null)
					g.fillRect(0, bounds.y, getWidth(), bounds.height);

			}

			// getRowForPath gives -1 when nothing is selected or the selected row is hidden.
			int selRow = getRowForPath(getSelectionPath());
			if (selRow != -1) {
				Rectangle bounds = getRowBounds(selRow);
				if (bounds != null) {
					g.setColor(selectedColor);
					g.fillRect(0, bounds.y, getWidth(), bounds.height);
					g.setColor(selectedBorderColor);
					g.drawRect(0, bounds.y, getWidth() - 1, bounds.height);
				}
			}

			// With opacity off, the default painting draws only the nodes and does not clear the
			// stripes underneath.
			setOpaque(false);
			super.paintComponent(g);
			setOpaque(false);
		}

	}

	public LeagueDialog(RenverioGUI sgui) {
		super(sgui, "Configure leagues for Valuation", true);

		setSize(550, 600);

		ind = 0;

		confs = Config.getLeagueConf();

		treeVec = new NamedVector("Root");

		setLayout(new BorderLayout());

		this.sgui = sgui;

		mainP = new JPanel(new GridLayout(0, 1));
		buttonP = GUIHelper.jpHorBoxLayout();
		buttonP.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		centerP = new JPanel();
		connLabel = new JLabel();
		loadP = new JPanel();
		loadP.add(connLabel);

		centerP.add(loadP);

		jspMain = new JScrollPane(mainP);
		jspMain.setPreferredSize(new Dimension(400, 500));

		add(centerP, BorderLayout.CENTER);
		add(buttonP, BorderLayout.SOUTH);

		okB = new JButton("Use this configuration");
		okB.setActionCommand("ok");
		okB.addActionListener(this);

		cancelB = new JButton("Cancel");
		cancelB.setActionCommand("cancel");
		cancelB.addActionListener(this);

		// Both buttons stay disabled until every sport is loaded, so actionPerformed can rely on
		// tree being built.
		cancelB.setEnabled(false);
		okB.setEnabled(false);

		buttonP.add(Box.createHorizontalGlue());
		buttonP.add(okB);
		buttonP.add(Box.createHorizontalGlue());
		buttonP.add(cancelB);
		buttonP.add(Box.createHorizontalGlue());

		// load info from bet brain main page

		bbsl = new BetBrainSportsList();

		// bbsl.get blocks, so it runs in a background worker. That worker's done runs on the event
		// thread and starts the first league worker; a failure is only printed.
		bbsl.execute();

		// wait for it off the event thread, then load from web

		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				try {
					bbsl.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void done() {
				wll = new WebLeagueList(connLabel, confs[ind], bbsl);
				wll.addPropertyChangeListener(LeagueDialog.this);
				wll.execute();
			}
		}.execute();

	}

	private void traverseTree(TreeModel tm, Object node,
			Vector<LeagueEntry> selEntries) {
		// Depth-first walk that collects ticked leaves. A leaf may be a CheckBoxNode, or a
		// DynamicUtilTreeNode, which JTree uses to wrap vector data, whose user object is the
		// CheckBoxNode; other leaves are ignored.
		if (!tm.isLeaf(node)) {
			for (int i = 0; i < tm.getChildCount(node); i++)
				traverseTree(tm, tm.getChild(node, i), selEntries);
		}
		else {
			if (node instanceof CheckBoxNode) {

				Object data = ((CheckBoxNode) node).getData();
				if (((CheckBoxNode) node).isSelected())
					selEntries.add((LeagueEntry) data);

			}
			else if (node instanceof JTree.DynamicUtilTreeNode) {
				JTree.DynamicUtilTreeNode tn = (JTree.DynamicUtilTreeNode) node;

				Object data = ((CheckBoxNode) tn.getUserObject()).getData();

				if (((CheckBoxNode) tn.getUserObject()).isSelected())
					selEntries.add((LeagueEntry) data);

			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("ok")) {
			Vector<LeagueEntry> selEntries = new Vector<LeagueEntry>();

			TreeModel tm = tree.getModel();
			traverseTree(tm, tm.getRoot(), selEntries);

			// set selected leagues
			sgui.setLeagues(selEntries);
			setVisible(false);

		}
		// Cancel hides the dialog without changing the GUI's leagues.
		if (ae.getActionCommand().equals("cancel"))
			setVisible(false);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// SwingWorker also fires events while running, and only the DONE state is handled here.
		// Errors from get are ignored, and the node is read anyway.
		if (wll.getState().equals(SwingWorker.StateValue.DONE)) {
			try {
				wll.get();
			} catch (Exception e) {
			}

			NamedVector node = wll.getTreeNode();

			// add selection

			Vector<LeagueEntry> sels = sgui.getLeagueEntries(node.getName());

			// For each league already chosen for this sport, the sport and the country of the same
			// name are flagged. A league is matched by url; one missing from the list is inserted
			// first in its country, already ticked. Entries whose country is absent are dropped.
			for (LeagueEntry le : sels) {
				// set sport hasSelections
				node.setHasSelections(true);
				// set country hasSelections

				for (Object o : node) {
					NamedVector ne = (NamedVector) o;
					if (ne.getName().equals(le.getCountry())) {
						ne.setHasSelections(true);

						// entry
						boolean isThere = false;
						for (Object o2 : ne) {
							CheckBoxNode cbn = (CheckBoxNode) o2;
							if (((LeagueEntry) cbn.getData()).getUrl().equals(
									le.getUrl())) {
								cbn.setSelected(true);
								isThere = true;
							}
						}

						if (!isThere)
						// add new entry
							ne.insertElementAt(new CheckBoxNode(le.getLeague(),
									true, le), 0);

					}
				}
			}

			treeVec.add(node);
			ind++;

			// all sports loaded, build the tree
			if (ind == confs.length) {
				// All sports are loaded, so the tree is built once from every node in treeVec.
				tree = new MyTree(treeVec);

				CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();

				tree.setCellRenderer(renderer);
				tree.setCellEditor(new CheckBoxNodeEditor(tree));

				tree.setEditable(true);

				TreeSelectionListener treeSelListener = new TreeSelectionListener() {
					@Override
					public void valueChanged(TreeSelectionEvent evt) {
						// Repaints the whole tree so the custom selection band follows the
						// selection.
						tree.treeDidChange();
					}

				};

				tree.addTreeSelectionListener(treeSelListener);

				mainP.add(tree);

				centerP.removeAll();
				centerP.add(jspMain);
				cancelB.setEnabled(true);
				okB.setEnabled(true);
				centerP.revalidate();

			}

			// Starts the next sport; its worker reports back to this same method.
			if (ind < confs.length) {
				// create next

				wll = new WebLeagueList(connLabel, confs[ind], bbsl);
				wll.addPropertyChangeListener(this);
				wll.execute();
			}

		}
	}
}
