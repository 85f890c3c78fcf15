/*
 * Decides how a location request goes ahead and where a finished location is sent. A request first
 * checks whether the GPS or network location provider is on. If neither is, it shows a dialog that
 * offers the system location settings; otherwise it opens the map picker with the caller's
 * callback. A location result goes straight to the navigation map screen with its coordinates,
 * type and source address.
 */
package com.im.common.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.location.activity.LocationGoogleMapActivity;
import com.im.common.location.activity.NavigationGoogleMapActivity;
import com.im.common.dialog.CommonDialog;

public class LocationNavigator implements LocationCallback {
    /**
     * Returns true when at least one of the GPS and network providers is enabled, so a device with
     * only network location still counts as enabled.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsProviderEnabled || isNetworkProviderEnabled;
    }


    @Override
    public void onLocationResult(Context context, double latitude, double longitude, String type, String addressFrom) {
        NavigationGoogleMapActivity.start(context, latitude, longitude, type, addressFrom);
    }

    @Override
    public void onLocationRequest(Context activity, LocationCallback.LocationRequestCallback callback) {
        // On the disabled path the callback is passed nowhere; only the enabled branch hands it on
        // to the map screen.
        if (!isLocationEnabled(activity)) {
            final CommonDialog.Builder dialog = new CommonDialog.Builder(activity);
            dialog.setMessage(activity.getString(R.string.location_service_permission_not_granted));
            dialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setPositiveButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Starting the settings screen can throw if no activity handles the intent, so
                    // the error is logged instead of crashing the click handler.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
            dialog.show();
        } else {
            LocationGoogleMapActivity.start9(activity, callback);
        }
    }

}
