/*
 * Response with nothing but the inherited status to read.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;

public class ParkingRemoveDirectories extends ApiResponse {
	private static final long serialVersionUID = -5892308394953199065L;
}
