/*
 * Holds one league's sport, country, name and URL, together with a Swing checkbox whose state
 * answers isSelected.
 */
package renverio.data;

import javax.swing.JCheckBox;

public class LeagueEntry {
	private JCheckBox sel;
	private String sport;
	private String country;
	private String league;
	private String url;

	public LeagueEntry(String sport, String country, String league, String url) {
		this.sport = sport;
		this.country = country;
		this.league = league;
		this.url = url;
		this.sel = new JCheckBox();
	}
	
	public boolean isSelected() {
		return sel.isSelected();
	}

	public String getSport() {
		return sport;
	}

	public String getCountry() {
		return country;
	}

	public String getLeague() {
		return league;
	}

	public String getUrl() {
		return url;
	}
	
	/**
	 * Joins the four text fields with $ separators and leaves out the checkbox.
	 */
	public String toString() {
		return sport+"$"+country+"$"+league+"$"+url;
	}
}
