package com.lordaren.android.module.etc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.lordaren.android.AppConfiguration;
import com.lordaren.android.Features;
import com.lordaren.android.R;
import com.lordaren.android.module.BaseListControllerWithNavigator;
import com.lordaren.android.module.rss.NewsController;

import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;

/**
 * The "More" entry of the navigator: a list of the remaining screens and pages. Entries behind
 * Features.etc switches are listed only when switched on.
 */
public class IndexController extends BaseListControllerWithNavigator {

	private ArrayAdapter<String> mAdapter;
	private ArrayList<Intent> mTargets = new ArrayList<Intent>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
		// News is a navigator root, so an existing instance is brought forward.
		addEntry(R.string.nav_news, new Intent(mContext, NewsController.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		addEntry(R.string.nav_contact, new Intent(mContext, ContactController.class));
		addEntry(R.string.nav_preferences, new Intent(mContext, PreferencesController.class));
		addEntry(R.string.nav_terms_of_use, new Intent(mContext, TermsOfUseController.class));
		addEntry(R.string.nav_cooperation_conditions, new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfiguration.getCooperationConditionUrl())));
		if (Features.etc.LICENSES) {
			addEntry(R.string.nav_licenses, new Intent(mContext, LicensesController.class));
		}
		setListAdapter(mAdapter);
	}

	private void addEntry(int titleRes, Intent target) {
		// Titles and targets share positions.
		mAdapter.add(getString(titleRes));
		mTargets.add(target);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(mTargets.get(position));
	}

	@Override
	public void onCustomerDataChange() {
		// bypass
	}
}
