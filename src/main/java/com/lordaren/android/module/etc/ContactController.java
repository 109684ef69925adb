package com.lordaren.android.module.etc;

import android.os.Bundle;
import android.webkit.WebView;

import com.lordaren.android.R;
import com.lordaren.android.module.BaseController;
import com.lordaren.android.util.Assets;

/**
 * Shows the bundled page with the shop's contact data. Nothing here depends on customer data, so
 * a customer change needs no refresh.
 */
public class ContactController extends BaseController {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mActionBar.setIcon(R.drawable.ic_nav_more);
		mActionBar.setTitle(R.string.nav_contact);
		WebView web = (WebView) findViewById(R.id.web);
		web.loadUrl(Assets.getHelp("contact.html"));

	}

	@Override
	public void onCustomerDataChange() {
		// bypass		
	}
}
