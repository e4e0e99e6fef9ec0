/*
 * Shows a map with one marker at fixed coordinates. When the host activity is created the fragment
 * asks for the map asynchronously; once it arrives, showLocation keeps it, adds the titled marker,
 * centres the camera on the point and zooms in.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class FindUsMapFragment extends SupportMapFragment {
    private static final double latitude = -1.314744;
    private static final double longitude = 36.807026;
    private static final int DEFAULT_ZOOM = 15;
    /**
     * Null until the ready callback runs; only showLocation assigns it.
     */
    private GoogleMap mMap;
    private String title = "Riara University, Mbagathi Way";

    public FindUsMapFragment() {

    }

    /**
     * Returns a fresh fragment with no arguments, since the coordinates and title are fixed in the
     * class.
     */
    public static FindUsMapFragment create() {
        return new FindUsMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All map setup sits in one try block, run once the map is ready, and any exception is
     * swallowed. A failure therefore leaves the map at its default camera with no marker.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The GoogleMap is only handed over through this callback, so nothing touches the map
        // before it fires.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                showLocation(googleMap);
            }
        });
    }

    private void showLocation(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(DEFAULT_ZOOM);
            LatLng someLocation = new LatLng(latitude, longitude);
            mMap.addMarker(
                    new MarkerOptions()
                            .position(someLocation)
                            .title(title));

            // moveCamera centres at once without animation, then animateCamera eases the zoom to
            // level 15 around that centre.
            mMap.moveCamera(center);
            mMap.animateCamera(zoom);

            // Returning null from both methods makes the map fall back to its default info window,
            // which shows the marker title.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });


        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

}
