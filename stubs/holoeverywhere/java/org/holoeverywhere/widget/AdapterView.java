// Stand-in for HoloEverywhere 1.6's widget.AdapterView: only getAdapter() and the item-selected listener,
// whose HE-typed methods receive the framework's calls.
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {
	T getAdapter();

	interface OnItemSelectedListener extends android.widget.AdapterView.OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);

		default void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) { onItemSelected((AdapterView<?>) p, v, pos, id); }

		default void onNothingSelected(android.widget.AdapterView<?> p) { onNothingSelected((AdapterView<?>) p); }
	}
}
