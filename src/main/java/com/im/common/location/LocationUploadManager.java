/*
 * Keeps one manager per user id that uploads the device location over the TCP request layer; the
 * routine path skips the upload while the last success is under five minutes old.
 * uploadLocationIfStale, or an ACTION_LOCATION_DONE event from LocationServiceRequestActivity,
 * leads to checkPermissionAndLocate, which requires fine-location permission, hands off to that
 * activity while the location service is off, and otherwise runs a LocationFetcher. The fetcher
 * returns a last-known fix at once or starts GPS and network listeners, which share its volatile
 * flags and schedule timeout tasks to pick one result. A successful upload stores its time for the
 * staleness check.
 */
package com.im.common.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.MyApplication;
import com.im.permission.AndroidMPermissionHelper;
import com.lorrotor.ApplicationLoader;

import im.misc.UpdateLocationReq;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LocationUploadManager {
  /**
   * 5 * 60 * 1000 = 300000 ms between routine uploads.
   */
  private static final long UPLOAD_INTERVAL_MS = 5 * 60 * 1000L;
  /**
   * One manager per user id; no code here removes entries, so each manager and its event
   * subscription stay for the lifetime of the process.
   */
  private static final ConcurrentHashMap<Long, LocationUploadManager> INSTANCES = new ConcurrentHashMap<>();
  private LocationManager locationManager = null;
  private long userId = -1;
  public static final int TYPE_FETCH_LOCATION = 1;
  public static final int TYPE_OPEN_SETTINGS = 2;

  /**
   * Only getInstance calls this, after rejecting ids <= 0.
   */
  private LocationUploadManager(long userId) {
    registerEventObserver(userId);
  }

  /**
   * Requests ACCESS_FINE_LOCATION with the force flag; a denial calls this method again with the
   * same type, so the request repeats. Exceptions inside onGranted are logged, not thrown.
   */
  private void checkPermissionAndLocate(final int operateType) {
    AndroidMPermissionHelper.requestPermissionsWithForce(ApplicationLoader.getContext(), true,
            new AndroidMPermissionHelper.PermissionCallback() {
              @Override
              public void onGranted(boolean all) {
                try {
                  boolean enabled = isLocationEnabled();
                  // Service off: the activity prompts for settings and later posts
                  // ACTION_LOCATION_DONE, which re-enters here through the event subscription.
                  if (!enabled) {
                    LocationServiceRequestActivity.start(userId, operateType);
                  } else if (operateType == TYPE_FETCH_LOCATION) {
                    LocationFetcher fetcher = new LocationFetcher(locationManager, new LocationFetchCallback() {
                      @Override
                      public void onFetched(Location location) {
                        // A null fix is skipped inside uploadLocation, and the log line below also
                        // handles null.
                        uploadLocation(location);
                        LogUtils.debug("locationlog", " fetch location=" + (location == null ? "null" : location.getLatitude() + "@" + location.getLongitude()));

                      }

                      @Override
                      public void onFetchFailed() {
                        LogUtils.debug("locationlog", " fetch location failed");
                      }
                    });
                    fetcher.startFetch();
                  }
                } catch (Exception e) {
                  LogUtils.logException(e);
                }
              }

              @Override
              public void onDenied() {
                checkPermissionAndLocate(operateType);
              }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /**
   * Logs and returns null for ids <= 0. The second containsKey under the class lock lets only one
   * caller construct, and so subscribe, per id; the final get runs outside the lock, which
   * ConcurrentHashMap allows.
   */
  public static LocationUploadManager getInstance(long userId) {
    if (userId <= 0){
      LogUtils.error("LocationUploadManager" ,"UserId is"+ userId);
      return null;
    }
    if (!INSTANCES.containsKey(userId)) {
      synchronized (LocationUploadManager.class) {
        if (!INSTANCES.containsKey(userId)) {
          INSTANCES.put(userId, new LocationUploadManager(userId));
        }
      }
    }
    return INSTANCES.get(userId);
  }

  /**
   * Called from the constructor. The subscriber name is the class simple name plus the id, e.g.
   * LocationUploadManager42 for user 42, which keeps each user's subscription separate.
   */
  private void registerEventObserver(long userId) {
    this.userId = userId;
    locationManager = (LocationManager) ApplicationLoader.getContext().getSystemService(Context.LOCATION_SERVICE);
    EventBus.getInstance().subscribe(LocationServiceRequestActivity.ACTION_LOCATION_DONE, LocationUploadManager.class.getSimpleName() + userId, false, new EventBus.EventCallback() {
      @Override
      public void onEvent(EventBus.Event event) throws InterruptedException {
        // Only events whose delay equals this manager's user id are handled, so managers for other
        // users ignore the broadcast.
        if (event == null || event.delay != LocationUploadManager.this.userId) {
          return;
        }
        LocationServiceRequestActivity.OperateInfo operateInfo = (LocationServiceRequestActivity.OperateInfo) event.payload;
        if (operateInfo != null) {
          int fetchType = LocationServiceRequestActivity.TYPE_FETCH;
          // Continues with the operate type the activity was started with.
          checkPermissionAndLocate(operateInfo.type);
        }
      }

      @Override
      public void onObserverException(String msg) {

      }
    });
  }

  /**
   * Coordinates go out as WGS84. Only onSuccess adds behaviour: it stores the upload time that
   * uploadLocationIfStale measures against, so a failure keeps the old time and a later check
   * retries. The response body is not parsed.
   */
  private void uploadLocation(Location location) {
    if (location == null) return;
    ReqManager.getInstance(userId).updateLocation(location.getLatitude(), location.getLongitude(),
            UpdateLocationReq.CoordSystem.WGS84, new TcpReqObserver<Object>(false) {
              @Override
              public void onException(Throwable e, boolean isLogicalErr) {
                super.onException(e, isLogicalErr);
              }

              @Override
              public void onError(int errCode, Packet pb) {
                super.onError(errCode, pb);
              }

              @Override
              public void onSuccess(Object o) {
                SpUtil.setLastLocationUploadTime(userId, System.currentTimeMillis());
                LogUtils.debug("locationlog", " upload location to server done.");
              }

              @Override
              public Object parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return null;
              }
            });

  }

  /**
   * Whether the available GPS and network location providers are enabled.
   */
  public boolean isLocationEnabled() {
    // Checks GPS first if it is listed, then network only if GPS passed; a provider missing from
    // the list counts as enabled, e.g. [gps, passive] with GPS on gives true. With a null or empty
    // list, both GPS and network must report enabled.
    List<String> providers = locationManager.getAllProviders();
    boolean isLocationEnable = true;
    if (providers != null && providers.size() > 0) {
      if (providers.contains(LocationManager.GPS_PROVIDER)) {
        isLocationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      }
      if (isLocationEnable) {
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
          isLocationEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
      }
    } else {
      isLocationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
              && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    return isLocationEnable;
  }

  public void uploadLocationIfStale() {
    // Example: last upload at T and now T + 299000 gives 299000, not above 300000, so nothing
    // happens; at T + 300001 it proceeds if the app is online.
    long upload = System.currentTimeMillis() - SpUtil.getLastLocationUploadTime(userId);
    if (upload > UPLOAD_INTERVAL_MS) {
      if (MyApplication.online) { //前提
        checkPermissionAndLocate(TYPE_FETCH_LOCATION);
      }
    }
  }

  public interface LocationFetchCallback {
    void onFetched(Location location);

    void onFetchFailed();
  }

  /**
   * One fetch session shared with both listeners and both timeout tasks through its volatile
   * fields; finished records that a result or failure has been delivered, and each listener and
   * timeout task checks it before delivering.
   */
  public class LocationFetcher {
    volatile Location networkLocation = null;
    volatile Location gpsLocation = null;
    volatile boolean networkDisabled = false;
    volatile boolean gpsDisabled = false;
    volatile boolean finished = false;
    private final LocationManager locationManager;
    private final LocationFetchCallback callback;
    private final LocationListener gpsListener;
    private final LocationListener networkListener;

    public LocationFetcher(LocationManager locationManager, LocationFetchCallback callback) {
      this.callback = callback;
      this.locationManager = locationManager;
      gpsListener = new GpsLocationListener(this, LocationUploadManager.this, callback);
      networkListener = new NetworkLocationListener(this, LocationUploadManager.this, callback);
    }

    /**
     * Null-safe equality: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1,
                                   String provider2) {
      if (provider1 == null) {
        return provider2 == null;
      }
      return provider1.equals(provider2);
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
      if (currentBestLocation == null) {
        // A new location is always better than no location
        return true;
      }

      // Check whether the new location fix is newer or older
      long TWO_MINUTES = 1000 * 60 * 2;

      // Milliseconds, new minus current: a fix over 120000 newer wins outright, one over 120000
      // older loses outright, and anything within two minutes goes on to the accuracy checks.
      long timeDetla = location.getTime() - currentBestLocation.getTime();
      boolean isSignificantlyNewerLocationNew = timeDetla > TWO_MINUTES;
      boolean isSignificantlyOlderLocation = timeDetla < -TWO_MINUTES;
      boolean isNewLocationLater = timeDetla > 0;

      // If it's been more than two minutes since the current location, use the new location
      // because the user has likely moved
      if (isSignificantlyNewerLocationNew) {
        return true;
        // If the new location is more than two minutes older, it must be worse
      } else if (isSignificantlyOlderLocation) {
        return false;
      }

      // Check whether the new location fix is more or less accurate
      int accuracyDetla = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
      // Accuracy is a radius in metres, so a negative delta means the new fix is tighter; the int
      // cast truncates, e.g. 10.5 - 10.0 gives 0 and counts as equal. isMoreAccurate is true when
      // the new fix is looser, and isSignificantlyOlder when it is more than 200 m looser.
      boolean isMoreAccurate = accuracyDetla > 0;
      boolean isMoreAccurateLocation = accuracyDetla < 0;
      boolean isSignificantlyOlder = accuracyDetla > 200;

      // Check if the old and new location are from the same provider
      boolean isFromSameProvider = isSameProvider(location.getProvider(),
              currentBestLocation.getProvider());

      // Determine location quality using a combination of timeliness and accuracy
      if (isMoreAccurateLocation) {
        // Example: two fixes 30 s apart at 8 m against 20 m give delta -12, so the new fix wins.
        return true;
      } else if (isNewLocationLater && !isMoreAccurate) {
        // A newer fix that is not looser also wins, including one with equal accuracy after
        // truncation.
        return true;
      } else if (isNewLocationLater && !isSignificantlyOlder && isFromSameProvider) {
        // A newer fix that is at most 200 m looser and from the same provider wins, e.g. 60 s
        // newer at 50 m against 20 m, both gps.
        return true;
      }
      // Anything else keeps the current fix, such as a newer fix more than 200 m looser, or one
      // that is neither newer nor tighter.
      return false;
    }

    /**
     * Returns false with no effect if the callback or manager is null, otherwise true at once,
     * before any live fix arrives. Callers must already hold location permission, as the
     * suppressed lint check assumes.
     */
    @SuppressLint("MissingPermission")
    public boolean startFetch() {
      if (callback == null || locationManager == null) {
        return false;
      }

      Location cachedGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      Location cachedNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      // With both last-known fixes, network replaces GPS only when GPS is not better than it; with
      // one fix, that one is used; with none, live updates follow.
      Location cachedLocation = cachedGpsLocation;
      if (cachedGpsLocation != null && cachedNetworkLocation != null) {
        if (!isBetterLocation(cachedGpsLocation, cachedNetworkLocation)) {
          cachedLocation = cachedNetworkLocation;
        }
      } else {
        if (cachedGpsLocation == null) {
          cachedLocation = cachedNetworkLocation;
        }
      }

      if (cachedLocation != null) {
        // A cached fix is delivered whatever its age, and no live request is started.
        callback.onFetched(cachedLocation); //如果有上一次的缓存定位信息存在，则使用最近的定位
      } else {
        // Zero interval and distance ask for every update; each listener unregisters itself on its
        // first fix.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, gpsListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, networkListener);
        //5秒定位
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            // After 5000 ms both listeners are removed; if neither produced a fix by then, no
            // timeout task was scheduled and the callback is never called.
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
          }
        }, 5 * 1000);

      }
      return true;
    }

  }

  /**
   * Receives GPS events for one fetcher and coordinates with the network side through the
   * fetcher's flags.
   */
  class GpsLocationListener implements LocationListener {
    final LocationFetcher fetcher;
    final LocationUploadManager uploadManager;
    final LocationFetchCallback callback;

    GpsLocationListener(LocationFetcher fetcher, LocationUploadManager uploadManager, LocationFetchCallback callback) {
      this.fetcher = fetcher;
      this.uploadManager = uploadManager;
      this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
      // Unregisters at once so only the first GPS fix counts.
      fetcher.locationManager.removeUpdates(this);
      fetcher.gpsLocation = location;
      // If network has already reported, the better of the two is delivered now; otherwise
      // GpsFetchTimeoutTask gives network 2000 ms more, unless network is already marked disabled.
      if (fetcher.networkLocation != null && !fetcher.finished) {
        fetcher.finished = true;
        callback.onFetched(fetcher.isBetterLocation(fetcher.gpsLocation, fetcher.networkLocation) ? fetcher.gpsLocation : fetcher.networkLocation);
      } else {
        if (!fetcher.networkDisabled) {
          new Handler().postDelayed(new GpsFetchTimeoutTask(this), 2000);
        }
      }
    }


    /**
     * Failure is reported only once both providers are marked disabled and nothing has been
     * delivered yet.
     */
    public void onProviderDisabled(String provider) {
      if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(provider)) {
        fetcher.gpsDisabled = true;
        fetcher.locationManager.removeUpdates(this);
        if (!fetcher.finished && fetcher.networkDisabled) {
          fetcher.finished = true;
          callback.onFetchFailed();
        }
      }
    }


    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
      // Any status other than AVAILABLE is treated like the provider being disabled.
      if (status != LocationProvider.AVAILABLE) {
        fetcher.gpsDisabled = true;
        fetcher.locationManager.removeUpdates(this);
        if (!fetcher.finished && fetcher.networkDisabled) {
          fetcher.finished = true;
          callback.onFetchFailed();
        }
      }
    }
  }

  /**
   * Mirror of the GPS listener with the roles of the two providers swapped.
   */
  class NetworkLocationListener implements LocationListener {
    final LocationFetchCallback callback;
    final LocationFetcher fetcher;
    final LocationUploadManager uploadManager;

    NetworkLocationListener(LocationFetcher fetcher, LocationUploadManager uploadManager, LocationFetchCallback callback) {
      this.fetcher = fetcher;
      this.uploadManager = uploadManager;
      this.callback = callback;
    }


    public void onLocationChanged(Location location) {
      fetcher.locationManager.removeUpdates(this);
      fetcher.networkLocation = location;
      // The comparison still passes the GPS fix first, so isBetterLocation judges GPS against
      // network here too.
      if (fetcher.gpsLocation != null && !fetcher.finished) {
        fetcher.finished = true;
        callback.onFetched(fetcher.isBetterLocation(fetcher.gpsLocation, fetcher.networkLocation) ? fetcher.gpsLocation : fetcher.networkLocation);
      } else {
        if (!fetcher.gpsDisabled) {
          new Handler().postDelayed(new NetworkFetchTimeoutTask(this), 2000);
        }
      }
    }


    public void onProviderDisabled(String provider) {
      if (LocationManager.NETWORK_PROVIDER.equalsIgnoreCase(provider)) {
        fetcher.networkDisabled = true;
        fetcher.locationManager.removeUpdates(this);
        if (!fetcher.finished && fetcher.gpsDisabled) {
          fetcher.finished = true;
          callback.onFetchFailed();
        }
      }
    }


    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status,
                                Bundle extras) {
      if (status != LocationProvider.AVAILABLE) {
        fetcher.networkDisabled = true;
        fetcher.locationManager.removeUpdates(this);
        if (!fetcher.finished && fetcher.gpsDisabled) {
          fetcher.finished = true;
          callback.onFetchFailed();
        }
      }
    }
  }

  /**
   * Runs 2000 ms after a network fix arrived with no GPS fix yet. If GPS reported meanwhile and is
   * not marked disabled, the better of the two is delivered; otherwise the network fix alone. The
   * finished check stops a second delivery when the GPS listener has already compared both.
   */
  static class NetworkFetchTimeoutTask implements Runnable {
    final NetworkLocationListener listener;

    NetworkFetchTimeoutTask(NetworkLocationListener listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      if (listener.fetcher.gpsLocation != null && !listener.fetcher.gpsDisabled && !listener.fetcher.finished) {
        listener.fetcher.finished = true;
        listener.callback.onFetched(listener.fetcher.isBetterLocation(listener.fetcher.gpsLocation, listener.fetcher.networkLocation) ? listener.fetcher.gpsLocation : listener.fetcher.networkLocation);
      } else {
        if (!listener.fetcher.finished) {
          listener.fetcher.finished = true;
          listener.callback.onFetched(listener.fetcher.networkLocation);
        }
      }
    }
  }

  /**
   * Counterpart of NetworkFetchTimeoutTask: after 2000 ms it delivers the better of both fixes if
   * network has reported and is not disabled, otherwise the GPS fix alone.
   */
  static class GpsFetchTimeoutTask implements Runnable {
    final GpsLocationListener listener;

    GpsFetchTimeoutTask(GpsLocationListener listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      if (listener.fetcher.networkLocation != null && !listener.fetcher.networkDisabled && !listener.fetcher.finished) {
        listener.fetcher.finished = true;
        listener.callback.onFetched(listener.fetcher.isBetterLocation(listener.fetcher.gpsLocation, listener.fetcher.networkLocation) ? listener.fetcher.gpsLocation : listener.fetcher.networkLocation);
      } else {
        if (!listener.fetcher.finished) {
          listener.fetcher.finished = true;
          listener.callback.onFetched(listener.fetcher.gpsLocation);
        }
      }
    }
  }
}
