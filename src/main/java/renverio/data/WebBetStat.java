/*
 * Gathers the public 1/X/2 betting distribution per coupon game in a background task, picking the
 * source by coupon type. Supertoto types are read from a JSON statistics feed, SvS types come from
 * SvSXML, and the TotoPot type comes from TotoPotXML. Row count, row price and jackpot are kept as
 * side results and are read through the getters once the task has finished.
 */
package renverio.data;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

import renverio.com.HTMLTools;

/**
 * Top class for extracting bet statistics from various web sites.
 *
 */
public class WebBetStat extends SwingWorker<double[][], Void> {
  private double[][] stats;
  private int nrRows;
  private int xlMoney, bonusPot;
  private double rowPrice;
  private Coupon c;
  private JLabel label;

  public WebBetStat(Coupon c, JLabel label) {
    // One row per coupon game, with columns for home, draw and away. Games the source does not
    // report stay at zero.
    this.stats = new double[c.getNumGames()][3];
    this.nrRows = 0;
    this.xlMoney = 0;
    this.rowPrice = 0.0;
    this.c = c;
    this.label = label;
  }

  @Override
  protected double[][] doInBackground() throws Exception {
    label.setText("Connecting...");
    if (c.getType() == Coupon.SUPERTOTO_ID
        || c.getType() == Coupon.SUPERTOTOEXTRA_ID) {
      String sUrl = "https://poolbets.hs.llnwd.net/pia/api/v1/cache/coupon/supertoto/complete/"
          + c.getId() + ".json?lang=sv";
      String page = HTMLTools.getWebResource(sUrl);
      if (page != null && !page.equals("")) {
        parseSupertoto(page);
      }
      // Refreshes the coupon's win plan. It has an effect only for the Supertoto Extra type.
      WebCouponInfo.getSEWinPlan(c);
    } else if (c.getType() == Coupon.STRYKTIPSET_ID || c.getType() == Coupon.EUROPATIPSET_ID
        || c.getType() == Coupon.TOPPTIPSET_ID) {
      stats = SvSXML.getBetStat(c);
    } else if (c.getType() == Coupon.TOTOPOT_ID) {
     TotoPotXML tpx = new TotoPotXML(c);
     stats = tpx.getBetStats();
     nrRows = tpx.getNrRows();
     rowPrice = tpx.getRowPrice();
    }
    // For SvS coupons the row count always comes from SvSXML, replacing any value set above.
    if (c.isSVS())
      nrRows = SvSXML.numRowsSVS(c);
    return stats;
  }

  public double[][] getStats() {
    return this.stats;
  }
  
  /**
   * Each missing key returns early and leaves the earlier fields untouched, so partial data is
   * possible.
   */
  private void parseSupertoto(String page) {
    JSONData jData = JSONData.parseTerm(page);
    if (jData == null || !jData.containsKey("coupon"))
      return;
    
    JSONData jCoupon = jData.get("coupon");
    if (!jCoupon.containsKey("statistics")) {
      return;
    }
    
    JSONData jStats = jCoupon.get("statistics");
    if (!jStats.containsKey("rowCount") || !jStats.containsKey("rowPrice"))
      return;
    
    String sNrRows = jStats.get("rowCount").getData();
    String sRowPrice = jStats.get("rowPrice").getData();
    
    if (jStats.containsKey("jackpotAmount")) {
      String sXLMoney = jStats.get("jackpotAmount").getData();
      // The jackpot is read before the distributions check, so it can be set even when the row
      // count and row price are not.
      this.xlMoney = (int)Double.parseDouble(sXLMoney);
    }
    if (!jStats.containsKey("distributions") || !jStats.get("distributions").containsKey("event"))
      return;
    
    JSONData jEvent = jStats.get("distributions").get("event");
    
    // The row count and row price are stored only once the distribution entry exists.
    nrRows = Integer.parseInt(sNrRows);
    this.rowPrice = Double.parseDouble(sRowPrice);
    if (!jEvent.isList()) {
      return;
    }
    for (JSONData gameInfo : jEvent.getList()) {
      if (gameInfo.containsKey("@index") && 
          gameInfo.containsKey("@home") &&
          gameInfo.containsKey("@away") &&
          gameInfo.containsKey("@draw")
          ) {
        int ix = Integer.parseInt(gameInfo.get("@index").getData());
        double homePct = Double.parseDouble(gameInfo.get("@home").getData());
        double awayPct = Double.parseDouble(gameInfo.get("@away").getData());
        double drawPct = Double.parseDouble(gameInfo.get("@draw").getData());
        // @index is used directly as the stats row, so it must lie between 0 and the number of
        // games minus 1. Column 1 holds the draw share and column 2 the away share.
        stats[ix][0] = homePct;
        stats[ix][1] = drawPct;
        stats[ix][2] = awayPct;
      }
    }
  }
  
  public int getNrRows() {
    return this.nrRows;
  }
  
  public int getXlMoney() {
    return this.xlMoney;
  }
  
  public double getRowPrice() {
    return this.rowPrice;
  }
  
  public int getBonusPot() {
    return this.bonusPot;
  }
}
