/*
 * Status-only response; isSuccessful tells whether the status was OK.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;

public class ParkingAlterProducts extends ApiResponse {
	private static final long serialVersionUID = 8207766068953490571L;
}
