/*
 * Shows the welcome screen, styles its text and waits for a tap on the skip layout. The tap resets
 * activation-related static flags on ActivationFragment and opens the loading screen that suits
 * the device's services. Back hides the task instead of closing the screen.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity {
    private LinearLayout start;

    Typeface tf;
    private TextView txt1, txt2, txt4;
    private SharedPreferences retrievedsettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_background_original));

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        txt4 = (TextView) findViewById(R.id.txt4);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt4.setTypeface(tf);
        txt2.setTypeface(tf);
        txt4.setLineSpacing(0.0f, 0.95f);
        txt2.setLineSpacing(0.0f, 0.95f);
        txt4.setLetterSpacing(0.15f);
        txt1.setLetterSpacing(0.15f);
        txt4.setText("Welcome to our  \nmobile experience");

        start=(LinearLayout)findViewById(R.id.skip);
        retrievedsettings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", MODE_PRIVATE);
        final boolean welcomeScreenPreviouslyShown = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Static state on ActivationFragment is reset before moving on. The sent-request
                // flag is restored from preferences, so a request sent in an earlier session is
                // still remembered.
                ActivationFragment.profileFetchedBySmsReceiver = false;
                ActivationFragment.forceChangePin = false;
                ActivationFragment.activationRequestAlreadySent = retrievedsettings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);

                displayFirstTimeScreens();

            }
        });

    }

    private void displayFirstTimeScreens(){
        // Uses LoadingActivity when Google Play services are available, and LoadingActivity_Huawei
        // otherwise.
        if(Utils.isGmsAvailable(this)){
            startActivity(new Intent(IntroActivity.this, LoadingActivity.class));
        }else{
            startActivity(new Intent(IntroActivity.this, LoadingActivity_Huawei.class));
        }
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) sends the whole app to the background and keeps this activity
        // alive, so back never finishes the screen or reveals one beneath it.
        moveTaskToBack(true);
    }

}
