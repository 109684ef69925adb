// Stand-in for HoloEverywhere 1.6's preference.PreferenceFragment: an HE Fragment that reads a flat preference XML
// (tags: the preference classes here or full class names, with android:id and android:title) and lists its rows.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragment extends Fragment {
	private final List<Preference> mPreferences = new ArrayList<>();

	/** Adds a Preference for each element below the root. */
	public void addPreferencesFromResource(int xml) {
		try (XmlResourceParser p = getResources().getXml(xml)) {
			for (int t; (t = p.next()) != XmlPullParser.END_DOCUMENT;)
				if (t == XmlPullParser.START_TAG && p.getDepth() > 1) {
					String name = p.getName();
					mPreferences.add((Preference) Class.forName(name.indexOf('.') < 0 ? "org.holoeverywhere.preference." + name : name)
							.getConstructor(Context.class, AttributeSet.class).newInstance(getActivity(), Xml.asAttributeSet(p)));
				}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Preference findPreference(int id) {
		for (Preference p : mPreferences)
			if (p.mId == id) return p;
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		for (Preference p : mPreferences)
			list.addView(p.getView());
		ScrollView v = new ScrollView(getActivity());
		v.addView(list);
		return v;
	}
}
