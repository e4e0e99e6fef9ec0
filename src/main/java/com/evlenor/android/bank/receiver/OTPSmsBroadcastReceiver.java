/*
 * Receives the SMS Retriever broadcast from Google Play services. On success it passes the message
 * text to SMSReceiverUtils, the same handler IncomingSms uses when Play services is older or
 * missing. Timeouts and any other status codes are ignored.
 */
package com.evlenor.android.bank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class OTPSmsBroadcastReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent receivedIntent) {
        receivedIntent.setClassName("com.evlenor.android.bank.receiver",
                "com.evlenor.android.bank.receiver.OTPSmsBroadcastReceiver");
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(receivedIntent.getAction())) {
            Bundle extras = receivedIntent.getExtras();
            // The extras must carry a Status, since the switch below dereferences it and nothing
            // here catches the failure.
            Status status = (Status)extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

            Log.e(">>>>>>>> NBK", ">>>>>>> Google OTP status::::: "+ status);
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    
                	// Get SMS message contents
                    String otp = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    Log.e(">>>>>>>>>>>>>>>", ">>>>>>> Google OTP received");
                    SMSReceiverUtils.retrieveAndSendSmsBroadcast(context, otp);
                    break;
                // A timeout means no matching SMS arrived while the retriever was waiting, so
                // nothing is done.
                case CommonStatusCodes.TIMEOUT:
                    break;
            }
        }
    }
	
}
