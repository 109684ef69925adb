/*
 * Edits the header data of one order: customer order number, ordering person, invoice payer VAT
 * country, invoice receiver, delivery address, desired shipping date, delivery method and payment
 * method. Each change is written into the Order held by the hosting OrderController, and the
 * changed section is highlighted. attachDataToView fills and wires every widget from that order
 * when the view is created and again on each resume. refreshSpinners and refreshPaymentSpinner
 * re-sync the selections after a cascading change. A new delivery address sets the controller's
 * delivery error and reopens the delivery-method dropdown; a chosen delivery method then sets the
 * payment error and reopens the payment dropdown. saveChanges runs from the save menu item and on
 * pause, and saves nothing while either error flag is set.
 */
package com.lordaren.android.module.order;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.R;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.util.Order;
import com.lordaren.android.util.Order.Address;
import com.lordaren.android.util.Order.VatAddress;
import com.lordaren.android.view.AddressListItemView;
import com.lordaren.android.view.DeliveryListItemView;
import com.lordaren.android.view.PaymentListItemView;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.DeliveryObject;
import eu.lordaren.api.response.object.PaymentObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckedTextView;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;

/**
 * The fragment holds no order of its own: every read and write goes through
 * mContext.getOrderData(), so the controller's order is the single source of truth.
 */
public class OrderMetadataFragment extends Fragment {

    /**
     * The hosting activity, cast in onCreate; it supplies the Order and the delivery and payment
     * error flags and performs saving and reloading. A host that is not an OrderController makes
     * the cast throw ClassCastException.
     */
    private OrderController mContext;

    private Button mOrderDesiredShippingDate;

    private EditText mCustomerOrderNumber;
    /**
     * Kept so a later attachDataToView can remove the previous watcher before adding a new one.
     */
    private TextWatcher mCustomerOrderNumberWatcher;
    private ImageButton mClearCustomerOrderNumber;

    /**
     * Set by the delivery-address listener and consumed by refreshSpinners, which then resets the
     * delivery-method selection and opens its dropdown; the delivery listener clears it before its
     * own refreshSpinners call.
     */
    private boolean mDeliveryChanged = false;
    /**
     * Updated from the order in onViewCreated and from each delivery-method selection.
     */
    private String mPreviousDeliveryId = "01";
    /**
     * Updated from the order in onViewCreated and from each payment selection.
     */
    private String mPreviousPaymentId = "";

