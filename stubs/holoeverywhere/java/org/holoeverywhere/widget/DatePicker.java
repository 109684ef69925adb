// Stand-in for HoloEverywhere 1.6's widget.DatePicker: the framework DatePicker whose calendar view
// reports the picked day.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DatePicker extends android.widget.DatePicker {
	public DatePicker(Context c) { super(c); }
	public DatePicker(Context c, AttributeSet a) { super(c, a); }
	public DatePicker(Context c, AttributeSet a, int s) { super(c, a, s); }

	/**
	 * New view per call; framework returns its own.
	 */
	@Override
	public CalendarView getCalendarView() { return new CalendarView(getContext(), this); }
}
