// Stand-in for HoloEverywhere 1.6's app.AlertDialog and its Builder: a framework alert dialog built by a Builder
// that can make a given subclass and shows single-choice items in an HE ListView.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import org.holoeverywhere.widget.ListView;

public class AlertDialog extends Dialog {
	private ListView mList;

	protected AlertDialog(Context c) { super(c); }

	protected AlertDialog(Context c, int theme) { super(c, theme); }

	@Override
	public ListView getListView() { return mList; }

	/** Kept for the callers; framework buttons always dismiss the dialog. */
	public void setButtonBehavior(int behavior) {}

	public static class Builder {
		private final Context mContext;
		private Class<? extends AlertDialog> mClass;
		private CharSequence mTitle, mMessage;
		private int mIcon;
		private View mView;
		private ListAdapter mItems;
		private int mChecked;
		private DialogInterface.OnClickListener mItemListener;
		private final CharSequence[] mButtons = new CharSequence[3];
		private final DialogInterface.OnClickListener[] mListeners = new DialogInterface.OnClickListener[3];
		private boolean mCancelable = true;
		private DialogInterface.OnDismissListener mOnDismiss;

		public Builder(Context c) { mContext = c; }

		/** The class needs a public (Context, int) constructor. */
		public Builder setAlertDialogClass(Class<? extends AlertDialog> type) { mClass = type; return this; }

		public Builder setTitle(CharSequence title) { mTitle = title; return this; }

		public Builder setTitle(int title) { return setTitle(mContext.getText(title)); }

		public Builder setMessage(CharSequence message) { mMessage = message; return this; }

		public Builder setMessage(int message) { return setMessage(mContext.getText(message)); }

		public Builder setIcon(int icon) { mIcon = icon; return this; }

		public Builder setView(View view) { mView = view; return this; }

		public Builder setCancelable(boolean cancelable) { mCancelable = cancelable; return this; }

		public Builder setOnDismissListener(DialogInterface.OnDismissListener l) { mOnDismiss = l; return this; }

		public Builder setSingleChoiceItems(ListAdapter items, int checked, DialogInterface.OnClickListener l) {
			mItems = items;
			mChecked = checked;
			mItemListener = l;
			return this;
		}

		private Builder button(int i, int text, DialogInterface.OnClickListener l) {
			mButtons[i] = mContext.getText(text);
			mListeners[i] = l;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener l) { return button(0, text, l); }

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener l) { return button(1, text, l); }

		public Builder setNeutralButton(int text, DialogInterface.OnClickListener l) { return button(2, text, l); }

		public AlertDialog create() {
			final AlertDialog d;
			try {
				d = mClass == null ? new AlertDialog(mContext, 0) : mClass.getConstructor(Context.class, int.class).newInstance(mContext, 0);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			if (mTitle != null) d.setTitle(mTitle);
			if (mIcon != 0) d.setIcon(mIcon);
			if (mMessage != null) d.setMessage(mMessage);
			if (mItems != null) {
				ListView l = d.mList = new ListView(mContext);
				l.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				l.setAdapter(mItems);
				if (mChecked >= 0) l.setItemChecked(mChecked, true);
				l.setOnItemClickListener((p, v, pos, id) -> {
					if (mItemListener != null) mItemListener.onClick(d, pos);
				});
				d.setView(l);
			} else if (mView != null) d.setView(mView);
			for (int i = 0; i < 3; i++)
				if (mButtons[i] != null) d.setButton(DialogInterface.BUTTON_POSITIVE - i, mButtons[i], mListeners[i]);
			d.setCancelable(mCancelable);
			d.setOnDismissListener(mOnDismiss);
			return d;
		}

		public AlertDialog show() {
			AlertDialog d = create();
			d.show();
			return d;
		}
	}
}
