/*
 * Shows one order as a three-step pager (line list, metadata, checkout) with a header that has
 * step title, step counter and prev/next buttons. The order number must come from saved state or
 * the launching intent. The order itself either comes from there too or is fetched in reloadData
 * while a loading indicator is shown, and the pages are added in that indicator's onShow callback.
 * Each page change commits a modified order through saveOrderChanges, whose callback reloads the
 * order and rebuilds the pages. Two error flags, settable from outside, block step navigation
 * until reloadData clears them.
 */
package com.lordaren.android.module.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.module.BaseController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Order;
import com.lordaren.android.util.Utils;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

/**
 * Order module controller activity
 * 
 * 
 */
public class OrderController extends BaseController implements ViewPager.OnPageChangeListener {

  /**
   * Tab parameter name for Intent extras
   */
  public static final String PARAM_TAB = "tab";

  /**
   * Orders parameter name for Intent extras
   */
  public static final String PARAM_ORDER_NUMBER = "order-number";

  /**
   * Orders parameter name for Intent extras
   */
  private static final String PARAM_ORDER = "order";

  /**
   * Logger tag for debugging
   */
  private static final String TAG = "Controller/Orders/Details";

  /**
   * Local instance of tabs adapter
   */
  private TabsAdapter mTabsAdapter;

  /**
   * Local instance of order's ID
   */
  private String mOrderNumber;

  /**
   * Local instance of order's data
   */
  private Order mOrder;

  /**
   * Application's loading indicator view
   */
  private LoadingIndicator mLoading;

  /**
   * View pager object for multi-page switching
   */
  private ViewPager mViewPager;
  
  /**
   * Order step navigation controller's title text view
   */
  private TextView mOrderStepTitle;
  
  /**
   * Order step navigation controller's sub-title text view
   */
  private TextView mOrderStepSubtitle;
  
  /**
   * Order step navigation controller's 'Next' step button
   */
  private ImageButton mOrderNextStep;
  
  /**
   * Order step navigation controller's 'Prev' step button
   */
  private ImageButton mOrderPrevStep;
  
  /**
   * While this flag or mIsPaymentError is true, both step buttons show the empty-form error dialog
   * instead of moving; only reloadData resets them here.
   */
  private boolean mIsDeliveryError = false;
  
  private boolean mIsPaymentError = false;


  /**
   * Adds the current page so that code reading the intent sees the live tab. Before the pager has
   * laid out any children the extras are left unchanged, so onCreate still reads the tab that was
   * passed in.
   */
  @Override
  public Intent getIntent() {
    Intent intent = super.getIntent();
    if (mViewPager != null && mViewPager.getChildCount() > 0) {
      intent.putExtra(PARAM_TAB, mViewPager.getCurrentItem());
    }
    return intent;
  }
  
  /**
   * The callback reloads the order after the commit unless the activity is finishing, because
   * reloadData rebuilds the pager and may call finish itself.
   */
  public void saveOrderChanges() {
    Order.commitChanges(mContext, mOrder, new Runnable() {
      @Override
      public void run() {
        if (!isFinishing()) {
          reloadData();
        }
      }
    });
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // FLAG_SECURE keeps the window content out of screenshots and shows it blank in the
    // recent-apps list.
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_SECURE, 
        WindowManager.LayoutParams.FLAG_SECURE);

    // The returned connector is not kept; later code obtains it again through the same call.
    ApiConnector.getInstance(mContext);
    
    setContentView(R.layout.controller_order);
    
    mOrderStepTitle = (TextView) findViewById(R.id.step_title);
    mOrderStepSubtitle = (TextView) findViewById(R.id.step_subtitle);
    
