package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A simple subclass of {@link com.google.android.gms.maps.SupportMapFragment}.
 */
public class CustomMapFragment extends SupportMapFragment {
	private static final String LOG_TAG = "CustomMapFragment";

	public static CustomMapFragment newInstance() {
		return new CustomMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mapView = super.onCreateView(inflater, container,
				savedInstanceState);
		// Notifies a parent fragment that implements OnMapReadyListener once the map of each created
		// view is ready. A map with no such parent gets no callback.
		final Fragment parent = getParentFragment();
		if (parent != null && parent instanceof OnMapReadyListener) {
			getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					((OnMapReadyListener) parent).onMapReady();
				}
			});
		}
		return mapView;
	}

	public interface OnMapReadyListener {
		public void onMapReady();
	}

}
