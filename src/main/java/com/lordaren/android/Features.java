package com.lordaren.android;

/**
 * Compile-time switches for optional app features.
 * <br><br>
 * Use {@link BuildConfig#DEBUG} to specify debug features
 *
 */
public interface Features {

	/**
	 * Global features
	 */
	interface Global {
		/**
		 * Enables root detection.
		 */
		boolean ROOT_DETECTION = false;
	}

	/**
	 * Authentication features.
	 */
	interface Auth {
		/**
		 * Enables the "Autologout" feature
		 */
		boolean REMEMBER_ME = false;
	}

	/**
	 * Product features
	 */
	interface Product {
		/**
		 * Enables search query auto completion
		 */
		boolean SEARCH_AUTOCOMPLETE = false;
		/**
		 * Enables Share button in Product View.
		 */
		boolean SHARE = true;
		/**
		 * Enables product badges.
		 */
		boolean BADGES = true;
		/**
		 * Enables vertical prices.
		 */
		boolean VERTICAL_PRICES = false;
		/**
		 * Enables special price tabs
		 */
		boolean SPECIAL_PRICES = true;
		/**
		 * Enables the status feature.
		 */
		boolean STATUS = false;
	}

	/**
	 * Order feature
	 */
	interface Order {
		/**
		 * Enables clearing the selection.
		 */
		boolean CLEAR_SELECTION = true;
		/**
		 * Copy order to a parking list instead of a customer account
		 */
		boolean COPY_TO_PARKING = false;
		/**
		 * Enable relative date mode.
		 */
		boolean RELATIVE_DATE = false;
		/**
		 * Enable the delivery date check.
		 */
		boolean DELIVERY_TIME_CHECK = true;
		/**
		 * Enables the simple product view.
		 */
		boolean PRODUCT_VIEW_SIMPLE = true;
	}

	/**
	 * Parking list feature
	 */
	interface Parking {
		/**
		 * Enables the parking list filter.
		 */
		boolean FILTER = true;
		/**
		 * Enable relative date mode.
		 */
		boolean RELATIVE_DATE = false;
	}

	/**
	 * Profile features.
	 */
	interface Profile {
		/**
		 * Enable email field.
		 */
		boolean EMAIL = false;
		/**
		 * Enable link to the profile page.
		 */
		boolean LINK = true;
	}

	/**
	 * Etcetera features.
	 */
	interface etc {
		/**
		 * Enables changelog.
		 */
		boolean CHANGELOG = false;
		/**
		 * Enables licenses.
		 */
		boolean LICENSES = false;
		/**
		 * Enables feedback.
		 */
		boolean FEEDBACK = false;
	}
}
