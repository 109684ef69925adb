/*
 * Status-only response; success means the status equals OK.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;

public class ParkingRemoveProducts extends ApiResponse {
	private static final long serialVersionUID = 1L;
}
