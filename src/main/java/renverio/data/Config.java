package renverio.data;
// SKELETON
public class Config {
	public String getSaveDir() { throw new UnsupportedOperationException("SKELETON"); }
	public String setSaveDir(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getCouponDir() { throw new UnsupportedOperationException("SKELETON"); }
	public String setCouponDir(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getFileDir() { throw new UnsupportedOperationException("SKELETON"); }
	public String setFileDir(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getAliasFile() { throw new UnsupportedOperationException("SKELETON"); }
	public String setAliasFile(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getFilterFile() { throw new UnsupportedOperationException("SKELETON"); }
	public String setFilterFile(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getBombenFilterFile() { throw new UnsupportedOperationException("SKELETON"); }
	public String setBombenFilterFile(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getBombenDBFile() { throw new UnsupportedOperationException("SKELETON"); }
	public String setBombenDBFile(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getSvsUser() { throw new UnsupportedOperationException("SKELETON"); }
	public String setSvsUser(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public String getSvsPwd() { throw new UnsupportedOperationException("SKELETON"); }
	public String setSvsPwd(String s) { throw new UnsupportedOperationException("SKELETON"); }
	public java.util.Vector<LeagueEntry> getLeagues() { throw new UnsupportedOperationException("SKELETON"); }
	public void setLeagues(java.util.Vector<LeagueEntry> leagues) { throw new UnsupportedOperationException("SKELETON"); }
	public static String[][] getLeagueConf() { throw new UnsupportedOperationException("SKELETON"); }
}
