/*
 * Shows spending for a chosen period: toolbar list navigation offers three periods, and each
 * choice swaps a SpendingFragment into fragment_holder. onCreate shows period 1 first, derives two
 * month labels from DashboardActivity.accountActivities and installs MonthsAdapter as the
 * navigation list. Each selection is also written to DashboardActivity.selectedSpendingPeriod.
 * onResume rebuilds the fragment from that shared value when the static updateSpendingViews flag
 * has been set.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class SpendingActivity extends AppCompatActivity implements ActionBar.OnNavigationListener {

    private ActionBar actionBar;
    /**
     * A period's index in this list equals its navigation position, so onNavigationItemSelected
     * looks periods up by itemPosition; ids are 1, 2 and 3 in that order.
     */
    private ArrayList<SpendingPeriod> lstPeriods = new ArrayList<>();
    public static boolean invokedFromStockPortfolio;
    /**
     * When true, onResume clears the flag and rebuilds the fragment once.
     */
    public static boolean updateSpendingViews;
    public static int currentDrawerPosition;

    private MonthsAdapter monthsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        setContentView(R.layout.transactions_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up button is enabled in the action bar for filter navigation
        actionBar = getSupportActionBar();
        // getSupportActionBar is non-null only because the toolbar was installed just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Spending");
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Period 1 is shown straight away, before the navigation list exists.
        SpendingFragment spendingFragment = SpendingFragment.create(1L);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, spendingFragment)
                .commit();

        // Labels come from the first activity of each of the first two key groups, in keySet
        // order. A missing or empty group (the statement fetch seeds this month and last month
        // empty) gets "This month" or "Last month".
        List list = new ArrayList<>(DashboardActivity.accountActivities.keySet());

        // With one key whose list holds activities, label one is formatMysqlDate_Month of that
        // key's first activity date. Label two falls back to "Last month" because list.size() is
        // 1. Key order follows the map's own iteration order.
        String periodOneLabel = list.size() > 0 && !DashboardActivity.accountActivities.get(list.get(0)).isEmpty() ? Utils.formatMysqlDate_Month(DashboardActivity.accountActivities.get(list.get(0)).get(0).getDate())
                : "This month";

        String periodTwoLabel = list.size() > 1 && !DashboardActivity.accountActivities.get(list.get(1)).isEmpty() ? Utils.formatMysqlDate_Month(DashboardActivity.accountActivities.get(list.get(1)).get(0).getDate())
                : "Last month";

        lstPeriods = new ArrayList<>();
        lstPeriods.add(new SpendingPeriod(1L,
                periodOneLabel, 0));
        lstPeriods.add(new SpendingPeriod(2L,
                periodTwoLabel, 0));
        // The third period always keeps the fixed label "Three Months".
        lstPeriods.add(new SpendingPeriod(3L,
                "Three Months", 0));

        monthsAdapter = new MonthsAdapter(this, lstPeriods);

        // The adapter supplies both the collapsed label and the open list; selections come back to
        // this activity through onNavigationItemSelected.
        actionBar.setListNavigationCallbacks(monthsAdapter, this);

        monthsAdapter.notifyDataSetChanged();

        sendGoogleAnalyticsReport();
    }

    private void sendGoogleAnalyticsReport() {
        Tracker mTracker = ((MyApplication) SpendingActivity.this.getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        mTracker.setScreenName("Spending Screen");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button; close this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // The shared selection is written first so onResume reads the same period. Position 2, for
        // example, selects id 3, "Three Months".
        DashboardActivity.selectedSpendingPeriod = lstPeriods.get(itemPosition);

        // Each selection replaces the fragment in fragment_holder with a new one built for that
        // period id.
        SpendingFragment spendingFragment = SpendingFragment.create(lstPeriods.get(itemPosition).getPeriodID());

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, spendingFragment)
                .commit();

        return true;
    }

    class MonthsAdapter extends ArrayAdapter<SpendingPeriod> {

        private Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        public MonthsAdapter(Context context, List<SpendingPeriod> spendingPeriods) {

            super(context, R.layout.spending_period_item, spendingPeriods);
        }

        /**
         * Reuses convertView when given, otherwise inflates spending_period_item, and puts the
         * period label in its text1 view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View view;

            SpendingPeriod spendingPeriod = getItem(position);

            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.spending_period_item, null);
            } else {
                view = convertView;
            }

            ((TextView) view.findViewById(android.R.id.text1)).setText(spendingPeriod.getPeriodLabel());

            return view;
        }

        /**
         * Dropdown rows use spinner_dropdown_item_layout_alt, whose label sits in R.id.title
         * rather than text1.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            final View view;

            if (convertView == null) {
                view = View.inflate(SpendingActivity.this, R.layout.spinner_dropdown_item_layout_alt, null);
            } else {
                view = convertView;
            }

            SpendingPeriod spendingPeriod = getItem(position);

            ((TextView) view.findViewById(R.id.title)).setText(spendingPeriod.getPeriodLabel());

            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the rebuild, so one request causes one rebuild.
        // DashboardActivity.selectedSpendingPeriod must be set whenever the flag is true, because
        // a null value throws here.
        if (SpendingActivity.updateSpendingViews) {
            SpendingActivity.updateSpendingViews = false;

            SpendingFragment spendingFragment = SpendingFragment.create(DashboardActivity.selectedSpendingPeriod.getPeriodID());

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, spendingFragment)
                    .commit();
        }
    }
}
