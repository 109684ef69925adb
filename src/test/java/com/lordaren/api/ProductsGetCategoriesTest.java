package com.lordaren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordaren.android.AppConfiguration;
import com.lordaren.api.request.ProductsGetCategories;
import com.lordaren.stub.ApiServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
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
	private static final String[] PROPERTIES = {"lordaren.api.host", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
	private ApiServer server;
	private SSLSocketFactory factory;

	@Before
	public void start() throws Exception {
		server = ApiServer.start(0, AppConfiguration.getApiToken(), AppConfiguration.getApiSecret());
		String url = server.getTlsUrl();
		System.setProperty("javax.net.ssl.trustStore", ApiServer.getKeyStore());
		System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("lordaren.api.host", url);
		// Other tests in this JVM may have fixed the default TLS context already: build it anew from the settings above.
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, null, null);
		factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	@After
	public void stop() {
		for (String p : PROPERTIES) System.clearProperty(p);
		HttpsURLConnection.setDefaultSSLSocketFactory(factory);
		server.stop();
	}

	/** Executes the request as a caller does; returns what reached onSuccess or onError. */
	private static Object execute(final String action) throws InterruptedException {
		final Object[] out = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		new ProductsGetCategories() {
			@Override
			protected String getActionName() {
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
		}.execute();
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return out[0];
	}

	@Test
	public void getsTheCategoryTreeOverTls() throws Exception {
		Object out = execute(null);
		assertTrue(String.valueOf(out), out instanceof ProductsGetCategories.Data);
		assertEquals("CategoryTree[Category(1, \"Wszystkie produkty\") : 3]", ((ProductsGetCategories.Data) out).getCategoryTree().toString());
	}

	@Test
	public void unknownActionReachesOnError() throws Exception {
		assertTrue(execute("Products/GetNothing") instanceof java.io.FileNotFoundException);
	}
}
