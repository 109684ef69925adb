/*
 * Returns the given string unchanged, null included; the class keeps no state.
 */
package com.lordaren.util;

/**
 * Stands in for the decoder of the token and secret that AppConfiguration keeps encoded. This build
 * does not have that decoder, so the values are passed on as they are given.
 */
public final class Crypt {

	public static String decryptString(String encoded) {
		return encoded;
	}
}
