package renverio.gui.component;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import renverio.util.GUIConst;

/**
 * Chooses where the valuation of one Bomben game comes from: BetBrain, or the
 * local football database and then from which leagues (several may be chosen).
 */
public class BombenLeaugeSelectList extends JPanel {

	private static final long serialVersionUID = -3022406262815950924L;
	/**
	 * Index 0 is the one that isBetBrain tests, so it must stay first.
	 */
	private static final String[] SOURCES = { "BetBrain", "Football DB" };
	/** The leagues, in the order that isSelected(int) numbers them. */
	private static final String[] LEAGUES = { "All leagues", "England, all", "England, E0",
			"Spain, all", "Spain, SP1", "Italy, all", "Italy, I1", "Germany, all", "Germany, D1",
			"France", "Holland", "Belgium", "Scotland" };
	private JComboBox<String> source;
	private JList<String> leagues;

	/**
	 * Creates the choice with BetBrain as source and all leagues chosen for the database.
	 */
	public BombenLeaugeSelectList() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		source = new JComboBox<String>(SOURCES);
		source.setToolTipText("Where the valuation of this game comes from");
		GUIHelper.setSize(source, 150, 24);
		leagues = new JList<String>(LEAGUES);
		leagues.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// "All leagues" is chosen at the start.
		leagues.setSelectedIndex(0);
		leagues.setVisibleRowCount(4);
		leagues.setFont(GUIConst.F_SSPLAIN10);
		// Disabled because the first source is selected at the start. The listener below enables
		// the list for the database.
		leagues.setEnabled(false);
		JScrollPane jsp = new JScrollPane(leagues);
		GUIHelper.setSize(jsp, new Dimension(150, 66));
		source.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The list keeps its selection while disabled, so isSelected still reports it.
				leagues.setEnabled(!isBetBrain());
			}
		});
		add(GUIHelper.horCenterSingleComponent(source));
		add(GUIHelper.horCenterSingleComponent(jsp));
	}

	/**
	 * @return true when the valuation comes from BetBrain, false for the football database
	 */
	public boolean isBetBrain() {
		return source.getSelectedIndex() == 0;
	}

	/**
	 * @param i 0 all leagues, 1/2 England all/E0, 3/4 Spain all/SP1, 5/6 Italy all/I1,
	 *          7/8 Germany all/D1, 9 France, 10 Holland, 11 Belgium, 12 Scotland
	 * @return whether that choice is selected for the football database
	 */
	public boolean isSelected(int i) {
		// An index outside the list gives false.
		return leagues.isSelectedIndex(i);
	}
}
