/*
 * Runs a dashboard screen with three section containers (account, statement, budget) and a
 * two-page ViewPager under a custom sliding tab strip. onCreate builds the toolbar, looks up the
 * views and creates the fragments, then hands off to initializeActivity. initializeActivity
 * commits fragments into the containers, shows the account section, fills the header and wires the
 * tabs. The section buttons switch which container is visible, and fragments report back through
 * onTransactionsFetched and onNetworthFetched. Public static fields keep the selected account,
 * spending period and fetched data at class level, and a countdown timer restarted on resume and
 * on each user input finishes the screen after 60 seconds of inactivity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.animations.DepthPageTransformer;
import com.renlelix.encryption.MCrypt;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import widget.BezelImageView;
import widget.SlidingTabLayout;

public class DashboardActivity extends AppCompatActivity implements ActionBar.TabListener {

    private static final boolean DEBUG = false;

    private MyApplication app;
    private ViewPager mViewPager;
    private ActionBar actionBar;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private DecimalFormat formatter;

    private TextView txtAccountName, txtAccountAmount, txtAccountNumber, txtAccountAmountLabel;
    private LinearLayout layoutAccountNumberHolder;
    private ImageView imgSelectAccount;
    private AlertDialog profileDialog, resultDialog;
    private BezelImageView imgProfile;
    private Typeface tf, tfTitle, tf2, tf3;

    private PagesFragmentPagerAdapter pagesFragmentPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout = null;
    private BalancesFragment balancesFragment;
    private ExpenseTrackerFragment expenseTrackerFragment;
    private BudgetDetailsFragment budgetsFragment;
    private BudgetsPageTwoFragment budgetsPageTwoFragment;
    QuickTransactionsFragment quickTransactionsFragment;
    private RelativeLayout account_frag, statement_frag, budget_frag;
    private TextView txtAccount, txtStatement, txtBudget, separator_1, separator_2, separator_3;
    private RelativeLayout relBudget, relAccount, relStatement;
    private ImageView imgAccount, imgAccount2, imgAccount3;

    public static int SPENDING_CHART_TYPE_PIE = 1;
    public static int SPENDING_CHART_TYPE_LINE = 2;

    /**
     * Replaced in initializeActivity by the user's default account; its values are read through
     * the User.ACC_* key constants.
     */
    public static HashMap<String, String> selectedUserAccount = new HashMap<>();
    public static boolean userInteration;
    public static SpendingPeriod selectedSpendingPeriod;
    /**
     * Both TreeMaps use Collections.reverseOrder, so keys iterate in descending String order, not
     * numeric order: keys "10" and "9" come out as "9" and then "10".
     */
    public static TreeMap<String, ArrayList<AccountActivity>> accountActivities = new TreeMap<String, ArrayList<AccountActivity>>(Collections.reverseOrder());
    public static TreeMap<String, Double> totalExpensesMap = new TreeMap<String, Double>(Collections.reverseOrder());
    public static ArrayList<HashMap<String, String>> myAccountBalances = new ArrayList<HashMap<String, String>>();
    public static SparseArray<TransactionCategory> lstCategoryBudgets = new SparseArray<TransactionCategory>();
    public static ArrayList<AccountActivity> lstAccountActivities = new ArrayList<AccountActivity>();
    /**
     * Only budgetsSet has an initializer; updateSpendingChart starts false as the default for a
     * static boolean.
     */
    public static boolean updateSpendingChart, budgetsSet = false;
    /**
     * Passed to expenseTrackerFragment.exportPDF by the export and email menu items.
     */
    public static int EXPORT_TYPE_TO_FILE = 1, EXPORT_TYPE_TO_EMAIL = 2;
    public static String actionBarTitle = "Statement";
    public static int currentDrawerPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This flag must be set for setStatusBarColor on the next line to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));

        app = (MyApplication) getApplication();
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", MODE_PRIVATE);
        // The editor is obtained once here and reused later by persistDefaultAccount.
        editor = settings.edit();

        // NumberFormat.getInstance(Locale.US) returns a DecimalFormat, which the cast relies on.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        // getDecimalFormatSymbols returns a copy, so the edited separator applies only once the
        // copy is set back; 1234567.5 then formats as "1,234,567.5".
        formatter.setDecimalFormatSymbols(symbols);

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // Must come before every findViewById below; before this call they would return null.
        setContentView(R.layout.dashboard_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.nat_black_color);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(tf);
        title.setText("ACCOUNT SUMMARY");
        title.setTextColor(getResources().getColor(android.R.color.white));
        // getSupportActionBar returns the toolbar only after it has been set as the support action
        // bar here.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP paints white only where the arrow drawable is opaque, so its shape is kept.
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        txtAccountName = (TextView) findViewById(R.id.account_name);
        txtAccountAmount = (TextView) findViewById(R.id.account_amount);
        txtAccountNumber = (TextView) findViewById(R.id.account_num);
        txtAccountAmountLabel = (TextView) findViewById(R.id.account_amount_label);
        layoutAccountNumberHolder = (LinearLayout) findViewById(R.id.account_num_holder);

        // ------------- accounts ----------- //
        account_frag = (RelativeLayout) findViewById(R.id.account_frag);
        statement_frag = (RelativeLayout) findViewById(R.id.statement_frag);
        budget_frag = (RelativeLayout) findViewById(R.id.budget_frag);

        relAccount = (RelativeLayout) findViewById(R.id.account);
        relStatement = (RelativeLayout) findViewById(R.id.statement);
        relBudget = (RelativeLayout) findViewById(R.id.budget);

        imgAccount = (ImageView) findViewById(R.id.imgAccount);
        imgAccount2 = (ImageView) findViewById(R.id.imgAccount2);
        imgAccount3 = (ImageView) findViewById(R.id.imgAccount3);

        separator_1 = (TextView) findViewById(R.id.separator_1);
        separator_2 = (TextView) findViewById(R.id.separator_2);
        separator_3 = (TextView) findViewById(R.id.separator_3);

        txtAccount = (TextView) findViewById(R.id.txtAccount);
        txtStatement = (TextView) findViewById(R.id.txtStatement);
        txtBudget = (TextView) findViewById(R.id.txtBudget);

        txtAccount.setTextColor(getResources().getColor(R.color.nat_grey_color));
        txtStatement.setTextColor(getResources().getColor(R.color.nat_grey_color));
        txtBudget.setTextColor(getResources().getColor(R.color.nat_grey_color));

        separator_1.setBackgroundResource(R.color.nat_grey_color);
        separator_2.setBackgroundResource(R.color.nat_grey_color);
        separator_3.setBackgroundResource(R.color.nat_grey_color);

        // This starting layout is short-lived, because initializeActivity calls
        // loadAccountFragment and the account section ends up visible.
        account_frag.setVisibility(View.GONE);
        statement_frag.setVisibility(View.GONE);
        budget_frag.setVisibility(View.VISIBLE);

        imgSelectAccount = (ImageView) findViewById(R.id.image_select_account);

        imgProfile = (BezelImageView) findViewById(R.id.profile_image);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        // The fragments are built before initializeActivity commits them into the containers, so
        // showLoading below runs on balancesFragment before it is attached.
        expenseTrackerFragment = ExpenseTrackerFragment.create();
        balancesFragment = BalancesFragment.create();
        budgetsFragment = BudgetDetailsFragment.create();
        quickTransactionsFragment = QuickTransactionsFragment.create();

        balancesFragment.showLoading();
        initializeActivity();
    }


    /**
     * Each of the three section loaders follows one pattern: the chosen label and separator turn
     * yellow, the others turn grey, the chosen icon swaps to its selected variant, and only its
     * container is VISIBLE. GONE removes the other two from layout.
     */
    public void loadBudgetFragment() {
        txtAccount.setTextColor(getResources().getColor(R.color.nat_grey_color));
        txtStatement.setTextColor(getResources().getColor(R.color.nat_grey_color));
        txtBudget.setTextColor(getResources().getColor(R.color.nat_yellow_color));

        imgAccount.setImageResource(R.drawable.dashboard_user_icon);
        imgAccount2.setImageResource(R.drawable.dashboard_statement);
        imgAccount3.setImageResource(R.drawable.dash_icon_budget_selected);

        separator_1.setBackgroundResource(R.color.nat_grey_color);
        separator_2.setBackgroundResource(R.color.nat_grey_color);
        separator_3.setBackgroundResource(R.color.nat_yellow_color);

        account_frag.setVisibility(View.GONE);
        statement_frag.setVisibility(View.GONE);
        budget_frag.setVisibility(View.VISIBLE);
    }

    private void loadAccountFragment() {
        txtAccount.setTextColor(getResources().getColor(R.color.nat_yellow_color));
        txtStatement.setTextColor(getResources().getColor(R.color.nat_grey_color));
        txtBudget.setTextColor(getResources().getColor(R.color.nat_grey_color));

        imgAccount.setImageResource(R.drawable.dashboard_icon_user_selected);
        imgAccount2.setImageResource(R.drawable.dashboard_statement);
        imgAccount3.setImageResource(R.drawable.ic_nat_budget);

        separator_1.setBackgroundResource(R.color.nat_yellow_color);
        separator_2.setBackgroundResource(R.color.nat_grey_color);
        separator_3.setBackgroundResource(R.color.nat_grey_color);

        account_frag.setVisibility(View.VISIBLE);
        statement_frag.setVisibility(View.GONE);
        budget_frag.setVisibility(View.GONE);
    }

    private void loadStatementFragment() {
        txtAccount.setTextColor(getResources().getColor(R.color.nat_grey_color));
        txtStatement.setTextColor(getResources().getColor(R.color.nat_yellow_color));
        txtBudget.setTextColor(getResources().getColor(R.color.nat_grey_color));

        imgAccount.setImageResource(R.drawable.dashboard_user_icon);
        imgAccount2.setImageResource(R.drawable.dashboard_statement_selected);
        imgAccount3.setImageResource(R.drawable.ic_nat_budget);

        separator_1.setBackgroundResource(R.color.nat_grey_color);
        separator_2.setBackgroundResource(R.color.nat_yellow_color);
        separator_3.setBackgroundResource(R.color.nat_grey_color);

        account_frag.setVisibility(View.GONE);
        statement_frag.setVisibility(View.VISIBLE);
        budget_frag.setVisibility(View.GONE);

        // The statement section alone also calls loadFragment, so its content is reloaded every
        // time the section is chosen.
        quickTransactionsFragment.loadFragment();
    }

    /**
     * Order matters here. selectedUserAccount must be assigned before setAccountView reads it, and
     * the adapter must be set before setViewPager builds the tab views that buildTabView then
     * styles.
     */
    private void initializeActivity() {
        try {
            // Three separate transactions, each replacing whatever fragment is already in its
            // container; any exception from them is only logged and setup continues.
            getSupportFragmentManager().beginTransaction().replace(R.id.budget_frag, expenseTrackerFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.account_frag, balancesFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.statement_frag, quickTransactionsFragment).commit();
        } catch (Exception e) {
            Log.i(">>>>>>>>>EXCEPTION >>>>", ">>>>>>>>>>>>>>>>>>>>>>>>Exception<<<<<>>>>>" + e);
        }

        loadAccountFragment();
        // Sets the starting spending period, labelled "This month", that other code reads through
        // the static field.
        selectedSpendingPeriod = new SpendingPeriod(1, "This month", 0);
        selectedUserAccount = app.getUser_2().getDefaultAccount();

        setAccountView(false);
        setTextViews();
        clickListeners();

        // The adapter reports two pages, and their fragments come from getItem.
        pagesFragmentPagerAdapter = new PagesFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagesFragmentPagerAdapter);

        // Tab strip options
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view_alt_2, android.R.id.text1);
        setSlidingTabLayoutContentDescriptions();
        getResources();
        // The built-in indicator is made transparent because the selected tab is shown by its
        // separator and dropdown image instead.
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, android.R.color.transparent));
        mSlidingTabLayout.setBackgroundResource(android.R.color.transparent);
        mSlidingTabLayout.setDistributeEvenly(true);

        // Setting the ViewPager For the SlidingTabsLayout
        mSlidingTabLayout.setViewPager(mViewPager);
        // Restyles both tabs on every page change. Only two tab views are handled, which matches
        // the adapter's page count.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Speaks the new page's title for accessibility services.
                mSlidingTabLayout.announceForAccessibility(getTabTitle(position));

                // The tab strip's first child holds the tab views in page order, so child i is the
                // tab for page i.
                LinearLayout tab1 = (LinearLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(0);
                LinearLayout tab2 = (LinearLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(1);
                TextView tabTitle1 = (TextView) tab1.findViewById(android.R.id.text1);
                TextView tabTitle2 = (TextView) tab2.findViewById(android.R.id.text1);
                TextView separator1 = (TextView) tab1.findViewById(R.id.separator);
                TextView separator2 = (TextView) tab2.findViewById(R.id.separator);
                ImageView image_dropdown1 = (ImageView) tab1.findViewById(R.id.image_dropdown);
                ImageView image_dropdown2 = (ImageView) tab2.findViewById(R.id.image_dropdown);

                // Any position other than 0 highlights the second tab; with two pages that means
                // position 1.
                if (position != 0) {
                    tabTitle2.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.theme_color_2));
                    tabTitle1.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.title_color_1));
                    separator2.setVisibility(View.VISIBLE);
                    separator1.setVisibility(View.INVISIBLE);
                    image_dropdown1.setVisibility(View.INVISIBLE);
                    image_dropdown2.setVisibility(View.VISIBLE);
                } else {
                    tabTitle1.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.theme_color_2));
                    tabTitle2.setTextColor(ContextCompat.getColor(DashboardActivity.this, R.color.title_color_1));
                    separator1.setVisibility(View.VISIBLE);
                    separator2.setVisibility(View.INVISIBLE);
                    image_dropdown1.setVisibility(View.VISIBLE);
                    image_dropdown2.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        // Runs after setViewPager so the tab views already exist; getCount is 2, so tabs 0 and 1
        // are styled.
        for (int i = 0; i < pagesFragmentPagerAdapter.getCount(); i++) {
            buildTabView(i);
        }

        // true asks the pager to draw pages in reverse order, as this transformer's depth effect
        // expects.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        // With two pages, a limit of 2 keeps both page fragments alive while swiping.
        mViewPager.setOffscreenPageLimit(2);
        setUserImage();
        // The first tab's starting look comes from buildTabView, not from onPageSelected.
        mViewPager.setCurrentItem(0);
    }

    private void setTextViews() {
        txtAccountName.setTypeface(tf);
        txtAccountAmount.setTypeface(tf);
        txtAccountAmountLabel.setTypeface(tf);
        txtAccountNumber.setTypeface(tf2);
        txtAccount.setTypeface(tf);
        txtStatement.setTypeface(tf);
        txtBudget.setTypeface(tf);
    }


    private void clickListeners() {
        // Each section button switches the visible container through its matching load method.
        relAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAccountFragment();
            }
        });

        relStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStatementFragment();
            }
        });

        relBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBudgetFragment();
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Keeps the pager on the page matching the selected action bar tab.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * FragmentPagerAdapter calls getItem only for pages the fragment manager does not already
     * hold.
     */
    class PagesFragmentPagerAdapter extends FragmentPagerAdapter {

        public PagesFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call makes a new instance through the static create factory. These pages are
         * separate objects from the activity's fields of the same types, so methods the activity
         * calls on those fields do not reach the pages.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            // The section containers already hold balancesFragment, expenseTrackerFragment and
            // budgetsFragment; a fragment can sit in one container only, so the pages get their own.
            if (position == 0) {
                fragment = BalancesFragment.create();
            } else if (position == 1) {
                fragment = ExpenseTrackerFragment.create();
            } else {
                fragment = BudgetDetailsFragment.create();
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }


        @Override
        public int getCount() {
            // Two pages, titled "ACCOUNTS" and "BUDGET" by getTabTitle.
            return 2;
        }

        @Override
        public float getPageWidth(int position) {
            // you can use a condition on position to change the width
            return 1f;
        }
    }

    /**
     * Styles an existing tab view rather than creating one. Position 0 gets a visible separator
     * and dropdown image; every other position gets INVISIBLE, which hides them but keeps their
     * space so tab widths stay equal.
     */
    public LinearLayout buildTabView(int position) {
        String tabTitle = "";
        tabTitle = getTabTitle(position);

        int separatorState = View.VISIBLE;

        if (position != 0) {
            separatorState = View.INVISIBLE;
        }

        final LinearLayout tab = (LinearLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(position);
        TextView mTextView = (TextView) tab.findViewById(android.R.id.text1);
        TextView separator1 = (TextView) tab.findViewById(R.id.separator);
        ImageView image_dropdown1 = (ImageView) tab.findViewById(R.id.image_dropdown);
        separator1.setVisibility(separatorState);
        image_dropdown1.setVisibility(separatorState);
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the title text are passed on to the enclosing tab so it reacts as if
                // touched itself; returning false leaves the event unconsumed, so the text view
                // handles it too.
                tab.onTouchEvent(event);
                return false;
            }
        });

        mTextView.setText(tabTitle);
        mTextView.setTypeface(tf);

        return tab;
    }

    /**
     * Set the content description for each tab.
     */
    private void setSlidingTabLayoutContentDescriptions() {
        // Indices 0 to 2 are set, and index 2 gets "BUDGETS" from getTabTitle.
        mSlidingTabLayout.setContentDescription(0, getTabTitle(0));
        mSlidingTabLayout.setContentDescription(1, getTabTitle(1));
        mSlidingTabLayout.setContentDescription(2, getTabTitle(2));
    }

    /**
     * Index 0 gives "ACCOUNTS", 1 gives "BUDGET", and any other index, negative ones included,
     * gives "BUDGETS". The result feeds tab text, page titles, content descriptions and
     * accessibility announcements.
     */
    private String getTabTitle(int index) {
        if (index == 0) {
            return "ACCOUNTS";
        } else if (index == 1) {
            return "BUDGET";
        } else {
            return "BUDGETS";
        }
    }

    public void displayStatementActivity() {
        // Opens the analytics screen on top; this activity stays on the back stack.
        startActivity(new Intent(DashboardActivity.this, AnalyticsActivity.class));
    }

    /**
     * When the selected account has both a name and a number, the name is shown uppercased and the
     * number is shown either as is or through Utils.maskAccountNumber when maskAccount is true.
     * The lines after that block then always write the user's name and phone number, so those are
     * the texts left on screen.
     */
    private void setAccountView(boolean maskAccount) {
        String account = selectedUserAccount.get(User.ACC_NAME_KEY);
        String accountNum = selectedUserAccount.get(User.ACC_NUM_KEY);


        if (account != null && accountNum != null) {
            txtAccountName.setText(account.toUpperCase());

            if (maskAccount) {
                txtAccountNumber.setText(Utils.maskAccountNumber(accountNum));
            } else {
                txtAccountNumber.setText(accountNum);
            }
        }

        txtAccountName.setText(app.getUser_2().getName());
        txtAccountNumber.setText(app.getUser_2().getPhoneNumber());
        txtAccountAmountLabel.setVisibility(View.GONE);
        txtAccountAmount.setVisibility(View.GONE);

        imgSelectAccount.setVisibility(View.GONE);
    }

    private void setupMyAccountBalanceViews() {
        if (selectedUserAccount.containsKey(User.ACC_AVAILABLE_BALANCE_KEY) && !selectedUserAccount.get(User.ACC_AVAILABLE_BALANCE_KEY).equals("")) {
            // Builds "currency + formatted balance", for example currency "USD" and balance
            // "1234.5" give "USD 1,234.5". Double.parseDouble throws NumberFormatException on any
            // non-numeric balance; only the empty string is screened out first.
            String availBal = selectedUserAccount.get(User.ACC_CUR_KEY) + " " + formatter.format(Double.parseDouble(selectedUserAccount.get(User.ACC_AVAILABLE_BALANCE_KEY)));
            txtAccountAmount.setText(availBal);
            txtAccountAmountLabel.setVisibility(View.GONE);
            txtAccountAmount.setVisibility(View.GONE);
            imgSelectAccount.setVisibility(View.GONE);
        } else {
            txtAccountAmountLabel.setVisibility(View.GONE);
            txtAccountAmount.setVisibility(View.GONE);
        }

        // With more than one balance loaded, the account selector image stays GONE.
        if (myAccountBalances.size() > 1) {
            imgSelectAccount.setVisibility(View.GONE);
        }
    }

    private void persistDefaultAccount(String account) {
        try {
            // The account string is encrypted with MCrypt, turned to hex by bytesToHex and stored
            // under "PS_DEFAULT_ACCOUNT".
            MCrypt mc = new MCrypt(app, true);
            String enAccount = MCrypt.bytesToHex(mc.encrypt(account));
            editor.putString("PS_DEFAULT_ACCOUNT", enAccount);
            // commit writes to storage synchronously and returns only after the write finishes.
            editor.commit();
        } catch (Exception e) {
        }
    }

    private void setUserImage() {
        // An empty image URL selects the bundled user_1 drawable; otherwise a 200 by 200 bitmap is
        // generated and the view's padding is cleared so the image fills it.
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            Bitmap bitmap = Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), 200, 200);

            imgProfile.setImageBitmap(bitmap);
            imgProfile.setPadding(0, 0, 0, 0);
        } else {
            imgProfile.setImageResource(R.drawable.user_1);
        }
    }

    public void onTransactionsFetched(int transactionCount, String result) {
        // Shows the tab strip and passes the transaction count to budgetsFragment.
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        budgetsFragment.renderBudgets(transactionCount);
    }

    public void onNetworthFetched() {
        // Tells balancesFragment, which showed a loading state since onCreate, to display
        // balances.
        balancesFragment.showBalances();
    }

    public void setDefaultUserAccount() {
        // Refreshes the header from selectedUserAccount, so callers assign that static field
        // first.
        setAccountView(false);
        setupMyAccountBalanceViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated export menu visible.
        getMenuInflater().inflate(R.menu.dashboard_export_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes this screen instead of navigating to a parent
                // activity.
                this.finish();
                return true;

            case R.id.action_export_pdf:
                // The two export items differ only in the export type constant passed to
                // exportPDF.
                expenseTrackerFragment.exportPDF(EXPORT_TYPE_TO_FILE);
                return true;

            case R.id.action_email_pdf:
                expenseTrackerFragment.exportPDF(EXPORT_TYPE_TO_EMAIL);
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the inactivity countdown each time the screen comes back to the foreground.
        startTimer();
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so that onFinish cannot call finish on a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        startTimer();
    }

    // Closes the screen after a minute without user interaction
    CountDownTimer countDownTimer = new CountDownTimer(30 * 2000, 1000) {
        // The timer runs 30 * 2000 = 60000 ms; onTick fires every 1000 ms and does nothing, so
        // only onFinish has an effect.
        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            DashboardActivity.this.finish();
        }
    };

    /**
     * Cancelling before starting makes each call restart the countdown from the full 60 seconds.
     */
    public void startTimer() {
        countDownTimer.cancel();
        countDownTimer.start();
    }
}
