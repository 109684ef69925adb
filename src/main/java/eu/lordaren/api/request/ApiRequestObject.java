package eu.lordaren.api.request;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * This is the public class which holds all information about request
 *
 */
public class ApiRequestObject {
	private String methodName;
	private ApiRequestParams requestParams;
	private AsyncHttpResponseHandler callback;
	/**
	 * Boxed, so it may be null, and unboxing isSyncRequest() into a boolean then throws
	 * NullPointerException.
	 */
	private Boolean syncRequest;
	
	/**
	 * Constructor
	 * 
	 * @param methodName
	 * @param requestParams
	 * @param callback
	 * @param syncRequest
	 */
	public ApiRequestObject(String methodName, final ApiRequestParams requestParams, AsyncHttpResponseHandler callback, Boolean syncRequest){
		// Stores the given references as they are, so later changes to requestParams show up here.
		this.methodName = methodName;
		this.requestParams = requestParams;
		this.callback = callback;
		this.syncRequest = syncRequest;
	}

	/**
	 * Get the API method name
	 * 
	 * @return
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * Get the request parameters
	 * 
	 * @return
	 */
	public ApiRequestParams getRequestParams() {
		return requestParams;
	}

	/**
	 * Get the callback handler
	 * 
	 * @return
	 */
	public AsyncHttpResponseHandler getCallback() {
		return callback;
	}

	/**
	 * Is synchronous request?
	 * 
	 * @return
	 */
	public Boolean isSyncRequest() {
		return syncRequest;
	}
}
