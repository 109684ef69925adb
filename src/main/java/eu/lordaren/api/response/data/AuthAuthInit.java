package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;

import java.io.Serializable;

public class AuthAuthInit extends ApiResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * Field names match the keys Data, Result and Token. With no setters, only parsing fills them.
	 */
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
	 * Class that contains main structure for Result key
	 * 
	 * 
	 */
	public static class Result implements Serializable {
		/**
		 * Serializable because it is held inside a serializable response.
		 */
		private static final long serialVersionUID = 1L;
		private String Token;

		/**
		 * Return boolean value if Token is set
		 */
		public boolean isSuccess() {
			// True for any Token present, even an empty string.
			return Token != null;
		}

		/**
		 * Get the token from result
		 * 
		 * @return
		 */
		public String getToken() {
			return Token;
		}
	}

	/**
	 * Class that contains main structure for Data key
	 * 
	 * 
	 */
	public static class Data extends DataObject {
		private static final long serialVersionUID = 1L;
		private Result Result;

		/**
		 * Get result object from Data
		 * 
		 * @return
		 */
		public Result getResult() {
			return Result;
		}
	}
}
