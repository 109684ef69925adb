// Stand-in for HoloEverywhere 1.6's app.DialogFragment: an ActionBarSherlock dialog fragment with the HE
// Activity in getSupportActivity()/onAttach and HE's show(...) forms.
package org.holoeverywhere.app;

import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class DialogFragment extends SherlockDialogFragment {
	public Activity getSupportActivity() { return (Activity) getActivity(); }

	@Override
	public final void onAttach(android.app.Activity a) {
		super.onAttach(a);
		onAttach((Activity) a);
	}

	public void onAttach(Activity activity) {}

	public void show(Activity activity) { show(activity.getSupportFragmentManager()); }

	public void show(FragmentManager fm) { show(fm, getClass().getName()); }
}
