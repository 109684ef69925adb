/*
 * Recomputes the signature that ApiConnector.post adds to a form POST and compares it with the one
 * received. A local HTTP server decodes the posted fields into a sorted map. The ApiSignature
 * field is taken out, and the remaining fields are re-encoded in key order into a base string,
 * which is signed with HMAC-SHA1 under the app's API secret and Base64-encoded.
 */
package eu.lordaren.api;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lordaren.android.AppConfiguration;
import com.sun.net.httpserver.HttpServer;

import eu.lordaren.api.request.ApiRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ApiConnectorSignatureTest {

	@Test
	public void postSignsTheSortedFormFieldsWithTheApiSecret() throws Exception {
		// A TreeMap keeps the fields in key order, the order in which the base string is rebuilt.
		final Map<String, String> received = new TreeMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				// split with a limit of 2 keeps any '=' inside a value, and both name and value
				// are URL-decoded before storing.
				received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			exchange.sendResponseHeaders(200, 0);
			exchange.close();
		});
		server.start();
		try {
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			Api.init(host, "app-token");
			ApiRequestParams params = new ApiRequestParams();
			params.put("Token", "app-token");
			// The array is posted as the indexed fields SymbolList[0] and SymbolList[1]. Its
			// space, '*' and '~' exercise the encoding rewrites below.
			params.put("SymbolList", new String[] {"A 1*", "B~2"});
			// post runs on a separate thread, and join waits up to 30 seconds for it before the
			// received fields are read.
			Thread caller = new Thread(() -> ApiConnector.post("Products/GetPrices", params, new AsyncHttpResponseHandler(), true));
			caller.start();
			caller.join(30000);

			String signature = received.remove("ApiSignature");
			StringBuilder base = new StringBuilder();
			for (Map.Entry<String, String> e : received.entrySet()) {
				base.append(base.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			// URLEncoder turns a space into '+' and leaves '*' alone, so these are rewritten to
			// %20 and %2A; any literal '~' left over becomes %7E.
			String encoded = base.toString().replace("+", "%20").replace("*", "%2A").replace("~", "%7E");
			// The base string joins the method, the encoded endpoint URL with .json appended, and
			// the encoded field string with '&', so the field string ends up encoded twice.
			String signed = "POST&" + URLEncoder.encode(host + "/Products/GetPrices.json", "UTF-8") + "&"
					+ URLEncoder.encode(encoded, "UTF-8");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(AppConfiguration.getApiSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));

			// Three fields remain once the signature is removed: Token and the two SymbolList
			// entries.
			assertEquals(3, received.size());
			assertEquals("A 1*", received.get("SymbolList[0]"));
			assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))), signature);
		} finally {
			server.stop(0);
		}
	}
}
