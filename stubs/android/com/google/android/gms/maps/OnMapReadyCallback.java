// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback. Google Maps is a Play
// services host service that no registry serves here; this keeps only what the app calls.
package com.google.android.gms.maps;

/**
 * Told when a map is ready to use.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
