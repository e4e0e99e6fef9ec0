/*
 * Intercepts GoogleApiClient.Builder so that a builder given LocationServices.API builds
 * FusedLocation.Client, while builders for other APIs build the library's own client. Every
 * addApi, addConnectionCallbacks and addOnConnectionFailedListener call is recorded here and also
 * forwarded to the real builder, so either result can come out of build(). Callbacks must be added
 * before build(), since only those recorded by then are passed to the client.
 */
package ke.co.nationalbank.android.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part: Play services' fused location provider. A client built for
 * LocationServices.API is a client of the device's provider (FusedLocation) and connects at once;
 * clients of other APIs are built as the library builds them.
 */
@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder real;
    /**
     * Set once any added API is LocationServices.API and never cleared, since '|=' keeps it true.
     */
    private boolean location;
    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<GoogleApiClient.OnConnectionFailedListener> failedListeners = new ArrayList<>();

    @Implementation
    protected GoogleApiClient.Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
        location |= api == LocationServices.API;
        // Forwarded through the reflector's direct call so the real builder records the API
        // without re-entering this method.
        return reflector(BuilderReflector.class, real).addApi(api);
    }

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
        callbacks.add(listener);
        return reflector(BuilderReflector.class, real).addConnectionCallbacks(listener);
    }

    @Implementation
    protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
        failedListeners.add(listener);
        return reflector(BuilderReflector.class, real).addOnConnectionFailedListener(listener);
    }

    @Implementation
    protected GoogleApiClient build() {
        if (!location) {
            return reflector(BuilderReflector.class, real).build();
        }
        // The library builder is not built here; the client gets only the callbacks recorded
        // above.
        return new FusedLocation.Client(callbacks);
    }

    @ForType(GoogleApiClient.Builder.class)
    interface BuilderReflector {
        @Direct
        GoogleApiClient.Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api);

        @Direct
        GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener);

        @Direct
        GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener);

        @Direct
        GoogleApiClient build();
    }
}
