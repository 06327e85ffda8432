// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. Google Maps is a Play services
// host service that no registry serves here. The map keeps its camera and markers and draws
// nothing; a tap on the map view reaches the click listener with the point under the finger
// (Web Mercator around the camera, 256 dp tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a {@link SupportMapFragment}.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag and shows no location dot; the real map throws SecurityException
        // when no location permission has been granted.
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * A tap at (dx, dy) pixels from the centre of the map view.
     */
    void tap(float dx, float dy, float density) {
        if (onMapClickListener == null) {
            return;
        }
        double worldSize = 256 * density * Math.pow(2, cameraZoom);
        double sinLat = Math.sin(Math.toRadians(cameraTarget.latitude));
        double x = (cameraTarget.longitude + 180) / 360 * worldSize + dx;
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize + dy;
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / worldSize)));
        onMapClickListener.onMapClick(new LatLng(latitude, longitude));
    }

    /**
     * Told when the user taps the map.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
