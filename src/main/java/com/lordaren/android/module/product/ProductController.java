/*
 * Shows a single product's detail screen, opened with a Bundle from the static factories that
 * record the source (catalogue, parking, order or unknown) and either a full ProductObject or only
 * its symbol. onCreate reads that bundle, or the saved state, and shows the product at once or
 * fetches it with ProductLoaderTask. It then fills prices, parameters and attachments from saved
 * state when present, or starts background tasks for them, and always fetches stock. Each task
 * passes its result on the UI thread to one of the overloaded updateView methods, which stores it
 * in a field that onSaveInstanceState writes back under the same keys. The source value decides,
 * in dispatchActionMode, which option, order-info and delivery-plan fragments are placed into the
 * layout.
 */
package com.lordaren.android.module.product;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.BaseController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.ApiConnector.ProductPriceList;
import com.lordaren.android.util.SaveInstanceStateUtils;
import com.lordaren.android.view.ProductStatusView;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.DeliveryTimeObject;
import eu.lordaren.api.response.object.FileObject;
import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.ParameterObject;
import eu.lordaren.api.response.object.ParkingProductObject;
import eu.lordaren.api.response.object.PriceObject;
import eu.lordaren.api.response.object.PriceTypeObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

/**
 * Activity-style controller whose fields cache the loaded pieces so they can be written to and
 * read back from the instance state Bundle.
 */
public class ProductController extends BaseController {
	private static final String TAG = "Controller/Product";
	
	/**
	 * Kept in bundles as its ordinal and turned back with Source.values()[ordinal] in onCreate, so
	 * reordering or inserting constants changes what an already saved bundle maps to.
	 */
	private enum Source{
		UNKNOWN, CATALOGUE, PARKING, ORDER
	};
	
	/**
	 * Set only by attachDataToView; it stays null while a product given only by symbol is still
	 * loading, which onPostResume checks before reloading stock.
	 */
	private ProductObject mProduct;
	/**
	 * Last attachments, prices and parameters shown; null until the matching updateView runs, and
	 * saved as-is in onSaveInstanceState.
	 */
	private FileObject mProductAttachments;
	private ProductPriceList mProductPrices;
	private ArrayList<ParameterObject> mProductParameters;
	/**
	 * Read from the bundle in onCreate; chooses the fragments in dispatchActionMode and whether
	 * mProduct is cast to OrderLineObject.
	 */
	private Source mCreatedFrom;
	/**
	 * Holds the ParkingProductObject for PARKING or the OrderLineObject for ORDER;
	 * dispatchActionMode casts it by mCreatedFrom, so the two must match.
	 */
	private Parcelable mExtras;
	/**
	 * Stays 0 unless the bundle came from fromOrder(OrderLineObject, int); handed to
	 * ProductInOrder.
	 */
	private int mOrderLineCount;
	/**
	 * Fragments chosen by dispatchActionMode; a null one means its layout container is hidden.
	 */
	private Fragment mOrderInfo;
	private Fragment mOptions;
	private Fragment mOrderDeliveryPlan;
	
	/**
	 * These keys are shared by the factory bundles and onSaveInstanceState, so onCreate reads a
	 * fresh launch and a recreation the same way.
	 */
	private final static String PARAM_SYMBOL="symbol";
	private static final String PARAM_CREATED_FROM = "created-from";
	private static final String PARAM_PRODUCT = "product";
	private static final String PARAM_EXTRAS = "extras";
	private static final String PARAM_PRODUCT_ATTACHMENTS = "product-attachemnts";
	private static final String PARAM_ORDER_LINE_COUNT = "order-line-count";
	private static final String PARAM_PRODUCT_PARAMETERS = "product-parameters";
	private static final String PARAM_PRODUCT_PRICES = "product-prices";
	
	/**
	 * Get bundle for creating Controller for a product of unknown source.<br>
	 * This variant of from() does not use ProductObject as extra.<br>
	 * Side effect is that after opening controller needs to load more product data
	 * before it can be displayed.
	 * @param productSymbol
	 * @return
	 */
	public static Bundle from(String productSymbol){
		// Symbol-only bundle: onCreate has no product to show and starts ProductLoaderTask first.
		return from(Source.UNKNOWN, productSymbol);
	}
	/**
	 * Get bundle for creating Controller for a product of unknown source.<br>
	 * Unlike from(String) you can pass ProductObject.
	 * @param product
	 * @return
	 */
	public static Bundle from(ProductObject product){
		return from(Source.UNKNOWN, product);
	}
	
