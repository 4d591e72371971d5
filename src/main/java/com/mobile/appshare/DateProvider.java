package com.mobile.appshare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date with the month's name, as used in the names of the APK backup folders.
 */
public class DateProvider {

    public static String getDateWithMonthName() {
        return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date());
    }
}
