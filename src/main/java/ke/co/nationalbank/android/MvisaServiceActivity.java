/*
 * Hosts one mVisa service screen, chosen by the static selectedServiceCode, which must be set
 * before the activity starts. "MVISAPAYv2" and "MVISACASHOUTv2" both open MvisaPayMerchantFragment
 * with its static fields reset, each with its own title. Any other code opens
 * MvisaFundsTransferFragment. The toolbar is white with a black title and a black up arrow, and
 * the arrow finishes the activity. The READ_CONTACTS permission is checked or requested here, and
 * once it is granted the funds-transfer fragment is told to open contacts.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MvisaServiceActivity extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult. Results with other codes are only passed
     * to super.
     */
    public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;
    private ActionBar actionBar;
    private TextView toolbarTitle;
    /**
     * onCreate sets exactly one of fragment and fragmentTwo; the other stays null.
     */
    MvisaPayMerchantFragment fragment;
    /**
     * Read once in onCreate and must not be null then, because equals is called on it.
     */
    public static String selectedServiceCode;
    MvisaFundsTransferFragment fragmentTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the window draw the status bar background, so the color set on the next line shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        setContentView(R.layout.airtime_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_up);
        drawable.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);

        actionBar.setHomeAsUpIndicator(drawable);

        String title = "";

        if (selectedServiceCode.equals("MVISAPAYv2")) {
            // The merchant fragment's static fields are emptied before it is created, so values
            // from an earlier payment are not carried into this one.
            MvisaPayMerchantFragment.clientStamp = "";
            MvisaPayMerchantFragment.recipientAcc = "";
            MvisaPayMerchantFragment.recipientName = "";
            fragment = MvisaPayMerchantFragment.create();
            title = "PAY WITH VISA";
        } else if (selectedServiceCode.equals("MVISACASHOUTv2")){
            MvisaPayMerchantFragment.clientStamp = "";
            MvisaPayMerchantFragment.recipientAcc = "";
            MvisaPayMerchantFragment.recipientName = "";
            fragment = MvisaPayMerchantFragment.create();
            title = "WITHDRAW CASH";
        }else{
            // Any other code goes to funds transfer, hosted as fragmentTwo, which the contacts
            // permission flow calls.
            MvisaFundsTransferFragment.clientStamp = "";
            fragmentTwo = MvisaFundsTransferFragment.create();
            title = "SEND MONEY";
        }

        toolbarTitle.setText(title);

        // Puts whichever of the two fragments was built into the holder.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment != null ? fragment : fragmentTwo).commit();
    }

    /**
     * Lets a hosted fragment rename the screen. The call does nothing if it comes before onCreate
     * has bound the title view.
     */
    public void setToolbarTitle(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If READ_CONTACTS is already held, the fragment opens contacts at once; otherwise the answer
     * arrives in onRequestPermissionsResult.
     */
    public void checkForContactsPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this
                , Manifest.permission.READ_CONTACTS);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
        } else {
            fragmentTwo.setAirtimeOtherAndOpenContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , String permissions[], int[] grantResults) {
        // Hands results of the hosted fragments' own requests on to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE: {
                // Acts only on a grant. A denial, or an empty grantResults as after an interrupted
                // request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fragmentTwo.setAirtimeOtherAndOpenContacts();
                }
            }
        }
    }

}
