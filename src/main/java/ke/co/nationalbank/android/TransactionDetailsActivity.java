/*
 * Sets up a toolbar titled Transaction Details with an Up arrow and adds one
 * TransactionDetailsFragment. Unlike the portfolio and tariff screens, it sets no status-bar
 * colour and no custom font.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts TransactionDetailsFragment for the transaction in its static accountActivity; opened by a
 * tap on a recent transaction of AccountUpdatesFragment.
 */
public class TransactionDetailsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Transaction Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager puts the earlier one back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, TransactionDetailsFragment.create()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just finishes this screen and returns to the list that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
