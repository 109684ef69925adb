/*
 * Models a symbols reply. Data wraps a List of plain strings, with no per-entry object type.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;

import java.util.List;

public class ProductsGetSymbols extends ApiResponse {

	private static final long serialVersionUID = -8751070131586783833L;

	private Data Data;

	public Data getData() {
		return Data;
	}

	/**
	 * ProductsGetSymbols Data response.
	 */
	public static class Data extends DataObject {

		private static final long serialVersionUID = 3875456399041175271L;

		/**
		 * Entries are raw strings, so any parsing of them is left to callers.
		 */
		private List<String> SymbolList;

		public List<String> getSymbolList() {
			return SymbolList;
		}
	}
}
