/*
 * Configures the whole app at startup: the global image loader (stub, empty and failure drawables,
 * memory and disk caches), the shared AppSettings over the default preferences, a first-run API
 * token, a default TLS socket factory and assets. Static fields hold the context, settings and
 * cache directory, so the static helpers for image fetching, auth checks, cache clearing and
 * orientation locking work anywhere after onCreate. Before onCreate has run, those fields are
 * null. A language change in the configuration clears the API caches and raises
 * catalogTreeRefresh.
 */
package com.lordaren.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordaren.android.module.Controller;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.ApiConnectorCache;
import com.lordaren.android.util.Assets;

import eu.lordaren.api.Api;

import java.io.File;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Application;

public class App extends Application {

	public final static long MIN_PRODUCT_AMOUNT = 1;
	public final static long MAX_PRODUCT_AMOUNT = 1000000;

	public static boolean catalogTreeRefresh = false; //set this to TRUE to trigger CatalogTree refresh

	/**
	 * Created in onCreate. Until then it is null, so getSettings and fetchRemoteImage callers must
	 * run after the Application has started.
	 */
	private static AppSettings mSettingsManager = null;

	private static File mCacheDirectory;
	private static Context mContext;

	/**
	 * Language code of the last locale seen, such as "en", compared against each new
	 * configuration.
	 */
	private String currentLocale;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the language part is compared. A switch from en_US to en_GB leaves the caches
		// alone, while en to de clears them and flags the refresh.
		if (!newConfig.locale.getLanguage().equals(currentLocale)) {
			clearApplicationCache();
			catalogTreeRefresh = true;                       //set this to TRUE to trigger CatalogTree refresh

			currentLocale = newConfig.locale.getLanguage();  //keep information about current locale for next call
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Api.disableDebug();

		mContext = getApplicationContext();
		currentLocale = Locale.getDefault().getLanguage(); //keep information about current locale

		// Disk location for image files as chosen by StorageUtils. It is kept apart from
		// mCacheDirectory, which holds getCacheDir for the API caches.
		File cacheDir = StorageUtils.getCacheDirectory(mContext);
		// The stub image shows while loading and for empty URIs, and the error image shows on
		// failure. RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap
		// memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default_image)
				.showImageForEmptyUri(R.drawable.ic_default_image)
				.showImageOnFail(R.drawable.ic_error_image)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// 2 MB memory cache for images
		final int memCacheSize = 2 * 1024 * 1024;

		// Three loader threads run just below normal priority. LIFO serves the most recently
		// requested image first, and only one decoded size per URI is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(memCacheSize))
				.memoryCacheSize(memCacheSize)
				.memoryCacheSizePercentage(PERCENTAGE_OF_MEMORY_FOR_IMAGE_CACHE)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(mContext))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(options)
				.build();
		// init must run before any displayImage call, which is why fetchRemoteImage depends on
		// onCreate having completed.
		ImageLoader.getInstance().init(config);

		mCacheDirectory = getCacheDir();
		mSettingsManager = new AppSettings(getDefaultSharedPreferences());

		// Must follow the creation of mSettingsManager, because the token check reads and writes
		// through getSettings.
		setupAnonymousUserTokenIfFirstRun();  // Enable anonymous AppToken for first run of application
		setupSslVerifier();

