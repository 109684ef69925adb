/*
 * Holds only the inherited status; isSuccessful reports an OK result.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;

public class OrderDeleteFromOrder extends ApiResponse {
	private static final long serialVersionUID = 1L;
}
