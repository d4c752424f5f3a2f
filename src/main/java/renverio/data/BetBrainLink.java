package renverio.data;

/**
 * This is a data class. It holds a link that a BetBrainDownloader used to
 * download Betting data from BetBrain.com
 * 
 */
public class BetBrainLink {
	
	/** The first team. */
	private String teamA;
	
	/** The second team. */
	private String teamB;
	
	/** The URL ending. */
	private String link;

	/**
	 * Instantiates a new link.
	 * 
	 * @param teamA
	 *            the first team
	 * @param teamB
	 *            the second team
	 * @param link
	 *            the URL ending
	 */
	public BetBrainLink(String teamA, String teamB, String link) {
		// The values are stored as given, with no checks, and there are no setters. Teams and link
		// stay fixed for the object's life.
		this.teamA = teamA;
		this.teamB = teamB;
		this.link = link;
	}

	/**
	 * Gets the first team of the link.
	 * 
	 * @return the first team
	 */
	public String getTeamA() {
		return teamA;
	}

	/**
	 * Gets the second team of the link.
	 * 
	 * @return the second team
	 */
	public String getTeamB() {
		return teamB;
	}

	/**
	 * Gets the URL ending of the data.
	 * 
	 * @return the URL ending
	 */
	public String getLink() {
		return link;
	}

}
