/*
 * Holds one order's header, totals, lines and address choices, loaded from the order API, and lets
 * the caller change header fields and send them back. from or refresh runs a fetch task and blocks
 * on its get(); the task fills the fields from Order/GetOrder and then builds the address, invoice
 * payer and invoice receiver lists from the customer data. Setters check a choice against the
 * loaded lists and set the modified flag. Shipping details are checked against the chosen shipping
 * address and payment against the chosen shipping details, so they must be set in that order.
 * commitChanges posts the header through Order/ChangeOrderHeader asynchronously, and checkout
 * calls Order/FinishOrder and blocks.
 */
package com.lordaren.android.util;

import android.os.AsyncTask;

import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.widget.Toast;

import eu.lordaren.api.request.ApiRequestParams;
import eu.lordaren.api.response.data.CustomerGetAddresses;
import eu.lordaren.api.response.data.CustomerGetDeliveryPayments;
import eu.lordaren.api.response.data.OrderChangeOrderHeader;
import eu.lordaren.api.response.data.OrderFinishOrder;
import eu.lordaren.api.response.data.OrderGetOrder;
import eu.lordaren.api.response.object.AddressObject;
import eu.lordaren.api.response.object.CustomerObject;
import eu.lordaren.api.response.object.DeliveryObject;
import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.OrderObject;
import eu.lordaren.api.response.object.OrderVatRateObject;
import eu.lordaren.api.response.object.PaymentObject;
import eu.lordaren.api.response.object.VatUENumberObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import org.holoeverywhere.app.Activity;

public class Order implements Serializable {
	private static final long serialVersionUID = 0x2L;
	
	private OrderObject mOrderObject;
	/**
	 * True after any setter changes a field; cleared when a fetch starts and when a commit
	 * succeeds.
	 */
	private boolean isModified;
	
	private String mOrderNumber;
	private String mCustomerOrderNumber;
	private Date mCreationDate;
	private Date mDesiredShippingDate;
	private String mVatCountry;
	private String mShippingType;
	private String mPaymentType;
	private BigDecimal mValueNet, mValueGross;
	private BigDecimal mShippingCostNet, mShippingCostGross;
	private boolean mShippingManualPrice;
	private BigDecimal mWeight;
	private String mCurrency;
	private Address mBuyer;
	private Address mShippingAddress;
	/**
	 * Address lists are rebuilt on every fetch; each chosen address is one of the objects in its
	 * list, or null when the order's address number has no match.
	 */
	private ArrayList<Address> mShippingAddressList;
	private VatAddress mInvoicePayer;
	private ArrayList<VatAddress> mInvoicePayerList;
	private Address mInvoiceReceiver;
	private ArrayList<Address> mInvoiceReceiverList;
	private String mCreditControlStatus;
	private String mShippingLock;
	
	private ArrayList<OrderLineObject> mOrderLineList;
	private ArrayList<OrderVatRateObject> VatRates;
	
	/**
	 * Creates the order with only its number set and loads the rest synchronously; the order is
	 * returned even if loading fails, in which case its other fields stay null.
	 */
	public static Order from(Activity context, String orderNumber)
	{
		Order order = new Order();
		order.mOrderNumber = orderNumber;
		
		Order.refresh(context, order);
		
		return order;
	}
	
	/**
	 * Same as the method above, but the fetch task runs on the given executor instead of
	 * AsyncTask's default one.
	 */
	public static Order from(Activity context, String orderNumber, Executor executor)
	{
		Order order = new Order();
		order.mOrderNumber = orderNumber;
		
		Order.refresh(context, order, executor);
		
		return order;
	}
	
