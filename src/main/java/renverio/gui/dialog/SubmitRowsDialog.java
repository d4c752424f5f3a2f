/*
 * Runs a modal wizard that logs in to a betting session and submits the rows of a saved coupon
 * file. The stage field drives the Next button: stage 1 takes credentials, stage 2 picks an
 * account and a row file, stage 3 submits, and stage 4 posts an optional syndicate summary and
 * hides the dialog. Each stage rebuilds the content of the shared panels, so stages 2 and 3 rely
 * on the frame built by stage 1. Submission goes through SvsSession, as a single call or as
 * batched calls depending on the coupon type detected in stage 2.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import renverio.com.SvsSession;
import renverio.data.BetStat;
import renverio.data.CustomFileFilter;
import renverio.data.SyndicateInfo;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.savefile.RegularSaveFile;
import renverio.savefile.SaveFile;
import renverio.util.GUIConst;

/**
 * Handles its own button events and tells them apart by action command.
 */
public class SubmitRowsDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = -4307353704831006520L;
	private static final int TYPE_EGNA = 0;
	private static final int TYPE_TOPP = 1;
	
	/**
	 * Current wizard step, from 1 to 4; the constructor sets it to 1, and it advances only when a
	 * step succeeds.
	 */
	private int stage = 0;
	/**
	 * Read from the save file in stage 3 and reused in the stage 4 summary.
	 */
	private int cost = 0;
	/**
	 * Chosen in stage 2 from the coupon; it selects which submit method stage 3 calls and which
	 * summary text stage 4 posts.
	 */
	private int type = TYPE_EGNA;
	
	private RenverioGUI sgui;
	private String user;
	private String pwd;
	/**
	 * Created on each login attempt in stage 1; the later stages read alias, balance and
	 * syndicates from it.
	 */
	private SvsSession session;
	private SaveFile savF;
	
	//Components for frame
	private JPanel mainP;
	private JPanel buttonP;
	private JPanel centerP;
	private JButton cancel;
	private JButton next;
	
	//Components for panel 1
	private JTextField jtfUser;
	private JPasswordField jtfPwd;
	private JCheckBox remeber;
	//Components for panel 2
	private JComboBox betList;
	private JTextField jtfRowFile;
	//Components for panel 3
	private JTextArea jtaSubmitInfo;
	
	public SubmitRowsDialog(RenverioGUI sgui) {
		super(sgui, "Submit rows", true);
		this.sgui = sgui;
		stage = 1;
		this.displayStage1(false);
	}
	
	/**
	 * Builds the whole frame from scratch, including the buttons and shared panels that later
	 * stages reuse, and prefills the fields from the stored configuration. With loginErr set, an
	 * error label is added and the dialog is made 20 pixels taller to fit it.
	 */
	private void displayStage1(boolean loginErr) {
		cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		
		next = new JButton("Next");
		next.setActionCommand("next");
		next.addActionListener(this);
		
		remeber = new JCheckBox("Rember username and password");
		remeber.setSelected(true);
		
		mainP = new JPanel(new BorderLayout());
		buttonP = GUIHelper.horEvenLayout(cancel, next);
		buttonP.setBorder(new EmptyBorder(4,0,4,0));
		centerP = GUIHelper.jpVerBoxLayout();
		
		jtfUser = new JTextField(sgui.getConf().getSvsUser(), 14);
		jtfPwd = new JPasswordField(sgui.getConf().getSvsPwd(), 14);
		
		GUIHelper.setSize(jtfUser, new Dimension(160,27));
		GUIHelper.setSize(jtfPwd, new Dimension(160,27));
		
		JPanel userP = GUIHelper.horCenterSingleComponent(jtfUser);
		JPanel pwdP = GUIHelper.horCenterSingleComponent(jtfPwd);
		
		userP.setBorder(GUIHelper.titledBorder("Username: "));
		pwdP.setBorder(GUIHelper.titledBorder("Password: "));
		
		//Display information about log in failure
		if(loginErr) {
			JLabel jl = new JLabel("Login failed!");
			jl.setForeground(GUIConst.WRONG_C);
			jl.setFont(GUIConst.F_SSBOLD12);
			centerP.add(Box.createVerticalStrut(3));
			centerP.add(GUIHelper.horCenterSingleComponent(jl));
		}
		
		centerP.add(Box.createVerticalGlue());
		centerP.add(userP);
		centerP.add(Box.createVerticalStrut(8));
		centerP.add(pwdP);
		centerP.add(Box.createVerticalGlue());
		centerP.add(GUIHelper.horCenterSingleComponent(remeber));
		centerP.add(Box.createVerticalStrut(5));
		centerP.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GUIConst.getDARK2_C()));
		
		mainP.add(centerP, BorderLayout.CENTER);
		mainP.add(buttonP, BorderLayout.SOUTH);
		
		this.setContentPane(mainP);
		if(loginErr) {
			this.setSize(new Dimension(250, 260));
		} else {
			this.setSize(new Dimension(250, 240));
		}
		this.repaint();
		mainP.revalidate();		
	}
	
	/**
	 * Replaces the center content while keeping the button bar. The account list puts the private
	 * option at index 0 and the syndicates after it in session order, so a selected index n maps
	 * to syndicate n - 1.
	 */
	private void displayStage2(boolean fileErr) {
		mainP.removeAll();
		mainP.add(buttonP, BorderLayout.SOUTH);
		centerP.removeAll();
		
		JPanel userInfoP = GUIHelper.jpVerBoxLayout();
		JPanel rowsP = GUIHelper.jpHorBoxLayout();
		
		userInfoP.setBorder(GUIHelper.titledBorder("User info"));
		rowsP.setBorder(GUIHelper.titledBorder("Select rows"));
		
		JLabel jlAlias = new JLabel("Useralias: " + session.getAlias());
		jlAlias.setFont(GUIConst.F_SSBOLD12);
		
		JLabel jlBalance = new JLabel("Balance: " + session.getBalance(),
				SwingConstants.RIGHT);
		
		jlBalance.setFont(GUIConst.F_SSBOLD12);
		
		JPanel tmp;
		tmp = GUIHelper.jpHorBoxLayout();
		
		tmp.add(Box.createHorizontalStrut(3));
		tmp.add(jlAlias);
		tmp.add(Box.createHorizontalGlue());		
		tmp.add(jlBalance);
		tmp.add(Box.createHorizontalStrut(3));
		
		userInfoP.add(tmp);
		
		String options[] = new String[1 + session.getSyndicates().size()];
		options[0] = "Bet as private person (" + session.getBalance() + " SEK)";
		
		int ix = 1;
		for(SyndicateInfo si : session.getSyndicates()) {
			options[ix++] = "Syndicate - " + si.getName() + " (" + si.getBalance() + " SEK)";
		}
		
		betList = new JComboBox(options);
		betList.setSelectedIndex(0);
		GUIHelper.setSizeUp(betList, new Dimension(275, 30));
		userInfoP.add(GUIHelper.horCenterSingleComponent(betList));
		
		GUIHelper.setSizeUp(userInfoP, new Dimension(340, 100));
		
		if(fileErr) {
			JLabel jl = new JLabel("File error!");
			jl.setForeground(GUIConst.WRONG_C);
			jl.setFont(GUIConst.F_SSBOLD12);
			centerP.add(Box.createVerticalStrut(3));
			centerP.add(GUIHelper.horCenterSingleComponent(jl));
		}
		
		centerP.add(Box.createVerticalStrut(3));
		centerP.add(userInfoP);
		centerP.add(Box.createVerticalGlue());
		
		mainP.add(centerP, BorderLayout.CENTER);
		
		// Stage 2 later opens the path typed here or set by Browse, so the placeholder text fails
		// the existence check.
		jtfRowFile = new JTextField("No file selected!");
		JButton browse = new JButton("Browse");
		browse.setActionCommand("browse");
		browse.addActionListener(this);
		
		rowsP.add(Box.createHorizontalStrut(3));
		rowsP.add(jtfRowFile);
		rowsP.add(Box.createHorizontalGlue());
		rowsP.add(browse);
		rowsP.add(Box.createHorizontalStrut(3));

		centerP.add(rowsP);
		centerP.add(Box.createVerticalStrut(6));
		
		if(fileErr) {
			this.setSize(new Dimension(350, 260));
		} else {
			this.setSize(new Dimension(350, 240));
		}		
		mainP.revalidate();
	}
	
	/**
	 * Both submit types show the same confirmation layout.
	 */
	private void displayStage3(boolean submitErr) {
		displayStage3Topp(submitErr);
	}
	
	/**
	 * Rebuilding creates a new progress area, so a retry after an error starts with an empty log.
	 */
	private void displayStage3Topp(boolean submitErr) {
		mainP.removeAll();
		mainP.add(buttonP, BorderLayout.SOUTH);
		centerP.removeAll();
		
		JPanel rowInfoP = GUIHelper.jpVerBoxLayout();
		JPanel submitInfoP = GUIHelper.jpHorBoxLayout();
		
		rowInfoP.setBorder(GUIHelper.titledBorder("Submit info"));
		submitInfoP.setBorder(GUIHelper.titledBorder("Submit progress"));
		
		JLabel jlNumRows = new JLabel("#Rows: " + savF.getNumRows());
		jlNumRows.setFont(GUIConst.F_SSBOLD12);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		JLabel jlDate = new JLabel("Date: " + sdf.format(savF.getCoupon().getDate()),
				SwingConstants.RIGHT);
		jlDate.setFont(GUIConst.F_SSBOLD12);
		
		JPanel tmp;
		tmp = GUIHelper.jpHorBoxLayout();
		
		tmp.add(Box.createHorizontalStrut(3));
		tmp.add(jlNumRows);
		tmp.add(Box.createHorizontalGlue());		
		tmp.add(jlDate);
		tmp.add(Box.createHorizontalStrut(3));
		
		rowInfoP.add(tmp);

		// Kept in the field so the stage 4 syndicate summary can report it.
		cost = savF.getCost();
		
		JLabel jlCost = new JLabel("System cost: " + cost + " SEK");
		jlCost.setFont(GUIConst.F_SSBOLD12);
		
		JLabel jlPay = new JLabel((String)betList.getSelectedItem());
		jlPay.setFont(GUIConst.F_SSBOLD12);
		
		rowInfoP.add(GUIHelper.horCenterSingleComponent(jlCost));
		rowInfoP.add(GUIHelper.horCenterSingleComponent(jlPay));
		
		GUIHelper.setSizeUp(rowInfoP, new Dimension(390, 120));
		
		centerP.add(Box.createVerticalStrut(3));
		centerP.add(rowInfoP);
		centerP.add(Box.createVerticalGlue());
		
		mainP.add(centerP, BorderLayout.CENTER);
		
		jtaSubmitInfo = new JTextArea(10, 30);
		JScrollPane jsp = new JScrollPane(jtaSubmitInfo);
		
		submitInfoP.add(Box.createHorizontalStrut(3));
		submitInfoP.add(jsp);
		submitInfoP.add(Box.createHorizontalGlue());
		
		centerP.add(submitInfoP);
		centerP.add(Box.createVerticalStrut(6));
				
		if(submitErr) {
			this.setSize(new Dimension(400, 560));
		} else {
			this.setSize(new Dimension(400, 540));
		}		
		mainP.revalidate();
	}
	
	private boolean submitRowsEgna() {
		// A private bet is sent with syndicate id "0", whereas the topp path sends null for the
		// same case.
		String syn = "0";
		if(betList.getSelectedIndex() > 0) {
			SyndicateInfo si = session.getSyndicates().elementAt(betList.getSelectedIndex() - 1);
			syn = si.getId();
		}
		return session.submitEgnaRader(savF, syn, jtaSubmitInfo);
	}
	
	/**
	 * Returns false for save files other than RegularSaveFile, and rows without multiplier factors
	 * get factor 1. Consecutive rows with the same factor are sent together, at most 12 per call,
	 * so thirty rows all at factor 1 go out as 12, 12 and 6. Each call appends its row count, cost
	 * and wager id to the progress area, with the new balance shown only for private bets.
	 */
	private boolean submitRowsTopp() {
		if(savF instanceof RegularSaveFile) {
			RegularSaveFile rsavF = (RegularSaveFile)savF;
			int rows[][] = rsavF.getRows();
			int mulf[] = rsavF.getToppMulFactors();
			if(mulf == null) {
				mulf = new int[rows.length];
				for(int i = 0; i < rows.length; ++i) {
					mulf[i] = 1;
				}
			}
			int nrows = rows.length;
			int climit = 12;
			String syn = null;
			if(betList.getSelectedIndex() > 0) {
				SyndicateInfo si = session.getSyndicates().elementAt(betList.getSelectedIndex() - 1);
				syn = si.getId();
			}
			
			for(int ix = 0; ix < nrows; ) {
				int six = ix + 1;
				while(six < nrows && mulf[ix] == mulf[six] && (six - ix) < climit) {
					six++;
				}
				int tmpRows[][] = new int[six - ix][rows[0].length];
				for(int i = 0; i < six - ix; ++i) {
					tmpRows[i] = rows[i + ix].clone();
				}
				boolean done = false;
				int mulFac = mulf[ix];
				while(!done) {
					// Factors 1, 2, 3, 5 and 10 are sent in one call. Any other factor is split by
					// taking 10, 5 or 3, the largest that is below it, and looping on the rest.
					// For 9, taking 5 leaves 4, taking 3 leaves 1, and 1 is sent directly, giving
					// three calls.
					if(mulFac == 1 || mulFac == 2 || mulFac == 3 || mulFac == 5 || mulFac == 10) {
						BetStat bs = session.playRows(tmpRows, mulFac, savF.getCoupon().getName(), savF.getCoupon().getSVSId(), savF.getCoupon().getSVSRound(), syn);					
						if(syn == null) {
							jtaSubmitInfo.setText(jtaSubmitInfo.getText()  + 
									"Submitted " + tmpRows.length + " cost " + bs.getPayedAmount() + " new balance " +
									bs.getBalance() + " wager id: " + bs.getBetId() + "\n");
						} else {
							jtaSubmitInfo.setText(jtaSubmitInfo.getText()  + 
									"Submitted " + tmpRows.length + " cost " + bs.getPayedAmount() +
									" wager id: " + bs.getBetId() + "\n");
						}
						done = true;
					} else {
						//Important to use greedy algorithm from the top!
						int tempMulFac = 0;
						if(mulFac > 10) {
							tempMulFac = 10;
						} else if(mulFac > 5) {
							tempMulFac = 5;
						} else {
							tempMulFac = 3;
						}
						BetStat bs = session.playRows(tmpRows, tempMulFac, savF.getCoupon().getName(), savF.getCoupon().getSVSId(), savF.getCoupon().getSVSRound(), syn);					
						if(syn == null) {
							jtaSubmitInfo.setText(jtaSubmitInfo.getText()  + 
									"Submitted " + tmpRows.length + " cost " + bs.getPayedAmount() + " new balance " +
									bs.getBalance() + " wager id: " + bs.getBetId() + "\n");
						} else {
							jtaSubmitInfo.setText(jtaSubmitInfo.getText()  + 
									"Submitted " + tmpRows.length + " cost " + bs.getPayedAmount() +
									" wager id: " + bs.getBetId() + "\n");
						}
						mulFac = mulFac - tempMulFac;
					}
				}
				// Moves on to the first row of the next batch.
				ix = six;						 						
				mainP.revalidate();
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The commands are checked in separate ifs, and only one of them matches per event.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("cancel")) {
			setVisible(false);
		}
		if(ae.getActionCommand().equals("next")) {
			if(stage == 1) {
				user = jtfUser.getText();
				pwd = new String(jtfPwd.getPassword());
				// When the box is ticked, the credentials are written to the configuration before
				// login is tried, so they are stored even if login fails.
				if(remeber.isSelected()) {
					sgui.getConf().setSvsPwd(pwd);
					sgui.getConf().setSvsUser(user);
				}
				session = new SvsSession(user, pwd); 
				
				// User and syndicate info are loaded here because stage 2 reads alias, balance and
				// syndicates from the session.
				if(session.login()) {
					session.getUserInfo();
					session.getSyndicateInfo();
					stage = 2;
					displayStage2(false);
				} else {
					displayStage1(true);
				}
			} else if(stage == 2) {
				File f = new File(jtfRowFile.getText());
				if(!f.exists()) {
					displayStage2(true);
					return;					
				}
				if(CustomFileFilter.isRowx(f)) {
					try {
						savF = SaveFile.mk(f);						
						if(savF.getCoupon().isTopptipset()) {
							type = TYPE_TOPP;
						} else {
							type = TYPE_EGNA;
						}
						// A readable file with no rows stays on stage 2 without the error label.
						if(!savF.hasRows() || savF.getNumRows() == 0) {
							displayStage2(false);
							return;
						}
					} catch (Exception e) {
						// Any exception while reading the file is shown as a file error.
						displayStage2(true);
						return;
					}				
				} else {
					displayStage2(true);
					return;
				}
				
				stage = 3;
				displayStage3(false);
			} else if(stage == 3) {
				boolean submitRes = false;
				if(type == TYPE_EGNA) {
					submitRes = submitRowsEgna();
				} else {
					submitRes = submitRowsTopp();
				}
				// On success the button turns into Done, and the next click reaches the final
				// branch; on failure stage 3 is redrawn at the error size.
				if(submitRes) {
					stage = 4;
					next.setText("Done");
					mainP.revalidate();
				} else {
					displayStage3(true);
				}
			} else {
				//When button says done
				if(this.type == TYPE_TOPP) {					
					if(betList.getSelectedIndex() > 0) {
						SyndicateInfo si = session.getSyndicates().elementAt(betList.getSelectedIndex() - 1);
						String syn = si.getId();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String summary =
							sdf.format(savF.getCoupon().getDate()) + " : " +
							savF.getCoupon().getName() + " - " +
							savF.getNumRows() + " rader" + ", kostnad " + cost + " SEK"; 
						session.putSyndicateMessage(syn, summary);
					}
				} else {
					if(betList.getSelectedIndex() > 0) {
						SyndicateInfo si = session.getSyndicates().elementAt(betList.getSelectedIndex() - 1);
						String syn = si.getId();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String summary =
							sdf.format(savF.getCoupon().getDate()) + " : " +
							savF.getCoupon().getName() + " submitted" +
							", cost " + cost + " SEK";
						session.putSyndicateMessage(syn, summary);
					}
				}
				setVisible(false);
			}
		}
		if(ae.getActionCommand().equals("browse")) {
			// Opens in the save directory with the submit filter; cancelling leaves the current
			// path untouched.
			JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_SUBMIT));
			int retVal = jfc.showOpenDialog(this);
			if(retVal == JFileChooser.APPROVE_OPTION) {
				jtfRowFile.setText(jfc.getSelectedFile().toString());
				mainP.revalidate();
			}
		}
	}
}
