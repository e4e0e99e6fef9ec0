package ke.co.nationalbank.android.device;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part: Play services' fused location provider as LocationServices'
 * FusedLocationProviderClient reaches it. Its last location is the fused provider's fix
 * (FusedLocation), handed back as a finished task as the service answers.
 */
@Implements(className = "com.google.android.gms.internal.location.zzbi")
public class FusedLocationClient {

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(FusedLocation.lastFix());
    }
}
