/*
 * Carries a map position (latitude, longitude) and two text labels as a JSON attachment, plus an
 * account id held only in memory that falls back to the id from CurrentUser. The JSON constructor
 * parses the keys that are present, and toJson puts all four values without checks.
 */
package com.im.chat.message.attachment;

import com.zenlenix.utils.LogUtils;
import com.im.main.CurrentUser;

import org.json.JSONObject;

/**
 * 定位附件
 */
public class LocationAttachment implements Attachment {
    private double latitude;
    private double longitude;
    private String address;
    private String place;
    private final static String KEY_LATITUDE = "lat";
    private final static String KEY_LONGITUDE = "lng";
    private final static String KEY_DESC = "title";
    private final static String KEY_PLACE = "place";
    /**
     * Not part of the JSON; a value of 0 or less means unset.
     */
    private int accountId;

    /**
     * org.json drops a key whose value is null and throws for a NaN or infinite coordinate, in
     * which case later keys are skipped and the partial object is returned.
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_LATITUDE, this.latitude);
            jsonObject.put(KEY_LONGITUDE, this.longitude);
            jsonObject.put(KEY_DESC, this.address);
            jsonObject.put(KEY_PLACE, this.place);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return jsonObject.toString();
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public LocationAttachment() {

    }

    /**
     * Missing coordinates stay 0.0 and missing texts stay null; unreadable input is logged.
     */
    private void fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(KEY_LATITUDE)) {
                this.latitude = jsonObject.getDouble(KEY_LATITUDE);
            }

            if (jsonObject.has(KEY_LONGITUDE)) {
                this.longitude = jsonObject.getDouble(KEY_LONGITUDE);
            }
            if (jsonObject.has(KEY_PLACE)) {
                this.place = jsonObject.getString(KEY_PLACE);
            }
            if (jsonObject.has(KEY_DESC)) {
                this.address = jsonObject.getString(KEY_DESC);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Example: after setAccountId(0) this returns CurrentUser.getUserId() narrowed to int.
     */
    public int getAccountId() {
        if (accountId <= 0)
            return (int) CurrentUser.getUserId();
        else
            return accountId;
    }

    public LocationAttachment(String json) {
        fromJson(json);
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlace() {
        return place;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
