/*
 * Lists the customer's open orders fetched from the API and lets the user open, edit, delete, or
 * copy or move each one to parking. OpenOrderLoaderTask loads on every resume, on each refresh tap
 * and after deletes. It refills mOpenOrderList in place, and the adapter reads that list directly,
 * so notifyDataSetChanged must follow each change. The order recorded in LastOrder is moved to the
 * top of the list, selected and highlighted. Network work runs in AsyncTasks that show a
 * LoadingIndicator while busy.
 */
package com.lordaren.android.module.order;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.BaseListControllerWithNavigator;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.view.OrderListItemView;

import eu.lordaren.api.response.object.OrderObject;

import java.util.ArrayList;
import java.util.Collections;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ListView;

/**
 * Implements OrderToParkingTask.ReloadData, whose reloadData method refetches the whole list.
 */
public class OpenOrderListController extends BaseListControllerWithNavigator implements OrderToParkingTask.ReloadData {
    private static final String TAG = "Controller/Orders/OpenOrders";
    private static final String PARAM_OPEN_ORDER_LIST = "open-order-list";

    private OrderListAdapter mAdapter;
    /**
     * Backing list that the adapter reads on every call. After a load it is cleared and refilled
     * rather than replaced, but restored state swaps in a new list before the adapter is created.
     */
    private ArrayList<OrderObject> mOpenOrderList = new ArrayList<OrderObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only when requireAuth returns false; otherwise the list view and the adapter
        // stay unset.
        if (!App.requireAuth(this)) {
            // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

            setupView();
            if (null != savedInstanceState) {
                if (savedInstanceState.containsKey(PARAM_OPEN_ORDER_LIST)) {
                    // A list saved by onSaveInstanceState appears at once, before onResume starts
                    // a fresh load.
                    mOpenOrderList = savedInstanceState.getParcelableArrayList(PARAM_OPEN_ORDER_LIST);
                }
            }
            setListAdapter(mAdapter = new OrderListAdapter());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen refetches the list, so changes made while another screen was
        // in front show up.
        reloadData();
    }

