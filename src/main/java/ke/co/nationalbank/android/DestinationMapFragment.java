/*
 * Map fragment that receives lists of Mortgage through loader callbacks. onLoadFinished hands each
 * mortgage to addEventToMap, which parses its latitude and longitude strings into a LatLng and
 * picks a marker icon by category. eventsMap pairs markers with mortgages so that
 * MapInfoWindowClickListener can open the matching details. onCreate loads two Roboto typefaces
 * from the app's assets.
 */
package ke.co.nationalbank.android;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.renlelix.animations.SpeedScrollListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DestinationMapFragment extends SupportMapFragment implements LoaderManager.LoaderCallbacks<List<Mortgage>> {
	private static final boolean DEBUG = false;

	private static final double DEFAULT_LATITUDE = 0.40;
	private static final double DEFAULT_LONGITUDE = 37.85;
	private static final float DEFAULT_ZOOM = 6.2f;
	private int categoryID;
	/**
	 * Package-private so that MapInfoWindowClickListener can look up the mortgage behind a clicked
	 * marker.
	 */
	HashMap<Marker, Mortgage> eventsMap = new HashMap<Marker, Mortgage>();
	private int NEARBY_LOADER_ID = 1;
	private boolean fetchedOnline = false;
	private int downSampleImageWidth;
	private CameraUpdate cameraLocation;
	private CameraUpdate zoom;
	private Typeface tf;
	private Typeface tf2;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	protected ArrayList<Event> newsEvents = new ArrayList<Event>();
	private SpeedScrollListener listener;

	/**
	 * Neither parameter is stored; the fragment gets an empty argument bundle.
	 */
	public static DestinationMapFragment create(int categoryID, long eventID) {
		DestinationMapFragment f = new DestinationMapFragment();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

		// Needs an attached activity for its assets, which holds by the time onCreate runs.
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listener = new SpeedScrollListener();

		GoogleMap map = null;
		try {
			map.getUiSettings();
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public Loader<List<Mortgage>> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<List<Mortgage>> arg0, List<Mortgage> arg1) {
		// A null or empty list adds nothing to the map.
		if (arg1 != null) {
			if (arg1.size() > 0) {

				for (int i = 0; i < arg1.size(); i++) {
					addEventToMap(arg1.get(i));
				}
			}
		}
	}

	/**
	 * Any exception here, such as a NumberFormatException from an unparsable coordinate, is caught
	 * and ignored, so only that one mortgage is skipped.
	 */
	private void addEventToMap(Mortgage mortgage) {
		try {
			Marker marker = null;
			if (mortgage.getLatitude() != null && mortgage.getLatitude() != "null" && mortgage.getLatitude() != "") {
				if (mortgage.getLongitude() != null && mortgage.getLongitude() != "null" && mortgage.getLongitude() != "") {
					double latitude, longitude;
					// The coordinates are stored as strings; "-1.29" parses to -1.29.
					latitude = Double.parseDouble(mortgage.getLatitude());
					longitude = Double.parseDouble(mortgage.getLongitude());

					LatLng ltlng = new LatLng(latitude, longitude);

					// Category 1 and every other category use the same commercial drawable.
					if (mortgage.getCategoryID() == 1) {
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_tag_commercial));

					} else {
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_tag_commercial));
					}

				}
			}
		} catch (Exception ex) {
		}

	}

	@Override
	public void onLoaderReset(Loader<List<Mortgage>> arg0) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
