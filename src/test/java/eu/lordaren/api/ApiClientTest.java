/*
 * Drives the Api client directly: signed calls to the test server with their answers or error
 * codes, the forbidden listener, a truncated answer, and parsing through Api.getData, including on
 * two threads at once. start configures Api with the server's URL, the app token and default
 * language and country. stop removes the forbidden listener so it cannot fire in later tests. call
 * runs syncCall on a fresh thread and collects whichever callback fired.
 */
package eu.lordaren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordaren.android.AppConfiguration;
import com.lordaren.stub.ApiServer;
import com.sun.net.httpserver.HttpServer;

import eu.lordaren.api.request.ApiRequestParams;
import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.ApiResponseHandler;
import eu.lordaren.api.response.data.AuthLogin;
import eu.lordaren.api.response.data.CustomerGetDetails;
import eu.lordaren.api.response.data.OrderAddToOrder;
import eu.lordaren.api.response.data.OrderGetOpenOrders;
import eu.lordaren.api.response.data.OrderGetOrder;
import eu.lordaren.api.response.data.ProductsGetCategories;
import eu.lordaren.api.response.object.CategoryObject;
import eu.lordaren.api.response.object.OrderObject;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiClientTest {
	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = ApiServer.start(0, AppConfiguration.getApiToken(), AppConfiguration.getApiSecret());
		// Api is configured through static calls, so every test configures it again here. The
		// truncated-answer test later points it at yet another host.
		Api.init(server.getUrl(), AppConfiguration.getApiToken());
		Api.setDefaultLanguage("en");
		Api.setDefaultCountry("PL");
	}

	@After
	public void stop() {
		Api.setOnForbiddenListener(null);
		server.stop();
	}

	/** Runs a call from a thread without a Looper, as the app's tasks do; returns {data, error code}. */
	private static <R extends ApiResponse> Object[] call(String method, ApiRequestParams params, Class<R> type) throws InterruptedException {
		// out[0] gets the parsed answer and out[1] the error code. A slot stays null if its
		// callback never runs.
		final Object[] out = new Object[2];
		Thread t = new Thread(() -> Api.getInstance().syncCall(method, params, new ApiResponseHandler<R>(type) {
			@Override
			public void onError(Throwable error, String errorCode) {
				out[1] = errorCode;
			}

			@Override
			public void onSuccess(R data) {
				out[0] = data;
			}
		}));
		t.start();
		// join waits at most 30 seconds and does not fail on timeout, so a stalled call shows up
		// only as null slots. Once the thread has ended, join also makes its writes to out visible
		// here.
		t.join(30000);
		return out;
	}

	@Test
	public void signedCallGetsTheCategoryTree() throws Exception {
		ProductsGetCategories r = (ProductsGetCategories) call(ApiMethod.PRODUCTS_GET_CATEGORIES, null, ProductsGetCategories.class)[0];

		// The root sits at depth 0, and each child links back to it as its parent.
		CategoryObject root = r.getData().getTree();
		CategoryObject first = root.getSubTree().get(0);
		assertEquals(0, root.getDepth());
		assertEquals("Semiconductors", first.getName());
		assertEquals(root, first.getParentCategory());
		// The first subcategory counts 9 products in total, and its first child is a leaf with an
		// empty subtree.
		assertEquals(9, first.getTotalProducts());
		assertTrue(first.getSubTree().get(0).getSubTree().isEmpty());
	}

	@Test
	public void wrongPasswordGetsAnErrorCode() throws Exception {
		ApiRequestParams params = new ApiRequestParams();
		params.put("Login", "anna");
		params.put("Password", "wrong");

		// The failed login reaches onError alone: there is no data, and the server's error code
		// string arrives unchanged.
		Object[] out = call(ApiMethod.AUTH_LOGIN, params, AuthLogin.class);

		assertEquals(null, out[0]);
		assertEquals("E_AUTH_INVALID_CREDENTIALS", out[1]);
	}

	@Test
	public void customerCallWithTheAppTokenIsForbidden() throws Exception {
		AtomicBoolean forbidden = new AtomicBoolean();
		// The listener must fire when a customer-only call uses just the app token, alongside
		// onError with the customer-required code.
		Api.setOnForbiddenListener(() -> forbidden.set(true));

		Object[] out = call(ApiMethod.CUSTOMER_GET_DETAILS, null, CustomerGetDetails.class);

		assertTrue(forbidden.get());
		assertEquals("E_AUTH_CUSTOMER_REQUIRED", out[1]);
	}

	@Test
	public void answerThatFailsToParseReachesOnErrorAlone() throws Exception {
		// A plain HTTP server on a free loopback port answers every request with JSON that breaks
		// off in the middle of an object.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			byte[] b = "{\"Status\":\"OK\",\"Data\":{\"Order\":".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		List<String> calls = new ArrayList<>();
		try {
			Api.init("http://127.0.0.1:" + http.getAddress().getPort(), AppConfiguration.getApiToken());
			// calls records every callback in order, so a list holding one onError entry shows
			// that onSuccess never ran and onError ran exactly once.
			Thread t = new Thread(() -> Api.getInstance().syncCall(ApiMethod.ORDER_GET_ORDER, null, new ApiResponseHandler<OrderGetOrder>(OrderGetOrder.class) {
				@Override
				public void onError(Throwable error, String errorCode) {
					calls.add("onError");
				}

				@Override
				public void onSuccess(OrderGetOrder data) {
					calls.add("onSuccess " + data);
				}
			}));
			t.start();
			t.join(30000);
		} finally {
			// Api stays pointed at this stopped host until the next test's start configures it
			// again.
			http.stop(0);
		}
		assertEquals(List.of("onError"), calls);
	}

	@Test
	public void ordersParsedOnTwoThreadsAtOnceKeepTheirDates() throws Exception {
		Api.getInstance();
		AtomicReference<String> wrong = new AtomicReference<>();
		List<Thread> threads = new ArrayList<>();
		// Two different date strings with different offsets, each parsed repeatedly on its own
		// thread, with both threads running at once.
		for (String date : new String[] {"Mon, 06 May 2024 10:00:00 +0200", "Tue, 31 Dec 2019 23:59:59 +0000"}) {
			String content = "{\"Status\":\"OK\",\"Data\":{\"Order\":{\"OrderNumber\":\"50001\",\"OrderCreateDate\":\"" + date + "\"}}}";
			// The expected Date is parsed on this thread before any worker starts, so it comes
			// from a parse with no other parse running.
			Date expected = Api.getData(OrderGetOrder.class, content).getData().getOrder().getOrderCreateDate();
			threads.add(new Thread(() -> {
				// Each thread makes up to 3000 parses and stops early once either thread has
				// recorded a mismatch. An exception is recorded as a failure too.
				for (int i = 0; i < 3000 && wrong.get() == null; i++) {
					try {
						Date d = Api.getData(OrderGetOrder.class, content).getData().getOrder().getOrderCreateDate();
						if (!expected.equals(d)) wrong.set(expected + " read as " + d);
					} catch (Exception e) {
						wrong.set(String.valueOf(e));
					}
				}
			}));
		}
		for (Thread t : threads) t.start();
		for (Thread t : threads) t.join(60000);
		// wrong is null only if every parse on both threads matched its expected date.
		assertNull(wrong.get());
	}

	@Test
	public void equalOrdersAreOneKey() throws Exception {
		Api.getInstance();
		// Two orders with the same number and no other fields.
		String content = "{\"Status\":\"OK\",\"Data\":{\"OrderList\":[{\"OrderNumber\":\"50001\"},{\"OrderNumber\":\"50001\"}]}}";
		List<OrderObject> orders = Api.getData(OrderGetOpenOrders.class, content).getData().getOrderList();

		// The two orders must be equal and hash alike: the set keeps one of them, and a set
		// holding the first finds the second.
		assertEquals(1, new HashSet<>(orders).size());
		assertTrue(new HashSet<>(orders.subList(0, 1)).contains(orders.get(1)));
	}

	@Test
	public void addToOrderAnswerSerializes() throws Exception {
		Api.getInstance();
		OrderAddToOrder answer = Api.getData(OrderAddToOrder.class, "{\"Status\":\"OK\",\"Data\":{\"Order\":{\"OrderItemId\":7,\"CreditControlStatus\":\"\"}}}");

		// The test passes if Java serialization of the whole answer, nested order included, throws
		// nothing. The bytes are discarded.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(answer);
	}
}
