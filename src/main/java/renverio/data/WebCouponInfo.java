/*
 * Works out the expected prize per win level for a coupon in a background task and returns those
 * amounts as the result. Supertoto types read row count, row price, pool and jackpot from a JSON
 * statistics feed. SvS types take the row count from SvSXML, and TotoPot uses TotoPotXML. Each
 * level's amount scales with the coupon's payback and win plan. getSEWinPlan separately fills the
 * win plan for Supertoto Extra from an info feed and is also called by WebBetStat.
 */
package renverio.data;

import javax.swing.SwingWorker;

import renverio.com.HTMLTools;

/**
 * Class for extracting various information on the coupon
 * (number of rows, xl-money and so on)
 *
 */
public class WebCouponInfo extends SwingWorker<double[], Void> {
  
  /**
   * A value of -1 means the field has not been fetched yet.
   */
  private int nrRows = -1, xlMoney = -1;
  private double rowPrice = -1, pot = -1;
  private double[] wins;
  private Coupon c;
  
  public WebCouponInfo(Coupon c) {
    this.c = c;
  }

  @Override
  protected double[] doInBackground() throws Exception { 
    wins = null;
    if (c != null && (c.getType() == Coupon.SUPERTOTO_ID
        || c.getType() == Coupon.SUPERTOTOEXTRA_ID)) {
      String sUrl = "https://poolbets.hs.llnwd.net/pia/api/v1/cache/coupon/supertoto/complete/"
          + c.getId() + ".json?lang=sv";
      String page = HTMLTools.getWebResource(sUrl);
      if (page == null || page.equals(""))
        return null;
      
      JSONData jData = JSONData.parseTerm(page);
      if (!jData.containsKey("coupon"))
        return null;
      JSONData jCoupon = jData.get("coupon");
      if (!jCoupon.containsKey("statistics")) {
        return null;
      }
      JSONData jStats = jCoupon.getDict().get("statistics");
      if (!jStats.containsKey("rowCount") || !jStats.containsKey("rowPrice"))
        return null;
      String sNrRows = jStats.getDict().get("rowCount").getData();
      String sRowPrice = jStats.getDict().get("rowPrice").getData();
      nrRows = Integer.parseInt(sNrRows);
      this.rowPrice = Double.parseDouble(sRowPrice);
      // Extract win plan here
      getSEWinPlan(c);
      if (jStats.containsKey("allCorrectWinningPool")) {
        String sPot = jStats.get("allCorrectWinningPool").getData();
        pot = Double.parseDouble(sPot);
      }
      if (jStats.containsKey("jackpotAmount")) {
        String sXLMoney = jStats.get("jackpotAmount").getData();        
        xlMoney = (int)Double.parseDouble(sXLMoney);
      }
      if (nrRows > 0) {
        wins = new double[c.getWin()];
        int i = 0;
        // When a top-level pool is reported it fills level 0, and the other levels are computed.
        // For example, row price 1, payback 0.65, 100000 rows and plan share 0.4 give 26000.
        if (pot > 0)
          wins[i++] = pot;
        for (; i < c.getWin(); i++) {
          wins[i] = rowPrice * c.getPayback() * nrRows * c.getWinPlan()[i];
        }
      }
    } else if (c != null && c.isSVS() && c.getSVSRound() > 0) {
      nrRows = SvSXML.numRowsSVS( c );
      wins = new double[c.getWin()];
      for (int i = 0; i < c.getWin(); i++) {
        // This SvS formula has no row-price factor, unlike the other two branches.
        wins[i] = c.getPayback() * nrRows * c.getWinPlan()[i];
      }
    } else if (c != null && c.getType() == Coupon.TOTOPOT_ID) {
      TotoPotXML tpx = new TotoPotXML(c);
      if (tpx.getBetStats() == null)
        return null;
      nrRows = tpx.getNrRows();
      rowPrice = tpx.getRowPrice();
      wins = new double[c.getWin()];
      for (int i = 0; i < c.getWin(); i++)
        wins[i] = rowPrice * c.getPayback() * nrRows * c.getWinPlan()[i];
    }
    return wins;
  }

  public int getNrRows() {
    return this.nrRows;
  }
  
  public double getRowPrice() {
    return this.rowPrice;
  }
  
  // ENHANCE may want to have a static class to store the swedish winplans  
  public static void getSEWinPlan(Coupon c) {
    if (c == null || c.getType() != Coupon.SUPERTOTOEXTRA_ID) {
      return;
    }
    String infoUrl = "https://poolbets.hs.llnwd.net/pia/api/v1/cache/coupon/" + c.getId() +
        "/info.json?lang=sv";
    String infoPage = HTMLTools.getWebResource(infoUrl);
    if (infoPage == null || infoPage.equals(""))
      return;
    JSONData jData = JSONData.parseTerm(infoPage);
    if (jData == null || !jData.containsKey( "info" ) || !jData.get("info").containsKey("component")) {
      return;
    }
    // Find component with an id = info 
    JSONData components = jData.get( "info" ).get( "component" );
    if (!components.isList()) {
      return;
    }
    
    JSONData info = null;
    // There is no break, so the last component with @id "info" is used.
    for (JSONData component : components.getList()) {
      if (component.containsKey("@id") && component.get("@id").getData().equals("info")) {
        info = component;
      }
    }
    if (info == null || !info.containsKey("body"))
      return;
    String body = info.get("body").getData();
    String[] tmp = body.split( "\\<br /\\>" );
    double[] aPcts = new double[4];
    // Parsing starts at the fifth "<br />" piece and reads at most four consecutive pieces
    // containing "-pris:".
    int ix = 4;
    int ix2 = 0;
    while( ix < tmp.length && ix2 < aPcts.length && tmp[ix].contains("-pris:")) {
      // The third colon-separated part is stripped to digits and dots, then treated as a
      // percentage. For example, "x-pris: a: 40 %" becomes 0.4.
      String sPct = tmp[ix].split( "\\:")[2].replaceAll("[^0-9\\.]", "");
      aPcts[ix2] = Double.parseDouble(sPct) / 100.0;
      ix++;
      ix2++;
    }
    // Levels with no matching piece stay at 0, and the plan is set even when none were read.
    c.setWinPlan( aPcts );
  }
}
