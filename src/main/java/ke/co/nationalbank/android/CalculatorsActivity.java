/*
 * Shows a two-page calculator pager (LOAN and DEPOSIT), but only after the contacts permission is
 * granted and the user's saved transfer recipients have been loaded in the background. The control
 * path runs from onCreate to checkForContactsPermission, then, directly or through
 * onRequestPermissionsResult, to FetchUserRecipientAccountsTask, whose onPostExecute publishes the
 * recipients and calls displayFragments to build the pager and tabs. Shared static state connects
 * this class to others. UserRecipientsFragment.userRecipientAccounts receives the parsed
 * recipients. FundsTransferFragment.userRegisteredOnPesalink decides whether the link or delink
 * menu item is visible. The link and delink menu items get a PIN, either cached or entered in
 * PasscodeActivity, then run RegisterTask, which ends in a success dialog or a retry dialog.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.animations.DepthPageTransformer;
import com.renlelix.contacts.ContactsListFragment;
import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.SlidingTabLayout;

/**
 * Acting as an ActionBar tab listener lets a selected action-bar tab move the pager. The contacts
 * listener hook opens a funds transfer for a newly picked contact.
 */
public class CalculatorsActivity extends AppCompatActivity implements ActionBar.TabListener, ContactsListFragment.OnContactsInteractionListener {
    /**
     * Because this is static, its value is shared by all instances. The fetch task reads it to
     * choose the recipient service name and to decide whether the user's own accounts are
     * prepended. Values 5 to 8 are treated specially.
     */
    public static int cashTransferType;
    /**
     * This request code is passed to requestPermissions, and onRequestPermissionsResult matches it
     * to continue loading or to finish the activity.
     */
    public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;
    private ActionBar actionBar;
    private Typeface typefaceLight;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;

    private ViewPager mViewPager;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
    /**
     * Nothing in this class reassigns this value, so going up or back from page 1 always returns
     * to page 0.
     */
    private int previousPagerPosition = 0;
    private SlidingTabLayout mSlidingTabLayout = null;
    /**
     * The pager adapter's page count is the size of this list, so the list must be filled before
     * the adapter is attached. displayFragments fills it with exactly two titles.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private RelativeLayout layoutFragmentHolder, layoutMainContent;
    private LinearLayout layoutHeader;

    private MyApplication app;
    /**
     * All dialogs share resultDialog, and each dialog method overwrites it. Button listeners
     * dismiss whatever the field refers to when they are clicked, which is the most recently
     * created dialog.
     */
    private AlertDialog registerDialog, resultDialog;
    private int toolBarColor, statusBarColor;
    /**
     * When this static flag is true and the user backs out from page 0, the activity restarts
     * HomeActivity in a cleared task instead of just closing.
     */
    public static boolean openHomeOnBackPressed;
    /**
     * The PIN comes either from the user's cached PIN or from PasscodeActivity through the
     * application's temporary PIN. RegisterTask reads it in the background, and it is written back
     * to the user only on success.
     */
    private String pin = "";
    private MenuItem menuItemLink, menuItemDelink;
    /**
     * Both the recipient fetch and the register or delink request send this payment method value
     * of 1.
     */
    private int paymentMethod = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Change status bar color
        toolBarColor = android.R.color.transparent;
        statusBarColor = R.color.darker_shade_tint;
        // The window must draw system bar backgrounds for setStatusBarColor to have any visible
        // effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColor));

        setContentView(R.layout.calculators_accounts_activity);
        // Each font is loaded from assets once and then reused for tabs and dialogs, so no dialog
        // reloads it.
        typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        app = (MyApplication) getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is white, so both the title and the up arrow are tinted black to stay
        // readable.
        toolbar.setBackgroundResource(android.R.color.white);

        TextView titleTV = toolbar.findViewById(R.id.toolbar_title);
        titleTV.setTypeface(typefaceLight);
        titleTV.setText("Calculators");

        titleTV.setTypeface(typefaceLight);
        titleTV.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable arrowBack = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP recolors the arrow's opaque pixels to black and keeps its transparency.
        arrowBack.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(arrowBack);

        layoutFragmentHolder = findViewById(R.id.fragment_holder);
        layoutMainContent = findViewById(R.id.main_content);
        layoutHeader = findViewById(R.id.header);

        mViewPager = findViewById(R.id.view_pager);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // The tabs stay hidden until displayFragments runs at the end of the recipient fetch.
        // Until then the pager has no adapter.
        mSlidingTabLayout.setVisibility(View.GONE);

