package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.Date;
import java.util.List;

/**
 * Class containing data and its parsed form from query by "parking.getpublicproducts".
 * Holds data about parking and its products
 *
 */
public class ParkingGetPublicProducts extends ApiResponse {
	/**
	 * Changing a serialVersionUID stops older serialized instances from being read back.
	 */
	private static final long serialVersionUID = -3060425067957042116L;

	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------

	private String Language;
	/**
	 * Language sits beside Data at the top level, not inside each product.
	 */
	private Data Data;
	
	// ----------------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------------

	public static class Product extends ProductObject {
		/**
		 * Extends ProductObject with the parking entry's amount, ids and dates.
		 */
		private static final long serialVersionUID = 804801196981732489L;
		
		/**
		 * An int, so a missing Amount reads as 0, not null.
		 */
		private int Amount;
		private String ParkingItemId;
		/**
		 * Both dates stay null when their keys are missing from the response.
		 */
		private Date CreationDate;
		private Date LastModificationDate;
		private String ParkingDirectoryId;
		
		/**
		 * GEt the amount
		 * 
		 * @return
		 */
		public int getAmount(){
			return this.Amount;
		}
		
		/**
		 * Get the item id
		 * 
		 * @return
		 */
		public String getItemId(){
			// Returns ParkingItemId, and the getter name drops the Parking prefix.
			return this.ParkingItemId;
		}
		
		/**
		 * Get the creation date
		 * 
		 * @return
		 */
		public Date getCreationDate(){
			return this.CreationDate;
		}
		
		/**
		 * Get the last modification date
		 * 
		 * @return
		 */
		public Date getLastModificationDate(){
			return this.LastModificationDate;
		}
		
		/**
		 * Get the parking directory id
		 * @return
		 */
		public String getDirectoryId(){
			return this.ParkingDirectoryId;
		}
	}
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = -1588109350018190871L;
		
		/**
		 * Typed with this file's Product, so entries expose the parking fields.
		 */
		private List<Product> ProductList;
		
		/**
		 * Get the list of parking products
		 * 
		 * @return
		 */
		public List<Product> getProductList(){
			return this.ProductList;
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
		return this.Data;
	}
	
	/**
	 * Get the language
	 * 
	 * @return
	 */
	public String getLanguage(){
		return this.Language;
	}
}
