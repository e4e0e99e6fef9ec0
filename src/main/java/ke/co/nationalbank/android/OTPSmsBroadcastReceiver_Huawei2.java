/*
 * Broadcast receiver whose onReceive returns at once, doing nothing with the delivered context or
 * intent.
 */
package ke.co.nationalbank.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OTPSmsBroadcastReceiver_Huawei2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
