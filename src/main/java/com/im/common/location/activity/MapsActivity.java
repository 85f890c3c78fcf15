/*
 * Shows a Google map inside a fragment-hosted screen. onCreate inflates the layout and asks the
 * map fragment for its map asynchronously. onMapReady then runs with the created map, keeps it,
 * adds one fixed marker and centres the camera on it.
 */
package com.im.common.location.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.im.R;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;

    /**
     * Starts the screen with no extras, because nothing here reads any input and the point shown
     * is hard-coded.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MapsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // 获取 SupportMapFragment 并在地图准备好后收到通知
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The activity itself is the callback, so onMapReady runs once the fragment's map has been
        // created.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng sydney = new LatLng(-34, 151);
        map.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        // newLatLng moves only the centre and leaves the zoom level as it is.
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }

}
