/*
 * Checked exception that carries a message and its causing throwable.
 */
package eu.lordaren.api;

public class ApiException extends Exception {
	private static final long serialVersionUID = -117077711442100523L;

	public ApiException(String message, Throwable e) {
		super(message, e);
	}
}
