package com.lordaren.android.util;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordaren.android.App;
import com.lordaren.android.AppConfiguration;
import com.lordaren.android.R;
import com.lordaren.android.dialog.ConnectionLostDialog;
import com.lordaren.android.dialog.CreditControlDialog;
import com.lordaren.android.module.order.LastOrder;

import eu.lordaren.api.Api;
import eu.lordaren.api.ApiMethod;
import eu.lordaren.api.request.ApiRequestParams;
import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.ApiResponseHandler;
import eu.lordaren.api.response.data.AuthLogin;
import eu.lordaren.api.response.data.CustomerGetAddresses;
import eu.lordaren.api.response.data.CustomerGetDeliveryPayments;
import eu.lordaren.api.response.data.CustomerGetDetails;
import eu.lordaren.api.response.data.OrderAddToOrder;
import eu.lordaren.api.response.data.OrderChangeInOrder;
import eu.lordaren.api.response.data.OrderCreateOrder;
import eu.lordaren.api.response.data.OrderDeleteFromOrder;
import eu.lordaren.api.response.data.OrderDeleteOrder;
import eu.lordaren.api.response.data.OrderGetOpenOrders;
import eu.lordaren.api.response.data.ParkingAddProducts;
import eu.lordaren.api.response.data.ParkingAlterProducts;
import eu.lordaren.api.response.data.ParkingCreateDirectory;
import eu.lordaren.api.response.data.ParkingGetDirectories;
import eu.lordaren.api.response.data.ParkingGetProducts;
import eu.lordaren.api.response.data.ParkingRemoveDirectories;
import eu.lordaren.api.response.data.ParkingRemoveProducts;
import eu.lordaren.api.response.data.ParkingSetDirectoryInfo;
import eu.lordaren.api.response.data.ProductsGetCategories;
import eu.lordaren.api.response.data.ProductsGetDeliveryTime;
import eu.lordaren.api.response.data.ProductsGetParameters;
import eu.lordaren.api.response.data.ProductsGetPrices;
import eu.lordaren.api.response.data.ProductsGetProducts;
import eu.lordaren.api.response.data.ProductsGetProductsFiles;
import eu.lordaren.api.response.data.ProductsGetStocks;
import eu.lordaren.api.response.data.ProductsSearch;
import eu.lordaren.api.response.data.UtilsGetCountries;
import eu.lordaren.api.response.object.CategoryObject;
import eu.lordaren.api.response.object.CountryObject;
import eu.lordaren.api.response.object.CustomerObject;
import eu.lordaren.api.response.object.DeliveryTimeObject;
import eu.lordaren.api.response.object.FileObject;
import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.OrderObject;
import eu.lordaren.api.response.object.ParameterObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;
import eu.lordaren.api.response.object.ParkingProductObject;
import eu.lordaren.api.response.object.PriceObject;
import eu.lordaren.api.response.object.PriceTypeObject;
import eu.lordaren.api.response.object.ProductObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.holoeverywhere.app.Activity;

/**
 * The app's connection to the shop API: one instance per process. Remote members block and must
 * run on a thread without a Looper (the callers' AsyncTasks); the others touch no network.
 */
public final class ApiConnector
{
	private static final int PRODUCT_CACHE_EXPIRATION = 6 * 60 * 60;

	/** How long a call that lost its connection waits for the retry dialog to come up (the UI thread may be waiting for that call). */
	private static final int RETRY_DIALOG_TIMEOUT = 2;

	private static ApiConnector sInstance;

	private final Object mLock = new Object();
	private WeakReference<Context> mContext = new WeakReference<Context>(null);
	private CustomerObject mCustomerData;
	private CustomerGetAddresses.Addresses mCustomerAddressData;
	private ArrayList<CustomerGetDeliveryPayments.Address> mCustomerDeliveryAndPaymentData;
	private String mCreatedParkingDirectoryId;
	private CategoryObject mCategoryTree;
	private ApiConnectorCache mCache;
	private ApiConnectorCache mProductCache;
	private String mLastErrorCode;
	/** Set when a lost connection asks the user to retry; counted down once the dialog is up. */
	private volatile CountDownLatch mRetryAsked;

