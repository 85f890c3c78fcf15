/*
 * Process-wide singleton that forwards location results and requests to one replaceable
 * LocationCallback, a LocationNavigator by default. notifyLocation unpacks a LocationInfo into the
 * callback's result method, and requestLocation runs a permission step through
 * BaseActivity.locationAction, calling the callback's request method only from onGranted. Both do
 * nothing while no callback is set.
 */
package com.im.common.location;

import android.content.Context;

import com.zenlenix.BaseActivity;

public class LocationClient {
  private LocationCallback callback = null;

  private LocationClient() {
  }

  private static volatile LocationClient instance = null;

  /**
   * Double-checked locking; the client is fully configured before it is assigned to the volatile
   * field, so other threads never see it without its callback.
   */
  public static LocationClient getInstance() {
    if (instance == null) {
      synchronized (LocationClient.class) {
        if (instance == null) {
          LocationClient client = new LocationClient();
          client.setCallback(new LocationNavigator());
          instance = client;
        }
      }
    }

    return instance;
  }

  public LocationCallback getCallback() {
    return callback;
  }

  /**
   * location must be non-null whenever a callback is set; its label field is not passed on.
   */
  public void notifyLocation(Context context, LocationInfo location) {
    if (callback != null) {
      callback.onLocationResult(context, location.latitude, location.longitude, location.address, location.name);
    }
  }

  public void setCallback(LocationCallback callback) {
    this.callback = callback;
  }

  public static class LocationInfo {
    public double latitude;
    public double longitude;
    public String name;
    public String address;

    public String label;

    public LocationInfo(double latitude, double longitude, String address, String name) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.name = name;
      this.address = address;
    }

    public LocationInfo() {

    }
  }

  /**
   * 请求定位
   */
  public void requestLocation(Context context, LocationCallback.LocationRequestCallback requestCallback) {
    if (callback != null) {
      // Stored in a static field, so a newer request replaces any action still waiting for its
      // permission result.
      BaseActivity.locationAction = new BaseActivity.LocationAction() {
        @Override
        public void onGranted() {
          callback.onLocationRequest(context, requestCallback);
        }
      };
      BaseActivity.locationAction.request();
    }
  }
}
