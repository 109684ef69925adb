/*
 * Shows a warning from the widget_warning layout, its title and body hidden until given text.
 * Unlike Note, each setter shows its field only when the text it ends up with is non-empty.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.lordaren.android.R;

import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public class Warning extends FrameLayout {

	private TextView mTitle;
	private TextView mContent;

	public Warning(Context context) {
		super(context);
		setupView(context);
	}

	public Warning(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public Warning(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context);
	}

	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_warning, this, true);
	
		mTitle = (TextView)findViewById(R.id.note_title);
		mTitle.setVisibility(GONE);
		
		mContent = (TextView)findViewById(R.id.note_content);
		mContent.setVisibility(GONE);
	}
	
	public void setTitle(int title) {
		mTitle.setText(title);
		// An empty title, whether an empty string or an empty string resource, keeps a hidden
		// title hidden; nothing here hides it again, so a title already shown stays visible with
		// no text.
		if (mTitle.getText().length()>0) mTitle.setVisibility(VISIBLE);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
		if (mTitle.getText().length()>0) mTitle.setVisibility(VISIBLE);
	}

	public void setContent(int content) {
		mContent.setText(content);
		if (mContent.getText().length()>0) mContent.setVisibility(VISIBLE);
	}

	public void setContent(String content) {
		mContent.setText(content);
		if (mContent.getText().length()>0) mContent.setVisibility(VISIBLE);
	}

}
