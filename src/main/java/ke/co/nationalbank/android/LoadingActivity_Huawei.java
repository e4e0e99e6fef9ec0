/*
 * Startup screen that sends the user to the home screen, the activation screen, or three swipeable
 * teaser pages, based on two flags read from shared preferences. The teaser pager's page-change
 * listener restyles header text, dots, arrows and skip labels on each selection, so all of those
 * views must be bound in onCreate before displayFirstTimeScreens wires the pager. A background
 * task can call the server's customer-product check, save any returned key pair through the shared
 * preferences editor, and then reroute with the same flag logic. A set of deep-link handlers
 * matches URL prefixes to screens, resets static fields on the target classes before launching
 * them, and logs Firebase Analytics events.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.views.JazzyViewPager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View and state fields are declared in three places in the class body: at the top, beside
 * showResultDialog, and near the end under "first time". All are bound or created in onCreate or
 * displayFirstTimeScreens before any listener reads them.
 */
public class LoadingActivity_Huawei extends AppCompatActivity {

    private  GoogleApiClient mGoogleApiClient;
    /**
     * Passed unchanged as the attestation argument of ServerCommunication.checkCustomerProduct in
     * the background task.
     */
    private String safetyNetAttestationString;

    /**
     * Same preferences file as settings. Reads go through retrievedsettings, and writes go through
     * editor, which comes from settings.
     */
    private SharedPreferences retrievedsettings;
    MyApplication app;
    private ProgressDialog progressDialog;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static final String TAG = "LoadingActivity";
    private String firstTimeOpenIndicator = "";
    private String trxk = String.valueOf(System.currentTimeMillis());


