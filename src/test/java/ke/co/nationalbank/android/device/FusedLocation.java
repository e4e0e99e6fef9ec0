/*
 * Replaces Play services' fused location provider with one that reads the newest fix from
 * Robolectric's LocationManager and pushes fixes to registered listeners. Tests call moveTo, which
 * feeds the fix to the system providers and then to every listener that requestLocationUpdates
 * added; getLastLocation answers from the same providers through lastFix. The listener list is
 * static, shared by all clients and emptied by the Robolectric resetter between tests. Client is
 * the connection object handed out for location clients: connect() reports success later on the
 * main looper, so the looper must run before onConnected fires.
 */
package ke.co.nationalbank.android.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's part: Play services' fused location provider, as the library's
 * LocationServices.FusedLocationApi reaches it. Its fix is the newest the phone's location
 * providers have (set through Robolectric's LocationManager, see moveTo); listeners get each new
 * fix. The clients it serves connect at once (Client, built by ShadowGoogleApiClientBuilder).
 */
@Implements(className = "com.google.android.gms.internal.location.zzbb")
public class FusedLocation {

    /**
     * Static because the shadowed object is created by the library; a listener registered twice is
     * called twice per fix, and removeLocationUpdates drops one occurrence.
     */
    private static final List<LocationListener> listeners = new ArrayList<>();

    /** The phone is at this place: its providers and the fused provider's listeners get the fix. */
    public static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time so lastFix, which keeps the largest time, prefers it over
        // fixes set earlier.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Location is switched on first because lastFix only asks the providers that
        // getProviders(true) reports as enabled.
        Shadows.shadowOf(manager).setLocationEnabled(true);
        Shadows.shadowOf(manager).simulateLocation(fix);
        // Iterates a copy so a listener that calls removeLocationUpdates from onLocationChanged
        // does not break the loop.
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(fix);
        }
    }

    /**
     * Run by Robolectric between tests so listeners from one test never receive the next test's
     * fixes.
     */
    @Resetter
    public static void reset() {
        listeners.clear();
    }

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        // The client argument is ignored; any client gets the same answer.
        return lastFix();
    }

    /** The newest fix of the phone's location providers, or null. */
    static Location lastFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            // Keeps the fix with the largest time; on a tie the provider listed first wins, and
            // providers with no fix are skipped, so null means none has one.
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best;
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        // The request's interval and priority are ignored: the listener only hears fixes sent by
        // moveTo.
        listeners.add(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** A client of the device's location service: connect() is answered on the main looper. */
    static final class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            // Copied so callbacks added to the builder afterwards do not reach this client;
            // register and unregister change only this copy.
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            // Posted rather than run inline so onConnected arrives after connect() returns; in a
            // paused-looper test it fires only when the main looper is idled.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Keeps a second connect() before disconnect from notifying the callbacks twice.
                if (!connected) {
                    connected = true;
                    for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                        callback.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false, even while a posted connect is still pending.
            return false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect() {
            // Connects without notifying callbacks, unlike connect().
            connected = true;
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            return callbacks.contains(listener);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.remove(listener);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
