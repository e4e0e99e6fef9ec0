/*
 * Opens a service screen titled from the static MkServicesFragment.serviceCode, read once in
 * onCreate: "MKLPS" gives Repay Loan, "MKM2B" Deposit from MPESA, "MKB2M" Withdraw to MPESA, and
 * any other code Request Loan. Every branch uses the transactions_activity layout, so only the
 * title changes, and the toolbar and status bar are always themed blue. An MkServicesFragment goes
 * into the holder on first creation, and up finishes the activity.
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

public class MkServicesActivity extends AppCompatActivity {

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int contentViewId;
        int primaryColor;
        int secColor;
        String title;

        // serviceCode must be non-null, since equals is called on it.
        if (MkServicesFragment.serviceCode.equals("MKLPS")) {
            contentViewId = MKFragment.alertCustomerToPayLoan? R.layout.transactions_activity: R.layout.transactions_activity;
            primaryColor =  R.color.theme_color_blue;
            secColor =  R.color.theme_color_blue_darker;

            title = "Repay Loan";
        }

        else if (MkServicesFragment.serviceCode.equals("MKM2B")) {
            contentViewId = R.layout.transactions_activity;
            primaryColor =  R.color.client_default_color;
            secColor =  R.color.client_default_color_2;
            title = "Deposit from MPESA";
        }

        else if (MkServicesFragment.serviceCode.equals("MKB2M")) {
            contentViewId = R.layout.transactions_activity;
            primaryColor =  R.color.client_default_color;
            secColor =  R.color.client_default_color_2;
            title = "Withdraw to MPESA";
        }
        else {
            contentViewId = R.layout.transactions_activity;
            primaryColor =  R.color.button_color_1;
            secColor =  R.color.button_color_1_darker;

            title = "Request Loan";
        }

        int themeColor =  R.color.theme_color_blue;
        int darkerColor = R.color.theme_color_blue_darker;

            /*
            Set up the UI
             */
        // Enable the flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // The flag added just above is what lets setStatusBarColor take effect; both need API 21.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, darkerColor));

        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // transactions_activity must contain toolbar, toolbar_title and fragment_holder.
        setContentView(contentViewId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setTypeface(typefaceLight);
        toolbar.setBackgroundResource(themeColor);
        txtTitle.setText(title);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only on first creation, so a recreated activity keeps the fragment the manager restored
        // instead of getting a second one.
        if (savedInstanceState == null) {
            MkServicesFragment fragment = MkServicesFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // Up closes the screen; other items fall through to the superclass.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
