/*
 * Hosts the "KCB M-PESA" screen. On create it styles the status bar and toolbar, then adds an
 * MKFragment on first creation or looks up the restored one on recreation, keeping it in fragment.
 * Menu items are routed by id. The two standing-order items open the fragment's options dialog
 * with a code, the tariff guide opens TariffActivity, and up finishes the activity.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class MKActivity extends AppCompatActivity {


    private ActionBar actionBar;

    private int mutedColor;

    public static int currentDrawerPosition;

    private CollapsingToolbarLayout ctb;

    private MyApplication app;

    private MKFragment fragment;

    public static Stock stock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        app = (MyApplication) getApplication();

        setContentView(R.layout.mk_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);

        title.setText("KCB M-PESA");

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ImageView image = (ImageView) findViewById(R.id.image);


        // fragment must be set on both paths because onOptionsItemSelected calls into it. After
        // recreation the fragment manager has already restored the instance into the holder, so it
        // is looked up rather than created again.
        if (savedInstanceState == null) {
            fragment = MKFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (MKFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated mk menu visible.
        getMenuInflater().inflate(R.menu.mk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Both standing-order items share one dialog and differ only in the code passed to it:
        // "MKSSO" to set up and "MKTSTSO" to stop.
        if (id == R.id.action_standing_orders) {
            fragment.showMkStandingOrderOptionsDialog("MKSSO");
            return true;
        }
        if (id == R.id.action_stop_standing_orders) {
            fragment.showMkStandingOrderOptionsDialog("MKTSTSO");
            return true;
        }
        // Consumed with no action, so the click never reaches the superclass.
        if (id == R.id.action_secret_question) {
            return true;
        }
        if (id == R.id.action_tariff_guide) {
            displayTariffActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void displayTariffActivity() {
        Intent i = new Intent(MKActivity.this, TariffActivity.class);
        startActivity(i);
    }
}
