package eu.lordaren.api;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import eu.lordaren.api.request.ApiRequestContext;
import eu.lordaren.api.request.ApiRequestObject;
import eu.lordaren.api.request.ApiRequestParams;
import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.ApiResponseException;
import eu.lordaren.api.response.data.ErrorResponse;
import eu.lordaren.api.response.object.DeliveryTimeObject;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * All configuration is static and shared by every caller. getInstance only builds the Gson used by
 * getData.
 */
public class Api {
	static final String LOG_TAG = "ApiConnector";

	private static Gson mGSON;

	/**
	 * A token counts as a logged-in customer's token only when it is exactly this many characters
	 * long.
	 */
	private static int AUTHENTICATED_CUSTOMER_TOKEN_LENGTH = 50;

    private static String
		token = null
	,	apiServerProtocol = null
	,	apiServerUrl = null
	,	defaultLanguage = null
	,	defaultCountry = null;

	private static boolean isDebug = false;
	private static ApiRequestObject lastRequest = null;
	private static Runnable
		onConnectionLostListener = null
	,   onForbiddenListener = null;
	private volatile static Api instance = null;
	
	/**
	 * getData reads mGSON, so getInstance must run at least once before any response is parsed.
	 */
	protected Api() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DateDeserializer());
		builder.registerTypeAdapter(DeliveryTimeObject.DeliveryTimeStatus.class, new DeliveryTimeStatusDeserializer());
		mGSON = builder.create();
	}
	
	/**
	 * Double-checked locking. It relies on instance being volatile.
	 */
	public static Api getInstance() {
		if(instance == null) {
			synchronized(Api.class) {
				if(instance == null) {
					instance = new Api();
				}
			}
		}
		
		return instance;
	}

	/**
	 * Enable debug mode.
	 */
	public static void enableDebug() {
	    Api.setDebug(true);
	}
	
	/**
	 * Disable debug mode.
	 */
	public static void disableDebug() {
	    Api.setDebug(false);
	}
    
    //initialize TME Api sdk
    public static void init(String apiServer, String apiToken) throws MalformedURLException {
        // The token is stored before the URL is checked, so a malformed URL still leaves the new
        // token set.
        Api.setToken(apiToken);
        Api.setApiServerUrl(apiServer);
    }

    /**
     * Sets default Language parameter, added to requests that do not set it themselves
     * @param lang - Marketing language (ISO 639-1) to set as default marketing language. It is sent to API server in every request as parameter "Language".
     */
    public static void setDefaultLanguage(String lang) {
        Api.defaultLanguage = lang;
    }

    /**
     * Get Language parameter which will be put to the request params
     *
     * @return default marketing language (ISO 639-1)
     */
    public static String getDefaultLanguage() {
        return defaultLanguage;
    }
    
    /**
     * Sets default Country parameter, added to requests that do not set it themselves
     * @param country - Country (ISO 3166-1 alpha-2) to set as default country. It is sent to API server as parameter "Country" when the customer is not authenticated.
     */
    public static void setDefaultCountry(String country) {
        Api.defaultCountry = country;
    }

    /**
     * Get Country parameter which will be put to the request params
     *
     * @return default marketing country (ISO 3166-1 alpha-2)
     */
    public static String getDefaultCountry() {
        return defaultCountry;
    }

    public String getApiProtocol() {
	    return Api.apiServerProtocol;
    }

    /**
     * Checks if request Params are correct. If no, set them accordingly.
     *
     * @param params - parameters filled in method call
     * @return ApiRequestParams - checked params
     */
    private ApiRequestParams checkRequestParams(ApiRequestParams params) {
        // A non-null params object is changed in place, and the caller's object sees the changes.
        if(params == null) {
            params = new ApiRequestParams();
        }

        //Set new apitoken
        params.remove("Token");
	    // Always replaced with the current token, so retried params carry the latest one.
	    params.put("Token", Api.getToken());

        //check language param
        if (!params.isset("Language")) {
            params.put("Language", getDefaultLanguage());
        }

        //check country param
        if (!Api.isCustomerAuthenticated() && !params.isset("Country")) {
            params.put("Country", getDefaultCountry());
        }

        return params;
    }

	/**
	 * Get API connector object
	 *
	 * @return instance of API connector
	 */

	@SuppressWarnings("UnusedDeclaration")
	public static ApiConnector getApiConnector() {
		return ApiConnector.getInstance();
	}

    /***
     * Performs request of given method with given params.
     * @param methodName name of method to call @see ApiMethod
     * @param params Params Object @see ApiRequestParams
     * @param callback Response handler @see AsyncHttpResponseHandler
     * @return request context, usable to cancel the request
     */
    private ApiRequestContext call(String methodName, ApiRequestParams params, AsyncHttpResponseHandler callback, Boolean syncRequest) {
        // Recorded before sending, so retryLastCall works even if posting throws. Each call
        // overwrites the single stored request.
        ApiRequestParams checkedParams = checkRequestParams(params);

        //For using with [[api retryLastCall]] -> for example retry button in failed request
        //callback must be called with real callback needed for right handle it
        //uses the same request as [[api call]] but this method is not returning request context object
        setLastCall(methodName, checkedParams, callback, syncRequest);

	    return syncRequest ? ApiConnector.post(methodName, checkedParams, callback, true) : ApiConnector.post(methodName, checkedParams, callback, false);
    }

    /***
     * Performs request of given method with given params. Blocks current background process.
     * @param methodName name of method to call @see ApiMethod
     * @param params Params Object @see ApiRequestParams
     * @param callback Response handler @see AsyncHttpResponseHandler
     * @return request context, usable to cancel the request
     */
    public ApiRequestContext syncCall(String methodName, ApiRequestParams params, AsyncHttpResponseHandler callback) {
	    return call(methodName, params, callback, true);
    }

    /***
     * Performs request of given method with given params.
     * @param methodName name of method to call @see ApiMethod
     * @param params Params Object @see ApiRequestParams
     * @param callback Response handler @see AsyncHttpResponseHandler
     * @return request context, usable to cancel the request
     */
    public ApiRequestContext call(String methodName, ApiRequestParams params, AsyncHttpResponseHandler callback) {
	    return call(methodName, params, callback, false);
    }

    /***
     * Sets last call to parameters. These params will be set as last request using [[api retryLastCall]]->[[api call]] function.
     *
     * @param methodName Name of the method to call on server. It is the name of the class and case-sensitive the name of the method to call forming full remote method name. @see ApiMethod
     * @param params Represent the params to set RequestParams object for request retry.
     * @param callback Represent the callback object for response. This callback is called to request retry.
     */
    public void setLastCall(String methodName, ApiRequestParams params, AsyncHttpResponseHandler callback, boolean isSync) {
        Api.lastRequest = new ApiRequestObject(methodName, params, callback, isSync);
    }

    /***
     * Retries last call - original callback function will be used and RequestParams object will be same as previous request.
     */
    public void retryLastCall() throws ApiException {
        // Throws when no call has ever been made through call or syncCall.
        if (Api.lastRequest == null) {
            throw new ApiException("Cannot retry last request.", new Throwable("Retry object is empty. It means that you have not executed Api.call() yet."));
        } else {
            //checks request params to refresh token and default params
            ApiRequestParams params = lastRequest.getRequestParams();
            // Refreshes Token and defaults on the stored params object itself.
            params = checkRequestParams(params);

            ApiConnector.post(Api.lastRequest.getMethodName(), params, Api.lastRequest.getCallback(), Api.lastRequest.isSyncRequest());
        }
    }

    /***
     * Retries last call with options to force sync or async request
     *
     * @param forceSync - true = sync request, false = async request
     * @throws ApiException
     */
    public void retryLastCall(boolean forceSync) throws ApiException {
        // Unlike retryLastCall(), this sends the stored params as they are, without
        // checkRequestParams.
        if (Api.lastRequest == null) {
            throw new ApiException("Cannot retry last request.", new Throwable("Retry object is empty. It means that you have not executed Api.call() yet."));
        } else {

            ApiConnector.post(Api.lastRequest.getMethodName(), Api.lastRequest.getRequestParams(), Api.lastRequest.getCallback(), forceSync);
        }
    }

    /**
     * Convert response data as json to ApiResponse object
     *
     * @param datatype Class of the response object to create.
     * @param content Represents the content string from server response.
     * @param <T> Subclass of ApiResponse
     * @return Converted response
     */
	public static <T extends ApiResponse> T getData(Class<T> datatype, String content) throws ApiResponseException {
		if(Api.isDebug()) {
		}
		
		T response;

        try {
	        // Gson returns null for null or empty content, so callers may get null without an
	        // exception.
	        response = Api.mGSON.fromJson(content, datatype);
        } catch (JsonParseException e) {
            // Only the cause of the parse error is passed on, not the parse exception itself.
            throw new ApiResponseException(e.getMessage(), e.getCause());
        }

		return response;
	}

	public static void setToken(String token) {
		Api.token = token;
	}

	public static String getToken() {
		return token;
	}

    /**
     * loads error data from Api response status data
     * @param content
     * @return parsed error response, or null if it cannot be parsed
     */
    private static ErrorResponse parseErrorResponse(String content) {
	    if (Api.isDebug()) {
	    }

	    ErrorResponse res = null;

	    // Any parse failure is swallowed, and null is returned.
	    try {
		    res = Api.getData(ErrorResponse.class, content);
	    } catch(JsonParseException | ApiResponseException e) {}

	    return res;
    }

	/**
	 * Parses the API response
	 * @param content
	 * @return error code
	 */	
	public static String getErrorCode(String content) {
		ErrorResponse response = Api.parseErrorResponse(content);
		return response == null ? "" : response.getErrorCode();
	}

	/**
	 * Parses the API response
	 * @param content
	 * @return error message as string from JSON object of response
	 */
	public static String getErrorMsg(String content) {
		if (content == null) {
			return "";
		}
		ErrorResponse response = parseErrorResponse(content);
		return response == null ? "" : response.getErrorMessage();
	}

    public static String getApiServerUrl(){
        return Api.apiServerUrl;
    }

    private static void setApiServerUrl(String serverUrl) throws MalformedURLException {
        URL parser = new URL(serverUrl);
	    apiServerUrl = serverUrl;
	    apiServerProtocol = parser.getProtocol() + "://";
    }

	public static boolean isDebug() {
		return Api.isDebug;
	}

	private static void setDebug(boolean isDebugOn) {
		Api.isDebug = isDebugOn;
	}
	
	/**
	 * A null token means not authenticated.
	 */
	public static boolean isCustomerAuthenticated() {
		return Api.getToken() != null && AUTHENTICATED_CUSTOMER_TOKEN_LENGTH == Api.getToken().length();
	}
	
	public static Runnable getOnConnectionLostListener() {
		return Api.onConnectionLostListener;
	}
	
	public static void setOnConnectionLostListener(Runnable r) {
		Api.onConnectionLostListener = r;
	}
	
	public static boolean hasOnConnectionLostListener() {
		return Api.onConnectionLostListener != null;
	}
	
	public static void setOnForbiddenListener(Runnable r) {
		Api.onForbiddenListener = r;
	}

	public static Runnable getOnForbiddenListener() {
		return onForbiddenListener;
	}

	public static boolean hasOnForbiddenListener() {
		return Api.onForbiddenListener != null;
	}

    public static void cancelRequest(ApiRequestContext requestContext) {
	    ApiConnector.cancelRequest(requestContext);
    }

    private static class DeliveryTimeStatusDeserializer implements JsonDeserializer<DeliveryTimeObject.DeliveryTimeStatus> {
        @Override
        public DeliveryTimeObject.DeliveryTimeStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
            String data = json.getAsString();
            return DeliveryTimeObject.DeliveryTimeStatus.fromString(data);
        }
    }

    /**
     * Locale.US keeps English day and month names parseable whatever the device locale is. The
     * formats are tried in this order. SimpleDateFormat is not thread-safe, so parsing holds the
     * array's lock.
     */
    public static final SimpleDateFormat[] rfc822DateFormats = {
            new SimpleDateFormat("EEE, d MMM yy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("EEE, d MMM yy HH:mm z", Locale.US),

            new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm z", Locale.US),

            new SimpleDateFormat("d MMM yy HH:mm z", Locale.US),
            new SimpleDateFormat("d MMM yy HH:mm:ss z", Locale.US),

            new SimpleDateFormat("d MMM yyyy HH:mm z", Locale.US),
            new SimpleDateFormat("d MMM yyyy HH:mm:ss z", Locale.US),
    };

    @SuppressLint("SimpleDateFormat")
	private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
	        String dateString = json.getAsString();
	        Date result = null;

	        if(dateString != null) {

		        // The first format that parses wins. Later ones are skipped.
		        synchronized (Api.rfc822DateFormats) {
			        for (SimpleDateFormat format : Api.rfc822DateFormats) {
				        try {
					        result = format.parse(dateString);
					        break;
				        } catch (ParseException e) {
				        }
			        }
		        }

		        // some responses contain only a date, not date+time
		        SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");

		        // A string matching yyyy-MM-dd replaces any result from above. If nothing matches,
		        // null is returned.
		        try {
			        result = dateOnlyFormat.parse(dateString);
		        } catch (ParseException ignored) {
		        }
	        }

	        return result;
        }
    }
}
