/*
 * Finds, for each game on a coupon, the league-site page link whose team names best fit the game's
 * teams, as a background Swing task. doInBackground downloads every configured league page and
 * feeds it to the inner HTML callback. That callback adds team pairs and trimmed links to the
 * shared links vector and updates the status label. Only after all pages are parsed does it run
 * doLinkMatching per coupon game against that vector. The resulting matches list has one entry per
 * game, in coupon game order.
 */
package renverio.data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import renverio.gui.RenverioGUI;
import renverio.util.WebUtil;

/**
 * Link Valuation
 * 
 * What links should we extract from the rows?
 *
 */
public class ValuationLinks extends SwingWorker<Vector<BetBrainLink>, JPanel > {

  private JLabel label;
  private Vector<BetBrainLink> links;
  private Coupon c;
  private Vector<BetBrainLink> matches;
  private AliasStore alias;
  private Vector<LeagueEntry> leagues;
  
  public ValuationLinks(RenverioGUI sgui, Coupon c, JLabel label) {
    this.leagues = sgui.getLeagueEntries();
    this.label = label;
    links = new Vector<BetBrainLink>();
    this.c = c;
    // Team-name aliases come from the file path in the GUI configuration and are passed to every
    // fragment split during matching.
    alias = new AliasStore(new File(sgui.getConf().getAliasFile()));
  }
  
  @Override
  protected Vector<BetBrainLink> doInBackground() throws Exception {
    // Matches is rebuilt on each run. An entry is null when no collected link scores on both
    // teams.
    matches = new Vector<BetBrainLink>();
    try {
      SwingUtilities.invokeLater(() -> label.setText("Connecting..."));
      URLConnection conn = null;
      // Every league page is parsed before any matching starts, because doLinkMatching reads the
      // links vector that the parser fills. Links already collected from an earlier league are
      // skipped.
      for (LeagueEntry le : leagues) {
        URL url = new URL( "http://www.betbrain.com" + le.getUrl());
        System.out.println( "url: " + url );
        conn = BetBrainProxy.getSessionConnection( url );
        DataInputStream dataInput = new DataInputStream(conn.getInputStream());
        BufferedReader d = new BufferedReader(new InputStreamReader(dataInput,"UTF8"));  
        new ParserDelegator().parse(d, new BetbrainLeagueSiteHandler(le.getUrl()), true); 
        dataInput.close();  
      }
      for (Game g : c.getGames())
        doLinkMatching( g, alias, links, matches, label );
    } catch (IOException e) {
      // An IOException on any league stops the remaining downloads and all matching, so the
      // returned list may be empty or short.
      e.printStackTrace();
    }
    return matches;
  }

  /**
   * Extend this to find better matches?
   * 
   */
  public static void doLinkMatching( Game g, AliasStore alias, Vector<BetBrainLink> links, Vector<BetBrainLink> matches, JLabel label ) {
    BetBrainLink match = null;
    int best = 0;
    
    setLabel( label, "Trying to match '" + g.getTeamA() + " - " + g.getTeamB() + "'...", 100 );
    String[] teamAFrags = WebResult.removeShort(g.getTeamA(), " ", alias);
    String[] teamBFrags = WebResult.removeShort(g.getTeamB(), " ", alias);
    for( BetBrainLink bbLink : links ) {
      String[] tmpTeamAFrags = WebResult.removeShort( bbLink.getTeamA(), " ", alias );
      String[] tmpTeamBFrags = WebResult.removeShort( bbLink.getTeamB(), " ", alias );
      int s1 = matchScore( teamAFrags, tmpTeamAFrags );
      int s2 = matchScore( teamBFrags, tmpTeamBFrags );
      // A link counts only if both team A and team B fragments score. The highest combined score
      // wins. On a tie the earlier link is kept and only a warning is printed.
      if ( s1 > 0 && s2 > 0 ) {
        if( s1 + s2 > best ) {
          best = s1 + s2;
          match = bbLink;
        }
        else if( s1 + s2 == best ) {
          System.err.println("Warning: two matches for " + g.getTeamA() + " - " + g.getTeamB() + "\n" + match.getLink() +
              "   and\n" + bbLink.getLink() );
        }
      }
    }
    // Match stays null when no link qualified, so callers must expect null entries.
    matches.add(match);
  }
  
