/*
 * Supplies API endpoints, credentials and web page URLs, choosing between a production and a
 * development set by one constant flag. Tokens and secrets are stored encoded and are passed
 * through Crypt.decryptString on every call.
 */
package com.lordaren.android;

import com.lordaren.util.Crypt;

public final class AppConfiguration {

	private static final String API_HOST = "https://api.shop.example";
	private static final String DEV_API_HOST = "http://devel.api.shoptest.example";

	private static final String API_TOKEN = "601e465f54070d520a5862484c005c020f555e526042145f5c570b505107351e100509050a500b51664a4c505b";

	private static final String DEV_API_TOKEN = "634f145e09005b5751533143130254595b565f503118460309055e515b56374b45530d590b055c526b48175f0a";

	private static final String API_SECRET = "60e50dcd3acf312e345699be2cc0f38fea1759e6";
	private static final String DEV_API_SECRET = "0cc486c17bb29125900974e3a2b3a361fb281595";

	private static final String FEEDBACK_URL = "http://www.shop.example/%s/_ajax/Feedback/_save.json";
	private static final String COOP_COND_URL = "http://www.shop.example/pages/Cooperation:0.html";

	/**
	 * Because this is a constant, every getter below resolves to the production values; flipping
	 * it switches all of them together.
	 */
	private static final boolean production = true;

	public static boolean runningInProductionMode() {
		return production;
	}

	/**
	 * The system property lordaren.api.host, where set, points the app at another API server.
	 */
	public static String getApiHost() {
		// The system property is read on every call, so setting it at runtime overrides both
		// built-in hosts.
		return System.getProperty("lordaren.api.host", runningInProductionMode() ? API_HOST : DEV_API_HOST);
	}

	public static String getApiToken() {
		return Crypt.decryptString(runningInProductionMode() ? API_TOKEN : DEV_API_TOKEN);
	}

	public static String getApiSecret() {
		return Crypt.decryptString(runningInProductionMode() ? API_SECRET : DEV_API_SECRET);
	}

	public static String getFeedbackUrl(String lang) {
		String feedbackUrl = FEEDBACK_URL;
		if (!AppConfiguration.runningInProductionMode()) {
			feedbackUrl = feedbackUrl.replace("www.", "www.devel.");
		}
		// The single %s takes the language code passed in, for example "de".
		return String.format(feedbackUrl, lang);
	}

	public static String getCooperationConditionUrl() {
		String url = COOP_COND_URL;
		if (!AppConfiguration.runningInProductionMode()) {
			url = url.replace("www.", "www.devel.");
		}
		return url;
	}


}
