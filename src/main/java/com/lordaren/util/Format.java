/*
 * Static helpers that turn dates, names, stock counts, weights, prices and quantities into display
 * strings. Date formats follow the user's settings, read through the app context, while number
 * output uses the default locale. String dates are parsed with a pattern the caller gives, and the
 * result is an empty string when parsing fails.
 */
package com.lordaren.util;

import android.content.Context;
import android.text.Html;

import com.lordaren.android.App;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Format {
    /**
     * The multiplication sign, decoded once from its HTML entity and used as the prefix in
     * formatQuantity.
     */
    private static final String TIMES = Html.fromHtml("&times;").toString();

    public static enum DateTime {
        ONLY_TIME
    ,   ONLY_DATE
    ,   DATE_WITH_TIME
    }

    @SuppressWarnings("deprecation")
	public static String formatDate(Date date, DateTime format) {
        Context context = App.getContext();

        DateFormat df;
        switch (format) {
            case ONLY_TIME:
                df = android.text.format.DateFormat.getTimeFormat(context);
                break;

            case ONLY_DATE:
                df = android.text.format.DateFormat.getLongDateFormat(context);
                break;

            // DATE_WITH_TIME lands here and recurses twice, joining the long date and the time
            // with one space.
            default:
                return formatDate(date, DateTime.ONLY_DATE) + " " + formatDate(date, DateTime.ONLY_TIME);
        }

        return df.format(date);
    }

    public static String formatDate(String date, String sourceFormat, DateTime format) {
        // The pattern is read in the default locale. An unparseable date gives an empty string
        // rather than an exception.
        SimpleDateFormat df = new SimpleDateFormat(sourceFormat);
        Date sourceDate = getDate(date, df);
        return sourceDate != null ? formatDate(sourceDate, format) : "";
    }

    private static Date getDate(String date, SimpleDateFormat df) {
        // Stays null when parsing fails, after the stack trace is printed.
        Date sourceDate = null;
        try {
            sourceDate = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sourceDate;
    }

    /**
     * Formats first name and last name of customer
     *
     * @param firstName - first name
     * @param lastName - last name
     * @return capitalized full name, trimmed
     */
    public static String formatName(String firstName, String lastName) {
        Locale locale = Locale.getDefault();
        // A null name becomes empty. An empty name makes substring throw
        // StringIndexOutOfBoundsException and is kept as it is. For example, "jOHN" becomes
        // "John".
        try {
            firstName = firstName.substring(0, 1).toUpperCase(locale) + firstName.substring(1).toLowerCase(locale);
        } catch (NullPointerException e) {
            firstName = "";
        } catch (StringIndexOutOfBoundsException e) {}

        try {
            lastName = lastName.substring(0, 1).toUpperCase(locale) + lastName.substring(1).toLowerCase(locale);
        } catch (NullPointerException e) {
            lastName = "";
        } catch (StringIndexOutOfBoundsException e) {}

        // Trimming drops the joining space when either part is empty, so (null, "smith") gives
        // "Smith".
        return (firstName + " " + lastName).trim();
    }

    public static String formatStock(long stock, String unit) {
        return String.format(Locale.getDefault(), "%d %s", stock, formatUnit(unit));
    }

    /**
     * Returns the unit label; currently the unit as given
     *
     * @param unit - unit as string
     * @return unit label
     */
    public static String formatUnit(String unit) {
        return unit;
    }

    public static String formatCurrency(String currency) {
        return currency.toUpperCase(Locale.getDefault());
    }

    public static String formatWeight(BigDecimal weight) {
        String format = "%.2f g"
        ,       resFormat
        ;

        Locale loc = Locale.getDefault();
        double res = weight.doubleValue();

        // Weight is taken in grams. 0.005 gives "5.000 mg", 2500 gives "2.50 kg", and exactly 1000.0
        // stays "1000.00 g".
        if (res < 0.01) {
            resFormat = "%.3f mg";
            res *= 1000;
        } else if (res > 1000.0) {
            resFormat = "%.2f kg";
            res /= 1000;
        } else
            resFormat = format;

        return String.format(loc, resFormat, res);
    }

    public static String formatPrice(BigDecimal price) {
        // Uses the default locale's grouping and decimal signs. Up to ten fraction digits are kept
        // instead of the usual three, so small prices are not rounded away.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(10);
        return nf.format(price);
    }

    public static String formatPrice(BigDecimal price, String currency) {
        return String.format(Locale.getDefault(), "%s %s", formatPrice(price), formatCurrency(currency));
    }

    public static String formatQuantity(long quantity) {
        // With quantity 5 the result is the times sign, a space, then 5.
        return String.format(Locale.getDefault(), "%s %d", TIMES, quantity);
    }
}
