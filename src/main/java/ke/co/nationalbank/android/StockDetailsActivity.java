/*
 * Shows one stock holding. It reads the static currentStock, which must be set before the activity
 * starts. If currentStock is null, the activity closes at once. Otherwise the toolbar title shows
 * the stock code, and a StockDetailsFragment is placed in the fragment holder on first creation
 * only. The up button and the share item are handled in onOptionsItemSelected.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Activity showing the details for a given stock holding
 */

public class StockDetailsActivity extends AppCompatActivity {

	private RelativeLayout linkGet;
	private ActionBar actionBar;

	private TextView txtTitle, txtDescription;

	private ImageView imgProduct;
	private Typeface tf, tf2;
	/**
	 * Static, so it is shared with whatever screen sets it before launching. It stays set after
	 * this activity closes.
	 */
	public static Stock currentStock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(
				getResources().getColor(R.color.client_default_color_darker));

		this.tf2 = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		this.tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");

		setContentView(R.layout.product_details);

		// Set up the toolbar title
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		TextView toolbarTitleView = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		toolbarTitleView.setTypeface(tf);
		setSupportActionBar(toolbar);

		// Add up button
		this.actionBar = getSupportActionBar();
		// Enables the home arrow, which onOptionsItemSelected handles by finishing.
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (currentStock != null) {

			toolbarTitleView.setText(currentStock.getStockCode());
			// On recreation the fragment manager restores the fragment it already holds, so adding
			// it again would create a second copy.
			if (savedInstanceState == null) {
				StockDetailsFragment topOfferDetailsFragment = StockDetailsFragment
						.create();
				// Display the first fragment
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_holder, topOfferDetailsFragment)
						.commit();
			}

		} else
			finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// The share item is consumed without doing anything, so the default handling is skipped.
		case R.id.menu_item_share:
			return true;

		}
		return super.onOptionsItemSelected(item);
	}
}