    @Override
    public void reloadData() {
        new OpenOrderLoaderTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.reload, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                reloadData();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.details, menu);
        inflater.inflate(R.menu.modify, menu);
        // Four menu resources are merged into one context menu for the long-pressed row.
        inflater.inflate(R.menu.order_to_parking_move, menu);
        inflater.inflate(R.menu.delete, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info's position is the adapter index of the long-pressed row, which picks the
        // order from mOpenOrderList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_details:
                onOpenOrder(position);
                break;

            case R.id.action_modify:
                onOpenOrderHeaders(position);
                break;

            case R.id.action_delete:
                onDeleteOrder(position);
                break;

            case R.id.action_order_to_parking_move:
                onOrderToParking(position);
                break;

            case R.id.action_order_to_parking_copy:
                // Copy passes false and this controller and runs without confirmation; move asks
                // first and passes true.
                new OrderToParkingTask(OpenOrderListController.this, false).execute(mAdapter.getItem(position));
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCustomerDataChange() {
        restartActivity();
    }

    /**
     * Adapter over mOpenOrderList; it keeps no copy, so it always reflects the list's current
     * contents.
     */
    private class OrderListAdapter extends BaseAdapter {
        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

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
            // Order numbers must parse as a long, or Long.valueOf throws NumberFormatException.
            return Long.valueOf(getItem(position).getOrderNumber());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = new OrderListItemView(mContext);
            }
            OrderObject order = getItem(position);
            ((OrderListItemView) convertView).attachDataToView(order);

            // The background is set on both branches because recycled views keep their previous
            // color; without the else, a reused highlighted view would stay blue on another order.
            if(order.getOrderNumber().equals(LastOrder.getOrderNumber())) {
                convertView.setBackgroundResource(R.color.holo_blue_bright);
            }else{
                convertView.setBackgroundResource(android.R.color.transparent);
            }

            return convertView;
        }
    }

    /**
     * Fetches the open orders off the main thread and hands them to onPostExecute, which refills
     * the shared list on the main thread.
     */
    private class OpenOrderLoaderTask extends AsyncTask<Void, Void, ArrayList<OrderObject>> {
        private static final String TAG = "OpenOrderLoaderTask";
        private LoadingIndicator mLoadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog = LoadingIndicator.newInstance(mContext);
            mLoadingDialog.show();
        }

        @Override
        protected ArrayList<OrderObject> doInBackground(Void... params) {
            ArrayList<OrderObject> openOrderList = ApiConnector.getInstance(mContext).getOpenOrderList();

                if(LastOrder.getOrderNumber() != null && LastOrder.getOrderNumber().length() > 0) {
                    for (int i = 0; i < openOrderList.size(); i++) {
                        if (openOrderList.get(i).getOrderNumber().equals(LastOrder.getOrderNumber())) {
                            // Adjacent swaps from index i down to 1 move the match to the front
                            // and shift the earlier orders down one place, keeping their order:
                            // with [A,B,C,D] and C as the last order, the list becomes [A,C,B,D],
                            // then [C,A,B,D].
                            for (int ix = i; ix > 0; ix--) { // push the order to first position in list
                                Collections.swap(openOrderList, ix, ix - 1);
                            }
                            // Stops at the first match; orders after it are not checked.
                            return openOrderList;
                        }
                    }
                }
            return openOrderList;
        }

        @Override
        protected void onPostExecute(ArrayList<OrderObject> result) {
            super.onPostExecute(result);

            // Cleared in place, so a null or empty result leaves the list empty and the empty text
            // shows.
            mOpenOrderList.clear();
            if (null != result && result.size() > 0) mOpenOrderList.addAll(result);
            mAdapter.notifyDataSetChanged();

            if(!mOpenOrderList.isEmpty()){
                // Stays -1 when the last order is absent; when it is present, doInBackground has
                // already put it at index 0, so the search stops there.
                int position = -1;
                for (int ix = 0; ix < mOpenOrderList.size(); ix++) {
                    if (mOpenOrderList.get(ix).getOrderNumber().equals(LastOrder.getOrderNumber())) {
                        position = ix;
                        break;
                    }
                }
                getListView().setSelection(position);
            }

            // Dismissal comes after the list update, and any exception it throws is swallowed.
            try {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the tapped order while a LoadingIndicator is shown; onOpenOrder runs on the worker
     * thread, between onPreExecute and onPostExecute.
     */
    private class OpenTask extends AsyncTask<Integer, Void, Void> {
        private LoadingIndicator mProgressIndicator;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressIndicator = LoadingIndicator.newInstance(mContext);
            mProgressIndicator.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            onOpenOrder(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                mProgressIndicator.dismiss();
                mProgressIndicator = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes each given order in turn through the API; the result is true only if every delete
     * returned true.
     */
    private class DeleteOrdersTask extends AsyncTask<OrderObject, Void, Boolean> {
        private LoadingIndicator mLoadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog = LoadingIndicator.newInstance(mContext);
            mLoadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(OrderObject... params) {
            boolean status = true;
            for (int ix = 0; ix < params.length; ix++) {
                // Cancellation stops before the next delete and reports false; deletes already
                // done stay done.
                if (isCancelled()) return false;
                status &= ApiConnector.getInstance(mContext).delete(params[ix]);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Reloads whatever the result, so the list shows what the server now holds.
            reloadData();
            try {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last loaded list so onCreate can show it again before the next load completes.
        outState.putParcelableArrayList(PARAM_OPEN_ORDER_LIST, mOpenOrderList);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setupView() {
        ListView list = getListView();
        setEmptyText(R.string.label_empty_order_list);
        // Over-scroll mode needs API 9 (GINGERBREAD), hence the runtime check alongside
        // @TargetApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) list.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        list.setFastScrollEnabled(true);
        // Registering the list enables the long-press context menu built in onCreateContextMenu.
        registerForContextMenu(list);
        list.setLongClickable(true);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap opens the order through OpenTask; the context menu's details item calls
        // onOpenOrder directly.
        new OpenTask().execute(position);
    }

    private void onOpenOrder(int position) {
        OrderObject order = mAdapter.getItem(position);
        Intent intent = new Intent(mContext, OrderController.class);
        // The order is passed by its number under the "order-number" extra, not as an object.
        intent.putExtra("order-number", order.getOrderNumber());
        startActivity(intent);
    }

    private void onOpenOrderHeaders(int position) {
        OrderObject order = mAdapter.getItem(position);
        Intent intent = new Intent(mContext, OrderController.class);
        intent.putExtra("order-number", order.getOrderNumber());
        // Same as onOpenOrder, plus "tab" set to 1 for the modify action.
        intent.putExtra("tab", 1);
        startActivity(intent);
    }

    /**
     * Asks for confirmation and deletes only on OK. The order is fixed when the dialog is built,
     * so the delete targets it even if the list reloads while the dialog is open.
     */
    private void onDeleteOrder(int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final OrderObject order = mAdapter.getItem(position);
        builder.setTitle(R.string.dialog_order_remove_title);
        builder.setMessage(R.string.dialog_order_remove);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteOrdersTask().execute(order);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void onOrderToParking(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The order is taken when the dialog is built, as in onDeleteOrder.
        final OrderObject order = mAdapter.getItem(position);
        builder.setTitle(R.string.dialog_move_order_to_parking_title);
        builder.setMessage(R.string.dialog_confirm_move_line_to_parking_directory_message);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Move passes true and the activity context, and runs only after the user
                // confirms.
                new OrderToParkingTask(OpenOrderListController.this.mContext, true).execute(order);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
