package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Hosts InitializeExtFundTransferFragment, where the destination bank (or the SWIFT country and
 * intermediary) of an external transfer is picked. Back and Up go through the fragment's
 * handleGoBackAction.
 */
public class InitializeExtFundsTransferActivity extends AppCompatActivity {

    private InitializeExtFundTransferFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.transactions_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setText("Select Bank");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            fragment = InitializeExtFundTransferFragment.create();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (InitializeExtFundTransferFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            fragment.handleGoBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        fragment.handleGoBackAction();
    }
}
