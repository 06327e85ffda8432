// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate. Google Maps is a Play
// services host service that no registry serves here; this keeps only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A move of a map's camera, made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
