package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.AddressObject;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.DeliveryObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class containing data and its parsed form from query by "customer.getdeliverypayments".
 * Holds data about addresses and their simplified delivery list
 * 
 * 
 */
public class CustomerGetDeliveryPayments extends ApiResponse {
	private static final long serialVersionUID = 1L;
	private Data Data;

	public Data getData() {
		return Data;
	}
	
	/**
	 * One entry per address, pairing its number with its delivery list.
	 */
	public static class Address implements Serializable {
		private static final long serialVersionUID = 1L;
		private String AddressNumber;
		private ArrayList<DeliveryObject> DeliveryList;

		/**
		 * Get the address number
		 * 
		 * @return
		 */
		public String getAddressNumber(){
			return AddressNumber;
		}
		
		/**
		 * Get the simplified delivery list
		 * 
		 * @return
		 */
		public ArrayList<DeliveryObject> getDeliveryList(){
			return DeliveryList;
		}
		
		/**
		 * Matches an AddressObject by address number, so addressObjectList.contains(address) finds
		 * the one with that number. Two Address objects compare by identity.
		 */
		@Override
	    public boolean equals(Object obj) {

	        if (obj instanceof AddressObject) {
	            return this.AddressNumber.equals(((AddressObject)obj).getAddressNumber());
	        }

	        return super.equals(obj);
	    }
	}
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 1L;
		/**
		 * A list here, while CustomerGetAddresses nests Addresses as a single object.
		 */
		private ArrayList<Address> Addresses;

		/**
		 * Get the addresses list
		 * 
		 * @return
		 */
		public ArrayList<Address> getAddresses(){
			return Addresses;
		}
	}
}
