/*
 * Signs and sends API requests. post builds the URL, sorts and encodes the parameters, and signs a
 * POST&url&params string with HMAC-SHA1 keyed by the app's API secret, adding the result as
 * ApiSignature. It then hands the request to a shared sync or async client under a fresh id. The
 * clients are static, so all callers share them and their timeouts.
 */
package eu.lordaren.api;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.lordaren.android.AppConfiguration;

import eu.lordaren.api.request.ApiRequestContext;
import eu.lordaren.api.request.ApiRequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class ApiConnector {
	private volatile static ApiConnector hInstance = null;
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	private static SyncClient syncClient = new SyncClient();
    /**
     * incrementAndGet makes each request id unique across threads, starting at 1.
     */
    private static final AtomicInteger connectionIdentifier = new AtomicInteger();

	public static ApiConnector getInstance() {
		if(hInstance == null) {
			synchronized(ApiConnector.class) {
				if(hInstance == null) {
					ApiConnector connector = new ApiConnector();

					// 30000 ms is a 30-second timeout on both clients; set before the instance is published.
					connector.getAsyncHttpClient().setTimeout(30000);
					connector.getSyncHttpClient().setTimeout(30000);
					hInstance = connector;
				}
			}
		}

		return hInstance;
	}

	private ApiConnector() {
	}

    public AsyncHttpClient getAsyncHttpClient() {
        return asyncClient;
    }

	public SyncClient getSyncHttpClient() {
		return syncClient;
	}

	public static ApiRequestContext post(String methodName, ApiRequestParams params, AsyncHttpResponseHandler responseHandler, Boolean syncRequest) {
		// For Products/GetCategories the URL is the server URL plus /Products/GetCategories.json.
		String url = Api.getApiServerUrl() + "/" + methodName + ".json";

        // Dropping an old signature keeps it out of the signed parameters, so a reused parameter
        // set is signed afresh.
        params.remove("ApiSignature");

		//create signature
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();

		//sort request params keys into alphabet order
		ArrayList<String> requestParamsKeys = new ArrayList<>(params.getRequestParams().keySet());

		// Sorting gives a fixed key order, so the base string is the same each time. compareTo
		// orders by character code, so uppercase keys come before lowercase ones.
		Collections.sort(requestParamsKeys, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});

		//create name-value pairs from sorted map
		ConcurrentHashMap<String, String> parametersMap = params.getRequestParams();
		for(String rpKey: requestParamsKeys) {
			nameValuePairs.add(new BasicNameValuePair(rpKey, parametersMap.get(rpKey)));
		}

		//encode params for the signature base string
		String encodedParams = URLEncodedUtils.format(nameValuePairs, "UTF-8")
		                                      .replace("+", "%20")
		                                      .replace("*", "%2A")
		                                      .replace("~", "%7E");

		// The parameter string above has plus, asterisk and tilde rewritten as percent escapes.
		// Here it is percent-encoded a second time inside the base string, as is the URL.
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec keySpec = new SecretKeySpec(AppConfiguration.getApiSecret().getBytes("UTF-8"), mac.getAlgorithm());
			mac.init(keySpec);

			//create hashable string
			String base = String.format("POST&%s&%s", URLEncoder.encode(url, "UTF-8"), URLEncoder.encode(encodedParams, "UTF-8"));

			byte[] unicodeBytes = base.getBytes("UTF-8");
			byte [] signature = mac.doFinal(unicodeBytes);

			// The signature is added only after signing, so it is sent but never part of its own
			// base string.
			params.put("ApiSignature", new String(Base64.encodeToString(signature, Base64.NO_WRAP)));
		} catch(Exception e) {
			// Any failure while building the signature, such as a missing algorithm, is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}

		if(Api.isDebug()) {
			for(Map.Entry<String, String> i : params.getRequestParams().entrySet()) {
			}
		}

        final int id = ApiConnector.connectionIdentifier.incrementAndGet();
		ApiRequestContext requestContext = new ApiRequestContext(id);

		// The sync client blocks the calling thread until the response is handled, while the async
		// client returns at once.
		if(syncRequest) {
			syncClient.post(requestContext, url, params, responseHandler);
		} else {
            asyncClient.post(requestContext, url, params, responseHandler);
		}

        return requestContext;
	}

	public static void cancelRequest(Context context) {
		// Both clients are cancelled because the context does not record which one ran the
		// request. Passing true lets running requests be interrupted.
		asyncClient.cancelRequests(context, true);
		syncClient.cancelRequests(context, true);
	}

	public static class SyncClient extends SyncHttpClient {
		@Override
		public String onRequestFailed(Throwable error, String content) {
			return null;
		}
	}
}
