/*
 * Runs as a SwingWorker that fetches 1X2 odds for a coupon's games from one of three web sources
 * and turns each game's odds into three percentages that sum to 100, stored in stats as one row
 * per game. doInBackground picks the source from where: BF reads a game list, matches its events
 * to the coupon games and then reads each matched game's JSON, while the other values fetch one
 * HTML page per game and let a parser callback write into that game's stats row. Each game yields
 * a display panel that goes through publish to process, which adds it to the dialog on the event
 * thread. Callers read the result from get() or getStats().
 */
package renverio.data;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.dialog.FetchValuationDialog;
import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

/**
 * The methods and classes needed for making the "fresh BetFair/BetBrain valuation"
 * The doInBackground() method downloads, parses and builds the stats to be used as default valuation
 */
public class WebValuation
extends SwingWorker<double[][],JPanel>{
	// the data storage
	private double[][] stats;
	// the GUI callback variables
	private JLabel label;
	private Coupon c;
	private FetchValuationDialog fvd;
	private RenverioGUI sgui;
	// for place of valuation
	private static final int BF = 0;
	private static final int BB = 1;
	private static final int BM = 2;
	// where is the valuation
	private int where;

	public WebValuation(RenverioGUI sgui, Coupon c, JLabel label) {
		// Passes where 0, the BF source, and no dialog, so published panels are dropped in
		// process.
		this(sgui,c,label,null,0);
	}

	public WebValuation(RenverioGUI sgui, Coupon c, JLabel label, FetchValuationDialog fvd, int where) {
		// One row per coupon game; column 0 is the first team, 1 the draw and 2 the second team,
		// each as a percentage.
		stats = new double[c.getNumGames()][3];
		this.label = label;
		this.c = c;
		this.fvd = fvd;
		this.sgui = sgui;
		this.where = where;
	}

	//JPanel -> nGame,valuation panel
	protected void process(List<JPanel> chunks) {
		// Runs on the event dispatch thread with the panels batched by publish.
		for (JPanel jp : chunks){
			if (fvd !=null) fvd.addGame(jp);
		}
	}

	protected double[][] doInBackground() throws Exception {
		switch(where){
			case BF	: betfairValuation(); break;
			default : betbrainValuation(where); break;
		}
		return stats;
	}

	// fetch the BetFair game list, match it against the coupon and look up the odds of each game
	private void betfairValuation(){
		URL url;
		try {
			URLConnection conn = null;
			url = new URL("http://site.soccer.betfair.com/Menu.do?timeZone=Europe/Stockholm&region=GBR&brand=betfair&locale=sv");
			conn = url.openConnection();
			DataInputStream in = new DataInputStream(conn.getInputStream());
			//1. first of all we need to get the game links...
			BufferedReader d = new BufferedReader(new InputStreamReader(in, "UTF8"));
			// use a parser to parse the HTML
			BetFairListHandler bflh = new BetFairListHandler();
			// The parse fills the handler's links from handleComment, and links stays null if no
			// comment holds popularString, which is why the next check returns early.
			new ParserDelegator().parse(d, bflh, true);
			in.close();
			Vector<BetBrainLink> links = bflh.getLinks();
			if (links == null) return;
			Vector<BetBrainLink> matches = new Vector<BetBrainLink>();
			AliasStore alias = new AliasStore(new File(sgui.getConf().getAliasFile()));
			for (Game g : c.getGames()){
				// The loop below pairs entry i of matches with game i of the coupon, so the
				// pairing depends on matches following coupon order.
				ValuationLinks.doLinkMatching(g, alias,links, matches,label);
			}
			if (fvd !=null) fvd.clear();
			for(int i=0;i<matches.size();i++){
				Game g = c.getGames().elementAt(i);
				BetBrainLink bbl = matches.elementAt(i);
				JPanel jp = null;
				// The row is zeroed first so that an empty or unusable response leaves zeros,
				// which selects the no-data panel below.
				stats[i][0] = 0;
				stats[i][1] = 0;
				stats[i][2] = 0;
				if (bbl!=null){
					url = new URL("http://uk.site.sports.betfair.com/tournament/api/bootstrapMatchInfo.do?tmi="+bbl.getLink());
					conn = url.openConnection();
					in = new DataInputStream(conn.getInputStream());
					d = new BufferedReader(new InputStreamReader( in,"UTF8"));
					// The whole response body is joined into one string with its line breaks
					// removed before JSON parsing.
					String s = "";
					String tmp = "";
					while ((tmp = d.readLine())!=null) s+=tmp;
					//Parse the JSON...
					parseBetFairGame(i, s, InternationalString.toInternational(bbl.getTeamA()), InternationalString.toInternational(bbl.getTeamB()), alias);
					in.close();
					// All three values must be positive; parseBetFairGame writes only complete
					// triples, so a zero anywhere means nothing was found.
					if (stats[i][0] > 0 && stats[i][1] > 0 && stats[i][2] > 0){
						jp = webvaluationPanel(i,g,stats[i][0],stats[i][1],stats[i][2]);
					} else jp = webvaluationPanel(i,g,"No valuation data found for game!");
				} else {
					jp = webvaluationPanel(i,g,"No valuation data found for game!!");
				}
				publish(jp);
			}
		} catch (IOException e) {
			// An I/O failure ends the loop, so games not yet reached keep their initial zeros and
			// get no panel.
			e.printStackTrace();
		}
	}



	// method to parse the JSON of BetFair and grab the valuations
	private void parseBetFairGame(int gamenr, String str, String teamA, String teamB, AliasStore alias){
		// Strings shorter than 10 characters are treated as empty, and the row keeps its zeros.
		if (str.length() < 10 ) return;
		JSONData term = JSONData.parseTerm(str);
		JSONData runners = term.get("runners");
		JSONData rprices = term.get("runnerprices");
		// make/map correspondences between teams in toteodds and teams in betfair
		String id2 = null;
		String idX = null;
		String id1 = null;
		String [] teamAFrags = WebResult.removeShort(teamA," ", alias);
		String [] teamBFrags = WebResult.removeShort(teamB," ", alias);
		for(JSONData runner : runners.getList()){
			if (!runner.isDict()) continue;
			String [] tmpFrags = WebResult.removeShort(runner.get("name").getData()," ", alias);
			// A runner counts as a team when matchScore of the team's fragments against the
			// runner's fragments is at least the runner's fragment count; only the first such
			// runner is kept for each side.
			if (id1==null && tmpFrags.length > 0 && WebResult.matchScore(teamAFrags, tmpFrags) >= tmpFrags.length) id1 = runner.get("runnerId").getData();
			if (id2==null && tmpFrags.length > 0 && WebResult.matchScore(teamBFrags, tmpFrags) >= tmpFrags.length) id2 = runner.get("runnerId").getData();
			if (idX==null && runner.getDict().get("name").getData().equals("The Draw")) idX = runner.getDict().get("runnerId").getData();
		}
		double d2 = -1.0;
		double dX = -1.0;
		double d1 = -1.0;
		for(JSONData rprice : rprices.getList()){
			if (!rprice.isDict()) continue;
			// The odds used are the price of the first bestLays entry for the runner.
			if (rprice.getDict().get("runnerId").getData().equals(id1)) d1 = Double.parseDouble(rprice.getDict().get("bestLays").getList().firstElement().getDict().get("price").getData());
			if (rprice.getDict().get("runnerId").getData().equals(idX)) dX = Double.parseDouble(rprice.getDict().get("bestLays").getList().firstElement().getDict().get("price").getData());
			if (rprice.getDict().get("runnerId").getData().equals(id2)) d2 = Double.parseDouble(rprice.getDict().get("bestLays").getList().firstElement().getDict().get("price").getData());
		}
		
		// try to get the data normally - but then sometimes it is not possible
		if (d1 > 0 && d2 > 0 && dX > 0){
			// Inverse odds are normalised to remove the margin; for odds 1.8, 3.6 and 3.6 the
			// inverses are 0.5556, 0.2778 and 0.2778 with sum 1.1111, giving 50, 25 and 25.
			double sum = 1.0/d1 + 1.0/dX + 1.0/d2;
			stats[gamenr][0] = 100.0*(1.0/d1)/sum;
			stats[gamenr][1] = 100.0*(1.0/dX)/sum;
			stats[gamenr][2] = 100.0*(1.0/d2)/sum;
		} 
		// no none -> grab the first elements instead...
		else {
			// Without a full name match, prices are taken by position: the first entry as the
			// first team, the second as the second team and the third as the draw.
			JSONData j1 = rprices.getList().elementAt(0);
			JSONData j2 = rprices.getList().elementAt(1);
			JSONData jX = rprices.getList().elementAt(2);
			d1 = Double.parseDouble(j1.getDict().get("bestLays").getList().firstElement().getDict().get("price").getData());
			dX = Double.parseDouble(jX.getDict().get("bestLays").getList().firstElement().getDict().get("price").getData());
			d2 = Double.parseDouble(j2.getDict().get("bestLays").getList().firstElement().getDict().get("price").getData());
			id1 = j1.getDict().get("runnerId").getData();
			id2 = j2.getDict().get("runnerId").getData();
			// Logs which runner names stood in for the two teams, so positional matches can be
			// checked by hand.
			for(JSONData runner : runners.getList()){
				if (runner.getDict().get("runnerId").getData().equals(id1)){
					System.err.println("No perfect match: "+teamA+" matched by "+runner.getDict().get("name").getData());
				}
				if (runner.getDict().get("runnerId").getData().equals(id2)){
					System.err.println("No perfect match: "+teamB+" matched by "+runner.getDict().get("name").getData());
				}
			}
			if (d1 > 0 && d2 > 0 && dX > 0){
				double sum = 1.0/d1 + 1.0/dX + 1.0/d2;
				stats[gamenr][0] = 100.0*(1.0/d1)/sum;
				stats[gamenr][1] = 100.0*(1.0/dX)/sum;
				stats[gamenr][2] = 100.0*(1.0/d2)/sum;
			}
		}
		return;
	}

	// joins the strings, each followed by a comma
	private static String arr2str(String[] arr){
		// Each part is followed by a comma, so {"a","b"} gives "a,b,".
		String s = "";
		for (String part : arr) s+=part+",";
		return s;
	}

	//data tree node
	private class BFTree{
		/**
		 * Starts as a LEAF; the first addChild switches it to NODE and allocates children, so
		 * getChildren returns null for leaves.
		 */
		private static final int NODE = 0;
		private static final int LEAF = 1;
		private int bfId;
		private String str;
		private Vector<BFTree> children = null;
		private BFTree parent;
		private int type = LEAF;

		public BFTree(int bfId, String str) {
			this.bfId = bfId;
			this.str = str;
			parent = null;
		}

		public boolean isLeaf(){
			if (type==LEAF) return true;
			else return false;
		}

		public boolean isRoot(){
			if (parent==null) return true;
			else return false;
		}

		public void addChild(BFTree child){
			if (isLeaf()){
				type = NODE;
				children = new Vector<BFTree>();
			}
			children.add(child);
			child.setParent(this);
		} 

		public void setParent(BFTree parent){
			this.parent = parent;
		}

		public int getId(){ return bfId; }
		public String getStr(){ return str; }
		public BFTree getParent(){ return parent; }
		public Vector<BFTree> getChildren(){ return children; }
		public String toString(){ return ""+bfId+" :: "+str; }
		public String print(){ return print(0); }
		/**
		 * Each level of depth adds two spaces of indent before the node's "id :: str" line.
		 */
		public String print(int indent){
			String s = "";
			for (int i=0; i<indent; i++) s+=" ";
			s+= toString()+"\n";
			if (!isLeaf()){
				for (BFTree tree : children)  s+=tree.print(indent+2);
				return s;
			} else return s;
		}
	}

	//the parser of the pre-game list
	private class BetFairListHandler extends HTMLEditorKit.ParserCallback {
		private BFTree bfTree;
		private Vector<BetBrainLink> links;

		/**
		 * The root has id 0, so records whose parent field is 0 attach directly to it.
		 */
		public BetFairListHandler(){ bfTree = new BFTree(0, "ROOT"); }
		public Vector<BetBrainLink> getLinks(){ return links; }
		
		/**
		 * Consumes '|' separated records split on '~', with id at index 1, parent at 2 and name at
		 * 3, for example "x~5~0~Name" gives id 5 under the root. A cursor node is kept: a record
		 * is attached to the cursor if the cursor is its parent, otherwise to a direct child with
		 * that id, which then becomes the cursor; otherwise the cursor steps up one level and the
		 * same record is tried again. The loop stops once no '|' remains, so the text after the
		 * last pipe is not read as a record.
		 */
		private void parseStr(String buf, BFTree start){
			BFTree curTree = start;
			String[] tl;
			String [] s = buf.split("\\|", 2);
			while (s.length > 1){
				String oldBuf = buf;
				tl = s[0].split("\\~");
				int id = Integer.parseInt(tl[1]);
				int parent = Integer.parseInt(tl[2]);
				// Records with a negative id are skipped without moving the cursor.
				if (id < 0) s = s[1].split("\\|", 2); // if no id the NA, end, and continue...
				else{
					BFTree newTree = new BFTree(id,tl[3]);
					if (parent==curTree.getId()){
						curTree.addChild(newTree); // if i'm my daddy's child :-)
						buf = s[1]; // update the buffer
					} else // if not go to fathers and try again
					{
						boolean found = false;
						// first look for parent further down in sub-children
						if (!curTree.isLeaf()){
							for(BFTree tree : curTree.getChildren()){
								if (parent == tree.getId()){ // it is me daddy!!
									tree.addChild(newTree);
									// now reset parent to current parent
									curTree = tree;
									// and move to next part of string
									buf = s[1];
									found = true;
									break;
								}
							}
						}
						//parent not found below, means we probably need to search upwards
						if (!found){
							if (!curTree.isRoot()){
								// Restoring the buffer makes the same record be tried again one
								// level higher.
								buf = oldBuf;
								curTree = curTree.getParent();
							} else {
								// At the root no parent can be found, so the record is logged and
								// dropped.
								System.err.println("UNROOTED symbol: "+s[0]);
								buf = s[1];
							}
						}
					}
					// new parsing snippet commands
					s = buf.split("\\|", 2);
				}
			}
			return;
		}

		// assumes that each tree is the tree of a event
		// and next level consists of parsed strings
		private void addLink(BFTree tree){
			// The name is split at the first separator found, trying " v ", " - ", " @ " and then
			// " -"; "A v B" gives teamA "A" and teamB "B". The node id becomes the link string
			// later sent in the per-game JSON request.
			String str =tree.getStr();
			String teamA="";
			String teamB="";
			if (str.contains(" v ")) {
				teamA = str.split(" v ")[0];
				teamB = str.split(" v ")[1];
			} else if (str.contains(" - ")) {
				teamA = str.split(" - ")[0];
				teamB = str.split(" - ")[1];
			} else if (str.contains(" @ ")) {
				teamA = str.split(" @ ")[0];
				teamB = str.split(" @ ")[1];
			} else if (str.contains(" -")) {
				teamA = str.split(" -")[0];
				teamB = str.split(" -")[1];
			} else {
				// does not seem to be a game...
				return;
			}

			// The count shown is the number of links before this one is added.
			label.setText("Found "+links.size()+" game candidates...");
			links.add(new BetBrainLink(teamA,teamB,""+tree.getId()));
		}

		private void findGames(BFTree node){
			// The children of a node whose name contains "Matcher " are all taken as games and the
			// search does not go below them; other nodes are searched recursively.
			if (node.getStr().contains("Matcher ") && node.getChildren() != null){
				for (BFTree tree : node.getChildren()){
					addLink(tree);
				}
				return;
			}
			if (!node.isLeaf()) for (BFTree tree : node.getChildren()){
				findGames(tree);
			} else return;
		}

		/**
		 * Only comments mentioning popularString are read. The text is split on ';' and the first
		 * double-quoted string of each matching command is parsed into the shared tree.
		 */
		public void handleComment(char[] data, int pos){
			String s = new String(data);
			if (s.contains("popularString")){
				// Undoing these two entity escapes first keeps team names in the same form as the
				// coupon names.
				s = s.replaceAll("\\&#38;", "\\&"); // reverse html transform of &
				s = s.replaceAll("\\&#096;", "'"); //reverse html of '
				String [] cmds = s.split(";");
				for (String cmd : cmds){
					if (cmd.contains("popularString")){
						String dataStr = cmd.split("\\\"")[1];
						try {
							parseStr(dataStr,bfTree);
						} catch (Error e){
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
						// The list is rebuilt from the whole tree after each command, so later
						// commands replace rather than extend the earlier result.
						links = new Vector<BetBrainLink>();
						findGames(bfTree);
					}
				}
			}
		}
	}

	/**
	 * Runs a ValuationLinks worker and blocks on get() for its matches, then fetches each matched
	 * game's page through a BetBrainProxy session connection and parses it with the fixed-odds or
	 * market handler chosen by type.
	 */
	private void betbrainValuation(int type) throws Exception{
		URL url;
		try {
			URLConnection conn = null;
			//1. first of all we need to get the online ready fixed place (for 1x2 football) links...
			ValuationLinks vlinks = new ValuationLinks(sgui,c,label);
			vlinks.execute();
			Vector<BetBrainLink> matches = vlinks.get();
			if (fvd !=null) fvd.clear();
			for(int i=0;i<matches.size();i++){
				Game g = c.getGames().elementAt(i);
				BetBrainLink bbl = matches.elementAt(i);
				JPanel jp = null;
				stats[i][0] = 0;
				stats[i][1] = 0;
				stats[i][2] = 0;
				if (bbl!=null){
					// The leading slash of the stored link is removed because the base address
					// already ends in one.
					url = new URL("http://www.betbrain.com:80/"+bbl.getLink().replaceFirst("/", "")+"1x2/full-time-excluding-overtime/?req=ajax");
					conn = BetBrainProxy.getSessionConnection(url);
					DataInputStream in = new DataInputStream(conn.getInputStream());
					BufferedReader d = new BufferedReader(new InputStreamReader( in));
					// The handler adds into stats[i] while parsing, and the row was zeroed just
					// above; for any type other than BB or BM the page is not parsed and the row
					// stays zero.
					if (type == BB) new ParserDelegator().parse(d, new BetbrainGameHandlerFixed(i), true);
					else if (type==BM) new ParserDelegator().parse(d, new BetbrainGameHandlerMarket(i), true);
					in.close();
					if (stats[i][0] > 0 && stats[i][1] > 0 && stats[i][2] > 0){
						jp = webvaluationPanel(i,g,stats[i][0],stats[i][1],stats[i][2]);
						JLabel jb = null;
						// The source tag is appended after the three values so the row shows where
						// they came from.
						if (where==BF) jb = new JLabel(" (BetFair)   ");
						else if (where==BB) jb = new JLabel(" (BB Odds)   ");
						else if (where==BM) jb = new JLabel(" (BB Markets)");
						jp.add(jb);
					}else jp = webvaluationPanel(i,g,"No valuation data found for game!");
				} else {
					jp = webvaluationPanel(i,g,"No valuation data found for game!!");
				}
				publish(jp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// util method for building panel
	public static JPanel webvaluationPanel(int i, Game g, double one, double draw, double two){
		// Builds one row: even i and odd i get different backgrounds, then the game text, glue,
		// and three centred 45x20 labels, each holding two decimals.
		JPanel jp = GUIHelper.jpHorBoxLayout();
		if (i%2==0) jp.setBackground(GUIConst.getBg1C());
		else jp.setBackground(GUIConst.getBg2C());
		jp.setBorder(BorderFactory.createEmptyBorder(3,6,3,6));
		jp.add(new JLabel(g.toString()));
		jp.add(Box.createHorizontalGlue());
		JLabel jb = new JLabel(RowDisplay.givenPrec(one,2),JLabel.CENTER);
		jb.setPreferredSize(new Dimension(45,20));
		jp.add(jb);
		jb = new JLabel(RowDisplay.givenPrec(draw,2),JLabel.CENTER);
		jb.setPreferredSize(new Dimension(45,20));
		jp.add(jb);
		jb = new JLabel(RowDisplay.givenPrec(two,2),JLabel.CENTER);
		jb.setPreferredSize(new Dimension(45,20));
		jp.add(jb);
		return jp;
	}
	/**
	 * Same row layout as the numeric version, with one message label in place of the three values.
	 */
	public static JPanel webvaluationPanel(int i, Game g, String s){
		JPanel jp = GUIHelper.jpHorBoxLayout();
		if (i%2==0) jp.setBackground(GUIConst.getBg1C());
		else jp.setBackground(GUIConst.getBg2C());
		jp.setBorder(BorderFactory.createEmptyBorder(3,6,3,6));
		jp.add(new JLabel(g.toString()));
		jp.add(Box.createHorizontalGlue());
		jp.add(new JLabel(s));
		return jp;
	}


	/**
	 * Reads fixed-odds cells from script comments, grouping three consecutive OddsCell values per
	 * provider, turning each complete positive triple into percentages and averaging them into
	 * stats[stInd] when parsing ends.
	 */
	private class BetbrainGameHandlerFixed extends HTMLEditorKit.ParserCallback{
		private double [] ds;
		private int ind;
		private int stInd;
		private String curId = "";
		private Vector<double[]> vals;
		public BetbrainGameHandlerFixed(int stInd){
			super();
			vals = new Vector<double[]>();
			this.stInd = stInd;
			ind = 0;
			ds = new double[3];
			ds[0] = -1;
			ds[1] = -1;
			ds[2] = -1;
		}

		/**
		 * Called once after the whole stream has been parsed; the values add onto the zeroed row,
		 * so triples (50,25,25) and (40,30,30) average to (45,27.5,27.5). With no triples the row
		 * becomes -1, which gives the no-data panel.
		 */
		public void handleEndOfLineString(String eol){
			if (vals.size() >0){ //average of all stored valuations
				for(double [] arr : vals){
					stats[stInd][0]+=arr[0];
					stats[stInd][1]+=arr[1];
					stats[stInd][2]+=arr[2];
				}
				stats[stInd][0] /= vals.size();
				stats[stInd][1] /= vals.size();
				stats[stInd][2] /= vals.size();
			} else stats[stInd][2] = stats[stInd][1] = stats[stInd][0] = -1;
		}

		public void handleComment(char[] data, int pos){
			String s = new String(data);
			String [] cmds = s.split(";");
			for (String cmd : cmds){
				if (cmd.contains(" rtf_1_") && cmd.contains("new OddsCell(")){
					// The provider id is the fourth '_' field of the cell's variable name, and a
					// new id restarts the triple at index 0.
					String id = cmd.trim().split("_")[3];
					if(!id.equals(curId)){ //new provider
						ind = 0;
						curId = id;
					}
					ds[ind] = -1;
					try {
						// The odds are the ninth comma field after the first '('; if parsing fails
						// the slot stays -1 and the triple is discarded.
						ds[ind] = Double.parseDouble(cmd.split("\\(")[1].split(",")[8]);
					} catch (Exception e){}
					ind++;
					if (ind==3){
						if (ds[0]>0 && ds[1] >0 && ds[2] > 0){
							// pct is the inverse of the summed inverse odds, so 2.0, 4.0 and 4.0
							// give pct 1.0 and 50, 25 and 25.
							double pct = 1.0/((1.0/ds[0])+(1.0/ds[1])+(1.0/ds[2]));
							double [] arr = new double[3];
							arr[0] = 100.0*(1.0/ds[0]*pct);
							arr[1] = 100.0*(1.0/ds[1]*pct);
							arr[2] = 100.0*(1.0/ds[2]*pct);
							vals.add(arr);
						}
						ds[0] = -1;
						ds[1] = -1;
						ds[2] = -1;
						ind = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Like the fixed handler, but odds are read only after a ProviderCell containing pcrtf_2 opens
	 * a market. The provider id is taken from that cell, and one OddsCell per market id from that
	 * provider is accepted until three are read.
	 */
	private class BetbrainGameHandlerMarket extends HTMLEditorKit.ParserCallback{
		private double [] ds;
		private int ind;
		private int stInd;
		private boolean inMarket = false;
		private String last = "";
		private String curId = "";
		private Vector<double[]> vals;
		public BetbrainGameHandlerMarket(int stInd){
			super();
			vals = new Vector<double[]>();
			this.stInd = stInd;
			ind = 0;
			ds = new double[3];
			ds[0] = -1;
			ds[1] = -1;
			ds[2] = -1;
		}

		public void handleEndOfLineString(String eol){
			if (vals.size() >0){ //average of all stored valuations
				for(double [] arr : vals){
					stats[stInd][0]+=arr[0];
					stats[stInd][1]+=arr[1];
					stats[stInd][2]+=arr[2];
				}
				stats[stInd][0] /= vals.size();
				stats[stInd][1] /= vals.size();
				stats[stInd][2] /= vals.size();
			} else stats[stInd][2] = stats[stInd][1] = stats[stInd][0] = -1;
		}

		public void handleComment(char[] data, int pos){
			String s = new String(data);
			String [] cmds = s.split(";");
			for (String cmd : cmds){
				if (cmd.contains("new ProviderCell") && cmd.contains("pcrtf_2")){ // new market
					inMarket = true;
					ind = 0;
					// The provider id is the fourth '_' field of the second space-separated token
					// of the command.
					curId = cmd.split(" ")[1].split("_")[3];
				}
				if (cmd.contains("new OddsCell(") && inMarket){
					String odds = "";
					try {
						odds=cmd.split("\\(")[1].split(",")[8];
					}catch (Exception e){}
					// In the cell's variable name, the fourth '_' field is the provider and the
					// fifth is the market.
					String marketId = cmd.split("=")[0].split("_")[4];
					String id = cmd.split("=")[0].split("_")[3];
					if (!curId.equals(id)) continue; // not the right provider
					// A repeat of the market id just read is skipped, so each market adds one
					// value.
					if (last.equals(marketId)) continue; // already got it
					else last = marketId; // we got it now
					// here I get values...
					try{
						// Every character other than digits and dots is stripped before parsing;
						// if it still fails, the slot keeps its previous value.
						ds[ind] = Double.parseDouble(odds.replaceAll("[^0-9\\.]",""));
					} catch (NumberFormatException e){
						// may contain strange chars - like italics
					}
					ind++;
					if (ind==3){
						if (ds[0]>0 && ds[1] >0 && ds[2] > 0){
							double [] arr = new double[3];
							double sum = (1.0/ds[0])+(1.0/ds[1])+(1.0/ds[2]);
							arr[0] = 100.0*((1.0/ds[0])/sum);
							arr[1] = 100.0*((1.0/ds[1])/sum);
							arr[2] = 100.0*((1.0/ds[2])/sum);
							vals.add(arr);
						}
					}
					// Leaving the market after three values means a further ProviderCell is
					// needed, which also resets ind.
					if (ind==3) inMarket = false;
				}
			}
		}
	}

	/**
	 * Returns the same array that doInBackground fills and returns.
	 */
	public double[][] getStats(){ return stats; }

}