    /**
     * Kept in fields so the refresh methods can detach a listener, set a selection from code, and
     * attach the same listener again.
     */
    private AdapterView.OnItemSelectedListener deliveryOnItemSelected;
    private AdapterView.OnItemSelectedListener paymentOnItemSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Fetched once here; the listeners and lifecycle methods below all rely on it being set
        // before the view exists.
        mContext = (OrderController) this.getSupportActivity();
    }

    /**
     * Refuses to save while the controller reports a missing delivery or payment method; otherwise
     * hands a modified order to the controller. Within this fragment the delivery error is set by
     * an address change and cleared only by picking a delivery method; the payment error is set by
     * that pick and cleared only by picking a payment method.
     */
    protected void saveChanges() {

        boolean saveOrderData = true;

        // Highlight the missing delivery method / payment method and do not save
        if (mContext.getDeliveryError() || mContext.getPaymentError()) {

            saveOrderData = false;

            if (mContext.getDeliveryError()) {

                getView().findViewById(R.id.section_order_meta_delivery_method)
                        .setBackgroundColor(Color.YELLOW);

            }

            if (mContext.getPaymentError()) {

                getView().findViewById(R.id.section_order_meta_payment_method)
                        .setBackgroundColor(Color.YELLOW);

            }

            // One dialog covers both errors; the yellow backgrounds above show which section needs
            // a choice.
            OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
            errorMsg.setMessage(R.string.error_order_empty_form);
            errorMsg.show();
        }

        // Only reached when neither error flag was set at entry.
        if (saveOrderData) {
            // Update the order only if there are changes
            Order order = mContext.getOrderData();
            // saveOrderChanges is skipped for an unmodified order, so saving or pausing without
            // edits does nothing. A reload that got no order has finished the screen: nothing to save.
            if (order != null && order.isModified()) {
                mContext.saveOrderChanges();
            }

        }

    }

    @Override
    public void onPause() {
        // Because it also runs here, leaving the screen with a pending error shows the error
        // dialog and skips the save.
        saveChanges();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Rebuilds the whole form from the current order. On first display this follows the attach
        // in onViewCreated, so attachDataToView can run twice for one view.
        attachDataToView(mContext.getOrderData());
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.controller_order_metadata, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_save:
                saveChanges();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // Payment details are read without a null check, so they are expected whenever shipping
        // details exist.
        if (mContext.getOrderData().getShippingDetails() != null){
            mPreviousDeliveryId = mContext.getOrderData().getShippingDetails().getDeliveryId();
            mPreviousPaymentId = mContext.getOrderData().getPaymentDetails().getPaymentId();
        }

        attachDataToView(mContext.getOrderData());
    }

    /**
     * Fills every widget from the given order and installs its listeners. Each section is wired
     * and then cleared of highlight, so a fresh attach shows no changed sections. Listeners
     * re-read the order from mContext rather than using this parameter, so they see the order the
     * controller holds at the time of the event.
     */
    private void attachDataToView(Order order) {

        final View v = getView();

        //Clear custom order number
        mClearCustomerOrderNumber = (ImageButton) v.findViewById(R.id.clear);
        // setText("") goes through the text watcher, so clearing also writes an empty number into
        // the order and hides this button.
        mClearCustomerOrderNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomerOrderNumber.setText("");
            }
        });

        // Customer order number
        mCustomerOrderNumber = (EditText) v.findViewById(R.id.order_meta_customer_order_number);
        // When the order has no number the field keeps its current text.
        if (order.hasCustomerOrderNumber()) {
            mCustomerOrderNumber.setText(order.getCustomerOrderNumber());
            mClearCustomerOrderNumber.setVisibility(View.VISIBLE);
        } else {
            mClearCustomerOrderNumber.setVisibility(View.GONE);
        }

        // Each edit is written into the order at once; it reaches the server only through
        // saveChanges. The watcher of an earlier attach is dropped first.
        mCustomerOrderNumber.removeTextChangedListener(mCustomerOrderNumberWatcher);
        mCustomerOrderNumber.addTextChangedListener(mCustomerOrderNumberWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String customerOrderNumber = s.toString();
                Order order = mContext.getOrderData();
                // The comparison keeps a set-up write of the stored value from highlighting the
                // section; only a real difference updates the order.
                if (!customerOrderNumber.equals(order.getCustomerOrderNumber())) {
                    order.setCustomerOrderNumber(customerOrderNumber);
                    highlight(R.id.section_order_customer_order_number);
                }

                // The clear button is visible exactly while the field holds text.
                if (customerOrderNumber.length() > 0) {
                    mClearCustomerOrderNumber.setVisibility(View.VISIBLE);
                } else {
                    mClearCustomerOrderNumber.setVisibility(View.GONE);
                }
            }
        });
        // Resets any highlight the set-up above produced.
        clearHighlight(R.id.section_order_customer_order_number);

        // Ordering person
        AddressListItemView buyer = (AddressListItemView) v.findViewById(R.id.order_meta_ordering_person);
        // The ordering person is shown only; no listener writes it back.
        buyer.attachDataToView(order.getBuyer());

        // Invoice payer
        ArrayList<VatAddress> vat = order.getInvoicePayerList();
        Spinner invoicePayerSpinner = (Spinner) v.findViewById(R.id.order_meta_invoice_payer);
        // Only the VAT country of the chosen entry is stored in the order, not the address itself.
        invoicePayerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AddressAdapter<VatAddress> adapter = (AddressAdapter<VatAddress>) parent.getAdapter();
                Order order = mContext.getOrderData();
                if(!adapter.getItem(position).getVatCountry().equals(order.getVatCountry())) {
                    order.setVatCountry(adapter.getItem(position).getVatCountry());
                    highlight(R.id.section_order_invoice_payer);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // With showOnlyVat the adapter repeats the first payer at position 0 as a disabled header,
        // so each real payer sits one position later than in vat.
        invoicePayerSpinner.setAdapter(new AddressAdapter<VatAddress>(vat, true));
        // Find the correct country from the spinner based on Order's VAT country attribute
        int index = 0;
        int position = 0;
        // Finds the first payer whose VAT country equals the order's; with no match position stays
        // 0.
        for (VatAddress vatAddress : vat) {
            if(vatAddress.getVatCountry().equals(order.getVatCountry())) {
                position = index;
                break;
            }
            index++;
        }
        // Example: vat holds payers with countries X and Y and the order's country is Y; the loop
        // gives 1, the spinner gets 2, and the adapter list (header, X, Y) has Y at 2. With no
        // match the first real payer, at 1, is selected.
        invoicePayerSpinner.setSelection(position+1); // The first item is a disabled address header


        clearHighlight(R.id.section_order_invoice_payer);

        // Invoice receiver
        ArrayList<Address> items = order.getInvoiceReceiverList();
        Spinner invoiceReceiverSpinner = (Spinner) v.findViewById(R.id.order_meta_invoice_receiver);
        invoiceReceiverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                AddressAdapter<Address> adapter = (AddressAdapter<Address>) parent.getAdapter();
                Order order = mContext.getOrderData();
                // Addresses are compared with equals, so selecting an address equal to the stored
                // one changes nothing.
                if(!adapter.getItem(position).equals(order.getInvoiceReceiver())) {
                    order.setInvoiceReceiver(adapter.getItem(position));
                    highlight(R.id.section_order_invoice_receiver);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        invoiceReceiverSpinner.setAdapter(new AddressAdapter<Address>(items));
        // The selection is found by equality between the order's invoice receiver and the list
        // entries.
        invoiceReceiverSpinner.setSelection(items.indexOf(order.getInvoiceReceiver()));
        clearHighlight(R.id.section_order_invoice_receiver);

        // Delivery address
        items = order.getShippingAddressList();
        Spinner deliveryAddressSpinner = (Spinner) v.findViewById(R.id.order_meta_delivery_address);
        deliveryAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                AddressAdapter<Address> adapter = (AddressAdapter<Address>) parent.getAdapter();
                Order order = mContext.getOrderData();
                // A new delivery address invalidates the delivery method: the section turns
                // yellow, the delivery error is raised so saving is refused, and mDeliveryChanged
                // makes refreshSpinners reset the delivery spinner and open its dropdown.
                if(!adapter.getItem(position).equals(order.getShippingAddress())) {
                    order.setShippingAddress(adapter.getItem(position));
                    getView().findViewById(R.id.section_order_meta_delivery_method)
                            .setBackgroundColor(Color.YELLOW);
                    highlight(R.id.section_order_shipping_address);
                    mContext.setDeliveryError(true);
                    mDeliveryChanged = true;
                    refreshSpinners();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        deliveryAddressSpinner.setAdapter(new AddressAdapter<Address>(items));
        deliveryAddressSpinner.setSelection(items.indexOf(order.getShippingAddress()));
        clearHighlight(R.id.section_order_shipping_address);

        // The desired shipping date
        mOrderDesiredShippingDate = (Button) v.findViewById(R.id.order_meta_delivery_date);
        mOrderDesiredShippingDate.setText(Format.formatDate(order.getDesiredShippingDate(), Format.DateTime.ONLY_DATE));
        mOrderDesiredShippingDate.setOnClickListener(new View.OnClickListener() {
            private DatePickerDialog mDatePickerDialog;

            @Override
            public void onClick(View v) {
                // The earliest selectable day is today with hour, minute and second set to zero.
                Calendar minDate = Calendar.getInstance();
                minDate.set(Calendar.HOUR_OF_DAY, 0);
                minDate.set(Calendar.MINUTE, 0);
                minDate.set(Calendar.SECOND, 0);
                // The latest selectable day is 31 days after that start, so the range spans today
                // plus the next 31 days.
                Calendar maxDate = (Calendar) minDate.clone();
                maxDate.add(Calendar.DATE, 31);

            	Calendar date = Calendar.getInstance();
            	// The picker opens on the order's current desired shipping date, not on today.
            	date.setTime(mContext.getOrderData().getDesiredShippingDate());
            	
            	// Launch Date Picker for the user
            	mDatePickerDialog = new DatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        // The stored date is taken from the picker's calendar view in milliseconds
                        // rather than built from the year, month and day arguments.
                        Date date = new Date(view.getCalendarView().getDate());
                        mContext.getOrderData().setDesiredShippingDate(date);
                        mOrderDesiredShippingDate.setText(Format.formatDate(date, Format.DateTime.ONLY_DATE));
                        highlight(R.id.section_order_meta_delivery_date);
                        mDatePickerDialog.dismiss();
                    }
            	}, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH) , minDate.get(Calendar.DATE));

                mDatePickerDialog.setTitle(R.string.label_order_desired_shipping_date);
            	mDatePickerDialog.setCancelable(true);
                mDatePickerDialog.setButtonBehavior(1);
                DatePicker dp = mDatePickerDialog.getDatePicker();
                // A null listener means the picker reports no changes while scrolling; only
                // onDateSet writes to the order.
                dp.init(date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH),
                        date.get(Calendar.DATE), null);

                dp.setSpinnersShown(true);
                // Only the spinners are shown while the calendar view is hidden.
                dp.setCalendarViewShown(false);
                dp.setMinDate(minDate.getTimeInMillis());
                dp.setMaxDate(maxDate.getTimeInMillis());

            	mDatePickerDialog.show();
            }
        });
        
        clearHighlight(R.id.section_order_meta_delivery_date);

        // Set up delivery spinner
        Spinner deliveryMethodSpinner = (Spinner) v.findViewById(R.id.order_meta_delivery_method);
        // Requires a shipping address whose delivery list has at least one element, since the last
        // element is read below.
        ArrayList<DeliveryObject> deliveryList = order.getShippingAddress().getDeliveryList();

        // Append an empty, disabled element at the end of the list
        if (deliveryList.get(deliveryList.size()-1) != null) {
            // The null check keeps a single trailing empty entry if the same list comes back with
            // one already appended.
            deliveryList.add(null);
        }

        // The last position, the empty entry, is disabled in the dropdown so it can only be
        // selected from code.
        deliveryMethodSpinner.setAdapter(new Adapter<DeliveryObject>(deliveryList) {
            public boolean isEnabled(int position) {
                return getCount()-1 != position && super.isEnabled(position);
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = getView(position, null, parent); // Use same view to render list item as for drop down

                // Disabled rows, which is only the trailing one here, lose the radio mark and use
                // the small text style; the cast relies on the item view being a CheckedTextView.
                if (isEnabled(position)) {
                    ((CheckedTextView) view).setCheckMarkDrawable(R.drawable.btn_radio_holo_light);
                } else {
                    ((CheckedTextView) view).setCheckMarkDrawable(null);
                    ((CheckedTextView) view).setTextAppearance(OrderMetadataFragment.this.mContext, R.style.Holo_TextAppearance_Small);
                }
                return view;
            }

            // The collapsed spinner and every dropdown row use DeliveryListItemView; for the
            // trailing entry attachDataToView receives null.
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new DeliveryListItemView(mContext);
                }

                ((DeliveryListItemView) convertView).attachDataToView(getItem(position));
                return convertView;
            }
        });

        // The order's shipping details are looked up by equality; with none set, indexOf(null)
        // matches a null entry such as the trailing empty one.
        deliveryMethodSpinner.setSelection(order.getShippingAddress().getDeliveryList().indexOf(order.getShippingDetails()));
        // Stores the chosen method, marks payment as needing a new choice, and opens the payment
        // dropdown. Re-selecting the current method is ignored unless the delivery error is set,
        // so confirming the same method after an address change still clears the error.
        deliveryOnItemSelected = new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Adapter<DeliveryObject> adapter = (Adapter<DeliveryObject>) parent.getAdapter();
                Order order = mContext.getOrderData();

                // The trailing empty element maps to the last real entry
                if (adapter.getItem(position) == null) {
                    // Example: list (D1, D2, empty); selecting position 2 becomes 1, so D2 is
                    // used.
                    position -= 1;
                }
                mPreviousDeliveryId = (adapter.getItem(position) == null) ? null : adapter.getItem(position).getDeliveryId();

                // An unchanged method with no pending error is a no-op, which also covers
                // selection callbacks triggered by set-up.
                if (adapter.getItem(position).equals(order.getShippingDetails())) {
                    if (!mContext.getDeliveryError()) {
                        return;
                    }
                } else {
                    order.setShippingDetails(adapter.getItem(position));
                }

                // Any delivery change voids the payment choice, so the payment section turns
                // yellow before the payment error is raised.
                getView().findViewById(R.id.section_order_meta_payment_method).setBackgroundColor(Color.YELLOW);

                highlight(R.id.section_order_meta_delivery_method);
                // mDeliveryChanged is cleared before refreshSpinners so that call does not reset
                // this spinner to the empty entry and reopen its dropdown.
                mDeliveryChanged = false;
                mContext.setDeliveryError(false);
                mContext.setPaymentError(true);
                // Reloads the payments of the new method, selects the empty entry, and opens the
                // payment dropdown.
                refreshPaymentSpinner();
                refreshSpinners();
            }

            public void onNothingSelected(AdapterView<?> parent) {
              
            }
        };
        deliveryMethodSpinner.setOnItemSelectedListener(deliveryOnItemSelected);
        clearHighlight(R.id.section_order_meta_delivery_method);

        // Set up payment spinner
        Spinner paymentMethodSpinner = (Spinner) v.findViewById(R.id.order_meta_payment_method);
        // Without shipping details there is no payment to offer, only the empty element
        ArrayList<PaymentObject> payments = order.getShippingDetails() != null ? order.getShippingDetails().getPaymentList() : new ArrayList<PaymentObject>();

        // Append an empty, disabled element at the end of the list
        if (payments.isEmpty() || payments.get(payments.size()-1) != null) {
            // The empty check also covers the fresh list created when there are no shipping
            // details, which becomes a single empty entry.
            payments.add(null);
        }

        // Same disabled trailing entry and row styling as the delivery adapter, with
        // PaymentListItemView rows.
        paymentMethodSpinner.setAdapter(new Adapter<PaymentObject>(payments) {
            public boolean isEnabled(int position) {
                return getCount()-1 != position && super.isEnabled(position);
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = getView(position, null, parent); // Use same view to render list item as for drop down

                if (isEnabled(position)) {
                    ((CheckedTextView) view).setCheckMarkDrawable(R.drawable.btn_radio_holo_light);
                } else {
                    ((CheckedTextView) view).setCheckMarkDrawable(null);
                    ((CheckedTextView) view).setTextAppearance(OrderMetadataFragment.this.mContext, R.style.Holo_TextAppearance_Small);
                }
                return view;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new PaymentListItemView(mContext);
                }

                ((PaymentListItemView) convertView).attachDataToView(getItem(position));
                return convertView;
            }
        });

        // Example: payments (P1, P2, empty) and no payment details on the order; indexOf(null)
        // gives 2, the empty entry.
        paymentMethodSpinner.setSelection(payments.indexOf(order.getPaymentDetails()));
        paymentOnItemSelected = new AdapterView.OnItemSelectedListener() {
            // Stores the chosen payment and clears the payment error. Re-selecting the current
            // payment with no pending error is ignored.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Adapter<PaymentObject> adapter = (Adapter<PaymentObject>) parent.getAdapter();

                // The trailing empty element maps to the first entry
                if (adapter.getItem(position) == null) {
                    if (adapter.getCount() == 0 ) {
                        return;
                    } else {
                        // Example: payments (P1, P2, empty); selecting position 2 becomes 0, so P1
                        // is used.
                        position = 0;
                    }
                }

                Order order = mContext.getOrderData();
                mPreviousPaymentId = adapter.getItem(position).getPaymentId();
                // The id is recorded before this early return, so it tracks every selection, even
                // an ignored one.
                if (adapter.getItem(position).equals(order.getPaymentDetails()) && !mContext.getPaymentError()) return;

                // Only this path clears the payment error in this fragment.
                order.setPaymentDetails(adapter.getItem(position));
                highlight(R.id.section_order_meta_payment_method);
                mContext.setPaymentError(false);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        paymentMethodSpinner.setOnItemSelectedListener(paymentOnItemSelected);
        clearHighlight(R.id.section_order_meta_payment_method);
    }

    /**
     * Sets the payer, receiver and address spinners back to the order's values and reloads the
     * delivery methods of the current shipping address. After an address change (mDeliveryChanged)
     * it also raises the delivery error, selects the empty entry, and opens the delivery dropdown
     * so the user must pick again.
     */
    private void refreshSpinners() {
        Order order = mContext.getOrderData();
        View v = getView();

        // Invoice payer
        ArrayList<VatAddress> vat = order.getInvoicePayerList();
        Spinner invoicePayerSpinner = (Spinner) v.findViewById(R.id.order_meta_invoice_payer);

        // Find the correct country from the spinner based on Order's VAT country attribute
        int index = 0;
        int position = 0;
        for (VatAddress vatAddress : vat) {
            if(vatAddress.getVatCountry().equals(order.getVatCountry())) {
                position = index;
                break;
            }
            index++;
        }
        // Same one-position offset as in attachDataToView, because of the disabled header at
        // position 0.
        invoicePayerSpinner.setSelection(position + 1); // The first item is a disabled address header

        // Invoice receiver
        ArrayList<Address> items = order.getInvoiceReceiverList();
        Spinner invoiceReceiverSpinner = (Spinner) v.findViewById(R.id.order_meta_invoice_receiver);
        invoiceReceiverSpinner.setSelection(items.indexOf(order.getInvoiceReceiver()));

        // Delivery address
        items = order.getShippingAddressList();
        Spinner deliveryAddressSpinner = (Spinner) v.findViewById(R.id.order_meta_delivery_address);
        deliveryAddressSpinner.setSelection(items.indexOf(order.getShippingAddress()));

        // Update delivery list
        Spinner deliveryMethodSpinner = (Spinner) v.findViewById(R.id.order_meta_delivery_method);
        ArrayList<DeliveryObject> deliveryList = order.getShippingAddress().getDeliveryList();

        // Append an empty, disabled element at the end of the list
        if (deliveryList.get(deliveryList.size()-1) != null) {
            // Keeps the trailing empty entry that the delivery adapter treats as disabled.
            deliveryList.add(null);
        }
        ((Adapter<DeliveryObject>) deliveryMethodSpinner.getAdapter()).update(deliveryList);

        // The flag is cleared first so a later refresh does not repeat this reset.
        if (mDeliveryChanged) {
            mDeliveryChanged = false;
            mContext.setDeliveryError(true);
            // The listener is detached around the code-driven selection and then reattached, so it
            // is not triggered by this selection.
            deliveryMethodSpinner.setOnItemSelectedListener(null);

            // Example: list (D1, D2, D3, empty) gives count 4 and selects position 3, the empty
            // entry.
            int count = deliveryList.size();
            //Prevent selecting any of delivery methods: the trailing empty element
            deliveryMethodSpinner.setSelection(count - 1, false);
            deliveryMethodSpinner.setOnItemSelectedListener(deliveryOnItemSelected);
            // Opens the dropdown so the user is prompted at once to choose a delivery method.
            deliveryMethodSpinner.performClick();
        }
    }

    /**
     * Reloads the payments of the order's current shipping details into the payment spinner and
     * opens its dropdown. When a payment was already stored, it also raises the payment error and
     * selects the empty entry, so a new payment must be chosen.
     */
    private void refreshPaymentSpinner() {

        Order order = mContext.getOrderData();
        Spinner paymentMethodSpinner = (Spinner) getView().findViewById(R.id.order_meta_payment_method);
        // Shipping details must be set; the delivery listener stores them before calling here. The
        // list needs at least one element because its last element is read.
        ArrayList<PaymentObject> payments = order.getShippingDetails().getPaymentList();

        // Append an empty, disabled element at the end of the list
        if (payments.get(payments.size()-1) != null) {
            payments.add(null);
        }
        ((Adapter<PaymentObject>) paymentMethodSpinner.getAdapter()).update(payments);

        // With no payment stored yet, the spinner keeps its selection and only the dropdown is
        // opened.
        if (order.getPaymentDetails() != null) {
            mContext.setPaymentError(true);

            // -> Payment selection
            paymentMethodSpinner.setOnItemSelectedListener(null);

            int count = payments.size();
            // Example: payments (P1, empty) gives count 2 and selects position 1, the empty entry.
            paymentMethodSpinner.setSelection(count - 1, false);

            paymentMethodSpinner.setOnItemSelectedListener(paymentOnItemSelected);
        }

        // Runs in both cases, so the payment dropdown always opens after a delivery choice.
        paymentMethodSpinner.performClick();
    }

    /**
     * Removes any background from a section, undoing both highlight and the yellow error color. It
     * uses setBackground from Jelly Bean on and setBackgroundDrawable below it; it needs the
     * fragment view to exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearHighlight(int resId) {
        View v = getView().findViewById(resId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(null);
        } else {
            v.setBackgroundDrawable(null);
        }
    }
    
    /**
     * Marks a section as changed. Listeners can fire when the fragment has no view, so a missing
     * root view is skipped, and a missing section view is caught and logged instead of crashing.
     */
    private void highlight(int resId) {
        View v = getView();
        if (v != null) {
            try {
                v.findViewById(resId).setBackgroundResource(R.drawable.bg_highlight);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a successful result refreshes the data, through the controller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            reloadData();
        }
    }

    /**
     * Delegates to the controller, which owns the order data.
     */
    private void reloadData() {
        mContext.reloadData();
    }

    /**
     * Adapter for address spinners. In VAT mode the first item is repeated at position 0 as a
     * disabled header, and dropdown rows show only VAT numbers; otherwise every address is listed
     * as is.
     */
    private class AddressAdapter<T extends Address> extends BaseAdapter implements SpinnerAdapter {

        ArrayList<T> mItems = new ArrayList<T>();
        private boolean mShowOnlyVat = false;

        /**
         * The item list is copied into mItems; in VAT mode the list must hold at least one
         * address, because its first entry becomes the header.
         */
        public AddressAdapter(ArrayList<T> items, boolean showOnlyVat) {
            mItems.clear();
            if (showOnlyVat) {
                mItems.add(items.get(0));
            }
            mItems.addAll(items);
            mShowOnlyVat = showOnlyVat;
        }

        public AddressAdapter(ArrayList<T> items) {
            this(items, false);
        }

        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the VAT-mode header at position 0 is disabled; every other row follows the base
            // adapter.
            return ! (mShowOnlyVat == true && position == 0) && super.isEnabled(position);
        }

        public T getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Dropdown rows are plain checked text views. In VAT mode the header shows the address
         * text with a line break followed by the VAT number removed, and the other rows show just
         * the VAT number with a radio mark.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.inflate(mContext, R.layout.view_listitem_address, parent, false);
            }

            CheckedTextView v = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            if (mShowOnlyVat) {
                if (position == 0) {
                    T addr = getItem(position);
                    // If the address text holds its VAT number after a line break, that part is
                    // cut, leaving the plain address above the list of VAT numbers.
                    v.setText(addr.toString().replace("\n" + addr.getVat(), ""));
                    v.setCheckMarkDrawable(null);
                } else {
                    v.setText(getItem(position).getVat());
                    v.setCheckMarkDrawable(R.drawable.btn_radio_holo_light);
                }
            } else {
                v.setText(getItem(position).toString());
            }
            return convertView;
        }

        /**
         * The collapsed spinner always renders the full address with AddressListItemView, even in
         * VAT mode.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new AddressListItemView(mContext);
            }

            ((AddressListItemView) convertView).attachDataToView(getItem(position));
            return convertView;
        }

    }


    /**
     * Base for the delivery and payment spinners. It keeps its own copy of the item list and
     * leaves row views to anonymous subclasses.
     */
    private static abstract class Adapter<T> extends BaseAdapter implements SpinnerAdapter {

        ArrayList<T> mItems = new ArrayList<T>();

        /**
         * Only the references are copied, so later changes to the passed list are not seen until
         * update is called.
         */
        public Adapter(ArrayList<T> items) {
            mItems.addAll(items);
        }

        /**
         * Replaces the items and notifies the spinner, which is how the refresh methods swap in a
         * new delivery or payment list without a new adapter.
         */
        public void update(ArrayList<T> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        public int getCount() {
            return mItems.size();
        }

        public T getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

    }

}
