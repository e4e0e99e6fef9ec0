/*
 * Android service whose creation builds a 30-second countdown that logs every one-second tick.
 * When the countdown finishes, it overwrites the PIN on the application's getUser_2 object and
 * stops the service. The timer is held in a public static field and is reached as
 * ResetPinTimer.timer. Building the timer does not start it; that takes a call to start().
 */
package com.evlenor.timer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import ke.co.nationalbank.android.MyApplication;

public class ResetPinTimer extends Service {

    private MyApplication app;
    public static CountDownTimer timer;

    public void onCreate() {
        // The application object is read before the timer exists so that onFinish can reach it.
        app = (MyApplication) getApplication();

        super.onCreate();

        // Clears the user's PIN once 30 seconds have passed
        timer = new CountDownTimer(1000 * 30, 1000) {
            @Override
            public void onTick(long l) {
                Log.i(">>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>Service Started");
            }

            @Override
            public void onFinish() {
                Log.v(">>>>>>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>Call Logout by Service");
                app.getUser_2().setPin("");
                stopSelf();
            }
        };
    }

    /**
     * All three keys are written through one editor and saved together by commit, which writes
     * synchronously.
     */
    private void persistEvents(final String eventJSON,
        final String notificationType) {
        final SharedPreferences preferences = getSharedPreferences("demoEVLENORNationalBankMeBankPrefs",
            Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("GCM_EVENTS_JSON", eventJSON);
        editor.putBoolean("GCM_FETCH_EVENTS_JSON", true);
        editor.putString("GCM_NOTIFICATION_TYPE", notificationType);
        editor.commit();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }
}
