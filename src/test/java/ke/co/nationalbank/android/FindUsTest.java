/*
 * Robolectric tests that either sign in or start the find-us screen directly, drive its views
 * through Device, and check three things: the Google Maps markers and route polylines, the text
 * fields, and the requests the bank server logged. Static helpers find a map fragment by resource
 * name anywhere in the fragment tree and read its GoogleMap through the asynchronous callback.
 * lastRequest scans the server's log for the newest request of a task. openFindUs resets two
 * static fields of FindUsActivity before starting it, because static state outlives a single test
 * in the same process.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bankserver.Request;
import ke.co.nationalbank.android.device.BankRule;
import ke.co.nationalbank.android.device.Session;
import ke.co.nationalbank.android.start.Device;

/**
 * Find us: the home card's map of the nearest branch, and the find-us screen (DealsMapFragment in
 * FindUsActivity) with the bank's branches, ATMs and agents on a map, as the phone (at Westlands,
 * start/Device; Westlands Branch in bank.json is the nearest) shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class FindUsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test works with its own
     * BankRule.
     */
    @Rule
    public BankRule bank = new BankRule();

    /** The map a map fragment with that id (in any fragment on the screen) shows. */
    private static GoogleMap map(Device device, String idName) {
        // getIdentifier resolves the id from its resource name at run time and returns 0 when no
        // such name exists.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        // A one-element array lets the lambda store the map, since a local variable captured by a
        // lambda must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        // find returns null when no map fragment has this id, and this call then throws a
        // NullPointerException; the cast assumes the current activity is a FragmentActivity.
        find(((FragmentActivity) device.current()).getSupportFragmentManager(), id).getMapAsync(m -> map[0] = m);
        // getMapAsync hands the map over in a callback, so the device is settled before map[0] is
        // read; if the callback still has not run, null is returned.
        device.settle();
        return map[0];
    }

    /**
     * Depth-first search: each fragment is checked, then its child fragments, before the next
     * sibling, so a map nested inside another fragment is also found; the first match in that
     * order wins, and null means there is none.
     */
    private static SupportMapFragment find(FragmentManager manager, int id) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof SupportMapFragment && f.getId() == id) {
                return (SupportMapFragment) f;
            }
            SupportMapFragment inner = find(f.getChildFragmentManager(), id);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Lists the marker titles in the order getMarkers returns them; the tests compare its
     * toString, so one marker titled Westlands Branch gives "[Westlands Branch]".
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private static String text(Device device, String idName) {
        return ((TextView) device.find(idName)).getText().toString();
    }

    /**
     * last is overwritten on every match, so the newest request with this task wins; the result is
     * null when the task was never sent, which the refused-permission test relies on.
     */
    private Request lastRequest(String task) {
        Request last = null;
        for (Request r : bank.server().requests()) {
            if (task.equals(r.get("task"))) {
                last = r;
            }
        }
        return last;
    }

    @Test
    public void theHomeMapCardShowsTheNearestBranchAndOpensItOnTheFindUsMap() {
        Device device = Session.signIn(bank.server());
        // the map card is off by default in Kenya: the user turns it on (Personalize in the drawer)
        device.item("left_drawer", 11);
        device.click("checkbox_card_1");
        device.back();
        // The home card's own map, looked up by its resource name.
        GoogleMap card = map(device, "map_fragment_holder");
        assertEquals("[Westlands Branch]", titles(card).toString());
        // the route from the phone to the branch (the directions stand-in), with its time
        List<LatLng> route = card.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(-1.27, 36.81), route.get(0));
        assertEquals(new LatLng(-1.2676, 36.8108), route.get(route.size() - 1));
        assertEquals("Westlands Branch", text(device, "place"));
        assertEquals("1 min to nearest branch", text(device, "time"));
        // The nearby query sends the phone's coordinates as strings, here -1.27 and 36.81.
        Request asked = lastRequest("fetchNearbyLocations");
        assertEquals("-1.27", asked.get("lat"));
        assertEquals("36.81", asked.get("lng"));

        // Tapping the branch name opens the find-us screen with that branch already chosen: its
        // upper-case title, one marker titled "0" on the selected-item map, and the same route on
        // the main map.
        device.click("place");
        assertTrue(device.current() instanceof FindUsActivity);
        assertEquals("WESTLANDS BRANCH", text(device, "map_tag_title"));
        assertEquals("[0]", titles(map(device, "selected_item_map_fragment")).toString());
        assertEquals(route, map(device, "item_map_fragment").getPolylines().get(0).getPoints());
    }

    @Test
    public void findUsShowsBranchesAtmsAndAgentsWithTheirDetailsCallAndEmail() {
        Device device = Session.signIn(bank.server());
        // The first locations request asks for type "0" at the phone's latitude, and the main map
        // then shows 3 markers.
        device.click("open_link_layout");
        assertTrue(device.current() instanceof FindUsActivity);
        Request asked = lastRequest("fetchBankLocations");
        assertEquals("0", asked.get("type"));
        assertEquals("-1.27", asked.get("lat"));
        GoogleMap map = map(device, "item_map_fragment");
        assertEquals(3, map.getMarkers().size());

        // link_2 and link_4 change the markers on the same map object read above: one marker at
        // (-1.2833, 36.8219) after link_2, and 5 markers after link_4.
        device.click("link_2");
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(-1.2833, 36.8219), map.getMarkers().get(0).getPosition());
        device.click("link_4");
        assertEquals(5, map.getMarkers().size());

        // the user taps the marker of Westlands Branch (the nearest, listed first)
        map.clickMarker(map.getMarkers().get(0));
        // clickMarker runs the app's marker listener; settling lets the detail panel update before
        // its text is read.
        device.settle();
        assertEquals("WESTLANDS BRANCH", text(device, "map_tag_title"));
        assertEquals("WESTLANDS ROAD, NAIROBI", text(device, "tag_summary"));
        device.find("link_call").performClick();
        // The call link starts an ACTION_CALL intent directly, and it is read back from the
        // application's queue of started activities.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+254202828100", call.getDataString());
        device.find("link_email").performClick();
        // The email link starts a chooser, so the actual email intent is the chooser's
        // EXTRA_INTENT.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("westlands@bank.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Starts FindUsActivity without signing in, refusing each named permission first; with no
     * arguments nothing is refused. Both static fields are reset so that values left by an earlier
     * test don't carry over.
     */
    private static Device openFindUs(String... refused) {
        Device device = new Device(null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(refused);
        FindUsActivity.showNearestLocation = false;
        FindUsActivity.nearestBankLocationsOriginalList = new ArrayList<>();
        device.start(new Intent(RuntimeEnvironment.getApplication(), FindUsActivity.class));
        return device;
    }

    @Test
    public void aRefusedLocationPermissionClosesFindUs() {
        Device device = openFindUs(Manifest.permission.ACCESS_FINE_LOCATION);
        FindUsActivity screen = (FindUsActivity) device.current();
        // Reads back the permission request the screen made on start and answers it as denied, as
        // the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The refusal finishes the screen before any locations request is sent.
        assertTrue(screen.isFinishing());
        assertNull(lastRequest("fetchBankLocations"));
    }

    @Test
    public void aSearchThatMatchesNothingListsNothing() {
        Device device = openFindUs();
        // Typing in the filter sends a fetchBankLocations request with the text as its search
        // value; with no match the adapter is empty and the list is hidden.
        device.type("filter_search_text", "mombasa");
        assertEquals("mombasa", lastRequest("fetchBankLocations").get("search"));
        assertEquals(0, ((ListView) device.find("list_bank_locations")).getAdapter().getCount());
        assertEquals(View.GONE, device.find("list_bank_locations").getVisibility());
    }

    @Test
    public void theChosenLocationsRouteIsDrawnFromThePhone() {
        Device device = openFindUs();
        GoogleMap map = map(device, "item_map_fragment");
        // The first marker is Westlands Branch, the nearest one.
        map.clickMarker(map.getMarkers().get(0));
        device.settle();
        assertEquals("WESTLANDS BRANCH", text(device, "map_tag_title"));
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(new LatLng(-1.27, 36.81), route.get(0));
        assertEquals(new LatLng(-1.2676, 36.8108), route.get(route.size() - 1));
        // The main map and the selected-item map draw identical route points.
        assertEquals(route, map(device, "selected_item_map_fragment").getPolylines().get(0).getPoints());
        assertEquals("1 min", text(device, "time"));
        // The first request logged by the directions service gives its origin and destination as
        // "lat,lng" strings: the phone first, then the branch.
        Map<String, String> asked = bank.directions().requests().get(0);
        assertEquals("-1.27,36.81", asked.get("origin"));
        assertEquals("-1.2676,36.8108", asked.get("destination"));
    }
}
