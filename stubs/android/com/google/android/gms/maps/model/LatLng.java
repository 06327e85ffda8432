// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng. Google Maps is a Play
// services host service that no registry serves here; this keeps only what the app calls.
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {
    /**
     * There is no equals or hashCode here, so two equal points compare unequal, unlike the real
     * LatLng, which compares by value.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = longitude >= -180.0 && longitude < 180.0
                ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
