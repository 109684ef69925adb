/*
 * Shows a product's photos and documents as one list and opens, views or downloads the entry the
 * user picks. onCreate reads the product and its FileObject from the saved state or the launching
 * intent, flattens photos and then documents into Attachment entries, and attaches the inner
 * Adapter. That adapter and the click and context-menu handlers all index the same list by
 * position. Photos go to ProductImageController. PDF-type documents are fetched by DownloadTask
 * and then opened in a PDF viewer. Other documents, and the download menu item, go through the
 * system DownloadManager or, on older platforms, the same task without opening.
 */
package com.lordaren.android.module.product;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.R;
import com.lordaren.android.dialog.ProgressIndicator;
import com.lordaren.android.module.BaseListController;
import com.lordaren.android.widget.Toast;

import eu.lordaren.api.response.object.DocumentObject;
import eu.lordaren.api.response.object.FileObject;
import eu.lordaren.api.response.object.ProductObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class ProductAttachmentsController extends BaseListController implements
		AdapterView.OnItemClickListener {

	/**
	 * Bundle key for the FileObject, used both in the launching intent's extras and in the saved
	 * instance state.
	 */
	public static final String PARAM_PRODUCT_ATTACHMENTS = "product-attachments";
	/**
	 * Key for the Parcelable product. The same literal is used when extras are passed to
	 * ProductImageController.
	 */
	public static final String PARAM_PRODUCT = "product";

	private static final String TAG = "Controller/Product/Attachments";

	private ProductObject mProduct;
	private FileObject mProductAttachments;

	/**
	 * Flattened list shown by the adapter: all photos first, then all documents, so a list
	 * position maps straight to an index here.
	 */
	private ArrayList<Attachment> mAttachements;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes precedence over the intent, so a recreated screen restores what
		// onSaveInstanceState wrote rather than rereading the extras.
		Bundle args = savedInstanceState != null ? savedInstanceState
				: getIntent().getExtras();

		// Having neither key is rejected with IllegalArgumentException, so the screen cannot start
		// without attachment data.
		if (args != null
				&& (args.containsKey(PARAM_PRODUCT) || args
						.containsKey(PARAM_PRODUCT_ATTACHMENTS))) {
			mProduct = args.getParcelable(PARAM_PRODUCT);
			mProductAttachments = (FileObject) args
					.getSerializable(PARAM_PRODUCT_ATTACHMENTS);
		} else {
			throw new IllegalArgumentException();
		}

		// The attachment list must exist before the adapter is set below, because getCount reads
		// it directly.
		buildAttachments();

		mActionBar.setTitle(mProduct.getSymbol());
		// The subtitle is set only when the producer text is non-empty.
		if (mProduct.getProducer().length() > 0) {
			mActionBar.setSubtitle(mProduct.getProducer());
		}

		final ListView list = getListView();
		list.setFastScrollEnabled(true);
		list.setOnItemClickListener(this);

		// The long-press menu is registered behind the same version check that downloadDocument
		// uses to choose DownloadManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			registerForContextMenu(list);
			list.setLongClickable(true);
		}

		setListAdapter(new Adapter());
	}

	/**
	 * Capacity is the summed size of both lists, e.g. 3 photos and 2 documents give 5. Photos are
	 * added before documents.
	 */
	private void buildAttachments() {
		// Construct attachments array.
		final int count = mProductAttachments.getPhotoList().size()
				+ mProductAttachments.getDocumentList().size();

		mAttachements = new ArrayList<Attachment>(count);

		if (mProductAttachments.getPhotoList().size() > 0) {
			for (String photo : mProductAttachments.getPhotoList()) {
				mAttachements.add(Attachment.from(photo));
			}
		}

		if (mProductAttachments.getDocumentList().size() > 0) {
			for (DocumentObject doc : mProductAttachments.getDocumentList()) {
				mAttachements.add(Attachment.from(doc));
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the same two values that onCreate reads, under the same keys, so the restore path
		// finds them.
		outState.putParcelable(PARAM_PRODUCT, mProduct);
		outState.putSerializable(PARAM_PRODUCT_ATTACHMENTS,
				mProductAttachments);
	}

	@Override
	public void onCustomerDataChange() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only position is used, which lets onContextItemSelected call this method with a null
		// parent and view.
		final Attachment obj = ((Adapter) getListAdapter())
				.getItem(position);

		if (obj.isImage()) {
			final Intent intent = new Intent(mContext,
					ProductImageController.class);
			// The cast selects the Parcelable overload of putExtra.
			intent.putExtra("product", (Parcelable) mProduct);
			intent.putExtra("image-url", obj.value);
			startActivity(intent);

		} else if (obj.isPdfDocument()) {
			// PDF types are downloaded by DownloadTask in auto-open mode and shown in a viewer
			// once the file is written. Every other document type is downloaded without opening.
			openDocument(obj.value);
		} else {
			downloadDocument(obj.value);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getSupportMenuInflater();

		// All three actions are inflated for every row, images included.
		inflater.inflate(R.menu.open, menu);
		inflater.inflate(R.menu.open_in_gdocs, menu);
		inflater.inflate(R.menu.download, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info carries the long-pressed row's position, which indexes the same adapter
		// list used for clicks.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;

		Attachment attachment = ((Adapter) getListAdapter()).getItem(pos);

		switch (item.getItemId()) {
		case R.id.action_download:
			downloadDocument(attachment.value);
			break;

		case R.id.action_open:
			// Reuses the click path, so the open action behaves exactly like a tap on the row.
			onItemClick(null, null, pos, 0);
			break;
			
		case R.id.action_open_in_gdocs:
			openDocumentInGDocs(attachment.value);
			break;

		default:
			return super.onContextItemSelected(item);
		}
		// Only the three handled ids report the event as consumed; others go to the superclass.
		return true;
	}

	// ///////////////////////
	// Helpers
	// ///////////////////////

	private void openDocument(String path) {
		// The task opens the file itself when it finishes, so nothing is returned here.
		new DownloadTask(true).execute(path);
	}

	/**
	 * Asks an installed app to view the local file as a PDF. If none accepts the intent, a
	 * non-cancelable dialog offers cancel, a store search for a PDF reader, or a retry.
	 */
	private void openDocumentFile(final File file) {
		try {
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(R.string.dialog_no_pdf_app_title,
					file.getName()));
			builder.setMessage(R.string.dialog_no_pdf_app_message);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.label_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNeutralButton(R.string.label_install,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://search?q=pdf reader"));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// No store app either: the dialog just closes.
							}
						}
					});
			builder.setPositiveButton(R.string.label_retry,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry calls this method again, so the dialog reappears for as long
							// as no viewer is installed.
							openDocumentFile(file);
						}
					});
			builder.create().show();
		}
	}
	
	/**
	 * Hands the remote URL to the Google Docs viewer, percent-encoded as a query parameter with
	 * the platform default charset. Returns true once startActivity has returned, and false if the
	 * encoding is unsupported.
	 */
	private boolean openDocumentInGDocs(String path) {
		boolean success = false;
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.parse("http://docs.google.com/viewer?embedded=true&url="
							+ URLEncoder.encode(path, Charset.defaultCharset().name())),
					"text/html");
			startActivity(intent);
			success = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	@TargetApi(11)
	private long downloadDocument(String path) {
		// Zero is returned when the older-platform task path is taken, since there is no queue
		// entry.
		long queueId = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			DownloadManager.Request req = new DownloadManager.Request(
					Uri.parse(path));

			req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
					"tme-" + path.substring(path.lastIndexOf("/") + 1));
		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The notification setting needs Honeycomb, hence the nested check and the
				// TargetApi annotation on this method.
				req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}

			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

			queueId = manager.enqueue(req);
		} else {
			// Older platforms download through DownloadTask without opening the result.
			new DownloadTask().execute(path);
		}

		return queueId;
	}
	
	/**
	 * Downloads one URL to external storage off the UI thread while a progress indicator is shown.
	 * When built with open set, it hands the finished file to openDocumentFile.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, File> {
		private ProgressIndicator mIndicator;
		/**
		 * Set only by the constructor: true for the tap-to-open path, false for plain downloads.
		 */
		private boolean mAutoOpen;
	
		public DownloadTask() {
			this(false);
		}

		public DownloadTask(boolean open) {
			super();
			mAutoOpen = open;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the indicator is visible for the
			// whole transfer.
			mIndicator = ProgressIndicator.newInstance(mContext);
			mIndicator.show();
		}

		@Override
		protected File doInBackground(String... params) {
			InputStream input = null;
			OutputStream output = null;
			File file = null;

			try {
				final String urlString = params[0];

				final URL url = new URL(urlString);
				final HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.connect();
				// -1 when the reply has no length, e.g. a chunked one.
				final int lenghtOfFile = connection.getContentLength();

				// The stream buffer is 128 KiB, four times the 32 KiB read buffer below.
				input = new BufferedInputStream(connection.getInputStream(), 4 * 32 * 1024);

				final String filePath = urlString.substring(urlString
						.lastIndexOf("/"));

				// A file that already has this name in the storage root is reused and overwritten.
				// Otherwise the file goes to the public Downloads folder.
				file = new File(Environment.getExternalStorageDirectory()
						+ filePath);
				if (!file.exists()) {
					file = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
									+ filePath);
				}

				output = new FileOutputStream(file);

				byte data[] = new byte[32 * 1024];
				long total = 0;
				int count;

				// read returns -1 at end of stream. Each chunk is counted before it is written.
				while ((count = input.read(data)) != -1) {
					total += count;
					// For example, 16384 bytes read of 65536 reports 25. With no length known no
					// progress is reported.
					if (lenghtOfFile > 0) {
						int percent = (int) Math.ceil(total * 100L / lenghtOfFile);
						publishProgress(percent);
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed or cut-off download is not handed on to be opened.
				file = null;
			} finally {
				// Streams are closed in finally, so they are released on success and on failure;
				// close errors are ignored.
				if (output != null) {
					try {
						output.flush();
						output.close();
					} catch (IOException e) {
						// no-op
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						// no-op
					}
				}
			}

			// Null when any step failed, otherwise the written file.
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			// Runs on the UI thread with the doInBackground result. The indicator is dismissed and
			// cleared before any open is attempted.
			super.onPostExecute(result);
			try {
				// Nothing more is done when the indicator is already gone.
				if (mIndicator == null || !mIndicator.isShowing()) {
					return;
				}
				mIndicator.dismiss();
				mIndicator = null;
			} catch (Exception e) {
				// Do nothing.
			}

			// Opening is skipped once the controller is destroyed, so no activity is started from
			// a dead screen. A failed download is reported instead.
			if (!isControllerWasDestroyed && mAutoOpen) {
				if (result == null) {
					Toast.makeText(mContext, R.string.error_api_generic).show();
				} else {
					openDocumentFile(result);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (!isControllerWasDestroyed) {
				// Values are the percentages passed to publishProgress in doInBackground, and they
				// are skipped once the controller is destroyed.
				mIndicator.setProgress(values[0]);
			}
		}
	}

	// ///////////////////////
	// List adapter
	// ///////////////////////

	private class Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public Adapter() {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mAttachements.size();
		}

		@Override
		public Attachment getItem(int position) {
			return mAttachements.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the handlers here use position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled. A row is inflated and its two text views cached in a ViewHolder
			// tag only when no view is given for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_2lines,
						parent, false);

				holder = new ViewHolder();
				holder.mParamName = (TextView) convertView
						.findViewById(R.id.text1);
				holder.mParamValue = (TextView) convertView
						.findViewById(R.id.text2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Attachment data = getItem(position);
			// header is a string resource id, so setText resolves it through resources.
			holder.mParamName.setText(data.header);

			String val = data.value;
			val = val.substring(val.lastIndexOf("/") + 1);

			holder.mParamValue.setText(val);

			return convertView;
		}

		private class ViewHolder {
			public TextView mParamName;
			public TextView mParamValue;
		}
	}

	// ///////////////////////
	// Helper classes
	// ///////////////////////

	private static class Attachment {
		/**
		 * Type tested by isImage and isPdfDocument to choose the click action.
		 */
		DocumentObject.DocType docType;
		/**
		 * String resource id for the row title, taken from the type's label.
		 */
		int header;
		/**
		 * URL of the photo or document, used for display, viewing and download.
		 */
		String value;

		public static Attachment from(DocumentObject doc) {
			Attachment attachment = new Attachment();

			attachment.docType = doc.getDocumentType();
			attachment.header = doc.getDocumentType().getLabelResourceId();
			attachment.value = doc.getDocumentUrl();

			return attachment;
		}

		public static Attachment from(String photo) {
			Attachment attachment = new Attachment();

			// Photos get the NOT_DOC_IMAGE type, which is what isImage tests for.
			attachment.docType = DocumentObject.DocType.NOT_DOC_IMAGE;
			attachment.header = DocumentObject.DocType.NOT_DOC_IMAGE
					.getLabelResourceId();
			attachment.value = photo;

			return attachment;
		}

		public boolean isImage() {
			return this.docType.equals(DocumentObject.DocType.NOT_DOC_IMAGE);
		}

		public boolean isPdfDocument() {
			// Five document types count as PDFs. Any other non-image type falls through to a plain
			// download on click.
			return this.docType.equals(DocumentObject.DocType.DTE)
					|| this.docType.equals(DocumentObject.DocType.INS)
					|| this.docType.equals(DocumentObject.DocType.KCH)
					|| this.docType.equals(DocumentObject.DocType.GWA)
					|| this.docType.equals(DocumentObject.DocType.INB);
		}

		public boolean isDocument() {
			return !isImage();
		}
	}
}
