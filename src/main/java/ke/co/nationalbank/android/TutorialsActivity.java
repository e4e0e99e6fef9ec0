/*
 * Shows a help screen of tutorial topics as tappable text links, then opens the details screen for
 * whichever topic is picked. onCreate styles the window and toolbar, looks up the nine link views,
 * attaches listeners, and sets each link's font and label. A search intent opens one fixed topic
 * straight away, and initializeView then hides some links depending on the user's dialing code.
 * The chosen topic reaches TutorialDetailsActivity through its static fields rather than Intent
 * extras, so those fields must be written before the activity starts.
 */
package ke.co.nationalbank.android;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TutorialsActivity extends AppCompatActivity {

    /**
     * Each ID is passed to loadTutorialDetails together with its paired label below; the IDs run 1
     * to 8 and then jump to 10.
     */
    public static int TUTORIAL_TYPE_ID_BASICS = 1;
    public static String TUTORIAL_TYPE_LABEL_BASICS = "KCB App Basics";

    public static int TUTORIAL_TYPE_ID_ACTIVATION = 2;
    public static String TUTORIAL_TYPE_LABEL_ACTIVATION = "Activate App";

    public static int TUTORIAL_TYPE_ID_TRANSACT = 3;
    public static String TUTORIAL_TYPE_LABEL_TRANSACT = "Transact";

    public static int TUTORIAL_TYPE_ID_MK = 4;
    public static String TUTORIAL_TYPE_LABEL_MK = "KCB M-MPESA";

    public static int TUTORIAL_TYPE_ID_MOBILOAN = 5;
    public static String TUTORIAL_TYPE_LABEL_MOBILOAN = "Mobiloan";

    public static int TUTORIAL_TYPE_ID_CARDS = 6;
    public static String TUTORIAL_TYPE_LABEL_CARDS = "Manage Cards";

    public static int TUTORIAL_TYPE_ID_OPEN_ACC = 7;
    public static String TUTORIAL_TYPE_LABEL_OPEN_ACC = "Open a KCB Account";

    public static int TUTORIAL_TYPE_ID_ACTIVITY = 8;
    public static String TUTORIAL_TYPE_LABEL_ACTIVITY = "Track Account Activity";

    public static int TUTORIAL_TYPE_ID_SIMBA_POINTS = 10;
    public static String TUTORIAL_TYPE_LABEL_SIMBA_POINTS = "Simba Points";

    public static String FREE_INDICATOR = "0";
    public static String FREE_LABEL = "FREE";


    private boolean mIsSearchResultView = false;
    /**
     * Holds the query of a search intent; it stays null when the activity was opened any other
     * way.
     */
    private String mSearchTerm;

    private TextView txtLinkBasics;
    private TextView txtLinkOpenAcc;
    private TextView txtLinkActivate;
    private TextView txtLinkTransact;
    private TextView txtLinkMk;
    private TextView txtLinkMobiloan;
    private TextView txtLinkCards;
    private TextView txtLinkActivity;
    private TextView txtLinkSimbaPoints;
    private Typeface tf2;
    private ActionBar actionBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag, setStatusBarColor on the next line has no visible effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        // This must come before every findViewById call below, or those lookups return null.
        setContentView(R.layout.tutorials_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(tf3);
        mTitle.setText("Help");
        // This must run before getSupportActionBar, or that call returns null and
        // setDisplayHomeAsUpEnabled throws.
        setSupportActionBar(toolbar);

        txtLinkBasics = (TextView) findViewById(R.id.link_basics);
        txtLinkOpenAcc = (TextView) findViewById(R.id.link_open_acc);
        txtLinkActivate = (TextView) findViewById(R.id.link_activate);
        txtLinkTransact = (TextView) findViewById(R.id.link_transact);
        txtLinkMk = (TextView) findViewById(R.id.link_mk);
        txtLinkMobiloan = (TextView) findViewById(R.id.link_mobiloan);
        txtLinkCards = (TextView) findViewById(R.id.link_cards);
        txtLinkActivity = (TextView) findViewById(R.id.link_activity);
        txtLinkSimbaPoints = (TextView) findViewById(R.id.link_simba_points);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // setClickListeners uses all nine link fields, so it has to come after the lookups above.
        setClickListeners();

        txtLinkBasics.setTypeface(tf2);
        txtLinkActivate.setTypeface(tf2);
        txtLinkOpenAcc.setTypeface(tf2);
        txtLinkTransact.setTypeface(tf2);
        txtLinkMk.setTypeface(tf2);
        txtLinkMobiloan.setTypeface(tf2);
        txtLinkCards.setTypeface(tf2);
        txtLinkActivity.setTypeface(tf2);
        txtLinkSimbaPoints.setTypeface(tf2);

        txtLinkBasics.setText(TUTORIAL_TYPE_LABEL_BASICS);
        txtLinkOpenAcc.setText(TUTORIAL_TYPE_LABEL_OPEN_ACC);
        txtLinkActivate.setText(TUTORIAL_TYPE_LABEL_ACTIVATION);
        txtLinkTransact.setText(TUTORIAL_TYPE_LABEL_TRANSACT);
        txtLinkMk.setText(TUTORIAL_TYPE_LABEL_MK);
        txtLinkMobiloan.setText(TUTORIAL_TYPE_LABEL_MOBILOAN);
        txtLinkCards.setText(TUTORIAL_TYPE_LABEL_CARDS);
        txtLinkActivity.setText(TUTORIAL_TYPE_LABEL_ACTIVITY);
        txtLinkSimbaPoints.setText(TUTORIAL_TYPE_LABEL_SIMBA_POINTS);

        // A search opens the transact tutorial directly; the query is stored in mSearchTerm, but
        // the topic sent is always the same.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            mSearchTerm = getIntent().getStringExtra(SearchManager.QUERY);
            loadTutorialDetails(TUTORIAL_TYPE_ID_TRANSACT,
                    TUTORIAL_TYPE_LABEL_TRANSACT);
        }


        // This runs even after the search branch has started the details screen, so link
        // visibility here is still adjusted for when the user comes back.
        initializeView();


    }


    /**
     * Hides six links (open account, MK, mobiloan, cards, points, transact) when the user's
     * dialing code equals one of four listed values, leaving basics, activation and activity
     * visible. A code outside the list leaves all nine links visible.
     */
    private void initializeView() {

        MyApplication _myApplication = (MyApplication) getApplication();

        // Both the application object and its user are checked, so a missing user skips the hiding
        // and shows every link.
        if (_myApplication != null && _myApplication.getUser_2() != null) {

            String dialingCode = _myApplication.getUser_2().getDialingCode();

            if (dialingCode.equals("250") || dialingCode.equals("256") ||
                    dialingCode.equals("255") || dialingCode.equals("257")) {

                txtLinkOpenAcc.setVisibility(View.GONE);
                txtLinkMk.setVisibility(View.GONE);
                txtLinkMobiloan.setVisibility(View.GONE);
                txtLinkCards.setVisibility(View.GONE);
                txtLinkSimbaPoints.setVisibility(View.GONE);
                txtLinkTransact.setVisibility(View.GONE);


            }






        }


    }


    /**
     * Each listener pairs a link with its own ID and label; for example, tapping the cards link
     * sends 6 and "Manage Cards".
     */
    private void setClickListeners() {

        txtLinkBasics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_BASICS, TUTORIAL_TYPE_LABEL_BASICS);
            }
        });

        txtLinkOpenAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_OPEN_ACC, TUTORIAL_TYPE_LABEL_OPEN_ACC);
            }
        });

        txtLinkActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_ACTIVATION, TUTORIAL_TYPE_LABEL_ACTIVATION);
            }
        });

        txtLinkTransact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_TRANSACT, TUTORIAL_TYPE_LABEL_TRANSACT);
            }
        });

        txtLinkMk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_MK, TUTORIAL_TYPE_LABEL_MK);
            }
        });

        txtLinkMobiloan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_MOBILOAN, TUTORIAL_TYPE_LABEL_MOBILOAN);
            }
        });

        txtLinkCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_CARDS, TUTORIAL_TYPE_LABEL_CARDS);
            }
        });

        txtLinkActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_ACTIVITY, TUTORIAL_TYPE_LABEL_ACTIVITY);
            }
        });

        txtLinkSimbaPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialDetails(TUTORIAL_TYPE_ID_SIMBA_POINTS, TUTORIAL_TYPE_LABEL_SIMBA_POINTS);
            }
        });

    }



    /**
     * Writes the topic ID and label into static fields on the details activity and starts it with
     * a plain Intent. Because the fields are static, the last tap wins.
     */
    private void loadTutorialDetails(int ID, String value) {

        TutorialDetailsActivity.tutorialTypeID = ID;
        TutorialDetailsActivity.tutorialTypeLabel = value;

        Intent intent = new Intent(TutorialsActivity.this, TutorialDetailsActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            // This is the up arrow enabled in onCreate; finishing returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