	/**
	 * Get bundle for creating Controller for a product opened from catalogue.<br>
	 * This variant of fromCatalogue() does not use ProductObject as extra.<br>
	 * Side effect is that after opening controller needs to load more product data
	 * before it can be displayed.
	 * @param productSymbol
	 * @return
	 */
	public static Bundle fromCatalogue(String productSymbol){
		return from(Source.CATALOGUE, productSymbol);
	}
	/**
	 * Get bundle for creating Controller for a product opened from catalogue.<br>
	 * Unlike fromCatalogue(String) you can pass ProductObject.
	 * @param product
	 * @return
	 */
	public static Bundle fromCatalogue(ProductObject product){
		return from(Source.CATALOGUE, product);
	}
	/**
	 * Get bundle for creating Controller for a product opened from parking.<br>
	 * The ParkingProductObject is passed as extra.
	 * @param parkingProduct
	 * @return
	 */
	public static Bundle fromParking(ParkingProductObject parkingProduct){
		// The parking product is stored twice, as the displayed product and as the extra that
		// ProductInParking gets in dispatchActionMode.
		Bundle bundle =  from(Source.PARKING, parkingProduct);
		bundle.putParcelable(PARAM_EXTRAS, parkingProduct);
		return bundle;
	}
	/**
	 * Get bundle for creating Controller for a product opened from an order.<br>
	 * The OrderLineObject is passed as extra.
	 * @param orderLine
	 * @return
	 */
	public static Bundle fromOrder(OrderLineObject orderLine){
		// The order line is stored both as the product and as the extra; because of this,
		// attachDataToView can cast mProduct to OrderLineObject when the source is ORDER.
		Bundle bundle =  from(Source.ORDER, orderLine);
		bundle.putParcelable(PARAM_EXTRAS, orderLine);
		return bundle;
	}
	/**
	 * Get bundle for creating Controller for a product opened from an order.<br>
	 * The OrderLineObject is passed as extra. Additionally the number of lines
	 * in the order is passed.
	 * @param orderLine
	 * @param orderLineCount
	 * @return
	 */
	public static Bundle fromOrder(OrderLineObject orderLine, int orderLineCount){
		// Same bundle as fromOrder(OrderLineObject) plus the line count later given to
		// ProductInOrder.
		Bundle bundle = fromOrder(orderLine);
		bundle.putInt(PARAM_ORDER_LINE_COUNT, orderLineCount);
		return bundle;
	}
	
