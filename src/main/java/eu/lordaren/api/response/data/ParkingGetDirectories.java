package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;

import java.util.ArrayList;

public class ParkingGetDirectories extends ApiResponse {
	private static final long serialVersionUID = 1L;
	private Data Data;

	/**
	 * Purpose of this method is to return proper data object.
	 * 
	 * @return
	 */
	public Data getData() {
		return Data;
	}
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the shared ParkingDirectoryObject, while the public listing uses its own Directory
		 * subclass.
		 */
		private ArrayList<ParkingDirectoryObject> DirectoryList;
		
		/**
		 * Get the list of parking directories
		 * @return
		 */
		public ArrayList<ParkingDirectoryObject> getDirectoryList() {
			// Null when DirectoryList is missing.
			return DirectoryList;
		}
	}
}
