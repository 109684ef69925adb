package eu.lordaren.api.response;

import com.google.gson.stream.MalformedJsonException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import eu.lordaren.api.Api;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is a response handler for API connectivity
 * 
 * it gives out data object to its listener
 * 
 * @param <T>
 */
public abstract class ApiResponseHandler<T extends ApiResponse> extends
		AsyncHttpResponseHandler {
	private String mRawResponse;
	private Class<T> mFactory;

	/**
	 * Leaves mFactory null, so every parse fails in getFactory and ends in onFailure.
	 */
	@Deprecated
	public ApiResponseHandler() {
	};

	public ApiResponseHandler(Class<T> clazz) {
		mFactory = clazz;
	}

	protected Class<T> getFactory() {
		if (mFactory == null) {
			throw new NullPointerException(
					"ApiResponseHandler.mFactory cannot be null");
		}

		return mFactory;
	}

	/**
	 * Triggered when the response has been sucessfully recieved
	 * 
	 * @param httpResponseCode
	 * @param response
	 */
	@Override
	public final void onSuccess(int httpResponseCode, String response) {
		// Final, so the HTTP code is dropped and parsing always runs.
		onSuccess(response);
	}

	/**
	 * Parses the raw response into the data object and passes it on
	 * 
	 * @param response
	 */
	@Override
	public final void onSuccess(final String response) {
		mRawResponse = response;

		// Complete with data
		T data = null;
		try {
			data = Api.getData(getFactory(), response);
		} catch (ApiResponseException e) {
			onFailure(e, response);
			return;
		} catch (Exception e) {
			onFailure(e, response);
			e.printStackTrace();
			return;
		}

		// Only a response that parsed gets here; a failure above ends in onError alone.
		onSuccess(data);
	}

	/**
	 * Triggered when a connection failure (as opposed to an application
	 * failure) occurs.
	 * 
	 * @param error
	 *            The throwable describing the error that occurred
	 */
	@Override
	public final void onFailure(Throwable error) {
		mRawResponse = "";
		// With empty content the JSON parse below fails, so onError gets a null code.
		onFailure(error, "");
	}

	/**
	 * Triggered when a connection failure (as opposed to an application
	 * failure). occurs
	 * 
	 * this function checks for various errores and listeners and gives out a
	 * correct result
	 * 
	 * @param error
	 * @param content
	 */
	@Override
	public final void onFailure(Throwable error, String content) {
		mRawResponse = content;

		// Handle common issue
		if (Api.hasOnConnectionLostListener()) {
			if (error instanceof SocketException) {
				Api.getOnConnectionLostListener().run();
				return;
			}

			if (error instanceof UnknownHostException) {
				Api.getOnConnectionLostListener().run();
				return;
			}

			if (error instanceof MalformedJsonException) {
				Api.getOnConnectionLostListener().run();
				return;
			}
		}

		// Handle common issues
		if (Api.hasOnForbiddenListener()
				&& error instanceof HttpResponseException
				&& ((HttpResponseException) error).getStatusCode() == HttpStatus.SC_FORBIDDEN) {
			// There is no return, so onError still runs after the forbidden listener.
			Api.getOnForbiddenListener().run();
		}

		// Handle exceptions
		if ((error instanceof HttpResponseException)) {
			// Get error code
			try {
				JSONObject jObject = new JSONObject(content);
				String errorCode = (String) jObject.get("Status");

				// Only a Status starting with "E_" is passed as the error code. Anything else ends
				// with a null code.
				if (errorCode.substring(0, 2).equals("E_")) {
					onError(error, errorCode);
					return;
				}
			} catch (JSONException e) {
				// Unknown error
			}
		}

		onError(error, null);
	}

	/**
	 * get the raw response
	 * 
	 * @return
	 */
	public String getRawResponse() {
		return mRawResponse;
	}

	// Overriden by developer
	public abstract void onError(Throwable error, String errorCode);

	// Overriden by developer
	public abstract void onSuccess(T data);
}
