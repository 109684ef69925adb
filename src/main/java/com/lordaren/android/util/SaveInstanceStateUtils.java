/*
 * Checks that a Bundle has a key whose stored value is not null.
 */
package com.lordaren.android.util;

import android.os.Bundle;

public class SaveInstanceStateUtils {
	public static boolean isContainsNonNullProperty(String propertyName,Bundle inputBundle){
		return inputBundle.containsKey(propertyName)&&inputBundle.get(propertyName)!=null;
	}
}