    /**
     * The order matters: fonts are loaded, the layout is inflated, views are bound and styled, and
     * only then does routing run. Routing can call displayFirstTimeScreens, which touches most of
     * the bound views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds, so the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.service_status_tag_header_color));

        // Light is used for body text, regular for dialog titles, and medium for dialog buttons in
        // showResultDialog.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        setContentView(R.layout.loading);
        app = (MyApplication) getApplication();
        User user = new User();
        // A new User object is set on the application each time this activity is created,
        // replacing any earlier one.
        app.setUser(user);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        // Both handles open the same file in private mode, so a value committed through editor is
        // visible to later reads through retrievedsettings.
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        retrievedsettings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        // This editor is shared with CheckCustomerProductTask, which commits the user and app keys
        // through it.
        editor = settings.edit();

        //first time
        firstTimePager = findViewById(R.id.first_time_pager);
        layoutWelcome = findViewById(R.id.welcome_layout);
        skipback = findViewById(R.id.skipback);
        imgnext = findViewById(R.id.imgnext);
        imgback = findViewById(R.id.imgback);
        txtLinkSkip = findViewById(R.id.txt1);
        txtLinkDone = findViewById(R.id.txt2);
        txtskip = (TextView) findViewById(R.id.txtskip);
        txtskip1 = (TextView) findViewById(R.id.txtskip1);
        // Only one skip label shows at a time: txtskip on pages 0 and 1, txtskip1 on the last
        // page, as onPageSelected toggles them.
        txtskip1.setVisibility(View.GONE);
        txtskip.setVisibility(View.VISIBLE);

        linkSeparator1 = findViewById(R.id.separator_1);
        linkSeparator2 = findViewById(R.id.separator_2);
        linkSeparator3 = findViewById(R.id.separator_3);
        linkSeparator4 = findViewById(R.id.separator_4);
        linkNext = findViewById(R.id.next);
        linkSkip = findViewById(R.id.skip);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        txt1 = findViewById(R.id.txt5);
        // txt1 still receives the short title text, but it stays hidden here and is hidden again
        // on every page selection.
        txt1.setVisibility(View.GONE);
        txt2 = findViewById(R.id.txt6);
        txt3 = findViewById(R.id.txt3);
        txt4 = findViewById(R.id.txt4);
        // skip and next resolve the same ids as linkSkip and linkNext, so they are the same views.
        // Visibility changes through either name affect the back and next click targets.
        skip = findViewById(R.id.skip);
        next = findViewById(R.id.next);
        skip.setVisibility(View.GONE);
        next.setVisibility(View.VISIBLE);
        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        txt4.setTypeface(tf);
        txt1.setPadding(0, 0, 0, 0);
        txt3.setPadding(0, 0, 0, 0);
        txt4.setPadding(0, 0, 0, 0);
        // Letter spacing is in ems, so 0.65f adds 0.65 of the text size between characters.
        txt1.setLetterSpacing(0.65f);
        txt2.setLetterSpacing(.45f);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        txtLinkDone.setTypeface(custom_font);
        txtLinkSkip.setTypeface(custom_font);
        // Defaults to false when the key is absent, so a fresh install never goes straight to the
        // home screen.
        boolean welcomeShown = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);

        // The release setting is copied into HomeActivity's static field before any screen is
        // launched from here.
        HomeActivity.APP_RELEASE = Configs.APP_RELEASE;

        //perform pre-checks
        if (!checks()) {
            finish();
        }

        // Routing works like this: welcome shown leads to home; otherwise a stored activation
        // request leads to the activation screen; otherwise the teaser pages are shown. For
        // example, a fresh install has neither flag and gets the teasers.
        if (welcomeShown) {

            openHomeActivity();

        } else {
            // These ActivationFragment statics are reset so the activation flow starts from
            // defaults. activationRequestAlreadySent mirrors the stored flag and is false when the
            // key is missing.
            ActivationFragment.profileFetchedBySmsReceiver = false;
            ActivationFragment.forceChangePin = false;
            ActivationFragment.activationRequestAlreadySent = retrievedsettings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);

            if (ActivationFragment.activationRequestAlreadySent) {
                openGetStartedActivity();

            } else {

                displayFirstTimeScreens();
            }
        }
    }

    public void checkCustomerProduct_post(boolean registrationPending) {
        // Running on the thread pool executor keeps this request from waiting behind other
        // AsyncTasks queued on the default serial executor.
        new CheckCustomerProductTask(registrationPending).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkCustomerProduct(boolean registrationPending) {
        // Only shows the progress dialog. Nothing here starts a request or dismisses the dialog.
        progressDialog.show();
    }

    //random 24-byte prefix followed by the bytes of the given data
    private byte[] getRequestNonce(String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The 24 bytes are filled by SecureRandom on each call, so two calls with the same data
        // give different arrays. Calling this with null data throws a NullPointerException at the
        // getBytes call.
        byte[] nonce = new byte[24];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);
        try {
            bytes.write(nonce);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            bytes.write(data.getBytes());
        } catch (IOException e) {
            // Callers must handle null, which comes back when writing to the in-memory stream
            // throws.
            return null;
        }

        return bytes.toByteArray();

    }

    //device checks are only logged; they never block startup
    private boolean checks() {
        // Utils.checkD and checkE are still called, so any side effects they have happen on every
        // start.
        if (!Utils.checkD(LoadingActivity_Huawei.this)) {
            Log.i(">>>>", ".......D is false proceed>>>>>>");
        }

        if (!Utils.checkE(LoadingActivity_Huawei.this)) {
            Log.i(">>>>", ".......E is false proceed>>>>>>");
        }

        return true;
    }

    private void openHomeActivity() {
        // The update notice is turned off before HomeActivity starts. This activity is not
        // finished, so it remains behind the new screen.
        HomeActivity.notifyUserOfAppUpdate = false;

        Intent splashScreenActivity = new Intent(this, HomeActivity.class);

        splashScreenActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(splashScreenActivity);
    }

    private void openGetStartedActivity() {

        activateMobiOption();
    }

    /**
     * Clears the three ActivationFragment statics, including emptying the temporary mobile number,
     * before ActivationActivity is started. Every skip path and the stored-activation path goes
     * through here.
     */
    private void activateMobiOption() {
        ActivationFragment.alreadyUsingApp = false;
        ActivationFragment.initiateCheckCustomerProduct = false;
        ActivationFragment.mobileNumberTemp = "";

        Intent loginActivity = new Intent(this, ActivationActivity.class);
        startActivity(loginActivity);
    }

