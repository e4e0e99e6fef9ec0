/*
 * Hosts the airtime screen: a toolbar whose title depends on AirtimeFragment.payViaSimbaPoints, a
 * confirm screen exposed through a static field, and an AirtimeFragment in fragment_holder.
 * checkForContactsPermission opens contacts through the fragment at once when READ_CONTACTS is
 * held. Otherwise it requests the permission and opens contacts from the callback if it is
 * granted. Back and up both finish the activity; back also hides the confirm screen first.
 */
package ke.co.nationalbank.android;

import android.Manifest;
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

import java.util.ArrayList;

public class AirtimeActivity extends AppCompatActivity {

    public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;
    private ActionBar actionBar;
    private AirtimeFragment fragment;
    private MyApplication app;
    /**
     * Static, so other classes can reach the confirm overlay without a reference to this activity;
     * onDestroy clears it.
     */
    public static LinearLayout confirmScreen;
    public static int currentDrawerPosition = 0;
    public static boolean userInteration = false;
    private ArrayList<String> spinnerOptions = new ArrayList<String>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.title_background_original));
        setContentView(R.layout.airtime_activity);

        Typeface titleTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(titleTypeface);
        // The flag is read once in onCreate, so it must be set before the activity starts.
        if (AirtimeFragment.payViaSimbaPoints) {
            mTitle.setText("Redeem Airtime");
        } else {
            mTitle.setText("NAT MOBILE");
        }
        mTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP tints the arrow's opaque pixels black and keeps its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
        confirmScreen = (LinearLayout) findViewById(R.id.confirmScreen);


        // A restored instance reuses the fragment the manager re-added instead of committing a
        // second one.
        if (savedInstanceState == null) {
            fragment = AirtimeFragment.create();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (AirtimeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points at this activity's view, so a newer instance
        // that has already replaced it keeps its own.
        if (confirmScreen != null && confirmScreen == findViewById(R.id.confirmScreen)) {
            confirmScreen = null;
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back skips the default handling: it hides the confirm screen and finishes directly.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        confirmScreen.setVisibility(View.GONE);
        finish();
    }

    public void checkForContactsPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
        } else {
            fragment.setAirtimeOtherAndOpenContacts();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE: {
                // On a denial nothing happens; the contacts picker opens only after a grant.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragment.setAirtimeOtherAndOpenContacts();
                }
                return;
            }
        }
    }
}
