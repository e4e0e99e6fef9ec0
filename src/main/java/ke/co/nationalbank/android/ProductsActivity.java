/*
 * Hosts the product list screen. It titles the action bar from the static actionBarTitle and, on a
 * fresh start, places a ProductListFragment built from the static productsType into
 * fragment_holder, so whatever those statics hold at onCreate decides the type and the title. It
 * also shows a one-time swipe hint dialog, controlled by a preference flag that a background task
 * clears.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

public class ProductsActivity extends AppCompatActivity {

    /**
     * Static and read only in onCreate, so a caller must set it before the activity is created; it
     * defaults to personal banking.
     */
    public static int productsType = ProductListFragment.PRODUCTS_PERSONAL_BANKING;

    public static String actionBarTitle = "Products";

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;

    private CharSequence mTitle;

    private ActionBar actionBar;


    private ArrayList<String> spinnerOptions = new ArrayList<>();

    private String[] linkTitles;

    private LinearLayout linkAdbBank, linkHFC;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_activity);


        actionBar = getSupportActionBar();

        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(getResources().getDrawable(
                R.drawable.ic_up));
        // The title is wrapped in a font tag to show it in white, so any markup characters in
        // actionBarTitle are read as HTML.
        actionBar.setTitle(
                Html.fromHtml("<font color='#ffffff'>" + actionBarTitle + "</font>"));


        ProductListFragment productListFragment;

        // On recreation the fragment manager restores the existing fragment itself; adding a new
        // one here would replace it and lose its state.
        if (savedInstanceState == null) {
            productListFragment = ProductListFragment.create(productsType);
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_holder, productListFragment).commit();
        }

        // Called on every onCreate, but the dialog appears only while the stored flag is still
        // true.
        showFirstTimeDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home button closes the activity instead of moving to a parent screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showFirstTimeDialog() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        SharedPreferences sharedPrefs = getSharedPreferences("sampleAppPrefs", Context.MODE_PRIVATE);
        // Defaults to true, so a missing key counts as the first open.
        if (sharedPrefs.getBoolean("PS_FIRST_TIME_OPEN_PRODUCTS_ACTIVITY", true)) {
            try {
                (new CommitFirstTimeOpenFalseTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Log.e("ERRROR>>>>>>>>>>>", "ERROR      >>>>>>" + e);
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View alertLayout = getLayoutInflater().inflate(R.layout.dialog_first_time_full_event_activity, null);

            TextView firstTimeSummary = (TextView) alertLayout.findViewById(R.id.first_time_summary);
            firstTimeSummary.setText("Swipe left and right to view more products");
            firstTimeSummary.setTypeface(tf);
            firstTimeSummary.setLineSpacing(0, 1.3f);

            final AlertDialog dialog = dialogBuilder.show();

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            alertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(alertLayout);

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

            // Darkens the content behind the dialog to 70 percent; the FLAG_DIM_BEHIND added below
            // is what makes the dim take effect.
            params.dimAmount = 0.7f;

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setAttributes(params);

            dialog.show();

        }
    }

    /**
     * Writes the first-open flag to false with commit, which writes synchronously and so runs off
     * the main thread; its return value is never used.
     */
    class CommitFirstTimeOpenFalseTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                SharedPreferences sharedPrefs = getSharedPreferences("sampleAppPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPrefs.edit();
                edit.putBoolean("PS_FIRST_TIME_OPEN_PRODUCTS_ACTIVITY", false);
                edit.commit();
            } catch (Exception e) {
                Log.e("ERRROR>>>>>>>>>>", "ERROR      >>>>>>" + e);
            }
            return false;
        }
    }
}
