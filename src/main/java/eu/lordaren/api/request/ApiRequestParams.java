package eu.lordaren.api.request;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is a wrapper for API request parameters
 *
 */
public class ApiRequestParams extends RequestParams implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each element gets its own key. For example, "ids" with ["a","b"] puts ids[0]=a and ids[1]=b,
	 * and an empty list puts nothing.
	 */
	@Override
	public void put(String key, ArrayList<String> values) {
		final int length = values.size();
		// Make sure the key ends with "[]" so each element gets its own index
		if(!key.equals("[]") && (key.length() < 3 || !(key.length() -2 == key.lastIndexOf("[]")))) {
			key += "[]";
		}

		for (int k = 0; k < length; k++) {
			// replace swaps every "[]" in the key, not only the trailing one.
			put(key.replace("[]", "[" + k + "]"), values.get(k));
		}
	}

	/**
	 * Indexes array elements the same way as the list overload.
	 */
	public void put(String key, String[] values) {
		final int length = values.length;
		// Make sure the key ends with "[]" so each element gets its own index
		if(!key.equals("[]") && (key.length() < 3 || !(key.length() -2 == key.lastIndexOf("[]")))) {
			key += "[]";
		}

		for (int k = 0; k < length; k++) {
			put(key.replace("[]", "[" + k + "]"), values[k]);
		}
	}

	/**
	 * An integer overloaded method for putting a parameter in a request
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/**
	 * A boolean overloaded method for putting a parameter in a request
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, boolean value) {
		if(value){
			// Booleans are sent as "1" or "0", never as "true" or "false".
			put(key, "1");
		} else {
			put(key, "0");
		}
		
	}

	/**
	 * Check whether a request parameter exists
	 * 
	 * @param paramName
	 * @return
	 */
	public boolean isset(String paramName) {
		return urlParams.containsKey(paramName);
	}

	/**
	 * Get the request parameters
	 * 
	 * @return
	 */
	public ConcurrentHashMap<String, String> getRequestParams(){
		// Returns the live map, so edits change the request. ConcurrentHashMap rejects null keys
		// and values.
		return urlParams;
	}
}
