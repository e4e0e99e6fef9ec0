/*
 * When a map marker's info window is clicked, looks up the marker's mortgage in the owning
 * fragment's eventsMap, stores it in DestinationDetailsActivity.currentMortgage, and then starts
 * that activity. The static field is set before the start so that it is ready when the new screen
 * reads it; a marker with no entry stores null.
 */
package ke.co.nationalbank.android;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
	final DestinationMapFragment owner;

	MapInfoWindowClickListener(DestinationMapFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		DestinationDetailsActivity.currentMortgage = owner.eventsMap.get(marker);
		Intent intent = new Intent(owner.getActivity(), DestinationDetailsActivity.class);
		owner.startActivity(intent);
	}

}
