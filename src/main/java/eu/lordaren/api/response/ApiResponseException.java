/*
 * Signals a failure reading an API response; ApiResponseHandler.onSuccess catches it and passes it
 * to onFailure.
 */
package eu.lordaren.api.response;

import eu.lordaren.api.ApiException;

/**
 * Custom API Response Exception
 * 
 * 
 */
public class ApiResponseException extends ApiException {
	private static final long serialVersionUID = -511343293043231552L;

	public ApiResponseException(String message, Throwable t) {
		super(message, t);
	}
}
