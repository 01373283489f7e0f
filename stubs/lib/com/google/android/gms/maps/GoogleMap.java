/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): keeps the markers, circles,
 * camera position, info window adapter and listeners that the app sets, and draws nothing.
 * The my-location layer follows the device location through LocationServices.FusedLocationApi.
 * A user's taps on the map, a marker or an info window are simulated with performMapClick,
 * performMarkerClick and performInfoWindowClick; getMarkers and getCircles list what is shown.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final GoogleApiClient locationClient;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private final LocationListener myLocationUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(Context context) {
        locationClient = new GoogleApiClient.Builder(context).build();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    /** Moves the camera at once; there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, myLocationUpdates);
        if (enabled) {
            LocationRequest request = new LocationRequest();
            request.setInterval(1000);
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, request, myLocationUpdates);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The markers on the map, oldest first (stand-in only: the real map has no such list). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The circles on the map, oldest first (stand-in only). */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** Stand-in's way to simulate a user's tap on the map at latLng. */
    public void performMapClick(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * Stand-in's way to simulate a user's tap on a marker: opens its info window, drawn by the
     * InfoWindowAdapter (getInfoWindow, else getInfoContents), and returns that view; null
     * without an adapter.
     */
    public View performMarkerClick(Marker marker) {
        // Unlike a real tap, which by default also moves the camera to centre the marker, the
        // camera position stays as it was.
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        // When getInfoContents also gives null the result is null, while the real map then draws
        // its default window with title and snippet.
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** Stand-in's way to simulate a user's tap on a marker's open info window. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
