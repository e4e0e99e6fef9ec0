/*
 * Sets up a screen from ra_payment_activity with a tinted status bar. Its toolbar becomes the
 * action bar, with the Roboto Light title "Pay RRA" and an Up arrow. RAPaymentFragment is placed
 * in fragment_holder only when there is no saved state.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts RAPaymentFragment, payment of a Rwanda Revenue Authority token. Up finishes the screen.
 */
public class RAPaymentActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag lets the window paint the status bar background, so the colour set on the next
        // line becomes visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.ra_payment_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // ra_payment_activity must contain toolbar, toolbar_title and fragment_holder, since each
        // lookup here is used without a null check.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setText("Pay RRA");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped on recreation, because the fragment manager restores the existing fragment and
        // replacing it would drop that instance's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, RAPaymentFragment.create()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The true result marks the Up press as consumed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
