// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker. Google Maps is a Play
// services host service that no registry serves here; this keeps only what the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker that was added to a map.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
