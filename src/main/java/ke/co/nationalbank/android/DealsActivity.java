package ke.co.nationalbank.android;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Lists the deals that came with the home dashboard (HomeFragment.deals) through DealsAdapter.
 * The static selections are the deals filter: FilterAdapter writes them, and OffersActivity sends
 * them as its search. 0 (IDs) and -1 (prices) mean unset.
 */
public class DealsActivity extends AppCompatActivity {

    public static int selectedCategoryID = 0;
    public static int selectedVendorID = 0;
    public static String selectedCategoryLabel = "";
    public static String selectedVendorLabel = "";
    public static long selectedPriceFrom = -1;
    public static long selectedPriceTo = -1;

    private ListView listView;
    private TextView txtNoDeals;
    private DealsAdapter dealsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));
        setContentView(R.layout.deals_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setTextColor(getResources().getColor(R.color.nat_black_color));
        title.setText("Deals");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        listView = (ListView) findViewById(android.R.id.list);
        txtNoDeals = (TextView) findViewById(R.id.no_deals);
        txtNoDeals.setTypeface(tf);

        // The adapter holds HomeFragment.deals itself, so a dashboard reload shows on resume.
        dealsAdapter = new DealsAdapter(this, HomeFragment.deals);
        listView.setAdapter(dealsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        dealsAdapter.notifyDataSetChanged();
        if (HomeFragment.deals.isEmpty()) {
            listView.setVisibility(View.GONE);
            txtNoDeals.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            txtNoDeals.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
