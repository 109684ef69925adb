package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.AddressObject;
import eu.lordaren.api.response.object.DataObject;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerGetAddresses extends ApiResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * Getters in this file return null for any key absent from the response.
	 */
	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * Class that contains main structure for Addresses key
	 * 
	 * 
	 */
	public class Addresses implements Serializable {
		private static final long serialVersionUID = 1L;
		private ArrayList<String> InvoiceSendAddresses; // Addresses available
														// for
														// "InvoicesSendingTo"
		private AddressObject PayerAddress; // Details of payer address
		private ArrayList<AddressObject> ShippingAddresses; // Addresses
															// available as
															// delivery
															// addressess
		private ArrayList<AddressObject> Details; // Details about addresses.
													// This key contains all
													// addresses

		/**
		 * Get the invoice send addresses
		 * 
		 * @return
		 */
		public ArrayList<String> getInvoiceSendAddresses() {
			// Holds plain strings, while the other lists hold AddressObject.
			return InvoiceSendAddresses;
		}

		/**
		 * Get the payer address
		 * 
		 * @return
		 */
		public AddressObject getPayerAddress() {
			return PayerAddress;
		}

		/**
		 * Get the list of shipping addresses
		 * 
		 * @return
		 */
		public ArrayList<AddressObject> getShippingAddressesList() {
			// The getter names differ from the ShippingAddresses and Details keys they read.
			return ShippingAddresses;
		}

		/**
		 * Get details on addresses list
		 * 
		 * @return
		 */
		public ArrayList<AddressObject> getDetailsList() {
			return Details;
		}

	}

	public static class Data extends DataObject {
		private static final long serialVersionUID = 1L;
		/**
		 * Nested one level deeper than other responses: Data, then Addresses, then the lists.
		 */
		private Addresses Addresses;

		/**
		 * Get addresses object
		 * 
		 * @return
		 */
		public Addresses getAddresses() {
			return Addresses;
		}
	}
}
