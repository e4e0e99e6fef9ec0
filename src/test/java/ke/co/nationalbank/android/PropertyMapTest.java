/*
 * Follows a property from the list page to its details and then to its map, checking the marker,
 * the camera and the route the map screen draws. The list page is hosted as in PropertiesTest and
 * polled until the server's rows arrive, then its first row is tapped. Fine location is granted,
 * and Device runs the details activity that the tap recorded as the next started activity. The Map
 * menu item then opens MortgageDetailMapActivity. The map is captured from getMapAsync into a
 * one-element array, and the directions server's recorded request confirms the destination that
 * was sent.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.start.Device;

/**
 * A property's details open its map (the Map item of the details screen): the property's marker,
 * the camera on it, and the route from the phone (at Westlands) to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyMapTest {

    /**
     * Supplies both the bank server and the directions server that the route request goes to.
     */
    @Rule
    public BankRule bank = new BankRule();

    @Test
    public void aPropertysMapShowsItsMarkerAndTheRouteToIt() throws Exception {
        // the property list page (as PropertiesTest hosts it) and a tap on its first property
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(
                    new com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
        }
        MortgageTabbedActivity.searchCriteria = null;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme_NoActionBar);
        MortgageFragment page = MortgageFragment.create(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        list.performItemClick(null, 0, 0);
        // Granted before any screen starts, so the location permission is already held when the
        // details and map screens run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Device device = new Device(null);
        // The tap only recorded an intent; Device starts the activity that intent names.
        device.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Clicks the Map item through the activity's shadow, then settles so the map screen comes
        // to the front.
        shadowOf(device.current()).clickMenuItem(R.id.action_map);
        device.settle();
        assertTrue(device.current() instanceof MortgageDetailMapActivity);
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) device.current())
                .getSupportFragmentManager().findFragmentById(R.id.map);
        // An array lets the lambda store the map it receives; settle gives the callback a chance
        // to run before the map is read.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        device.settle();
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Garden Estate Villas", marker.getTitle());
        // Both the marker and the camera target are at the property's coordinates.
        assertEquals(new LatLng(-1.228, 36.878), marker.getPosition());
        assertEquals(new LatLng(-1.228, 36.878), map[0].getCameraPosition().target);
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        // The route starts at the phone's position and ends at the property.
        assertEquals(new LatLng(-1.27, 36.81), route.get(0));
        assertEquals(new LatLng(-1.228, 36.878), route.get(route.size() - 1));
        assertEquals("13 mins", ((TextView) device.find("duration")).getText().toString());
        // The destination is sent to the directions service as "lat,lng" text.
        assertEquals("-1.228,36.878", bank.directions().requests().get(0).get("destination"));
    }
}
