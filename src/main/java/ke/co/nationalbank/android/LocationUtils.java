package ke.co.nationalbank.android;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

/**
 * Location text for the screen.
 */
public class LocationUtils {

    /**
     * The location as "latitude, longitude" in degrees, six decimals each.
     */
    public static String getLatLng(Context context, Location location) {
        return String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
    }
}
