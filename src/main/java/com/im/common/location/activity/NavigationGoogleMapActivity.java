/*
 * Displays a destination passed in as Intent extras on an embedded MapView, and lets the user
 * locate themselves, see the distance to the destination, open navigation to it, or share it as a
 * location message to chosen contacts. onCreate wires the views, reads the extras,
 * reverse-geocodes any missing address text, and starts location updates when permission is
 * already held. The activity's lifecycle callbacks are forwarded to the MapView, and its nested
 * state bundle is saved and restored. Position fixes arrive through a single LocationListener that
 * records the coordinates, redraws the user's marker, writes the distance and then unregisters
 * itself. Two atomic flags coordinate this: requestingUpdates blocks duplicate registrations, and
 * locating marks a tap-triggered request whose fix should also move the camera.
 */
package com.im.common.location.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.location.LocationUtils;
import com.im.common.push.systempush.PlayServicesHelper;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ContactListDialog;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NavigationGoogleMapActivity extends BaseUI implements OnMapReadyCallback, View.OnClickListener {
    /**
     * The MapView's own saved state is nested under this key inside the activity bundle, written
     * in onSaveInstanceState and read back in onCreate.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Cached icon for the current-position marker, rebuilt by getMyLocationIcon when it is null or
     * recycled.
     */
    private Bitmap myLocationIcon;
    private MapView mapView;
    private final String TAG = "NavigationGoogleMapActivity";
    private GoogleMap googleMap;
    private ImageView myLocationButton;
    private TextView addressNameView;
    private TextView addressDetailView;
    private TextView openNavigationView;
    private TextView distanceView;
    /**
     * Destination coordinates read from the extras, falling back to defaultLatitude and
     * defaultLongitude when the Intent has none.
     */
    private double latitude;
    private double longitude;
    /**
     * Coordinates of the last fix the listener received; a fix of exactly 0,0 is stored here but
     * then ignored.
     */
    private double currentLatitude;
    private double currentLongitude;
    private String address;
    private String addressDetail;
    private Marker currentMarker;
    private Marker destinationMarker;
    private LocationManager locationManager;
    /**
     * True from a My-location tap until the next marker update moves the camera to the fix, or
     * until permission is denied.
     */
    private AtomicBoolean locating = new AtomicBoolean();
    /**
     * True while the listener is registered and waiting; startLocationUpdates uses compareAndSet
     * on it so a second registration is skipped.
     */
    private AtomicBoolean requestingUpdates = new AtomicBoolean();
    /**
     * Set the first time the system permission prompt is requested; showPermissionRationale
     * combines it with the rationale check to detect the "never ask again" state.
     */
    private boolean permissionRequested;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Cleared on every fix, including the ignored 0,0 case, so a later
            // startLocationUpdates may register again.
            requestingUpdates.set(false);
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();

            // A fix of exactly 0,0 counts as invalid: nothing is drawn and the updates stay
            // registered.
            if (currentLatitude != 0 || currentLongitude != 0) {
                updateCurrentMarker();
                // Example: 1523.7 m shows as "1.52 km", while 999.9 m shows as "999 m" because the
                // int cast truncates; String.format uses the default locale, so the decimal
                // separator may be a comma.
                double distance = LocationUtils.distanceMeters(currentLatitude, currentLongitude, latitude, longitude);
                if (distance >= 1000) {
                    distanceView.setText(String.format("%.2f km", distance / 1000));
                } else {
                    distanceView.setText(String.format("%d m", (int) distance));
                }

                // Stops after the first valid fix, so the marker and distance come from one
                // reading until updates are started again by a tap, by onResume or by a permission
                // grant.
                locationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Builds the icon lazily and rebuilds it if the cached bitmap was recycled, since a recycled
     * bitmap cannot be drawn.
     */
    public Bitmap getMyLocationIcon() {
        if (myLocationIcon == null || myLocationIcon.isRecycled()) {
            myLocationIcon = drawableToBitmap(this, R.drawable.google_my_location);
        }
        return myLocationIcon;
    }

    /**
     * Both the fine and the coarse location grants are required for this to return true.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must run after initViews because it writes the address views. Geocoding is requested when
     * either string is empty, and the callback fills only the fields still empty. For example,
     * with address "Cafe" and no detail, getAddress becomes false and then true again, and only
     * the detail line is filled.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        latitude = intent.getDoubleExtra(MapConstants.EXTRA_LATITUDE, defaultLatitude);
        longitude = intent.getDoubleExtra(MapConstants.EXTRA_LONGITUDE, defaultLongitude);
        address = intent.getStringExtra(MapConstants.EXTRA_ADDRESS);
        addressDetail = intent.getStringExtra(MapConstants.EXTRA_ADDRESS_DETAIL);

        // The initial value is overwritten below; the result is false only when both address and
        // addressDetail are non-empty.
        boolean getAddress = true;
        if (TextUtils.isEmpty(address)) {
            getAddress = true;
        } else {
            addressNameView.setText(address);
            getAddress = false;
        }

        if (TextUtils.isEmpty(addressDetail)) {
            getAddress = true;
        } else {
            addressDetailView.setText(addressDetail);
        }

        if (getAddress) {
            LocationUtils.reverseGeocode(this, latitude, longitude, 0, new LocationUtils.AddressCallback() {
                @Override
                public void onSuccess(LocationUtils.LocationInfo locationInfo) {
                    if (TextUtils.isEmpty(address)) {
                        address = locationInfo.addressLine;
                        addressNameView.setText(locationInfo.addressLine);
                    }
                    if (TextUtils.isEmpty(addressDetail)) {
                        addressDetail = locationInfo.formattedAddress;
                        addressDetailView.setText(locationInfo.formattedAddress);
                    }
                }

                // On failure the views keep whatever the extras supplied, or stay blank.
                @Override
                public void onFailure(LocationUtils.LocationInfo locationInfo, Exception e) {

                }
            });
        }
    }

    /**
     * The card behind the location image takes the user's theme colour. The two address lines and
     * the navigation text are dispatched through onClick, and distanceView is filled only by the
     * location listener.
     */
    private void initViews() {
        CardView locationImage = this.findViewById(R.id.locationImage);
        locationImage.setCardBackgroundColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        myLocationButton = findViewById(R.id.my_location);
        myLocationButton.setOnClickListener(this);
        addressNameView = findViewById(R.id.addressName);
        addressNameView.setOnClickListener(this);
        addressDetailView = findViewById(R.id.addressDetail);
        addressDetailView.setOnClickListener(this);
        openNavigationView = findViewById(R.id.openNavigation);
        openNavigationView.setOnClickListener(this);
        distanceView = findViewById(R.id.distance);
    }

    /**
     * The last contact dialog shown, kept so the share callback can read the text typed into it.
     */
    ShareDialog dialog4;

    /**
     * Passed to the contact picker as its confirmation step; confirming reports Boolean.TRUE to
     * the callback the picker supplied.
     */
    private void showContactDialog(
            Context context, List users, CallbackUtils.Callback2 callback) {
        dialog4 = new ContactListDialog(context, users).setActionListener(new ShareDialog.ShareActionListener() {
            @Override
            public void onConfirm() {
                callback.onCallBack(Boolean.TRUE);
            }

            @Override
            public void onSilence() {
                ContactDialogs.noop(this);
            }
        });
        dialog4.show();
    }

    /**
     * Opens this app's system details page, where permissions can still be granted after "never
     * ask again"; the dialog arguments only match the button listener shape.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getApplicationContext()
                .getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Shows the system permission prompt again, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private void retryPermissionRequest(DialogInterface dialog, int which) {
        requestLocationPermission();
    }

    /**
     * Marks the request as tap-triggered so the arriving fix also moves the camera; without
     * permission it shows the rationale dialog instead of prompting directly.
     */
    private void onMyLocationClicked() {
        locating.compareAndSet(false, true);

        if (!hasLocationPermission()) {
            showPermissionRationale();
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Longitude comes before latitude here and in startWithExtras, so swapping them at a call site
     * moves the pin.
     */
    public static void start(Context context, double longitude,
                             double latitude, String address, String addressDetail) {
        startWithExtras(context, longitude, latitude, address, addressDetail);
    }

    public static void startWithExtras(Context context, double longitude,
                                       double latitude, String address, String addressDetail) {
        Intent intent = new Intent(context, NavigationGoogleMapActivity.class);

        intent.putExtra(MapConstants.EXTRA_LONGITUDE, longitude);
        intent.putExtra(MapConstants.EXTRA_LATITUDE, latitude);
        intent.putExtra(MapConstants.EXTRA_ADDRESS, address);
        intent.putExtra(MapConstants.EXTRA_ADDRESS_DETAIL, addressDetail);
        // If an instance is already in the task, the activities above it are finished and that
        // instance is reused through onNewIntent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    /**
     * Builds a driving-mode navigation URI, for example "google.navigation:q=51.5,-0.12&mode=d",
     * aimed at the Maps app. If that app is absent, startActivity throws and the catch falls back
     * to the web URL. Double concatenation is locale-independent, so the decimal point is always a
     * dot.
     */
    private void openGoogleMapsNavigation() {
        try {
            String url = "google.navigation:q=" + latitude + "," + longitude + "&mode=d";

            Intent sIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            sIntent.setPackage("com.google.android.apps.maps");
            startActivity(sIntent);
        } catch (Throwable e) {
            openWebNavigation();
        }
    }

    private void startNavigation() {
        openGoogleMapsNavigation();
    }

    /**
     * A plain VIEW intent with no package set, so any app that handles web links may open it.
     */
    private void openWebNavigation() {

        String url = "https://www.google.com/maps?mrt=loc&q=" + latitude + "," + longitude;

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Without permission it only triggers the asynchronous prompt, and onRequestPermissionsResult
     * calls back here once access is granted. With permission it registers the one listener on
     * each enabled provider, GPS and network, with a 5 ms minimum interval and 0 m minimum
     * distance. If neither provider is enabled, the flag is reset and a toast explains why. If a
     * request is already pending and the user tapped, a "locating" toast is shown.
     */
    private void startLocationUpdates() {
        if (requestLocationPermission()) {
            if (requestingUpdates.compareAndSet(false, true)) {

                if (locationManager == null) {
                    // Created lazily on the first registration; onDestroy checks it for null
                    // because updates may never have started.
                    locationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                }

                boolean enable = false;

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            5L, 0f, locationListener);
                    enable = true;
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            5L, 0f, locationListener);
                    enable = true;
                }

                // The reset lets a later call retry once the user enables a provider.
                if (!enable) {
                    requestingUpdates.set(false);
                    PopTipUtils.showShortToastRes(R.string.location_service_permission_not_granted);
                }
            } else if (locating.get()) {
                PopTipUtils.showShortToastRes(R.string.location_locating);
            }
        }
    }

    /**
     * Opens the contact picker titled "share with", using showContactDialog as its confirmation
     * step. With a non-empty selection, one P2P location message carrying the destination and both
     * address texts is wrapped in a single SendMsgData. It is then handed, together with the
     * optional typed text and the chosen contacts, to the current user's storage for sending. An
     * empty or null selection is only logged.
     */
    private void shareLocation(long userId) {

        SelectContactsActivity.launchWithTitle(this, getResources().getString(R.string.contact_share_with), (context, users, callback) -> showContactDialog(context, users, callback), new CallbackUtils.Callback2<List<IContact>>() {
            @Override
            public void onCallBack(List<IContact> users) {
                if (users != null && users.size() != 0) {
                    List<DefaultImplMessage> msgs = new ArrayList<>();
                    DefaultImplMessage message = MessageBuilder.getInstance(userId).createMessage("", userId+"", "", SessionTypeEnum.P2P, "Normal", true);

                    // Longitude is passed before latitude here as well.
                    MessageBuilder.getInstance(message.userId).buildLocationMessage(message, longitude, latitude, address, addressDetail);
                    msgs.add(message);

                    String shareText = null;
                    // The typed text is used only when non-empty; otherwise shareText stays null.
                    if (dialog4 != null && !TextUtils.isEmpty(dialog4.getInputText())) {
                        shareText = dialog4.getInputText();
                    }
                    List<MsgManager.SendMsgData> shareMessages = new ArrayList<>();
                    MsgManager.SendMsgData data = new MsgManager.SendMsgData();
                    data.msgs = msgs;
                    shareMessages.add(data);

                    Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(NavigationGoogleMapActivity.this, shareMessages, shareText, users);
                    PopTipUtils.showShortToastRes(R.string.location_sended);
                }else {
                    GroupLogUtil.log(TAG,"users == null || users.size() == 0 || groups == null || groups.size() == 0");
                }
            }
        });

    }

    /**
     * Explains why location is needed. Once a request has been made and the system says no
     * rationale should be shown (the "never ask again" state, where a new request is denied
     * without any prompt), the positive button opens app settings. In every other case it re-runs
     * the system prompt, including the first time, when permissionRequested is still false.
     */
    private void showPermissionRationale() {
        NavigationGoogleMapActivity act = this;
        CommonDialog.Builder builder = new CommonDialog.Builder(this)
                .setMessageRes(R.string.location_permission_comment)
                .setCancelable3(false)
                .setLeftButtonTextRes(R.string.cancel)
                .setRightButtonRes(R.string.location_permission_open);
        //if user chose never ask again in permission dialog
        if (permissionRequested && !ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.ACCESS_FINE_LOCATION)) {
            builder.setRightListener((dialog, which) -> act.openAppSettings(dialog, which));
        } else {
            builder.setRightListener((dialog, which) -> act.retryPermissionRequest(dialog, which));
        }
        CommonDialog cd = builder.build();
        cd.show();
    }

    /**
     * Fallback destination used when the starting Intent carries no coordinates.
     */
    private final double defaultLatitude = -38.8937796;
    private final double defaultLongitude = -77.1550042;

    /**
     * initViews must come before readIntentExtras, which writes into the address views.
     * MapView.onCreate receives only its nested bundle, or null on a fresh start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);

        View view = inflater.inflate(R.layout.map_view_googlemap_navigation_layout, null);

        this.setContentView(view);

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        initViews();

        readIntentExtras();

        mapView = findViewById(R.id.mapView1);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        // mapLayer is hidden only when Play services are available; otherwise it stays visible and
        // the error dialog is shown.
        if (PlayServicesHelper.isPlayServicesAvailable()) {
            view.findViewById(R.id.mapLayer).setVisibility(View.GONE);
        } else {
            PlayServicesHelper.showPlayServicesErrorDialog(this, null);
        }

        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.share_location;
        this.setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        // The toolbar's right image is turned into the share button, handled by onClick.
        AppCompatImageView rightIv = this.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview);
        rightIv.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_ff333333_ffffffff)));
        rightIv.setPadding(0, BaseAndroidUtilities.dp(8), 0, BaseAndroidUtilities.dp(8));
        rightIv.setImageResource(R.drawable.share_location);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setOnClickListener(this);
        // Updates start here only when permission is already held, so opening the screen never
        // prompts on its own.
        if (hasLocationPermission()) {
            startLocationUpdates();
        }
    }

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    /**
     * Tapping either address line re-centres on the destination at the same zoom onMapReady uses;
     * before the map is ready the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_location:
                onMyLocationClicked();
                break;
            case R.id.addressName:
            case R.id.addressDetail:
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), googleMap.getMaxZoomLevel() - 4));
                }
                break;
            case R.id.openNavigation:
                startNavigation();
                break;
            case com.dorlalor.im.R.id.action_bar_right_clickable_imageview:
                shareLocation(CurrentUser.getUserId());
                break;
        }
    }

    /**
     * The map style follows the user's dark-mode setting. The built-in location button is turned
     * off because the layout's own button drives locating. The camera jumps to the destination 4
     * levels below the maximum zoom, so a map with maximum zoom 21 opens at 17. The destination
     * marker is drawn here because googleMap was null until this point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources()) ? R.raw.google_map_style_night : R.raw.google_map_style));

            UiSettings settings = googleMap.getUiSettings();

            settings.setMyLocationButtonEnabled(false);

            LatLng latLng = new LatLng(latitude, longitude);

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 4));

            // Initialises the Maps SDK before BitmapDescriptorFactory is used by the marker update
            // below.
            MapsInitializer.initialize(this);

            updateDestinationMarker();
        }
    }

    /**
     * Unregisters the listener so no fix arrives after destruction; locationManager is null if
     * updates never started.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Ignores the request code and the per-permission results and re-checks both grants directly.
     * On denial it clears locating so a later fix will not move the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (hasLocationPermission()) {
            startLocationUpdates();
        } else {
            locating.compareAndSet(true, false);
        }
    }

    /**
     * Restarts updates each time the screen returns, for example after permission is granted in
     * settings; requestingUpdates prevents a duplicate registration while one is still pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        if (hasLocationPermission()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses an existing nested bundle or attaches a new one before the MapView fills it, so
        // onCreate can hand the MapView its own state back.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);

        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Replaces the user's marker rather than moving it. The 0.5,0.5 anchor centres the icon on the
     * fix, and zIndex 1 keeps it below the destination's 2. The camera follows only while locating
     * is true, and compareAndSet clears the flag, so only the first fix after a tap animates.
     */
    private synchronized void updateCurrentMarker() {
        if (googleMap != null) {
            if (currentMarker != null) {
                currentMarker.remove();
                currentMarker = null;
            }

            LatLng latLng = new LatLng(currentLatitude, currentLongitude);

            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.anchor(0.5f, 0.5f);
            options.zIndex(1.0f);
            options.icon(BitmapDescriptorFactory.fromBitmap(getMyLocationIcon()));

            if (googleMap != null) {
                currentMarker = googleMap.addMarker(options);
            }
        }

        // Runs even when the map is not ready, in which case locating is cleared without any
        // camera move.
        if (locating.compareAndSet(true, false)) {
            if (googleMap != null) {
                LatLng latLng = new LatLng(currentLatitude, currentLongitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 4));
            }
        }
    }

    /**
     * Called from onMapReady; it removes any earlier destination marker and builds a fresh icon
     * bitmap each time instead of caching it.
     */
    private synchronized void updateDestinationMarker() {
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
        }

        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.zIndex(2.0f);
        options.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(this, R.drawable.google_location)));

        if (googleMap != null) {
            destinationMarker = googleMap.addMarker(options);
        }
    }

    /**
     * Returns true only when access is already granted. Otherwise it starts the asynchronous
     * request for fine location, records that a request was made and returns false. Request code 1
     * is not checked in onRequestPermissionsResult.
     */
    private boolean requestLocationPermission() {
        if (!hasLocationPermission()) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            int permsRequestCode = 1;
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, perms, permsRequestCode);
            return false;
        }

        return true;
    }

    /**
     * Above API 21 the drawable is painted onto an ARGB_8888 bitmap of its intrinsic size, which
     * also works for vector drawables. Otherwise the resource is decoded directly as a bitmap
     * image.
     */
    private Bitmap drawableToBitmap(Context context, int drawableId) {
        Bitmap bitmap = null;
        if (android.os.Build.VERSION.SDK_INT > 21) {
            Drawable d = context.getDrawable(drawableId);
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }

        return bitmap;
    }
}
