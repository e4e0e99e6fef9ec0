/*
 * Converts a directions JSON response into a list of routes. Each route is one flat list of string
 * maps: for each leg, a "distance" map, then a "duration" map, then one "lat"/"lng" map for each
 * point decoded from each step's polyline. decodePoly expands the encoded polyline text into
 * coordinates. On any error, the routes finished so far are returned and the route in progress is
 * dropped.
 */
package ke.co.nationalbank.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {

	/**
	 * Parsing Directions JSON object
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();

		try {

			JSONArray jRoutes = jObject.getJSONArray("routes");
			for (int i = 0; i < jRoutes.length(); i++) {
				JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
				// A raw List lets the summary maps and the point maps share one list; callers tell
				// them apart by their keys.
				List path = new ArrayList<HashMap<String, String>>();

				for (int j = 0; j < jLegs.length(); j++) {

					// Add the distance
					JSONObject jDistance = ((JSONObject) jLegs.get(j)).getJSONObject("distance");
					HashMap<String, String> hmDistance = new HashMap<String, String>();
					hmDistance.put("distance", jDistance.getString("text"));

					// Add the duration
					JSONObject jDuration = ((JSONObject) jLegs.get(j)).getJSONObject("duration");
					HashMap<String, String> hmDuration = new HashMap<String, String>();
					hmDuration.put("duration", jDuration.getString("text"));

					// Add summary of distance and duration
					path.add(hmDistance);
					path.add(hmDuration);

					JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
					for (int k = 0; k < jSteps.length(); k++) {
						String polyline = "";
						// Reads steps[k].polyline.points; a missing key throws and ends parsing
						// through the catch blocks below.
						polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
						List<LatLng> list = decodePoly(polyline);

						for (int l = 0; l < list.size(); l++) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("lat", Double.toString((list.get(l)).latitude));
							hm.put("lng", Double.toString((list.get(l)).longitude));
							path.add(hm);
						}
					}

				}
				routes.add(path);
			}

		} catch (JSONException e) {
			// JSONException is printed and any other exception is ignored; in both cases the
			// method falls through and returns the partial list.
			e.printStackTrace();
		} catch (Exception e) {
		}

		return routes;
	}

	/**
	 * Decodes an encoded polyline string into a list of coordinates.
	 */
	private List<LatLng> decodePoly(String encoded) {

		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 gives a 5-bit chunk in its low bits, and bit 0x20 means
				// more chunks follow; the chunks are joined lowest first.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit carries the sign: a result of 4 decodes to 2, and a result of 3
			// decodes to ~1, which is -2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			// Each decoded value is a delta added to the running total, so every point is relative
			// to the one before it.
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				// If a longitude is cut off, charAt runs past the end and throws, which parse's
				// generic catch absorbs.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// Totals are stored scaled by 1E5, so a lat total of 3850000 becomes 38.5.
			LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
			poly.add(p);
		}

		return poly;
	}
}
