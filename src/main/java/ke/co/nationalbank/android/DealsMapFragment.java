/*
 * Shows bank branches, ATMs and agents on two Google Maps: a main map with one marker per
 * location, and a map inside a sliding panel that shows only the selected location and a driving
 * route to it. Both map-ready callbacks must arrive before initializePage runs; it checks the
 * fine-location permission and the device location setting, then builds and connects the location
 * client. onConnected then centres the maps and fetches locations from the server. Three lists
 * share state: bankLocationsOriginalList holds everything fetched, bankLocations holds the
 * filtered set whose indexes are the marker titles and currentMarkerIndex, and bankLocationsList
 * backs the search ListView. Background tasks check that their marker or search is still current
 * before they touch the UI.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the location listener and as both connection callbacks of mLocationClient, so the
 * fused location updates, connect, suspend and fail events all arrive on this fragment.
 */
public class DealsMapFragment extends Fragment implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Main map, null until onMapReadyCallback1 fires; every map call below assumes both maps are
     * set, which checkIfInitializePage ensures before initializePage can reach them.
     */
    private GoogleMap mMap;
    /**
     * Map inside the sliding panel; it gets a marker only for the selected location, plus that
     * location's route polyline.
     */
    private GoogleMap selectedItemMap;
    private TextView mLatLng;
    private TextView mAddress;
    private ProgressBar mActivityIndicator;
    private TextView mConnectionState;
    private TextView mConnectionStatus;
    private TextView txtTitle;
    private TextView txtSummary;
    private TextView txtTime;
    private TextView txtTimeSeparator, txtLink1, txtLink2, txtLink3, txtLink4;
    private LinearLayout layoutTimeHolder;
    private LinearLayout layoutLocationInfo;
    private LinearLayout layoutLinks;
    private RelativeLayout layoutMain;
    private RelativeLayout layoutMapFragment;
    private LinearLayout link1;
    private LinearLayout link2;
    private LinearLayout link3;
    private LinearLayout link4;
    private LinearLayout linkCall;
    private LinearLayout linkEmail;
    private LinearLayout linkDirections;
    private Typeface tf, tf2, tf3;
    private ProgressDialog progressDialog;
    /**
     * Origin for routes, the directions link and both server queries; it starts at the default
     * coordinates and is replaced only when a last known location exists.
     */
    private LatLng myPosition;
    /**
     * Passed to ServerCommunication.fetchBankLocations by both fetch tasks.
     */
    private MyApplication app;
    /**
     * Built in initializePage with a 5 s interval, 1 s fastest interval and high accuracy; used
     * only when periodic updates are started.
     */
    private LocationRequest mLocationRequest;
    private EditText txtFilterSearch;
    private ImageView imgCancelFilter, imgSearchIcon;
    private ListView listView;
    private RelativeLayout layoutFilterSearch;
    /**
     * Bound to bankLocationsList, so that list is mutated in place and then announced with
     * notifyDataSetChanged.
     */
    private BankLocationAdapter bankLocationAdapter;
    /**
     * Set from the selected location just before callBank, and kept so callBank can run again
     * after the call permission is granted.
     */
    private String phoneNumberToCall;
    private ProgressBar progressBarSearchLocation;
    /**
     * The newest search; any other SearchLocationsTask that finishes drops its results. It is null
     * when the box was emptied.
     */
    private SearchLocationsTask currentSearchTask;
    /**
     * Route lines drawn on the main map and the panel map for the latest route; both are removed
     * before each new route request.
     */
    private Polyline currentPolyline, currentPolylineSelected;
    private SlidingUpPanelLayout layoutSlidingPanel;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the call permission result from
     * the location permission result.
     */
    public static final int CALL_PERMISSIONS_REQUEST_CODE = 7;
    public static final int REQUEST_LOCATION_PERMISSIONS_REQUEST_CODE = 6;

    /**
     * Starting centre for the camera and for myPosition, used until a last known location is
     * available.
     */
    private static final double DEFAULT_LATITUDE = 0.4;
    private static final double DEFAULT_LONGITUDE = 37.85;

    /**
     * Both zooms are 12, so selecting a location recentres the camera without changing the zoom
     * level from the default.
     */
    private static final int DEFAULT_ZOOM = 12;
    private static final int LOCATION_SELECTED_ZOOM = 12;

    /**
     * Camera move back to the default or current position; moveCameraToLocation uses it when no
     * location is selected.
     */
    private CameraUpdate cameraUpdateLocation;
    private CameraUpdate cameraUpdateZoom;
    private AlertDialog resultDialog;
    /**
     * Set when the user is sent to the location settings screen; onResume clears it and runs
     * initializePage once more.
     */
    private boolean reloadPageOnResume = false;
    private boolean goHomeOnBackFromItemView = false;
    /**
     * Counts map-ready callbacks; checkIfInitializePage acts when it reaches 2 and then resets it
     * to 0.
     */
    int callbackCount = 0;

    /**
     * Index into bankLocations of the selected location; it equals that marker's title and is read
     * by the call, email and directions links.
     */
    private int currentMarkerIndex = 0;
    /**
     * When true, the next fetchLocations shows nearestBankLocationsOriginalList instead of loading
     * from the server; FetchLocationsTask resets it to false.
     */
    public static boolean showNearestLocation;
    /**
     * Filtered set drawn on the main map; positions in this list are the marker titles.
     */
    private ArrayList<BankLocation> bankLocations = new ArrayList<>();
    /**
     * Rows shown in the search ListView, either search results or a copy of the current or full
     * set.
     */
    private ArrayList<BankLocation> bankLocationsList = new ArrayList<>();
    /**
     * Public and static so it can be assigned without an instance; initializeNearestLocation
     * copies it into bankLocationsOriginalList when showNearestLocation is set.
     */
    public static ArrayList<BankLocation> nearestBankLocationsOriginalList = new ArrayList<>();
    /**
     * Everything the last FetchLocationsTask loaded; the type filters and the empty search rebuild
     * their lists from it.
     */
    private ArrayList<BankLocation> bankLocationsOriginalList = new ArrayList<>();

    private GoogleApiClient mLocationClient;
    /**
     * Whether periodic updates are wanted; onPause stores it in preferences, onResume reads it
     * back, and onConnected starts updates when it is true.
     */
    boolean mUpdatesRequested = false;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    /**
     * Set by a tap on the panel map so that the panel collapse it triggers skips the reset to the
     * no-selection state.
     */
    private boolean showSelectedLocationOnMainMap = false;

    /**
     * Attaches an empty arguments bundle so getArguments() returns non-null.
     */
    public static DealsMapFragment create() {
        DealsMapFragment fragment = new DealsMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both map fragments are children of this layout, so they are looked up in the child
        // fragment manager rather than the activity's manager.
        View view = inflater.inflate(R.layout.deals_map_fragment, container, false);
        goHomeOnBackFromItemView = false;

        // Get a handle to the Map Fragment
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.item_map_fragment);

        SupportMapFragment selectedItemMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.selected_item_map_fragment);

        // Map loading is asynchronous; each callback stores its map and counts toward the two
        // needed before the page initializes.
        mapFragment.getMapAsync(onMapReadyCallback1());
        selectedItemMapFragment.getMapAsync(onMapReadyCallback2());

        mLatLng = (TextView) view.findViewById(R.id.lat_lng);
        mAddress = (TextView) view.findViewById(R.id.address);
        mActivityIndicator = (ProgressBar) view.findViewById(R.id.address_progress);
        mConnectionState = (TextView) view.findViewById(R.id.text_connection_state);
        mConnectionStatus = (TextView) view.findViewById(R.id.text_connection_status);
        txtTitle = (TextView) view.findViewById(R.id.map_tag_title);
        txtSummary = (TextView) view.findViewById(R.id.tag_summary);
        txtTime = (TextView) view.findViewById(R.id.time);
        txtTimeSeparator = (TextView) view.findViewById(R.id.driving_time_separator);
        layoutTimeHolder = (LinearLayout) view.findViewById(R.id.time_holder);
        linkCall = (LinearLayout) view.findViewById(R.id.link_call);
        linkEmail = (LinearLayout) view.findViewById(R.id.link_email);
        linkDirections = (LinearLayout) view.findViewById(R.id.link_directions);
        layoutLocationInfo = (LinearLayout) view.findViewById(R.id.location_info_layout);
        layoutMain = (RelativeLayout) view.findViewById(R.id.content_holder);
        layoutMapFragment = (RelativeLayout) view.findViewById(R.id.item_map_fragment_holder);
        layoutSlidingPanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        layoutLinks = (LinearLayout) view.findViewById(R.id.links_holder);
        link1 = (LinearLayout) view.findViewById(R.id.link_1);
        link2 = (LinearLayout) view.findViewById(R.id.link_2);
        link3 = (LinearLayout) view.findViewById(R.id.link_3);
        link4 = (LinearLayout) view.findViewById(R.id.link_4);
        txtLink1 = (TextView) view.findViewById(R.id.link_1_label);
        txtLink2 = (TextView) view.findViewById(R.id.link_2_label);
        txtLink3 = (TextView) view.findViewById(R.id.link_3_label);
        txtLink4 = (TextView) view.findViewById(R.id.link_4_label);
        listView = (ListView) view.findViewById(R.id.list_bank_locations);
        txtFilterSearch = (EditText) view.findViewById(R.id.filter_search_text);
        imgCancelFilter = (ImageView) view.findViewById(R.id.cancel_image);
        imgSearchIcon = (ImageView) view.findViewById(R.id.search_icon);
        layoutFilterSearch = (RelativeLayout) view.findViewById(R.id.filter_search_text_holder);
        progressBarSearchLocation = (ProgressBar) view.findViewById(R.id.search_progress);

        // hide the main layout
        view.findViewById(R.id.main_layout).setVisibility(View.GONE);

        // Re-registers the main map's click, marker and info window handlers; setMapEventListeners
        // catches and ignores any exception thrown while doing so.
        view.findViewById(R.id.get_location_button)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setMapEventListeners();
                    }
                });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views that setTextTypeFaces and setLocationSearchViews
        // touch already exist.
        super.onActivityCreated(savedInstanceState);

        // Get a handle to the application
        app = (MyApplication) getActivity().getApplication();

        // Open Shared Preferences
        mPrefs = getActivity().getSharedPreferences("com.example.android.location.SHARED_PREFERENCES", Context.MODE_PRIVATE);

        // Get an editor
        mEditor = mPrefs.edit();

        // init location camera
        cameraUpdateLocation = CameraUpdateFactory.newLatLng(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE));
        // Default camera and position are ready before any fix, so a fetch or route request made
        // before the first location uses the default coordinates.
        cameraUpdateZoom = CameraUpdateFactory.zoomTo(DEFAULT_ZOOM);
        myPosition = new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);

        progressDialog = new ProgressDialog(getActivity());
        // tf is the light face, tf2 the regular face and tf3 the medium face; the link highlight
        // swaps between tf and tf2.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

        // Fonts must be loaded first, because setTextTypeFaces applies tf and tf2.
        setTextTypeFaces();
        setLocationSearchViews();
    }

    /**
     * One of three outcomes: request the location permission, ask the user to turn location on, or
     * build the location client and set up the maps and listeners; only the last one leaves
     * mLocationClient non-null for the callers that connect it.
     */
    private void initializePage() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted; request the permission
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSIONS_REQUEST_CODE);

        } else if (!Utils.isLocationServiceEnabled(getActivity())) {
            // TURN ON opens the settings screen and arms reloadPageOnResume; CANCEL finishes the
            // activity.
            showTurnOnLocationDialog();
        } else {
            // Permission has already been granted
            try {
                // Instantiate a Google Play services API client
                mLocationClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                // Set up the maps
                initializeMap();
                // Create the location request to start receiving updates
                mLocationRequest = LocationRequest.create();
                // Set the update interval to 5 seconds
                mLocationRequest.setInterval(5000L);
                // Use high accuracy
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Set the fastest update interval to 1 second
                mLocationRequest.setFastestInterval(1000L);
                // Note that location updates are off until the user presses the start button
                mUpdatesRequested = false;
                // Link and panel listeners are set only on this granted path, after initializeMap
                // has configured both maps.
                setLinkListeners();
                setSlidingPanelListeners();
            } catch (Exception e) {
                // Any failure during setup is logged and the hosting activity is closed.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                getActivity().finish();
            }
        }
    }

    /**
     * Only a transition to COLLAPSED has an effect; slide, expand, anchor and hide do nothing.
     */
    private void setSlidingPanelListeners() {
        layoutSlidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            public void onPanelCollapsed(View panel) {
                // A collapse started by a tap on the panel map clears the flag and keeps the
                // current markers; any other collapse returns the page to the no-selection state.
                if (showSelectedLocationOnMainMap) {
                    showSelectedLocationOnMainMap = false;
                } else {
                    showSelectedLocation(false, null);
                }
            }

            public void onPanelExpanded(View panel) {

            }

            public void onPanelAnchored(View panel) {

            }

            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The listener reports state changes here, so collapse handling is forwarded to
                // onPanelCollapsed.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    onPanelCollapsed(panel);
                }
            }
        });
    }

    /**
     * Titles, time and search text get the regular face; summary and the four filter labels get
     * the light face.
     */
    private void setTextTypeFaces() {
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtTime.setTypeface(tf2);

        txtLink1.setTypeface(tf);
        txtLink2.setTypeface(tf);
        txtLink3.setTypeface(tf);
        txtLink4.setTypeface(tf);
        txtFilterSearch.setTypeface(tf2);
    }

    /**
     * Requires both maps to be non-null, which the two-callback gate guarantees.
     */
    private void initializeMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.moveCamera(cameraUpdateLocation);
        mMap.animateCamera(cameraUpdateZoom);

        selectedItemMap.getUiSettings().setZoomControlsEnabled(false);
        // Only the panel map shows the my-location button; the main map hides both zoom controls
        // and that button.
        selectedItemMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Tapping the panel map collapses the panel and sets the flag so the collapse handler
        // leaves the markers as they are.
        selectedItemMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showSelectedLocationOnMainMap = true;
                layoutSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // setMyLocationEnabled needs the fine-location permission, so the my-location layer is
        // turned on only when it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
            mMap.setMyLocationEnabled(true);
            selectedItemMap.setMyLocationEnabled(true);
        }
    }

    /**
     * The fused API's last location may be null; then the camera update and myPosition keep their
     * previous values and the maps move there instead.
     */
    private void moveToCurrentLocation() {
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        if (currentLocation != null) {
            // Example: a last location of (1.2, 36.8) makes both the camera target and myPosition
            // (1.2, 36.8).
            cameraUpdateLocation = CameraUpdateFactory.newLatLng(new LatLng(
                    currentLocation.getLatitude(), currentLocation.getLongitude()));
            myPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        // Move the camera instantly to the current location.
        mMap.moveCamera(cameraUpdateLocation);
        // Zoom in, animating the camera.
        mMap.animateCamera(cameraUpdateZoom);

        // The panel map is centred the same way, so it starts at the user's position before any
        // selection.
        selectedItemMap.moveCamera(cameraUpdateLocation);
        selectedItemMap.animateCamera(cameraUpdateZoom);
    }

    /**
     * Wires the search box, its two icons and the result list; search results go into
     * bankLocationsList through performSearch and SearchLocationsTask.
     */
    private void setLocationSearchViews() {
        bankLocationAdapter = new BankLocationAdapter(getActivity(), bankLocationsList);
        listView.setAdapter(bankLocationAdapter);

        txtFilterSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including one made by setText(""), runs a search with the
                // whole box content.
                imgCancelFilter.setVisibility(View.VISIBLE);
                imgSearchIcon.setVisibility(View.GONE);
                String searchKeyword = txtFilterSearch.getText().toString();
                performSearch(searchKeyword);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The cancel icon empties the box, restores the full list, swaps the icons back and closes
        // the keyboard.
        imgCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFilterSearch.setText("");
                performSearch("");
                imgCancelFilter.setVisibility(View.GONE);
                imgSearchIcon.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
        });

        // The search icon also empties the box and shows the full list.
        imgSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFilterSearch.setText("");
                performSearch("");
            }
        });

        // Row positions index bankLocationsList, which is the list the adapter shows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                BankLocation location = bankLocationsList.get(position);
                // A search result may be outside the current type filter; appending it to
                // bankLocations gives it a marker index so it can be selected and drawn.
                if (!bankLocations.contains(location)) {
                    // add to main list
                    bankLocations.add(location);
                }
                highlightSelectedListLocation(location);
            }
        });
    }

    /**
     * The keyboard is hidden through the window token of the focused view, so nothing happens when
     * no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        if (getActivity().getCurrentFocus() != null) {
            View view = getActivity().getCurrentFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    /**
     * true shows the list over the page and hides the map, filter links and panel; false restores
     * those views, clears any selection and switches the background back.
     */
    private void showList(boolean showList) {
        if (showList) {
            imgCancelFilter.setVisibility(View.GONE);
            imgSearchIcon.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            layoutMapFragment.setVisibility(View.GONE);
            layoutLinks.setVisibility(View.GONE);
            layoutSlidingPanel.setVisibility(View.GONE);
            layoutMain.setBackgroundResource(R.color.theme_color_4);
        } else {
            imgCancelFilter.setVisibility(View.GONE);
            imgSearchIcon.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            layoutMapFragment.setVisibility(View.VISIBLE);
            layoutLinks.setVisibility(View.VISIBLE);
            layoutSlidingPanel.setVisibility(View.VISIBLE);
            showSelectedLocation(false, null);
            layoutMain.setBackgroundResource(R.color.background_1);
        }
    }

    /**
     * Example: typing "ab" clears the list, shows the list view and starts a server search for
     * "ab"; emptying the box instead refills the list from bankLocationsOriginalList at once.
     */
    private void performSearch(String searchText) {
        bankLocationsList.clear();
        bankLocationAdapter.notifyDataSetChanged();
        showList(true);
        if (!searchText.equals("")) {
            // search from server
            currentSearchTask = new SearchLocationsTask();
            // THREAD_POOL_EXECUTOR lets searches run in parallel instead of on AsyncTask's default
            // serial executor; results from older tasks are then dropped by the identity check in
            // onPostExecute.
            currentSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchText);
        } else {
            // Nulling the current task makes every search still running discard its results when
            // it finishes.
            currentSearchTask = null;
            bankLocationsList.addAll(bankLocationsOriginalList);
            // The list is hidden when the full set is empty, so an empty result leaves no blank
            // list over the hidden map.
            if (!bankLocationsList.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
            bankLocationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The lookup uses equals; the index found becomes both currentMarkerIndex and the selected
     * marker for the redraw.
     */
    private void highlightSelectedListLocation(BankLocation selectedLocation) {
        Log.e(">>>>>", ">>>>>>>>>>>>select location.......1");
        if (bankLocations.contains(selectedLocation)) {
            Log.e(">>>>>", ">>>>>>>>>>>>select location.......2");
            currentMarkerIndex = bankLocations.indexOf(selectedLocation);
            addLocationsToMap(bankLocations.indexOf(selectedLocation));
        }
    }

    /**
     * Resets all four filter labels to the default colour and light face, then marks the chosen
     * one with the client colour and regular face.
     */
    private void higlightLink(TextView selectedLink) {
        txtLink1.setTextColor(getResources().getColor(R.color.find_us_link_text_color));
        txtLink2.setTextColor(getResources().getColor(R.color.find_us_link_text_color));
        txtLink3.setTextColor(getResources().getColor(R.color.find_us_link_text_color));
        txtLink4.setTextColor(getResources().getColor(R.color.find_us_link_text_color));

        txtLink1.setTypeface(tf);
        txtLink2.setTypeface(tf);
        txtLink3.setTypeface(tf);
        txtLink4.setTypeface(tf);

        selectedLink.setTextColor(getResources().getColor(R.color.client_default_color));
        selectedLink.setTypeface(tf2);
    }

    private void setLinkListeners() {
        // Setting a click listener makes the links bar clickable, so taps on it are consumed by
        // the bar.
        layoutLinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each filter link rebuilds bankLocations for its type and redraws the markers with none
        // selected.
        link1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                higlightLink(txtLink1);
                initializeBankLocations(BankLocation.TYPE_BRANCHES);
                addLocationsToMap(BankLocation.NO_BANK_LOCATION_SELECTED_POSITION);
            }
        });

        link2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                higlightLink(txtLink2);
                initializeBankLocations(BankLocation.TYPE_ATMS);
                addLocationsToMap(BankLocation.NO_BANK_LOCATION_SELECTED_POSITION);
            }
        });

        link3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                higlightLink(txtLink3);
                initializeBankLocations(BankLocation.TYPE_AGENTS);
                addLocationsToMap(BankLocation.NO_BANK_LOCATION_SELECTED_POSITION);
            }
        });

        link4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                higlightLink(txtLink4);
                initializeBankLocations(BankLocation.TYPE_ALL);
                addLocationsToMap(BankLocation.NO_BANK_LOCATION_SELECTED_POSITION);
            }
        });

        // The phone number comes from the selected location; an index outside bankLocations
        // throws, and the exception is caught and logged.
        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BankLocation location = bankLocations.get(currentMarkerIndex);
                    phoneNumberToCall = location.getPhoneNumber();
                    callBank();
                } catch (Exception e) {
                    Log.e(">>ERROR>>>", "ERROR>>>>" + e);
                }
            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BankLocation location = bankLocations.get(currentMarkerIndex);

                    // ACTION_SEND with the message/rfc822 type plus a chooser lets the user pick
                    // an email app; a failure to start one shows a toast.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{location.getEmailAddress()});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hi KCB");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi KCB, \n");
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
                }
            }
        });

        linkDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    BankLocation location = bankLocations.get(currentMarkerIndex);
                    // Example: myPosition (1.0, 2.0) and a location at (3.0, 4.0) give the query
                    // saddr=1.0,2.0&daddr=3.0,4.0, which is opened with ACTION_VIEW.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + myPosition.latitude + "," +
                                    myPosition.longitude + "&daddr=" + location.getLatitude() + "," + location.getLongitude()));

                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry, a problem occurred", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Every handler here is attached to the main map only; a tap on empty map area clears the
     * selection.
     */
    private void setMapEventListeners() {
        try {
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng clickedPoint) {
                    showSelectedLocation(false, null);
                }
            });

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        // Marker titles hold the marker's index in bankLocations, so parsing the
                        // title recovers the selection; a title that does not parse is ignored.
                        currentMarkerIndex = Integer.parseInt(marker.getTitle());
                        addLocationsToMap(currentMarkerIndex);
                    } catch (Exception e) {
                    }
                    // Returning true consumes the click, so the map does not apply its default
                    // marker behaviour of centring and opening an info window.
                    return true;
                }
            });

            // Returning null from both methods makes the map fall back to its default info window.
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

    /**
     * Removes any previous route and hides the travel time before requesting a new one; the time
     * row is hidden only when a main-map route existed.
     */
    private void plotCurrentToDestination(LatLng currentLocation, LatLng pendingEventLocation, int markerIndex) {
        String url;
        //remove previous polylines and time
        if (currentPolyline != null) {
            currentPolyline.remove();
            txtTimeSeparator.setVisibility(View.GONE);
            layoutTimeHolder.setVisibility(View.GONE);
        }
        if (currentPolylineSelected != null) {
            currentPolylineSelected.remove();
        }

        // Getting URL to the Google Directions API
        url = ServerCommunication.getDirectionsUrl(currentLocation, pendingEventLocation);

        // markerIndex travels through the download and parse tasks so a route for a location that
        // is no longer selected can be discarded.
        PlotDirectionDownloadTask downloadTask = new PlotDirectionDownloadTask(markerIndex);

        // Start downloading JSON data from Google Directions API
        downloadTask.execute(url);
    }

    /**
     * A task to download json data from server
     */
    private class PlotDirectionDownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Index of the marker the route was requested for; it is handed on to the parser task.
         */
        int markerIndex;

        public PlotDirectionDownloadTask(int markerIndex) {
            this.markerIndex = markerIndex;
        }

        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // A failed download is logged and returns an empty string; parsing that string fails
            // in the parser, which returns null, and nothing is drawn.
            try {
                // Fetching the data from web service
                data = ServerCommunication.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing is started from onPostExecute on the UI thread, as AsyncTask requires, and
            // runs in its own background step.
            PlotDirectionParserTask parserTask = new PlotDirectionParserTask(markerIndex);

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }

    /**
     * A class to parse the directions data in JSON format
     */
    private class PlotDirectionParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        /**
         * Compared with currentMarkerIndex once parsing finishes, to drop routes for a location
         * that is no longer selected.
         */
        int markerIndex;

        public PlotDirectionParserTask(int markerIndex) {
            this.markerIndex = markerIndex;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            try {
                // Any parse error is printed and null is returned, which onPostExecute treats as
                // no route.
                JSONObject jObject = new JSONObject(jsonData[0]);
                return new DirectionsJSONParser().parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions polyLineOptions = null;
            String duration = "";

            MarkerOptions markerOptions = new MarkerOptions();

            // Traversing through all the routes

            if (result == null || result.size() < 1) {
                // Nothing is drawn and the time row stays hidden when there is no route.
                return;
            }
            // Each route builds fresh polyline options, so after the loop polyLineOptions and
            // duration hold the last route's values.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                polyLineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each path list carries the distance in entry 0, the duration in entry 1 and
                    // the points after that; a path of 5 entries therefore gives 3 points.
                    if (j == 0) {    // Get distance from the list
                        String distance = point.get("distance");
                    } else if (j == 1) { // Get duration from the list
                        duration = point.get("duration");
                    } else {
                        // Coordinates arrive as strings and are parsed to doubles; a malformed
                        // value would throw here on the UI thread.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }
                }

                // Adding all the points in the route to LineOptions
                polyLineOptions.addAll(points);
                // Line width and colour come from resources, so both maps draw the route with the
                // same style.
                polyLineOptions.width(getResources().getInteger(R.integer.plot_direction_line_width));
                polyLineOptions.color(getResources().getColor(R.color.plot_direction_color));
            }

            // Example: a route requested for marker 2 arrives after the user tapped marker 4, so
            // currentMarkerIndex is 4 and the result is discarded.
            if (markerIndex != currentMarkerIndex) {
                return;
            }

            // Utils.formatPointsDuration turns the raw duration string into the shown travel time.
            txtTime.setText(Utils.formatPointsDuration(duration));
            txtTimeSeparator.setVisibility(View.VISIBLE);
            layoutTimeHolder.setVisibility(View.VISIBLE);

            // Drawing polyline in the Google Map for the i-th route
            currentPolyline = mMap.addPolyline(polyLineOptions);
            // The same options are added to both maps, and the two returned polylines are kept so
            // the next route request can remove them.
            currentPolylineSelected = selectedItemMap.addPolyline(polyLineOptions);
            // Fits the panel map to the route; the main map's camera is left unchanged.
            adjustZoomToFitPolyLine(polyLineOptions);
        }
    }

    /**
     * Example: an original list of branch, ATM, branch filtered with TYPE_BRANCHES gives two
     * entries; TYPE_ALL copies everything, and any other type leaves bankLocations empty.
     */
    private void initializeBankLocations(int type) {
        bankLocations.clear();
        if (type == BankLocation.TYPE_ALL) {
            bankLocations.addAll(bankLocationsOriginalList);
            // Each branch also highlights its matching link, so a filter applied in code shows the
            // same state as a user tap.
            higlightLink(txtLink4);
        } else if (type == BankLocation.TYPE_BRANCHES) {
            for (BankLocation pendingEvent : bankLocationsOriginalList) {
                if (pendingEvent.getType() == BankLocation.TYPE_BRANCHES) {
                    bankLocations.add(pendingEvent);
                }
            }
            higlightLink(txtLink1);
        } else if (type == BankLocation.TYPE_ATMS) {
            for (BankLocation pendingEvent : bankLocationsOriginalList) {
                if (pendingEvent.getType() == BankLocation.TYPE_ATMS) {
                    bankLocations.add(pendingEvent);
                }
            }
            higlightLink(txtLink2);
        } else if (type == BankLocation.TYPE_AGENTS) {
            for (BankLocation pendingEvent : bankLocationsOriginalList) {
                if (pendingEvent.getType() == BankLocation.TYPE_AGENTS) {
                    bankLocations.add(pendingEvent);
                }
            }
            higlightLink(txtLink3);
        }
        // The search list mirrors the filtered set, so the list shows what the map shows until a
        // search runs.
        bankLocationsList.clear();
        bankLocationsList.addAll(bankLocations);
        bankLocationAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the fetched set with the nearest locations, shows all types and selects index 0,
     * which exists because the list was checked to be non-empty.
     */
    private void initializeNearestLocation() {
        if (showNearestLocation) {
            if (!nearestBankLocationsOriginalList.isEmpty()) {
                goHomeOnBackFromItemView = true;
                bankLocationsOriginalList.clear();
                bankLocationsOriginalList.addAll(nearestBankLocationsOriginalList);
                initializeBankLocations(BankLocation.TYPE_ALL);
                addLocationsToMap(0);
            }
        }
    }

    /**
     * Clears both maps and redraws one main-map marker per entry, titled with its index; only the
     * entry at selectedIndex also gets a panel-map marker and fills the info panel.
     */
    private void addLocationsToMap(int selectedIndex) {
        mMap.clear();
        selectedItemMap.clear();
        BankLocation nearestLocation;
        LatLng nearestLatLng;
        int drawable;
        for (int i = 0; i < bankLocations.size(); i++) {
            nearestLocation = bankLocations.get(i);
            nearestLatLng = new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude());

            // ATMs use tag 2, agents tag 3, and every other type, branches included, uses tag 1.
            if (nearestLocation.getType() == BankLocation.TYPE_ATMS) {
                drawable = R.drawable.map_tag_2_alt;
            } else if (nearestLocation.getType() == BankLocation.TYPE_AGENTS) {
                drawable = R.drawable.map_tag_3_alt;
            } else {
                drawable = R.drawable.map_tag_1_alt;
            }
            Log.e(">>>>", ">>>>>>" + nearestLatLng.latitude + ">>>>" + nearestLatLng.longitude);

            // Example: with three locations and selectedIndex 1, titles "0", "1" and "2" go on the
            // main map, and only index 1 is also added to the panel map and shown in the panel.
            if (i == selectedIndex) {
                Log.e(">>>>", ">>>>>>here good: " + selectedIndex + ">>>>" + i);
                mMap.addMarker(new MarkerOptions().position(nearestLatLng).title("" + i).icon(BitmapDescriptorFactory.fromResource(drawable)));
                selectedItemMap.addMarker(new MarkerOptions().position(nearestLatLng).title("" + i).icon(BitmapDescriptorFactory.fromResource(drawable)));
                setBankLocationInfo(nearestLocation, selectedIndex);
            } else {
                mMap.addMarker(new MarkerOptions().position(nearestLatLng).title("" + i).icon(BitmapDescriptorFactory.fromResource(drawable)));
            }
        }
    }

    /**
     * Fills the panel title and summary in upper case, requests a route from myPosition, then
     * opens the panel.
     */
    private void setBankLocationInfo(BankLocation location, int markerIndex) {
        Log.e(">>>>>", ">>>>>>>>>>>>select location.......4");
        txtTitle.setText(location.getName().toUpperCase());
        txtSummary.setText(location.getLocation().toUpperCase());

        // myPosition is set in onActivityCreated, so the route request runs once the fragment is
        // set up.
        if (myPosition != null) {
            LatLng location2 = new LatLng(location.getLatitude(), location.getLongitude());
            plotCurrentToDestination(myPosition, location2, markerIndex);
        }
        showSelectedLocation(true, location);
    }

    /**
     * true switches to the detail view with the panel expanded and the links and search hidden;
     * false redraws the markers with none selected and collapses the panel.
     */
    private void showSelectedLocation(boolean toShow, BankLocation location) {
        Log.e(">>>>>", ">>>>>>>>>>>>select location.......5");
        if (toShow) {
            Log.e(">>>>>", ">>>>>>>>>>>>select location.......6");
            listView.setVisibility(View.GONE);
            layoutMapFragment.setVisibility(View.VISIBLE);
            layoutSlidingPanel.setVisibility(View.VISIBLE);
            layoutLocationInfo.setVisibility(View.VISIBLE);
            layoutLinks.setVisibility(View.GONE);
            layoutSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            layoutFilterSearch.setVisibility(View.GONE);
        } else {
            // Redrawing with no selection also removes the panel map's marker, because
            // addLocationsToMap clears both maps first.
            addLocationsToMap(BankLocation.NO_BANK_LOCATION_SELECTED_POSITION);
            layoutLinks.setVisibility(View.VISIBLE);
            layoutSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            layoutLocationInfo.setVisibility(View.VISIBLE);
            layoutFilterSearch.setVisibility(View.VISIBLE);
        }
        // A null location sends the main map back to the default or current position.
        moveCameraToLocation(location);
    }

    /**
     * With a location, both maps move there at the selection zoom; with null, only the main map
     * moves, back to cameraUpdateLocation and cameraUpdateZoom.
     */
    private void moveCameraToLocation(BankLocation location) {
        if (location != null) {
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(LOCATION_SELECTED_ZOOM);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(
                    location.getLatitude(), location.getLongitude()));

            mMap.moveCamera(cameraUpdate);
            mMap.animateCamera(zoom);

            selectedItemMap.moveCamera(cameraUpdate);
            selectedItemMap.animateCamera(zoom);
        } else {
            mMap.moveCamera(cameraUpdateLocation);
            mMap.animateCamera(cameraUpdateZoom);
        }
    }

    /*
     * Called when the fragment is no longer visible. Stop updates and disconnect.
     */
    @Override
    public void onStop() {
        // If the client exists
        if (mLocationClient != null) {
            // Removing updates needs a connected client, so it is skipped when the client is not
            // connected.
            if (mLocationClient.isConnected()) {
                stopPeriodicUpdates();
            }
            // Disconnecting here pairs with the connect in onStart.
            mLocationClient.disconnect();
        }
        super.onStop();
    }

    /*
     * Called when the fragment goes into the background.
     */
    @Override
    public void onPause() {
        // Save the current setting for updates
        mEditor.putBoolean("com.example.android.location.KEY_UPDATES_REQUESTED", mUpdatesRequested);
        // commit writes synchronously, so the saved flag is in place before the fragment goes
        // further into the background.
        mEditor.commit();

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the client exists, connect it
        if (mLocationClient != null) {
            // The client exists only after initializePage took its granted branch; before that,
            // connecting is left to the map-ready gate.
            mLocationClient.connect();
        }
    }

    /*
     * Called when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // On the first run the key is missing, so false is stored as the default.
        if (mPrefs.contains("com.example.android.location.KEY_UPDATES_REQUESTED")) {
            mUpdatesRequested = mPrefs.getBoolean("com.example.android.location.KEY_UPDATES_REQUESTED", false);
        } else {
            mEditor.putBoolean("com.example.android.location.KEY_UPDATES_REQUESTED", false);
            mEditor.commit();
        }

        // Set when the user was sent to location settings; on return the page setup runs again and
        // connects the new client.
        if (reloadPageOnResume) {
            reloadPageOnResume = false;
            initializePage();
            if (mLocationClient != null) {
                mLocationClient.connect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9000 is the one passed by onConnectionFailed and showErrorDialog, so only
        // their results update the connection labels.
        switch (requestCode) {
            // If the request code matches the code sent in onConnectionFailed
            case 9000:

                switch (resultCode) {
                    // If Google Play services resolved the problem
                    case Activity.RESULT_OK:
                        Log.d("LocationSample",
                                getString(R.string.resolved));
                        mConnectionState.setText(R.string.connected);
                        mConnectionStatus.setText(R.string.resolved);
                        break;
                    // If any other result was returned by Google Play services
                    default:
                        Log.d("LocationSample",
                                getString(R.string.no_resolution));
                        mConnectionState.setText(R.string.disconnected);
                        mConnectionStatus.setText(R.string.no_resolution);

                        break;
                }
                break;
            default:
                Log.d("LocationSample",
                        getString(R.string.unknown_activity_request_code,
                                requestCode));
                break;
        }
    }

    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean servicesConnected() {

        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // In debug mode, log the status
            Log.d("LocationSample", getString(R.string.play_services_available));

            // Continue
            return true;

            // Google Play services was not available for some reason
        } else {
            // Display an error dialog
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);
            // The error dialog may be null; then false is returned without showing anything.
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                errorFragment.show(getChildFragmentManager(), "LocationSample");
            }
            return false;
        }
    }

    /**
     * Look up the address of the last known location in the background.
     */
    public void getAddress(View v) {

        // A Geocoder is needed to turn the location into an address
        if (!Geocoder.isPresent()) {
            // Reverse geocoding needs a Geocoder backend; without one the user gets a toast and no
            // task is started.
            Toast.makeText(getActivity(), R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
            return;
        }

        // The last known location is taken after the Play services check; the progress indicator
        // shown here is hidden by GetAddressTask.onPostExecute.
        if (servicesConnected()) {
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

            // Turn on the progress bar
            mActivityIndicator.setVisibility(View.VISIBLE);

            new GetAddressTask(getActivity()).execute(currentLocation);
        }
    }

    /**
     * The flag is set before the services check, so it is saved in onPause and honoured by
     * onConnected even when updates cannot start yet.
     */
    public void startUpdates(View v) {
        mUpdatesRequested = true;

        if (servicesConnected()) {
            startPeriodicUpdates();
        }
    }

    /**
     * Clearing the flag also stops onConnected from restarting updates after the next connection.
     */
    public void stopUpdates(View v) {
        mUpdatesRequested = false;

        if (servicesConnected()) {
            stopPeriodicUpdates();
        }
    }

    /**
     * A subclass of AsyncTask that calls getFromLocation() in the
     * background. The class definition has these generic types:
     * Location - A {@link android.location.Location} object containing the current location,
     * passed as the input parameter to doInBackground()
     * Void     - indicates that progress units are not used by this subclass
     * String   - An address passed to onPostExecute()
     */
    protected class GetAddressTask extends AsyncTask<Location, Void, String> {

        // Store the context passed to the AsyncTask
        Context localContext;

        /**
         * Reverse-geocodes one Location into at most one address; the street part is used only
         * when getMaxAddressLineIndex() is above 0, so an address whose only line is index 0 shows
         * an empty street part.
         */
        public GetAddressTask(Context context) {

            // Required by the semantics of AsyncTask
            super();

            // Set a Context for the background task
            localContext = context;
        }

        /**
         * Get a geocoding service instance, pass latitude and longitude to it, format the returned
         * address, and return the address to the UI thread.
         */
        @Override
        protected String doInBackground(Location... params) {
            /*
             * Get a new geocoding service instance, set for localized addresses.
             */
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

            // Get the current location from the input parameter list
            Location location = params[0];

            // Create a list to contain the result address
            List<Address> addresses = null;

            // Try to get an address for the current location. Catch IO or network problems.
            try {

                /*
                 * Call the synchronous getFromLocation() method with the latitude and
                 * longitude of the current location. Return at most 1 address.
                 */
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1
                );

                // Catch network or other I/O problems
            } catch (IOException exception1) {

                // Log an error and return an error message
                Log.e("LocationSample", getString(R.string.IO_Exception_getFromLocation));

                // print the stack trace
                exception1.printStackTrace();

                // Return an error message
                return (getString(R.string.IO_Exception_getFromLocation));

                // Catch incorrect latitude or longitude values
            } catch (IllegalArgumentException exception2) {

                // Construct a message containing the invalid arguments
                String errorString = getString(
                        R.string.illegal_argument_exception,
                        location.getLatitude(),
                        location.getLongitude()
                );
                // Log the error and print the stack trace
                Log.e("LocationSample", errorString);
                // Invalid coordinates produce a message that includes the latitude and longitude,
                // which is shown in place of an address.
                exception2.printStackTrace();

                return errorString;
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {

                // Get the first address
                Address address = addresses.get(0);
                /*
                 * Format the first line of address (if available),
                 * city, and country name.
                 */
                String addressText = getString(R.string.address_output_string,
                        // If there's a street address, add it
                        address.getMaxAddressLineIndex() > 0 ?
                                address.getAddressLine(0) : "",
                        // Locality is usually a city
                        address.getLocality(),
                        // The country of the address
                        address.getCountryName()
                );
                // Return the text
                return addressText;

                // If there aren't any addresses, post a message
            } else {
                // Reached when the geocoder returns null or an empty list.
                return getString(R.string.no_address_found);
            }
        }

        /**
         * A method that's called once doInBackground() completes. Set the text of the
         * UI element that displays the address. This method runs on the UI thread.
         */
        @Override
        protected void onPostExecute(String address) {

            // Turn off the progress bar
            mActivityIndicator.setVisibility(View.GONE);

            // Set the address in the UI
            mAddress.setText(address);
        }
    }

    /**
     * Called by Location Services if the connection to the
     * location client is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
        // The client reconnects immediately, and onConnected then runs its camera move and fetch
        // again.
        Log.i("TAG", "Connection suspended");
        mLocationClient.connect();
    }

    /**
     * Report location updates to the UI.
     *
     * @param location The updated location.
     */
    @Override
    public void onLocationChanged(Location location) {

        // In the UI, set the latitude and longitude to the value received
        mConnectionStatus.setText(R.string.location_updated);
        // LocationUtils.getLatLng formats the new coordinates for the lat/lng label.
        mLatLng.setText(LocationUtils.getLatLng(getActivity(), location));
    }

    /**
     * In response to a request to start updates, send a request
     * to Location Services
     */
    private void startPeriodicUpdates() {

        // Needs a connected client; updates arrive in onLocationChanged at the intervals set in
        // mLocationRequest.
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        mConnectionState.setText(R.string.location_requested);
    }

    /**
     * In response to a request to stop updates, send a request to
     * Location Services
     */
    private void stopPeriodicUpdates() {

        // Removes this fragment as listener; onStop calls it only while the client is connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        mConnectionState.setText(R.string.location_updates_stopped);
    }

    /**
     * Show a dialog returned by Google Play services for the
     * connection error code
     *
     * @param errorCode An error code returned from onConnectionFailed
     */
    private void showErrorDialog(int errorCode) {

        // Request code 9000 routes any resolution result back to onActivityResult.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 9000);

        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errorDialog);
            errorFragment.show(getChildFragmentManager(), "LocationSample");
        }
    }

    /**
     * Define a DialogFragment to display the error dialog generated in
     * showErrorDialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog;

        /**
         * Default constructor. Sets the dialog field to null
         */
        public ErrorDialogFragment() {
            // A DialogFragment subclass needs a public no-argument constructor; the dialog is
            // supplied afterwards with setDialog.
            super();
            mDialog = null;
        }

        /**
         * Set the dialog to display
         *
         * @param dialog An error dialog
         */
        public void setDialog(Dialog dialog) {
            // Must be called before show, since onCreateDialog returns whatever is stored here.
            mDialog = dialog;
        }

        /**
         * This method must return a Dialog to the DialogFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns the stored dialog from Google Play services instead of building a new one.
            return mDialog;
        }
    }

    /**
     * Runs a server search for one keyword around myPosition; results are collected off the UI
     * thread and copied into the adapter's list only if this task is still the current search.
     */
    private class SearchLocationsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Private to the task, so the background thread never touches the list the adapter shows.
         */
        private final ArrayList<BankLocation> results = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            // The progress bar replaces the search icon while the request runs.
            progressBarSearchLocation.setVisibility(View.VISIBLE);
            imgSearchIcon.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String searchKeyWord = strings[0];
            try {
                // TYPE_SEARCH with myPosition and the keyword selects what the server returns.
                JSONObject returnObject = ServerCommunication.fetchBankLocations(getActivity(),
                        app, BankLocation.TYPE_SEARCH, myPosition.latitude, myPosition.longitude, searchKeyWord);
                // Only status 1 is read as success; any other status leaves results empty.
                int resultCode = returnObject.getInt("status");
                if (resultCode == 1) {
                    JSONArray jsonArray = returnObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject tempObject = jsonArray.getJSONObject(i);
                            // Keys "1" to "9" map in order to ID, type, name, area, latitude,
                            // longitude, phone, email and physical address; an entry missing a key
                            // is logged and skipped.
                            long locationID = tempObject.getLong("1");
                            int type = tempObject.getInt("2");
                            String name = tempObject.getString("3");
                            String location = tempObject.getString("4");
                            double latitude = tempObject.getDouble("5");
                            double longitude = tempObject.getDouble("6");
                            String phoneNumber = tempObject.getString("7");
                            String email = tempObject.getString("8");
                            String physicalAddress = tempObject.getString("9");

                            BankLocation bankLocation = new BankLocation(locationID, type, name, location,
                                    latitude, longitude, phoneNumber, email, physicalAddress);

                            // Results are collected here and copied to the list the adapter
                            // shows on the UI thread.
                            results.add(bankLocation);
                        } catch (JSONException e) {
                            //Error
                            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            // The Boolean result is null on every path; onPostExecute decides from results alone.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // A newer search, or an emptied box, replaces this one and its results are dropped.
            if (this != currentSearchTask) {
                // The progress bar is hidden here only when the box was emptied; otherwise the
                // newer task still running owns it.
                if (currentSearchTask == null) {
                    progressBarSearchLocation.setVisibility(View.GONE);
                }
                return;
            }
            // An empty result hides the list, so no blank list is left covering the map.
            progressBarSearchLocation.setVisibility(View.GONE);
            imgCancelFilter.setVisibility(View.VISIBLE);
            bankLocationsList.clear();
            bankLocationsList.addAll(results);
            if (!bankLocationsList.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
            bankLocationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without the call permission it only requests it; the permission result handler then calls
     * this method again, using the number already stored.
     */
    private void callBank() {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted; request the permission
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PERMISSIONS_REQUEST_CODE);

            } else {
                // Permission has already been granted
                if (phoneNumberToCall != null) {
                    // ACTION_CALL dials straight away, which is why the CALL_PHONE permission is
                    // needed.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumberToCall));
                    startActivity(intent);
                }
            }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation steps back one level: from the search list to the map, from a selected
        // location to the overview, and from the overview out of the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (listView.getVisibility() == View.VISIBLE) {
                    showList(false);
                } else if (layoutLinks.getVisibility() == View.GONE) {
                    showSelectedLocation(false, null);
                } else {
                    getActivity().finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the nearest locations when requested; if that leaves bankLocations empty, a full load
     * from the server is started.
     */
    private void fetchLocations() {
        goHomeOnBackFromItemView = false;
        initializeNearestLocation();
        // fetch banks
        if (bankLocations.isEmpty()) {
            try {
                // Any progress dialog still showing is closed before the task shows its own; an
                // exception during this is ignored.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            new FetchLocationsTask().execute();
        }
    }

    /**
     * The route must have at least one point, because LatLngBounds.Builder.build needs at least
     * one included point.
     */
    private void adjustZoomToFitPolyLine(PolylineOptions lineOptions) {
        List<LatLng> points = lineOptions.getPoints();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        // 50 pixels of padding keep the route ends away from the map's edges.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
        selectedItemMap.moveCamera(cameraUpdate);
    }

    /**
     * Loads all locations around myPosition, then shows branches on the map and reports an empty
     * result to the user.
     */
    private class FetchLocationsTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Clearing on the UI thread before the background step starts means the list only
            // holds this fetch's results.
            bankLocationsOriginalList.clear();
            // The loading dialog is skipped when the nearest-location view asked for this fetch.
            if (!showNearestLocation) {
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
            // Reset so later fetches show the dialog and no longer use the nearest list.
            showNearestLocation = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // TYPE_ALL with an empty keyword asks for every location near myPosition.
                JSONObject returnObject = ServerCommunication.fetchBankLocations(getActivity(),
                        app, BankLocation.TYPE_ALL, myPosition.latitude, myPosition.longitude, "");
                int resultCode = returnObject.getInt("status");
                if (resultCode == 1) {
                    JSONArray jsonArray = returnObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject tempObject = jsonArray.getJSONObject(i);
                            long locationID = tempObject.getLong("1");
                            int type = tempObject.getInt("2");
                            String name = tempObject.getString("3");
                            String location = tempObject.getString("4");
                            double latitude = tempObject.getDouble("5");
                            double longitude = tempObject.getDouble("6");
                            String phoneNumber = tempObject.getString("7");
                            String email = tempObject.getString("8");
                            String physicalAddress = tempObject.getString("9");

                            BankLocation bankLocation = new BankLocation(locationID, type, name, location,
                                    latitude, longitude, phoneNumber, email, physicalAddress);
                            // Entries are added from the background thread; the UI reads the list
                            // only after onPostExecute.
                            bankLocationsOriginalList.add(bankLocation);
                        } catch (JSONException e) {
                            //Error
                            Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The fetch always shows branches first, with the Branches link highlighted and no
                // marker selected.
                setMapEventListeners();
                initializeBankLocations(BankLocation.TYPE_BRANCHES);
                addLocationsToMap(BankLocation.NO_BANK_LOCATION_SELECTED_POSITION);
                // The camera is recentred only while the client is connected, since the last
                // location comes from it.
                if (mLocationClient != null && mLocationClient.isConnected()) {
                    moveToCurrentLocation();
                }
                // An empty result can mean a failed request or bad data, so the user sees one
                // apology dialog and the search box and info panel are hidden.
                if (bankLocationsOriginalList.isEmpty()) {
                    resultDialog = new AlertDialog.Builder(getActivity()).create();
                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage("We experienced a problem while fetching ATMS and branches");
                    resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resultDialog.dismiss();
                        }
                    });
                    resultDialog.show();
                    layoutFilterSearch.setVisibility(View.GONE);
                    layoutLocationInfo.setVisibility(View.GONE);
                } else {
                    layoutLocationInfo.setVisibility(View.VISIBLE);
                    layoutFilterSearch.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }
        }
    }

    private void setupDeepLinkListener() {
        GoogleApiClient apiClient;
        apiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity(), this)
                .addApi(AppInvite.API).build();

        AppInvite.AppInviteApi.getInvitation(apiClient, getActivity(), false).setResultCallback(
                new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                        Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                    }
                });
    }

    /**
     * Builds a centred custom dialog without background dimming; it explains why location is
     * needed and offers TURN ON or CANCEL.
     */
    private void showTurnOnLocationDialog() {
        //custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialog_view, null);

        TextView title = (TextView) promptsView.findViewById(R.id.title);
        TextView summary = (TextView) promptsView.findViewById(R.id.summary);
        TextView actionOk = (TextView) promptsView.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) promptsView.findViewById(R.id.action_cancel);

        RelativeLayout linkActionOK = (RelativeLayout) promptsView.findViewById(R.id.link_action_ok);
        RelativeLayout linkActionCancel = (RelativeLayout) promptsView.findViewById(R.id.link_action_cancel);

        String message = "To see nearby branches, ATMs and MTAANI agents, turn on location";
        // The message goes through the application's HTML styling before it is set on the summary
        // view.
        Spanned spanned = MyApplication.getStyledTextFromHtml(message);
        summary.setText(spanned);
        title.setText("Turn On Location");
        actionOk.setText("TURN ON");
        actionCancel.setText("CANCEL");
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        actionOk.setTypeface(tf);
        actionCancel.setTypeface(tf);
        summary.setLineSpacing(0, 1.3f);
        builder.setView(promptsView);

        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        // Centring is applied through the window's layout params, and FLAG_DIM_BEHIND is cleared
        // so the page behind stays undimmed.
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.clearFlags(flags);
        // Back or a tap outside only dismisses the dialog, unlike the CANCEL button, which also
        // closes the activity.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        linkActionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                // The dialog is dismissed first, so it is not left open on return from settings,
                // where onResume rebuilds the page.
                openLocationSettingsActivity();
            }
        });

        linkActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                // Declining to turn on location closes the activity, since the page cannot work
                // without it.
                getActivity().finish();
            }
        });

        resultDialog.show();
    }

    private void openLocationSettingsActivity() {
        // Armed before leaving, so onResume re-runs the setup once the user returns from settings.
        reloadPageOnResume = true;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty result array means the request was cancelled and is treated like a denial,
            // which closes the activity.
            case REQUEST_LOCATION_PERMISSIONS_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, proceed to the normal flow

                    initializePage();
                    // initializePage builds the client only when location services are on, so the
                    // connect is guarded.
                    if (mLocationClient != null) {
                        mLocationClient.connect();
                    }
                } else {
                    // permission denied
                    getActivity().finish();
                }
                return;
            }

            // After a grant the call goes ahead with the number stored earlier; a denial does
            // nothing.
            case CALL_PERMISSIONS_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted: place the call the user asked for
                    callBank();
                } else {
                    // permission denied
                    return;
                }
                return;
            }
        }
    }

    /**
     * Order matters: updates restart if wanted, the maps centre on the last location, then
     * locations are fetched around myPosition as just updated.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mConnectionStatus.setText(R.string.connected);
        if (mUpdatesRequested) {
            startPeriodicUpdates();
        }
        moveToCurrentLocation();
        fetchLocations();
    }

    public void onDisconnected() {
        // Display the connection status
        mConnectionStatus.setText(R.string.disconnected);
    }

    /**
     * A resolvable failure starts Play services' resolution screen with request code 9000;
     * otherwise the error dialog is shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {

            try {

                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), 9000);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {

            // If no resolution is available, display a dialog to the user with the error.
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    /**
     * Stores the main map, then counts toward the two callbacks needed before page setup.
     */
    public OnMapReadyCallback onMapReadyCallback1() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.e(">>>>>", ">>>>>>>loc 1");
                mMap = googleMap;
                checkIfInitializePage();
            }
        };
    }

    /**
     * Stores the panel map, then counts toward the two callbacks needed before page setup.
     */
    public OnMapReadyCallback onMapReadyCallback2() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.e(">>>>>", ">>>>>>>loc 2");
                selectedItemMap = googleMap;
                checkIfInitializePage();
            }
        };
    }

    // The page is initialized once both maps are ready
    private void checkIfInitializePage() {
        // Example: the first ready map makes the count 1 and nothing happens; the second makes it
        // 2, resets it to 0 and runs the setup, whichever map arrived first.
        callbackCount++;
        if (callbackCount == 2) {
            callbackCount = 0;
            initializePage();
            // The client exists only when initializePage took its granted branch, so permission
            // and location-off paths skip the connect.
            if (mLocationClient != null) {
                mLocationClient.connect();
            }
        }
    }
}
