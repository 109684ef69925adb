package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;

import java.util.List;

/**
 * This class is used for GSON to parse the error response and handle that the wrapper matches the data object
 * This always returns HTTP error 
 * Might the Data object be null
 *
 */
public class ErrorResponse extends ApiResponse {
	private static final long serialVersionUID = -5529090831763038136L;
	
	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------
	
	private Object Error;
	/**
	 * A list of untyped values, not the nested Data class.
	 */
	private List<Object> Data;
	/**
	 * Filled from a key named "__", which holds the error message.
	 */
	private String __;
	
	// ----------------------------------------------------------------------------------
	// Object
	// ----------------------------------------------------------------------------------
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 3364386854230044812L;
	}
	
	// ----------------------------------------------------------------------------------
	// Getters
	// ----------------------------------------------------------------------------------
	
	public String getErrorMessage(){
		return this.__;
	}
	
	public String getErrorCode(){
		return getStatus();
	}
	
	/**
	 * Typed as Object so any JSON shape fits. Callers must check its runtime type.
	 */
	public Object getError(){
		return this.Error;
	}
	
	public List<Object> getData(){
		return this.Data;
	}
}