	/**
	 * Blocks the calling thread on get() until doInBackground ends. success only records that
	 * get() returned without InterruptedException or ExecutionException; the Boolean the task
	 * produced is not examined.
	 */
	public static boolean refresh(Activity context, Order order){
		boolean success = false;
		try {
			new FetchOrderDataTask(context, order).execute().get();
			success = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Executor variant of refresh; executeOnExecutor lets the caller choose where doInBackground
	 * runs.
	 */
	public static boolean refresh(Activity context, Order order, Executor executor){
		boolean success = false;
		try {
			new FetchOrderDataTask(context, order).executeOnExecutor(executor).get();
			success = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public boolean isModified()
	{
		return isModified;
	}
	
	protected void setModified()
	{
		isModified = true;
	}
	
	public String getOrderNumber()
	{
		// Never returns null, so CommitTask and the fetch request can use the result directly.
		return mOrderNumber != null ? mOrderNumber : "";
	}
	
	public boolean hasCustomerOrderNumber()
	{
		return mCustomerOrderNumber != null && mCustomerOrderNumber.length() > 0;
	}
	
	public String getCustomerOrderNumber()
	{
		return hasCustomerOrderNumber() ? mCustomerOrderNumber : "";
	}
	
	/**
	 * Stores any value, including null, and always returns true; unlike the address setters it
	 * performs no check.
	 */
	public boolean setCustomerOrderNumber(String number)
	{
		mCustomerOrderNumber = number;
		setModified();
		
		return true;
	}
	
	public Date getCreationDate()
	{
		return mCreationDate;
	}
	
	public Date getDesiredShippingDate()
	{
		return mDesiredShippingDate;
	}
	
	public boolean setDesiredShippingDate(Date date)
	{
		mDesiredShippingDate = date;
		setModified();
		
		return true;
	}
	
	public String getCurrency()
	{
		return mCurrency;
	}
	
	public BigDecimal getOrderNetValue()
	{
		return mValueNet;
	}
	
	public BigDecimal getOrderGrossValue()
	{
		return mValueGross;
	}
	
	public boolean isShippingManualPrice()
	{
		return mShippingManualPrice;
	}
	
	public BigDecimal getShippingNetCost()
	{
		return mShippingCostNet;
	}
	
	public BigDecimal getShippingGrossCost()
	{
		return mShippingCostGross;
	}
	
	public Address getBuyer()
	{
		return mBuyer;
	}
	
	public Address getShippingAddress()
	{
		return mShippingAddress;
	}
	
	public ArrayList<Address> getShippingAddressList()
	{
		return mShippingAddressList;
	}
	
	/**
	 * Accepts only an address present in the loaded shipping list. contains relies on
	 * Address.equals, so a different Address object with the same address number also matches and
	 * is stored as given; on a miss nothing changes and false is returned.
	 */
	public boolean setShippingAddress(Address address)
	{
		boolean success = mShippingAddressList.contains(address);
		
		if ( success ){
			mShippingAddress = address;
			setModified();
		}
		
		return success;
	}
	
	public VatAddress getInvoicePayer()
	{
		return mInvoicePayer;
	}
	
	public String getVatCountry()
	{
		return mVatCountry;
	}
	
	/**
	 * Stores any value without checking it; CommitTask sends it as OrderCountry only when it is
	 * non-empty.
	 */
	public void setVatCountry(String vat) {
		mVatCountry=vat;
		setModified();
	}
	
	public ArrayList<VatAddress> getInvoicePayerList()
	{
		return mInvoicePayerList;
	}
	
	public Address getInvoiceReceiver()
	{
		return mInvoiceReceiver;
	}
	
	public ArrayList<Address> getInvoiceReceiverList()
	{
		return mInvoiceReceiverList;
	}
	
	/**
	 * Same rule as setShippingAddress, checked against the invoice receiver list.
	 */
	public boolean setInvoiceReceiver(Address address)
	{
		boolean success = mInvoiceReceiverList.contains(address);
		
		if ( success ){
			mInvoiceReceiver = address;
			setModified();
		}
		
		return success;
	}
	
	/**
	 * Any non-null status counts as locked, even an empty string, whereas isShippingLocked also
	 * requires a non-empty value.
	 */
	public boolean isLockedByCreditControll()
	{
		return mCreditControlStatus != null;
	}
	
	public String getCreditControllStatus()
	{
		return mCreditControlStatus;
	}
	
	public boolean isShippingLocked()
	{
		return mShippingLock != null && mShippingLock.length() > 0;
	}
	
	public String getShippingStatus()
	{
		return mShippingLock;
	}
	
	public BigDecimal getWeight()
	{
		return mWeight;
	}
	
	public String getShippingType()
	{
		return mShippingType;
	}
	
	/**
	 * The delivery must be offered by the currently chosen shipping address, so setShippingAddress
	 * comes first. Only the delivery id is kept, and getShippingDetails looks the object up again
	 * from it.
	 */
	public boolean setShippingDetails(DeliveryObject shipping)
	{
		boolean success = getShippingAddress().getDeliveryList().contains(shipping);
		
		if ( success ){
			mShippingType = shipping.getDeliveryId();
			setModified();
		}
		
		return success;
	}
	
	/**
	 * Linear search of the chosen shipping address's delivery list for the stored shipping type.
	 * Null entries are skipped, and null is returned when none matches, for example after choosing
	 * a shipping address that does not offer the current type.
	 */
	public DeliveryObject getShippingDetails()
	{
		ArrayList<DeliveryObject> list = getShippingAddress().getDeliveryList();
		String type = getShippingType();
		
		for ( DeliveryObject o : list ){
			if ( o != null && type.equals(o.getDeliveryId()) )
				return o;
		}
		
		return null;
	}
	
	public String getPaymentType()
	{
		return mPaymentType;
	}
	
	/**
	 * Valid only for a payment listed by the current shipping details, so this must follow
	 * setShippingDetails; getShippingDetails is searched twice here.
	 */
	public boolean setPaymentDetails(PaymentObject payment)
	{
		boolean success = getShippingDetails() != null && getShippingDetails().getPaymentList().contains(payment);
		
		if ( success ){
			mPaymentType = payment.getPaymentId();
			setModified();
		}
		
		return success;
	}
	
	/**
	 * Finds the payment matching the stored payment type within the current shipping details;
	 * returns null when there are no shipping details or no match.
	 */
	public PaymentObject getPaymentDetails()
	{
		if ( getShippingDetails() != null ){
			ArrayList<PaymentObject> list = getShippingDetails().getPaymentList();
			String type = getPaymentType();
			
			for ( PaymentObject o : list ){
				if ( o != null && o.getPaymentId().equals(type) )
					return o;
			}
		}
		
		return null;
	}
	
	public ArrayList<OrderLineObject> getOrderLineList()
	{
		return mOrderLineList;
	}
	
	/**
	 * Returns 0 before a successful fetch, while the line list is still null.
	 */
	public int getOrderLineCount()
	{
		return mOrderLineList != null ? mOrderLineList.size() : 0;
	}
	
	public OrderObject getOrderObject()
	{
		return mOrderObject;
	}
	
	public static CommitTask commitChanges(Activity context, Order order)
	{
		return commitChanges(context, order, null);
	}
	
	/**
	 * Starts the commit on AsyncTask's default executor and returns at once; the returned task can
	 * be waited on with get(). The callback, if any, runs on the main thread after the commit,
	 * whether it succeeded or not.
	 */
	public static CommitTask commitChanges(Activity context, Order order, Runnable callback)
	{
		CommitTask commit = new CommitTask(context, order, callback);
		commit.execute();
		
		return commit;
	}
	
	/**
	 * Blocks until Order/FinishOrder returns; false on API failure, interruption or execution
	 * error.
	 */
	public static boolean checkout(Activity context, Order order, String email)
	{
		Boolean result = false;
		try {
			result = new CheckoutTask(context, order, email).execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Loads order data and then customer addresses in the background into the given Order, showing
	 * a loading indicator meanwhile. The Activity is held through a WeakReference so the task does
	 * not keep it reachable.
	 */
	private static class FetchOrderDataTask extends AsyncTask<Void, Void, Boolean>
	{
		private WeakReference<Activity> mContextRef;
		private ApiConnector mApiConnector;
		private Order mOrder;
		private LoadingIndicator mIndicator;
		/**
		 * Raw order from the last successful GetOrder call; getAddresses reads the chosen shipping
		 * and invoice address numbers from it.
		 */
		private OrderObject mTempData;
		
		public FetchOrderDataTask(Activity context, Order order)
		{
			mContextRef = new WeakReference<Activity>(context);
			mApiConnector = ApiConnector.getInstance(mContextRef.get());
			mOrder = order;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			try {
				// Failure to create or show the indicator is tolerated; it stays null, and
				// onPostExecute's dismiss then fails inside its own try.
				mIndicator = LoadingIndicator.newInstance(mContextRef.get());
				mIndicator.show();
			} catch( Exception ex ) { ex.printStackTrace(); mIndicator = null; }
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The flag is cleared before loading, so fetched values replace unsaved edits without
			// the order being marked modified.
			mOrder.isModified = false;
			
			// Addresses are built only after order data loads, because getAddresses needs
			// mTempData.
			if ( getOrderData() ){
				getAddresses();
				return true;
			}
			
			return false;
		}
		
		private boolean getOrderData()
		{
			ApiRequestParams args = new ApiRequestParams();
			args.put("OrderNumber", mOrder.getOrderNumber());
			
			OrderGetOrder response;
			
	        // The assignment happens inside the condition. A null or unsuccessful response leaves
	        // every field of the order untouched and returns false.
	        if ( (response = mApiConnector.call(OrderGetOrder.class, "Order/GetOrder", args)) != null
	        		&& response.isSuccessful() ){
	        	mTempData = response.getData().getOrder();
	        	
	        	mOrder.mOrderObject = mTempData;
	        	
	        	mOrder.mOrderNumber = mTempData.getOrderNumber();
	        	mOrder.mCustomerOrderNumber = mTempData.getOrderCustomerNumber();
	        	
	        	mOrder.mCreationDate = mTempData.getOrderCreateDate();
	        	mOrder.mDesiredShippingDate = mTempData.getOrderDateSet();
	        	
	        	mOrder.mVatCountry = mTempData.getOrderCountry();
	        	// An empty string instead of null lets CommitTask call length() on it and skip
	        	// OrderCountry.
	        	if ( mOrder.mVatCountry == null )
	        		mOrder.mVatCountry = "";
	        	
	        	mOrder.mShippingType = mTempData.getOrderShippingCondition();
	        	mOrder.mPaymentType = mTempData.getOrderPaymentType();
	        	
	        	mOrder.mValueNet = mTempData.getNetValue();
	        	mOrder.mValueGross = mTempData.getGrossValue();
	        	
	        	mOrder.mShippingCostNet = mTempData.getTransportNetPrice();
	        	mOrder.mShippingCostGross = mTempData.getTransportGrossPrice();
	        	mOrder.mShippingManualPrice = mTempData.getTransportManualPrice();
	        	
	        	mOrder.mCurrency = mTempData.getOrderCurrency();
	        	
	        	mOrder.mWeight = mTempData.getTotalWeight();
	        	
	        	mOrder.mOrderLineList = mTempData.getOrderLineList();
	        	
	        	mOrder.mCreditControlStatus = mTempData.getCreditControlStatus();
	        	mOrder.mShippingLock = mTempData.getDeliveryLock();
	        	
	        	return true;
	        	}
			
			return false;
		}
		
		/**
		 * Rebuilds all address lists from the customer data. Each detail address becomes an
		 * Address with its delivery options and is placed into the buyer, shipping, payer and
		 * receiver roles by address number; one address can fill several roles.
		 */
		private void getAddresses()
		{
			CustomerGetAddresses.Addresses addresses = mApiConnector.getCustomerAddressData();
			ArrayList<CustomerGetDeliveryPayments.Address> addressList = mApiConnector.getCustomerDeliveryAndPaymentData();
			
			ArrayList<String> shippingAddresses = new ArrayList<String>();
			// The shipping list is reduced to address numbers, like the invoice receiver list, so
			// each detail entry can be tested with contains.
			for ( AddressObject d : addresses.getShippingAddressesList() )
				shippingAddresses.add(d.getAddressNumber());
			ArrayList<String> invoiceReceivers = addresses.getInvoiceSendAddresses();
			
			// Selections are reset so that a refresh never keeps an address from a previous load.
			mOrder.mBuyer = null;
			mOrder.mShippingAddressList = new ArrayList<Order.Address>();
			mOrder.mShippingAddress = null;
			mOrder.mInvoicePayerList = new ArrayList<Order.VatAddress>(2);
			mOrder.mInvoicePayer = null;
			mOrder.mInvoiceReceiverList = new ArrayList<Order.Address>();
			mOrder.mInvoiceReceiver = null;
			
			CustomerObject account = ApiConnector.getInstance(mContextRef.get()).getCustomerData();
			AddressObject payer = null;
			for ( AddressObject d : addresses.getDetailsList() ){
				ArrayList<DeliveryObject> deliveryList = null;
				// Delivery options are found by AddressObject equality against the
				// delivery-payment list; no match gives a null list, which Address turns into an
				// empty one.
				int index = addressList.indexOf(d);
				if ( index >= 0 ){
					deliveryList = addressList.get(index).getDeliveryList();
				}
				
				Address current = new Address(d, deliveryList);
				String number = current.getAddressNumber();
				
				if ( number.equals(account.getCustomerNumber()) ){
					mOrder.mBuyer = current;
				}
				if ( shippingAddresses.contains(number) ){
					mOrder.mShippingAddressList.add(current);
					
					if ( number.equals(mTempData.getOrderShippingAddress()) ){
						mOrder.mShippingAddress = current;
					}
				}
				// The payer entry carries the address's own VAT number and is the default invoice
				// payer; payer is kept for the EU VAT entries built below.
				if ( number.equals(addresses.getPayerAddress().getAddressNumber()) ){
					payer = d;
					VatAddress payerVat = new VatAddress(payer, payer.getVatNumber());
					mOrder.mInvoicePayerList.add(payerVat);
					mOrder.mInvoicePayer = payerVat;
				}
				if ( invoiceReceivers.contains(number) ){
					mOrder.mInvoiceReceiverList.add(current);
					
					if ( number.equals(mTempData.getOrderInvoiceAddress()) ){
						mOrder.mInvoiceReceiver = current;
					}
				}
			}
			
			// Adds one payer entry per EU VAT number of the account, all sharing the payer's
			// address. The entry whose country equals the order's VAT country replaces the
			// default. Example: order country DE with VAT numbers for FR and DE gives a list of
			// payer, FR, DE, with DE selected.
			for ( VatUENumberObject u : account.getVatUENumberList() ){
				VatAddress vat = new VatAddress(payer, u.getVatUE(), u.getCountry());
				mOrder.mInvoicePayerList.add(vat);
				
				if ( mOrder.mVatCountry != null && mOrder.mVatCountry.equals(u.getCountry()) ){
					mOrder.mInvoicePayer = vat;
				}
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			try {
				mIndicator.dismiss();
				mIndicator = null;
			} catch( Exception ex ) { }
			
			// On failure the activity is finished; if the weak reference has been cleared, the
			// resulting exception is caught and printed.
			if ( !result ){
				try {
					Activity context = mContextRef.get();
					context.finish();
				} catch( Exception e ){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Finishes the order through Order/FinishOrder while a loading dialog is shown.
	 */
	private static class CheckoutTask extends AsyncTask<Void, Void, Boolean>
	{
		private WeakReference<Activity> mContextRef;
		private ApiConnector mApiConnector;
		private Order mOrder;
		private String mEMail;
		
		private LoadingIndicator mLoadingDialog;
		
		public CheckoutTask(Activity context, Order order, String email)
		{
			mContextRef = new WeakReference<Activity>(context);
			mApiConnector = ApiConnector.getInstance(mContextRef.get());
			mOrder = order;
			mEMail = email;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			mLoadingDialog = LoadingIndicator.newInstance(mContextRef.get());			
			mLoadingDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void ... x)
		{
			ApiRequestParams params = new ApiRequestParams();
			params.put("OrderNumber", mOrder.getOrderNumber());

			// The confirmation email is sent only when a non-empty address is given.
			if ( mEMail != null && mEMail.length() > 0 ){
				params.put("OrderConfirmationEmail", mEMail);
			}

			// Prepayment orders also ask the server to send a payment email; the constant comes
			// first, so a null payment type compares as false.
			if ( PaymentObject.TYPE_PREPAYMENT.equals(mOrder.getPaymentType()) ){
				params.put("OrderSendPaymentEmail", 1);
			}
			
			OrderFinishOrder response = mApiConnector.call(OrderFinishOrder.class, "Order/FinishOrder", params);
			
			if ( response != null && response.isSuccessful() ){
				return true;
			} else {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch( Exception ex ) { }
		}
	}
	
	/**
	 * Sends the order's header fields to Order/ChangeOrderHeader. Preconditions: a shipping
	 * address, an invoice receiver and a desired shipping date must be chosen, because they are
	 * read directly.
	 */
	public static class CommitTask extends AsyncTask<Void, Void, Boolean>
	{
		private WeakReference<Activity> mContextRef;
		private ApiConnector mApiConnector;
		private Order mOrder;
		private LoadingIndicator mLoadingDialog;
		private Runnable mCallback;
		
		public CommitTask(Activity context, Order order, Runnable callback)
		{
			mContextRef = new WeakReference<Activity>(context);
			mApiConnector = ApiConnector.getInstance(mContextRef.get());
			mOrder = order;
			mCallback = callback;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			mLoadingDialog = LoadingIndicator.newInstance(mContextRef.get());			
			mLoadingDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void ... p){
			
			ApiRequestParams params = new ApiRequestParams();
			params.put("OrderNumber", mOrder.getOrderNumber());
			
			// Optional fields are sent only when non-empty; the getters return empty strings
			// rather than null.
			if ( mOrder.getCustomerOrderNumber().length() > 0 )
				params.put("OrderCustomerNumber", mOrder.getCustomerOrderNumber());
			
			params.put("OrderShippingAddress", mOrder.getShippingAddress().getAddressNumber());
			params.put("OrderInvoiceAddress", mOrder.getInvoiceReceiver().getAddressNumber());
			
			params.put("OrderShippingCondition", mOrder.getShippingType());
			params.put("OrderPayment", mOrder.getPaymentType());
			// Formatted as year-month-day with zero padding; Locale.US keeps the digits and format
			// independent of the device locale.
			params.put("OrderExpectedShipDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mOrder.getDesiredShippingDate()));
			
			if ( mOrder.getVatCountry().length() > 0 )
				params.put("OrderCountry", mOrder.getVatCountry());

			OrderChangeOrderHeader response = mApiConnector.call(OrderChangeOrderHeader.class, "Order/ChangeOrderHeader", params);
			
			if ( response != null && response.isSuccessful() )
				return true;
			else
				return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			// Only a successful commit clears the modified flag and shows the confirmation toast.
			if ( result ){
				mOrder.isModified = false;
				Toast.makeText(mContextRef.get(), R.string.msg_order_update_successfully, Toast.LENGTH_LONG).show();
			}
			
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch( Exception ex ) { }
			
			// The callback runs after the dialog is dismissed, on success and failure alike.
			if ( mCallback != null )
				mCallback.run();
		}
		
	}
	
	/**
	 * Copy of one customer address with its delivery options, detached from the API object. Two
	 * Addresses are equal when their address numbers match.
	 */
	public static class Address implements Serializable
	{
		private static final long serialVersionUID = 0x1L;
		
		private String mAddressNumber;
		private String mCustomerName;
		private String mCountry;
		private String mZipCode;
		private String mCity;
		private String mStreet;
		private ArrayList<DeliveryObject> mDeliveryList;
		
		/**
		 * Protected so that VatAddress can replace it with a VAT number from another source.
		 */
		protected String mVat;
		
		public Address(AddressObject data, ArrayList<DeliveryObject> deliveryList)
		{
			mAddressNumber = data.getAddressNumber();
			mCustomerName = data.getCustomerName();
			mCountry = data.getCountry();
			mZipCode = data.getZipCode();
			mCity = data.getCity();
			mStreet = data.getStreet();
			
			// The delivery list is copied, and an empty list is used in place of null, so
			// getDeliveryList never returns null.
			if ( deliveryList != null ){
				mDeliveryList = new ArrayList<DeliveryObject>(deliveryList.size());
				mDeliveryList.addAll(deliveryList);
			} else {
				mDeliveryList = new ArrayList<DeliveryObject>(0);
			}
			
			mVat = data.getVatNumber();
		}

		public String getAddressNumber()
		{
			return mAddressNumber;
		}
		
		public String getName()
		{
			return mCustomerName;
		}
		
		public String getCountry()
		{
			return mCountry;
		}
		
		public String getZipCode()
		{
			return mZipCode;
		}
		
		public String getCity()
		{
			return mCity;
		}
		
		public String getStreet()
		{
			return mStreet;
		}
		
		public ArrayList<DeliveryObject> getDeliveryList()
		{
			return mDeliveryList;
		}
		
		public boolean hasVat()
		{
			return mVat != null && mVat.length() > 0;
		}
		
		public String getVat()
		{
			return mVat;
		}
		
		@Override
		public boolean equals(Object o)
		{
			// Also equal to a String holding the same address number; other types fall back to
			// identity.
			if ( o instanceof Order.Address )
				return this.mAddressNumber.equals(((Order.Address) o).getAddressNumber());
			
			if ( o instanceof String )
				return ((String) o).equals(this.mAddressNumber);
			
			return super.equals(o);
		}
		
		@Override
		public String toString()
		{
			StringBuilder result = new StringBuilder();
			
			result.append(getName()).append(" (").append(getAddressNumber()).append(")").append("\n");
			result.append(getStreet()).append("\n");
			
			// Builds three lines: name with number, street, then zip, city and the country's name
			// in the default locale's language, all upper-cased. Example: country code DE under an
			// English locale ends the text with ", GERMANY".
			Locale systemLocale = Locale.getDefault();
			Locale country = new Locale(systemLocale.getLanguage(), getCountry());
			String countryName = country.getDisplayCountry();
			
			result.append(getZipCode()).append(" ").append(getCity()).append(", ").append(countryName);
			
			return result.toString().toUpperCase();
		}
	}
	
	/**
	 * Address used as invoice payer, pairing the payer address with one VAT number and, for EU VAT
	 * numbers, its country; it has no delivery options.
	 */
	public static class VatAddress extends Address
	{
		private static final long serialVersionUID = 0x1L;
		
		private String mVatCountry;
		
		public VatAddress(AddressObject data, String vat)
		{
			this(data, vat, null);
		}
		
		public VatAddress(AddressObject data, String vat, String vatCountry)
		{
			super(data, null);
			// Replaces the VAT number taken from the address with the supplied one.
			mVat = vat;
			if ( vatCountry != null ){
				mVatCountry = vatCountry;
			}
		}
		
		/**
		 * True only for entries built with a non-empty country, which are the per-country VAT
		 * entries from getAddresses.
		 */
		public boolean isVatEU()
		{
			return getVatCountry().length() > 0;
		}
		
		public String getVatCountry()
		{
			return mVatCountry != null ? mVatCountry : "";
		}
		
		@Override
		public String toString()
		{
			String vat = getVat();
			
			// Appends the VAT number on its own line, not upper-cased, after the upper-cased
			// address text.
			if ( vat != null && vat.length() > 0 ){
				StringBuilder result = new StringBuilder();
				result.append(super.toString()).append("\n");
				result.append(vat);
				
				return result.toString();
			}
			
			return super.toString();
		}
	}
}
