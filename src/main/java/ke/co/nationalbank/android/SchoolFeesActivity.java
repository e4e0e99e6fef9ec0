/*
 * Hosts the school-fees screen: it styles a white toolbar with a black title and a black up arrow,
 * and places a SchoolFeesFragment in the fragment holder. Pressing the up arrow finishes the
 * activity, which returns to the screen that started it.
 */
package ke.co.nationalbank.android;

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
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SchoolFeesActivity extends AppCompatActivity {
    public static int currentDrawerPosition = 0;
    private ArrayList<String> spinnerOptions = new ArrayList<>();
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor only has an effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.nat_status_bar_color));
        setContentView(R.layout.school_fees_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // Set the Toolbar
        Toolbar toolbarToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) toolbarToolbar.findViewById(R.id.toolbar_title);
        txtTitle.setTypeface(tf);
        toolbarToolbar.setBackgroundResource(android.R.color.white);
        txtTitle.setText("School Fees");
        setSupportActionBar(toolbarToolbar);
        // Set the actionbar to enable the back button
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        txtTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        // setSupportActionBar must run before getSupportActionBar, which otherwise returns null
        // and makes the setDisplayHomeAsUpEnabled call throw.
        setSupportActionBar(toolbarToolbar);
        // Set the actionbar to enable the back button
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP keeps the arrow's shape and replaces its color, so the arrow matches the black
        // title on the white toolbar.
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
        // After a configuration change the fragment manager restores the existing fragment by
        // itself, so adding one again here would stack a duplicate.
        if (savedInstanceState == null) {
            SchoolFeesFragment schoolFeesFragment = SchoolFeesFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, schoolFeesFragment).commit();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // android.R.id.home is the toolbar's up arrow.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
