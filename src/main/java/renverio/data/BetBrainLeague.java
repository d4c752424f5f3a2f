package renverio.data;

/**
 * Class to hold the needed information on a League.
 * 
 */
public class BetBrainLeague {
	
	/** The URL ending to the league's website. */
	private String id;
	
	/** The name of the league. */
	private String league;
	
	/** The URL ending. */
	private String link;

	/**
	 * Instantiates a new BetBrain league.
	 * 
	 * @param id
	 *            The URL ending to the league's website
	 * @param league
	 *            The name of the league
	 * @param link
	 *            The league's displayed URL ending
	 */
	public BetBrainLeague(String id, String league, String link) {
		// The values are stored as given, with no null or format checks, and there are no setters,
		// so a league never changes after construction.
		this.id = id;
		this.league = league;
		this.link = link;
	}

	/**
	 * Gets the URL ending.
	 * 
	 * @return the ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the league's name.
	 * 
	 * @return the league
	 */
	public String getLeague() {
		return league;
	}

	/**
	 * Gets the URL ending that leads to the league's website.
	 * 
	 * @return URL ending to the league's website
	 */
	public String getLink() {
		return link;
	}

}
