/*
 * Parses the bundled countries.txt into CountryInfo objects, one per valid line. Each gets a
 * display name, its ISO code and a flag drawable looked up by name. Every public entry point
 * funnels into the three-argument loadCountryList, which sorts only after the whole file is read.
 */
package com.im.common.countrycodeselector;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A country and its dialing code, read from the assets file countries.txt, one country a line:
 * "dialing code;ISO code;English name[;phone format]".
 */
public class CountryInfo {

    public String name;
    public String englishName;
    public String isoCode;
    /**
     * loadCountryList sets phoneCode, dialingCode and code to the same parsed number.
     */
    public int phoneCode;
    public int dialingCode;
    public int code;
    /**
     * Holds 0 when no drawable named flag_ plus the lower-case ISO code exists, since
     * getIdentifier returns 0 for unknown names.
     */
    public int flagResId;

    /**
     * The countries with names in the device language, in the given order (file order for null).
     */
    public static ArrayList<CountryInfo> loadCountryList(Context context, Comparator<CountryInfo> order) {
        return loadCountryList(context, true, order);
    }

    /**
     * As above; localized false keeps the English names.
     */
    public static ArrayList<CountryInfo> loadCountryList(Context context, boolean localized, Comparator<CountryInfo> order) {
        ArrayList<CountryInfo> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("countries.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(";");
                // Skips blank lines, lines with fewer than three fields and lines whose first
                // field is not all digits, so parseInt sees only digits; any fourth field is
                // ignored.
                if (fields.length < 3 || !fields[0].trim().matches("\\d+")) {
                    continue;
                }
                CountryInfo info = new CountryInfo();
                info.phoneCode = Integer.parseInt(fields[0].trim());
                info.dialingCode = info.phoneCode;
                info.code = info.phoneCode;
                info.isoCode = fields[1].trim();
                info.englishName = fields[2].trim();
                // For "44;GB;United Kingdom" this gives the country name in the device language;
                // when that is empty or just "GB" again, the English name is kept.
                String localName = new Locale("", info.isoCode).getDisplayCountry();
                info.name = localized && !localName.isEmpty() && !localName.equals(info.isoCode) ? localName : info.englishName;
                info.flagResId = context.getResources().getIdentifier("flag_" + info.isoCode.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
                list.add(info);
            }
        } catch (IOException e) {
            // A read error returns the countries read so far, unsorted.
            return list;
        }
        if (order != null) {
            Collections.sort(list, order);
        }
        return list;
    }

    public static List<CountryInfo> listCountries(Context context, Comparator<CountryInfo> order) {
        return loadCountryList(context, true, order);
    }
}
