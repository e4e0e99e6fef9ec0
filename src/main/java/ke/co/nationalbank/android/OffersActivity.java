/*
 * Lists offers fetched from the server and lets the user turn the home promo banner preference on
 * or off. onCreate styles the toolbar, binds an OffersAdapter to this activity's offers list and
 * starts fetch tasks. FetchOffersTask shows a progress dialog and calls
 * ServerCommunication.fetchOffers off the UI thread, using filter values from DealsActivity's
 * static fields. Back on the UI thread it either replaces the list contents or shows a failure
 * dialog. The personalize menu item reads PS_LOAD_PROMO_BANNER and shows a yes/no dialog offering
 * the opposite setting.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONObject;

public class OffersActivity extends AppCompatActivity {

    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static Typeface tf3, tfTitle;
    private Typeface tfThin, tf, tf2;
    private static ActionBar actionBar;

    private ListView listView;
    private AlertDialog resultDialog, confirmationDialog;
    /**
     * The adapter keeps this same list object, so it must be refilled in place, never reassigned,
     * for the rows to follow it.
     */
    private ArrayList<Offer> offers = new ArrayList<>();

    private OffersAdapter offersAdapter;

    private int downSampleImageWidth = 400;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplication();
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds, so this flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        setContentView(R.layout.offers_activity);

        // The editor is kept so the dialog buttons can write the banner setting later.
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        tfThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundResource(android.R.color.white);
        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(tf);
        mTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        mTitle.setText("Offers & Promos");
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
        actionBar.setTitle(HomeFragment.offersCardTitle);

        // The resource value replaces the default of 400.
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_inline_image_width_news_slider);

        listView = findViewById(android.R.id.list);
        // The adapter receives the live list, which starts empty until a fetch succeeds.
        offersAdapter = new OffersAdapter(this, offers);
        listView.setAdapter(offersAdapter);
        fetchOffers();
        new FetchOffersTask().execute();
    }

    private void fetchOffers() {
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than on AsyncTask's default serial
        // executor.
        new FetchOffersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_personalize) {
            // A missing key reads as true, so the banner counts as enabled and the dialog offers
            // to disable it.
            if (settings.getBoolean("PS_LOAD_PROMO_BANNER", true)) {
                showConfirmationDialog2();
            } else {
                showConfirmationDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.banner_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * status and message carry the outcome from doInBackground to onPostExecute; offers are
     * collected into fetchedOffers off the UI thread so the shown list changes only on the main
     * thread.
     */
    private class FetchOffersTask extends AsyncTask<String, Void, Boolean> {
        //region privates
        private ProgressDialog progressDialog = new ProgressDialog(OffersActivity.this);
        private int status;
        private String message = "";
        private ArrayList<Offer> fetchedOffers = new ArrayList<>();
        //endregion privates

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // Clearing keeps results from a previous run of this object out of the new list.
            fetchedOffers.clear();
        }

        protected Boolean doInBackground(String... arg0) {
            try {
                String searchParams = "";
                // Filters are sent only when any of them differs from its default (0, 0, -1, -1);
                // for example category 5 with the others at default gives "5", separator, "0",
                // separator, "-1", separator, "-1".
                if (DealsActivity.selectedCategoryID != 0 || DealsActivity.selectedVendorID != 0 || DealsActivity.selectedPriceFrom != -1 || DealsActivity.selectedPriceTo != -1) {
                    searchParams = DealsActivity.selectedCategoryID + Configs.PARAMS_SEPARATOR + DealsActivity.selectedVendorID + Configs.PARAMS_SEPARATOR + DealsActivity.selectedPriceFrom + Configs.PARAMS_SEPARATOR + DealsActivity.selectedPriceTo;
                }
                Log.i(">>>>>>>>>", "...........search: " + searchParams + ".......cat " + DealsActivity.selectedCategoryID + "......v " + DealsActivity.selectedVendorID + ".....price " + DealsActivity.selectedPriceFrom + " - " + DealsActivity.selectedPriceTo);
                JSONObject jdata = ServerCommunication.fetchOffers(OffersActivity.this, app, 1, searchParams);
                // Status 1 means success; any other value takes the server's status_desc as the
                // dialog message.
                status = jdata.getInt("status");
                if (status == 1) {
                    String allItems = jdata.getString("data");
                    // If parsing throws after status is 1, the catch below resets status, so the
                    // failure dialog shows and the shown list is kept.
                    fetchedOffers.addAll(Utils.formulateOffers(allItems));
                } else {
                    message = jdata.getString("status_desc");
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                // Forcing status to 0 sends onPostExecute down the failure branch.
                status = 0;
                message = "An error occurred while processing your request. Please try again.";
                // The message is replaced with a connectivity hint when the device reports no
                // network.
                if (!Utils.isOnline(OffersActivity.this)) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            }
            // The Boolean result is unused; onPostExecute reads the status and message fields
            // instead.
            return null;
        }

        protected void onPostExecute(Boolean result) {
            try {
                // Dismissal is guarded because it can throw when the activity's window is already
                // gone.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            if (status == 1) {
                // The list is cleared and refilled in place, then the adapter is notified so the
                // ListView redraws.
                offers.clear();
                offers.addAll(fetchedOffers);
                offersAdapter.notifyDataSetChanged();
            } else {
                // On failure the list is left as it was and only the dialog is shown.
                resultDialog = new AlertDialog.Builder(OffersActivity.this).create();
                resultDialog.setTitle("Failed to load");
                resultDialog.setMessage(message);
                resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultDialog.dismiss();
                    }
                });
                resultDialog.show();
            }
        }
    }

    /**
     * Offers to enable the banner: YES stores PS_LOAD_PROMO_BANNER as true, and NO or cancelling
     * leaves it unchanged.
     */
    private void showConfirmationDialog() {
        boolean isPointsSelected = AirtimeFragment.payViaSimbaPoints;

        // The Holo light dialog theme is wrapped around the activity context so the builder uses
        // it for the custom view.
        ContextThemeWrapper cw = new ContextThemeWrapper(OffersActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        TextView title = dialogView.findViewById(R.id.title);
        TextView summary = dialogView.findViewById(R.id.summary);
        TextView action_ok = dialogView.findViewById(R.id.action_ok);
        TextView action_cancel = dialogView.findViewById(R.id.action_cancel);

        String msg = "Enable Home banner ?";

        // The message goes through the HTML styling helper, so markup in msg would be rendered.
        summary.setText(MyApplication.getStyledTextFromHtml(msg));
        title.setText("Banner");
        action_ok.setText("YES");
        action_cancel.setText("NO");
        action_cancel.setVisibility(View.VISIBLE);

        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        action_cancel.setVisibility(View.VISIBLE);

        summary.setLineSpacing(0f, 1.3f);

        builder.setView(dialogView);
        confirmationDialog = builder.create();
        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
        // The dialog is centred, and clearing FLAG_DIM_BEHIND leaves the screen behind it
        // undimmed.
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        // Back or a touch outside closes the dialog without writing the preference.
        confirmationDialog.setCanceledOnTouchOutside(true);

        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();

                editor.putBoolean("PS_LOAD_PROMO_BANNER", true);
                // apply writes in the background; the next menu tap reads this value to choose
                // which dialog to show.
                editor.apply();
            }
        });
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
            }
        });

        confirmationDialog.show();
    }

    /**
     * Mirror of showConfirmationDialog, offering to disable the banner: YES stores
     * PS_LOAD_PROMO_BANNER as false.
     */
    private void showConfirmationDialog2() {
        boolean isPointsSelected = AirtimeFragment.payViaSimbaPoints;

        ContextThemeWrapper cw = new ContextThemeWrapper(OffersActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        TextView title = dialogView.findViewById(R.id.title);
        TextView summary = dialogView.findViewById(R.id.summary);
        TextView action_ok = dialogView.findViewById(R.id.action_ok);
        TextView action_cancel = dialogView.findViewById(R.id.action_cancel);

        String msg = "Disable Home banner ?";

        summary.setText(MyApplication.getStyledTextFromHtml(msg));
        title.setText("Banner");
        action_ok.setText("YES");
        action_cancel.setText("NO");
        action_cancel.setVisibility(View.VISIBLE);

        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        action_cancel.setVisibility(View.VISIBLE);

        summary.setLineSpacing(0f, 1.3f);

        builder.setView(dialogView);
        confirmationDialog = builder.create();
        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();

                // Storing false makes the next personalize tap open the enable dialog.
                editor.putBoolean("PS_LOAD_PROMO_BANNER", false);
                editor.apply();
            }
        });
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
            }
        });

        confirmationDialog.show();
    }
}
