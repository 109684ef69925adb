/*
 * Wraps an auto-complete search field and a submit button from the widget_searchview layout and
 * reports the typed query to one OnSubmitListener. The keyboard's search action and a button click
 * both go through startSearch, which reads the current text and passes it on. The field takes
 * focus and the soft keyboard is requested as soon as the view is built.
 */
package com.lordaren.android.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordaren.android.R;
import com.lordaren.android.util.Utils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.AutoCompleteTextView;
import org.holoeverywhere.widget.FrameLayout;

public class SearchView extends FrameLayout {

	protected AutoCompleteTextView mSearchQuery;
	protected ImageButton mSubmitSearch;
	private ContentResolver mContentResolver;
	private OnSubmitListener mOnSubmitListener;

	public SearchView(Context context) {
		super(context);
		setupView(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context);
	}

	private void setupView(Context context) {
		mContentResolver = context.getContentResolver();

		LayoutInflater.from(context).inflate(R.layout.widget_searchview, this, true);

		mSearchQuery = (AutoCompleteTextView)findViewById(R.id.search);
		mSearchQuery.setTextColor(Color.WHITE);
		mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
					// Returning true consumes the search action; other actions return false and
					// keep their default handling.
					return true;
				}
				return false;
			}
		});
		mSearchQuery.requestFocus();
		Utils.showSoftKeyboard(context, mSearchQuery);

		mSubmitSearch = (ImageButton)findViewById(R.id.submit);
		mSubmitSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
	}

	/**
	 * With no listener set, a submit does nothing; the query is passed as typed, empty text
	 * included.
	 */
	private void startSearch() {
		if(mOnSubmitListener != null) {
			mOnSubmitListener.onSubmitSearch(mSearchQuery.getText().toString());
		}
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null turns submits off.
	 */
	public void setOnSubmitListener (OnSubmitListener listener) {
		mOnSubmitListener = listener;
	}

	public interface OnSubmitListener {
		public void onSubmitSearch(String query);
	}

}
