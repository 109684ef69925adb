package com.lordaren.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordaren.android.util.ApiConnector;
import com.lordaren.stub.ApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the API stand-in for a test class and points the app at it; each test starts as a new process would. */
public abstract class WithApiServer {
	protected static ApiServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = ApiServer.start(0, AppConfiguration.getApiToken(), AppConfiguration.getApiSecret());
		System.setProperty("lordaren.api.host", sServer.getUrl());
		System.setProperty("lordaren.feed.host", sServer.getFeedHost());
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** The sandbox keeps statics from test to test: no connector yet; the host's network infos get the type names a device gives them. */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(ApiConnector.class, "sInstance", null);
		for (NetworkInfo info : ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
	}
}
