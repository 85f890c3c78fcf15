/*
 * Lets the user pick a point on a Google map and hand it back as a location result. The point
 * starts from a one-shot device fix and follows the map center: each camera idle schedules a
 * debounced reverse geocode, and only the newest reply may fill the address and enable the send
 * button. A bottom panel can be dragged or toggled up to list nearby places, and a search overlay
 * runs debounced text searches. Tapping a place moves the camera and sets fromSelection, so the
 * following idle keeps that place instead of geocoding. Sending finishes the screen and passes the
 * result to the static callback stored by start9.
 */
package com.im.common.location.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.PopTipUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.location.LocationCallback;
import com.im.common.location.LocationClient;
import com.im.common.location.LocationUtils;
import com.im.common.push.systempush.PlayServicesHelper;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * onMapReady is reached through the getMapAsync call in onCreate. onClick is shared by the
 * my-location button, the nearby toggle and the toolbar search icon, and it tells them apart by
 * view id.
 */
public class LocationGoogleMapActivity extends BaseUI implements OnMapReadyCallback, android.view.View.OnClickListener {
    /**
     * Share of the panel's vertical offset that the map layer follows. With the panel raised by
     * the full 261dp, the map moves about 104dp, which keeps the pinned center in view above the
     * panel.
     */
    private static final float dragRatio = 0.4f;
    /**
     * Key for MapView's own state, nested inside the activity's saved state. onSaveInstanceState
     * writes it and onCreate reads it back.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private GoogleMap googleMap;
    private MapView mapView;
    private boolean hasLocation;
    /**
     * The currently chosen point. Location fixes, camera idles and place taps write it; geocoding,
     * nearby search, text search and sending read it. A latitude of exactly 0 is treated as "not
     * located yet" by onClick and onSearchButtonClicked.
     */
    private double latitude;
    private double longitude;

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    /**
     * getRealMetrics measures the whole display, including areas taken by system bars, so the
     * height can be larger than the app window's height.
     */
    @Override
    public int getRealScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(dm);
        int realHeight = dm.heightPixels;
        return realHeight;
    }

    /**
     * new BigDecimal(double) takes the exact binary value of the double, and setScale then rounds
     * half up at the given decimal place. For example, round(1.23456789, 6) returns 1.234568. A
     * value that prints as an exact tie may still round either way, because its binary value sits
     * slightly above or below it.
     */
    public static double round(double value, int places) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


    /**
     * One reused instance holds the latest query. Because the same object is always posted,
     * removeCallbacks(searchRunnable) cancels whichever search is still waiting.
     */
    private class SearchRunnable implements Runnable {
        private String query;

        public void setQuery(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            searchPlaces(query);
        }
    }

    /**
     * Empties the result list and shows the loading row, then tags this search with a fresh
     * searchRequestId. The reply is applied only if no later search, and no closeSearch, has
     * bumped the id since. Example: "ca" gets id 4 and "caf" gets id 5, so a late reply for 4 is
     * dropped.
     */
    private void searchPlaces(String query) {
        searchAdapter.setShowLoading(true);
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        long thisSearch = ++searchRequestId;
        LocationUtils.textSearchPlaces(query, latitude, longitude, results -> {
            if (thisSearch == searchRequestId) onSearchResult(results);
        });
    }

    /**
     * The send button's enabled state means "address known", as set by updateAddressUi. Until then
     * a tap only shows the throttled locating toast. The callback is static, so it is still
     * reachable after finish(). It is cleared afterwards, so a second call delivers nothing.
     */
    private void sendSelectedLocation() {
        if (!sendButton.isEnabled()) {
            showToast(R.string.location_locating);
            return;
        }
        finish();
        if (pendingCallback != null) {
            LocationClient.LocationInfo l = new LocationClient.LocationInfo();
            // Each coordinate is rounded to six decimal places (about 0.1 m of latitude) by round
            // before the info object is delivered.
            l.latitude = round(longitude, 6);
            l.longitude = round(latitude, 6);
            l.name = locality;
            l.address = address;
            pendingCallback.onLocationReceived(l);
        }
        pendingCallback = null;
    }

    private void showMyLocationButton() {
        myLocationCard.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be dismissed with back. When shouldShowRequestPermissionRationale is false
     * (never asked, or "don't ask again" was chosen), the right button opens the app's system
     * settings page. Otherwise it asks again through the system permission dialog.
     */
    private void showPermissionDialog() {
        CommonDialog.Builder b2 = new CommonDialog.Builder(this).setMessageRes(R.string.location_permission_comment)
                .setCancelable3(false).setLeftButtonTextRes(R.string.cancel).setRightButtonRes(R.string.location_permission_open);
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            b2.setRightListener((dialog, which) -> openAppSettings(dialog, which));
        } else {
            b2.setRightListener((dialog, which) -> onPermissionRationaleConfirmed(dialog, which));
        }
        b2.build().show();
    }

    /**
     * The overlay layout and its adapter are inflated on the first open and reused afterwards;
     * closeSearch detaches the layout, and this method attaches it again. The searchOpen guard
     * matters because adding a view that already has a parent throws. The list starts with the
     * nearby places, the map is hidden behind the overlay, and the keyboard is shown.
     */
    private void openSearch() {
        if (searchOpen) return;
        if (searchLayout == null) {
            searchLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.place_search_layout, null);
            searchInput = searchLayout.findViewById(R.id.searchView);
            cancelButton = searchLayout.findViewById(com.dorlalor.im.R.id.cancel);
            cancelButton.setOnClickListener(v -> onSearchCancelClicked(v));
            searchAdapter = new PlaceAdapter(this, searchResults);
            searchAdapter.setShowLoading(false);
            searchResultList = searchLayout.findViewById(R.id.search_result);
            searchResultList.setAdapter(searchAdapter);
            searchResultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        }
        searchContainer.addView(searchLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setVisibility(View.INVISIBLE);
        searchResults.clear();
        searchResults.addAll(nearbyPlaces);
        searchAdapter.notifyDataSetChanged();
        // The watcher is attached only while the overlay is open; closeSearch detaches it so it is
        // never registered twice.
        searchInput.addTextChangedListener(searchTextWatcher);
        searchOpen = true;
        searchInput.requestFocus();
        searchContainer.setVisibility(View.VISIBLE);
        setSoftInputVisible(true);
    }

    /**
     * Debounces typing: every edit cancels the pending search and, for non-empty text, reschedules
     * it one second later.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            searchResultsVisible = false;
            // The text is trimmed first, so whitespace-only input counts as empty and restores the
            // nearby list with no spinner and no request.
            String s2 = s.toString().trim();
            getMainHandler().removeCallbacks(searchRunnable);
            if (TextUtils.isEmpty(s2)) {
                searchResults.clear();
                searchResults.addAll(nearbyPlaces);
                searchAdapter.setShowLoading(false);
                searchAdapter.notifyDataSetChanged();
            } else {
                searchRunnable.setQuery(s2);
                // Typing "cafe" quickly cancels the posts for "c", "ca" and "caf", so a single
                // search for "cafe" runs 1000 ms after the last key.
                getMainHandler().postDelayed(searchRunnable, 1000L);
            }
        }
    }


    /**
     * Row for one place in either list, built from nearby_item. It is inflated with a null parent,
     * so the root element's layout_ attributes from XML are not applied.
     */
    private static class PlaceViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView;
        public AppCompatTextView addressView;
        public AppCompatTextView endView;
        public AppCompatImageView typeImageView;


        public PlaceViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(butterknife.R.id.title);
            addressView = itemView.findViewById(R.id.address);
            endView = itemView.findViewById(R.id.end);
            typeImageView = itemView.findViewById(R.id.typeImage);

        }

        public static PlaceViewHolder create(Context context) {
            PlaceViewHolder viewHolder = new PlaceViewHolder(LayoutInflater.from(context).inflate(R.layout.nearby_item, null));
            return viewHolder;
        }
    }


    /**
     * The single placeholder row that PlaceAdapter shows for an empty list: a theme-tinted spinner
     * while loading, otherwise a "no results" message. Both views are built in code.
     */
    private static class StatusViewHolder extends RecyclerView.ViewHolder {

        public StatusViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static StatusViewHolder create(ViewGroup parent, boolean isLoading) {
            if (isLoading) {
                ProgressBar progressBar = new ProgressBar(parent.getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseAndroidUtilities.dp(48), BaseAndroidUtilities.dp(48));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = BaseAndroidUtilities.dp(40);
                // Centers the spinner by hand from the parent's measured width. Example: at
                // density 3 with a 1080px wide list, the spinner is 144px wide and the margin is
                // (1080 - 144) / 2 = 468px.
                layoutParams.leftMargin = (parent.getMeasuredWidth() - layoutParams.width) / 2;
                progressBar.setLayoutParams(layoutParams);
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
                StatusViewHolder statusViewHolder = new StatusViewHolder(progressBar);
                return statusViewHolder;
            } else {
                TextView textView = new TextView(parent.getContext());
                textView.setText(R.string.location_no_results);
                textView.setTextSize(20f);
                textView.setTextColor(parent.getContext().getResources().getColor(R.color.title_font_secondary));
                textView.setPadding(0, BaseAndroidUtilities.dp(40), 0, 0);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(param);
                StatusViewHolder statusViewHolder = new StatusViewHolder(textView);
                return statusViewHolder;
            }
        }

    }

    private void toggleNearby() {
        if (nearbyVisible) {
            collapseNearby();
        } else {
            showNearby();
        }
    }

    /**
     * The send button's enabled flag doubles as the "address is known" state. sendSelectedLocation
     * and onBottomTouch check it, so while it is false, taps and drags on the panel do nothing
     * beyond a toast.
     */
    private void updateAddressUi(boolean hasAddressInfo) {
        sendButton.setEnabled(hasAddressInfo);
        if (hasAddressInfo) {
            sendButton.setText(R.string.location_send_mylocation);
            addressText.setText(address);
        } else {
            sendButton.setText(R.string.location_locating);
            addressText.setText("");
        }
    }

    /**
     * Removes the previous marker first so at most one is shown. It draws the cached icon centered
     * on the point through the 0.5/0.5 anchor, and does nothing before the map is ready.
     */
    private void updateMarker() {
        if (googleMap != null) {
            if (myMarker != null) {
                myMarker.remove();
                myMarker = null;
            }
            LatLng mylocLatlng = new LatLng(latitude, longitude);
            MarkerOptions options = new MarkerOptions();
            options.position(mylocLatlng);
            options.anchor(0.5f, 0.5f);
            options.icon(BitmapDescriptorFactory.fromBitmap(getMyLocationIcon()));
            myMarker = googleMap.addMarker(options);
        }
    }


    /**
     * Used twice, as nearbyAdapter over nearbyPlaces and searchAdapter over searchResults. It
     * keeps a reference to the caller's list, so callers change that list and then call notify. An
     * empty or null list shows one status row chosen by showLoading.
     */
    private class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int viewTypeEmpty = 1;
        private final int viewTypeLoading = 2;
        private final int viewTypeItem = 3;
        private List<LocationUtils.PlaceResult> places;
        private boolean showLoading = true;

        public PlaceAdapter(Context context, List<LocationUtils.PlaceResult> places) {
            this.places = places;
        }

        /**
         * The row position comes from the tag set in onBindViewHolder. The old selection's row is
         * found by placeId, and both rows get the "title" payload so only their title color is
         * rebound. The place's fields become the chosen point. If the overlay is open it is
         * closed, and the nearby list is refreshed so its highlight follows the new selectedId.
         */
        private void onItemClicked(View view) {
            Integer position = (Integer) view.getTag();
            LocationUtils.PlaceResult placeResult = places.get(position);
            int oldPos = -1;
            if (!TextUtils.isEmpty(selectedId)) {
                for (int n = 0; n < places.size(); n++) {
                    if (selectedId.equals(places.get(n).placeId)) {
                        oldPos = n;
                        break;
                    }
                }
            }
            selectedId = placeResult.placeId;
            List payload = new ArrayList();
            payload.add("title");
            if (oldPos != -1) {
                notifyItemChanged(oldPos, payload);
            }
            notifyItemChanged(position, payload);
            longitude = placeResult.longitude;
            latitude = placeResult.latitude;
            address = placeResult.name;
            locality = placeResult.address;
            // Set before the camera moves. onCameraMoveStarted then leaves the address alone, and
            // onCameraIdle clears the flag and re-enables send instead of geocoding the new
            // center.
            fromSelection = true;
            addressText.setText(address);
            if (googleMap!=null){
                // The zoom is five levels below the map's maximum; for example, a maximum of 21
                // gives 16.
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(latitude,
                                longitude),
                                googleMap.getMaxZoomLevel() - 5));
            }
            if (searchOpen) {
                closeSearch();
                nearbyAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one item, so the loading or no-results row can be shown.
            return places == null || places.size() == 0 ? 1 : places.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (places == null || places.size() == 0) {
                return showLoading ? viewTypeLoading : viewTypeEmpty;
            }
            return viewTypeItem;
        }

        public void setShowLoading(boolean show) {
            showLoading = show;
        }

        /**
         * A non-empty payload, here always "title" from onItemClicked, only recolors the title.
         * The size check skips positions that no longer exist in the list.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads == null || payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (places != null && places.size() > position) {
                    LocationUtils.PlaceResult place = places.get(position);
                    ((PlaceViewHolder) holder).titleView.setTextColor(!TextUtils.isEmpty(place.placeId) && place.placeId.equals(LocationGoogleMapActivity.this.selectedId) ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : getResources().getColor(R.color.color_black_333333));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case viewTypeEmpty:
                    return StatusViewHolder.create(parent, false);
                case viewTypeLoading:
                    return StatusViewHolder.create(parent, true);
                case viewTypeItem:
                    return PlaceViewHolder.create(parent.getContext());
                default:
                    return StatusViewHolder.create(parent, false);
            }
        }

        /**
         * A full bind stores the position in the row's tag for onItemClicked. It colors the title
         * by comparing the place's placeId with selectedId. Glide loads the type icon only when
         * the place has one.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PlaceViewHolder) {
                PlaceViewHolder placeViewHolder = (PlaceViewHolder) holder;
                placeViewHolder.itemView.setTag(position);
                LocationUtils.PlaceResult place = places.get(position);
                placeViewHolder.titleView.setTextColor(!TextUtils.isEmpty(place.placeId) && place.placeId.equals(LocationGoogleMapActivity.this.selectedId) ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : getResources().getColor(R.color.title_font_main));
                placeViewHolder.addressView.setText(place.address);
                placeViewHolder.titleView.setText(place.name);
                if (!TextUtils.isEmpty(place.icon)) {
                    com.bumptech.glide.Glide.with(LocationGoogleMapActivity.this).load(place.icon).into(placeViewHolder.typeImageView);
                }
                placeViewHolder.itemView.setOnClickListener(v -> onItemClicked(v));
            }
        }
    }

    /**
     * Returns true only when both permissions are held and no request is waiting. While the system
     * dialog is open it returns false without asking again; onRequestPermissionsResult clears
     * permissionRequested.
     */
    private boolean ensureLocationPermission() {
        if (permissionRequested) return false;
        if (!hasLocationPermission()) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each animation starts from the view's current offset, so a panel left halfway by a drag also
     * slides smoothly back to 0 over 200 ms.
     */
    private void collapseNearby() {
        nearbyVisible = false;
        showNearbyButton.setText(R.string.location_show_nearby);
        ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{bottomLayout.getTranslationY(), 0}).setDuration(200).start();
        ObjectAnimator.ofFloat(myLocationCard, "translationY", new float[]{myLocationCard.getTranslationY(), 0}).setDuration(200).start();
        ObjectAnimator.ofFloat(mapLayout, "translationY", new float[]{mapLayout.getTranslationY(), 0}).setDuration(200).start();
    }

    /**
     * Loads the icon once and keeps it, reloading only if the cached bitmap has been recycled.
     */
    public Bitmap getMyLocationIcon() {
        if (myLocationIcon == null || myLocationIcon.isRecycled()) {
            myLocationIcon = loadBitmap(this, R.drawable.google_my_location);
        }
        return myLocationIcon;
    }

    /**
     * Above API 21 the drawable is drawn onto an ARGB_8888 bitmap at its intrinsic size, which
     * also works for vector drawables that BitmapFactory cannot decode. Older versions decode the
     * resource directly.
     */
    private Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT > 21) {
            Drawable vectorDrawable = AppCompatResources.getDrawable(context, resId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }

    /**
     * Uses the last known fix, not a new one. With no fix, or a latitude of exactly -1, the camera
     * jumps to a fixed fallback point and no marker is placed or point stored. Otherwise the
     * point, the animated camera and the marker all follow the fix.
     */
    private void moveToMyLocation(boolean withAnimation) {
        if (googleMap == null) return;
        Location location = findLastLocation();
        if (location == null || location.getLatitude() == -1) {
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(38.8937796,
                                    -77.1550042),
                            googleMap.getMaxZoomLevel() - 5));
        } else {
            clearSearchState();
            if (googleMap != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()),
                        googleMap.getMaxZoomLevel() - 5));

                updateMarker();
            }
        }
    }

    private void clearSearchState() {
    }

    /**
     * Walks the enabled providers from last to first and stops at the first that has a cached fix.
     * On versions below M the condition never holds, so the result is null and the caller uses the
     * fallback point.
     */
    private Location findLastLocation() {
        List<String> providerList = locationManager.getProviders(true);
        Location location = null;
        for (int i = providerList.size() - 1; i >= 0; i--) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ensureLocationPermission()) {
                location = locationManager.getLastKnownLocation(providerList.get(i));
                if (location != null) break;
            }
        }
        return location;
    }

    /**
     * Both fine and coarse location are required; either one alone counts as not granted.
     */
    private boolean hasLocationPermission() {
        int fine = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Bumping searchRequestId drops any search reply still in flight, and removeCallbacks cancels
     * a debounced search. The overlay is taken down 150 ms later, after the keyboard hide has been
     * requested. searchOpen stays true in that window, so openSearch ignores a reopen until the
     * teardown has run.
     */
    private void closeSearch() {
        if (!searchOpen) return;
        searchResultsVisible = false;
        searchRequestId++;
        getMainHandler().removeCallbacks(searchRunnable);
        setSoftInputVisible(false);
        searchContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                // The watcher is detached before the field is cleared, so setText("") does not
                // schedule a search or reseed the list.
                searchInput.removeTextChangedListener(searchTextWatcher);
                mapView.setVisibility(View.VISIBLE);
                searchInput.setText("");
                searchContainer.removeView(searchLayout);
                searchContainer.setVisibility(View.INVISIBLE);
                searchOpen = false;
            }
        }, 150);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupBottomDrag() {
        bottomLayout.setOnTouchListener((View v, MotionEvent event) -> onBottomTouch(v, event));
    }

    /**
     * Returning true keeps the whole gesture coming to this listener. Movement under touchSlop
     * (30px) is not a drag, and crossing it resets touchStartY so the panel does not jump by the
     * slop. The offset is clamped between collapsedTranslation (raised) and 0 (lowered), with the
     * map following at dragRatio. On release, a tap sends; after a drag, moving down collapses the
     * panel and moving up raises it. Example at density 3: a 200px upward drag gives -200 for the
     * panel and -80 for the map, and release then raises the panel fully to -783.
     */
    private boolean onBottomTouch(View v, MotionEvent event) {
        if (!sendButton.isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                dragging = false;
                touchOffsetY = bottomLayout.getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float newY = touchOffsetY + event.getRawY() - touchStartY;
                    if (newY <= collapsedTranslation) {
                        newY = collapsedTranslation;
                    } else if (newY >= 0) {
                        newY = 0;
                    }
                    bottomLayout.setTranslationY(newY);
                    myLocationCard.setTranslationY(newY);
                    mapLayout.setTranslationY(newY * dragRatio);
                } else {
                    if (Math.abs(event.getRawY() - touchStartY) >= touchSlop) {
                        dragging = true;
                        touchStartY = event.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    sendSelectedLocation();
                } else {
                    float offset = (int) event.getRawY() - touchStartY;
                    if (offset > 0) {
                        collapseNearby();
                    } else {
                        showNearby();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A reply is dropped if another nearby request has started since. Results are appended because
     * loadNearbyPlaces already cleared the list when the request began.
     */
    private void onNearbyResult(long thisRequest, List<LocationUtils.PlaceResult> results) {
        if (thisRequest != lastSearchRequest) {
            return;
        }
        nearbyPlaces.addAll(results);
        if (searchResultsVisible) {
            searchResults.addAll(nearbyPlaces);
            searchAdapter.notifyDataSetChanged();

        } else {
            nearbyAdapter.setShowLoading(false);
            nearbyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dismissing the Play Services error dialog closes the screen, since the map cannot work
     * without that service.
     */
    private void onPermissionDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * The map center becomes the chosen point and mapMoveState returns to -1. After a pan, a
     * geocode is scheduled and the nearby list switches to its spinner. After a place tap, the
     * flag is consumed and the tapped place's address is kept.
     */
    private void onCameraIdle() {
        mapMoveState = noSelection;
        latitude = googleMap.getCameraPosition().target.latitude;
        longitude = googleMap.getCameraPosition().target.longitude;
        if (!fromSelection) {
            scheduleReverseGeocode();
            nearbyPlaces.clear();
            nearbyAdapter.setShowLoading(true);
            nearbyAdapter.notifyDataSetChanged();
        } else {
            fromSelection = false;
            updateAddressUi(true);
        }
    }

    /**
     * Counts cancellations while the state is 0 or higher; -1 is left alone.
     */
    private void onCameraMoveCanceled() {
        if (mapMoveState != -1) {
            mapMoveState++;
        }
    }

    /**
     * Trace of mapMoveState, whose field starts at 0: a move starting at 0 only shows the
     * throttled toast. A cancellation lifts the state to 1, and the first idle sets it to -1,
     * after which moves are handled. A handled move cancels the pending geocode and shows the
     * my-location card. Unless the move came from a place tap, it also clears the address and
     * disables send until the next geocode answers.
     */
    private void onCameraMoveStarted(int reason) {
        if (mapMoveState == 1 || mapMoveState == -1) {
            getMainHandler().removeCallbacks(reverseGeocodeTask);
            showMyLocationButton();
            if (!fromSelection) {
                address = null;
                updateAddressUi(false);
            }
        } else {
            showToast(R.string.location_map_disable);
            return;
        }


    }

    /**
     * The spinner is turned off before the list is refilled, so an empty reply shows the "no
     * results" row.
     */
    private void onSearchResult(List<LocationUtils.PlaceResult> results) {
        searchAdapter.setShowLoading(false);
        searchResults.clear();
        searchResults.addAll(results);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * openedSettings tells onResume to check the permission again when the user comes back from
     * the settings page.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        openedSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void onPermissionRationaleConfirmed(DialogInterface dialog, int which) {
        ensureLocationPermission();
    }

    /**
     * Back closes the search overlay first, then the raised nearby panel, and only then leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (searchOpen) {
            closeSearch();
        } else if (nearbyVisible) {
            collapseNearby();
        } else {
            super.onBackPressed();
        }
    }

    private void onSearchCancelClicked(View v) {
        closeSearch();
    }

    /**
     * Nearby results are keyed to the stamp of the latest geocode request. If a load already ran
     * for that stamp, nothing is refetched, so toggling the panel over the same point does not
     * repeat the request. Before any geocode both stamps are 0, so this returns immediately.
     * Starting a load clears the selection and puts the list into its loading state.
     */
    private void loadNearbyPlaces() {
        long thisRequest = lastRequestTime;
        if (thisRequest == lastSearchRequest) {
            return;
        }
        lastSearchRequest = thisRequest;
        selectedId = "";
        nearbyPlaces.clear();
        nearbyAdapter.setShowLoading(true);
        nearbyAdapter.notifyDataSetChanged();
        LocationUtils.searchNearbyPlaces(latitude, longitude, 300, "point_of_interest", results -> onNearbyResult(thisRequest, results));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_location) {
            onMyLocationClicked();
        } else if (id == R.id.show_nearby) {
            // latitude == 0 means no point has been chosen yet.
            if (latitude == 0) {
                showToast(R.string.location_locating);
            } else {
                toggleNearby();
            }
        } else if (id == com.dorlalor.im.R.id.action_bar_right_clickable_imageview) {
            onSearchButtonClicked();
        }
    }

    /**
     * Without the permission it explains and asks through the dialog; with it, it requests a fresh
     * fix.
     */
    private void onMyLocationClicked() {
        if (!hasLocationPermission()) {
            showPermissionDialog();
        } else {
            startLocationUpdates();
        }
    }

    private void onSearchButtonClicked() {
        if (latitude != 0) {
            openSearch();
        } else {
            showToast(R.string.location_locating);
        }
    }

    /**
     * collapsedTranslation is negative, so animating to it lifts the panel and my-location card by
     * 261dp and the map by 0.4 of that. Nearby places are then loaded for the current geocode
     * stamp.
     */
    private void showNearby() {
        showNearbyButton.setText(R.string.location_hide_nearby);
        nearbyVisible = true;
        ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{bottomLayout.getTranslationY(), collapsedTranslation}).setDuration(200).start();
        ObjectAnimator.ofFloat(myLocationCard, "translationY", new float[]{myLocationCard.getTranslationY(), collapsedTranslation}).setDuration(200).start();
        ObjectAnimator.ofFloat(mapLayout, "translationY", new float[]{mapLayout.getTranslationY(), collapsedTranslation * dragRatio}).setDuration(200).start();
        loadNearbyPlaces();
    }

    /**
     * Shows at most one toast per second. Example: calls at 0 ms and 1200 ms both show, while a
     * call at 600 ms is dropped.
     */
    private void showToast(int resId) {
        final long curtime = System.currentTimeMillis();
        if ((curtime - lastToastTime) > 1000L) {
            PopTipUtils.showShortToastRes(resId);
            lastToastTime = curtime;
        }
    }

    /**
     * The callback lives in a static field because the activity instance does not exist yet; a
     * second call replaces the first callback. With CLEAR_TOP and SINGLE_TOP, an existing instance
     * in the task is reused and any activities above it are cleared.
     */
    public static void start9(Context context, LocationCallback.LocationRequestCallback callback) {
        pendingCallback = callback;
        Intent i = new Intent(context, LocationGoogleMapActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Listens on both GPS and network, with a 5 ms minimum interval and a 0 distance threshold.
     * The listener removes itself after the first fix, so whichever provider reports first wins.
     * If neither provider is enabled, a toast is shown. Any exception thrown while registering
     * closes the screen.
     */
    private void startLocationUpdates() {
        if (ensureLocationPermission()) {
            try {
                boolean available = false;
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    available = true;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5, 0, locationListener);
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    available = true;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5, 0, locationListener);
                }
                if (!available) {
                    showToast(R.string.location_service_permission_not_granted);
                }
            } catch (Exception ex) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent.
        setContentView(LayoutInflater.from(this).inflate(R.layout.map_view_googlemap_layout, null));
        ((CardView) findViewById(R.id.locationImage)).setCardBackgroundColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        searchContainer = findViewById(R.id.extraview);
        mapLayerView = findViewById(R.id.mapLayer);
        bottomLayout = findViewById(com.dorlalor.im.R.id.bottom_layout);
        mapLayout = findViewById(R.id.map_layout);
        locationPin = findViewById(R.id.location_pin);
        sendButton = findViewById(R.id.send_location);
        showNearbyButton = findViewById(R.id.show_nearby);
        showNearbyButton.setOnClickListener(this);
        nearbyList = findViewById(R.id.nearby_list);
        addressText = findViewById(R.id.addressInfo);
        nearbyAdapter = new PlaceAdapter(this, nearbyPlaces);
        nearbyList.setAdapter(nearbyAdapter);
        nearbyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        nearbyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Runs once and then removes itself. It fixes the list at 261dp and gives the panel a
        // matching negative bottom margin, which hides the list below the screen. The panel comes
        // back into view when it is translated by collapsedTranslation, which is the same -261dp;
        // the two values must stay equal.
        nearbyList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                nearbyList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int anchorHeight = BaseAndroidUtilities.dp(261);
                if (nearbyList.getMeasuredHeight() != anchorHeight) {
                    ViewGroup.LayoutParams lp = nearbyList.getLayoutParams();
                    lp.height = anchorHeight;
                    nearbyList.setLayoutParams(lp);
                }
                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
                lp2.bottomMargin = -anchorHeight;
                bottomLayout.setLayoutParams(lp2);
            }
        });


        myLocationCard = findViewById(R.id.my_location_parent);
        myLocationButton = findViewById(R.id.my_location);
        myLocationButton.setOnClickListener(this);
        setupBottomDrag();
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        mapView = (MapView) findViewById(R.id.mapView1);
        // MapView needs every lifecycle call forwarded, beginning with onCreate and its saved
        // bundle. getMapAsync later calls onMapReady.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        // Starts in the "locating" state with send disabled, until a geocode succeeds.
        updateAddressUi(false);
        // locationManager must be set before startLocationUpdates and before findLastLocation use
        // it.
        locationManager = (LocationManager) this.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        if (hasLocationPermission()) {
            startLocationUpdates();
        }
        // With Play Services present, the mapLayer image is hidden; without them, an error dialog
        // is shown whose dismissal finishes the activity.
        if (PlayServicesHelper.isPlayServicesAvailable()) {
            mapLayerView.setVisibility(View.GONE);
        } else {
            PlayServicesHelper.showPlayServicesErrorDialog(this, dialog -> onPermissionDialogDismissed(dialog));
        }
        // The toolbar's right image becomes the search button, which onClick routes to
        // onSearchButtonClicked.
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.share_location;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        AppCompatImageView rightView = findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview);
        rightView.setImageResource(R.drawable.location_search);
        rightView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_ff333333_ffffffff)));
        rightView.setPadding(0, BaseAndroidUtilities.dp(8), 0, BaseAndroidUtilities.dp(8));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Clears the static callback so it is not kept past this screen.
        pendingCallback = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Makes the center pin visible, picks the night or day style from the dark-mode setting, and
     * hides the built-in my-location button in favor of the screen's own card. It registers the
     * camera listeners, and it jumps to the last known fix only when permission is already held.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }
        locationPin.setVisibility(View.VISIBLE);
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(LocationGoogleMapActivity.this, SettingManager.getInstance(CurrentUser.getUserId()).
                isDarkMode(getResources()) ? R.raw.google_map_style_night : R.raw.google_map_style));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setOnCameraIdleListener(() -> onCameraIdle());
        googleMap.setOnCameraMoveCanceledListener(() -> onCameraMoveCanceled());
        googleMap.setOnCameraMoveStartedListener((int reason) -> onCameraMoveStarted(reason));
        if (!hasLocationPermission()) {
            return;
        }
        moveToMyLocation(true);
        MapsInitializer.initialize(this);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        // Location updates stop when the screen pauses. onResume restarts them only after a return
        // from the settings page.
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    /**
     * Clears permissionRequested so ensureLocationPermission may ask again. If the permissions are
     * now held, the map's my-location layer is enabled and updates start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequested = false;
        if (hasLocationPermission()) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
            if (locationManager != null) {
                startLocationUpdates();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Only a return from openAppSettings triggers this check, and the flag is reset first so
        // it runs once.
        if (openedSettings) {
            openedSettings = false;
            if (hasLocationPermission()) {

                startLocationUpdates();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses the nested bundle if one already exists; otherwise it creates one and stores it
        // under MAP_VIEW_BUNDLE_KEY before MapView writes into it.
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
        mapView.onStop();
        super.onStop();
    }

    private CardView myLocationCard;
    /**
     * True from a place tap until the next camera idle; it stops the pan logic from clearing the
     * address or geocoding.
     */
    private boolean fromSelection;
    private ImageView mapLayerView;
    private RecyclerView nearbyList;
    /**
     * Set while a system permission request is pending, so ensureLocationPermission does not ask
     * twice.
     */
    private boolean permissionRequested;
    /**
     * Static, so start9 can set it before an instance exists; sendSelectedLocation and onDestroy
     * clear it.
     */
    private static LocationCallback.LocationRequestCallback pendingCallback;
    private ViewGroup searchContainer;
    private RelativeLayout searchLayout;
    private EditText searchInput;
    private TextView cancelButton;
    private RecyclerView searchResultList;
    private PlaceAdapter searchAdapter;
    /**
     * Backing list of nearbyAdapter, also copied into the search list when the query is empty.
     */
    private List<LocationUtils.PlaceResult> nearbyPlaces = new ArrayList<>();
    private List<LocationUtils.PlaceResult> searchResults = new ArrayList<>();
    /**
     * placeId of the highlighted place. An empty string means no selection, and loadNearbyPlaces
     * resets it to that.
     */
    private String selectedId;
    private boolean nearbyVisible;
    private RelativeLayout bottomLayout;
    private RelativeLayout mapLayout;
    private TextView showNearbyButton;
    private TextView sendButton;
    private ImageView locationPin;
    /**
     * Stamp of the latest reverse geocode. Geocode replies are matched against it, and
     * loadNearbyPlaces uses it as the nearby request key.
     */
    private long lastRequestTime;
    /**
     * Key of the nearby request whose results may still be applied; onNearbyResult drops replies
     * that carry any other key.
     */
    private long lastSearchRequest;
    private String address;
    private String locality;
    private TextView addressText;
    private float touchStartY;
    /**
     * In raw pixels, not dp, so the drag threshold covers less physical distance on denser
     * screens.
     */
    private final float touchSlop = 30.0f;
    private boolean dragging;
    private LocationManager locationManager;
    private ImageView myLocationButton;
    private Bitmap myLocationIcon;
    private float touchOffsetY;
    long lastToastTime;
    private PlaceAdapter nearbyAdapter;
    //永不会变，因为写死了
    private final double defaultLatitude = 38.8937796;
    private final double defaultLongitude = -77.1550042;
    private Marker myMarker;
    private boolean searchOpen;
    private boolean openedSettings;
    private boolean searchResultsVisible;
    private final SearchTextWatcher searchTextWatcher = new SearchTextWatcher();
    private final SearchRunnable searchRunnable = new SearchRunnable();
    /**
     * Incremented by each new search and by closeSearch; a search reply is applied only if it
     * still matches.
     */
    private long searchRequestId;
    /**
     * Raised position of the panel, 261dp up. It must equal the list height and negative margin
     * set in onCreate.
     */
    private final int collapsedTranslation = -BaseAndroidUtilities.dp(261);
    private final int searchMode = 1;
    private final int noSelection = -1;
    /**
     * -1 after a camera idle. Move starts are handled only at -1 or 1, and onCameraMoveStarted
     * shows the trace.
     */
    private int mapMoveState;

    /**
     * One-shot listener: the first fix from any provider moves the point, marker and camera,
     * schedules a geocode, and then unregisters from every provider.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude(); //纬度
            longitude = location.getLongitude();//经度
            LatLng mylocLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            updateMarker();
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(mylocLatlng, googleMap.getMaxZoomLevel() - 5.0f));
            }
            scheduleReverseGeocode();
            locationManager.removeUpdates(locationListener);
            hasLocation = true;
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
     * Debounces geocoding: each call cancels the pending task, so a burst of calls within 500 ms
     * produces one request for the final point.
     */
    public void scheduleReverseGeocode() {
        getMainHandler().removeCallbacks(reverseGeocodeTask);
        getMainHandler().postDelayed(reverseGeocodeTask, 500);
    }

    /**
     * Stamps each request with the current time in lastRequestTime and passes it along as the
     * messageId. Both outcomes ignore replies that carry an older stamp. Success stores the
     * address and enables send. Failure keeps send disabled and shows the unknown-address label.
     * In both cases, an open panel reloads nearby places for the new stamp.
     */
    private final Runnable reverseGeocodeTask = new Runnable() {
        @Override
        public void run() {
            lastRequestTime = System.currentTimeMillis();
            LocationUtils.reverseGeocode(LocationGoogleMapActivity.this, latitude, longitude, lastRequestTime, new LocationUtils.AddressCallback() {
                @Override
                public void onSuccess(LocationUtils.LocationInfo locationInfo) {
                    // Example: request A is stamped 1000 and request B 1600. If A answers after B
                    // has started, 1000 != 1600, so A's address is ignored.
                    if (locationInfo.messageId != lastRequestTime) return;
                    address = locationInfo.addressLine;
                    locality = locationInfo.formattedAddress;
                    updateAddressUi(true);
                    if (nearbyVisible) {
                        loadNearbyPlaces();
                    }
                }

                @Override
                public void onFailure(LocationUtils.LocationInfo locationInfo, Exception e) {
                    if (locationInfo.messageId != lastRequestTime) return;
                    updateAddressUi(false);
                    sendButton.setText(R.string.location_address_unkown);
                    if (nearbyVisible) {
                        loadNearbyPlaces();
                    }

                }
            });
        }
    };

}