    /**
     * Applies page-0 styling by hand. The pager starts at page 0 and its listener is attached
     * after the adapter, so onPageSelected does not run for the first page. Keep this block in
     * step with the currentPage == 0 branch. The only difference is the summary text: the listener
     * writes a shorter one when the user returns to page 0.
     */
    private void displayFirstTimeScreens() {
        // The welcome layout is hidden so the teaser pager and its controls show instead.
        layoutWelcome.setVisibility(View.GONE);
        linkNext.setVisibility(View.VISIBLE);
        txtLinkSkip.setTextColor(getResources().getColor(R.color.color_white));
        txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));

        linkNext.setVisibility(View.VISIBLE);
        txtLinkSkip.setTextColor(getResources().getColor(R.color.color_white));
        txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));


        txtLinkDone.setText("NEXT");
        txtLinkSkip.setText("SKIP");
        title = "CREATE";
        title1 = "CREATE BUDGET";
        summary = "Create Budget and track\n your spending easily.\nWe got you sorted";
        txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
        txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
        txt3.setBackgroundColor(getResources().getColor(R.color.nat_yellow_color));
        txt4.setTextColor(getResources().getColor(R.color.nat_black_color));
        txtskip.setTextColor(getResources().getColor(R.color.nat_yellow_color));
        dot1.setBackgroundResource(R.drawable.rect_purple_alt);
        dot2.setBackgroundResource(R.drawable.rect_grey);
        dot3.setBackgroundResource(R.drawable.rect_grey);
        txt1.setTypeface(tf);
        txt2.setTypeface(tf);
        txt4.setTypeface(tf);

        imgnext.setColorFilter(getResources().getColor(R.color.nat_yellow_color));
        imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));

        // The back arrow is hidden on page 0 because there is no earlier page.
        imgback.setVisibility(View.GONE);

        txt1.setPadding(0, 0, 0, 0);
        txt3.setPadding(0, 0, 0, 0);
        txt4.setPadding(0, 0, 0, 0);
        txt1.setLetterSpacing(0.65f);
        txt2.setLetterSpacing(.45f);

        txt1.setText(title);
        txt2.setText(title1);
        txt4.setText(summary);

        // The adapter supplies NUM_TEASER_PAGES fragments, one per index, from
        // TeaserFragment.create.
        firstTimePagerAdapter = new FirstTimePagerAdapter(getSupportFragmentManager());
        firstTimePager.setAdapter(firstTimePagerAdapter);
        // Accordion is one of the page transitions offered by the JazzyViewPager library.
        firstTimePager.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);

        // Both skip labels lead to the activation flow, the same destination as a stored
        // activation request.
        txtskip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openGetStartedActivity();
            }
        });

        txtskip1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openGetStartedActivity();
            }
        });
        linkNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // From the last page, index 2, this asks for index 3. ViewPager clamps that to the
                // last index, so nothing moves. The next control is also hidden on that page.
                int current = firstTimePager.getCurrentItem() + 1;


                firstTimePager.setCurrentItem(current);


            }
        });

        linkSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // linkSkip works as a back step: it moves one page earlier and does nothing on
                // page 0.
                if (firstTimePager.getCurrentItem() > 0) {
                    firstTimePager.setCurrentItem(firstTimePager.getCurrentItem() - 1);
                }
            }
        });

        firstTimePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int currentPage) {

                // Pages at index 2 or more use the alternate inactive drawable for all four
                // separators; earlier pages use the regular one.
                if (currentPage >= 2) {
                    linkSeparator1
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
                    linkSeparator2
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
                    linkSeparator3
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
                    linkSeparator4
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
                } else {
                    linkSeparator1
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
                    linkSeparator2
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
                    linkSeparator3
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
                    linkSeparator4
                            .setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
                }

                // The three branches cover indexes 0, 1 and anything higher, which with three
                // pages means index 2. For example, swiping from 0 to 1 turns the accent teal,
                // highlights dot2 and shows the back arrow.
                if (currentPage == 0) {
                    linkNext.setVisibility(View.VISIBLE);
                    txtLinkSkip.setTextColor(getResources().getColor(R.color.color_white));
                    txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));

                    txtLinkDone.setText("NEXT");
                    txtLinkSkip.setText("SKIP");
                    txtskip.setVisibility(View.VISIBLE);
                    txtskip1.setVisibility(View.GONE);

                    title = "CREATE";
                    title1 = "CREATE BUDGET";
                    summary = "Track your expenses";
                    txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
                    txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
                    txt3.setBackgroundColor(getResources().getColor(R.color.nat_yellow_color));
                    txt4.setTextColor(getResources().getColor(R.color.nat_black_color));
                    txtskip.setTextColor(getResources().getColor(R.color.nat_yellow_color));
                    txtskip.setText("SKIP");

                    dot1.setBackgroundResource(R.drawable.rect_purple_alt);
                    dot2.setBackgroundResource(R.drawable.rect_grey);
                    dot3.setBackgroundResource(R.drawable.rect_grey);

                    imgnext.setColorFilter(getResources().getColor(R.color.nat_yellow_color));
                    imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));

                    imgback.setVisibility(View.GONE);
                    skip.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);

                } else if (currentPage == 1) {
                    linkNext.setVisibility(View.VISIBLE);
                    txtLinkSkip.setTextColor(getResources().getColor(R.color.theme_color_5));
                    txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));
                    txtLinkDone.setText("NEXT");
                    txtLinkSkip.setText("SKIP");
                    txtskip1.setVisibility(View.GONE);
                    txtskip.setVisibility(View.VISIBLE);
                    txtskip.setTextColor(getResources().getColor(R.color.nat_teal));
                    txtskip.setText("SKIP");

                    title = "BUY";
                    title1 = "BUY GOODS";
                    summary = "Manage and Pay\nyour bills conveniently.";
                    txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
                    txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
                    txt3.setBackgroundColor(getResources().getColor(R.color.nat_teal));
                    txt4.setTextColor(getResources().getColor(R.color.nat_black_color));
                    dot1.setBackgroundResource(R.drawable.rect_grey);
                    dot2.setBackgroundResource(R.drawable.rect_teal);
                    dot3.setBackgroundResource(R.drawable.rect_grey);

                    imgnext.setColorFilter(getResources().getColor(R.color.nat_teal));
                    imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));

                    imgback.setVisibility(View.VISIBLE);

                    skip.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);

                } else {
                    // last page
                    linkNext.setVisibility(View.GONE);
                    // On the last page the link text becomes FINISH, and the accent moves to pink
                    // for dot3, the divider, the arrow and the GET STARTED label.
                    txtLinkSkip.setTextColor(getResources().getColor(R.color.theme_color_5));
                    txtLinkDone.setTextColor(getResources().getColor(R.color.theme_color_5));
                    txtLinkSkip.setText("FINISH");
                    txtskip1.setVisibility(View.VISIBLE);
                    txtskip.setVisibility(View.GONE);
                    txtskip1.setTextColor(getResources().getColor(R.color.pink));
                    txtskip1.setText("GET STARTED");

                    title = "SEND";
                    title1 = "SEND MONEY";
                    summary = "Send money anywhere, anytime";
                    txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
                    txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
                    txt3.setBackgroundColor(getResources().getColor(R.color.pink));
                    txt4.setTextColor(getResources().getColor(R.color.nat_black_color));
                    dot1.setBackgroundResource(R.drawable.rect_grey);
                    dot2.setBackgroundResource(R.drawable.rect_grey);
                    dot3.setBackgroundResource(R.drawable.rect_pink);

                    imgnext.setColorFilter(getResources().getColor(R.color.pink));
                    imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));

                    imgback.setVisibility(View.VISIBLE);

                    skip.setVisibility(View.VISIBLE);
                    // next is the same view as linkNext, so hiding it repeats the hiding done at
                    // the top of this branch.
                    next.setVisibility(View.GONE);

                }
                // Typeface, padding and spacing are applied again after every page change. The
                // title spacing here is 0.25f, narrower than the 0.45f used at setup.
                txt1.setTypeface(tf);
                txt2.setTypeface(tf);
                txt4.setTypeface(tf);
                txt1.setPadding(0, 0, 0, 0);
                txt3.setPadding(0, 0, 0, 0);
                txt4.setPadding(0, 0, 0, 0);
                txt1.setLetterSpacing(0.65f);
                txt2.setLetterSpacing(.25f);

                txt1.setText(title);
                // txt1 gets the new title but is hidden straight away, as in onCreate.
                txt1.setVisibility(View.GONE);
                txt2.setText(title1);
                txt4.setText(summary);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The pager is made visible before the check, even when routing went to another screen.
        firstTimePager.setVisibility(View.VISIBLE);
        if (firstTimePager == null || firstTimePager.getVisibility() != View.VISIBLE) {
            moveTaskToBack(true);
        } else {
            // Each press steps the pager back one page. From page 0 the default back handling
            // runs, which finishes this activity.
            if (firstTimePager.getCurrentItem() == 3) {
                firstTimePager.setCurrentItem(2);
            } else if (firstTimePager.getCurrentItem() == 2) {
                firstTimePager.setCurrentItem(1);
            } else if (firstTimePager.getCurrentItem() == 1) {
                firstTimePager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * A null link throws a NullPointerException at the first startsWith call. A link matching no
     * prefix does nothing and logs nothing. The social, open_account, transact and pay_bill links
     * log no analytics event.
     */
    public void handleDeeplink(String deepLinkValue) {
        FirebaseAnalytics mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();


        // Prefixes are tested in order and the first match wins.
        if (deepLinkValue.startsWith("https://app.example/news/")) {
            //open articles activity
            String[] split = deepLinkValue.split("/");
            NewsOpenArticleActivity.articleID = split[split.length - 1].trim();
            handleNewsArticleDeepLink(deepLinkValue);
            // The article id is logged as the item id of a view_item event, with the source marked
            // as DeepLink.
            params.putString(FirebaseAnalytics.Param.ITEM_ID, NewsOpenArticleActivity.articleID);
            params.putString("item_opened_from", "DeepLink");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        } else if (deepLinkValue.startsWith("https://app.example/news")) {
            //open news activity
            handleNewsDeepLink(deepLinkValue);
            // Section events are logged with the empty params bundle.
            mFirebaseAnalytics.logEvent("open_news_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/properties")) {
            //open properties activity
            handlePropertiesLink(deepLinkValue);
            mFirebaseAnalytics.logEvent("open_properties_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/stocks")) {
            //open stock activity
            handleStocksDeepLink(deepLinkValue);
            mFirebaseAnalytics.logEvent("open_stocks_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/forex")) {
            handleForexDeepLink(deepLinkValue);
            mFirebaseAnalytics.logEvent("open_forex_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/social")) {
            handleSocialDeepLink(deepLinkValue);
        } else if (deepLinkValue.startsWith("https://app.example/videos")) {
            handleVideosDeepLink(deepLinkValue);

            mFirebaseAnalytics.logEvent("open_videos_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/products")) {
            handleProductsDeepLink(deepLinkValue);
            mFirebaseAnalytics.logEvent("open_products_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/loan_calculator")) {
            handleLoanCalculatorDeepLink(deepLinkValue);
            mFirebaseAnalytics.logEvent("open_loan_calculator_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/open_account")) {
            handleOpenAccountDeepLink(deepLinkValue);
        } else if (deepLinkValue.startsWith("https://app.example/find_us")) {
            handleFindUsDeepLink(deepLinkValue);
            mFirebaseAnalytics.logEvent("open_ban_llocations_section", params);
        } else if (deepLinkValue.startsWith("https://app.example/transact")) {
            handleTransactDeepLink(deepLinkValue);
        } else if (deepLinkValue.startsWith("https://app.example/pay_bill")) {
            handlePayBillDeepLink(deepLinkValue);
        }
    }

    /**
     * The link argument is ignored here; the article id already sits in
     * NewsOpenArticleActivity.articleID. Like every handler below, any exception from the launch
     * is swallowed, so a failed start leaves the user on this screen without a message.
     */
    public void handleNewsArticleDeepLink(String link) {
        try {
            Intent intent = new Intent(this, NewsOpenArticleActivity.class);
            startActivity(intent);

        } catch (Exception e) {

        }
    }

    public void handleNewsDeepLink(String link) {
        try {

            Intent intent = new Intent(this, NewsActivity.class);
            startActivity(intent);

        } catch (Exception e) {

        }
    }

    public void handleStocksDeepLink(String link) {
        try {
            // The stocks screen is told it was not opened from the portfolio before it starts.
            StocksActivity.invokedFromStockPortfolio = false;

            Intent i = new Intent(this, StocksActivity.class);
            startActivity(i);

        } catch (Exception e) {

        }
    }

    public void handleForexDeepLink(String link) {
        try {
            Intent i = new Intent(this, ForexActivity.class);
            startActivity(i);

        } catch (Exception e) {

        }
    }

    public void handleFindUsDeepLink(String link) {

        try {
            // The nearest-location flag is turned off and the static location list is replaced
            // with a new empty list before the screen starts.
            FindUsActivity.showNearestLocation = false;
            FindUsActivity.nearestBankLocationsOriginalList = new ArrayList<>();
            Intent i = new Intent(this, FindUsActivity.class);
            startActivity(i);


        } catch (Exception e) {

        }
    }

    public void handlePropertiesLink(String link) {
        try {
            Intent propertiesActivityIntent = new Intent(this,
                    MortgageTabbedActivity.class);

            startActivity(propertiesActivityIntent);

        } catch (Exception e) {

        }
    }

    /**
     * The body is empty, so a videos link only logs its analytics event.
     */
    public void handleVideosDeepLink(String link) {
    }

    public void handleSocialDeepLink(String link) {
        try {
            Intent propertiesActivityIntent = new Intent(this,
                    SocialEventsActivity.class);

            startActivity(propertiesActivityIntent);
        } catch (Exception e) {

        }
    }

    public void handleProductsDeepLink(String link) {
        try {
            Intent productsActivityIntent = new Intent(this,
                    NbkProductsSingleViewActivity.class);

            startActivity(productsActivityIntent);

        } catch (Exception e) {

        }
    }

    public void handleLoanCalculatorDeepLink(String link) {
        try {
            Intent loanCalculatorActivityIntent = new Intent(this,
                    LoanCalculatorActivity.class);

            startActivity(loanCalculatorActivityIntent);

        } catch (Exception e) {

        }
    }

    public void handleOpenAccountDeepLink(String link) {
        try {
            Intent openAccountActivityIntent = new Intent(this,
                    OpenAccountActivity.class);

            startActivity(openAccountActivityIntent);

        } catch (Exception e) {

        }
    }

    public void handleTransactDeepLink(String link) {
        try {
            Intent transactActivityIntent = new Intent(this,
                    BankingActivity.class);

            startActivity(transactActivityIntent);

        } catch (Exception e) {

        }
    }

    public void handlePayBillDeepLink(String link) {
        try {
            // Several bill-payment statics are reset before launch: points payment off, client
            // stamp emptied, the billers-fetched flag cleared, and the back-to-home behavior off.
            // The fetch type is set to all of the user's biller accounts.
            InitializeBillersActivity.payViaSimbaPoints = false;
            BillPaymentFragment.clientStamp = "";
            InitializeBillersActivity.billerAccountsAlreadyFetched = false;
            InitializeBillersActivity.openHomeOnBackPressed = false;
            InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

            Intent billPaymentActivityIntent = new Intent(this,
                    InitializeBillersActivity.class);

            startActivity(billPaymentActivityIntent);

        } catch (Exception e) {

        }
    }

    public void updateStatusBarColor(String color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse. A value such
        // as "#FF0000" works.
        window.setStatusBarColor(Color.parseColor(color));
    }

    //custom dialog
    private AlertDialog resultDialog;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    /**
     * next and skip refer to the same views as linkNext and linkSkip, bound from the same ids.
     */
    private LinearLayout next, skip;
    private RelativeLayout skipback;

    private TextView txtskip, txtskip1;

    private LinearLayout linkNext;
    private LinearLayout linkSkip;

    /**
     * The summary is rendered as styled HTML text. Only the OK button shows; the cancel button is
     * styled but hidden.
     */
    private void showResultDialog(final String title, final String summary, String okButtonText) {
        final ContextThemeWrapper context = new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View parentView = getLayoutInflater().inflate(R.layout.dialog_view_results, null);

        TextView dialogTitle = parentView.findViewById(R.id.title);
        TextView txt1 = parentView.findViewById(R.id.summary);
        TextView actionOk = parentView.findViewById(R.id.action_ok);
        TextView actionCancel = parentView.findViewById(R.id.action_cancel);
        txt1.setText(MyApplication.getStyledTextFromHtml(summary));
        dialogTitle.setText(title);
        actionOk.setText(okButtonText);
        actionCancel.setVisibility(View.GONE);
        dialogTitle.setTypeface(tf2);
        txt1.setTypeface(tf);
        actionOk.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
        txt1.setLineSpacing(0, 1.3f);
        builder.setView(parentView);

        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing the dim flag leaves the screen behind the centered dialog at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(false);
        // Order matters: setCanceledOnTouchOutside(true) also turns cancelable back on, so the
        // dialog can be closed by back or by an outside touch as well as by OK.
        resultDialog.setCanceledOnTouchOutside(true);

        actionOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses whatever dialog resultDialog holds when the click arrives.
                resultDialog.dismiss();
            }

        });

        //finally display dialog
        resultDialog.show();
    }

    private void hideProgressDialog() {
        // Exceptions, for example when the dialog's window is already gone, are logged rather than
        // thrown, so callers in onPostExecute continue.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Log.e(">>>", ">>>>>>exception while hiding progress dialog:::" + ex);
        }
    }


    /**
     * status and message are written in doInBackground on a worker thread and read in
     * onPostExecute on the main thread. AsyncTask makes those writes visible to onPostExecute.
     */
    private class CheckCustomerProductTask extends AsyncTask<String, Void, Boolean> {
        private String message = "";
        private boolean registrationPending;
        private int status;

        public CheckCustomerProductTask(boolean registrationPending) {
            this.registrationPending = registrationPending;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown on the main thread before the request starts and is
            // hidden first thing in onPostExecute.
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Only the IMSI is read from the device through Utils. The number, SIM serial and
            // network code are sent as fixed values, and the user_2 phone number is set to "0".
            String msisdn = "0";
            app.getUser_2().setPhoneNumber("0");
            String networkProvider = "254";
            String simserial = "0";
            String imsi = Utils.getIMSI(LoadingActivity_Huawei.this, app);

            JSONObject requestStatus = null;
            try {

                requestStatus = ServerCommunication
                        .checkCustomerProduct(LoadingActivity_Huawei.this, msisdn, imsi, simserial, "0",
                                networkProvider, safetyNetAttestationString);

                // getInt and getString throw JSONException when a key is missing, which leads to
                // status 5. A null response gives a NullPointerException, handled by the general
                // catch.
                status = requestStatus.getInt("status");
                message = requestStatus.getString("status_desc");
                // When a "message" key is present it replaces "status_desc" as the text kept for
                // display.
                if(requestStatus.has("message")){
                    message = requestStatus.getString("message");
                }

                String usk = null;
                String ask = null;
                // Both keys must be present; if either is missing, the stored keys and the synced
                // flag are left as they were.
                if (requestStatus.has("userk") && requestStatus.has("appk")) {
                    usk = requestStatus.getString("userk");
                    ask = requestStatus.getString("appk");
                }

                if (usk != null && ask != null) {
                    usk = usk.trim();
                    ask = ask.trim();
                    //save user keys in SharedPreferences
                    editor.putString("PS_USER_KEY", usk);
                    editor.putString("PS_APP_KEY", ask);
                    //update flag on whether user keys have successfully synced with credentials on the phone
                    editor.putBoolean("PS_USER_KEY_SYNCED", true);
                    // commit writes synchronously on this worker thread, so the keys are saved
                    // before onPostExecute runs.
                    editor.commit();
                }

                // Every catch block falls through to return null, which onPostExecute treats as
                // failure and reports with the message set here.
                return true;
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e);

                status = 5;
                message = "An error occurred while processing your request. Please try again.";

                // When the device is offline, the network-specific message replaces the generic
                // one.
                if (!Utils.isOnline(LoadingActivity_Huawei.this)) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            } catch (JSONException e) {

                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e);

                status = 5;
                message = "An error occurred while processing your request. Please try again.";

                if (!Utils.isOnline(LoadingActivity_Huawei.this)) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e);

                status = 5;
                message = "An error occurred while processing your request. Please try again.";

                if (!Utils.isOnline(LoadingActivity_Huawei.this)) {
                    message = "An error occurred while processing your request. Please check network connectivity and try again";
                }
            }

            return null;
        }


        /**
         * The success argument is null when the request failed, and the error message is shown;
         * otherwise the same preference-based routing as onCreate runs for every status, read
         * again at completion time.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                hideProgressDialog();

                // The error dialog appears only for a null result; any server status leads on to
                // routing.
                if (success == null) {
                    showResultDialog("Error", message, "OK");
                    return;
                }

                Log.i(">>>>>", ">>>>" + status + ">>>>>>>>>>>" + message);
                // Both branches run the same routing, so the status value only affects the log
                // line above.
                if (status == 1) {
                    boolean welcomeShown = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);
                    if (welcomeShown) {

                        openHomeActivity();
                    } else {
                        ActivationFragment.profileFetchedBySmsReceiver = false;
                        ActivationFragment.forceChangePin = false;
                        ActivationFragment.activationRequestAlreadySent = retrievedsettings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
                        if (ActivationFragment.activationRequestAlreadySent) {
                            openGetStartedActivity();

                        } else {
                            displayFirstTimeScreens();
                        }
                    }
                } else {
                    boolean welcomeShown = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);

                    if (welcomeShown) {

                        openHomeActivity();
                    } else {
                        ActivationFragment.profileFetchedBySmsReceiver = false;
                        ActivationFragment.forceChangePin = false;
                        ActivationFragment.activationRequestAlreadySent = retrievedsettings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
                        if (ActivationFragment.activationRequestAlreadySent) {
                            openGetStartedActivity();

                        } else {
                            displayFirstTimeScreens();
                        }
                    }
                }
            } catch (Exception ex) {
            }

        }
    }

    //first time
    private JazzyViewPager firstTimePager;
    /**
     * Created in displayFirstTimeScreens and bound to firstTimePager there.
     */
    private FirstTimePagerAdapter firstTimePagerAdapter;

    private ImageView imgnext, imgback;

    private TextView txtLinkSkip, txtLinkDone;
    private TextView linkSeparator1, linkSeparator2, linkSeparator3, linkSeparator4;
    private LinearLayout dot1, dot2, dot3;
    private TextView txt1, txt2, txt3, txt4;
    private RelativeLayout layoutWelcome;

    public static int mainActivityPreviousGroup = -1;
    public static boolean mainActivityReloadActivityOnResume = false;
    /**
     * Text for the current teaser page, set on every page change and written into txt1, txt2 and
     * txt4.
     */
    private String title, title1, summary;

    /**
     * Three pages give indexes 0 to 2, matching the three branches in onPageSelected.
     */
    private static final int NUM_TEASER_PAGES = 3;

    /**
     * FragmentStatePagerAdapter may destroy pages that move out of range and recreate them through
     * getItem, so each page must be fully rebuildable from its index alone.
     */
    private class FirstTimePagerAdapter extends FragmentStatePagerAdapter {
        public FirstTimePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment is built from its index by TeaserFragment.create.
            return TeaserFragment.create(position);
        }

        @Override
        public int getCount() {
            return NUM_TEASER_PAGES;
        }
    }

    private void generateSignatures() {
    }
}