  private static int matchScore(String[] arr1, String[] arr2) {
    return matchScore( arr1, arr2, 0, arr2.length );
  }
  
  /**
   * Counts fragment pairs, limited to arr2 indices from start to end-1, where one fragment
   * contains the other and their lengths differ by at most 3. For example, "man" against
   * "manchester" is contained but differs by 7, so it adds nothing.
   */
  private static int matchScore(String[] arr1, String[] arr2, int start, int end) {
    int score = 0;
    for (int i = 0; i < arr1.length; i++)
      for (int j = start; j < end; j++) {
        if ((arr1[i].contains(arr2[j]) || arr2[j].contains(arr1[i]))
            && Math.abs(arr1[i].length() - arr2[j].length()) <= 3) {
          score++;
        }
      }
    return score;
  }
  
  /**
   * Used for updating stuff
   */
  private static void setLabel( JLabel label, String s, int x) {
      // Label changes are posted to the event dispatch thread because this runs on the worker
      // thread.
      SwingUtilities.invokeLater(() -> {
        label.setText(s);
        label.revalidate();
      });
  }
  
  /**
   * Parser that collects links to the game odds
   *
   */
  private class BetbrainLeagueSiteHandler extends HTMLEditorKit.ParserCallback {
    /**
     * inTable opens on a matching div and closes at the next end of a table. inLink spans a single
     * anchor, from its start tag to its end tag.
     */
    private boolean inTable, inLink, done = false;
    private String link;
    private String urlPrefix;
    
    public BetbrainLeagueSiteHandler(String urlPrefix) {
      inTable = false;
      inLink = false;
      this.urlPrefix = urlPrefix;
    }
    
    @Override
    public void handleText(char[] data, int pos){
      if (inLink) {
        boolean alreadySeen = false;
        for (BetBrainLink bbl : links) {
          // Anchor text is recorded only for a link not yet in the vector, so repeated anchors to
          // the same game add one entry.
          if (bbl.getLink().equals(link)) {
            alreadySeen = true;
            break;
          }
        }
        if (alreadySeen)
          return;
        
        String x = new String(data);
        if (x.length() > 5 ) {
          // Non-breaking spaces and en dashes are normalised so that " - " can split the text into
          // exactly two team names. Any other count is ignored.
          x = x.replaceAll("\u00A0", " ");
          x = x.replaceAll("\u2013", "-");
          String[] teams = x.split(" - ");
          if (teams.length == 2)
            links.add(new BetBrainLink(teams[0], teams[1], link));
        }
      }
    }

    @Override
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos){ 
      if (!done && inTable && t == HTML.Tag.A && a.getAttribute(HTML.Attribute.HREF) != null ) {
        link = (String) a.getAttribute(HTML.Attribute.HREF);
        // A qualifying href has exactly 8 slash-separated pieces and is cut to its first five,
        // each followed by "/". For example, "/a/b/c/x-v-y/e/f/g" becomes "/a/b/c/x-v-y/".
        if (link.startsWith(urlPrefix) && link.contains("-v-") && link.split("/").length == 8) {
          String[] tmp = link.split("/");
          link = "";
          for (int i = 0; i < 5; i++)
            link += tmp[i] + "/";
          inLink = true;
          setLabel(label, "Found " + links.size() + " game candidates...", 20);
        }
      }
      //Example output of div tag when link is interesting to us:
      //<div class="TabContent" id="details">
      //                                                      <div id="match">
      //                                               <div class="TabContent" id="thirteen">
      if (
         WebUtil.tagCS( t, a, HTML.Tag.DIV, HTML.Attribute.CLASS, "TabContent") ||
         WebUtil.tagCS( t, a, HTML.Tag.DIV, HTML.Attribute.ID, "details") ||
         WebUtil.tagCS( t, a, HTML.Tag.DIV, HTML.Attribute.ID, "match")
         ) {
        // Anchors are considered only after one of these divs has been seen.
        inTable = true;
      }
    }
         
    @Override
    public void handleEndTag(HTML.Tag t, int pos){
      if (t == HTML.Tag.TABLE) {
        // Any end of a table closes the region, so later anchors are ignored until another
        // matching div appears.
        inTable = false;
      }
      if (t == HTML.Tag.A)
        inLink = false;
    }
  }
}
