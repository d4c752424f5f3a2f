package renverio.data;

/**
 * All information we need on a Country on BetBrain. Part of the
 * BetBrainSportsList.
 * 
 */
public class BetBrainCountry {
	
	/** URL ending. */
	private String id;
	
	/** Country full name. */
	private String country;
	
	/** URL ending. */
	private String link;
	
	/** Sport ID of the sport this country occurs in. */
	private String sportId;

	/**
	 * Instantiates a new BetBrain country.
	 * 
	 * @param id
	 *            URL ending
	 * @param country
	 *            country full name
	 * @param link
	 *            URL ending
	 * @param sportId
	 *            Sport ID
	 */
	public BetBrainCountry(String id, String country, String link, String sportId) {
		// In BetBrainSportsList, id comes from the country anchor's id attribute, link from its
		// href, and sportId from the countries list id with "s_" removed. Nothing is checked here.
		this.id = id;
		this.country = country;
		this.link = link;
		this.sportId = sportId;
	}

	/**
	 * Gets the ID.
	 * 
	 * @return the ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the country.
	 * 
	 * @return the country full name
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Gets the URL ending.
	 * 
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * Gets the sport ID.
	 * 
	 * @return the sport ID
	 */
	public String getSportId() {
		return sportId;
	}

}