        // The permission check starts the loading chain, so the rest of the screen builds itself
        // asynchronously after onCreate returns.
        initializeActivity();


        // phoneType is passed as the last argument of the request that RegisterTask sends.
        if (Utils.isHmsAvailable(this)) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }
        phoneType=HomeActivity.PHONE_TYPE;
    }

    /**
     * This runs once recipients are loaded. It fills the titles, attaches the adapter, binds the
     * sliding tabs and styles each tab, then picks the starting page. The adapter must exist
     * before setViewPager, and buildTabView must come after it, because buildTabView finds each
     * tab by index under the tab layout's first child.
     */
    private void displayFragments() {
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps the list at exactly two titles if this method runs more than once.
        tabTitles.clear();
        tabTitles.add("LOAN");
        tabTitles.add("DEPOSIT");

        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(productsFragmentPagerAdapter);

        // The custom tab layout must be set before setViewPager, because the tab views are created
        // from it when the pager is bound.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view_paybill_alt, android.R.id.text1);

        mSlidingTabLayout.setBackgroundResource(android.R.color.transparent);

        setSlidingTabLayoutContentDescriptions();

        // Customize sliding bar color
        getResources();
        // The sliding indicator is made transparent because handlePagerPageChange marks the
        // selected tab with its separator view instead.
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, android.R.color.transparent));
        mSlidingTabLayout.setDistributeEvenly(true);
        // Setting the ViewPager For the SlidingTabsLayout
        mSlidingTabLayout.setViewPager(mViewPager);
        // Set listener to update the tabs when page changes
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mSlidingTabLayout.announceForAccessibility(getTabHeaderLabel(position));
                handlePagerPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This styles every tab that the adapter reports, which is two.
        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {
            buildTabView(i);
        }
        // A listener on the pager itself also restyles the tabs when the page changes from a
        // swipe.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                handlePagerPageChange(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // With no recipients the DEPOSIT page is selected. Otherwise the pager moves to page 1 and
        // then to page 0, because ViewPager only reports onPageSelected when the item actually
        // changes; setting 0 while already on 0 would not trigger the restyling.
        if (UserRecipientsFragment.userRecipientAccounts.isEmpty()) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(1);
            mViewPager.setCurrentItem(0);
        }
        // Passing true draws pages in reverse order, which the depth transformer needs so the
        // incoming page appears above the outgoing one.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        sendGoogleAnalyticsReport();
    }

    /**
     * This assumes exactly two tabs, at strip indexes 0 and 1. Both labels are set white and both
     * drop-down icons are hidden. The selected tab is marked only by its visible separator:
     * position 0 shows the first separator, and any other position shows the second.
     */
    private void handlePagerPageChange(int position) {
        LinearLayout layout1 = (LinearLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(0);
        LinearLayout layout2 = (LinearLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(1);
        TextView textView1 = (TextView) layout1.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) layout2.findViewById(android.R.id.text1);

        TextView separator1 = layout1.findViewById(R.id.separator);
        TextView separator2 = layout2.findViewById(R.id.separator);
        ImageView dropDown1 = (ImageView) layout1.findViewById(R.id.image_dropdown);
        ImageView dropDown2 = (ImageView) layout2.findViewById(R.id.image_dropdown);

        // Both separators are recolored on every call, so a tab's look never depends on its
        // earlier state.
        separator1.setBackgroundResource(R.color.theme_color_2);
        separator2.setBackgroundResource(R.color.theme_color_2);

        dropDown1.setColorFilter(getResources().getColor(R.color.theme_color_2));
        dropDown2.setColorFilter(getResources().getColor(R.color.theme_color_2));

        switch (position) {
            case 0:
                textView1.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                textView2.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                dropDown2.setVisibility(View.INVISIBLE);
                dropDown1.setVisibility(View.INVISIBLE);
                separator2.setVisibility(View.INVISIBLE);
                separator1.setVisibility(View.VISIBLE);
                break;
            case 1:
                textView1.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                textView2.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                dropDown2.setVisibility(View.INVISIBLE);
                dropDown1.setVisibility(View.INVISIBLE);
                separator2.setVisibility(View.VISIBLE);
                separator1.setVisibility(View.INVISIBLE);
                break;
            // Any position above 1 is styled like position 1, so the second tab appears selected.
            default:
                textView1.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                textView2.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                dropDown2.setVisibility(View.INVISIBLE);
                dropDown1.setVisibility(View.INVISIBLE);
                separator2.setVisibility(View.VISIBLE);
                separator1.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Sends a single screen-view hit through the application's app tracker, under the screen name
     * set on the tracker just before the hit.
     */
    private void sendGoogleAnalyticsReport() {
        Tracker t = ((MyApplication) getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        t.setScreenName("News Screen");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The pager follows the selected action-bar tab by position. Unselect and reselect need no
        // handling.
        mViewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }


    /**
     * Instead of creating a tab, this method restyles the tab view that the sliding layout already
     * built at this index. It sets the title and light font, and shows the separator and drop-down
     * only for position 0, which is the tab selected at first.
     */
    public LinearLayout buildTabView(int position) {
        String title = getTabHeaderLabel(position);
        int visibility = position == 0 ? View.VISIBLE : View.INVISIBLE;
        LinearLayout layout = (LinearLayout) ((ViewGroup) mSlidingTabLayout.getChildAt(0)).getChildAt(position);
        TextView tabTextView = (TextView) layout.findViewById(android.R.id.text1);
        TextView separator = layout.findViewById(R.id.separator);
        ImageView dropDown = (ImageView) layout.findViewById(R.id.image_dropdown);
        separator.setVisibility(visibility);
        dropDown.setVisibility(visibility);

        // A touch on the title is copied to the whole tab layout so the tab's own touch handling
        // sees it. Returning false lets the TextView keep handling the event as usual.
        tabTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forward touches on the title to the whole tab
                layout.onTouchEvent(event);
                return false;
            }
        });
        tabTextView.setText(title);
        tabTextView.setTypeface(typefaceLight);

        return layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be created before the fetch finishes. Its first visibility comes from the
        // current registration flag, and the fetch task toggles it again when it completes.
        getMenuInflater().inflate(R.menu.pesalink_link_menu, menu);
        menuItemLink = menu.findItem(R.id.menu_item_link);
        menuItemDelink = menu.findItem(R.id.menu_item_delink);
        // Passing true means the user is not registered, so only the link item is shown.
        toggleMenuOptions(!FundsTransferFragment.userRegisteredOnPesalink);
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The toolbar up arrow follows the same path as the hardware back button.
        if (id == android.R.id.home) {
            onCloseActivityClicked();
            return true;
        }
        // Link opens the terms dialog first. Delink opens a confirmation first. Either one
        // continues to initializeRegisterRequest.
        if (id == R.id.menu_item_link) {
            showRegisterDialog();
            return true;
        } else if (id == R.id.menu_item_delink) {
            showDelinkDialog();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Sets the content description for the first tab.
     */
    private void setSlidingTabLayoutContentDescriptions() {
        mSlidingTabLayout.setContentDescription(0, getTabHeaderLabel(0));
    }

    /**
     * Handles the up/back action: returns to the previous page, the home screen or closes the activity.
     */
    private void onCloseActivityClicked() {
        // On page 1, back returns to page 0. On page 0, it either reopens the home screen or
        // closes the activity.
        if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(previousPagerPosition);
        } else {
            if (openHomeOnBackPressed) {
                reloadApplication();
            } else {
                // Calling the superclass directly skips this class's onBackPressed override, which
                // would otherwise call back into this method in a loop.
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onBackPressed() {
        onCloseActivityClicked();
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the existing back stack, so HomeActivity becomes
     * the only activity in the new task.
     */
    public void reloadApplication() {
        Intent mIntent = new Intent(this, HomeActivity.class);
        overridePendingTransition(0, 0);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(mIntent);
    }


    /**
     * The only start-up step is the permission check, which decides when the fetch task runs.
     */
    private void initializeActivity() {
        checkForContactsPermission();
    }

    private void initializeFragments() {
        // The thread-pool executor lets this task run alongside other AsyncTasks rather than
        // waiting in the default serial queue.
        new FetchUserRecipientAccountsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("LongLogTag")
    private void toggleMenuOptions(boolean register) {
        if (menuItemLink == null || menuItemDelink == null) {
            return;
        }
        if (register) {
            menuItemLink.setVisible(true);
            menuItemDelink.setVisible(false);
        } else {
            menuItemLink.setVisible(false);
            menuItemDelink.setVisible(true);
        }
    }

    /* Open the funds transfer screen for a new recipient. */
    @Override
    public void onContactSelected() {

        // Static fields on FundsTransferActivity are reset before launch: no saved-account flag,
        // recipient ID 0 and transfer type 4. As a result, the transfer screen starts for a new,
        // unsaved recipient.
        FundsTransferActivity.saveAcc = Configs.NO_FLAG;
        FundsTransferActivity.userRecipientID = 0L;
        FundsTransferActivity.cashTransferType = 4;
        startActivity(new Intent(this, FundsTransferActivity.class));

    }

    @Override
    public void onSelectionCleared() {

    }

    public void checkForContactsPermission() {

        // If the permission is already granted, loading starts at once. Otherwise the request
        // dialog is shown, and loading continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
        } else {
            initializeFragments();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE: {
                // An empty results array, which comes from an interrupted request, is handled like
                // a denial and closes the activity. Without the permission this screen never
                // loads.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initializeFragments();
                } else {
                    finish();
                }
                break;
            }
        }
    }

    /* REGISTRATION DIALOGS */
    @SuppressLint("LongLogTag")
    @SuppressWarnings("deprecation")
    private void showRegisterDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(CalculatorsActivity.this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ctw);

        @SuppressLint("InflateParams") View alertView = getLayoutInflater().inflate(R.layout.dialog_view_register, null);

        TextView title = alertView.findViewById(R.id.title);
        TextView summary = alertView.findViewById(R.id.summary);
        TextView okButton = alertView.findViewById(R.id.action_ok);
        TextView cancelButton = alertView.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = alertView.findViewById(R.id.checkbox_terms);

        summary.setText(MyApplication.getStyledTextFromHtml("Link my phone number on PESALINK"));
        title.setText("LINK PESALINK");
        okButton.setText("LINK");
        cancelButton.setText("CANCEL");

        title.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        okButton.setTypeface(typefaceRegular);
        cancelButton.setTypeface(typefaceRegular);
        chkTerms.setTypeface(typefaceLight);
        summary.setLineSpacing(0, 1.3f);
        alertDialog.setView(alertView);

        Window window;

        // The new dialog replaces whatever resultDialog held before, and the listeners below
        // dismiss this one through the field.
        resultDialog = alertDialog.create();
        window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND keeps the activity behind the dialog at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // Activate button listeners
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An unticked box shows a toast and leaves the dialog open, so no request is sent.
                if (!chkTerms.isChecked()) {
                    Toast.makeText(CalculatorsActivity.this, "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                resultDialog.dismiss();

                initializeRegisterRequest(REQUEST_CODE_REGISTER_PESALINK);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
            }
        });
        // The checkbox text is set after show, and the view updates in place while the dialog is
        // visible.
        resultDialog.show();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("I agree to ");
        sb.append("Terms and Conditions");

        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Tapping the terms link unticks the box, so the user has to tick it again after
                // viewing the terms.
                chkTerms.setChecked(false);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bank.example"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(CalculatorsActivity.this,
                            "Sorry, a problem occurred while opening.",
                            Toast.LENGTH_LONG).show();
                }


            }
        }, sb.length() - "Terms and Conditions".length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_9)),
                sb.length() - "Terms and Conditions".length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chkTerms.setText(sb);
        // Without LinkMovementMethod the ClickableSpan would never receive clicks on the checkbox
        // text.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());


    }

    @SuppressWarnings("deprecation")
    @SuppressLint("LongLogTag")
    private void showDelinkDialog() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);

        @SuppressLint("InflateParams") View alertView = getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);

        TextView title = alertView.findViewById(R.id.title);
        TextView summary = alertView.findViewById(R.id.summary);
        TextView okButton = alertView.findViewById(R.id.action_ok);
        TextView cancelButton = alertView.findViewById(R.id.action_cancel);
        summary.setText(MyApplication.getStyledTextFromHtml("De-Link my phone number from PESALINK?"));
        title.setText("DELINK PESALINK");
        okButton.setText("DELINK");

        cancelButton.setVisibility(View.GONE);

        title.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        okButton.setTypeface(typefaceMedium);
        cancelButton.setTypeface(typefaceMedium);
        summary.setLineSpacing(0, 1.3f);
        alertDialog.setView(alertView);

        Window window;

        resultDialog = alertDialog.create();
        window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // Activate button listeners
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
                // The delink request code makes RegisterTask send the delink service name, and it
                // also selects how the menu is toggled afterwards.
                initializeRegisterRequest(REQUEST_CODE_DELINK_PESALINK);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();

    }


    @SuppressWarnings("deprecation")
    private void showResultDialog(boolean success, String titleText, String summaryText, String buttonText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(CalculatorsActivity.this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ctw);

        @SuppressLint("InflateParams") View alertView = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView title = alertView.findViewById(R.id.title);
        TextView tvSummary = alertView.findViewById(R.id.summary);
        TextView okButton = alertView.findViewById(R.id.action_ok);
        TextView cancelButton = alertView.findViewById(R.id.action_cancel);

        // The summary goes through the HTML styling helper, so the server message may contain
        // simple markup.
        tvSummary.setText(MyApplication.getStyledTextFromHtml(summaryText));

        title.setText(titleText);
        okButton.setText(buttonText);

        cancelButton.setVisibility(View.GONE);

        title.setTypeface(typefaceRegular);
        tvSummary.setTypeface(typefaceLight);
        okButton.setTypeface(typefaceMedium);
        cancelButton.setTypeface(typefaceMedium);
        tvSummary.setLineSpacing(0, 1.3f);
        alertDialog.setView(alertView);

        Window window;

        resultDialog = alertDialog.create();
        window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // Activate button listeners
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    @SuppressWarnings("deprecation")
    private void showResultDialog_Retry(String titleText, String summaryText, final int requestCode) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(CalculatorsActivity.this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(ctw);

        @SuppressLint("InflateParams") View alertView = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView title = alertView.findViewById(R.id.title);
        TextView tvSummary = alertView.findViewById(R.id.summary);
        TextView okButton = alertView.findViewById(R.id.action_ok);
        TextView cancelButton = alertView.findViewById(R.id.action_cancel);

        tvSummary.setText(MyApplication.getStyledTextFromHtml(summaryText));

        title.setText(titleText);
        okButton.setText("RETRY");
        cancelButton.setText("CANCEL");

        title.setTypeface(typefaceRegular);
        tvSummary.setTypeface(typefaceLight);
        okButton.setTypeface(typefaceMedium);
        cancelButton.setTypeface(typefaceMedium);
        tvSummary.setLineSpacing(0, 1.3f);
        alertDialog.setView(alertView);

        Window window;

        resultDialog = alertDialog.create();
        window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog cannot be cancelled by back or an outside touch, so the user must pick RETRY
        // or CANCEL.
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        // Activate button listeners
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
                initializeRegisterRequest(requestCode);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }


    /* REGISTRATION QUERIES */
    private void initializeRegisterRequest(int requestCode) {
        // An empty cached PIN means the user is asked for one through PasscodeActivity. Otherwise
        // the cached PIN is used and the request is sent immediately.
        if (app.getUser_2().getPin().equals("")) {
            showPassCodeDialog(requestCode);
        } else {
            pin = app.getUser_2().getPin();
            registerForPesalink(requestCode);
        }
    }

    private void registerForPesalink(int requestCode) {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new RegisterTask(requestCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("LongLogTag")
    private void showPassCodeDialog(int requestCode) {
        Intent intent = new Intent(this, PasscodeActivity.class);
        // The register or delink request code is passed as the activity request code, so
        // onActivityResult knows which service to call once the PIN comes back.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two register codes are handled here, and every other code goes to the
        // superclass. A result that is not OK, or an empty temporary PIN, ends the flow silently.
        if (requestCode == REQUEST_CODE_REGISTER_PESALINK || requestCode == REQUEST_CODE_DELINK_PESALINK) {
            // The application object is fetched again if the field is unset, because the code
            // below reads the temporary PIN from it.
            if (app == null)
                app = (MyApplication) getApplication();

            if (resultCode == Activity.RESULT_OK) {
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    onPinEntered(app.getTempPin(), requestCode);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPinEntered(String enteredPin, int requestCode) {
        // The PIN is stored in the field before the task starts, because the task reads the field,
        // not a parameter.
        pin = enteredPin;
        registerForPesalink(requestCode);
    }

    /**
     * Returns the {@link String} to use as a tab title.
     */
    private String getTabHeaderLabel(int position) {
        // Position 0 gives "LOAN", and every other position, including negative ones, gives
        // "DEPOSIT", so the empty starting value is never returned.
        String value = "";
        switch (position) {
            case 0:
                value = "LOAN";
                break;
            case 1:
            default:
                value = "DEPOSIT";
                break;
        }
        return value;
    }


    /* TASKS HANDLING QUERY TO SERVER */
    private class FetchUserRecipientAccountsTask extends AsyncTask<String, Void, Boolean> {

        private ArrayList<Recipient> recipientAccountsList = new ArrayList<>();
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            recipientAccountsList.clear();
            // The progress dialog is shown on the UI thread before the background work starts and
            // is dismissed in onPostExecute.
            progressDialog = new ProgressDialog(CalculatorsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The application's user data is refreshed first, so the phone number and dialing code
            // sent below are current.
            UserUtils.refreshApplicationObject(CalculatorsActivity.this, app);
            String serviceName;

            // For example, type 7 selects "FTFETCHUSERRECSWFT", type 6 selects
            // "FTFETCHUSERRECEFT", and type 4 selects "FTFETCHUSERREC".
            serviceName = cashTransferType == 7 ? "FTFETCHUSERRECSWFT" :
                    (cashTransferType == 5 || cashTransferType == 6 || cashTransferType == 8) ?
                            "FTFETCHUSERRECEFT" : "FTFETCHUSERREC";
            try {
                String deviceID = Installation.id(CalculatorsActivity.this);
                String imsi = Utils.getIMSI(CalculatorsActivity.this, app);
                MCrypt mCrypt = new MCrypt(app, true);
                JSONObject jsonObject = ServerCommunication.userRecipientAccountsRequest(CalculatorsActivity.this,
                        mCrypt,
                        app,
                        serviceName,
                        deviceID,
                        imsi,
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getPhoneNumber(),
                        "",
                        app.getUser_2().getDialingCode(),
                        paymentMethod);

                // Only status 1 is parsed. Any other status leaves the list empty and the
                // registration flag unchanged, but the pager is still built afterwards.
                int status = jsonObject.getInt("status");
                if (status == 1) {

                    JSONArray recipientsArray = jsonObject.getJSONArray("userrec");
                    // The loop walks from the last entry to the first and inserts each at index 0,
                    // so server order is kept. For [A,B,C]: C gives [C], B gives [B,C], and A
                    // gives [A,B,C].
                    for (int i = recipientsArray.length() - 1; i >= 0; i--) {
                        JSONObject accountObject = recipientsArray.getJSONObject(i);

                        long id = accountObject.getLong("id");
                        String account = accountObject.getString("name").trim();
                        String accountNumber = accountObject.getString("acc").trim();

                        // The recipient name holds '*'-separated tokens, the first one being the transfer type
                        String[] recipientTokens = account.split("\\*");

                        // The recipient starts with an empty name. The name is replaced only when
                        // there are at least two tokens, so a name with no asterisk leaves the
                        // recipient nameless, with just its account number.
                        Recipient recipient = new Recipient(Recipient.RECIPIENT_TYPE_ACCOUNT_NUMBER,
                                "",
                                accountNumber);
                        recipient.setUserRecipientID(id);
                        recipient.setRecipientTokens(recipientTokens);

                        if (recipientTokens != null && recipientTokens.length > 1) {
                            String type = recipientTokens[0].trim();
                            recipient.setRecipientName(recipientTokens[1].trim());

                            // Both of these types need more than four tokens. Branch name and
                            // branch code come from tokens 8 and 9 only when those exist, and are
                            // otherwise empty; with the five-token example above, both stay empty.
                            // Only the A2P variant is also marked to be sent by mobile number.
                            if ((type.equals("PLNKA2A") || type.equals("PLNKA2P")) && recipientTokens.length > 4) {
                                String swiftCode = recipientTokens[2].trim();
                                String bankName = recipientTokens[3].trim();
                                String branchName = (recipientTokens.length > 8) ? recipientTokens[8].trim() : "";
                                String branchCode = (recipientTokens.length > 9) ? recipientTokens[9].trim() : "";
                                Bank b;

                                b = new Bank(
                                        bankName,
                                        branchName,
                                        branchCode,
                                        swiftCode,
                                        "",
                                        "",
                                        1,
                                        "");
                                recipient.setIsExternalRecipient(true);

                                recipient.setBank(b);
                                if (type.equals("PLNKA2P")) {
                                    recipient.setSendViaMobileNumber(true);
                                }

                            } else if (type.equals("RTGS") && recipientTokens.length > 4) {
                                String swiftCode = recipientTokens[2].trim();
                                String bankName = recipientTokens[3].trim();
                                String branchName = (recipientTokens.length > 8) ? recipientTokens[8].trim() : "";
                                String branchCode = (recipientTokens.length > 9) ? recipientTokens[9].trim() : "";
                                Bank b;
                                b = new Bank(
                                        bankName,
                                        branchName,
                                        branchCode,
                                        swiftCode,
                                        "",
                                        "",
                                        1,
                                        "");
                                recipient.setIsExternalRecipient(true);

                                recipient.setBank(b);
                            } else if (type.equals("IFTMSISDN") && recipientTokens.length > 4) {
                                String bankCode = recipientTokens[2].trim();
                                String bankName = recipientTokens[3].trim();


                                Bank b = new Bank(
                                        bankName,
                                        bankCode,
                                        bankCode,
                                        bankCode,
                                        "",
                                        "",
                                        1,
                                        "");
                                recipient.setBank(b);
                                recipient.setSendViaMobileNumber(true);
                            } else if (type.equals("MB2BB") && recipientTokens.length > 4) {
                                String bankCode = recipientTokens[2].trim();
                                String bankName = recipientTokens[3].trim();
                                String bankBranch = (recipientTokens.length > 8) ? recipientTokens[8].trim() : bankCode;
                                String branchCode = (recipientTokens.length > 9) ? recipientTokens[9].trim() : bankCode;


                                Bank b = new Bank(
                                        bankName,
                                        bankBranch,
                                        branchCode,
                                        bankCode,
                                        "",
                                        "",
                                        1,
                                        "");
                                recipient.setIsExternalRecipient(true);
                                recipient.setBank(b);
                            } else if (type.equals("SWIFT") && recipientTokens.length > 8) {
                                // International layout: [2] swift code, [3] bank name, [4] and [5]
                                // additional info lines, [6] numeric relation flag, [7] and [8]
                                // intermediary bank code and name, [9] and [10] extras.
                                String swiftCode = recipientTokens[2].trim();
                                String bankName = recipientTokens[3].trim();

                                String additionalInfoLine1 = recipientTokens[4].trim();
                                String additionalInfoLine2 = recipientTokens[5].trim();
                                int relationExist = Integer.parseInt(recipientTokens[6]);

                                String bankName2 = recipientTokens[7].trim();
                                String bankCode2 = recipientTokens[8].trim();

                                String extra1 = (recipientTokens.length > 9) ? recipientTokens[9].trim() : "";
                                String extra2 = (recipientTokens.length > 10) ? recipientTokens[10].trim() : "";

                                Bank b;
                                b = new Bank(
                                        bankName,
                                        bankName,
                                        swiftCode,
                                        swiftCode,
                                        additionalInfoLine1,
                                        additionalInfoLine2,
                                        relationExist,
                                        "");
                                recipient.setIsInternationalRecipient(true);
                                recipient.setBank(b);
                                // An intermediary bank is attached only when the relation flag
                                // differs from Bank.RELATION_EXISTS_VALUE.
                                if (relationExist != Bank.RELATION_EXISTS_VALUE) {
                                    Bank b1 = new Bank(
                                            bankCode2,
                                            bankCode2,
                                            bankName2,
                                            bankName2,
                                            additionalInfoLine1,
                                            additionalInfoLine2,
                                            1,
                                            "");
                                    recipient.setIntermediaryBank(b1);
                                }
                                recipient.setRecipientExtra1(extra1);
                                recipient.setRecipientExtra2(extra2);
                            }
                        }
                        // Every recipient is added whatever its type. Unrecognized types, or types
                        // with too few tokens, keep only the ID, account number, tokens and name.
                        recipientAccountsList.add(0, recipient);
                    }

                    // The "message" field holds the registration flag as a number, where 1 means
                    // registered. This runs after the loop, so a non-numeric value still leaves
                    // all parsed recipients in place and only skips the flag update.
                    int pim = Integer.parseInt(jsonObject.getString("message"));
                    if (pim == 1) {
                        FundsTransferFragment.userRegisteredOnPesalink = true;
                    } else {
                        FundsTransferFragment.userRegisteredOnPesalink = false;
                    }
                }
            } catch (IOException | JSONException e) {
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissal is wrapped, so a failure there cannot stop the list from being published
            // and the pager from being built.
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Both branches replace the shared list with the fetched recipients. For types other
            // than 5 to 8, each of the user's own accounts is also inserted at the front, but only
            // when the user has more than one account. Because each goes in at index 0, accounts
            // [X,Y] end up as [Y,X, saved recipients...].
            if (cashTransferType == 7 || cashTransferType == 5 || cashTransferType == 6 || cashTransferType == 8) {

                UserRecipientsFragment.userRecipientAccounts.clear();
                UserRecipientsFragment.userRecipientAccounts.addAll(recipientAccountsList);
            } else {

                UserRecipientsFragment.userRecipientAccounts.clear();
                UserRecipientsFragment.userRecipientAccounts.addAll(recipientAccountsList);

                if (app.getUser_2().getUserAccounts().size() > 1) {
                    for (HashMap<String, String> userAccount : app.getUser_2().getUserAccounts()) {
                        String accountName = userAccount.get(User.ACC_NAME_KEY).trim();
                        String accountNumber = userAccount.get(User.ACC_NUM_KEY).trim();
                        Recipient recipient = new Recipient(Recipient.RECIPIENT_TYPE_ACCOUNT_NUMBER,
                                accountName, accountNumber);
                        recipient.setIsOwnAccFlag(true);
                        UserRecipientsFragment.userRecipientAccounts.add(0, recipient);
                    }
                }
            }
            // The pager is built even when the fetch failed. The menu then follows the
            // registration flag, which may have just changed.
            displayFragments();
            if (FundsTransferFragment.userRegisteredOnPesalink) {
                toggleMenuOptions(false);
            } else {
                toggleMenuOptions(true);
            }
        }
    }

    /**
     * Sends one register or delink request using the stored PIN. On the UI thread it shows a
     * success dialog or a retry dialog and, on success, updates the cached PIN and the menu.
     */
    private class RegisterTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressAlertDialog;
        private String serverStatusMessage;
        private int status;
        private int requestCode;

        public RegisterTask(int requstCode) {
            // The progress dialog is created in the constructor, which runs on the UI thread where
            // the task is built.
            progressAlertDialog = new ProgressDialog(CalculatorsActivity.this);
            this.requestCode = requstCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Only the delink code selects "PLNKDLNK", and any other request code registers
                // with "PLNKREG".
                String serviceName = requestCode == REQUEST_CODE_DELINK_PESALINK ? "PLNKDLNK" : "PLNKREG";

                MCrypt mCrypt = new MCrypt(app, true);

                // Generate client stamp
                String clientStamp = Utils.generateClientStamp(app, mCrypt);


                String deviceID = Installation.id(CalculatorsActivity.this);
                String imsi = Utils.getIMSI(CalculatorsActivity.this, app);
                double amountDouble = 0;
                // The request carries the user's stored phone ID, IMSI, phone number, default
                // account number, the PIN and an amount of zero.
                JSONObject jsonObject = ServerCommunication.makeServiceRequest(CalculatorsActivity.this,
                        mCrypt,
                        app,
                        serviceName,
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin,
                        app.getUser_2().getPhoneNumber(),
                        amountDouble,
                        "",
                        1,
                        clientStamp,
                        "",
                        "",
                        "",
                        paymentMethod,
                        phoneType);

                // If the request throws before this line, status keeps its default of 0, so the
                // failure takes the retry path with the generic error message.
                status = jsonObject.getInt("status");
                serverStatusMessage = jsonObject.getString("message");

            } catch (IOException | JSONException e) {
                serverStatusMessage = "An error occurred during processing of your request";
            } catch (Exception e) {
                serverStatusMessage = "An error occurred during processing of your request";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progressAlertDialog.dismiss();
                // Status 1 shows the success dialog. Any other value shows the retry dialog with
                // the same request code, so RETRY repeats the same operation.
                String title = status == 1 ? "Success" : "Oops";
                if (status == 1) {
                    showResultDialog(true, title, serverStatusMessage, "OKAY");
                } else {
                    showResultDialog_Retry(title, serverStatusMessage, requestCode);
                }

                if (status == 1) {
                    app.getUser_2().setPin(pin);//keep the pin and start the timer that resets it
                    app.startResetPinTimer();
                    // After a delink succeeds the link item is shown again, and after a register
                    // succeeds the delink item is shown.
                    if (requestCode == REQUEST_CODE_DELINK_PESALINK) {
                        toggleMenuOptions(true);
                    } else {
                        toggleMenuOptions(false);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * These codes serve two purposes: they tag the PasscodeActivity result and they choose the
     * service in RegisterTask.
     */
    private static final int REQUEST_CODE_REGISTER_PESALINK = 722;
    private static final int REQUEST_CODE_DELINK_PESALINK = 723;
    int phoneType;

    /**
     * Supplies the calculator fragments shown by the {@link ViewPager}, one at a time.
     */
    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            // The page count follows the title list, which holds two entries after
            // displayFragments.
            return tabTitles.size();
        }

        @Override
        public float getPageWidth(int position) {
            // A width of 1 makes each page fill the whole pager.
            return 1f;
        }

        @Override
        public Fragment getItem(int i) {
            // The state adapter calls this only when it has no live fragment for the index. It
            // passes 0 for LOAN and 1 for DEPOSIT.
            return CalculatorFragment.create(i);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabHeaderLabel(position);
        }

        @SuppressWarnings("TryWithIdenticalCatches")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            try {

                Field f = Fragment.class.getDeclaredField("mSavedFragmentState");
                f.setAccessible(true);
                Bundle savedState = (Bundle) f.get(obj);
                if (savedState != null) {
                    savedState.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            } catch (Exception e) {
            }

            return obj;
        }
    }
}
