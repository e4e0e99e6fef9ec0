/*
 * Hosts SecuredMessageFragment under a toolbar titled "Send Message", with an up button that
 * finishes the activity. The fragment is added only on first creation, because the fragment
 * manager restores it after recreation. Any soft keyboard left open for a focused view is
 * dismissed when the screen is created.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

public class SecuredMessageActivity  extends AppCompatActivity {
	public static int currentDrawerPosition = 0;
	private String[] linkTitles;
	private DrawerLayout mDrawerLayout;
	private CharSequence mDrawerTitle;
	private ListView mDrawerList;
	private ArrayList<String> spinnerOptions = new ArrayList<String>();
	private LinearLayout linkAdbBank, linkHFC;

	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	private ActionBar actionBar;	


	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which
		// the line above does.
		getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
		setContentView(R.layout.transactions_activity);
		/// Set the Toolbar
		Toolbar toolbarToolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar has to be installed as the support action bar first; until then
		// getSupportActionBar returns nothing to configure.
		setSupportActionBar(toolbarToolbar);
		/// Set the actionbar to enable the action bar buttons
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Send Message");

		// Show the message fragment
		if (savedInstanceState == null) {
			// Adding the fragment again after recreation would stack a second copy on the one the
			// fragment manager restores.
			SecuredMessageFragment securedSecuredMessageFragment = SecuredMessageFragment.create();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, securedSecuredMessageFragment).commit();
		}

		// Hide the keyboard if a view has focus
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus, and the check avoids calling
		// getWindowToken on null.
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getCurrentFocus().clearFocus();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// android.R.id.home is the up arrow. Finishing returns to the previous screen instead of
		// navigating to a declared parent.
		if (itemId == android.R.id.home ) {
			finish();
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

}
