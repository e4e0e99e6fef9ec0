/*
 * Sets up a screen with a status-bar colour, a toolbar title in a light font, an Up arrow, and one
 * StockPortfolioFragment in fragment_holder. It keeps a reference to that fragment so that actions
 * on a trade row can be passed on to it. onCreate must finish before editStockTradeDetails or
 * deleteStockTrade is called, because both go through that field.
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
 * Hosts StockPortfolioFragment. StockPortfolioAdapter casts its context to this class and calls
 * editStockTradeDetails and deleteStockTrade from each trade row.
 */
public class StockPortfolioActivity extends AppCompatActivity {

    /**
     * Set on every onCreate, either to a new fragment or to the one restored after recreation.
     * Both public trade methods use it without a null check.
     */
    private StockPortfolioFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag has to be added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.transactions_activity);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setText("My Portfolio");
        // getSupportActionBar on the next line returns the action bar built from this toolbar, so
        // the two calls must stay in this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager has already restored the old fragment. Looking it
        // up by container keeps a second copy from being stacked on top.
        if (savedInstanceState == null) {
            fragment = StockPortfolioFragment.create();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (StockPortfolioFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
    }

    /**
     * Opens the trade dialog filled with the stock's shares, cost and date; saving sends an update.
     */
    public void editStockTradeDetails(Stock stock) {
        // Stored in the static before the dialog opens so that the dialog can fill in this stock's
        // values.
        StockPortfolioFragment.selectedStockItem = stock;
        fragment.showEnterStockPortfolioDetails(StockPortfolioFragment.STOCK_PORTFOLIO_REQ_TYPE_UPDATE);
    }

    /**
     * Asks for confirmation, then deletes the stock's trades.
     */
    public void deleteStockTrade(Stock stock) {
        fragment.deleteStockPortfolioItem(stock);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to whatever opened it, rather than going to a declared
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
