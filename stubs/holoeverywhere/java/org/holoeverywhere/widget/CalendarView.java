// Stand-in for HoloEverywhere 1.6's widget.CalendarView: getDate() gives the day picked in its DatePicker.
package org.holoeverywhere.widget;

import android.content.Context;

import java.util.GregorianCalendar;

public class CalendarView extends android.widget.CalendarView {
	private final android.widget.DatePicker mPicker;

	CalendarView(Context c, android.widget.DatePicker p) { super(c); mPicker = p; }

	@Override
	public long getDate() { return new GregorianCalendar(mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth()).getTimeInMillis(); }
}
