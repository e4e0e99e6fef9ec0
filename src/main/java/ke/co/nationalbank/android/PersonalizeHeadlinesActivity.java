/*
 * Lets the user choose which news categories appear as headlines, keeping the choice as a
 * comma-separated list of category ids. onCreate binds the views, loads the saved list from the
 * home-cards object into myHeadlinesList, labels five rows as News, Business, Lifestyle, Sports
 * and Diaspora, and ticks each row's checkbox from that list before wiring the click handlers.
 * Every tap on a checkbox or its row adds or removes one id, then rewrites the whole list to the
 * home-cards object and to shared preferences and raises PersonalizeActivity.updateCards.
 * myHeadlinesList is the one in-memory state that all handlers share.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class PersonalizeHeadlinesActivity extends AppCompatActivity {

	private Typeface tf, tf3, tf2;

	private TextView txtHeadlineName1, txtHeadlineName2, txtHeadlineName3,
			txtHeadlineName4, txtHeadlineName5, txtHeadlineName6;

	private CheckBox chkHeadline1, chkHeadline2, chkHeadline3, chkHeadline4,
			chkHeadline5, chkHeadline6;

     private RelativeLayout layoutHeadline1, layoutHeadline2, layoutHeadline3,
			layoutHeadline4, layoutHeadline5, layoutHeadline6;

	/**
	 * Selected category ids as strings, in the order they were added; that order is the order
	 * persisted. Filled once in onCreate, then changed only by addCategory and removeCategory.
	 */
	private ArrayList<String> myHeadlinesList = new ArrayList<String>();


	private int numMyStocks = 0, numMyForex = 0;

	private SharedPreferences settings;
	/**
	 * Obtained once and reused for every commit in persistMyHeadlines.
	 */
	private SharedPreferences.Editor editor;

	private HomeCards homeCards;

	private ActionBar actionBar;
	private MyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(
				getResources().getColor(R.color.client_default_color_darker));
		setContentView(R.layout.customize_headlines_activity);

		app = (MyApplication) getApplication();
		// Supplies the saved selection through getMyHeadlines and receives each new selection
		// through setMyHeadlines.
		homeCards = UserUtils.initializeHomeCards(this);

		// persistMyHeadlines writes to this same file through editor.
		settings = getSharedPreferences("exampleUserNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Customize News Categories");

		tf = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");

		txtHeadlineName1 = (TextView) findViewById(R.id.headline_name_1);
		txtHeadlineName2 = (TextView) findViewById(R.id.headline_name_2);
		txtHeadlineName3 = (TextView) findViewById(R.id.headline_name_3);
		txtHeadlineName4 = (TextView) findViewById(R.id.headline_name_4);
		txtHeadlineName5 = (TextView) findViewById(R.id.headline_name_5);
		txtHeadlineName6 = (TextView) findViewById(R.id.headline_name_6);


		chkHeadline1 = (CheckBox) findViewById(R.id.checkbox_headline_1);
		chkHeadline2 = (CheckBox) findViewById(R.id.checkbox_headline_2);
		chkHeadline3 = (CheckBox) findViewById(R.id.checkbox_headline_3);
		chkHeadline4 = (CheckBox) findViewById(R.id.checkbox_headline_4);
		chkHeadline5 = (CheckBox) findViewById(R.id.checkbox_headline_5);
		chkHeadline6 = (CheckBox) findViewById(R.id.checkbox_headline_6);

		layoutHeadline1 = (RelativeLayout) findViewById(R.id.headline_holder_1);
		layoutHeadline2 = (RelativeLayout) findViewById(R.id.headline_holder_2);
		layoutHeadline3 = (RelativeLayout) findViewById(R.id.headline_holder_3);
		layoutHeadline4 = (RelativeLayout) findViewById(R.id.headline_holder_4);
		layoutHeadline5 = (RelativeLayout) findViewById(R.id.headline_holder_5);
		layoutHeadline6 = (RelativeLayout) findViewById(R.id.headline_holder_6);



		// The list must be loaded before initializeCategories, because that method reads
		// myHeadlinesList to decide each checkbox's initial state.
		initializeMyHeadlines();
		initializeCategories();
		setTextTypeFaces();
		setClickListeners();
	}

	private void setTextTypeFaces() {
		txtHeadlineName1.setTypeface(tf2);
		txtHeadlineName2.setTypeface(tf2);
		txtHeadlineName3.setTypeface(tf2);
		txtHeadlineName4.setTypeface(tf2);
		txtHeadlineName5.setTypeface(tf2);

	}

	private void initializeCategories() {
		txtHeadlineName1.setText(Category.CATEGORY_NAME_NEWS);
		txtHeadlineName2.setText(Category.CATEGORY_NAME_BUSINESS);
		txtHeadlineName3.setText(Category.CATEGORY_NAME_LIFESTYLE);
		txtHeadlineName4.setText(Category.CATEGORY_NAME_SPORTS);
		txtHeadlineName5.setText(Category.CATEGORY_NAME_DIASPORA);

		// Ids are matched as whole strings against the split tokens, so a stored string of "x,y"
		// checks exactly the rows whose id converts to "x" or "y".
		if (myHeadlinesList.contains(String.valueOf(Category.CATEGORY_ID_NEWS))) {
			chkHeadline1.setChecked(true);
		} else {
			chkHeadline1.setChecked(false);
		}
		if (myHeadlinesList.contains(String.valueOf(Category.CATEGORY_ID_BUSINESS))) {
			chkHeadline2.setChecked(true);
		} else {
			chkHeadline2.setChecked(false);
		}
		if (myHeadlinesList.contains(String.valueOf(Category.CATEGORY_ID_LIFESTYLE))) {
			chkHeadline3.setChecked(true);
		} else {
			chkHeadline3.setChecked(false);
		}
		if (myHeadlinesList.contains(String.valueOf(Category.CATEGORY_ID_SPORTS))) {
			chkHeadline4.setChecked(true);
		} else {
			chkHeadline4.setChecked(false);
		}

		if (myHeadlinesList.contains(String.valueOf(Category.CATEGORY_ID_DIASPORA))) {
			chkHeadline5.setChecked(true);
		} else {
			chkHeadline5.setChecked(false);
		}


	}

	private void setClickListeners() {
		// A CheckBox flips its own state before its OnClickListener runs, so isChecked() here
		// already reports the new state.
		chkHeadline1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkHeadline1.isChecked()) {
					addCategory(String.valueOf(Category.CATEGORY_ID_NEWS));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_NEWS));
				}
			}
		});

		layoutHeadline1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is not the checkbox, so this handler flips the box itself and acts on
				// the flipped value. setChecked does not fire the checkbox's OnClickListener, so
				// the id is added or removed once per tap.
				boolean isChecked = !chkHeadline1.isChecked();
				chkHeadline1.setChecked(isChecked);
				
				
				if (isChecked) {
					addCategory(String.valueOf(Category.CATEGORY_ID_NEWS));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_NEWS));
				}
				

			}
		});

		chkHeadline2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkHeadline2.isChecked()) {
					addCategory(String.valueOf(Category.CATEGORY_ID_BUSINESS));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_BUSINESS));
				}
			}
		});

		layoutHeadline2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = !chkHeadline2.isChecked();
				chkHeadline2.setChecked(isChecked);

				if (isChecked) {
					addCategory(String.valueOf(Category.CATEGORY_ID_BUSINESS));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_BUSINESS));
				}

			}
		});

		chkHeadline3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkHeadline3.isChecked()) {
					addCategory(String.valueOf(Category.CATEGORY_ID_LIFESTYLE));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_LIFESTYLE));
				}
			}
		});

		layoutHeadline3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = !chkHeadline3.isChecked();
				chkHeadline3.setChecked(isChecked);

				if (isChecked) {
					addCategory(String.valueOf(Category.CATEGORY_ID_LIFESTYLE));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_LIFESTYLE));
				}

			}
		});


		chkHeadline4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkHeadline4.isChecked()) {
					addCategory(String.valueOf(Category.CATEGORY_ID_SPORTS));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_SPORTS));
				}
			}
		});

		layoutHeadline4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = !chkHeadline4.isChecked();
				chkHeadline4.setChecked(isChecked);

				if (isChecked) {
					addCategory(String.valueOf(Category.CATEGORY_ID_SPORTS));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_SPORTS));
				}

			}
		});



		chkHeadline5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chkHeadline5.isChecked()) {
					addCategory(String.valueOf(Category.CATEGORY_ID_DIASPORA));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_DIASPORA));
				}
			}
		});

		layoutHeadline5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = !chkHeadline5.isChecked();
				chkHeadline5.setChecked(isChecked);

				if (isChecked) {
					addCategory(String.valueOf(Category.CATEGORY_ID_DIASPORA));
				} else {
					removeCategory(String.valueOf(Category.CATEGORY_ID_DIASPORA));
				}

			}
		});



	}

	/**
	 * The up arrow only closes the screen; nothing needs saving here because each tap has already
	 * been persisted.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initializeMyHeadlines() {
		myHeadlinesList.clear();
		// Without this check, splitting an empty string would yield one empty token, and "" would
		// be added as an id.
		if (!homeCards.getMyHeadlines().equals("")) {
			String[] myPagesST = homeCards.getMyHeadlines().split(",");
			for (String string : myPagesST) {
				myHeadlinesList.add(string);
			}
		}

	}

	private void addCategory(String id) {
		// The contains guard keeps ids unique when the same category is added twice; the save
		// still runs either way.
		if (!myHeadlinesList.contains(id)) {
			myHeadlinesList.add(id);
		}
		persistMyHeadlines();

	}

	private void removeCategory(String id) {
		if (myHeadlinesList.contains(id)) {
			// remove(Object) deletes the first element equal to id; the guard makes a missing id a
			// no-op apart from the save.
			myHeadlinesList.remove(id);
		}
		persistMyHeadlines();
	}

	// Saves the selected category ids as a comma-separated list
	private void persistMyHeadlines() {
		// Raised on every save, including saves where the list did not change.
		PersonalizeActivity.updateCards = true;
		// Joins with commas and no trailing separator; for the list ["a","b"] the loop builds "a"
		// and then "a,b". An empty list produces "".
		String myHeadlines = "";
		for (String string : myHeadlinesList) {
			if (myHeadlines.equals("")) {
				myHeadlines += string;
			} else {
				myHeadlines += "," + string;
			}
		}

		homeCards.setMyHeadlines(myHeadlines);
		editor.putString("PS_HOME_CARDS_MYHEADLINES", myHeadlines);
		// commit writes synchronously. An empty list is stored as "", which initializeMyHeadlines
		// later reads back as no selection.
		editor.commit();
	}
}