	public static synchronized ApiConnector getInstance(Context context)
	{
		if (sInstance == null) {
			sInstance = new ApiConnector();
		}
		if (context != null) {
			sInstance.mContext = new WeakReference<Context>(context);
		}
		return sInstance;
	}

	private ApiConnector()
	{
		String token = App.getSettings().getToken(null);
		try {
			Api.init(AppConfiguration.getApiHost(), token == null || token.length() == 0 ? AppConfiguration.getApiToken() : token);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Api.getInstance();
		String dir = App.getCacheDirectory().getAbsolutePath() + "/api";
		mCache = new ApiConnectorCacheImpl(dir);
		mProductCache = new ApiConnectorCacheImpl(dir + "/product");
		// A lost connection asks the current Activity to retry the last call.
		Api.setOnConnectionLostListener(new Runnable() {
			@Override
			public void run()
			{
				final Context context = mContext.get();
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					final CountDownLatch asked = mRetryAsked = new CountDownLatch(1);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							ConnectionLostDialog.newInstance().show((Activity) context);
							asked.countDown();
						}
					});
				}
			}
		});
		// A refused customer token logs out, so the screens ask for log-in again.
		Api.setOnForbiddenListener(new Runnable() {
			@Override
			public void run()
			{
				if (!isAnonymousCustomer()) {
					logout();
				}
			}
		});
	}

	/**
	 * Maps an API error code (login, order, credit control) to a message string resource.
	 */
	public static int genericError(String code)
	{
		if (code == null) {
			return R.string.error_api_generic;
		}
		switch (code) {
			case "E_AUTH_INVALID_CREDENTIALS": return R.string.error_api_auth_invalid_credentials;
			case "E_AUTH_ACCOUNT_LOCKED": return R.string.error_api_auth_account_locked;
			case "E_AUTH_CUSTOMER_REQUIRED":
			case "E_AUTH_INVALID_TOKEN": return R.string.error_api_auth_required;
			case "E_PRODUCT_NOT_FOUND": return R.string.error_api_product_not_found;
			case "E_INVALID_AMOUNT": return R.string.error_api_invalid_amount;
			case "E_INVALID_ORDER_HEADER": return R.string.error_api_invalid_order_header;
			case "E_EMAIL_REQUIRED": return R.string.error_api_email_required;
			case "E_ORDER_LOCKED": return R.string.error_api_order_locked;
			case "E_LOCK_CREDIT_WARNING": return R.string.error_api_lock_credit_warning;
			case "E_LOCK_CREDIT_MANUAL": return R.string.error_api_lock_credit_manual;
			case "E_LOCK_CREDIT_AUTO": return R.string.error_api_lock_credit_auto;
			case "E_LOCK_CREDIT_OWN_LIMIT": return R.string.error_api_lock_credit_own_limit;
			case "E_LOCK_CREDIT_GENERAL": return R.string.error_api_lock_credit_general;
			default: return R.string.error_api_generic;
		}
	}

	/**
	 * Runs one remote method and returns its parsed response, successful or not; null on a
	 * transport or API error. A lost connection that asked the user to retry waits, off the UI
	 * thread and once the dialog is up, for the retried call's answer and returns that.
	 */
	public <T extends ApiResponse> T call(Class<T> responseClass, String method, ApiRequestParams params)
	{
		Api.setDefaultLanguage(App.getSettings().getLanguage());
		Api.setDefaultCountry(App.getSettings().getCountry());
		final ArrayList<T> result = new ArrayList<T>(1);
		final CountDownLatch answered = new CountDownLatch(1);
		// loopj's SyncHttpClient is shared and keeps per-request state: one call at a time.
		synchronized (mLock) {
			mLastErrorCode = null;
			mRetryAsked = null;
			Api.getInstance().syncCall(method, params, new ApiResponseHandler<T>(responseClass) {
				@Override
				public void onSuccess(T data)
				{
					result.add(data);
					answered.countDown();
				}

				@Override
				public void onError(Throwable error, String errorCode)
				{
					mLastErrorCode = errorCode;
					answered.countDown();
				}
			});
			CountDownLatch asked = mRetryAsked;
			if (asked != null && Looper.myLooper() == null) {
				try {
					if (asked.await(RETRY_DIALOG_TIMEOUT, TimeUnit.SECONDS)) {
						answered.await();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return result.isEmpty() ? null : result.get(0);
	}

	private <T extends ApiResponse> T request(Class<T> responseClass, String method, Object... params)
	{
		T response = call(responseClass, method, params(params));
		return response != null && response.isSuccessful() ? response : null;
	}

	/**
	 * Key and value pairs; a value is a String[], a list of strings or any object sent as its
	 * string. Null values are left out.
	 */
	@SuppressWarnings("unchecked")
	private static ApiRequestParams params(Object... pairs)
	{
		ApiRequestParams params = new ApiRequestParams();
		for (int i = 0; i < pairs.length; i += 2) {
			String key = (String) pairs[i];
			if (pairs[i + 1] instanceof String[]) {
				params.put(key, (String[]) pairs[i + 1]);
			} else if (pairs[i + 1] instanceof ArrayList) {
				params.put(key, (ArrayList<String>) pairs[i + 1]);
			} else if (pairs[i + 1] != null) {
				params.put(key, String.valueOf(pairs[i + 1]));
			}
		}
		return params;
	}

	private static String key(String method, String symbol)
	{
		return method + "?Language=" + App.getSettings().getLanguage() + "&SymbolList=" + symbol;
	}

	// *** | Session / customer | ********************************************************************

	public boolean isAnonymousCustomer()
	{
		return !Api.isCustomerAuthenticated();
	}

	public void clearCustomerData()
	{
		mCustomerData = null;
		mCustomerAddressData = null;
		mCustomerDeliveryAndPaymentData = null;
		mCreatedParkingDirectoryId = null;
		LastOrder.resetOrderNumber();
	}

	/**
	 * @return 0 on success, a string resource id for an API error, -1 for a failure without code.
	 */
	public int login(String username, String password, boolean remember)
	{
		AuthLogin response;
		String errorCode;
		synchronized (mLock) {
			response = request(AuthLogin.class, ApiMethod.AUTH_LOGIN, "Login", username, "Password", password, "Remember", remember ? "1" : "0");
			errorCode = mLastErrorCode;
		}
		if (response != null && response.getData().getResult().isSuccess()) {
			String token = response.getData().getResult().getToken();
			Api.setToken(token);
			if (remember) {
				App.getSettings().setToken(token);
			}
			App.getSettings().setCustomerLogin(username);
			clearCustomerData();
			return 0;
		}
		return errorCode != null ? genericError(errorCode) : -1;
	}

	public void logout()
	{
		Api.setToken(AppConfiguration.getApiToken());
		App.getSettings().setToken(AppConfiguration.getApiToken());
		App.getSettings().setCustomerLogin("");
		clearCustomerData();
	}

	public CustomerObject getCustomerData()
	{
		if (mCustomerData == null) {
			CustomerGetDetails response = request(CustomerGetDetails.class, ApiMethod.CUSTOMER_GET_DETAILS);
			mCustomerData = response == null ? null : response.getData().getDetails();
		}
		return mCustomerData;
	}

	public CustomerGetAddresses.Addresses getCustomerAddressData()
	{
		if (mCustomerAddressData == null) {
			CustomerGetAddresses response = request(CustomerGetAddresses.class, ApiMethod.CUSTOMER_GET_ADDRESSES);
			mCustomerAddressData = response == null ? null : response.getData().getAddresses();
		}
		return mCustomerAddressData;
	}

	public ArrayList<CustomerGetDeliveryPayments.Address> getCustomerDeliveryAndPaymentData()
	{
		if (mCustomerDeliveryAndPaymentData == null) {
			CustomerGetDeliveryPayments response = request(CustomerGetDeliveryPayments.class, ApiMethod.CUSTOMER_GET_DELIVERY_PAYMENTS);
			mCustomerDeliveryAndPaymentData = response == null ? null : response.getData().getAddresses();
		}
		return mCustomerDeliveryAndPaymentData;
	}

	public ArrayList<CountryObject> getCountryList()
	{
		UtilsGetCountries response = request(UtilsGetCountries.class, ApiMethod.UTILS_GET_COUNTRIES);
		return response == null ? null : response.getData().getCountryList();
	}

	// *** | Catalogue / product | *******************************************************************

	/**
	 * Kept in memory and in the "api" cache; App.catalogTreeRefresh forces a reload.
	 */
	public CategoryObject getCategoryTree()
	{
		String key = ApiMethod.PRODUCTS_GET_CATEGORIES + "?Language=" + App.getSettings().getLanguage();
		if (App.catalogTreeRefresh) {
			mCategoryTree = null;
		} else if (mCategoryTree == null) {
			mCategoryTree = (CategoryObject) mCache.get(key);
		}
		if (mCategoryTree == null) {
			ProductsGetCategories response = request(ProductsGetCategories.class, ApiMethod.PRODUCTS_GET_CATEGORIES);
			if (response != null) {
				mCategoryTree = response.getData().getTree();
				mCache.put(key, mCategoryTree);
				App.catalogTreeRefresh = false;
			}
		}
		return mCategoryTree;
	}

	public CategoryObject getSearchResultTree(CategoryObject root, String query)
	{
		if (root == null && (root = getCategoryTree()) == null) {
			return null;
		}
		ProductsSearch response = request(ProductsSearch.class, ApiMethod.PRODUCTS_SEARCH, "SearchPlain", query, "SearchPage", 1, "SearchLimit", 10);
		if (response == null) {
			return null;
		}
		root.mapSearchResults(response.getData().getCategoryList());
		if (!response.getData().getCategoryList().containsKey(root.getId())) {
			root.setFoundProducts(response.getData().getAmount());
		}
		return root;
	}

	public ProductsSearch.Data search(ApiRequestParams params)
	{
		ProductsSearch response = call(ProductsSearch.class, ApiMethod.PRODUCTS_SEARCH, params);
		return response != null && response.isSuccessful() ? response.getData() : null;
	}

	/**
	 * Kept in the "api/product" cache.
	 */
	public ProductObject getProductData(String symbol)
	{
		String key = key(ApiMethod.PRODUCTS_GET_PRODUCTS, symbol);
		ProductObject product = (ProductObject) mProductCache.get(key);
		if (product == null) {
			ProductsGetProducts response = request(ProductsGetProducts.class, ApiMethod.PRODUCTS_GET_PRODUCTS, "SymbolList", new String[] {symbol});
			if (response != null && response.getData().getProductList().size() > 0) {
				product = response.getData().getProductList().get(0);
				mProductCache.put(key, product, PRODUCT_CACHE_EXPIRATION);
			}
		}
		return product;
	}

	public FileObject getProductAttachments(String symbol)
	{
		String key = key(ApiMethod.PRODUCTS_GET_PRODUCTS_FILES, symbol);
		FileObject files = (FileObject) mProductCache.get(key);
		if (files == null) {
			ProductsGetProductsFiles response = request(ProductsGetProductsFiles.class, ApiMethod.PRODUCTS_GET_PRODUCTS_FILES, "SymbolList", new String[] {symbol});
			if (response != null && response.getData().getProductList().size() > 0) {
				files = response.getData().getProductList().get(0).getFiles();
				mProductCache.put(key, files, PRODUCT_CACHE_EXPIRATION);
			}
		}
		return files;
	}

	/**
	 * @return the parameters, an empty list on failure
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ParameterObject> getProductParameters(String symbol)
	{
		String key = key(ApiMethod.PRODUCTS_GET_PARAMETERS, symbol);
		ArrayList<ParameterObject> parameters = (ArrayList<ParameterObject>) mProductCache.get(key);
		if (parameters == null) {
			ProductsGetParameters response = request(ProductsGetParameters.class, ApiMethod.PRODUCTS_GET_PARAMETERS, "SymbolList", new String[] {symbol});
			if (response == null || response.getData().getProductList().size() == 0 || response.getData().getProductList().get(0).getParameterList() == null) {
				return new ArrayList<ParameterObject>();
			}
			parameters = response.getData().getProductList().get(0).getParameterList();
			mProductCache.put(key, parameters, PRODUCT_CACHE_EXPIRATION);
		}
		return parameters;
	}

	public ProductPriceList getProductPrices(String symbol)
	{
		ProductsGetPrices response = request(ProductsGetPrices.class, ApiMethod.PRODUCTS_GET_PRICES, "SymbolList", new String[] {symbol}, "Currency", App.getSettings().getCurrency());
		if (response == null || response.getData().getProductList().size() == 0) {
			return null;
		}
		ProductsGetPrices.Product product = response.getData().getProductList().get(0);
		PriceTypeObject priceType = response.getData().getPriceType();
		return new ProductPriceList(priceType == null ? PriceTypeObject.NET : priceType, product.getUnit(), response.getData().getCurrency(),
				product.getPriceList() == null ? new ArrayList<PriceObject>() : product.getPriceList());
	}

	public int getProductStock(String symbol)
	{
		ProductsGetStocks response = request(ProductsGetStocks.class, ApiMethod.PRODUCTS_GET_STOCKS, "SymbolList", new String[] {symbol});
		return response == null || response.getData().getProductList().size() == 0 ? 0 : response.getData().getProductList().get(0).getAmount();
	}

	public ArrayList<DeliveryTimeObject> getProductDeliveryTime(String symbol, int amount)
	{
		ProductsGetDeliveryTime response = request(ProductsGetDeliveryTime.class, ApiMethod.PRODUCTS_GET_DELIVERY_TIME, "SymbolList", new String[] {symbol}, "AmountList", new String[] {String.valueOf(amount)});
		return response == null || response.getData().getProductList().size() == 0 ? null : response.getData().getProductList().get(0).getDeliveryList();
	}

	// *** | Orders | ********************************************************************************

	/**
	 * @return the open orders, an empty list on failure
	 */
	public ArrayList<OrderObject> getOpenOrderList()
	{
		OrderGetOpenOrders response = request(OrderGetOpenOrders.class, ApiMethod.ORDER_GET_OPEN_ORDERS);
		return response == null || response.getData().getOrderList() == null ? new ArrayList<OrderObject>() : response.getData().getOrderList();
	}

	/**
	 * Fetches the order through the Activity last passed to getInstance; no network on this thread.
	 */
	public Order getOrder(String orderNumber)
	{
		if (!(mContext.get() instanceof Activity)) {
			return null;
		}
		Order order = Order.from((Activity) mContext.get(), orderNumber);
		return order.getOrderObject() == null ? null : order;
	}

	public boolean createNewOrder(ProductObject product, int quantity)
	{
		OrderCreateOrder response = request(OrderCreateOrder.class, ApiMethod.ORDER_CREATE_ORDER);
		if (response == null) {
			return false;
		}
		String orderNumber = response.getData().getOrder().getOrderNumber();
		LastOrder.setOrderNumber(orderNumber);
		return addToOrder(orderNumber, product, quantity);
	}

	/**
	 * A credit-control status other than OK is shown in a CreditControlDialog on the Activity last
	 * passed to getInstance.
	 */
	public boolean addToOrder(String orderNumber, ProductObject product, int quantity)
	{
		OrderAddToOrder response = request(OrderAddToOrder.class, ApiMethod.ORDER_ADD_TO_ORDER, "OrderNumber", orderNumber, "SymbolList", new String[] {product.getSymbol()}, "AmountList", new String[] {String.valueOf(quantity)});
		if (response == null) {
			return false;
		}
		final String status = response.getData().getOrder() == null ? null : response.getData().getOrder().getCreditControlStatus();
		if (status != null && status.length() > 0 && !"OK".equals(status) && mContext.get() instanceof Activity) {
			final Activity activity = (Activity) mContext.get();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					CreditControlDialog.newInstance(status).show(activity);
				}
			});
		}
		return true;
	}

	public boolean updateOrderLine(String orderNumber, int orderItemId, int amount)
	{
		return request(OrderChangeInOrder.class, ApiMethod.ORDER_CHANGE_IN_ORDER, "OrderNumber", orderNumber, "OrderItemId", orderItemId, "Amount", amount) != null;
	}

	public boolean deleteOrder(String orderNumber)
	{
		boolean deleted = request(OrderDeleteOrder.class, ApiMethod.ORDER_DELETE_ORDER, "OrderNumber", orderNumber) != null;
		if (deleted && LastOrder.getOrderNumber().equals(orderNumber)) {
			LastOrder.resetOrderNumber();
		}
		return deleted;
	}

	public boolean delete(OrderObject order)
	{
		return deleteOrder(order.getOrderNumber());
	}

	public boolean delete(Order order)
	{
		return deleteOrder(order.getOrderNumber());
	}

	public boolean delete(OrderLineObject line)
	{
		return request(OrderDeleteFromOrder.class, ApiMethod.ORDER_DELETE_FROM_ORDER, "OrderNumber", line.getOrderNumber(), "OrderItemIdList", new String[] {String.valueOf(line.getOrderItemId())}) != null;
	}

	// *** | Parking | *******************************************************************************

	public boolean delete(ParkingDirectoryObject directory)
	{
		return request(ParkingRemoveDirectories.class, ApiMethod.PARKING_REMOVE_DIRECTORIES, "ParkingDirectoryIdList", new String[] {directory.getDirectoryId()}) != null;
	}

	public boolean delete(ParkingProductObject product)
	{
		return request(ParkingRemoveProducts.class, ApiMethod.PARKING_REMOVE_PRODUCTS, "ParkingItemIdList", new String[] {product.getItemId()}) != null;
	}

	public ArrayList<ParkingDirectoryObject> getParkingDirectoryList()
	{
		ParkingGetDirectories response = request(ParkingGetDirectories.class, ApiMethod.PARKING_GET_DIRECTORIES);
		return response == null ? null : response.getData().getDirectoryList();
	}

	public ArrayList<ParkingProductObject> getProductListFromParkingDirectory(ParkingDirectoryObject directory)
	{
		ParkingGetProducts response = request(ParkingGetProducts.class, ApiMethod.PARKING_GET_PRODUCTS, "ParkingDirectoryId", directory.getDirectoryId());
		return response == null ? null : response.getData().getProductList();
	}

	public boolean createParkingDirectory(String name, String description, ParkingDirectoryObject.DirectoryAccessLevel access, boolean isPublic)
	{
		ParkingCreateDirectory response = request(ParkingCreateDirectory.class, ApiMethod.PARKING_CREATE_DIRECTORY, "ParkingDirectoryName", name, "ParkingDirectoryDescription", description,
				"ParkingDirectoryAccessLevel", access, "ParkingDirectoryIsPublic", isPublic ? "1" : "0");
		if (response == null) {
			return false;
		}
		mCreatedParkingDirectoryId = response.getData().getDirectoryId();
		return true;
	}

	public boolean updateParkingDirectory(String directoryId, String name, String description, ParkingDirectoryObject.DirectoryAccessLevel access, boolean isPublic)
	{
		return request(ParkingSetDirectoryInfo.class, ApiMethod.PARKING_SET_DIRECTORY_INFO, "ParkingDirectoryId", directoryId, "ParkingDirectoryName", name,
				"ParkingDirectoryDescription", description, "ParkingDirectoryAccessLevel", access, "ParkingDirectoryIsPublic", isPublic ? "1" : "0") != null;
	}

	public String getCreatedParkingDirectoryId()
	{
		return mCreatedParkingDirectoryId;
	}

	public boolean addProductToParkingDirectory(String symbol, int quantity, String directoryId)
	{
		return request(ParkingAddProducts.class, ApiMethod.PARKING_ADD_PRODUCTS, "ParkingDirectoryId", directoryId, "SymbolList", new String[] {symbol}, "AmountList", new String[] {String.valueOf(quantity)}) != null;
	}

	public boolean addProductsToParkingDirectory(ArrayList<String> symbols, ArrayList<String> amounts, String directoryId)
	{
		return request(ParkingAddProducts.class, ApiMethod.PARKING_ADD_PRODUCTS, "ParkingDirectoryId", directoryId, "SymbolList", symbols, "AmountList", amounts) != null;
	}

	public boolean updateProductInParkingDirectory(String parkingItemId, int amount)
	{
		return request(ParkingAlterProducts.class, ApiMethod.PARKING_ALTER_PRODUCTS, "ParkingItemIdList", new String[] {parkingItemId}, "AmountList", new String[] {String.valueOf(amount)}) != null;
	}

	// *** | Nested classes | ************************************************************************

	/**
	 * File cache of Serializable values in one directory, one file per id; clear() leaves
	 * subdirectories alone.
	 */
	public static class ApiConnectorCacheImpl implements ApiConnectorCache
	{
		private static final int DEFAULT_EXPIRATION = 24 * 60 * 60;

		private final File mDirectory;

		public ApiConnectorCacheImpl(String directory)
		{
			mDirectory = new File(directory);
		}

		private File file(String id)
		{
			try {
				return new File(mDirectory, URLEncoder.encode(id, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public Serializable get(String id)
		{
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(id)))) {
				return in.readLong() > System.currentTimeMillis() ? (Serializable) in.readObject() : null;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public boolean put(String id, Serializable response)
		{
			return put(id, response, DEFAULT_EXPIRATION);
		}

		/**
		 * @param expiration seconds
		 */
		@Override
		public boolean put(String id, Serializable response, int expiration)
		{
			mDirectory.mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(id)))) {
				out.writeLong(System.currentTimeMillis() + expiration * 1000L);
				out.writeObject(response);
				return true;
			} catch (IOException e) {
				file(id).delete();
				return false;
			}
		}

		@Override
		public void clear()
		{
			File[] files = mDirectory.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * The price steps of one product with their price type, unit and currency.
	 */
	public static class ProductPriceList extends ArrayList<PriceObject> implements Parcelable
	{
		private static final long serialVersionUID = 1L;

		public static final Parcelable.Creator<ProductPriceList> CREATOR = new Parcelable.Creator<ProductPriceList>() {
			@Override
			public ProductPriceList createFromParcel(Parcel in)
			{
				return new ProductPriceList(PriceTypeObject.valueOf(in.readString()), in.readString(), in.readString(), in.createTypedArrayList(PriceObject.CREATOR));
			}

			@Override
			public ProductPriceList[] newArray(int size)
			{
				return new ProductPriceList[size];
			}
		};

		private PriceTypeObject mPriceType;
		private String mUnit;
		private String mCurrency;

		public ProductPriceList(PriceTypeObject priceType, String unit, String currency, List<PriceObject> prices)
		{
			super(prices);
			mPriceType = priceType;
			mUnit = unit;
			mCurrency = currency;
		}

		public PriceTypeObject getPriceType()
		{
			return mPriceType;
		}

		public String getUnit()
		{
			return mUnit;
		}

		public String getCurrency()
		{
			return mCurrency;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(mPriceType.name());
			dest.writeString(mUnit);
			dest.writeString(mCurrency);
			dest.writeTypedList(this);
		}
	}
}
