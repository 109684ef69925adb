/*
 * Checks that Format.formatWeight keeps values under 1000 grams in grams and turns 2500 into
 * kilograms, with two decimals. The expected strings use the default locale, so the decimal
 * separator matches.
 */
package com.lordaren.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Format's functions; its class reads the framework's Html, so it runs in the host. */
@RunWith(RobolectricTestRunner.class)
public class FormatTest {

	@Test
	public void weightsBelowAKilogramStayInGrams() {
		assertEquals(String.format(Locale.getDefault(), "%.2f g", 25.0), Format.formatWeight(new BigDecimal("25")));
		assertEquals(String.format(Locale.getDefault(), "%.2f g", 11.0), Format.formatWeight(new BigDecimal("11")));
		// 2500 grams is divided by 1000 and shows as 2.50 kg.
		assertEquals(String.format(Locale.getDefault(), "%.2f kg", 2.5), Format.formatWeight(new BigDecimal("2500")));
	}
}
