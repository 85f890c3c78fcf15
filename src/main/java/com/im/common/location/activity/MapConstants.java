/*
 * Intent extra keys, a default zoom, and the fixed start and end of a static map image URL.
 */
package com.im.common.location.activity;

public interface MapConstants {

    String EXTRA_CALLBACK = "callback";
    String EXTRA_LATITUDE = "latitude";//纬度
    String EXTRA_LONGITUDE = "longitude";//经度
    String EXTRA_ADDRESS = "address";
    String EXTRA_ADDRESS_DETAIL = "addressDetail";
    String EXTRA_ZOOM_LEVEL = "zoom_level";//缩放
    String EXTRA_IMG_URL = "img_url";//静态地图

    int DEFAULT_ZOOM = 15;//默认地图缩放

    /**
     * The prefix fixes a 200x100 image at zoom 13, whatever DEFAULT_ZOOM says, and ends right
     * after the marker style, so the next appended text becomes the marker position.
     */
    String STATIC_MAP_URL_PREFIX =
            "http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=13"
                    + "&markers=color:red|label:YourPosition|";
    String STATIC_MAP_URL_SUFFIX = "&maptype=roadmap&sensor=false&format=jpg";
}
