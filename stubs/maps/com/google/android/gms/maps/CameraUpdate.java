/*
 * Stand-in for the Google Maps Android API renderer (a device service that is not rebuilt here:
 * the served play-services-maps client needs Google Play services' map renderer, which this device
 * lacks). Only the members the app calls; it keeps what the app puts on the map, draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: a new target, a new zoom, or both (null / NaN where unchanged). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
