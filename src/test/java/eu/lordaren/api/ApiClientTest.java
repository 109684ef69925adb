package eu.lordaren.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordaren.android.AppConfiguration;
import com.lordaren.stub.ApiServer;

import eu.lordaren.api.request.ApiRequestParams;
import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.ApiResponseHandler;
import eu.lordaren.api.response.data.AuthLogin;
import eu.lordaren.api.response.data.CustomerGetDetails;
import eu.lordaren.api.response.data.ProductsGetCategories;
import eu.lordaren.api.response.object.CategoryObject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiClientTest {
	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = ApiServer.start(0, AppConfiguration.getApiToken(), AppConfiguration.getApiSecret());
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
		t.join(30000);
		return out;
	}

	@Test
	public void signedCallGetsTheCategoryTree() throws Exception {
		ProductsGetCategories r = (ProductsGetCategories) call(ApiMethod.PRODUCTS_GET_CATEGORIES, null, ProductsGetCategories.class)[0];

		CategoryObject root = r.getData().getTree();
		CategoryObject first = root.getSubTree().get(0);
		assertEquals(0, root.getDepth());
		assertEquals("Semiconductors", first.getName());
		assertEquals(root, first.getParentCategory());
		assertEquals(9, first.getTotalProducts());
		assertTrue(first.getSubTree().get(0).getSubTree().isEmpty());
	}

	@Test
	public void wrongPasswordGetsAnErrorCode() throws Exception {
		ApiRequestParams params = new ApiRequestParams();
		params.put("Login", "anna");
		params.put("Password", "wrong");

		Object[] out = call(ApiMethod.AUTH_LOGIN, params, AuthLogin.class);

		assertEquals(null, out[0]);
		assertEquals("E_AUTH_INVALID_CREDENTIALS", out[1]);
	}

	@Test
	public void customerCallWithTheAppTokenIsForbidden() throws Exception {
		AtomicBoolean forbidden = new AtomicBoolean();
		Api.setOnForbiddenListener(() -> forbidden.set(true));

		Object[] out = call(ApiMethod.CUSTOMER_GET_DETAILS, null, CustomerGetDetails.class);

		assertTrue(forbidden.get());
		assertEquals("E_AUTH_CUSTOMER_REQUIRED", out[1]);
	}
}
