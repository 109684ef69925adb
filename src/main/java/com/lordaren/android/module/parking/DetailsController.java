/*
 * Shows the products stored in one parking directory as a list, under a header with the
 * directory's dates, and lets the user open, delete, filter, reload and share them. The directory
 * arrives in the bundle made by build or in saved state. Two lists are kept: the full list loaded
 * from the API, and the visible list that the adapter reads and that filtering and deletes
 * rewrite. Loading and deleting run in AsyncTasks behind a loading indicator. Filtering runs
 * through an android Filter whose background walk locks the full list.
 */
package com.lordaren.android.module.parking;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.BaseListController;
import com.lordaren.android.module.product.ProductController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.view.ParkingProductListItemView;
import com.lordaren.android.widget.FilterView;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.ParkingDirectoryObject;
import eu.lordaren.api.response.object.ParkingProductObject;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class DetailsController extends BaseListController
                               implements AdapterView.OnItemClickListener
{
    private static final String TAG = "Controller/Parking/Details";

    /**
     * Bundle keys, used for both the launch extras and saved state; PARAM_ALL_PRODUCTS works out
     * to "parking-directory-product-list (all)", so it never clashes with PARAM_PRODUCTS.
     */
    private static final String PARAM_DIRECTORY = "parking-directory";
    private static final String PARAM_PRODUCTS =  "parking-directory-product-list";
    private static final String PARAM_ALL_PRODUCTS = PARAM_PRODUCTS + " (all)";

    /**
     * Request codes for startActivityForResult, told apart again in onActivityResult.
     */
    private static final int ACTION_MODIFY_INFO = 1;
    private static final int ACTION_EDIT_AMOUNT = 2;

    /**
     * Set once in onCreate from the bundle; every menu action and both tasks read it, so it must
     * be non-null before setupView runs.
     */
    private ParkingDirectoryObject  mDirectory;
    /**
     * Full product list as last loaded. It is also the lock object that the filter walk, the
     * loader and deletes synchronize on, and it is only replaced in onCreate, before any filter or
     * task can start.
     */
    private ArrayList<ParkingProductObject> mAllProductList = new ArrayList<ParkingProductObject>();
    /**
     * Visible list that the adapter serves; equals the full list when no filter text is set,
     * otherwise the matching subset.
     */
    private ArrayList<ParkingProductObject> mProductList = new ArrayList<ParkingProductObject>();

    private Adapter mAdapter;

    /**
     * Builds the extras that onCreate reads when there is no saved state; only the directory is
     * passed, so the product lists start empty and get loaded.
     */
    public static Bundle build (ParkingDirectoryObject parking)
    {
        Bundle bundle = new Bundle ();

        bundle.putParcelable (PARAM_DIRECTORY, parking);

        return bundle;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        App.requireAuth (this);

        // On a fresh start there is no saved state, so the launch extras are read through the same
        // keys instead.
        if (savedInstanceState == null)
        {
            savedInstanceState = getIntent().getExtras ();
        }

        mDirectory = savedInstanceState.getParcelable (PARAM_DIRECTORY);

        // The lists are restored only when both keys are present, which only onSaveInstanceState
        // writes; otherwise they stay empty and the Adapter constructor triggers a load.
        if (savedInstanceState.containsKey (PARAM_ALL_PRODUCTS) &&
            savedInstanceState.containsKey (PARAM_PRODUCTS))
        {
            mAllProductList = savedInstanceState.getParcelableArrayList (PARAM_ALL_PRODUCTS);
            mProductList = savedInstanceState.getParcelableArrayList (PARAM_PRODUCTS);
        }

        // SHARED directories get the shared icon; any other access level falls back to the private
        // icon.
        if (mDirectory.getDirectoryAccessLevel().equals (ParkingDirectoryObject.DirectoryAccessLevel.SHARED))
        {
            mActionBar.setIcon (R.drawable.ic_parking_dir_shared);
        }
        else
        {
            mActionBar.setIcon (R.drawable.ic_parking_dir_private);
        }

        mActionBar.setTitle (mDirectory.getDirectoryName ());

        String desciption = mDirectory.getDirectoryDescription ();

        // An empty description leaves the action bar without a subtitle rather than showing a
        // blank line.
        if (desciption.length () > 0)
        {
            mActionBar.setSubtitle (desciption);
        }

        // setupView needs mDirectory for the date header, so it must run after the directory is
        // read.
        setupView ();

        ListView list = getListView ();

        registerForContextMenu (list);

        list.setLongClickable (true);

        // Created after setupView so the header is already on the list when the adapter is
        // attached; the constructor may start the loader at once.
        mAdapter = new Adapter ();

        setListAdapter (mAdapter);
    }

    @Override
    protected void onSaveInstanceState (final Bundle bundle)
    {
        super.onSaveInstanceState (bundle);

        bundle.putParcelable (PARAM_DIRECTORY, mDirectory);
        bundle.putParcelableArrayList (PARAM_ALL_PRODUCTS, mAllProductList);
        bundle.putParcelableArrayList (PARAM_PRODUCTS, mProductList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. A saved directory form closes this screen, and
        // a finished product screen reloads the list.
        if (RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                case ACTION_MODIFY_INFO:
                    finish ();
                    break;

                case ACTION_EDIT_AMOUNT:
                    mAdapter.reloadData ();
                    break;
            }
        }
    }

    /**
     * TargetApi only quiets the lint check; the SDK check inside still guards setOverScrollMode on
     * older platforms.
     */
    @TargetApi (Build.VERSION_CODES.GINGERBREAD)
    private void setupView ()
    {
        setContentView (R.layout.list);

        ListView list = getListView ();

        list.setFastScrollEnabled (true);
        list.setOnItemClickListener (this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            list.setOverScrollMode (android.view.View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }

        // Header text holds two lines, last modification then creation, both formatted
        // DATE_WITH_TIME.
        TextView date = new TextView (mContext);

        Format.DateTime format = Format.DateTime.DATE_WITH_TIME;

        date.setText (
            getString (R.string.label_parking_date_of_last_modification, Format.formatDate (mDirectory.getLastModificationDate(), format)) + "\n" +
            getString (R.string.label_parking_date_of_creation, Format.formatDate (mDirectory.getCreationDate(), format))
        );

        // Added as a non-selectable header. It shifts every list position by one against the
        // adapter, so each click and context-menu handler subtracts getHeaderViewsCount before
        // calling getItem.
        list.addHeaderView (date, null, false);
    }

    @Override
    public void onCustomerDataChange ()
    {
        finish ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater ();

        inflater.inflate (R.menu.modify, menu);
        inflater.inflate (R.menu.filter, menu);
        inflater.inflate (R.menu.reload, menu);

        // The share action is offered only for public directories, since it sends the directory's
        // public URL.
        if (mDirectory.isPublic ())
        {
            inflater.inflate (R.menu.share, menu);
        }

        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_refresh:
                mAdapter.reloadData ();
                break;

            case R.id.action_modify:
                Intent intent = new Intent (mContext, FormController.class);
                intent.putExtras (FormController.extras (mDirectory));

                startActivityForResult (intent, ACTION_MODIFY_INFO);
                break;

            case R.id.action_filter:
                // Opens a filter action mode: each text change refilters the adapter, and closing
                // the mode restores the full list and hides the keyboard.
                mContext.startActionMode (new ActionMode.Callback()
                {
                    private FilterView mActionView;
                    private EditText   mFilterText;

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu)
                    {
                        // The filter view is inflated with the action bar's themed context so it
                        // matches the action mode bar.
                        mActionView = new FilterView (mContext.getSupportActionBar().getThemedContext ());

                        MenuItem item = menu.add (null);
                        item.setActionView (mActionView);

                        mFilterText = (EditText) mActionView.findViewById (R.id.filter);
                        mFilterText.addTextChangedListener (new TextWatcher ()
                        {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                            {
                                mAdapter.getFilter().filter (s);
                            }
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {}
                            @Override
                            public void afterTextChanged(Editable s)
                            {}
                        });

                        // Posted so the keyboard is requested after the field is attached and laid
                        // out.
                        mFilterText.post (new Runnable()
                        {
                            @Override
                            public void run() {
                                Utils.showSoftKeyboard (mContext, mFilterText);
                            }
                        });

                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
                    {
                        // Returning false reports that the menu was not changed.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
                    {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode)
                    {
                        mAdapter.clearFilter ();
                        Utils.hideSoftKeyboard (mContext);
                    }
                });

                // Replace the icon and label of the action mode close button
                // ------------------------------------------------------------------------
                int id = Resources.getSystem().getIdentifier ("action_mode_close_button", "id", "android");
                // The close button is looked up first by the platform id, for the native action
                // mode, then by ActionBarSherlock's own id. When neither is found nothing is
                // replaced.
                ViewGroup v = (ViewGroup) findViewById (id);

                if (v == null)
                {
                    id = R.id.abs__action_mode_close_button;
                    v = (ViewGroup) findViewById (id);
                }

                if (v != null)
                {
                    // Child 0 is taken as the icon and child 1 as the label; a missing child only
                    // skips the replacement, because the NullPointerException is swallowed.
                    try
                    {
                        ((ImageView) v.getChildAt (0))
                            .setImageResource (R.drawable.ic_action_cancel);
                        ((TextView) v.getChildAt (1))
                            .setText (R.string.label_cancel);
                    }
                    catch (NullPointerException e) {
                    }
                }
                // ------------------------------------------------------------------------
                break;

            case R.id.action_share:
                // Sends the public URL as plain text through a chooser, so the user picks the
                // target app.
                intent = new Intent (Intent.ACTION_SEND);

                intent.setType ("text/plain");
                intent.putExtra (Intent.EXTRA_TEXT, mDirectory.getPublicUrl ());

                startActivity (Intent.createChooser (intent, getString (R.string.action_share)));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu (menu, v, menuInfo);

        // Example: with one header row, a long press on list position 3 maps to adapter item 2.
        // The same raw position minus the first visible position then gives the index of the row's
        // child view, whose thumbnail becomes the menu icon.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        ParkingProductObject product = mAdapter.getItem (position - getListView().getHeaderViewsCount ());

        position = position - mList.getFirstVisiblePosition ();

        View productView = mList.getChildAt (position);
        ImageView iconView = (ImageView) productView.findViewById (R.id.thumb);

        menu.setHeaderIcon (iconView.getDrawable ());
        menu.setHeaderTitle (product.getSymbol());

        menu.add (0, R.id.action_details, 1, R.string.action_details);
        menu.add (0, R.id.action_delete, 3, R.string.action_delete);
    }

    @Override
    public boolean onContextItemSelected (MenuItem item)
    {
        // Same header offset as in onCreateContextMenu, so position is an index into the visible
        // list.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo ()).position;
        position = position - getListView().getHeaderViewsCount ();

        ParkingProductObject product = mAdapter.getItem (position);

        switch (item.getItemId ())
        {
            case R.id.action_details:
            // Modify opens the same product screen as details.
            case R.id.action_modify:
                showDetails (product);
                break;

            case R.id.action_delete:
                // The row is removed locally at once, without waiting for the server; the task
                // reloads the list if the delete fails.
                new DeleteProductFromParkingDirectoryTask ().execute (product);

                mProductList.remove (position);
                // indexOf looks the product up again because its index in the full list differs
                // from its index in the filtered visible list. The lock keeps a background filter
                // walk from reading the list while it changes.
                synchronized (mAllProductList)
                {
                    position = mAllProductList.indexOf (product);
                    mAllProductList.remove (position);
                }

                mAdapter.notifyDataSetChanged ();
                break;

            default:
                return super.onContextItemSelected (item);
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Subtracting the header count maps the clicked list position to the adapter index, as in
        // the context-menu handlers.
        ParkingProductObject product = mAdapter.getItem (position - getListView().getHeaderViewsCount ());

        showDetails (product);
    }

    //
    // Utils
    // ----------------------------------------------------------------------------------------

    private void showDetails (ParkingProductObject product)
    {
        Intent intent = new Intent (mContext, ProductController.class);
        intent.putExtras (ProductController.fromParking (product));

        // Started for a result with ACTION_EDIT_AMOUNT, so an OK result reloads the list with the
        // changed product.
        startActivityForResult (intent, ACTION_EDIT_AMOUNT);
    }

    private class Adapter
        extends BaseAdapter
        implements Filterable
    {
        private ParkingProductFilter mFilter;

        /**
         * Loads from the API only when the visible list is empty, so state restored in onCreate is
         * shown without a network call.
         */
        public Adapter ()
        {
            mFilter = new ParkingProductFilter ();

            if (getCount() == 0)
            {
                reloadData ();
            }
        }

        @Override
        public int getCount()
        {
            return mProductList.size ();
        }

        @Override
        public ParkingProductObject getItem(int position)
        {
            return mProductList.get (position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Rows are reused when possible; any recycled view is assumed to be a
         * ParkingProductListItemView and is refilled with the item at that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = new ParkingProductListItemView (mContext);
            }

            ((ParkingProductListItemView) convertView).attachDataToView (getItem(position));
            return convertView;
        }

        private void reloadData ()
        {
            new ParkingProductListLoaderTask ().execute ();
        }

        // -----------------------------------------------------------------------------
        // Filtering
        // -----------------------------------------------------------------------------

        @Override
        public Filter getFilter()
        {
            return mFilter;
        }

        /**
         * Copies the full list back into the visible list, undoing any filter; called when the
         * filter action mode closes.
         */
        public void clearFilter ()
        {
            mProductList.clear ();
            mProductList.addAll (mAllProductList);

            notifyDataSetChanged ();
        }

        private class ParkingProductFilter extends Filter
        {
            /**
             * Runs on the UI thread, so the visible list the adapter reads is only rewritten here,
             * never during the background walk.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                mProductList.clear ();
                mProductList.addAll ((ArrayList<ParkingProductObject>) results.values);

                Adapter.this.notifyDataSetChanged ();
            }

            @Override
            protected FilterResults performFiltering (CharSequence constraint)
            {
                FilterResults         results;
                ArrayList<ParkingProductObject> filtered;

                // Empty or null text yields the full list itself as the result. publishResults
                // copies it into the visible list rather than sharing it.
                if ((constraint != null) && (constraint.length() != 0))
                {
                    // Pattern.quote makes the text match literally, and CASE_INSENSITIVE ignores
                    // case; for example "ab" finds the symbol "XAB1". The constraint is cast to
                    // String here.
                    Pattern pattern = Pattern.compile (Pattern.quote((String) constraint), Pattern.CASE_INSENSITIVE);
                    filtered = new ArrayList<ParkingProductObject> ();

                    // Runs off the UI thread: the full list is held so a reload or a delete waits
                    // for the walk to end.
                    synchronized (mAllProductList)
                    {
                        for (ParkingProductObject item : mAllProductList)
                        {
                            // Symbol, producer and description are tried in turn; the else-if
                            // chain adds a product at most once even when several fields match.
                            if (pattern.matcher (item.getSymbol()).find ())
                            {
                                filtered.add (item);
                            }
                            else if (pattern.matcher (item.getProducer()).find ())
                            {
                                filtered.add (item);
                            }
                            else if (pattern.matcher (item.getDescription()).find ())
                            {
                                filtered.add (item);
                            }
                        }
                    }

                    results = new FilterResults ();
                    results.values = filtered;
                    results.count = filtered.size ();
                }
                else
                {
                    results = new FilterResults ();
                    results.values = mAllProductList;
                    results.count = mAllProductList.size ();
                }

                return results;
            }
        }

        // -----------------------------------------------------------------------------
	    // Asynchronous Operations
	    // -----------------------------------------------------------------------------

        private class ParkingProductListLoaderTask extends AsyncTask <Void, Void, ArrayList<ParkingProductObject>>
        {
            private LoadingIndicator mLoadingDialog;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // Shown on the UI thread before the API call and dismissed in onPostExecute.
                mLoadingDialog = LoadingIndicator.newInstance (mContext);
                mLoadingDialog.show ();
            }

            @Override
            protected ArrayList<ParkingProductObject> doInBackground (final Void... params)
            {
                return ApiConnector.getInstance (mContext).getProductListFromParkingDirectory (mDirectory);
            }

            @Override
            protected void onPostExecute (ArrayList<ParkingProductObject> result)
            {
                super.onPostExecute (result);

                // Both lists are replaced under the lock so a running filter walk never sees the
                // full list half rebuilt. A null result leaves both lists empty.
                synchronized (mAllProductList)
                {
                    mAllProductList.clear ();
                    mProductList.clear ();

                    if (result != null)
                    {
                        mAllProductList.addAll (result);
                        mProductList.addAll (result);
                    }
                }

                Adapter.this.notifyDataSetChanged ();

                // The visible list was just reset to everything, so any text still in the filter
                // field is applied again to keep the shown rows matching it.
                EditText filter = (EditText) mContext.findViewById (R.id.filter);

                if (filter != null)
                {
                    String filterText = filter.getText ().toString();

                    if (filterText.length() > 0)
                    {
                        Adapter.this.getFilter().filter (filterText);
                    }
                }

                // Any exception from dismissing the indicator is ignored.
                try
                {
                    mLoadingDialog.dismiss ();
                    mLoadingDialog = null;
                }
                catch (Exception e) {}
            }
        }
    }

    private class DeleteProductFromParkingDirectoryTask extends AsyncTask <ParkingProductObject, Void, Boolean>
    {
        private LoadingIndicator mLoadingDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mLoadingDialog = LoadingIndicator.newInstance (mContext);
            mLoadingDialog.show ();
        }

        @Override
        protected Boolean doInBackground (final ParkingProductObject... params)
        {
            ApiConnector conn = ApiConnector.getInstance (mContext);

            // Only the first product passed is deleted; the result says whether the API reports
            // success.
            return conn.delete (params[0]);
        }

        @Override
        protected void onPostExecute (final Boolean result)
        {
            super.onPostExecute (result);

            // Same dismissal handling as in the loader.
            try
            {
                mLoadingDialog.dismiss ();
                mLoadingDialog = null;
            }
            catch (Exception e) {}

            // A failed delete leaves the product on the server, so the list is loaded again and
            // its row comes back.
            if (!result)
            {
                mAdapter.reloadData ();
            }
        }
    }
}
