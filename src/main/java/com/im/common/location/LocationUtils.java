/*
 * Wraps Google Maps web services and small geographic helpers behind static methods. Reverse
 * geocoding, nearby search and text search build a request URL, fetch and parse JSON on a
 * background TaskRunner thread tagged with LOG_TAG, and post the outcome to a callback on the UI
 * thread. Reverse geocoding falls back to the platform Geocoder when the web response gives no
 * address. Every request and static-map URL uses the key that getApiKey reads from the app's
 * manifest meta-data and caches. The remaining methods are pure conversions: rational DMS strings
 * to and from decimal degrees, and great-circle distance in meters.
 */
package com.im.common.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.common.media.file.fileupdownload.ProxyUrlConnector;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {
   /**
    * Key shared by every URL this class builds; empty means it has not been loaded yet.
    */
   private static String apiKey;
    private static final String LOG_TAG = "LocationUtils";
    /**
     * Earth radius in kilometers for distanceMeters; the result is multiplied by 1000 to give
     * meters.
     */
    private static final double EARTH_RADIUS_KM = 6371.393;

    /**
     * Returns at once while the lookup runs on a background thread. If the callback is not null,
     * it is called on the UI thread with a LocationInfo that carries messageId back unchanged.
     */
    public static void reverseGeocode(Context context, double latitude, double longitude, long messageId, AddressCallback callback) {
        LocationInfo locationInfo = new LocationInfo(messageId, latitude, longitude);

        new TaskRunner.ThreadTask() {
            private static void notifySuccess(AddressCallback callback, LocationInfo info) {
                callback.onSuccess(info);
            }


            // Failure always passes the same generic exception, whichever step failed.
            private static void notifyError(AddressCallback callback, LocationInfo info) {
                callback.onFailure(info, new Exception("fail to get address."));
            }

            @Override
            public void run() {
                // Set only when the web response filled addressLine or formattedAddress; false
                // triggers the platform Geocoder fallback below.
                boolean handledWithGoogle = false;
                // coordinates must use '.' as decimal separator regardless of the device locale
                String url = String.format(Locale.US, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&key=%s&language=%s", locationInfo.latitude, locationInfo.longitude, getApiKey(), Locale.getDefault().getLanguage());
                // Declared outside the try so that finally can disconnect it on every path.
                HttpsURLConnection connection = null;
                try {
                    connection = (HttpsURLConnection) ProxyUrlConnector.openConnection(new URL(url));
                    // Connecting may take up to 8 seconds but each read only 2. A timeout throws
                    // an IOException, which is logged and leads to the fallback.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(2000);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    // A missing status or any status other than OK leaves both address fields
                    // null, so the fallback runs.
                    if (jsonObject.has("status") && "OK".equals(jsonObject.getString("status"))) {
                        if (jsonObject.has("results")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            if (jsonArray.length() > 0) {
                                // Only the first result is used, even when several are returned.
                                JSONObject result = jsonArray.getJSONObject(0);
                                if (result.has("formatted_address")) {
                                    locationInfo.formattedAddress = result.getString("formatted_address");
                                }
                                if (result.has("address_components")) {
                                    JSONArray addressComponents = result.getJSONArray("address_components");
                                    if (addressComponents.length() > 0) {
                                        // keep the first component that is not a plain number
                                        for (int i = 0; i < addressComponents.length(); i++) {
                                            JSONObject component = addressComponents.getJSONObject(i);
                                            locationInfo.addressLine = component.getString("long_name");
                                            try {
                                                // Example: components with long_name "12" then "Main
                                                // Street". "12" parses, so the loop goes on; "Main
                                                // Street" throws, so it is kept. If every component
                                                // is numeric, the last one stays in addressLine.
                                                Integer.parseInt(locationInfo.addressLine);
                                            } catch (Exception e) {
                                                break;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    // A JSON error, including a component without long_name, ends parsing here.
                    // Fields already set are kept and still count as success below.
                    LogUtils.logException(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Either field alone counts as found, so a result with only formatted_address
                // skips the fallback.
                if (!TextUtils.isEmpty(locationInfo.addressLine) || !TextUtils.isEmpty(locationInfo.formattedAddress)) {
                    handledWithGoogle = true;
                }

                boolean handledWithAndroid = false;
                if (!handledWithGoogle) {
                    // Runs only when the web lookup gave nothing. The platform Geocoder is called
                    // synchronously on this background thread and overwrites both fields from its
                    // first address.
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            locationInfo.formattedAddress = address.getAddressLine(0);
                            // addressLine takes the last address line and formattedAddress the
                            // first; with a single line they are equal.
                            locationInfo.addressLine = address.getAddressLine(address.getMaxAddressLineIndex());
                            handledWithAndroid = true;
                        }
                    } catch (IOException ex) {
                        // reported through the failure callback below
                    }
                }
                final boolean hasAddress = handledWithGoogle || handledWithAndroid;
                if (callback != null) {
                    if (!hasAddress) {
                        // Both outcomes are posted to the UI thread, so callbacks can touch views
                        // directly.
                        BaseAndroidUtilities.runOnUiThread(() -> notifyError(callback, locationInfo));
                    } else {
                        BaseAndroidUtilities.runOnUiThread(() -> notifySuccess(callback, locationInfo));
                    }
                }
            }

        }.setTag(LOG_TAG).start();
    }

    /**
     * Uses a fixed 460x250 size at scale 2 and zoom 15; the marker and the dark style are the
     * caller's choice.
     */
    public static String getStaticMapUrl(double latitude, double longitude, boolean showMarker,
                                         boolean useDarkTheme) {
        return buildStaticMapUrl(useDarkTheme, latitude, longitude, 460, 250,
                showMarker, 2, 15);

    }

    private static final String ANDROID_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap?";

    /**
     * Builds a Static Maps URL by appending query parameters to ANDROID_MAP_URL. %7C is the
     * percent-encoded '|' that separates the parts of one style or marker value. The dark theme
     * adds a fixed list of style rules and the light theme adds two.
     */
    private static String buildStaticMapUrl(boolean useDarkTheme, double lat, double lon, int width,
                                            int height, boolean printMarker, int scale, int zoom) {
        StringBuilder sb = new StringBuilder(ANDROID_MAP_URL);
        sb.append("maptype=roadmap");
        sb.append("&sensor=false");
        if (useDarkTheme) {
            sb.append("&style=element:geometry%7Ccolor:0x1b2635");
            sb.append("&style=element:labels.text.fill%7Ccolor:0x8ec3b9");
            sb.append("&style=element:labels.text.stroke%7Ccolor:0x1a3646");
            sb.append("&style=feature:administrative.country%7Celement:geometry.stroke%7Ccolor:0x4b6878");
            sb.append("&style=feature:administrative.land_parcel%7Celement:labels.text.fill%7Ccolor:0x64779e");
            sb.append("&style=feature:administrative.province%7Celement:geometry.stroke%7Ccolor:0x4b6878");
            sb.append("&style=feature:landscape.man_made%7Celement:geometry.stroke%7Ccolor:0x27354d");
            sb.append("&style=feature:landscape.natural%7Celement:geometry%7Ccolor:0x023e58");
            sb.append("&style=feature:poi%7Celement:geometry%7Ccolor:0x283d6a");
            sb.append("&style=feature:poi%7Celement:labels.text.fill%7Ccolor:0x6f9ba5");
            sb.append("&style=feature:poi%7Celement:labels.text.stroke%7Ccolor:0x1d2c4d");
            sb.append("&style=feature:poi.park%7Celement:geometry.fill%7Ccolor:0x023e58");
            sb.append("&style=feature:poi.park%7Celement:labels.text.fill%7Ccolor:0x3C7680");
            sb.append("&style=feature:road%7Cweight:0.5");
            sb.append("&style=feature:road%7Celement:geometry%7Ccolor:0x3d4d60");
            sb.append("&style=feature:road%7Celement:labels.text.fill%7Ccolor:0x98a5be");
            sb.append("&style=feature:road%7Celement:labels.text.stroke%7Ccolor:0x1d2c4d");
            sb.append("&style=feature:road.highway%7Celement:geometry%7Ccolor:0x4b6c94%7Cweight:1");
            sb.append("&style=feature:road.highway%7Celement:labels.text.fill%7Ccolor:0xb0d5ce");
            sb.append("&style=feature:road.highway%7Celement:labels.text.stroke%7Ccolor:0x023e58");
            sb.append("&style=feature:transit%7Celement:labels.text.fill%7Ccolor:0x98a5be");
            sb.append("&style=feature:transit%7Celement:labels.text.stroke%7Ccolor:0x1d2c4d");
            sb.append("&style=feature:transit.line%7Celement:geometry.fill%7Ccolor:0x3d4d60%7Cweight:1");
            sb.append("&style=feature:transit.line%7Celement:geometry.stroke%7Ccolor:0x92a4ab");
            sb.append("&style=feature:water%7Celement:geometry%7Ccolor:0x0e1626");
            sb.append("&style=feature:water%7Celement:labels.text.fill%7Ccolor:0x4e6d70");
        } else {
            sb.append("&style=feature:landscape%7Celement:geometry.fill%7Ccolor:0xF8F3EC");
            sb.append("&style=feature:road.arterial%7Celement:geometry%7Ccolor:0xFbFbdd");
        }
        sb.append("&center=");
        // StringBuilder appends doubles with Double.toString, which always uses '.', so the center
        // needs no locale handling.
        sb.append(lat);
        sb.append(",");
        sb.append(lon);
        sb.append("&zoom=");
        sb.append(zoom);
        sb.append("&size=");
        sb.append(width);
        sb.append("x");
        sb.append(height);
        sb.append("&scale=");
        sb.append(scale);
        sb.append("&key=");
        sb.append(getApiKey());
        sb.append("&language=");
        sb.append(Locale.getDefault().getLanguage());
        // The marker is placed on the same coordinates as the map center.
        if (printMarker) {
            sb.append("&");
            sb.append("markers=color:red");
            sb.append("%7Csize:mid");
            sb.append("%7C");
            sb.append(lat);
            sb.append(",");
            sb.append(lon);
        }
        return sb.toString();
    }

    static {
        // Runs once when the class loads, before any task of this class tagged LOG_TAG can start,
        // and passes that tag with a count of 3.
        ExecutorsManager.preloadExecutor(LOG_TAG, 3);
    }

    /**
     * Parses three comma-separated "num/den" rationals for degrees, minutes and seconds and
     * returns degrees + minutes/60 + seconds/3600. Example: "12/1,34/1,56/1" gives 12 + 0.5667 +
     * 0.0156 ≈ 12.5822. No sign is read. Fewer than three parts, or a part without '/', throws. A
     * zero denominator yields infinity or NaN, not an exception.
     */
    public static double dmsToDegrees(String input) {

        String[] dms = input.split(",", 3);

        String[] degreesSplit = dms[0].split("/", 2);
        Double degreesNumerator = Double.valueOf(degreesSplit[0]);
        Double degreesDenominator = Double.valueOf(degreesSplit[1]);
        double degrees = degreesNumerator / degreesDenominator;

        String[] minutesSplit = dms[1].split("/", 2);
        Double minutesNumerator = Double.valueOf(minutesSplit[0]);
        Double minutesDenominator = Double.valueOf(minutesSplit[1]);
        double minutes = minutesNumerator / minutesDenominator;

        String[] secondsSplit = dms[2].split("/", 2);
        Double secondsNumerator = Double.valueOf(secondsSplit[0]);
        Double secondsDenominator = Double.valueOf(secondsSplit[1]);
        double seconds = secondsNumerator / secondsDenominator;

        // 60.0f and 3600.0f are exact in float, so promoting them to double changes nothing.
        return degrees + minutes / 60.0f + seconds / 3600.0f;
    }

    /**
     * Reads the meta-data entry through BaseApplication's package manager on first use. A
     * NameNotFoundException returns an empty string without caching, so later calls try again.
     */
    public static String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            try {
                String key = BaseApplication.getInstance().getPackageManager().getApplicationInfo(BaseApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY");
                apiKey = key;
                LogUtils.debug("filelog--", LOG_TAG + "--" + "initGoogleKey");
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
        return apiKey;
    }

    /**
     * Works on the absolute value, so the sign is not in the output. Location.convert gives
     * "D:M:S.fraction", which is split at ':' into three parts.
     */
    public static String toDmsString(double degrees) {
        // rational degrees/minutes/seconds, whole seconds only, e.g. "12/1,34/1,56/1"
        String[] parts = Location.convert(Math.abs(degrees), Location.FORMAT_SECONDS).split(":");
        // The seconds fraction is cut, not rounded, at whichever of '.' or ',' appears. Example:
        // 12.5822 converts to "12:34:55.92", giving "12/1,34/1,55/1".
        String[] secondsSplit = parts[2].split("[.,]");
        String seconds = secondsSplit.length == 0 ? parts[2] : secondsSplit[0];
        return parts[0] + "/1," + parts[1] + "/1," + seconds + "/1";
    }


    /**
     * 计算地球上任意两点(经纬度)距离
     *
     * @param lat1 第一点纬度
     * @param lon1 第一点经度
     * @param lat2 第二点纬度
     * @param lon2 第二点经度
     * @return 返回距离单位：米
     */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula: difference is the latitude gap and mdifference the longitude gap in
        // radians, and distance is the central angle. Example: (0,0) to (0,1) gives π/180, times
        // 6371393 m ≈ 111202 m.
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double difference = radLat1 - radLat2;
        double mdifference = toRadians(lon1) - toRadians(lon2);
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(difference / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(mdifference / 2), 2)));
        // Rounded to whole meters, so the double result has no fraction.
        distance = Math.round(distance * EARTH_RADIUS_KM * 1000);

        return distance;
    }

    private static double toRadians(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * Returns at once. If the callback is not null, it receives a list on the UI thread that is
     * never null but may be empty. type and radius are appended as given.
     */
    public static void searchNearbyPlaces(double latitude, double longitude, int radius, String type, PlacesCallback callback) {
        StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        url.append("key=").append(getApiKey());
        // Coordinates are appended with Double.toString, so '.' is the separator in any locale.
        url.append("&location=").append(latitude).append(",").append(longitude);
        url.append("&radius=").append(radius);
        url.append("&type=").append(type);
        url.append("&language=").append(Locale.getDefault().getLanguage());
        new TaskRunner.ThreadTask() {

            private static void deliverResults(PlacesCallback callback, List<PlaceResult> places) {
                callback.onResult(places);
            }

            @Override
            public void run() {
                List<PlaceResult> places = new ArrayList<>();
                HttpsURLConnection connection = null;
                try {
                    // Unlike reverseGeocode, this connection is opened directly, not through
                    // ProxyUrlConnector, and both timeouts are 2 seconds.
                    connection = (HttpsURLConnection) new URL(url.toString()).openConnection();
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(2000);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    // Only OK adds places; ZERO_RESULTS, REQUEST_DENIED and any other status leave
                    // the list empty. A missing status throws JSONException into the catch below.
                    switch (jsonObject.getString("status")) {
                        case "OK":
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // If one entry fails to parse, the loop stops and the places
                                // already added are still delivered.
                                places.add(new PlaceResult(jsonArray.getJSONObject(i)));
                            }
                            break;
                        case "ZERO_RESULTS":
                            break;
                        case "REQUEST_DENIED":
                            break;
                    }
                } catch (Exception e) {
                    // deliver whatever was collected
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (callback != null) {
                    BaseAndroidUtilities.runOnUiThread(() -> deliverResults(callback, places));
                }
            }

        }.setTag(LOG_TAG).start();
    }


    /**
     * Requests the given page token on an AsyncTask, with the URL as its single parameter.
     * doInBackground always returns null and onPostExecute only calls super, so nothing reaches
     * the caller.
     */
    public static void fetchNextPlacesPage(String pageToken) {
        // String.format here has no Locale, but only strings are inserted, so the locale does not
        // change the URL.
        String url = String.format("https://maps.googleapis.com/maps/api/place/nearbysearch/json?key=%s&pagetoken=%s", getApiKey(), pageToken);
        new AsyncTask<Object, Object, List<PlaceResult>>() {
            @Override
            protected List<PlaceResult> doInBackground(Object... params) {
                HttpsURLConnection connection = null;
                try {
                    connection = (HttpsURLConnection) new URL((String) params[0]).openConnection();
                    // Connecting may wait 10 seconds but each read only 1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(1000);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    // the response is read but not used
                    while (reader.readLine() != null) {
                    }
                } catch (IOException e) {
                    // ignored
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<PlaceResult> placeResults) {
                super.onPostExecute(placeResults);
            }
        }.execute(url);
    }

    /**
     * Same flow and result rules as searchNearbyPlaces. The query is URI-encoded and sent with the
     * given point and a fixed radius of 20000.
     */
    public static void textSearchPlaces(String query, double latitude, double longitude,
                                        PlacesCallback callback) {
        StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api/place/textsearch/json?");
        url.append("key=").append(getApiKey());
        // Uri.encode escapes the query so that spaces or '&' in user text cannot split the URL
        // parameters.
        url.append("&query=").append(Uri.encode(query));
        url.append("&location=").append(latitude).append(",").append(longitude);
        url.append("&radius=").append(20000);
        url.append("&language=").append(Locale.getDefault().getLanguage());
        new TaskRunner.ThreadTask() {

            private static void deliverResults(PlacesCallback callback, List<PlaceResult> places) {
                callback.onResult(places);
            }

            @Override
            public void run() {
                List<PlaceResult> places = new ArrayList<>();
                HttpsURLConnection connection = null;
                try {
                    connection = (HttpsURLConnection) new URL(url.toString()).openConnection();
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(2000);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    switch (jsonObject.getString("status")) {
                        case "OK":
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                places.add(new PlaceResult(jsonArray.getJSONObject(i)));
                            }
                            break;
                        case "ZERO_RESULTS":
                            break;
                        case "REQUEST_DENIED":
                            break;
                    }
                } catch (Exception e) {
                    // deliver whatever was collected
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (callback != null) {
                    BaseAndroidUtilities.runOnUiThread(() -> deliverResults(callback, places));
                }
            }
        }.setTag(LOG_TAG).start();
    }

    /**
     * Called on the UI thread with the parsed places, possibly none.
     */
    public interface PlacesCallback {
        void onResult(List<PlaceResult> list);
    }

    /**
     * For each reverseGeocode call with a non-null callback, exactly one of these two methods
     * runs, on the UI thread.
     */
    public interface AddressCallback {
        void onSuccess(LocationInfo info);

        void onFailure(LocationInfo info, Exception e);
    }

    /**
     * Mutable holder filled on the background thread before the callback is posted; the address
     * fields stay null when no source supplied them.
     */
    public static class LocationInfo {
        public long messageId;
        public String addressLine;
        public String formattedAddress;
        public double latitude;
        public double longitude;

        public LocationInfo(long messageId, double latitude, double longitude) {
            this.messageId = messageId;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /*
     * 位置详情
     */
    public static class PlaceResult {
        /**
         * Not set by the constructor; stays 0 unless a caller assigns it.
         */
        public int index;
        public double latitude;
        public double longitude;
        public String icon;
        public String name;
        public String placeId;
        public String address;
        public double rating;
        public int userRatingsTotal;


        /**
         * Every key is optional, and an absent one leaves 0 or null. A geometry without location,
         * or a value of the wrong type, throws JSONException to the caller. address takes vicinity
         * when present, else formatted_address.
         */
        public PlaceResult(JSONObject jsonObject) throws JSONException {
            if (jsonObject.has("geometry")) {
                latitude = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                longitude = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
            }
            if (jsonObject.has("icon")) {
                icon = jsonObject.getString("icon");
            }
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            if (jsonObject.has("place_id")) {
                placeId = jsonObject.getString("place_id");
            }
            if (jsonObject.has("vicinity")) {
                address = jsonObject.getString("vicinity");
            } else if (jsonObject.has("formatted_address")) {
                address = jsonObject.getString("formatted_address");
            }
            if (jsonObject.has("rating")) {
                rating = jsonObject.getDouble("rating");
            }
            if (jsonObject.has("user_ratings_total")) {
                userRatingsTotal = jsonObject.getInt("user_ratings_total");
            }
        }

    }
}
