package ke.co.nationalbank.android;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class BillPaymentActivity extends AppCompatActivity {

	/**
	 * Static reference to this activity's view. It is replaced every time onCreate runs.
	 */
	public static LinearLayout confirmScreen;
	public static int currentDrawerPosition = 0;
	private ArrayList<String> spinnerOptions = new ArrayList<String>();
	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		String actionBarTitle = "";
		int color = R.color.nat_status_bar_color;

		// Pick the title for the selected payment type
		if (InitializeBillersActivity.payViaSimbaPoints) {
			color = R.color.button_color_2;
			actionBarTitle = "Redeem and Pay";
		} else if (BillPaymentFragment.selectedMerchant.getMerchantCode()
				.equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)) {
			color = R.color.button_color_2;
			actionBarTitle = "Pay Bill";			
		} else if (BillPaymentFragment.selectedMerchant.getMerchantCode()
				.equals(Merchant.MERCHANT_CODE_MPESA_PAY_TILL)) {
			color = R.color.button_color_1;
			actionBarTitle = "Buy Goods";
		} else if (BillPaymentFragment.selectedMerchant.getMerchantCode()
				.equals(Merchant.MERCHANT_CODE_MPESA_BUY_FLOAT)) {
			color = R.color.button_color_5;
			actionBarTitle = "M-PESA Float";
		} else if (BillPaymentFragment.selectedMerchant.getMerchantCode()
				.equals(Merchant.MERCHANT_CODE_MPESA_WITHDRAW)) {
			color = R.color.button_color_4;
			actionBarTitle = "M-PESA Withdraw";			
		} else {
			// Any merchant not matched above falls back to the "Pay Bill" title.
			color = R.color.theme_color_blue;
			actionBarTitle = "Pay Bill";
		}
		
		// Set the status bar color
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The status bar always uses nat_status_bar_color, whatever was picked above.
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.nat_status_bar_color));
		setContentView(R.layout.pay_activity);

		// Set fonts
		Typeface roboto = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		
		// Locate our toolbar XML layout file in the activity layout
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setTypeface(roboto);
		toolbarTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
	
		toolbar.setBackgroundResource(android.R.color.white);
		
		// Set the toolbar as the action bar replacement
		setSupportActionBar(toolbar);

		// Get a support ActionBar corresponding to this toolbar
		actionBar = getSupportActionBar();
		
		// Enable the Up button
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
		// Tints the up arrow black to match the black title on the white toolbar.
		upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator(upArrow);

		// Set the action bar title
		toolbarTitle.setText(actionBarTitle);

		confirmScreen = (LinearLayout) findViewById(R.id.confirmScreen);

		if (savedInstanceState == null) {
			BillPaymentFragment fragment = BillPaymentFragment.create();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// replace removes any fragment already in the holder; a recreated activity keeps
			// the restored BillPaymentFragment instead.
			fragmentTransaction.replace(R.id.fragment_holder, fragment);
			fragmentTransaction.commit();
		}
		
		// keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home/up action closes this screen.
			finish();
			return true;
		}

		// Other items fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (confirmScreen != null && confirmScreen == findViewById(R.id.confirmScreen)) {
			confirmScreen = null;
		}
		super.onDestroy();
	}

}
