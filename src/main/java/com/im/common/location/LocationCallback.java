/*
 * Contract for a location handler: it receives a picked place as coordinates, address and name,
 * and answers on-demand requests through a nested callback that delivers a LocationInfo.
 */
package com.im.common.location;

import android.content.Context;

public interface LocationCallback {

  void onLocationResult(Context context, double latitude, double longitude, String address, String name);

  interface LocationRequestCallback {
    void onLocationReceived(LocationClient.LocationInfo locationInfo);
  }

  void onLocationRequest(Context context, LocationRequestCallback callback);
}
