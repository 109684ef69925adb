/*
 * Wraps one SharedPreferences instance with typed getters and setters, mapping each setting to a
 * fixed key and supplying a default when the key is absent. Reads go straight to the preferences.
 * Writes go through the two save overloads, each storing one value per call.
 */
package com.lordaren.android;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Currency;
import java.util.Locale;

public class AppSettings {

	/**
	 * Keys are prefixed by area (app, net, ui, usr, search). Renaming one orphans any value
	 * already stored under the old key.
	 */
	private static final String _APP_TOKEN          = "app:token";
	private static final String _APP_LANGUAGE       = "app:language";
	private static final String _APP_COUNTRY        = "app:country";
	private static final String _APP_CURRENCY       = "app:currency";
	private static final String _APP_TERMS          = "app:terms-of-use";

	private static final String _NET_MOBILE         = "net:allow-mobile";
	private static final String _UI_IMAGES          = "ui:show-images";

	private static final String _USR_EMAIL          = "usr:email";
	private static final String _USR_LOGIN          = "usr:login";

	private static final String _SEARCH_ONLY_FROM_STOCK = "search:only_from_stock";

	private SharedPreferences mSettings;

	public AppSettings(SharedPreferences prefs) {
		mSettings = prefs;
	}

	public String getToken(String def) {
		return mSettings.getString(_APP_TOKEN, def);
	}

	public void setToken(String token) {
		save(_APP_TOKEN, token);
	}

	public boolean hasLanguage() {
		return mSettings.contains(_APP_LANGUAGE);
	}

	/**
	 * Falls back to the device language without storing it, so hasLanguage stays false until
	 * setLanguage is called. getCountry behaves the same way.
	 */
	public String getLanguage() {
		return mSettings.getString(_APP_LANGUAGE, Locale.getDefault().getLanguage());
	}

	public void setLanguage(String language) {
		save(_APP_LANGUAGE, language);
	}

	public boolean hasCountry() {
		return mSettings.contains(_APP_COUNTRY);
	}

	public String getCountry() {
		return mSettings.getString(_APP_COUNTRY, Locale.getDefault().getCountry());
	}

	public void setCountry(String country) {
		save(_APP_COUNTRY, country);
	}

	public boolean hasCurrency() {
		return mSettings.contains(_APP_CURRENCY);
	}

	/**
	 * With no currency stored, the default comes from the device locale. Currency.getInstance
	 * throws IllegalArgumentException when that locale has no supported country.
	 */
	public String getCurrency() {
		String currency = mSettings.getString(_APP_CURRENCY, null);
		return currency != null ? currency : Currency.getInstance(Locale.getDefault()).getCurrencyCode();
	}

	public void setCurrency(String currency) {
		save(_APP_CURRENCY, currency);
	}

	/**
	 * Terms count as unaccepted and mobile networking as disallowed until set, while images
	 * default to shown.
	 */
	public boolean hasAcceptedTermsOfUse() {
		return mSettings.getBoolean(_APP_TERMS, false);
	}

	public void setTermsOfUseAccepted(boolean state) {
		save(_APP_TERMS, state);
	}

	public boolean isMobileNetworkingAllowed() {
		return mSettings.getBoolean(_NET_MOBILE, false);
	}

	public void setMobileNetworking(boolean state) {
		save(_NET_MOBILE, state);
	}

	public boolean isShowingImagesAllowed() {
		return mSettings.getBoolean(_UI_IMAGES, true);
	}

	public void setShowingImages(boolean state) {
		save(_UI_IMAGES, state);
	}

	public String getCustomerLastEMail() {
		return mSettings.getString(_USR_EMAIL, "");
	}

	public void setCustomerLastEMail(String email) {
		save(_USR_EMAIL, email);
	}

	/**
	 * Each order's email is stored under the email key suffixed with ":" and the order id, as in
	 * "usr:email:42", giving every order its own entry.
	 */
	public String getCustomerEMailForOrder(String orderId) {
		return mSettings.getString(_USR_EMAIL + ":" + orderId, "");
	}

	public void setCustomerEMailForOrder(String orderId, String email) {
		save(_USR_EMAIL + ":" + orderId, email);
	}

	public String getCustomerLogin() {
		return mSettings.getString(_USR_LOGIN,"");
	}

	public void setCustomerLogin(String login) {
		save(_USR_LOGIN, login);
	}

	public Boolean getSearchOnlyFromStock() {
		return mSettings.getBoolean(_SEARCH_ONLY_FROM_STOCK, false);
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed for the boolean save.
	 */
	public void setSearchOnlyFromStock(Boolean value) {
		save(_SEARCH_ONLY_FROM_STOCK, value);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void save(String key, String value) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putString(key, value);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			edit.apply();
		else edit.commit();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void save(String key, boolean value) {
		SharedPreferences.Editor edit = mSettings.edit();
		edit.putBoolean(key, value);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			edit.apply();
		else edit.commit();
	}

}
