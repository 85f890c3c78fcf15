/*
 * Callback that receives the country tapped in the picker dialog.
 */
package com.im.common.countrycodeselector;

public interface CountrySelectListener {
    void onCountrySelected(CountryInfo info);
}
