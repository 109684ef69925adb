/*
 * Response with only the inherited status, checked through isSuccessful.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;

public class CustomerAcceptTerms extends ApiResponse {
	private static final long serialVersionUID = 1L;
}
