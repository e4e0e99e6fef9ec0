/*
 * Hosts the mobile money transfer screen. It shows a white toolbar with a black title and a
 * black-tinted up arrow, places an MPESAFragment in the fragment holder, and exposes the
 * confirmation panel through the static confirmScreen. Leaving by up or back hides that panel and
 * finishes. The fragment gets READ_CONTACTS through checkForContactsPermission. Once the
 * permission is held, whether already or after the user grants it, the activity calls back into
 * the fragment to open contacts.
 */
package ke.co.nationalbank.android;

import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MPESAActivity extends AppCompatActivity {


    private ActionBar actionBar;

    public static int currentDrawerPosition;

    private MyApplication app;

    private MPESAFragment fragment;

    /**
     * Static, so other classes reach the confirmation panel without a reference to the activity;
     * it holds the view of the last instance that ran onCreate.
     */
    public static LinearLayout confirmScreen;
    /**
     * Ties the answer delivered to onRequestPermissionsResult back to the contacts request.
     */
    public static final int  PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int primary_color = R.color.nat_status_bar_color;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, primary_color));
        setContentView(R.layout.transactions_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setTextColor(getResources().getColor(R.color.nat_black_color));
        toolbar.setBackgroundResource(android.R.color.white);
        title.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_up);
        drawable.setColorFilter(getResources().getColor(R.color.nat_black_color),
                PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);

        app = (MyApplication) getApplication();

        confirmScreen = (LinearLayout)findViewById(R.id.confirmScreen);



        // A branch is chosen from the user's dialing code and MPESAFragment.mnoCode, but every
        // branch sets the same "NAT MOBILE" title.
        if (app.getUser_2().getDialingCode().equals("250")) {
            if (MPESAFragment.mnoCode == "TGO") {
                title.setText("NAT MOBILE");
            } else if (MPESAFragment.mnoCode == "28") {
                title.setText("NAT MOBILE");
            } else {
                title.setText("NAT MOBILE");
            }
        } else if (app.getUser_2().getDialingCode().equals("256")) {
            if (MPESAFragment.mnoCode == "28") {
                title.setText("NAT MOBILE");
            } else if (MPESAFragment.mnoCode == "vmcashin") {
                title.setText("NAT MOBILE");
            } else {
                title.setText("NAT MOBILE");
            }
        } else if (app.getUser_2().getDialingCode().equals("255")) {
            if (MPESAFragment.mnoCode == "amcashin") {
                title.setText("NAT MOBILE");
            } else if (MPESAFragment.mnoCode == "vmcashin") {
                title.setText("NAT MOBILE");
            } else if (MPESAFragment.mnoCode == "tpcashin") {
                title.setText("NAT MOBILE");
            } else {
                title.setText("NAT MOBILE");
            }
        } else {
            title.setText("NAT MOBILE");
        }


        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // instead of adding a second one; both permission paths below call into fragment.
        if (savedInstanceState == null) {
            fragment = MPESAFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (MPESAFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }

    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still holds this instance's panel, so a newer
        // instance created before this one is destroyed keeps its own.
        if (confirmScreen != null && confirmScreen == findViewById(R.id.confirmScreen)) {
            confirmScreen = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        closeActivity();
    }

    private void closeActivity() {

        // Reads the static field, so it needs a panel set by an onCreate and not yet cleared by
        // onDestroy.
        confirmScreen.setVisibility(View.GONE);
        finish();
    }

    public void checkForContactsPermission(){
        // If the permission is already granted, the fragment is called at once. Otherwise the
        // system dialog is shown and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, MPESAActivity.PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
        } else {
            fragment.setMPESAOtherAndOpenContacts();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        switch (requestCode) {
            case MPESAActivity.PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE:
                // Only the first result is checked, matching the single permission requested; a
                // denial or an empty result from a cancelled dialog does nothing.
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    fragment.setMPESAOtherAndOpenContacts();
                }
                break;
        }

    }
}
