/*
 * Builds the Account Updates screen: a toolbar with an up arrow above one AccountUpdatesFragment.
 * Each time the screen comes to the front, the fragment is handed the shared
 * DashboardActivity.accountActivities list.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts AccountUpdatesFragment; opened from the drawer once the account summary has fetched the
 * statement, whose latest transactions (DashboardActivity.accountActivities) the cards show.
 */
public class AccountUpdatesActivity extends AppCompatActivity {

    /**
     * Set on both paths of onCreate so that onResume can use it; after recreation it points at the
     * fragment the manager restored.
     */
    private AccountUpdatesFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Account Updates");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only a fresh start adds the fragment, because a second replace after a restore would
        // discard the restored instance.
        if (savedInstanceState == null) {
            fragment = AccountUpdatesFragment.create();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (AccountUpdatesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so any change made to the static list in the
        // meantime shows up.
        fragment.setupRecentTransactions(DashboardActivity.accountActivities);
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
