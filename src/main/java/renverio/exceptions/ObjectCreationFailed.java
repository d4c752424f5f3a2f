package renverio.exceptions;

/**
 * Thrown when an object cannot be built from its saved form.
 */
public class ObjectCreationFailed extends Exception {

	/**
	 * Fixed serial version, since Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

}
