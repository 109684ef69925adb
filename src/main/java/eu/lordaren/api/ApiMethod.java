/*
 * Holds the remote method names as string constants in Class/Method form. ApiConnector.post
 * appends each one to the server URL with a .json suffix, and the name also enters the signed base
 * string. Any change here must therefore match the server exactly, including case.
 */
package eu.lordaren.api;

/**
 * Defines remote method names to call when using ApiConnector
 *
 * Format: Class-Name/Method-Name
 *
 */

public final class ApiMethod {
	//Auth
	public static final String AUTH_AUTH_INIT = "Auth/AuthInit";
	/**
	 * Each value is both a URL path and part of the signed string, so a typo fails only at the
	 * server, not at compile time.
	 */
	public static final String AUTH_LOGIN = "Auth/Login";

	//Utils
	public static final String UTILS_GET_COUNTRIES = "Utils/GetCountries";

	//Messages
	public static final String MESSAGES_GET_MESSAGES = "Messages/GetMessages";
	public static final String MESSAGES_GET_MESSAGES_DETAILS = "Messages/GetMessagesDetails";
	public static final String MESSAGES_SET_MESSAGES_STATUS = "Messages/SetMessagesStatus";

	//Products
	public static final String PRODUCTS_SEARCH = "Products/Search";
	/**
	 * The same value that ProductsGetCategories.getActionName returns, so both paths reach one
	 * endpoint.
	 */
	public static final String PRODUCTS_GET_CATEGORIES = "Products/GetCategories";
	public static final String PRODUCTS_GET_PRODUCTS = "Products/GetProducts";
	public static final String PRODUCTS_GET_PRODUCTS_FILES = "Products/GetProductsFiles";
	public static final String PRODUCTS_GET_PRICES = "Products/GetPrices";
	public static final String PRODUCTS_GET_STOCKS = "Products/GetStocks";
	public static final String PRODUCTS_GET_PRICES_AND_STOCKS = "Products/GetPricesAndStocks";
	public static final String PRODUCTS_GET_PARAMETERS = "Products/GetParameters";
	public static final String PRODUCTS_GET_SYMBOLS = "Products/GetSymbols";
	public static final String PRODUCTS_GET_DELIVERY_TIME = "Products/GetDeliveryTime";

	//Parking
	public static final String PARKING_GET_DIRECTORIES = "Parking/GetDirectories";
	public static final String PARKING_CREATE_DIRECTORY = "Parking/CreateDirectory";
	public static final String PARKING_REMOVE_DIRECTORIES = "Parking/RemoveDirectories";
	public static final String PARKING_SET_DIRECTORY_INFO = "Parking/SetDirectoryInfo";
	public static final String PARKING_ADD_PRODUCTS = "Parking/AddProducts";
	public static final String PARKING_ALTER_PRODUCTS = "Parking/AlterProducts";
	public static final String PARKING_GET_PRODUCTS = "Parking/GetProducts";
	public static final String PARKING_REMOVE_PRODUCTS = "Parking/RemoveProducts";
	public static final String PARKING_GET_PUBLIC_DIRECTORIES = "Parking/GetPublicDirectories";
	public static final String PARKING_REGENERATE_PUBLIC_TOKEN = "Parking/RegeneratePublicToken";
	public static final String PARKING_GET_PUBLIC_PRODUCTS = "Parking/GetPublicProducts";

	//Orders
	public static final String ORDER_CREATE_ORDER = "Order/CreateOrder";
	/**
	 * The prefix here is Order, in the singular, while the group comment says Orders. A changed
	 * prefix gives a different URL and a different signature.
	 */
	public static final String ORDER_ADD_TO_ORDER = "Order/AddToOrder";
	public static final String ORDER_CHANGE_IN_ORDER = "Order/ChangeInOrder";
	public static final String ORDER_DELETE_FROM_ORDER = "Order/DeleteFromOrder";
	public static final String ORDER_DELETE_ORDER = "Order/DeleteOrder";
	public static final String ORDER_CHANGE_ORDER_HEADER = "Order/ChangeOrderHeader";
	public static final String ORDER_FINISH_ORDER = "Order/FinishOrder";
	public static final String ORDER_GET_OPEN_ORDERS = "Order/GetOpenOrders";
	public static final String ORDER_GET_ORDER = "Order/GetOrder";

	//Customer
	public static final String CUSTOMER_GET_DETAILS = "Customer/GetDetails";
	public static final String CUSTOMER_GET_ADDRESSES = "Customer/GetAddresses";
	public static final String CUSTOMER_GET_DELIVERY_PAYMENTS = "Customer/GetDeliveryPayments";
	public static final String CUSTOMER_ACCEPT_TERMS = "Customer/AcceptTerms";

	/**
	 * The private constructor blocks instantiation, and the AssertionError stops it even through
	 * reflection or from inside the class.
	 */
	private ApiMethod() {
		throw new AssertionError();
	}
}
