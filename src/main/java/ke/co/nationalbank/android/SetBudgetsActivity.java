/*
 * Hosts BudgetDetailsFragment in the fragment holder under a black toolbar with a white title and
 * a white up arrow. The up arrow finishes the activity. The fragment is added only on first
 * creation.
 */
package ke.co.nationalbank.android;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SetBudgetsActivity extends AppCompatActivity {

	public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;




	private MyApplication app;
	private ArrayList<String> spinnerOptions = new ArrayList<>();

	private ActionBar actionBar;
	private BudgetDetailsFragment fragment;
	public static int currentDrawerPosition;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app	=	(MyApplication) getApplication();

		// let the window draw the system bar backgrounds:
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.nat_status_bar_color));

		// The layout must be set before the toolbar can be looked up with findViewById.
		setContentView(R.layout.budgets_activity);
		Typeface tf= Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		//-----Sets the toolbar as the app bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.color.nat_black_color);
		TextView txtToobarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txtToobarTitle.setTypeface(tf);
		txtToobarTitle.setTextColor(getResources().getColor(android.R.color.white));
		txtToobarTitle.setText("Set / Edit Budgets");

		// Must run before getSupportActionBar, which otherwise returns no action bar for the
		// home-as-up settings below.
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
		upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
		actionBar.setHomeAsUpIndicator(upArrow);

		if (savedInstanceState == null) {
			fragment = BudgetDetailsFragment.create();
			// Uses replace, not add, so the holder ends with one fragment; a recreated activity
			// keeps the restored one.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
		}

	}

	/**
	 * The up arrow closes this screen; other items go to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
