/*
 * Hosts the cash transfer screen. It styles the toolbar like the other screens and titles it
 * Transfer Cash. On a fresh start it clears FundsTransferFragment's static selections and places a
 * new FundsTransferFragment built from the static transfer type, recipient id and save-account
 * flag. Those three statics are written to the instance state and read back on recreation, so a
 * recreated activity keeps them. The activity also publishes its confirm and transfer layouts
 * through static fields, and onDestroy clears them only while they still point at its own views.
 */
package ke.co.nationalbank.android;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class FundsTransferActivity extends AppCompatActivity {

    /**
     * Read in onCreate to build the fragment, and saved with the instance state together with the
     * two fields below.
     */
    public static int cashTransferType;
    public static long userRecipientID;
    /**
     * Holds Configs.NO_FLAG until something assigns another value.
     */
    public static String saveAcc = Configs.NO_FLAG;
    /**
     * These are static, so they refer to the latest created activity's views until that activity
     * is destroyed.
     */
    public static LinearLayout confirmScreen, transferScreen;

    private ActionBar actionBar;
    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ((MyApplication) getApplication());

        //set status bar color
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        setContentView(R.layout.funds_transfer_activity);
        //set the font face
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        //set the custom toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        //set the title
        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        title.setTextColor(getResources().getColor(R.color.nat_black_color));
        title.setTypeface(tf);

        toolbar.setBackgroundResource(android.R.color.white);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable icon = getResources().getDrawable(R.drawable.ic_up);
        icon.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);

        actionBar.setHomeAsUpIndicator(icon);
        title.setText("Transfer Cash");

        //look up the confirm and transfer screens
        confirmScreen = (LinearLayout) findViewById(R.id.confirmScreen);

        transferScreen = (LinearLayout) findViewById(R.id.transferScreen);

        if (savedInstanceState == null) {
            // Cleared before the new fragment is built, so selections from an earlier transfer do
            // not carry into this one. On a recreation this is skipped, and the restored fragment
            // keeps them.
            FundsTransferFragment.selectedIntermediaryBank = null;
            FundsTransferFragment.selectedRecipientExtra1 = "";
            FundsTransferFragment.selectedRecipientExtra2 = "";

            //load the transfer fragment
            FundsTransferFragment f2 = FundsTransferFragment.create(cashTransferType, userRecipientID, saveAcc, 2);
            // A new fragment is added only on a fresh start; a restored one is kept.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, f2).commit();
        } else {
            // Brings the statics back when they have been reset, such as after the process was
            // killed. If a key is missing, the current static value is kept.
            cashTransferType = savedInstanceState.getInt("cashTransferType", cashTransferType);
            userRecipientID = savedInstanceState.getLong("userRecipientID", userRecipientID);
            saveAcc = savedInstanceState.getString("saveAcc", saveAcc);
        }

        Log.e(">>>>>>", ">>>>>>>ft user rec>>>>>>>> " + userRecipientID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cashTransferType", cashTransferType);
        outState.putLong("userRecipientID", userRecipientID);
        outState.putString("saveAcc", saveAcc);
    }

    @Override
    protected void onDestroy() {
        // Compares with this activity's own views, so that destroying an older instance after a
        // newer one has taken over the statics does not wipe the newer references.
        if (confirmScreen != null && confirmScreen == findViewById(R.id.confirmScreen)) {
            confirmScreen = null;
        }
        if (transferScreen != null && transferScreen == findViewById(R.id.transferScreen)) {
            transferScreen = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes instead of navigating to a declared parent, returning to whichever
                // screen launched this one.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
