/*
 * Hosts DepositFragment in the fragment_holder frame under a white toolbar with a black title and
 * up arrow. The layout's confirmScreen view is published through a static field, and onDestroy
 * clears that field only if it still points at this instance's view. Access to contacts goes
 * through checkForContactsPermission. It calls the fragment's setAirtimeOtherAndOpenContacts at
 * once when READ_CONTACTS is granted, or requests the permission and lets
 * onRequestPermissionsResult make the same call after a grant. Both back and up finish the
 * activity.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class DepositActivity extends AppCompatActivity {
	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
	 * must use this same value.
	 */
	public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE=7;

	private ArrayList<String> spinnerOptions = new ArrayList<String>();
	private MyApplication app;
	
	
	private ActionBar actionBar;
	/**
	 * Static, so it holds the view from the most recently created instance until that instance is destroyed.
	 */
	public static LinearLayout confirmScreen;
	public static int currentDrawerPosition;
	public static boolean userInteration;
	private DepositFragment fragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		 
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();

		Window window = getWindow();
		// The status bar colour set on the next line only takes effect while the window draws the
		// system bar backgrounds, which this flag turns on.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.title_background_original));

        setContentView(R.layout.airtime_activity);
        
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
		TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setTypeface(typeface);

        if(AirtimeFragment.payViaSimbaPoints){
            mTitle.setText("Redeem Airtime");
        } else{
            mTitle.setText("NAT MOBILE");
        }

		mTitle.setText("NAT MOBILE");
		mTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
		setSupportActionBar(toolbar);
    	
    	actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);

         // The up arrow is tinted black with SRC_ATOP so it stays visible on the white toolbar.
         Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
         upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
         actionBar.setHomeAsUpIndicator(upArrow);

        confirmScreen = (LinearLayout) findViewById(R.id.confirmScreen);
        
		// A fragment is added only on first creation. On recreation the fragment manager restores
		// the previous one, so the field is pointed at that restored instance instead of replacing
		// it with a fresh one that has lost its state.
		if (savedInstanceState == null) {
			fragment = DepositFragment.create();
       
			// Add the fragment to the 'fragment_holder' frame
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
		} else {
			fragment = (DepositFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An identity check, because a newer instance may already have stored its own view in the
		// static field; only this instance's view is cleared.
		if (confirmScreen == findViewById(R.id.confirmScreen)) {
			confirmScreen = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case android.R.id.home:
			finish();
	        return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity(){
			// Hides the confirm screen through the static field before finishing, so it relies on
			// onCreate having set it.
			confirmScreen.setVisibility(View.GONE);
            finish();

    }

	public void checkForContactsPermission() {
		/*
		 *	Checking runtime permission to access contacts
		 */
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
		} else {
			fragment.setAirtimeOtherAndOpenContacts();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {

			case PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE: {
				// An empty result array means the request was cancelled; in that case, or on
				// denial, nothing happens and contacts stay closed.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					fragment.setAirtimeOtherAndOpenContacts();
				}
				return;
			}
		}
	}
}
