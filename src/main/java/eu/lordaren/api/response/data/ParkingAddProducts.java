/*
 * Response with no payload; only the inherited status is parsed.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;

public class ParkingAddProducts extends ApiResponse {
	private static final long serialVersionUID = 6985059210869404064L;
}
