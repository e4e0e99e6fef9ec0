/*
 * Stand-in for the Google Maps Android API renderer (a device service that is not rebuilt here:
 * the served play-services-maps client needs Google Play services' map renderer, which this device
 * lacks). Only the members the app calls; it keeps what the app puts on the map, draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Always succeeds (0 = ConnectionResult.SUCCESS): the stand-in needs no setup. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