    mOrderPrevStep = (ImageButton) findViewById(R.id.step_prev);
    mOrderPrevStep.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moving back is refused in the same way as moving forward while either error flag is set.
        if (mIsDeliveryError == false && mIsPaymentError == false) {
          mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        } else {
          OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
          errorMsg.setMessage(R.string.error_order_empty_form);
          errorMsg.show();
        }
      }
    });
    
    mOrderNextStep = (ImageButton) findViewById(R.id.step_next);
    mOrderNextStep.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsDeliveryError == false && mIsPaymentError == false) {
          mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        } else {
          OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
          errorMsg.setMessage(R.string.error_order_empty_form);
          errorMsg.show();
        }
      }
    });

    // The buttons' listeners only read mViewPager when clicked, so assigning it after registering
    // them is fine.
    mViewPager = (ViewPager) findViewById(R.id._view_pager);
    mViewPager.setOnPageChangeListener(this);

    // Saved state takes precedence over the intent, so a recreated activity gets back the number,
    // tab and order stored by onSaveInstanceState.
    Bundle extras = savedInstanceState;
    if (extras == null) {
      extras = this.getIntent().getExtras();
    }
    
    if ((extras != null) && (extras.containsKey(PARAM_ORDER_NUMBER))) {
      mOrderNumber = extras.getString(PARAM_ORDER_NUMBER);
    } else {
      // Without an order number the screen cannot load anything, so creation fails outright.
      throw new IllegalArgumentException();
    }

    // A missing order stays null here and is fetched in the loading indicator's onShow.
    if (extras.containsKey(PARAM_ORDER)) {
      mOrder = (Order) extras.getSerializable(PARAM_ORDER);
    } else {
      mOrder = null;
    }

    mActionBar.setIcon(R.drawable.ic_nav_orders);
    // The plain order number is the fallback title; when the order is known, a customer order
    // number takes the title and moves the order number into the subtitle.
    mActionBar.setTitle(mOrderNumber);
    if (mOrder != null) {
      if (mOrder.hasCustomerOrderNumber()) {
        mActionBar.setTitle(mOrder.getCustomerOrderNumber());
        mActionBar.setSubtitle(mOrder.getOrderNumber());
      } else {
        mActionBar.setTitle(mOrder.getOrderNumber());
      }
    }

    // The adapter attaches itself to the pager while it still has no tabs.
    mTabsAdapter = new TabsAdapter(this, mViewPager);

    int selected = 0;
    
    if (extras.containsKey(PARAM_TAB)) {
      selected = extras.getInt(PARAM_TAB);
    }
    
    mLoading = LoadingIndicator.newInstance(mContext);
    // Negative tabs are clamped to 0; the upper bound is checked after the tabs exist, so a stored
    // tab of 5 with three tabs selects nothing and the pager stays on page 0.
    final int selectedTab = selected < 0 ? 0 : selected;
    
    // Loading and page building run once the indicator is on screen, so it is visible while
    // reloadData fetches the order.
    mLoading.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        if (mOrder == null) {
          reloadData();
          // reloadData has finished the screen when the order can't be had: no pages then.
          if (isFinishing()) {
            mLoading.dismiss();
            return;
          }
        }

        // Tab order is fixed and defines the step numbers shown in the header, 1 to 3.
        mTabsAdapter.addTab(R.string.label_order_nav_item_list, OrderItemListFragment.class, null);
        mTabsAdapter.addTab(R.string.label_order_nav_metadata, OrderMetadataFragment.class, null);
        mTabsAdapter.addTab(R.string.label_order_nav_checkout, OrderCheckoutFragment.class, null);

        if (selectedTab < mTabsAdapter.getCount()) {
          // setCurrentItem reports no page change when the item is already current, as with tab 0,
          // so the header and buttons are filled here directly.
          onPageSelected(selectedTab);
          mViewPager.setCurrentItem(selectedTab);
        }
        
        mLoading.dismiss();
        // Clearing the field marks that the first load has been done.
        mLoading = null;
      }
    });
    
    mLoading.show();
  }

  @Override
  protected void onPause() {
    super.onPause();
    
    // Edits are committed on pause only when the activity is finishing; a pause that keeps the
    // activity alive saves nothing here.
    if (mOrder != null && (mOrder.isModified() && isFinishing())) {
      
      if (mOrder.hasCustomerOrderNumber()) {
        mActionBar.setTitle(mOrder.getCustomerOrderNumber());
        mActionBar.setSubtitle(mOrder.getOrderNumber());
      } else {
        mActionBar.setTitle(mOrder.getOrderNumber());
        mActionBar.setSubtitle(null);
      }

      saveOrderChanges();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(PARAM_ORDER_NUMBER, mOrderNumber);
    // Storing the serialized order lets onCreate skip the reload after recreation.
    outState.putInt(PARAM_TAB, mViewPager.getCurrentItem());
    outState.putSerializable(PARAM_ORDER, mOrder);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position) {
    // mTabs is the nested adapter's private list, readable from the outer class; position must be
    // below the tab count.
    TabsAdapter.TabInfo tabInfo = mTabsAdapter.mTabs.get(position);
    int tabs = mTabsAdapter.getCount();

    mOrderStepTitle.setText(tabInfo.title);
    // For position 1 of three tabs the counter gets the arguments 2 and 3.
    mOrderStepSubtitle.setText(getString(R.string.label_order_step, position + 1, tabs));
    
    // INVISIBLE rather than GONE hides the prev button on the first page without shifting the
    // header layout; the next button is handled the same way on the last page.
    if (position > 0) {
      mOrderPrevStep.setEnabled(true);
      mOrderPrevStep.setVisibility(View.VISIBLE);
    } else {
      mOrderPrevStep.setEnabled(false);
      mOrderPrevStep.setVisibility(View.INVISIBLE);
    }
    
    if (position < tabs - 1) {
      mOrderNextStep.setEnabled(true);
      mOrderNextStep.setVisibility(View.VISIBLE);
    } else {
      mOrderNextStep.setEnabled(false);
      mOrderNextStep.setVisibility(View.INVISIBLE);
    }

    // Arriving on any page commits pending edits, and the commit callback then reloads and
    // rebuilds the pages.
    Order order = getOrderData();
    if (order.isModified()) {
      if (order.hasCustomerOrderNumber()) {
        mActionBar.setTitle(order.getCustomerOrderNumber());
        mActionBar.setSubtitle(order.getOrderNumber());
      } else {
        mActionBar.setTitle(order.getOrderNumber());
        mActionBar.setSubtitle(null);
      }
      
      saveOrderChanges();
    }
    
    Utils.hideSoftKeyboard(mContext);
  }

  @Override
  public void onPageScrollStateChanged(int state) {}

  /**
   * Fetches the order through ApiConnector and closes the screen when there is no order or it has
   * no lines. Otherwise it clears both error flags, rebuilds the pages on the current tab and
   * refreshes the title.
   */
  public void reloadData() {
    mOrder = ApiConnector.getInstance(mContext).getOrder(mOrderNumber);
    if (mOrder == null || mOrder.getOrderLineCount() == 0) {
      this.finish();
    } else {
      setDeliveryError(false);
      setPaymentError(false);
      
      // setAdapter moves the pager back to its first page, so the current tab is remembered first.
      int tab = mViewPager.getCurrentItem();
      
      // Setting the same adapter again makes the pager drop its pages and request them anew
      // through getItem, so each fragment reads the fresh order.
      mViewPager.setAdapter(mTabsAdapter);
      mViewPager.setCurrentItem(tab);

      if (mOrder.hasCustomerOrderNumber()) {
        mActionBar.setTitle(mOrder.getCustomerOrderNumber());
        mActionBar.setSubtitle(mOrder.getOrderNumber());
      } else {
        mActionBar.setTitle(mOrder.getOrderNumber());
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.reload, menu);
    inflater.inflate(R.menu.order_to_parking_move, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_refresh:
        reloadData();
        break;
      // Moving asks for confirmation and copying does not; both run OrderToParkingTask on the
      // order object, with true for move and false for copy.
      case R.id.action_order_to_parking_move: 
        new AlertDialog.Builder(mContext)
          .setIcon(R.drawable.ic_action_order_to_parking_move)
          .setTitle(R.string.dialog_move_order_to_parking_title)
          .setMessage(R.string.dialog_move_order_to_parking_message)
          .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              new OrderToParkingTask(mContext, true).execute(mOrder.getOrderObject());
            }
          })
          .setNegativeButton(R.string.label_no, null)
          .show();

        break;
      case R.id.action_order_to_parking_copy:
        new OrderToParkingTask(mContext, false).execute(mOrder.getOrderObject());
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Any customer data change closes the order screen.
   */
  @Override
  public void onCustomerDataChange() {
    this.finish();
  }

  public Order getOrderData() {
    return mOrder;
  }
  
  /**
   * Setting this true blocks the step buttons until reloadData runs.
   */
  public void setDeliveryError(boolean isError) {
    mIsDeliveryError = isError;
  }
  
  public void setPaymentError(boolean isError) {
    mIsPaymentError = isError;
  }
  
  public boolean getDeliveryError() {
    return mIsDeliveryError;
  }
  
  public boolean getPaymentError() {
    return mIsPaymentError;
  }

  /**
   * Application's fragment adapter for ViewPager object
   * 
   * 
   */
  public static class TabsAdapter extends FragmentStatePagerAdapter {


    /**
     * Local tab informations list
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    
    /**
     * Local view pager for fragments switching
     */
    private final ViewPager mViewPager;

    /**
     * TabAdapter constructor
     * 
     * @param activity
     *          Calling activity controller
     * @param pager
     *          View Pager
     */
    public TabsAdapter(OrderController activity, ViewPager pager) {
      // Fragments are managed by the activity's support fragment manager.
      super(activity.getSupportFragmentManager());
      
      mViewPager = pager;
      mViewPager.setAdapter(this);
    }

    /**
     * Immutable description of one page: title string resource, fragment class and optional
     * arguments.
     */
    static final class TabInfo {
      private final Class<? extends Fragment> cls;
      private final Bundle args;
      private final int title;

      TabInfo(int iTitle, Class<? extends Fragment> _class, Bundle _args) {
        title = iTitle;
        cls = _class;
        args = _args;
      }
    }
    
    /**
     * notifyDataSetChanged makes the pager pick up the new page count.
     */
    public void addTab(int title, Class<? extends Fragment> cls, Bundle args) {
      TabInfo info = new TabInfo(title, cls, args);

      mTabs.add(info);
      
      notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    @Override
    public int getCount() {
      return mTabs.size();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public Fragment getItem(int position) {
      TabInfo info = mTabs.get(position);

      // A new fragment is created each time the pager asks for a page; FragmentStatePagerAdapter
      // keeps the saved state of pages it destroys.
      return Fragment.instantiate(info.cls, info.args);
    }
  }
}
