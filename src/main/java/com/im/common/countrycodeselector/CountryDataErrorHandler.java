/*
 * Callback contract that separates country-data failures into JSON parsing errors and I/O errors.
 */
package com.im.common.countrycodeselector;

import java.io.IOException;

import org.json.JSONException;

public abstract class CountryDataErrorHandler {

    public abstract void onJsonError(JSONException e);

    public abstract void onIoError(IOException exception);
}
