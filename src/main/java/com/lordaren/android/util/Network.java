/*
 * Sorts the device's connectivity into one of four states by checking airplane mode and scanning
 * every network interface, using the application context from App. The no-argument checks each
 * query the current state afresh. Their overloads test a state already obtained, so a caller can
 * take one snapshot and test it several times. Each state's toString gives a short label, empty
 * for plain offline.
 */
package com.lordaren.android.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.lordaren.android.App;

public final class Network
{
	
	public static enum Connection
	{
		
		OFFLINE(""),
		OFFLINE_AIRPLANE("airplane-mode"),
		ONLINE_WIFI("wifi"),
		ONLINE_MOBILE("mobile");
		
		private String mState;
		
		private Connection(String state)
		{
			mState = state;
		}
		
		@Override
		public String toString()
		{
			return mState;
		}
	}

	/**
	 * Reads the global setting on API 17 and later and the system setting before that, treating
	 * any nonzero value as on.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static boolean isInAirplaneMode()
	{
		ContentResolver cr = App.getContext().getContentResolver();
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0 : Settings.System.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean isConnectedThroughMobile()
	{
		return Network.isConnectedThroughMobile(Network.getCurrentState());
	}

	public static boolean isConnectedThroughMobile(Connection connection)
	{
		return connection.equals(Connection.ONLINE_MOBILE);
	}

	public static boolean isConnectedThroughWifi()
	{
		return Network.isConnectedThroughWifi(Network.getCurrentState());
	}

	public static boolean isConnectedThroughWifi(Connection connection)
	{
		return connection.equals(Connection.ONLINE_WIFI);
	}

	public static boolean isConnected()
	{
		return Network.isConnected(Network.getCurrentState());
	}

	public static boolean isConnected(Connection connection)
	{
		// Only the two online states count; both offline states return false.
		switch(connection)
		{
		case ONLINE_MOBILE:
		case ONLINE_WIFI:
			return true;
		default: return false;
		}
	}

	public static Connection getCurrentState()
	{
		Context context = App.getContext();
		
		boolean mobileConn = false;
		boolean wifiConn = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Each connected network sets a flag by its type name, matched ignoring case.
		NetworkInfo networkInfo[] = cm.getAllNetworkInfo();
		for (NetworkInfo conn : networkInfo)
		{
			if (conn.isConnected())
			{
				 if (conn.getTypeName().equalsIgnoreCase("MOBILE"))
				{
					mobileConn = true;
				}

				if (conn.getTypeName().equalsIgnoreCase("WIFI"))
				{
					wifiConn = true;
				}
			
			}
		}
		
		// Airplane mode wins even if a network still reports connected, and mobile wins over wifi,
		// so with both connected the result is ONLINE_MOBILE.
		return isInAirplaneMode() ? Connection.OFFLINE_AIRPLANE : mobileConn ? Connection.ONLINE_MOBILE : wifiConn ? Connection.ONLINE_WIFI : Connection.OFFLINE;
	}
}
