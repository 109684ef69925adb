/*
 * Copies the lines of one order into a newly created shared parking directory in the background,
 * and can delete the order afterwards. The order's own line list is used when present; otherwise
 * the lines are looked up by order number. A progress indicator is shown first, then given the
 * line count as its maximum and advanced once per line. When the task ends, the indicator is
 * dismissed and the host activity either reloads through ReloadData or is finished.
 */
package com.lordaren.android.module.order;

import android.os.AsyncTask;
import android.os.Build;

import com.lordaren.android.R;
import com.lordaren.android.dialog.ProgressIndicator;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Order;

import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.OrderObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;

import java.util.ArrayList;

import org.holoeverywhere.app.Activity;

public class OrderToParkingTask extends AsyncTask<OrderObject, Integer, Boolean> {
    private Activity mContext;
    private String mOrderNumber;
    private ApiConnector mConnector;
    private ArrayList<OrderLineObject> mOrderItems;
    private ProgressIndicator mIndicator;

    /**
     * When true, the order is deleted once its lines are all copied; it is set only by the
     * constructor.
     */
    private boolean mRemoveOrder = false;

    public OrderToParkingTask(Activity context, boolean removeOrder) {
        super();
        mContext = context;
        mRemoveOrder = removeOrder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mIndicator = ProgressIndicator.newInstance(mContext);
        mIndicator.setIcon(R.drawable.ic_nav_parking);
        // A placeholder maximum until doInBackground knows the line count.
        mIndicator.setMax(1);
        mIndicator.show();
    }

    @Override
    protected Boolean doInBackground(OrderObject... params) {
        // Only the first order passed to execute is handled; any further ones are ignored.
        mOrderNumber = params[0].getOrderNumber();

        if (params[0].hasOrderLineList()) {
            mOrderItems = params[0].getOrderLineList();
        } else {
            // From Honeycomb on, the lookup is handed AsyncTask's thread pool executor; older
            // releases use the overload without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mOrderItems = Order.from(mContext, mOrderNumber, AsyncTask.THREAD_POOL_EXECUTOR).getOrderLineList();
            } else {
                mOrderItems = Order.from(mContext, mOrderNumber).getOrderLineList();
            }
        }

        // Without lines nothing happens: no directory, no copy and no delete.
        if (mOrderItems != null && mOrderItems.size() > 0) {
            int count = mOrderItems.size();
            mIndicator.setMax(count);
            mConnector = ApiConnector.getInstance(mContext);
            ParkingDirectoryObject.DirectoryAccessLevel level = ParkingDirectoryObject.DirectoryAccessLevel.SHARED;
            String orderName = mContext.getString(R.string.msg_order_on_parking, mOrderNumber);

            if (mConnector.createParkingDirectory(orderName, params[0].getOrderCustomerNumber(),
                    level, false)) {
                // The id of the directory just created, read from the connector right after the
                // create call.
                String parking = mConnector.getCreatedParkingDirectoryId();
                boolean copied = true;
                ArrayList<String> symbol = new ArrayList<String>(count);
                ArrayList<String> quantity = new ArrayList<String>(count);
                for (int i = 0; i < count; i++) {
                    OrderLineObject line = mOrderItems.get(i);
                    symbol.add(line.getSymbol());
                    quantity.add(String.valueOf(line.getAmount()));

                    // Products are sent to the parking directory in batches of ten
                    if (i % 10 == 9) {
                        // The non-short-circuit &= still sends every later batch after one fails,
                        // but copied stays false from then on. With 23 lines, batches go out at i
                        // = 9 and i = 19, and the 3 left over are sent after the loop.
                        copied &= mConnector.addProductsToParkingDirectory(symbol, quantity, parking);
                        symbol.clear();
                        quantity.clear();
                    }

                    publishProgress(i);
                }

                if (symbol.size() > 0) {
                    copied &= mConnector.addProductsToParkingDirectory(symbol, quantity, parking);
                }

                // The order is deleted only after the directory was created and every batch was
                // taken.
                if (mRemoveOrder && copied) {
                    mConnector.delete(params[0]);
                }
            }
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mIndicator.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        try {
            mIndicator.dismiss();
            mIndicator = null;
        } catch (Exception e) { }

        // An activity implementing ReloadData stays open and refreshes; any other host is closed.
        if (mContext instanceof ReloadData) {
            ((ReloadData) mContext).reloadData();
        } else {
            mContext.finish();
        }
    }

    public interface ReloadData {
        void reloadData();
    }
}
