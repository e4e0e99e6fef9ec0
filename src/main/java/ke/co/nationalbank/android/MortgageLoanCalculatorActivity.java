package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Home-loan calculator opened from a property. DestinationDetailsActivity puts the property's
 * price in CalculatorFragment.loanAmount first; it is written into the calculator's amount field
 * once the fragment's view exists.
 */
public class MortgageLoanCalculatorActivity extends AppCompatActivity {

    private CalculatorFragment fragment;
    private boolean amountFilled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.airtime_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setText(LoanCalculatorActivity.PAGE_NAME_MORTGAGE_CAL);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Position 0 is the home-loan calculator.
        fragment = CalculatorFragment.create(LoanCalculatorActivity.PAGE_POSITION_MORTGAGE_CAL);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, fragment).commit();
    }

    /**
     * The fragment has filled its fields from the saved calculator settings by now, so the
     * property's price replaces the saved amount. This happens on the first start only.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!amountFilled) {
            amountFilled = true;
            EditText txtAmount = (EditText) fragment.getView().findViewById(R.id.amount);
            txtAmount.setText(CalculatorFragment.loanAmount);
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
