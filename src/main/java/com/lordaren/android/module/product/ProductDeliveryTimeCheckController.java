/*
 * Lets the user enter a quantity of one product, fetches the delivery times for that quantity from
 * the API and lists each delivery with its amount, status, week and notes. onCreate reads the
 * product, the last checked quantity, the entered quantity and any earlier result list from saved
 * state or intent extras, then builds a header form and attaches the adapter. onClick validates
 * the amount and starts CheckDeliveryTimeTask, whose onPostExecute replaces the rows and records
 * the amount as mLastQuantity. The adapter creates and fills mItems, which onSaveInstanceState
 * stores. The check button is disabled while a request runs and stays disabled until the input
 * becomes a number other than the last checked one.
 */
package com.lordaren.android.module.product;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.BaseListController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.widget.Toast;
import com.lordaren.exception.OverflowException;
import com.lordaren.exception.UndeflowException;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.DeliveryTimeObject;
import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.ArrayList;
import java.util.Calendar;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class ProductDeliveryTimeCheckController extends BaseListController implements View.OnClickListener {

    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_QUANTITY = "quantity";
    public static final String PARAM_LAST_QUANTITY = "last-quantity";
    public static final String PARAM_DELIVERY_TIME_LIST = "delivery-time-list";
    private static final String TAG = "Controller/Product/DeliveryTimeCheck";
    private ProductObject mProduct;
    private EditText mInput;
    private Button mButton;
    /**
     * Owned by the adapter: Adapter.empty swaps in a new list and addAll appends to it, so it
     * always holds exactly the rows shown. It is also what onSaveInstanceState saves.
     */
    private ArrayList<DeliveryTimeObject> mItems;
    /**
     * Quantity of the last completed check, or 0 when none ran. It is compared with the input to
     * decide whether the check button is enabled.
     */
    private int mLastQuantity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored state wins; on a first launch the intent extras are read with the same keys, so
        // a caller may also pass a quantity or a result list.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        // A product is required, so the screen fails at once without one.
        if (savedInstanceState == null || !savedInstanceState.containsKey(PARAM_PRODUCT)) {
            throw new IllegalArgumentException();
        }

        // Parameters
        mProduct = savedInstanceState.getParcelable(PARAM_PRODUCT);
        if (savedInstanceState.containsKey(PARAM_LAST_QUANTITY)) {
            mLastQuantity = savedInstanceState.getInt(PARAM_LAST_QUANTITY);
        } else {
            mLastQuantity = 0;
        }

        mActionBar.setTitle(mProduct.getSymbol());
        // The subtitle is set only when the producer text is non-empty.
        if (mProduct.getProducer().length() > 0) {
            mActionBar.setSubtitle(mProduct.getProducer());
        }

        ListView list = getListView();
        list.setFastScrollEnabled(true);

        final View header = getLayoutInflater().inflate(R.layout.view_listitem_product_checkdeliverytime_form, list, false);
        mButton = (Button) header.findViewById(R.id.check);
        mInput = (EditText) header.findViewById(R.id.amount);

        // The input starts at the product's minimum amount unless a quantity was saved. If the
        // saved quantity equals the last checked one, the rows already match it and the button
        // starts disabled: last 10 and saved 10 disables it, while saved 12 leaves it enabled.
        int defaultQuantity = mProduct.getMinAmount();
        if (savedInstanceState.containsKey(PARAM_QUANTITY)) {
            defaultQuantity = savedInstanceState.getInt(PARAM_QUANTITY);
            if (mLastQuantity == defaultQuantity) {
                mButton.setEnabled(false);
            }
        }

        mInput.setText(String.valueOf(defaultQuantity));

        final String formattedUnit = Format.formatUnit(mProduct.getUnit());
        // The unit label is filled only when formatUnit returns non-empty text.
        if (formattedUnit != null && formattedUnit.length() > 0) {
            TextView viewProductUnit = (TextView) header.findViewById(R.id.product_unit);
            viewProductUnit.setText(getString(R.string.label_product_unit, formattedUnit));
        }

        if (mProduct instanceof OrderLineObject) {
        }

        mButton.setOnClickListener(this);

        // Enables the button when the text parses to a number other than the last checked
        // quantity; non-numeric or empty text changes nothing. It never disables, so going from 10
        // to 1 and back to 10 leaves the button enabled.
        mInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    final int amount = Integer.valueOf(s.toString());
                    if (mLastQuantity != amount) {
                        mButton.post(new Runnable() {
                            public void run() {
                                mButton.setEnabled(true);
                            }
                        });
                    }
                } catch (NumberFormatException e) { }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        mInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action runs the check and consumes the event. Every
                // other action returns false and gets the default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    mButton.performClick();
                } else {
                    return false;
                }
                return true;
            }
        });

        // Passing false makes the header non-selectable. Headers are added before setListAdapter
        // below, which older Android versions require.
        list.addHeaderView(header, null, false);

        if (mProduct.is(ProductObject.Status.AVAILABLE_WHILE_STOCKS_LAST)) {
            TextView notice = (TextView) getLayoutInflater().inflate(R.layout.notice, list, false);
            notice.setText(R.string.product_status_available_while_stocks_last);
            list.addHeaderView(notice, null, false);
        }

        // The constructor calls empty(), so mItems exists from here on.
        final Adapter adapter = new Adapter(mContext, mProduct.getUnit());
        setListAdapter(adapter);

        // A saved result list is shown as it is, without a new request. Otherwise an order line
        // runs a check at once with the default quantity.
        if (savedInstanceState.containsKey(PARAM_DELIVERY_TIME_LIST)) {
            final ArrayList<DeliveryTimeObject> deliveryTimeList =
                    savedInstanceState.getParcelableArrayList(PARAM_DELIVERY_TIME_LIST);
            if (deliveryTimeList != null) {
                adapter.addAll(deliveryTimeList);
            }
        } else if (mProduct instanceof OrderLineObject) {
            mButton.performClick();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PARAM_PRODUCT, mProduct);
        try {
            outState.putInt(PARAM_QUANTITY, Integer.valueOf(mInput.getText().toString()));
        } catch (NumberFormatException e) {
            // Empty or invalid input: the product's minimum amount is used on restore
        }
        outState.putInt(PARAM_LAST_QUANTITY, mLastQuantity);
        // mItems is never null here, so the key is always written. A restored order line therefore
        // never reruns the check on its own.
        outState.putParcelableArrayList(PARAM_DELIVERY_TIME_LIST, mItems);
    }

    public void onCustomerDataChange() {
        restartActivity();
    }

    /**
     * The amount must lie between App.MIN_PRODUCT_AMOUNT and App.MAX_PRODUCT_AMOUNT, both
     * inclusive. Out-of-range amounts are thrown as custom exceptions so that every failure shares
     * the toast-and-refocus handling below; empty text or "abc" gives the invalid-integer toast.
     */
    public void onClick(View v) {
        try {
            final int amount = Integer.valueOf(mInput.getText().toString());
            if (amount < App.MIN_PRODUCT_AMOUNT) {
                throw new UndeflowException();
            } else if (App.MAX_PRODUCT_AMOUNT < amount) {
                throw new OverflowException();
            }

            // The task sends symbol and amount to the API and later reads the amount back to set
            // mLastQuantity.
            Item item = new Item();
            item.symbol = mProduct.getSymbol();
            item.amount = amount;

            new CheckDeliveryTimeTask().execute(item);
            Utils.hideSoftKeyboard(mContext);
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, R.string.error_invalid_input_integer, Toast.LENGTH_SHORT).show();
            mInput.requestFocus();
        } catch (UndeflowException e) {
            String attribute = getString(R.string.label_amount);
            String message = getString(R.string.error_X_must_be_greater_than_Y, attribute, App.MIN_PRODUCT_AMOUNT);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            mInput.requestFocus();
        } catch (OverflowException e) {
            String attribute = getString(R.string.label_amount);
            String message = getString(R.string.error_X_must_be_lower_than_Y, attribute, App.MAX_PRODUCT_AMOUNT);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            mInput.requestFocus();
        }
    }

    /**
     * Lists mItems as rows that cannot be clicked. isEmpty always reports false, whatever the row
     * count.
     */
    private class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private String mUnit;

        public Adapter(Context context, String unit) {
            mInflater = LayoutInflater.from(context);
            mUnit = Format.formatUnit(unit);
            empty();
        }

        /**
         * Replaces the list with a fresh one instead of clearing it, then refreshes the view.
         */
        public void empty() {
            mItems = new ArrayList<DeliveryTimeObject>();
            this.notifyDataSetChanged();
        }

        public boolean isEmpty() {
            return false;
        }

        /**
         * Appends rather than replaces, so callers empty first. A null or empty list is ignored
         * without a refresh.
         */
        public void addAll(ArrayList<DeliveryTimeObject> items) {
            if (items != null && 0 < items.size()) {
                mItems.addAll(items);
                this.notifyDataSetChanged();
            }
        }

        public int getCount() {
            return mItems.size();
        }

        public DeliveryTimeObject getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Recycles row views through a ViewHolder stored as the view's tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.view_listitem_product_checkdeliverytime_delivery, parent, false);

                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mAmount = (TextView) convertView.findViewById(R.id.delivery_amount);
                holder.mWeek = (TextView) convertView.findViewById(R.id.delivery_time);
                holder.mAnnotation = (TextView) convertView.findViewById(R.id.delivery_annotation);
                holder.mContactPhone = (TextView) convertView.findViewById(R.id.contact_phone);
                holder.mContactEmail = (TextView) convertView.findViewById(R.id.contact_email);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows may still show a previous row's notes, so these are hidden first and
            // shown again only by the statuses that need them.
            holder.mAnnotation.setVisibility(View.GONE);
            holder.mContactPhone.setVisibility(View.GONE);
            holder.mContactEmail.setVisibility(View.GONE);

            DeliveryTimeObject delivery = getItem(position);
            // For example, amount 5 and unit text u give "5 u".
            holder.mAmount.setText(String.valueOf(delivery.getAmount()) + " " + mUnit);

            DeliveryTimeObject.DeliveryTimeStatus status = delivery.getStatus();
            switch (status) {
                case WAITING_FOR_CONFIRMATION:
                case UNCONFIRMED:
                case ORDERED:
                    holder.mIcon.setImageResource(R.drawable.ic_delivery_progressing);

                    // An empty week shows the unknown label first; the inner switch may overwrite
                    // it.
                    String week = delivery.getWeek();
                    if (week == null || week.length() == 0) {
                        holder.mWeek.setText(getString(R.string.product_delivery_time_unknown));
                    }

                    Resources res = getResources();

                    switch (status) {
                        case WAITING_FOR_CONFIRMATION:
                            // The time stays unknown until the supplier confirms, whatever the week.
                            holder.mWeek.setText(getString(R.string.product_delivery_time_unknown));
                            holder.mAnnotation.setText(R.string.product_delivery_time_waiting_for_confirmation_from_supplier);
                            holder.mAnnotation.setVisibility(View.VISIBLE);
                            break;
                        case UNCONFIRMED:
                            // Here the week is read as a number of weeks and used both to pick the
                            // plural form and as its argument. Contact fields are shown so the
                            // user can ask for confirmation.
                            if (week == null || week.length() == 0) {
                                holder.mAnnotation.setText(R.string.product_delivery_time_needs_confirmation);
                            } else {
                                int weekInt = Integer.valueOf(week);
                                holder.mWeek.setText(res.getQuantityString(R.plurals.product_delivery_in_weeks,
                                        weekInt, weekInt));
                                holder.mAnnotation.setText(res.getQuantityString(R.plurals.product_delivery_time_needs_confirmation,
                                        weekInt, weekInt));
                            }

                            holder.mAnnotation.setVisibility(View.VISIBLE);
                            holder.mContactPhone.setVisibility(View.VISIBLE);
                            holder.mContactEmail.setVisibility(View.VISIBLE);
                            break;
                        case ORDERED:
                            // With no week only the unknown time set above is shown.
                            if (week == null || week.length() == 0) {
                                break;
                            }
                            // For ORDERED the week is a calendar week number, not a count.
                            int weekNumber = Integer.valueOf(week);

                            Calendar minDate = Calendar.getInstance();
                            // Year and time are read before any field changes, for the roll-over
                            // test and the year + 1 below.
                            int year = minDate.get(Calendar.YEAR);
                            long now = minDate.getTimeInMillis();
                            // With Monday as the first day, the Sunday set below falls six days
                            // after this Monday, inside the same week. Week 1 is the first with
                            // four days in the new year, as the shop counts weeks.
                            minDate.setFirstDayOfWeek(Calendar.MONDAY);
                            minDate.setMinimalDaysInFirstWeek(4);
                            minDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            minDate.set(Calendar.WEEK_OF_YEAR, weekNumber);
                            // A week over half a year back is the next year's, e.g. an early week
                            // checked in late December.
                            if (minDate.getTimeInMillis() < now - 26 * DateUtils.WEEK_IN_MILLIS) {
                                minDate.set(Calendar.YEAR, year + 1);
                                // The week is set again after the year so that it is resolved in
                                // the new year. For example, week 2 checked in week 51 first lands
                                // about 49 weeks back, which is over 26, so it moves to week 2 of
                                // next year.
                                minDate.set(Calendar.WEEK_OF_YEAR, weekNumber);
                            }

                            // The label uses the week and its year, which may have been moved
                            // forward.
                            holder.mWeek.setText(getString(R.string.product_delivery_as_week,
                                    weekNumber, minDate.get(Calendar.YEAR)));

                            String minDateFormatted = Format.formatDate(minDate.getTime(),
                                    Format.DateTime.ONLY_DATE);

                            // The Monday was formatted above; moving to Sunday gives the week's
                            // end, so the note reads "Monday - Sunday" as dates.
                            minDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                            String maxDateFormatted = Format.formatDate(minDate.getTime(),
                                    Format.DateTime.ONLY_DATE);
                            holder.mAnnotation.setText(minDateFormatted + " - " + maxDateFormatted);
                            holder.mAnnotation.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case AVAILABLE:
                    holder.mIcon.setImageResource(R.drawable.ic_delivery_available);
                    holder.mWeek.setText(R.string.product_delivery_time_available);
                    break;
            }

            return convertView;
        }

        /**
         * Caches each row's child views so that findViewById runs only when a row is first
         * inflated.
         */
        private class ViewHolder {
            public ImageView mIcon;
            public TextView mAmount;
            public TextView mWeek;
            public TextView mAnnotation;
            public TextView mContactPhone;
            public TextView mContactEmail;
        }
    }

    /**
     * Carries the request parameters into the background task.
     */
    private static class Item {
        public String symbol;
        public int amount;
    }

    /**
     * Runs the API call off the UI thread. onPreExecute disables the button and shows a loading
     * indicator, and onPostExecute replaces the rows and dismisses the indicator.
     */
    private class CheckDeliveryTimeTask extends AsyncTask<Item, Void, ArrayList<DeliveryTimeObject>> {

        private static final String TAG = "CheckDeliveryTimeTask";
        private Item mItem;
        private LoadingIndicator mLoadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mButton.setEnabled(false);
            mLoadingDialog = LoadingIndicator.newInstance(mContext);
            mLoadingDialog.show();
        }

        @Override
        protected ArrayList<DeliveryTimeObject> doInBackground(Item... params) {
            // Kept so that onPostExecute can read the requested amount.
            mItem = params[0];

            return ApiConnector.getInstance(mContext).getProductDeliveryTime(
                    mItem.symbol, mItem.amount);
        }

        @Override
        protected void onPostExecute(ArrayList<DeliveryTimeObject> result) {
            super.onPostExecute(result);

            Adapter adapter = (Adapter) getListAdapter();
            // isEmpty always returns false, so old rows are always cleared and the result replaces
            // them.
            if (!adapter.isEmpty()) {
                adapter.empty();
            }

            // A null result leaves the list empty, since addAll ignores it.
            adapter.addAll(result);
            // Recorded even for a null result, and the button stays disabled until the input
            // becomes a different number.
            mLastQuantity = mItem.amount;

            // Any exception from dismissing the indicator is swallowed.
            try {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            } catch (Exception e) {}
        }
    }
}
