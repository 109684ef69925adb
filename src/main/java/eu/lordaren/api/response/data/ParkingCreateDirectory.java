package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;

public class ParkingCreateDirectory extends ApiResponse {
	private static final long serialVersionUID = -7214697970858970552L;
	private Data Data;

	/**
	 * Purpose of this method is to return proper data object.
	 * 
	 * @return
	 */
	public Data getData() {
		return Data;
	}

	/**
	 * Class that contains main structure for Data key
	 * 
	 * 
	 */
	public static class Data extends DataObject {
		private static final long serialVersionUID = 9115908328016465236L;
		private String ParkingDirectoryId;
		/**
		 * The key is PublicToken here but ParkingPublicToken in ParkingRegeneratePublicToken.
		 */
		private String PublicToken;

		/**
		 * Get the public token
		 * 
		 * @return
		 */
		public String getPublicToken() {
			return PublicToken;
		}

		/**
		 * Get the parking directory id
		 * 
		 * @return
		 */
		public String getDirectoryId() {
			// Reads ParkingDirectoryId, and the getter name drops the Parking prefix.
			return ParkingDirectoryId;
		}
	}
}
