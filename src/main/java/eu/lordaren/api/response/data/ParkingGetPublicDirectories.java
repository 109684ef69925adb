/*
 * Typed result of listing public parking directories: the parser fills Data, whose DirectoryList
 * holds Directory entries, a subtype of ParkingDirectoryObject that adds nothing but its own
 * serial version. Callers read getData().getDirectoryList() after checking isSuccessful.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;

import java.util.List;

/**
 * Class containing data and its parsed form from query by "parking.getpublicdirectories".
 * Holds data about parking
 *
 */
public class ParkingGetPublicDirectories extends ApiResponse {
	private static final long serialVersionUID = 6020209324943441872L;
	
	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------
	
	private Data Data;
	
	// ----------------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------------
	
	public static class Directory extends ParkingDirectoryObject {
		private static final long serialVersionUID = 8123222444055309036L;
	}
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 8065189903507899328L;
		
		/**
		 * Declared as List rather than ArrayList; its element type tells the parser to build
		 * Directory instances.
		 */
		private List<Directory> DirectoryList;
	
		/**
		 * Get the list of directories
		 * 
		 * @return
		 */
		public List<Directory> getDirectoryList(){
			// May return null when the response held no DirectoryList value.
			return this.DirectoryList;
		}
	}
	
	// ----------------------------------------------------------------------------------
	// Getters
	// ----------------------------------------------------------------------------------
	
	/**
	 * Get the data object
	 * 
	 * @return
	 */
	public Data getData(){
		// Null when the response carried no Data value.
		return this.Data;
	}
}
