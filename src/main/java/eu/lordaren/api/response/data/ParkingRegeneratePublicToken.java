package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;

public class ParkingRegeneratePublicToken extends ApiResponse {
	private static final long serialVersionUID = 7807505910251768045L;
	private Data Data;

	/**
	 * Purpose of this method is to return proper data object.
	 * 
	 * @return
	 */
	public Data getData() {
		// Null when the response has no Data key.
		return Data;
	}

	/**
	 * Class that contains main structure for Data key
	 * 
	 * 
	 */
	public static class Data extends DataObject {
		private static final long serialVersionUID = -1215166658761184963L;
		/**
		 * The key is ParkingPublicToken here, while ParkingCreateDirectory reads PublicToken.
		 * getPublicToken hides the difference.
		 */
		private String ParkingPublicToken;

		/**
		 * Return public token value from Data object
		 * 
		 * @return
		 */
		public String getPublicToken() {
			return ParkingPublicToken;
		}
	}
}
