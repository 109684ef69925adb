/*
 * Models a country-list reply. Data holds a list of CountryObject entries.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.CountryObject;
import eu.lordaren.api.response.object.DataObject;

import java.util.ArrayList;

public class UtilsGetCountries extends ApiResponse {

	private static final long serialVersionUID = 1L;

	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * UtilsGetCountries Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 1L;

		/**
		 * Each element is a CountryObject.
		 */
		private ArrayList<CountryObject> CountryList;

		public ArrayList<CountryObject> getCountryList() {
			return CountryList;
		}

	}
}
