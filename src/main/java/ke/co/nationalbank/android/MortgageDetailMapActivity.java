/*
 * Shows one property on a map and, if fine location is allowed, a route to it from the device.
 * onCreate reads the shared currentMortgage, turns its coordinates into destination through
 * getPosition and closes the screen when there are none. onMapReady then places the marker,
 * centres the camera and either routes at once or asks for the permission. Routing takes the last
 * known fix and hands a directions URL to PlotRouteTask, which downloads and parses off the main
 * thread and draws the polyline and duration back on it.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map of DestinationDetailsActivity.currentMortgage. With the location permission, the route
 * from the device's last known location to the property is drawn and its duration shown.
 */
public class MortgageDetailMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Tags the location request so onRequestPermissionsResult can tell its answer apart; it only
     * needs to be unique within this activity.
     */
    private static final int PERMISSIONS_ACCESS_LOCATION_REQUEST_CODE = 8;
    private static final float DEFAULT_ZOOM = 14f;

    private GoogleMap map;
    private LatLng destination;
    private TextView txtDuration;

    /**
     * The property's position, or null when either coordinate is missing, "null", empty or not a
     * number.
     */
    static LatLng getPosition(Mortgage mortgage) {
        String latitude = mortgage.getLatitude();
        String longitude = mortgage.getLongitude();
        // The text "null" is rejected along with a real null, so a coordinate stored as that word
        // never reaches parseDouble; blank text such as " " is not caught here but fails parsing
        // below.
        if (latitude == null || longitude == null || latitude.equals("null") || longitude.equals("null")
                || latitude.equals("") || longitude.equals("")) {
            return null;
        }
        try {
            // For example "1.5" and "36.0" give LatLng(1.5, 36.0), while "1,5" throws and gives
            // null; LatLng clamps latitude to -90..90 and wraps longitude, so out-of-range numbers
            // still yield a position.
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.mortgage_detail_map);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        // currentMortgage must be set before this screen starts; it is read here, before the
        // position check.
        title.setText(DestinationDetailsActivity.currentMortgage.getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtDuration = (TextView) findViewById(R.id.duration);
        txtDuration.setTypeface(tf);

        destination = getPosition(DestinationDetailsActivity.currentMortgage);
        if (destination == null) {
            Toast.makeText(this, "The location of this property is not available.", Toast.LENGTH_LONG).show();
            // finish does not end onCreate, so the return below keeps getMapAsync from running for
            // a property with no position.
            finish();
            return;
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, by which time destination is already set.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        Mortgage mortgage = DestinationDetailsActivity.currentMortgage;
        map.addMarker(new MarkerOptions()
                .position(destination)
                .title(mortgage.getTitle())
                .snippet(mortgage.getLocation())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_tag_commercial)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(destination, DEFAULT_ZOOM));

        // Only fine location is checked, so a grant of coarse location alone still goes to the
        // request branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            plotRouteFromCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_ACCESS_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is tested for length below because an interrupted request delivers empty
        // arrays.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves the map with the property's marker only.
        if (requestCode == PERMISSIONS_ACCESS_LOCATION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            plotRouteFromCurrentLocation();
        }
    }

    /**
     * The lint warning is suppressed because both callers reach this only after fine location is
     * granted.
     */
    @SuppressWarnings("MissingPermission")
    private void plotRouteFromCurrentLocation() {
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        // The listener is tied to this activity, so it is dropped once the activity stops; a
        // failed lookup calls no success listener and draws nothing.
        locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // No fix yet gives null, and the map keeps the marker only.
                if (location != null) {
                    LatLng origin = new LatLng(location.getLatitude(), location.getLongitude());
                    // execute runs doInBackground on a worker thread and onPostExecute back on the
                    // main thread.
                    new PlotRouteTask().execute(ServerCommunication.getDirectionsUrl(origin, destination));
                }
            }
        });
    }

    /**
     * Downloads and parses the directions, then draws the last route and shows its duration.
     */
    private class PlotRouteTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... url) {
            // Any failure, from the download or from JSON parsing, is logged and turned into null,
            // which onPostExecute treats as no route.
            try {
                String data = ServerCommunication.downloadUrl(url[0]);
                return new DirectionsJSONParser().parse(new JSONObject(data));
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
            // isFinishing stops drawing onto a screen the user has already left while the download
            // ran.
            if (routes == null || routes.isEmpty() || isFinishing()) {
                return;
            }
            PolylineOptions polylineOptions = new PolylineOptions();
            String duration = "";
            // Each route holds the distance, then the duration, then one entry per point.
            List<HashMap<String, String>> path = routes.get(routes.size() - 1);
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            // For a path of five entries, index 0 is skipped, index 1 gives the duration and
            // indices 2 to 4 become three points.
            for (int j = 0; j < path.size(); j++) {
                HashMap<String, String> point = path.get(j);
                if (j == 1) {
                    duration = point.get("duration");
                } else if (j > 1) {
                    points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                }
            }
            polylineOptions.addAll(points);
            polylineOptions.width(getResources().getInteger(R.integer.plot_direction_line_width));
            polylineOptions.color(getResources().getColor(R.color.plot_direction_color));
            map.addPolyline(polylineOptions);

            // duration stays empty when the path has fewer than two entries.
            txtDuration.setText(duration);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
