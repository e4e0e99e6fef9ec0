package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Hosts DealsMapFragment (branches, ATMs and agents on a map). Openers set the two statics
 * before starting it: nearest-location mode with the home card's list, or plain mode with an
 * empty list. The fragment asks for permissions and Play services resolution through this
 * activity, so their results are passed on to it, as is the Up item.
 */
public class FindUsActivity extends AppCompatActivity {

    public static boolean showNearestLocation;
    public static ArrayList<BankLocation> nearestBankLocationsOriginalList = new ArrayList<>();

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor only takes effect with this flag set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        setContentView(R.layout.find_us);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.client_default_color);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("Find Us");

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        // The fragment reads its own copies of the nearest-location state, so they are set before
        // it is committed.
        DealsMapFragment.showNearestLocation = showNearestLocation;
        DealsMapFragment.nearestBankLocationsOriginalList = nearestBankLocationsOriginalList;

        DealsMapFragment fragment = DealsMapFragment.create();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
    }

    private Fragment getMapFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DealsMapFragment requests with ActivityCompat on this activity, so the result lands here.
        Fragment fragment = getMapFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Play services resolution is started on this activity with request code 9000.
        if (requestCode == 9000) {
            Fragment fragment = getMapFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The fragment has no options menu of its own, so Up is handed to it here: it steps
            // back from a detail or the list, and closes the screen from the map.
            Fragment fragment = getMapFragment();
            if (fragment != null) {
                return fragment.onOptionsItemSelected(item);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