		// Initialize assets
		Assets.init(getAssets());
	}
	/**
	 * Runs only when no token is stored. It sets both the live API token and the saved one to the
	 * configured app token, then clears customer data held by ApiConnector; later runs keep
	 * whatever token was saved.
	 */
	private void setupAnonymousUserTokenIfFirstRun() {
		if (isUserTokenEmpty()) {
			Api.setToken(AppConfiguration.getApiToken());
			getSettings().setToken(AppConfiguration.getApiToken());
			ApiConnector.getInstance(null).clearCustomerData();
		}
	}
	/**
	 * Treats both a missing key, which yields the "" default, and a stored empty string as no
	 * token.
	 */
	private boolean isUserTokenEmpty() {
		final String oldToken = getSettings().getToken("");
		return oldToken == null || oldToken.equals("");
	}

	/**
	 * Initializes a TLS context with the platform's default key and trust managers (the null
	 * arguments) and a fresh SecureRandom. It then makes that context's socket factory the default
	 * for every HttpsURLConnection. Any failure is only printed, leaving the previous default in
	 * place.
	 */
	private void setupSslVerifier() {
		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until onCreate runs.
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * Loads only when the user setting allows images; otherwise the view keeps its current
	 * content. imageHandler switches scale type and bounds as the load progresses.
	 */
	@SuppressWarnings("deprecation")
	public static void fetchRemoteImage(ImageView view, String url) {
		if (mSettingsManager.isShowingImagesAllowed()) {
			ImageLoader.getInstance().displayImage(url, view, imageHandler);
		}
	}
	/**
	 * Same gate, but with no listener, so the view's scale type and bounds stay as its layout set
	 * them.
	 */
	public static void fetchRemoteImage(ImageView view, String url, boolean noscaling) {
		if (mSettingsManager.isShowingImagesAllowed()) {
			ImageLoader.getInstance().displayImage(url, view);
		}
	}

	/**
	 * Shared by every fetchRemoteImage call that uses it. While loading and on failure, the
	 * placeholder is centered without resizing the view. Once a bitmap arrives, it is
	 * center-cropped and the view may adjust its bounds to the bitmap's aspect ratio.
	 */
	private static ImageLoadingListener imageHandler = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView img = (ImageView) view;
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setAdjustViewBounds(false);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ImageView img = (ImageView) view;
			if (img != null) {
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img.setAdjustViewBounds(false);
			}
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView img = (ImageView) view;
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setAdjustViewBounds(true);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	/**
	 * Check if current controller requires user to authenticate
	 *
	 * Start auth activity and return TRUE if user is not authenticated, false otherwise.
	 */
	public static boolean requireAuth(final Controller controller) {
		return requireAuth(controller, true);
	}
	/**
	 * The controller is cast to Activity, so it must be one. For an anonymous customer this starts
	 * Auth with the current intent under "intent" and the flag under "restart", finishing the
	 * caller when restartController is true. Returns true exactly when Auth was started.
	 */
	public static boolean requireAuth(final Controller controller, boolean restartController) {
		boolean restartCurrentActivity = false;

		if (ApiConnector.getInstance(null).isAnonymousCustomer()) {
			restartCurrentActivity = true;

			// Start auth activity with current activity intent
			Activity activity = (Activity) controller;
			Intent authIntent = new Intent(activity.getApplicationContext(), Auth.class);
			authIntent.putExtra("intent", activity.getIntent());
			authIntent.putExtra("restart", restartController);
			activity.startActivity(authIntent);

			// With restart false, the calling activity stays on the back stack beneath Auth; the
			// single-argument overload always finishes it.
			if (restartController) {
				activity.finish();
			}
		}

		return restartCurrentActivity;
	}

	public static AppSettings getSettings() {
		return mSettingsManager;
	}

	public static File getCacheDirectory() {
		return mCacheDirectory;
	}

	/**
	 * Clears the API caches rooted at <cacheDir>/api and <cacheDir>/api/product, each through its
	 * own ApiConnectorCacheImpl. It needs mCacheDirectory, so it can only run after onCreate.
	 */
	public static boolean clearApplicationCache() {
		boolean result = true;
		final String baseCacheDir = getCacheDirectory().getAbsolutePath() + "/api";

		ApiConnectorCache cache = new ApiConnector.ApiConnectorCacheImpl(baseCacheDir);
		cache.clear();

		ApiConnectorCache productCache = new ApiConnector.ApiConnectorCacheImpl(baseCacheDir + "/product");
		productCache.clear();

		return result;
	}


	// *** | Screen Orientation Helpers | ************************************************************
	public static void lockScreenOrientation(Activity activity) {
		// Pins the current orientation until unlockScreenOrientation is called. Display rotation
		// is relative to the device's natural orientation, so that is inferred first: landscape at
		// rotation 0 or 180, or portrait at 90 or 270, means a landscape-natural device. Example:
		// such a device at ROTATION_90 reports portrait and maps to REVERSE_PORTRAIT, while a
		// portrait-natural phone at ROTATION_90 maps to LANDSCAPE.
		WindowManager windowManager   = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Configuration configuration   = activity.getResources().getConfiguration();
		int           rotation        = windowManager.getDefaultDisplay().getRotation();

		// Search for the natural position of the device
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ||
				configuration.orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
			// Landscape-natural device: ROTATION_0 is plain landscape, and each further quarter
			// turn steps through reverse portrait, reverse landscape and portrait.
			switch (rotation) {
				case Surface.ROTATION_0:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_90:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_180:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case Surface.ROTATION_270:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
			}
		}

		// Unnatural device position
		else {
			// Portrait-natural device: rotation 0 is portrait, 90 landscape, 180 reverse portrait
			// and 270 reverse landscape.
			switch (rotation) {
				case Surface.ROTATION_0:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Surface.ROTATION_90:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_180:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_270:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
			}
		}
	}
	public static void unlockScreenOrientation(Activity activity) {
		// UNSPECIFIED lets the system choose the orientation again, undoing lockScreenOrientation.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	/**
	 * Share of app memory the image loader's memory cache may take; 25 means one quarter.
	 */
	private static final int PERCENTAGE_OF_MEMORY_FOR_IMAGE_CACHE = 25;
}
