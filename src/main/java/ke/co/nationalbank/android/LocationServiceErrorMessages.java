package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;

/**
 * Turns Google Play services ConnectionResult codes into user-facing messages taken from the app's
 * string resources.
 */
public class LocationServiceErrorMessages {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private LocationServiceErrorMessages() {
    }

    /**
     * Needs a non-null context, because its Resources supply every returned string. Codes without
     * their own case, including success, get the generic unknown-error text.
     */
    public static String getErrorString(Context context, int errorCode) {
        String errorString;
        Resources resources = context.getResources();
        switch (errorCode) {
            case ConnectionResult.DEVELOPER_ERROR:
                // The application is misconfigured. This error is not recoverable and will be caused by bugs in your application's code.
                errorString = resources.getString(R.string.connection_error_misconfigured);
                break;
            case ConnectionResult.INTERNAL_ERROR:
                // An internal Google Play services error occurred. connect() may be called again to try to recover from the error.
                errorString = resources.getString(R.string.connection_error_internal);
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                // You attempted to connect to the service with an invalid account name specified.
                errorString = resources.getString(R.string.connection_error_invalid_account);
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                // The application is not licensed to the user.
                errorString = resources.getString(R.string.connection_error_license_check_failed);
                break;
            case ConnectionResult.NETWORK_ERROR:
                // A network error occurred. Retrying should resolve the problem.
                errorString = resources.getString(R.string.connection_error_network);
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                // You needed to resolve an error that occurred. A non-null PendingIntent is returned through getResolution() that you can use to resolve
                // the issue.
                errorString = resources.getString(R.string.connection_error_needs_resolution);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                // The installed version of Google Play services has been disabled on this device.
                errorString = resources.getString(R.string.connection_error_disabled);
                break;
            case ConnectionResult.SERVICE_INVALID:
                // The version of the Google Play services installed on this device is not authentic.
                errorString = resources.getString(R.string.connection_error_invalid);
                break;
            case ConnectionResult.SERVICE_MISSING:
                // Google Play services is missing on this device. The desired service may still be available for connection, use
                // getServiceErrorDialog(int, Activity, int) to handle this situation.
                errorString = resources.getString(R.string.connection_error_missing);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // The installed version of Google Play services is out of date.
                errorString = resources.getString(R.string.connection_error_outdated);
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                // You attempted to connect to the service but you are not signed in. You should call startResolutionForResult(Activity, int) to resolve
                // this error.
                errorString = resources.getString(R.string.connection_error_sign_in_required);
                break;
            // Every code not matched above ends here, so a caller always gets some message to show
            // and needs no fallback of its own.
            default:
                errorString = resources.getString(R.string.connection_error_unknown);
                break;
        }
        return errorString;
    }
}
