/*
 * Shows the customer's open orders between a header note and a footer row for creating a new
 * order, and returns the chosen order number to the calling activity. Each resume, refresh action
 * or customer-data change starts an OpenOrderLoaderTask, which refills mOpenOrderList behind a
 * loading dialog; the adapter reads that list directly. A tap on a row or on the footer asks for
 * confirmation. Then returnResult records the choice in LastOrder, sets RESULT_ORDER and finishes.
 * The list is kept in the saved state so it shows again at once after recreation.
 */
package com.lordaren.android.module.order;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.ConfirmationDialog;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.BaseListController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.view.CreateNewOrderListItemView;
import com.lordaren.android.view.OrderListItemView;
import com.lordaren.android.widget.Note;

import eu.lordaren.api.response.object.OrderObject;

import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;

public class PickOrderController extends BaseListController implements AdapterView.OnItemClickListener {
    private static final String TAG = "Controller/Orders/Pick";

    private static final String PARAM_OPEN_ORDER_LIST = "open-order-list";

    public static final String RESULT_ORDER = "result:order";

    private ListView mListView;
    private OrderListAdapter mAdapter;
    private OrderObject mOrder;
    /**
     * Shared by the adapter, the loader task and the saved state. The loader clears and refills it
     * in place, so the adapter keeps reading the same list object.
     */
    private ArrayList<OrderObject> mOpenOrderList = new ArrayList<OrderObject>();
    /**
     * Held by the activity so that a new load, onPause or the finished load can dismiss it.
     */
    private LoadingIndicator mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.requireAuth(this, false);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setupView();

        // A saved list is shown at once; onResume still starts a fresh load.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_OPEN_ORDER_LIST))
            mOpenOrderList = savedInstanceState.getParcelableArrayList(PARAM_OPEN_ORDER_LIST);

        mListView = getListView();
        Note note = new Note(mContext);
        note.setTitle(R.string.note_order_list_title);
        note.setContent(R.string.note_order_list_content);
        mListView.addHeaderView(note, null, false);
        mAdapter = new OrderListAdapter();
        setListAdapter(mAdapter);
        mActionBar.setIcon(R.drawable.ic_nav_orders);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first included, so the list is loaded at start and again on
        // return from other screens.
        reloadData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed here so the dialog does not outlive the visible activity. A load that finishes
        // later then finds the field null, and its dismiss call sits inside a try.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private void reloadData() {
        // No load is started once the activity is finishing, as it is right after returnResult.
        if (!isFinishing())
            new OpenOrderLoaderTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.reload, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        switch (item.getItemId()) {
            case R.id.action_refresh:
                reloadData();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onCustomerDataChange() {
        // For an anonymous customer the screen closes without setting a result; any other change
        // reloads the list.
        if (ApiConnector.getInstance(mContext).isAnonymousCustomer())
            this.finish();
        else
            reloadData();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setupView() {
        ListView list = getListView();
        list.setFastScrollEnabled(true);
        // The footer is the create-new-order row after the last order, and onItemClick relies on
        // that order.
        list.addFooterView(new CreateNewOrderListItemView(mContext));
        list.setOnItemClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Skip the header note
        position -= 1;

        ConfirmationDialog confirm = ConfirmationDialog.newInstance(mContext);

        // Positions past the last order belong to the footer. With three orders, the footer sits
        // at position 4, which becomes 3 here; 3 is not below 3, so a new order is meant.
        if (position < mAdapter.getCount()) {
            mOrder = mAdapter.getItem(position);

            confirm.setTitle(getString(R.string.dialog_confirm_add_to_order_title,
                    mOrder.getOrderNumber()));
            confirm.setMessage(R.string.dialog_confirm_add_to_order_message);
        } else {
            mOrder = null;

            confirm.setTitle(R.string.dialog_confirm_create_new_order_title);
            confirm.setMessage(R.string.dialog_confirm_create_new_order_message);
        }

        confirm.setOnConfirmListener(new ConfirmationDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                returnResult();
            }
        });

        // With no open orders, choosing the footer returns at once without asking.
        if (mOrder == null && mAdapter.getCount() == 0) {
            returnResult();
        } else {
            confirm.show();
        }
    }

    private void returnResult() {
        // The choice, null included, is stored before finishing; getView compares rows against it
        // to pick the highlighted one.
        LastOrder.setOrderNumber(mOrder);

        Intent data = new Intent();
        // A null number stands for the create-new-order choice.
        data.putExtra(RESULT_ORDER, mOrder == null ? null : mOrder.getOrderNumber());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOpenOrderList.size();
        }

        @Override
        public OrderObject getItem(int position) {
            return mOpenOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Order numbers are parsed as longs, so a non-numeric number makes Long.valueOf throw
            // NumberFormatException.
            return Long.valueOf(getItem(position).getOrderNumber());
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View result = view;

            // Recycled views are reused, so both branches below set the background to clear a
            // highlight left from another row.
            if (result == null) {
                result = new OrderListItemView(mContext);
            }

            OrderObject item = getItem(position);
            ((OrderListItemView) result).attachDataToView(item);

            if (item.getOrderNumber().equals(LastOrder.getOrderNumber())) {
                result.setBackgroundResource(R.color.holo_blue_bright);
            } else {
                result.setBackgroundResource(android.R.color.transparent);
            }

            return result;
        }
    }

    private class OpenOrderLoaderTask extends AsyncTask<Void, Void, ArrayList<OrderObject>> {
        private static final String TAG = "OpenOrderLoaderTask";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A load still running gives up its dialog to this one.
            if (mLoadingDialog != null) mLoadingDialog.dismiss();
            mLoadingDialog = LoadingIndicator.newInstance(mContext);
            mLoadingDialog.show();
        }

        @Override
        protected ArrayList<OrderObject> doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute treats a null result like an empty list.
            return ApiConnector.getInstance(mContext).getOpenOrderList();
        }

        @Override
        protected void onPostExecute(ArrayList<OrderObject> orderObjects) {
            super.onPostExecute(orderObjects);
            // Cleared first so the adapter never shows old and new orders mixed.
            mOpenOrderList.clear();

            if (orderObjects != null && orderObjects.size() > 0) {
                String activeOrder = LastOrder.getOrderNumber();
                boolean activeOrderExists = false;

                for (OrderObject order : orderObjects) {
                    if (order.getOrderNumber().equals(activeOrder)) {
                        activeOrderExists = true;
                    }

                    mOpenOrderList.add(order);
                }

                // If the remembered order is no longer open it is forgotten, so no row is
                // highlighted.
                if (!activeOrderExists) {
                    LastOrder.resetOrderNumber();
                }

                ((OrderListAdapter) getListAdapter()).notifyDataSetChanged();

                if (!mOpenOrderList.isEmpty()) {
                    int position = -1;
                    // An order equals its number, not the other way round, so the list is searched by hand;
                    // the list's rows start below the header note.
                    for (int i = 0; position < 0 && i < mOpenOrderList.size(); i++) {
                        // Adding the header count turns a list index into a ListView position;
                        // position stays -1 if nothing matches.
                        if (mOpenOrderList.get(i).equals(LastOrder.getOrderNumber())) position = i + mListView.getHeaderViewsCount();
                    }
                    mListView.setSelection(position);
                }

                try {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                } catch (Exception e) { }
            } else {
                // No open orders: a new one has to be created
                mOrder = null;
                // The loading dialog is not dismissed on this path; onPause, reached as the
                // activity finishes, dismisses it.
                returnResult();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate when the activity is recreated.
        outState.putParcelableArrayList(PARAM_OPEN_ORDER_LIST, mOpenOrderList);
    }
}
