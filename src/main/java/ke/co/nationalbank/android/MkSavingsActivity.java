/*
 * Opens a savings screen whose layout and title depend on the static
 * MkSavingsFragment.serviceCode, read once when the activity is created. "MKTST" and "MKTSA" use
 * the wu_receive_activity layout, while "MKFST" and every other code use balance_activity. The
 * toolbar and status bar are themed blue in every case. An MkSavingsFragment is placed in the
 * holder on first creation, and up finishes the activity.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class MkSavingsActivity extends AppCompatActivity {

    public static int currentDrawerPosition = 0;

    private ActionBar actionBar;
    private ArrayList<String> spinnerOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int contentViewId;
        int primaryColor;
        int secColor;
        String title;

        // serviceCode must be non-null, since equals is called on it; any unmatched code reaches
        // the last branch and is titled "Open Fixed Savings Account".
        if (MkSavingsFragment.serviceCode.equals("MKTST")) {
            contentViewId = R.layout.wu_receive_activity;
            primaryColor =  R.color.client_default_color;
            secColor =  R.color.client_default_color_darker;

            title = "Save Towards Target";
        }

        else if (MkSavingsFragment.serviceCode.equals("MKFST")) {
            contentViewId = R.layout.balance_activity;
            primaryColor =  R.color.client_default_color;
            secColor =  R.color.client_default_color_darker;
            title = "Save";
        }
        else if (MkSavingsFragment.serviceCode.equals("MKTSA")) {
            contentViewId = R.layout.wu_receive_activity;
            primaryColor =  R.color.button_color_4;
            secColor =  R.color.button_color_4_darker;

            title = "Open Target Savings Account";
        }
        else {
            contentViewId = R.layout.balance_activity;
            primaryColor =  R.color.button_color_4;
            secColor =  R.color.button_color_4_darker;

            title = "Open Fixed Savings Account";
        }

        // The toolbar and status bar take these colours whatever the service code is.
        int themeColor =  R.color.theme_color_blue;
        int darkerColor = R.color.theme_color_blue_darker;

            /*
            Set up the UI
             */
        // Enable the flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which is
        // why the flag is added first; both need API 21.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, darkerColor));

        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // Whichever layout is chosen must contain toolbar, toolbar_title and fragment_holder,
        // which are looked up below.
        setContentView(contentViewId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setTypeface(typefaceLight);
        toolbar.setBackgroundResource(themeColor);
        txtTitle.setText(title);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            MkSavingsFragment fragment = MkSavingsFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The up arrow just closes this screen.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
