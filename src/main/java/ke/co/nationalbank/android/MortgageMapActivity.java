/*
 * Places a marker for each property in the static mortageList and opens the details of whichever
 * marker's info window is tapped. onCreate sets up the toolbar and requests the map; onMapReady
 * centres a fixed view, parses each position with MortgageDetailMapActivity.getPosition, records
 * marker-to-property pairs in markersMap and registers the click listener. The listener passes the
 * chosen property to DestinationDetailsActivity through its static currentMortgage.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map of the properties in mortageList, set by the caller before starting this screen. Each
 * property with coordinates gets a marker; tapping a marker's info window opens its details.
 */
public class MortgageMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The camera starts at this fixed centre and zoom and is not fitted to the markers, so distant
     * properties may be off screen.
     */
    private static final double DEFAULT_LATITUDE = 0.40;
    private static final double DEFAULT_LONGITUDE = 37.85;
    private static final float DEFAULT_ZOOM = 6.2f;

    /**
     * Static and shared: callers fill it before starting this screen, and it is read once when the
     * map is ready.
     */
    public static ArrayList<Mortgage> mortageList = new ArrayList<Mortgage>();

    /**
     * Maps each marker back to its property; only properties with a position get an entry.
     */
    private HashMap<Marker, Mortgage> markersMap = new HashMap<Marker, Mortgage>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.mortgage_map_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setText("Properties");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), DEFAULT_ZOOM));
        // Cleared first so the lookup holds just the markers added below.
        markersMap.clear();
        for (Mortgage mortgage : mortageList) {
            LatLng position = MortgageDetailMapActivity.getPosition(mortgage);
            // A property whose coordinates do not parse gets no marker and cannot be opened from
            // this map.
            if (position != null) {
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(position)
                        .title(mortgage.getTitle())
                        .snippet(mortgage.getLocation())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_tag_commercial)));
                markersMap.put(marker, mortgage);
            }
        }
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The details screen reads this static, so it is set before startActivity.
                DestinationDetailsActivity.currentMortgage = markersMap.get(marker);
                startActivity(new Intent(MortgageMapActivity.this, DestinationDetailsActivity.class));
            }
        });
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
