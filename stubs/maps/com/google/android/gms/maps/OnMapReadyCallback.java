/*
 * Stand-in for the Google Maps Android API renderer (a device service that is not rebuilt here:
 * the served play-services-maps client needs Google Play services' map renderer, which this device
 * lacks). Only the members the app calls; it keeps what the app puts on the map, draws nothing.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
