/*
 * Finds the device's country from the system locale and matches it against the country list that
 * CountryInfo loads, returning either the matching entry or its dialing code. A third lookup
 * searches the same list by phone code. Each call reloads the list and scans it in order,
 * returning the first match.
 */
package com.im.user.uinfo.util;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.im.common.countrycodeselector.CountryInfo;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleCountryUtils {

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale() {
        // From API 24 the first entry of the system-wide locale list is used; older releases fall
        // back to the process default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    public static CountryInfo getLocalCountryItem() {
        Locale locale = getSystemLocale();
        String countryIso = locale.getCountry();

        // A locale without a region, such as plain English, has an empty country code, so no match
        // is attempted.
        if (TextUtils.isEmpty(countryIso)) {
            return null;
        }

        ArrayList<CountryInfo> list = CountryInfo.loadCountryList(BaseApplication.getInstance(), null);
        if (list == null) {
            return null;
        }

        for (CountryInfo item : list) {
            if (item.isoCode.equalsIgnoreCase(countryIso)) {
                return item;
            }
        }

        return null;
    }

    public static CountryInfo findCountryByCode(String code) {
        ArrayList<CountryInfo> list = CountryInfo.loadCountryList(BaseApplication.getInstance(), null);
        if (list == null) {
            return null;
        }

        for (CountryInfo item : list) {
            // The phone code is compared as text with no normalization, so "86" matches a
            // phoneCode of 86 while "+86" or " 86" does not, and a null code never matches.
            if (TextUtils.equals(String.valueOf(item.phoneCode), code)) {
                return item;
            }
        }

        return null;
    }

    public static String getLocalDialingCode() {
        Locale locale = getSystemLocale();
        String countryIso = locale.getCountry();

        // Every failure path (no region, no list, no match) returns "+1". A match prefixes a plus,
        // so phoneCode 44 gives "+44".
        if (TextUtils.isEmpty(countryIso)) {
            return "+1";
        }

        ArrayList<CountryInfo> list = CountryInfo.loadCountryList(BaseApplication.getInstance(), null);
        if (list == null) {
            return "+1";
        }

        for (CountryInfo item : list) {
            if (item.isoCode.equalsIgnoreCase(countryIso)) {
                return "+" + item.phoneCode;
            }
        }

        return "+1";
    }

}
