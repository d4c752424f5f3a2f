package renverio.exceptions;

/**
 * Thrown when the daily number of connections to BetBrain is used up.
 */
public class BBConnectionLimit extends Exception {

	/**
	 * Fixed serial version, since Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

}