	/**
	 * Proxy method for creating bundle out of values and creation source<br>
	 * mCreatedFrom controls which extra Object is expected and which mOptions
	 * fragments to show.
	 * @param createdFrom - source the controller is opened from
	 * @param productSymbol - symbol of displayed product
	 * @return Bundle configured for use for ProductController
	 */
	protected static Bundle from(Source createdFrom, String productSymbol){
		Bundle bundle = new Bundle();
		// Example: CATALOGUE is written as 1 and read back as Source.values()[1].
		bundle.putInt(PARAM_CREATED_FROM, createdFrom.ordinal());
		bundle.putString(PARAM_SYMBOL, productSymbol);
		return bundle;
	}
	/**
	 * Proxy method for creating bundle out of values and creation source<br>
	 * mCreatedFrom controls which extra Object is expected and which mOptions
	 * fragments to show.
	 * @param createdFrom - source the controller is opened from
	 * @param product - displayed product
	 * @return Bundle configured for use for ProductController
	 */
	protected static Bundle from(Source createdFrom, ProductObject product){
		// Carries the full product, so onCreate can fill the view without a network call.
		Bundle bundle =  new Bundle();
		bundle.putInt(PARAM_CREATED_FROM, createdFrom.ordinal());
		bundle.putParcelable(PARAM_PRODUCT, product);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below or in attachDataToView.
		setContentView(R.layout.controller_product_layout);
		String productSymbol;
		
		// On a first launch there is no saved state, so the factory bundle from the intent is
		// used; after recreation the saved state already holds the same keys.
		if(savedInstanceState == null)
			savedInstanceState  = getIntent().getExtras();
		
		// Neither a saved state nor intent extras: the screen cannot know what to show.
		if(savedInstanceState == null)
			throw new IllegalArgumentException();
		
		// Without the source the fragments and casts below cannot be chosen, so creation stops.
		if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_CREATED_FROM, savedInstanceState) == false)
			throw new IllegalArgumentException("created-from is not set");
		
		// The empty statement is the accepted branch; creation continues only if a symbol or a
		// product is present.
		if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_SYMBOL, savedInstanceState) 
				|| SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_PRODUCT, savedInstanceState));
		else
			throw new IllegalArgumentException("product or symbol is not set");
		
		// Example: a stored 3 gives ORDER; a number outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		mCreatedFrom = Source.values()[savedInstanceState.getInt(PARAM_CREATED_FROM)];
		
		// Only the parking and order factories put an extra; for other sources mExtras stays null.
		if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_EXTRAS, savedInstanceState))
			mExtras = savedInstanceState.getParcelable(PARAM_EXTRAS);
		
		if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_ORDER_LINE_COUNT, savedInstanceState))
			mOrderLineCount = savedInstanceState.getInt(PARAM_ORDER_LINE_COUNT);
		
		/*
		 * If ProductObject is passed in savedInstanceState use it's data to display initial
		 * product informations in controller.<br>
		 * Otherwise usage of from(String) requires background ProductLoaderTask for load 
		 * product data.
		 */
		if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_PRODUCT, savedInstanceState)){
			// A product given directly is shown at once, so mProduct is already set when the
			// not-in-offer check below runs.
			ProductObject product = savedInstanceState.getParcelable(PARAM_PRODUCT);
			productSymbol = product.getSymbol();
			attachDataToView(product);
		}else{
			// Symbol-only path: mProduct stays null until ProductLoaderTask finishes, so the check
			// below takes the visible branch here.
			productSymbol = savedInstanceState.getString(PARAM_SYMBOL);
			new ProductLoaderTask().execute(productSymbol);
		}
		// Set from the symbol so a title is shown even before the product arrives;
		// attachDataToView sets it again.
		mActionBar.setTitle(productSymbol);
		
		/*
		 * For products not in offer hide extended informations; a product still loading is
		 * checked when ProductLoaderTask attaches it.
		 */
		if(mProduct != null && mProduct.is(ProductObject.Status.NOT_IN_OFFER)){
			// Nothing under extended_info is loaded for a product that is not in the offer.
			findViewById(R.id.extended_info).setVisibility(View.GONE);
		}else{
			findViewById(R.id.extended_info).setVisibility(View.VISIBLE);
			/*
			 * Reuse data kept in the saved state, otherwise load it in background.
			 * Stock is always reloaded.
			 */
			if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_PRODUCT_PRICES, savedInstanceState)){
				ProductPriceList prices = savedInstanceState.getParcelable(PARAM_PRODUCT_PRICES);
				// Restored prices go straight to the view without a network request.
				updateView(prices);
			}else{
				new ProductPricesLoaderTask().execute(productSymbol);
			}
			
			new ProductStockLoaderTask().execute(productSymbol);
			
			if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_PRODUCT_PARAMETERS, savedInstanceState)){
				ArrayList<ParameterObject> parameters = savedInstanceState.getParcelableArrayList(PARAM_PRODUCT_PARAMETERS);
				// Wrapped so the call resolves to the ProductParameters overload of updateView.
				updateView(new ProductParameters(parameters));
			}else{
				new ProductParametersLoaderTask().execute(productSymbol);
			}
			
			if(SaveInstanceStateUtils.isContainsNonNullProperty(PARAM_PRODUCT_ATTACHMENTS, savedInstanceState)){
				// Attachments are kept as Serializable rather than Parcelable, matching
				// putSerializable in onSaveInstanceState.
				updateView((FileObject) savedInstanceState.getSerializable(PARAM_PRODUCT_ATTACHMENTS));
			}else{
				new ProductAttachemntsLoaderTask().execute(productSymbol);
			}
		}
		
		/*
		 * Hide product details when opened from an order
		 */
		if(this.mCreatedFrom.equals(Source.ORDER)){
			findViewById(R.id.show_product_details_title).setVisibility(View.GONE);
			findViewById(R.id.show_product_details).setVisibility(View.GONE);
			// Order views hide extended_info after the loaders above were started; their results
			// still fill the hidden views.
			findViewById(R.id.extended_info).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Skipped while the product is still loading by symbol, since the symbol to query is not
		// known from mProduct yet.
		if(mProduct != null){
			((TextView) findViewById(R.id.product_stock)).setText("");
			// The old stock text is cleared first so a stale number is not shown during the
			// reload; with a product passed in, onCreate has already started one stock task as
			// well.
			new ProductStockLoaderTask().execute(mProduct.getSymbol());
		}
	}

	@Override
	public void onCustomerDataChange() {
		// Prices are requested again when the customer changes; this uses mProduct, so it needs
		// the product to be attached.
		new ProductPricesLoaderTask().execute(mProduct.getSymbol());
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.share, menu);
	    // The share item is added first; the base class then adds its own items.
	    return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
			case R.id.action_share:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// Shares the product's information page as plain text through the system chooser.
				shareIntent.putExtra(Intent.EXTRA_TEXT, mProduct.getProductInformationPage());
				startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
				break;
			default:
				// Any item other than share is left to the base controller.
				result = super.onOptionsItemSelected(item);
				break;
	    }
	    return result;
	}

	/**
	 * The annotation covers display.getSize, which is called only behind the SDK check below.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void attachDataToView(ProductObject product) {
		// A null product is rejected before any view is touched.
		if(product == null)
			throw new NullPointerException();
		else
			this.mProduct = product;
		
		/*
		 * Setup product big photo popup if needed
		 */
		if(this.mProduct.getPhoto().length() > 0){
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				// The shorter screen side is used so the size is the same in portrait and
				// landscape.
				screenWidth = Math.min(size.x, size.y);
			} else {
				screenWidth = Math.min(display.getWidth(), display.getHeight());
			}
			// Example: a 720 x 1280 screen gives min 720, and 720 * 0.6 = 432 px as the maximum
			// thumbnail width.
			screenWidth = Math.round(screenWidth * 0.6f);
			final ImageView thumb = (ImageView) findViewById(R.id.thumb);
			
			// The cap is raised only when 60% of the screen is wider than the current thumbnail;
			// before the first layout pass getWidth() returns 0, so on the onCreate path it
			// applies whenever the computed width is positive.
			if(screenWidth > thumb.getWidth()){
				thumb.setAdjustViewBounds(true);
				thumb.setMaxWidth(screenWidth);
			}
			
			App.fetchRemoteImage(thumb, this.mProduct.getPhoto(), true);
			thumb.setClickable(true);
			// Tapping the thumbnail opens ProductImageController with the whole product as a
			// Parcelable.
			thumb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ProductImageController.class);
					intent.putExtra(PARAM_PRODUCT, (Parcelable) mProduct);
					startActivity(intent);
				}
			});
			// The expand hint is shown only when a photo exists to open.
			findViewById(R.id.action_expand).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.action_expand).setVisibility(View.GONE);
		}
		
		/*
		 * Setup product general view data
		 */
		String productDetail = this.mProduct.getDescription();
		((TextView) findViewById(R.id.product_description)).setText(Html.fromHtml(productDetail));
		
		productDetail = this.mProduct.getCustomerSymbol();
		// An empty customer symbol hides its whole row.
		if(productDetail != null && productDetail.length() > 0){
			((TextView) findViewById(R.id.product_customer_symbol)).setText(productDetail);
			findViewById(R.id.product_customer_symbol_row).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.product_customer_symbol_row).setVisibility(View.GONE);
		}
		
		productDetail = this.mProduct.getSymbol();
		mActionBar.setTitle(productDetail);
		((TextView) findViewById(R.id.product_symbol)).setText(productDetail);
		
		productDetail = this.mProduct.getOriginalSymbol();
		// Unlike the customer symbol, an empty original symbol, category or producer leaves the
		// view's layout text and keeps the row visible.
		if(productDetail != null && productDetail.length() > 0)
			((TextView) findViewById(R.id.product_original_symbol)).setText(productDetail);
		
		productDetail = this.mProduct.getCategory();
		if(productDetail != null && productDetail.length() > 0)
			((TextView) findViewById(R.id.product_category)).setText(productDetail);
		
		productDetail = this.mProduct.getProducer();
		if(productDetail != null && productDetail.length() > 0){
			// The producer also becomes the action bar subtitle next to the symbol title.
			mActionBar.setSubtitle(productDetail);
			((TextView) findViewById(R.id.product_producer)).setText(productDetail);
		}
		
		// Minimum amount and multiples are both shown with the product's unit through
		// Format.formatStock.
		productDetail = Format.formatStock(this.mProduct.getMinAmount(), 
				this.mProduct.getUnit());
		((TextView) findViewById(R.id.product_minimal_amount)).setText(productDetail);
		
		productDetail = Format.formatStock(this.mProduct.getMultiples(), 
				this.mProduct.getUnit());
		((TextView) findViewById(R.id.product_multiply)).setText(productDetail);
		
		// The sticker and both status views are set GONE every time; this method does not make the
		// status views visible again itself.
		ImageView promoSticker = (ImageView)findViewById(R.id.product_promo);
		promoSticker.setVisibility(View.GONE);
		ProductStatusView productStatusView = (ProductStatusView) findViewById(R.id.product_status);
		productStatusView.setVisibility(View.GONE);
		ProductStatusView secondProductStatusView = (ProductStatusView) findViewById(R.id._product_status);
		secondProductStatusView.setVisibility(View.GONE);
		
		List<ProductObject.Status> productStatusList = this.mProduct.getStatusList();
		if(productStatusList.size() > 0){
			// A resource id of 0 means there is no sticker image for the product's statuses.
			int promoResId = this.mProduct.getResIdForStatus();
			if(promoResId != 0){
				promoSticker.setImageResource(promoResId);
				promoSticker.setVisibility (View.VISIBLE);
			}else{
				promoSticker.setVisibility (View.GONE);
			}
			productStatusView.setStatusList(productStatusList);
			secondProductStatusView.setStatusList(productStatusList);
		}
		
		Button deliveryTimeCheckButton = (Button) findViewById(R.id.check_product_delivery_time);
		// The delivery check screen gets the product and, when it can be read, the amount typed on
		// this screen.
		deliveryTimeCheckButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View oV) {
				Intent intent = new Intent(getApplicationContext(), ProductDeliveryTimeCheckController.class);
				intent.putExtra(PARAM_PRODUCT, (Parcelable) mProduct);
				
				// The field is looked up as amount first and then as quantity, so whichever one
				// the current layout holds is used.
				EditText amount = null;
				
				if(amount == null)
					amount = (EditText) findViewById(R.id.amount);
				if(amount == null)
					amount = (EditText) findViewById(R.id.quantity);
				
				if(amount != null) {
					String amountString = amount.getText().toString();
					if(amountString.length() > 0){
						try {
							// Text that is not a whole number, such as "12a" or a value beyond int
							// range, throws NumberFormatException; it is ignored and the check
							// opens without a quantity.
							int amountInt = Integer.valueOf(amountString);
							intent.putExtra("quantity", amountInt);
						} catch (NumberFormatException e) {}
					}
				}
					
				startActivity(intent);
			}
		});
		
		// Valid because fromOrder stores the OrderLineObject as the product.
		if(this.mCreatedFrom.equals(Source.ORDER)){
			ArrayList<DeliveryTimeObject> completness = ((OrderLineObject)this.mProduct).getAmountByDateList();
			// Exactly one AVAILABLE entry leaves the button as it is; an empty list, two entries
			// or one entry with another status gives the button a tinted background.
			if(completness.size() == 1 && completness.get(0).getStatus().equals(DeliveryTimeObject.DeliveryTimeStatus.AVAILABLE)){
			}else{
				deliveryTimeCheckButton.setBackgroundColor(Color.parseColor("#ddf0f048"));
			}
		}
		
		// Runs last because the CATALOGUE case builds its fragment from mProduct.
		dispatchActionMode();
	}

	/**
	 * Chooses the fragments for the source and then shows or hides each of the three containers to
	 * match.
	 */
	private void dispatchActionMode() {
		switch (this.mCreatedFrom) {
			case CATALOGUE:
				// Catalogue and parking set only mOptions; mOrderInfo and mOrderDeliveryPlan keep
				// their values, which start as null.
				this.mOptions = ProductInCatalogue.newInstance(mProduct);
				break;
			case ORDER:
				// Needs mExtras to hold the OrderLineObject that fromOrder put there.
				OrderLineObject orderLine = (OrderLineObject) this.mExtras;
				this.mOrderInfo = ProductInOrderInfo.newInstance(orderLine);
				// Example: [AVAILABLE] or [] gives no plan, while [AVAILABLE, another entry] or
				// one non-AVAILABLE entry gives a plan; an empty list therefore tints the delivery
				// button but shows no plan.
				if(orderLine.getAmountByDateList().size() > 0){
					if(orderLine.getAmountByDateList().size() == 1 
							&& orderLine.getAmountByDateList().get(0).getStatus().equals(DeliveryTimeObject.DeliveryTimeStatus.AVAILABLE)){
						this.mOrderDeliveryPlan = null;
					}else{
						this.mOrderDeliveryPlan = ProductInOrderDeliveryPlan.newInstance(orderLine);
					}
				}else{
					this.mOrderDeliveryPlan = null;
				}
				
				this.mOptions = ProductInOrder.newInstance(orderLine, this.mOrderLineCount);
				break;
			case PARKING:
				this.mOptions = ProductInParking.newInstance((ParkingProductObject) this.mExtras);
				break;
			default:
				// Unknown source: all three containers end up hidden.
				this.mOrderInfo = null;
				this.mOrderDeliveryPlan = null;
				this.mOptions = null;
				break;
		}
		
		View optionsLayout = findViewById(R.id.order_delivery_plan);
		// replace rather than add, so a second call swaps the fragment instead of stacking a new
		// one on top.
		if(this.mOrderDeliveryPlan != null){
			optionsLayout.setVisibility(View.VISIBLE);
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.order_delivery_plan, this.mOrderDeliveryPlan);
			mFragmentTransaction.commit();
		}else{
			optionsLayout.setVisibility(View.GONE);
		}
		
		optionsLayout = findViewById(R.id.order_info);
		if(this.mOrderInfo != null){
			optionsLayout.setVisibility(View.VISIBLE);
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.order_info, this.mOrderInfo);
			mFragmentTransaction.commit();
		}else{
			optionsLayout.setVisibility(View.GONE);
		}
		
		optionsLayout = findViewById(R.id.options);
		if(this.mOptions != null){
			optionsLayout.setVisibility(View.VISIBLE);
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.options, this.mOptions);
			mFragmentTransaction.commit();
		}else{
			optionsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the full product for a symbol-only bundle while a loading indicator is shown.
	 */
	private class ProductLoaderTask extends AsyncTask<String, Void, ProductObject>{
		private LoadingIndicator mLoadingDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.mLoadingDialog = LoadingIndicator.newInstance(mContext);
			this.mLoadingDialog.show();
		}
		
		@Override
		protected ProductObject doInBackground(String... params) {
			// Runs off the UI thread; only the symbol passed to execute is used.
			return ApiConnector.getInstance(mContext).getProductData(params[0]);
		}
		
		@Override
		protected void onPostExecute(ProductObject result) {
			super.onPostExecute(result);
			attachDataToView(result);
			// onCreate already chose extended_info's visibility before the product was known, so a
			// not-in-offer product hides it here.
			if(mProduct.is(ProductObject.Status.NOT_IN_OFFER)){
				findViewById(R.id.extended_info).setVisibility(View.GONE);
			}
			// Errors from dismissing the indicator are ignored, for example when the screen has
			// already gone.
			try{
				this.mLoadingDialog.dismiss();
				this.mLoadingDialog = null;
			}catch(Exception e){}
		}
	}
	
	private class ProductAttachemntsLoaderTask extends AsyncTask<String, Void, FileObject>{

		@Override
		protected FileObject doInBackground(String... params) {
			return ApiConnector.getInstance(mContext).getProductAttachments(params[0]);
		}
		
		@Override
		protected void onPostExecute(FileObject result) {
			super.onPostExecute(result);
			// The result is dropped when isControllerWasPaused is set; the next onCreate or a
			// later reload fetches it again.
			if(!isControllerWasPaused){
				updateView(result);
			}
		}
	}
	
	/**
	 * The count is photos plus documents, with a null list counting 0; for example 3 photos and no
	 * document list give 3.
	 */
	private void updateView(FileObject result) {
		this.mProductAttachments = result;
		int attachmentsCount = 0;
		if(result != null){
			if(result.getPhotoList() != null)
				attachmentsCount += result.getPhotoList().size();
			if(result.getDocumentList() != null)
				attachmentsCount += result.getDocumentList().size();
		}
		
		Button productAttachments = (Button) findViewById(R.id.show_product_attachments);
		productAttachments.setText(getString(R.string.section_product_attachments_X, attachmentsCount));
		
		// The button is enabled and given a listener only here; with 0 attachments it keeps the
		// enabled state it already had.
		if(attachmentsCount > 0){
			productAttachments.setEnabled(true);
			productAttachments.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ProductAttachmentsController.class);
					intent.putExtra(PARAM_PRODUCT, (Parcelable) mProduct);
					// The whole FileObject is passed on, so the attachments screen does not need
					// to request it again.
					intent.putExtra("product-attachments", mProductAttachments);
					startActivity(intent);
				}
			});
		}
	}
	

	/**
	 * Loads the parameter list; an already saved list is used instead when present.
	 */
	private class ProductParametersLoaderTask extends AsyncTask<String, Void, ArrayList<ParameterObject>>{

		@Override
		protected ArrayList<ParameterObject> doInBackground(String... params) {
			return ApiConnector.getInstance(mContext).getProductParameters(params[0]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<ParameterObject> result) {
			super.onPostExecute(result);
			if(!isControllerWasPaused){
				updateView(new ProductParameters(result));
			}
		}
	}
	
	/**
	 * The count in the label is the list size; a restored or loaded empty list gives 0 and no
	 * click handler.
	 */
	private void updateView(ProductParameters result) {
		this.mProductParameters = result.getList();
		Button productParameters = (Button) findViewById(R.id.show_product_parameters);
		productParameters.setText(getString(R.string.section_product_parameters_X, this.mProductParameters.size()));
		
		if(this.mProductParameters.size() > 0){
			productParameters.setEnabled(true);
			productParameters.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ProductParametersController.class);
					intent.putExtra(PARAM_PRODUCT, (Parcelable) mProduct);
					// The list is handed on under the same key used for saving, together with the
					// product.
					intent.putExtra(PARAM_PRODUCT_PARAMETERS, mProductParameters);
					startActivity(intent);
				}
			});
		}
	}	
	/**
	 * Wraps the list so it has its own updateView overload.
	 */
	private class ProductParameters{
		private ArrayList<ParameterObject> mList;
		public ProductParameters(ArrayList<ParameterObject> raw) {
			this.mList = raw;
		}
		public ArrayList<ParameterObject> getList(){
			return this.mList;
		}
	}
	
	/**
	 * Shows an indeterminate spinner in the price table until the prices arrive.
	 */
	private class ProductPricesLoaderTask extends AsyncTask<String, Void, ProductPriceList>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Old rows are removed first so only the spinner is shown while loading.
			TableLayout priceTable = (TableLayout) findViewById(R.id.product_prices);
			if(priceTable.getChildCount() > 0)
				priceTable.removeAllViews();
			ProgressBar progress = new ProgressBar(mContext);
			progress.setIndeterminate(true);
			priceTable.addView(progress);
		}
		
		@Override
		protected ProductPriceList doInBackground(String... params) {
			return ApiConnector.getInstance(mContext).getProductPrices(params[0]);
		}
		
		@Override
		protected void onPostExecute(ProductPriceList result) {
			super.onPostExecute(result);
			// A null result leaves the spinner in place; a paused flag also skips the update.
			if(result != null && !isControllerWasPaused){
				updateView(result);
			}
		}
	}
	
	/**
	 * Stores the list for saving, labels it gross or net, then rebuilds the table in one of three
	 * layouts.
	 */
	private void updateView(ProductPriceList result){
		this.mProductPrices = result;
		String priceTypeString;
		
		if(result.getPriceType().equals(PriceTypeObject.GROSS))
			priceTypeString = getString(R.string.label_gross);
		else	
			priceTypeString = getString(R.string.label_net);
		
		((TextView)findViewById(R.id.product_prices_type)).setText(getString(R.string.section_product_prices_X, priceTypeString));
		
		// Removes the spinner or any previous table before new rows are added.
		TableLayout priceTable = (TableLayout) findViewById(R.id.product_prices);
		if(priceTable.getChildCount() > 0)
			priceTable.removeAllViews();
		
		// An empty list leaves the table empty, with only the gross or net label set.
		if(result == null || result.size() == 0)
			return;
		
		// Discount rows take priority: any discount row selects the three-row discount table, else
		// any special row selects red prices, else the plain table is used.
		final boolean DISPLAY_SPECIAL = isAnySpecial(result);
		final boolean DISPLAY_PROMO = isAnyDiscount(result);
		
		if(DISPLAY_PROMO){
			setupPricesDiscount(result, priceTable);
		}else{
			if(DISPLAY_SPECIAL){
				setupPricesSpecial(result, priceTable);
			}else{
				setupPricesNormal(result, priceTable);
			}
		}
		
		// The rows were added outside a layout pass, so the table is asked to measure again.
		priceTable.requestLayout();
	}
	
	/**
	 * Builds two rows, amounts and prices, each with a bold header cell and then one column per
	 * price tier; example: tiers for 1 and 10 units give headers followed by "1+" and "10+" above
	 * their formatted prices.
	 */
	private void setupPricesNormal(ProductPriceList prices,TableLayout priceTable){
		TableRow uomRow = new TableRow(mContext);
		uomRow.setBackgroundColor(Color.parseColor("#dddddd"));
		TableRow priceRow = new TableRow(mContext);
		priceRow.setBackgroundColor(Color.parseColor("#bbbbbb"));
		
		TextView amountTextView;
		TextView priceTextView;
		
		int padding_half= getResources().getDimensionPixelOffset(R.dimen.PaddingHalf);
		amountTextView	= new TextView(mContext);
		
		amountTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
		amountTextView.setTypeface(null, Typeface.BOLD);
		amountTextView.setText(getResources().getString(R.string.label_product_prices_amount_X, Format.formatUnit(prices.getUnit())) + ":");
		uomRow.addView(amountTextView);
		
		priceTextView 	= new TextView(mContext);
		
		priceTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
		priceTextView.setTypeface(null, Typeface.BOLD);
		priceTextView.setText(getResources().getString(R.string.label_product_prices_price_X, Format.formatCurrency(prices.getCurrency()))+ ":");
		priceRow.addView(priceTextView);
		
		Iterator<PriceObject> i = prices.iterator();
		
		while(i.hasNext()){
			
			PriceObject row = i.next();
			amountTextView 	= new TextView(mContext);
			amountTextView.setText(String.valueOf(row.getAmount()) + "+");
			amountTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
			amountTextView.setGravity(Gravity.RIGHT);
			uomRow.addView(amountTextView);
			
			priceTextView 	= new TextView(mContext);
			priceTextView.setText(Format.formatPrice(row.getPriceValue()));
			priceTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
			priceTextView.setGravity(Gravity.RIGHT);
			priceRow.addView(priceTextView);
		}
		
		priceTable.addView(uomRow);
		priceTable.addView(priceRow);
	}
	
	/**
	 * Same layout as setupPricesNormal except that every price cell is red, used when any tier is
	 * special but none is a discount.
	 */
	private void setupPricesSpecial(ProductPriceList prices,TableLayout priceTable){
		TableRow uomRow = new TableRow(mContext);
		uomRow.setBackgroundColor(Color.parseColor("#dddddd"));
		TableRow priceRow = new TableRow(mContext);
		priceRow.setBackgroundColor(Color.parseColor("#bbbbbb"));
		
		TextView amountTextView;
		TextView priceTextView;
		
		int padding_half= getResources().getDimensionPixelOffset(R.dimen.PaddingHalf);
		amountTextView	= new TextView(mContext);
		
		amountTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
		amountTextView.setTypeface(null, Typeface.BOLD);
		amountTextView.setText(getResources().getString(R.string.label_product_prices_amount_X, Format.formatUnit(prices.getUnit())) + ":");
		uomRow.addView(amountTextView);
		
		priceTextView 	= new TextView(mContext);
		
		priceTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
		priceTextView.setTypeface(null, Typeface.BOLD);
		priceTextView.setText(getResources().getString(R.string.label_product_prices_price_X, Format.formatCurrency(prices.getCurrency()))+ ":");
		priceRow.addView(priceTextView);
		
		Iterator<PriceObject> i = prices.iterator();
		
		while(i.hasNext()){
			
			PriceObject row = i.next();
			amountTextView 	= new TextView(mContext);
			amountTextView.setText(String.valueOf(row.getAmount()) + "+");
			amountTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
			amountTextView.setGravity(Gravity.RIGHT);
			uomRow.addView(amountTextView);
			
			priceTextView 	= new TextView(mContext);
			priceTextView.setText(Format.formatPrice(row.getPriceValue()));
			priceTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
			priceTextView.setGravity(Gravity.RIGHT);
			priceTextView.setTextColor(Color.RED);
			priceRow.addView(priceTextView);
		}
		
		priceTable.addView(uomRow);
		priceTable.addView(priceRow);
	}
	
	/**
	 * Three rows: amounts, the base price struck through, and the current price in red beneath it
	 * for each tier.
	 */
	private void setupPricesDiscount(ProductPriceList prices,TableLayout priceTable){
		TableRow uomRow = new TableRow(mContext);
		uomRow.setBackgroundColor(Color.parseColor("#dddddd"));
		TableRow priceRow = new TableRow(mContext);
		priceRow.setBackgroundColor(Color.parseColor("#bbbbbb"));
		TableRow promoRow = new TableRow(mContext);
		promoRow.setBackgroundColor(Color.parseColor("#bbbbbb"));
		
		TextView amountTextView;
		TextView priceTextView;
		TextView promoTextView;
		
		int padding_half= getResources().getDimensionPixelOffset(R.dimen.PaddingHalf);
		amountTextView	= new TextView(mContext);
		
		amountTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
		amountTextView.setTypeface(null, Typeface.BOLD);
		amountTextView.setText(getResources().getString(R.string.label_product_prices_amount_X, Format.formatUnit(prices.getUnit())) + ":");
		uomRow.addView(amountTextView);
		
		priceTextView 	= new TextView(mContext);
		
		priceTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
		priceTextView.setTypeface(null, Typeface.BOLD);
		priceTextView.setText(getResources().getString(R.string.label_product_prices_price_X, Format.formatCurrency(prices.getCurrency()))+ ":");
		priceRow.addView(priceTextView);
		
		promoTextView 	= new TextView(mContext);
		
		promoTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
		promoTextView.setTypeface(null, Typeface.BOLD);
		promoTextView.setText(getResources().getString(R.string.label_product_prices_new_price, Format.formatCurrency(prices.getCurrency())));
		promoRow.addView(promoTextView);
		
		Iterator<PriceObject> i = prices.iterator();
		
		while(i.hasNext()){
			
			PriceObject row = i.next();
			amountTextView 	= new TextView(mContext);
			amountTextView.setText(String.valueOf(row.getAmount()) + "+");
			amountTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
			amountTextView.setGravity(Gravity.RIGHT);
			uomRow.addView(amountTextView);
			
			priceTextView 	= new TextView(mContext);
			// The struck-through row shows the base value, while the red row below shows the
			// current value.
			priceTextView.setText(Format.formatPrice(row.getPriceBaseValue()));
			priceTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
			priceTextView.setGravity(Gravity.RIGHT);
			// The strike-through flag is OR-ed in so the existing paint flags stay set.
			priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			priceRow.addView(priceTextView);
			
			promoTextView 	= new TextView(mContext);
			promoTextView.setText(Format.formatPrice(row.getPriceValue()));
			promoTextView.setPadding(padding_half, padding_half, padding_half, padding_half);
			promoTextView.setGravity(Gravity.RIGHT);
			promoTextView.setTextColor(Color.RED);
			promoRow.addView(promoTextView);
		}
		
		priceTable.addView(uomRow);
		priceTable.addView(priceRow);
		priceTable.addView(promoRow);
	}
	
	/**
	 * Stops at the first special tier; an empty list gives false.
	 */
	private boolean isAnySpecial(ProductPriceList result){
		boolean DISPLAY_SPECIAL = false;
		Iterator<PriceObject> i = result.iterator();
		while(i.hasNext()){
			PriceObject row = i.next();
			if(row.isSpecial() == true){
				DISPLAY_SPECIAL = true;
				break;
			}
		}
		return DISPLAY_SPECIAL;
	}
	/**
	 * Stops at the first discount tier; an empty list gives false.
	 */
	private boolean isAnyDiscount(ProductPriceList result){
		boolean DISPLAY_PROMO = false;
		Iterator<PriceObject> i = result.iterator();
		while(i.hasNext()){
			PriceObject row = i.next();
			if(row.isDiscount() == true){
				DISPLAY_PROMO = true;
				break;
			}
		}
		return DISPLAY_PROMO;
	}
	
	/**
	 * Reads stock each time the screen starts and on resume; it is never restored from saved
	 * state.
	 */
	private class ProductStockLoaderTask extends AsyncTask<String, Void, ProductStock>{

		@Override
		protected ProductStock doInBackground(String... params) {
			// The int from the API is wrapped so it reaches the ProductStock overload of
			// updateView.
			return new ProductStock(ApiConnector.getInstance(mContext).getProductStock(params[0]));
		}
		
		@Override
		protected void onPostExecute(ProductStock result) {
			super.onPostExecute(result);
			if(result != null && !isControllerWasPaused){
				updateView(result);
			}
		}
	}
	
	private void updateView(ProductStock stock) {
		// Formats with the product's unit, so mProduct must be attached by the time this runs.
		String stockString = Format.formatStock(stock.getStock(), this.mProduct.getUnit());
		((TextView) findViewById(R.id.product_stock)).setText(stockString);
	}
	/**
	 * Wraps the stock number so it has its own updateView overload.
	 */
	private class ProductStock{
		int mStock;
		public ProductStock(int stock) {
			this.mStock = stock;
		}
		public int getStock() {
			return mStock;
		}
	}
	
	/*
	 * Save instance state
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the keys onCreate reads; pieces that are still null are written as null, and
		// onCreate's non-null checks then send those pieces to their loader tasks again.
		super.onSaveInstanceState(outState);
		// Saved as an ordinal, matching how the factory bundles store it.
		outState.putInt(PARAM_CREATED_FROM, mCreatedFrom.ordinal());
		outState.putParcelable(PARAM_EXTRAS, this.mExtras);
		outState.putParcelable(PARAM_PRODUCT, this.mProduct);
		// A product still loading is loaded again from its symbol.
		outState.putString(PARAM_SYMBOL, getIntent().getStringExtra(PARAM_SYMBOL));
		// Saved with putSerializable, so onCreate must read it with getSerializable.
		outState.putSerializable(PARAM_PRODUCT_ATTACHMENTS, this.mProductAttachments);
		outState.putParcelableArrayList(PARAM_PRODUCT_PARAMETERS, this.mProductParameters);
		outState.putParcelable(PARAM_PRODUCT_PRICES, this.mProductPrices);
	}
}
