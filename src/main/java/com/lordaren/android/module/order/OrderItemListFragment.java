/*
 * Lists the lines of the order held by the hosting OrderController, under a non-selectable order
 * summary header. A tap opens the product editor for that line and reloads the order when the
 * editor returns RESULT_OK. A long press offers view, modify and delete. Deleting the only line
 * deletes the whole order instead and then closes the screen. All order data is read from and
 * reloaded through the controller, so the list shows whatever order it currently holds.
 */
package com.lordaren.android.module.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.module.product.ProductController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Order;
import com.lordaren.android.view.OrderItemListItemView;
import com.lordaren.android.view.OrderSummaryListItemView;

import eu.lordaren.api.response.object.OrderLineObject;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ListFragment;
import org.holoeverywhere.widget.ListView;

/**
 * Order module fragment for order lines listing
 * 
 * 
 */
public class OrderItemListFragment extends ListFragment implements AdapterView.OnItemClickListener {
  
  /**
   * Order line's data source
   */
  private OrderItemListAdapter mAdapter;
  
  /**
   * Local activity context
   */
  private OrderController mContext;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The fragment must be hosted by OrderController; any other host fails this cast.
    mContext = (OrderController) getSupportActivity();
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The order is reloaded only when the product editor reports a change.
    if (Activity.RESULT_OK == resultCode) {
      reloadData();
    }
  }
  
  private void reloadData() {
    // The controller's reload rebuilds the pager pages, and with them this fragment.
    mContext.reloadData();
  }

  @Override
  public void onViewCreated(View view) {
    super.onViewCreated(view);
    
    /**
     * List view initialization
     */
    ListView list = getListView();
    list.setFastScrollEnabled(true);
    list.setOnItemClickListener(this);
    /**
     * Order summary header view
     */
    OrderSummaryListItemView orderSummary = new OrderSummaryListItemView(mContext);
    orderSummary.attachDataToView(mContext.getOrderData());
    // The header occupies list position 0, so list positions are one ahead of adapter indexes.
    list.addHeaderView(orderSummary, null, false);
    /**
     * Context menu initialization
     */
    registerForContextMenu(list);
    list.setLongClickable(true);
    /**
     * Data source initialization
     */
    mAdapter = new OrderItemListAdapter();
    // The summary header and line list are bound once here, from the order held when the view is
    // created.
    mAdapter.update(mContext.getOrderData());
    setListAdapter(mAdapter);
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    // Subtracting the header count maps list position 1 to the first line, index 0.
    onLineEdit(pos - getListView().getHeaderViewsCount());
  }
  
  private void onLineView(int position) {
    Intent intent = new Intent(mContext, ProductController.class);
    intent.putExtras(ProductController.from(mAdapter.getItem(position)));
    startActivity(intent);
  }
  
  private void onLineEdit(int position) {
    Intent intent = new Intent(mContext, ProductController.class);
    // The editor receives the order's line count along with the line.
    intent.putExtras(ProductController.fromOrder(mAdapter.getItem(position), mContext.getOrderData().getOrderLineCount()));
    // The line index serves as request code; onActivityResult does not read it.
    startActivityForResult(intent, position);
  }
  
  private void onLineDelete(int position) {
    // With a single line left, the whole order is deleted instead of the line.
    if (1 == mContext.getOrderData().getOrderLineCount()) {
      new DeleteOrderTask().execute(mContext.getOrderData());
    } else {
      new DeleteOrderLinesTask().execute(mAdapter.getItem(position));
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.modify, menu);
    inflater.inflate(R.menu.delete, menu);
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The same header offset as in onItemClick converts the menu's list position into a line
    // index.
    int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - getListView().getHeaderViewsCount();
    switch(item.getItemId()) {
      case R.id.action_details:
        onLineView(position);
        break;
      case R.id.action_modify:
        onLineEdit(position);
        break;
      case R.id.action_delete:
        onLineDelete(position);
        break;
      default:
        return super.onContextItemSelected(item);
    }
    
    return true;
  }
  
  private class DeleteOrderTask extends AsyncTask<Order, Void, Boolean> {
    
    private LoadingIndicator mLoadingDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mLoadingDialog = LoadingIndicator.newInstance(mContext);
      mLoadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(Order... params) {
      boolean status = true;
      
      // The non-short-circuit & runs every delete even after one fails, and the result is true
      // only if all succeed; cancelling between items returns false.
      for (int i = 0; i < params.length; i++) {
        if (isCancelled()) {
          return false;
        }
        
        status = status & ApiConnector
                              .getInstance(mContext)
                              .delete(params[i]);
      }
      
      return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      mLoadingDialog.dismiss();
      mLoadingDialog = null;
      
      // A refused delete leaves the order and its screen as they were.
      if (!result) {
        OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
        errorMsg.setMessage(R.string.error_api_generic);
        errorMsg.show();
        return;
      }
      
      // Once the order is deleted, this dialog's OK button reports RESULT_OK and closes the order
      // screen.
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setCancelable(false);
      builder.setTitle(R.string.label_attention);
      builder.setMessage(R.string.dialog_order_remove_last_line);
      builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          mContext.setResult(Activity.RESULT_OK);
          mContext.finish();
        }
      });
      builder.create().show();
    }
  }
  
  /**
   * Deletes the given lines. On success it reloads the order if the order the controller holds
   * still counts more than one line and otherwise closes the screen; on failure it only dismisses
   * the indicator.
   */
  private class DeleteOrderLinesTask extends AsyncTask<OrderLineObject, Void, Boolean> {
    
    private LoadingIndicator mLoadingDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mLoadingDialog = LoadingIndicator.newInstance(mContext);
      mLoadingDialog.show();
    }

    @Override
    protected Boolean doInBackground(OrderLineObject... params) {
      boolean status = true;
      
      for (int i = 0; i < params.length; i++) {
        if (isCancelled()) {
          return false;
        }
        
        status = status & ApiConnector
                              .getInstance(mContext)
                              .delete(params[i]);
      }
      
      return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (result) {
        if (mContext.getOrderData().getOrderLineCount() > 1) {
          reloadData();
        } else {
          mContext.finish();
        }
      }
      
      // The indicator is dismissed after the reload or finish has been started.
      mLoadingDialog.dismiss();
      mLoadingDialog = null;
    }
  }
  
  /**
   * Local data source for order lines listing
   * 
   * 
   */
  private class OrderItemListAdapter extends BaseAdapter {
    
    /**
     * Order line's items list
     */
    private ArrayList<OrderLineObject> mItems = null;

    @Override
    public int getCount() {
      // Before update runs, the adapter reports no rows.
      return mItems != null
                  ? mItems.size()
                  : 0;
    }

    @Override
    public OrderLineObject getItem(int position) {
      return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row id is the line's order item id converted with Long.valueOf.
      return Long.valueOf(this.getItem(position).getOrderItemId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows are reused and only rebound to the new line.
      if (convertView == null) {
        convertView = new OrderItemListItemView(mContext);
      }

      OrderItemListItemView view = (OrderItemListItemView) convertView;
      view.attachDataToView(this.getItem(position));

      return view;
    }
    
    public boolean update(Order order) {
      // The adapter keeps the order's own line list; the return value is always true.
      mItems = order.getOrderLineList();

      this.notifyDataSetChanged();
      
      return true;
    }
  }
}
