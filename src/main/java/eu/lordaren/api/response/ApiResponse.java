package eu.lordaren.api.response;

import java.io.Serializable;

/**
 * This class workouts the response wrapper and the response object. It holds
 * the status information.
 * 
 * It should be used as object holder, because GSON parses response into it
 * 
 */
public class ApiResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Named after the Status key that the handler also reads, and null when the key is missing.
	 */
	private String Status;

	/**
	 * Get the response status
	 * 
	 * @return
	 */
	public String getStatus(){
		return this.Status;
	}

	/**
	 * Was the response successful?
	 * 
	 * @return
	 */
	public boolean isSuccessful(){
		// Exact, case-sensitive match on "OK". A null status counts as failure.
		return (this.Status != null && this.Status.equals("OK")) ? true : false;
	}
}
