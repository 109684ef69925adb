// Stand-in for HoloEverywhere 1.6's app.DatePickerDialog: an HE AlertDialog holding an HE DatePicker whose
// positive button reports the picked date.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;

import org.holoeverywhere.widget.DatePicker;

public class DatePickerDialog extends AlertDialog {
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int month, int day);
	}

	private final DatePicker mPicker;

	public DatePickerDialog(Context c, OnDateSetListener l, int year, int month, int day) {
		super(c, 0);
		DatePicker p = mPicker = new DatePicker(c);
		p.init(year, month, day, null);
		setView(p);
		setButton(BUTTON_POSITIVE, c.getText(android.R.string.ok),
				(d, w) -> l.onDateSet(p, p.getYear(), p.getMonth(), p.getDayOfMonth()));
		setButton(BUTTON_NEGATIVE, c.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	public DatePicker getDatePicker() { return mPicker; }
}
