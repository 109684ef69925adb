/*
 * Runs ProductsGetCategories requests over HTTPS, both against the test API server and against
 * one-off servers that return a fixed body, and checks the parsed tree, the posted form and the
 * error that reaches onError. start points requests at the server through the host property and
 * gives the default HTTPS socket factory a context that trusts the server's PKCS12 store. stop
 * clears those properties and restores the previous factory, so later tests in the JVM see the
 * earlier setup. execute blocks on a latch until one callback fires.
 */
package com.lordaren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lordaren.android.AppConfiguration;
import com.lordaren.api.data.Category;
import com.lordaren.api.request.ProductsGetCategories;
import com.lordaren.stub.ApiServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS server fails its handshakes when Conscrypt comes first
public class ProductsGetCategoriesTest {
	/**
	 * These are all the system properties that start sets, so stop can clear every one. serve
	 * overwrites the host property as well, and stop clears that too.
	 */
	private static final String[] PROPERTIES = {"lordaren.api.host", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
	private ApiServer server;
	private SSLSocketFactory factory;

	@Before
	public void start() throws Exception {
		// The server gets the app's configured token and secret, and its HTTPS address becomes the
		// host property below.
		server = ApiServer.start(0, AppConfiguration.getApiToken(), AppConfiguration.getApiSecret());
		String url = server.getTlsUrl();
		System.setProperty("javax.net.ssl.trustStore", ApiServer.getKeyStore());
		System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("lordaren.api.host", url);
		// Other tests in this JVM may have fixed the default TLS context already: build it anew from the settings above.
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null key and trust managers make init fall back to the default trust manager, which
		// reads the trustStore properties set just above.
		tls.init(null, null, null);
		// The current default factory is kept so stop can put it back.
		factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	@After
	public void stop() {
		// The properties are cleared rather than restored, so they are unset for later tests even
		// if they held values before.
		for (String p : PROPERTIES) System.clearProperty(p);
		HttpsURLConnection.setDefaultSSLSocketFactory(factory);
		server.stop();
	}

	/** Executes the request as a caller does, with the given name and value pairs added; returns what reached onSuccess or onError. */
	private static Object execute(final String action, String... params) throws InterruptedException {
		// A single-slot array lets the anonymous callbacks hand back their result. The countDown
		// and await pair makes that write visible to the test thread.
		final Object[] out = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		ProductsGetCategories request = new ProductsGetCategories() {
			@Override
			protected String getActionName() {
				// A null action keeps the request's own endpoint; any other value sends the
				// request to a different action.
				return action != null ? action : super.getActionName();
			}

			@Override
			public void onSuccess(Data data) {
				out[0] = data;
				done.countDown();
			}

			@Override
			public void onError(Throwable error) {
				out[0] = error;
				done.countDown();
			}
		};
		// params are taken two at a time as name, then value. An odd count makes params[i + 1] run
		// past the end of the array.
		for (int i = 0; i < params.length; i += 2) request.addParam(params[i], params[i + 1]);
		request.execute();
		// The test fails if neither callback fires within 30 seconds.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return out[0];
	}

	/** A TLS server with the stand-in's certificate answering each request with body and no X-Request-ID header; the posted form lands in posted[0]. */
	private static HttpsServer serve(String body, String[] posted) throws Exception {
		// The one-off server presents the same key store as the test server, so the trust set up
		// in start accepts it too.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(ApiServer.getKeyStore())) {
			keys.load(in, ApiServer.STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, ApiServer.STORE_PASSWORD.toCharArray());
		// The JDK's own SunJSSE provider is requested by name for the server side.
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 binds a free loopback port, which is read back below to build the host property.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", x -> {
			// Every path gets the same answer, and the whole request body is kept as text so the
			// test can inspect it.
			posted[0] = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The declared length is the UTF-8 byte count, which matches the bytes written.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		https.start();
		// This overrides the host set in start, so requests come here instead until stop clears
		// the property.
		System.setProperty("lordaren.api.host", "https://127.0.0.1:" + https.getAddress().getPort());
		return https;
	}

	@Test
	public void getsTheCategoryTreeOverTls() throws Exception {
		// The root's toString shows its id, its name and its 3 subcategories from the test
		// server's tree.
		Object out = execute(null);
		assertTrue(String.valueOf(out), out instanceof ProductsGetCategories.Data);
		assertEquals("CategoryTree[Category(1, \"Wszystkie produkty\") : 3]", ((ProductsGetCategories.Data) out).getCategoryTree().toString());
	}

	@Test
	public void unknownActionReachesOnError() throws Exception {
		// An unknown action reaches onError as a FileNotFoundException rather than as a parsed
		// answer.
		assertTrue(execute("Products/GetNothing") instanceof java.io.FileNotFoundException);
	}

	@Test
	public void callerParametersArePostedAndAnAnswerWithoutRequestIdArrives() throws Exception {
		String[] posted = new String[1];
		HttpsServer https = serve("{\"Status\":\"OK\",\"Data\":{\"CategoryTree\":{\"Id\":1,\"Name\":\"All\",\"Thumbnail\":\"\"}}}", posted);
		try {
			// The caller adds CategoryId=7. The posted form must end with it, so caller parameters
			// follow the request's own fields.
			Object out = execute(null, "CategoryId", "7");
			assertTrue(String.valueOf(out), out instanceof ProductsGetCategories.Data);
			// The served root has no SubTree field, so it counts 0 subcategories.
			assertEquals("CategoryTree[Category(1, \"All\") : 0]", ((ProductsGetCategories.Data) out).getCategoryTree().toString());
			assertTrue(posted[0], posted[0].endsWith("&CategoryId=7"));
		} finally {
			// Stopped in finally so a failed assertion still frees the port; stop(0) does not wait
			// for open exchanges.
			https.stop(0);
		}
	}

	@Test
	public void answerWithAnErrorStatusReachesOnError() throws Exception {
		HttpsServer https = serve("{\"Status\":\"E_SERVER_ERROR\",\"Data\":null}", new String[1]);
		try {
			// An HTTP 200 answer whose Status is not OK reaches onError as an
			// IllegalStateException.
			assertTrue(execute(null) instanceof IllegalStateException);
		} finally {
			https.stop(0);
		}
	}

	@Test
	public void categoryWithoutThumbnailFieldHasNoThumbnail() throws Exception {
		// Here the Thumbnail field is absent altogether, whereas the served tree above carried an
		// empty one.
		assertFalse(new ObjectMapper().readValue("{\"Id\":1,\"Name\":\"All\"}", Category.class).hasThumbnail());
	}
}
