/*
 * Shows a two-page transfer screen: a page of saved recipients and a page with a new-transfer
 * form, with content chosen by the static cashTransferType set before the activity starts.
 * onCreate styles the toolbar and starts FetchUserRecipientAccountsTask. That task fetches the
 * user's recipients, parses them into Recipient objects in static lists shared with the page
 * fragments, and only then calls displayFragments to build the pager and tabs. Selecting the
 * second page resets static form fields on the transfer fragments and activities. The options menu
 * opens link and delink dialogs whose requests need a PIN, taken from the cached user or from
 * PasscodeActivity, before RegisterTask sends them.
 */
package ke.co.nationalbank.android;

import android.Manifest;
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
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
 * Receives action-bar tab selections and contact picks from ContactsListFragment. cashTransferType
 * and invokedFromPesalink are static and read from onCreate onward, so their values must be in
 * place before the activity starts. With no value set, cashTransferType is 0 and falls into the
 * general, non-type-9 branches everywhere below.
 */
public class UserRecipientsActivity extends AppCompatActivity implements ActionBar.TabListener, ContactsListFragment.OnContactsInteractionListener
{
    /**
     * Colour resource IDs, not colour values; both branches in onCreate pick the same pair.
     */
    private int toolBarColor;
    private int statusBarColor;

    private ActionBar actionBar;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout = null;
    private Typeface typefaceLight;
    private Typeface typefaceRegular;
    private Typeface typefaceMedium;
    private ArrayList<String> tabTitles = new ArrayList<>();
    private MyApplication app;
    private RelativeLayout layoutFragmentHolder;
    private LinearLayout layoutMainContent;
    private LinearLayout layoutHeader;
    /**
     * Static so that other classes can reach this screen's confirm and transfer panels; onDestroy
     * clears them only while they still point at this instance's views.
     */
    public static LinearLayout confirmScreen;
    public static LinearLayout transferScreen;
    /**
     * When true, the new-transfer page opens first and its form is created with this screen's
     * cashTransferType instead of type 3.
     */
    public static boolean invokedFromPesalink;
    private AlertDialog resultDialog;
    private AlertDialog registerDialog;
    MvisaFundsTransferFragment fragmentTwo;

    /**
     * These two codes serve as the startActivityForResult codes for the PIN screen and also as
     * RegisterTask's selector: PESALINK_DECLINK sends the delink request type, and any other code
     * sends the register type.
     */
    private static final int PESALINK_REGISTRATION = 722;
    private static final int PESALINK_DECLINK = 723;
    /**
     * Sent unchanged as the payment method in both the recipient fetch and the link or delink
     * request.
     */
    private int paymentMethod = 1;

    static public int mvisaTypeSelectFrom;
    public static int cashTransferType;

    /**
     * PIN for the link or delink request, filled from the cached user PIN or from the PIN screen's
     * result before RegisterTask runs; it is written back to the user only after a successful
     * request.
     */
    private String pin = "";

    /**
     * Null until onCreateOptionsMenu has run; toggleMenuOptions does nothing while either item is
     * still null.
     */
    private MenuItem menuItemLink;
    private MenuItem menuItemDelink;

    /**
     * Last selected page other than the new-transfer page (index 1); back from page 1 returns
     * here. Starts at 0.
     */
    private int previousPagerPosition = 0;
    public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;
    /**
     * 2 when Utils.isHmsAvailable returns true, otherwise 1; passed as the last argument of the
     * link or delink request.
     */
    int phoneType;

    /**
     * When set, back from the saved page (with a non-empty saved list) restarts HomeActivity in a
     * cleared task instead of finishing normally.
     */
    public static boolean openHomeOnBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String title;

        // Type 9 changes only the toolbar title; the colours are identical in both branches.
        if(cashTransferType == 9)
        {
            toolBarColor = android.R.color.white;
            statusBarColor = R.color.nat_status_bar_color;
            title = "SEND MONEY";
        }
        else
        {
            toolBarColor = android.R.color.white;
            statusBarColor = R.color.nat_status_bar_color;
            title = "TRANSFER CASH";
        }

        // setStatusBarColor has an effect only while the window draws the system bar backgrounds,
        // so the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColor));

        // Must run before any findViewById below, which would otherwise return null.
        setContentView(R.layout.user_biller_accounts_activity);

        // Loaded once here and reused for tab labels and every dialog built later.
        typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        app = (MyApplication)getApplication();

        //set up toolbar and actionbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView title_toolbar =(TextView) toolbar.findViewById(R.id.toolbar_title);
        title_toolbar.setTypeface(typefaceLight);
        title_toolbar.setText(title);

        toolbar.setBackgroundResource(toolBarColor);
        title_toolbar.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar's action bar only after setSupportActionBar, so
        // this order is required.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("Account Transfer");

        Drawable drawable = getResources().getDrawable(R.drawable.ic_up);
        // Tints the up arrow black so it shows on the white toolbar; SRC_ATOP keeps the arrow's
        // shape and replaces only its colour.
        drawable.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);

        layoutFragmentHolder = (RelativeLayout) findViewById(R.id.fragment_holder);
        layoutMainContent = (LinearLayout) findViewById(R.id.main_content);
        layoutHeader = (LinearLayout) findViewById(R.id.header);

        //initialize the ViewPager.
        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        //initialize the SlidingTabLayout.
        mSlidingTabLayout = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
        // Tabs stay hidden until the recipient fetch completes; displayFragments makes them
        // visible.
        mSlidingTabLayout.setVisibility(View.GONE);

        // Publishes this instance's panels through the static fields; onDestroy undoes this only
        // for its own views.
        confirmScreen = (LinearLayout)findViewById(R.id.confirmScreen);
        transferScreen = (LinearLayout)findViewById(R.id.transferScreen);

        // Starts the asynchronous fetch; the pager and tabs are built only when it finishes, so
        // nothing below may rely on the adapter.
        initializeActivity();

        // Set after the fetch starts; only RegisterTask reads phoneType, and it runs only after a
        // menu action.
        if(Utils.isHmsAvailable(this))
        {
            phoneType = 2;
        }
        else
        {
            phoneType = 1;
        }
    }

    /**
     * Builds the pager, tabs and listeners once the recipient lists are filled; called from
     * FetchUserRecipientAccountsTask.onPostExecute each time a fetch finishes.
     */
    @SuppressWarnings("deprecation")
    private void displayFragments()
    {
        mSlidingTabLayout.setVisibility(View.VISIBLE);

        // Cleared first because a granted contacts permission runs the fetch again and calls this
        // method again; without clearing, getCount would grow past the two tab views that
        // handlePagerPageChange expects.
        tabTitles.clear();

        // Every branch adds the same two titles, so the adapter always has exactly two pages; only
        // the list's size is used, and the visible labels come from getTabHeaderLabel.
        if(cashTransferType == 7 || cashTransferType == 5 || cashTransferType == 6 || cashTransferType == 13 || cashTransferType == 8 || cashTransferType == 4)
        {
            tabTitles.add("SAVED");
            tabTitles.add("NEW");
        }
        else if(cashTransferType == 9)
        {
            tabTitles.add("SAVED");
            tabTitles.add("NEW");
        }
        else
        {
            if(app.getUser_2().getUserAccounts().size() <= 1 && UserRecipientsFragment.userRecipientAccounts.isEmpty())
            {
                tabTitles.add("SAVED");
                tabTitles.add("NEW");
            }
            else
            {
                tabTitles.add("SAVED");
                tabTitles.add("NEW");
            }
        }

        // A fresh adapter on every call replaces the previous one on the pager.
        productsFragmentPagerAdapter = new ProductsFragmentPagerAdapter(getSupportFragmentManager());
        //set adapter for viewpager
        mViewPager.setAdapter(productsFragmentPagerAdapter);

        //optional for sliding tabs
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view_paybill, android.R.id.text1);
        mSlidingTabLayout.setBackgroundResource(R.color.nat_black_color);

        // Customize tab content descriptions
        setSlidingTabLayoutContentDescriptions();

        //set color of the indicator
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, android.R.color.transparent));

        mSlidingTabLayout.setDistributeEvenly(true);
        // setViewPager creates the tab views. buildTabView and handlePagerPageChange look these
        // views up as children of the tab strip, so both work only after this call.
        mSlidingTabLayout.setViewPager(mViewPager);

        // Both this listener and the pager's own listener below call handlePagerPageChange on
        // selection; this one also announces the new tab label for accessibility services.
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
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

        // Runs twice, once per page, labelling each tab and forwarding touches on the label to its
        // tab.
        for(int a = 0; a < productsFragmentPagerAdapter.getCount(); a++)
        {
            buildTabView(a);
        }

        //When swiping between sections, update the tab styling.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position)
            {
                handlePagerPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With no saved entries the new-transfer page opens directly. Otherwise the pager moves to
        // page 1 and then to page 0, so the move to 0 is a real page change: page 1 first resets
        // the form statics, then page 0's selection styles the tabs.
        if(cashTransferType == 9)
        {
            if(MvisaFragment.mvisaPayeesOriginal.isEmpty())
            {
                mViewPager.setCurrentItem(1);
            }
            else
            {
                mViewPager.setCurrentItem(1);
                mViewPager.setCurrentItem(0);
            }
        }
        else
        {
            // A call from invokedFromPesalink opens the new-transfer page whether or not saved
            // recipients exist.
            if(invokedFromPesalink)
            {
                mViewPager.setCurrentItem(1);
            }
            else
            {
                if(UserRecipientsFragment.userRecipientAccounts.isEmpty())
                {
                    mViewPager.setCurrentItem(1);
                }
                else
                {
                    mViewPager.setCurrentItem(1);
                    mViewPager.setCurrentItem(0);
                }
            }
        }

        // set up the ViewPager with transition 3D
        mViewPager.setPageTransformer(true, new DepthPageTransformer());

        // One screen-view hit is sent per build, so a second fetch after a permission grant sends
        // another.
        sendGoogleAnalyticsReport();
    }

    /**
     * Keeps the header, the transfer fragments' shared static fields and the tab styling in step
     * with the selected page. It assumes exactly two tab views, at strip children 0 and 1.
     */
    private void handlePagerPageChange(int position)
    {
        // Page 1 is never recorded, so back from page 1 always has a saved-side page to return to.
        if(position != 1)
        {
            previousPagerPosition = position;
        }

        // On the new-transfer page the header is hidden, and both forms' static recipient fields
        // are blanked with saveAcc set to YES. This way a new transfer starts empty instead of
        // carrying over the last saved recipient picked on page 0.
        if(position == 1)
        {
            layoutHeader.setVisibility(View.GONE);

            FundsTransferActivity.userRecipientID = 0;
            FundsTransferActivity.saveAcc = Configs.YES_FLAG;

            FundsTransferFragment.selectedIntermediaryBank = null;
            FundsTransferFragment.recipientName = "";
            FundsTransferFragment.recipientAcc = "";
            FundsTransferFragment.selectedRecipientExtra1 = "";
            FundsTransferFragment.selectedRecipientExtra2 = "";

            // Mirrors the type chosen for the form in ProductsFragmentPagerAdapter.getItem: this
            // screen's type when invokedFromPesalink is set, otherwise 3.
            if(invokedFromPesalink)
            {
                FundsTransferActivity.cashTransferType = cashTransferType;
            }
            else
            {
                FundsTransferActivity.cashTransferType = 3;
            }

            MvisaFundsTransferFragment.userRecipientID = 0;
            MvisaFundsTransferFragment.saveAcc = Configs.YES_FLAG;
            MvisaFundsTransferFragment.recipientAcc = "";
            MvisaFundsTransferFragment.recipientName = "";
            MvisaFundsTransferFragment.clientStamp = "";

            // Set on every selection of page 1; getItem writes a different code when it creates
            // the type-9 form, so the value in effect is whichever of the two ran last.
            MvisaServiceActivity.selectedServiceCode = "MVISASENDv2";
        }
        else
        {
            layoutHeader.setVisibility(View.VISIBLE);
        }

        // Child 0 of the tab layout is the strip holding the tab views; a third tab or a missing
        // tab would break these casts and lookups.
        LinearLayout leftTabView = (LinearLayout)((ViewGroup)mSlidingTabLayout.getChildAt(0)).getChildAt(0);
        LinearLayout middleTabView = (LinearLayout)((ViewGroup)mSlidingTabLayout.getChildAt(0)).getChildAt(1);

        TextView leftTabName = (TextView)leftTabView.findViewById(android.R.id.text1);
        TextView middleTabName = (TextView)middleTabView.findViewById(android.R.id.text1);

        TextView leftTabSeparator = (TextView)leftTabView.findViewById(R.id.separator);
        TextView middleTabSeparator = (TextView)middleTabView.findViewById(R.id.separator);

        ImageView leftTabDropdown = (ImageView)leftTabView.findViewById(R.id.image_dropdown);
        ImageView middleTabDropdown = (ImageView)middleTabView.findViewById(R.id.image_dropdown);

        leftTabDropdown.setColorFilter(getResources().getColor(R.color.color_green));
        middleTabDropdown.setColorFilter(getResources().getColor(R.color.color_green));

        // The selected tab gets the nat_green_alt text colour and the other tab gets white. Page 0
        // shows only its separator, with both dropdowns hidden; page 1 and any other position show
        // the second tab's separator and dropdown.
        switch(position)
        {
            case 0:
            {
                leftTabName.setTextColor(ContextCompat.getColor(this, R.color.nat_green_alt));
                middleTabName.setTextColor(ContextCompat.getColor(this, R.color.color_white));

                middleTabDropdown.setVisibility(View.INVISIBLE);
                leftTabDropdown.setVisibility(View.INVISIBLE);

                middleTabSeparator.setVisibility(View.INVISIBLE);
                leftTabSeparator.setVisibility(View.VISIBLE);
                leftTabSeparator.setBackgroundColor(getResources().getColor(R.color.nat_green_alt));
            }
            break;
            case 1:
            {
                leftTabName.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                middleTabName.setTextColor(ContextCompat.getColor(this, R.color.nat_green_alt));

                leftTabDropdown.setVisibility(View.INVISIBLE);
                middleTabDropdown.setVisibility(View.VISIBLE);

                leftTabSeparator.setVisibility(View.INVISIBLE);
                middleTabSeparator.setVisibility(View.VISIBLE);

            }
            break;
            default:
            {
                leftTabName.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                middleTabName.setTextColor(ContextCompat.getColor(this, R.color.nat_green_alt));

                middleTabDropdown.setVisibility(View.VISIBLE);
                leftTabDropdown.setVisibility(View.INVISIBLE);

                middleTabSeparator.setVisibility(View.VISIBLE);
                leftTabSeparator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends one app-view hit with a fixed screen name through the application's APP_TRACKER.
     */
    private void sendGoogleAnalyticsReport(){
        MyApplication myApp = (MyApplication) getApplication();
        Tracker t = myApp.getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("Account Transfer Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {

    }

    /**
     * Forwards an action-bar tab choice to the pager, which then fires the page-change listeners
     * like a swipe.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
    {

    }

    /**
     * Labels the tab at position from getTabHeaderLabel and sets its initial marks. Only position
     * 0 starts with its separator and dropdown visible, which matches page 0 as the first
     * selection. The returned view is ignored by the loop in displayFragments.
     */
    public LinearLayout buildTabView(int position){

        final String tabName = getTabHeaderLabel(position);
        int visibility = (position == 0) ? View.VISIBLE : View.INVISIBLE;
        final LinearLayout tabView = (LinearLayout)((ViewGroup)mSlidingTabLayout.getChildAt(0)).getChildAt(position);
        final TextView textView = (TextView)tabView.findViewById(android.R.id.text1);
        final TextView tabSeparator = (TextView)tabView.findViewById(R.id.separator);
        final ImageView tabDropdown = (ImageView)tabView.findViewById(R.id.image_dropdown);

        tabSeparator.setVisibility(visibility);
        tabDropdown.setVisibility(visibility);

        // Passes each touch on the label to the tab container so it still reacts as the tab.
        // Returning false leaves the event unconsumed, so the TextView's own handling continues.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabView.onTouchEvent(event);
                return false;
            }
        });

        textView.setText(tabName);
        textView.setTypeface(typefaceLight);

        return tabView;
    }

    @Override
    protected void onDestroy() {
        // The static fields are cleared only while they still refer to this instance's views. A
        // newer instance that has already replaced them keeps its own references.
        if (confirmScreen != null && confirmScreen == findViewById(R.id.confirmScreen)) {
            confirmScreen = null;
        }
        if (transferScreen != null && transferScreen == findViewById(R.id.transferScreen)) {
            transferScreen = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items start visible; after a successful request, toggleMenuOptions hides the one
        // just used and shows the other.
        menuItemLink = menu.add(Menu.NONE, R.id.menu_item_link, Menu.NONE, "Link my phone on Pesalink");
        menuItemDelink = menu.add(Menu.NONE, R.id.menu_item_delink, Menu.NONE, "Delink my phone from Pesalink");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow runs the same back logic as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onCloseActivityClicked();
            return true;
        }else if (item.getItemId() == R.id.menu_item_link) {
            showRegisterDialog();
            return true;
        }else if (item.getItemId() == R.id.menu_item_delink) {
            showDelinkDialog();
            return true;
        }else{
            return false;
        }
    }


    private void setSlidingTabLayoutContentDescriptions() {
        // Only tab 0 receives a content description, "BENEFICIARIES"; the second tab keeps
        // whatever the tab layout sets.
        mSlidingTabLayout.setContentDescription(0, getTabHeaderLabel(0));
    }

    /**
     * Type 9 checks the mvisa payees list, and every other type checks the saved recipients list.
     * With no saved entries, back leaves at once. From page 1, back returns to
     * previousPagerPosition and hides transferScreen. Otherwise back either restarts home
     * (openHomeOnBackPressed) or finishes normally.
     */
    private void onCloseActivityClicked(){
        if(cashTransferType == 9)
        {
            if(MvisaFragment.mvisaPayeesOriginal.isEmpty())
            {
                super.onBackPressed();
            }
            else
            {
                // Returning to a page instead of finishing lets a user leave the new-transfer form
                // without losing the screen; transferScreen is hidden so page 0 shows its list
                // again.
                if(mViewPager.getCurrentItem() == 1)
                {
                    mViewPager.setCurrentItem(previousPagerPosition);

                    transferScreen.setVisibility(View.GONE);

                } else if (openHomeOnBackPressed) {
                    reloadApplication();
                }
                else
                {
                    super.onBackPressed();
                }
            }
        }
        else
        {
            if(UserRecipientsFragment.userRecipientAccounts.isEmpty())
            {
                super.onBackPressed();
            }
            else
            {
                if(mViewPager.getCurrentItem() == 1)
                {
                    mViewPager.setCurrentItem(previousPagerPosition);

                    transferScreen.setVisibility(View.GONE);

                } else if (openHomeOnBackPressed) {
                    reloadApplication();
                }
                else
                {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        onCloseActivityClicked();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, leaving HomeActivity
     * as the only one; NO_ANIMATION and overridePendingTransition(0, 0) suppress the transition.
     */
    public void reloadApplication() {
        Intent i = new Intent(UserRecipientsActivity.this, HomeActivity.class);
        overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void initializeActivity(){
        initializeFragments();
    }

    private void initializeFragments(){
        // The thread-pool executor lets the fetch run without queuing behind other AsyncTasks on
        // the default serial executor.
        new FetchUserRecipientAccountsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * true shows the link item and hides delink; false does the reverse.
     */
    private void toggleMenuOptions(boolean promptForLinkingAccount){
        if(menuItemLink == null || menuItemDelink == null)
            return;

        if(promptForLinkingAccount) {
            menuItemLink.setVisible(true);
            menuItemDelink.setVisible(false);
        }else{
            menuItemLink.setVisible(false);
            menuItemDelink.setVisible(true);
        }
    }

    /** UI Interactions **/

    @Override
    public void onContactSelected(){
        // A picked contact skips the pager and opens FundsTransferActivity as type 4 with no saved
        // recipient (ID 0); the statics are set before the activity starts so they are in place
        // when it opens.
        FundsTransferActivity.userRecipientID = 0;
        FundsTransferActivity.cashTransferType = 4;
        Intent i = new Intent(this, FundsTransferActivity.class);
        startActivity(i);
    }

    /**
     * With the contacts permission already granted, the fetch runs again immediately; otherwise
     * the request is made and the flow continues in onRequestPermissionsResult.
     */
    public void checkForContactsPermission() {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS}, PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
        } else {
            initializeFragments();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE) {
            // A fragment's own request (the transfer form's contacts) goes back to that fragment.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults, which occurs when the request is interrupted, counts as a denial,
        // as does any other result, and either way the activity finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Contacts permission granted.
            initializeFragments();
        } else {
            // Permission request was denied.
            finish();
        }
    }

    /**
     * Position 0 is "BENEFICIARIES", and every other position, including out-of-range ones, is
     * "NEW".
     */
    private String getTabHeaderLabel(int position)
    {
        switch(position)
        {
            case 0:
                return "BENEFICIARIES";
            default:
                return "NEW";
        }
    }

    /**
     * Creates page fragments on demand: page 0 is the saved list and page 1 is the new-transfer
     * form. Type 9 uses the mvisa fragments, and every other type uses the account-transfer
     * fragments.
     */
    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter
    {
        public ProductsFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;

            if(cashTransferType == 9)
            {
                switch(position)
                {
                    case 0:
                    {
                        fragment = MvisaSelectPayeeFragment.create();
                        break;
                    }
                    // The default label falls through to case 1, so any position past 0 gets the
                    // form. Its static fields are reset just before creation, so a form rebuilt by
                    // the state adapter also starts blank.
                    default:
                    case 1:
                    {
                        MvisaFundsTransferFragment.saveAcc = Configs.YES_FLAG;
                        MvisaFundsTransferFragment.userRecipientID = 0;
                        MvisaFundsTransferFragment.recipientAcc = "";
                        MvisaFundsTransferFragment.recipientName = "";
                        MvisaFundsTransferFragment.clientStamp = "";

                        // This code applies when the type-9 form is created; handlePagerPageChange
                        // writes a different code whenever page 1 is selected.
                        MvisaServiceActivity.selectedServiceCode = "MVISASEND";

                        fragment = MvisaFundsTransferFragment.create();
                        break;
                    }
                }
            }
            else
            {
                switch(position)
                {
                    case 0:
                    {
                        fragment = UserRecipientsFragment.create();
                        break;
                    }
                    default:
                    case 1:
                    {
                        FundsTransferFragment.selectedIntermediaryBank = null;
                        FundsTransferFragment.recipientName = "";
                        FundsTransferFragment.recipientAcc = "";
                        FundsTransferFragment.selectedRecipientExtra1 = "";
                        FundsTransferFragment.selectedRecipientExtra2 = "";

                        // Type passed to the form: this screen's cashTransferType when
                        // invokedFromPesalink is set, otherwise 3. This matches what
                        // handlePagerPageChange stores in FundsTransferActivity.cashTransferType.
                        if(invokedFromPesalink)
                        {
                            fragment = FundsTransferFragment.create(cashTransferType, 0, Configs.YES_FLAG, 1);
                        }
                        else
                        {
                            fragment = FundsTransferFragment.create(3, 0, Configs.YES_FLAG, 1);
                        }

                        break;
                    }
                }
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            // 2 after displayFragments, since it adds two titles; 0 before, so an adapter set
            // earlier would show no pages.
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getTabHeaderLabel(position);
        }

        @Override
        public float getPageWidth(int position)
        {
            // Each page takes the full pager width.
            return 1f;
        }

        //Sets the fragment class loader on the saved state bundle
        //so that the restored state can be unparcelled.
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object o = super.instantiateItem(container, position);

            try
            {
                // Reads the private Fragment field by name through reflection. Any failure, such
                // as the field missing or access being refused, is only logged, and the fragment
                // is returned unchanged.
                Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);

                Bundle savedInstanceState = (Bundle) field.get(o);

                if (savedInstanceState != null)
                {
                    savedInstanceState.setClassLoader(Fragment.class.getClassLoader());
                }
            }
            catch(final Exception ex)
            {
                Log.w(">>>>", "Could not get mSavedFragmentState field: ");
            }

            return o;
        }


    }

    /**
     * Runs on the thread pool. onPreExecute shows a spinner, doInBackground fetches and parses
     * recipients into its own list (or straight into MvisaFragment's static list for type 9), and
     * onPostExecute copies them into the shared static list and builds the pager. Its Boolean
     * result is false only for a failure before parsing finished.
     */
    private class FetchUserRecipientAccountsTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog progressDialog;
        private ArrayList<Recipient> recipientAccountsList = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            //show here the spinner
            recipientAccountsList.clear();

            // The spinner is tied to this activity and dismissed in onPostExecute.
            progressDialog = new ProgressDialog(UserRecipientsActivity.this);

            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            // The application's user object is refreshed on the background thread before any of
            // its phone number, dialing code or accounts are read below.
            UserUtils.refreshApplicationObject(UserRecipientsActivity.this, app);

            boolean listsComplete = false;

            try
            {
                //application id/device id
                String strUniqueID = Installation.id(UserRecipientsActivity.this);

                String imsi = Utils.getIMSI(UserRecipientsActivity.this, app);

                MCrypt mcrypt = new MCrypt(app, true);

                //get the list of recipient accounts from server (refresh)
                String requestType = null;

                // Request type by transfer type: 7 uses one code; 5, 6, 13 and 8 share another; 9
                // has its own; every other type, including 4 and 0, uses the general code.
                if(cashTransferType == 7)
                {
                    requestType = "FTFETCHUSERRECSWFT";
                }
                else if(cashTransferType == 5 || cashTransferType == 6 || cashTransferType == 13)
                {
                    requestType = "FTFETCHUSERRECEFT";
                }
                else if(cashTransferType == 9)
                {
                    requestType = "FTFETCHUSERRECMVISA";
                }
                else if(cashTransferType == 8)
                {
                    requestType = "FTFETCHUSERRECEFT";
                }
                else
                {
                    requestType = "FTFETCHUSERREC";
                }

                // The user's phone number fills four argument positions, followed by an empty
                // string, the dialing code and paymentMethod. A null response makes getInt throw,
                // which the catch below turns into false.
                JSONObject responseJSON = ServerCommunication.userRecipientAccountsRequest
                        (
                                UserRecipientsActivity.this,
                                mcrypt, app,
                                requestType, strUniqueID, imsi,
                                app.getUser_2().getPhoneNumber(),
                                app.getUser_2().getPhoneNumber(),
                                app.getUser_2().getPhoneNumber(),
                                app.getUser_2().getPhoneNumber(),
                                "",
                                app.getUser_2().getDialingCode(),
                                paymentMethod
                        );

                // Only status 1 is parsed. Any other status leaves every list empty and returns
                // null without a toast, so the screen opens with no saved recipients.
                int status = responseJSON.getInt("status");

                if(status == 1)
                {
                    // we obtained the recipient accounts
                    JSONArray recipientsJSON = responseJSON.getJSONArray("userrec");

                    if(cashTransferType == 9)
                    {
                        MvisaFragment.mvisaPayeesOriginal.clear();

                        recipientsJSON = responseJSON.getJSONArray("userrec");

                        // Walks the array from the end and appends, so the payee order is
                        // reversed: JSON [A, B, C] gives [C, B, A].
                        for(int i = recipientsJSON.length() - 1; i >= 0; i--)
                        {
                            JSONObject recipientJSON = recipientsJSON.getJSONObject(i);
                            long recipientID = recipientJSON.getLong("id");
                            String recipientName = recipientJSON.getString("name").trim();
                            String recipientNumber = recipientJSON.getString("acc").trim();

                            Recipient recipient = new Recipient(Recipient.RECIPIENT_TYPE_MVISA, recipientName, recipientNumber);
                            recipient.setUserRecipientID(recipientID);

                            MvisaFragment.mvisaPayeesOriginal.add(recipient);
                        }
                    }
                    else
                    {
                        Recipient recipient;
                        // Walks from the end but inserts each recipient at index 0, so the final
                        // list keeps the JSON order: C gives [C], then B gives [B, C], then A
                        // gives [A, B, C].
                        for(int i = recipientsJSON.length() - 1; i >= 0; i--)
                        {
                            JSONObject recipientJSON = recipientsJSON.getJSONObject(i);
                            long recipientID = recipientJSON.getLong("id");
                            String recipientName = recipientJSON.getString("name").trim();
                            String recipientNumber = recipientJSON.getString("acc").trim();

                            Log.e(">>>>", "recipient number>>>>> " + recipientNumber + ">>>>>>> userRecipientID :: " + recipientID);

                            // The saved name holds '*'-separated tokens. The backslashes are
                            // needed because '*' is a regex metacharacter. A name without '*'
                            // yields one token, so the recipient keeps an empty display name and
                            // gets no bank details.
                            String[] recipientExtras = recipientName.split("\\*");

                            recipient = new Recipient(Recipient.RECIPIENT_TYPE_ACCOUNT_NUMBER, "", recipientNumber);
                            recipient.setUserRecipientID(recipientID);
                            recipient.setRecipientTokens(recipientExtras);

                            // At least two tokens are needed for a display name. Each type check
                            // below also requires enough tokens for every index it reads without a
                            // bounds test: 5 for most types and 11 for SWIFT.
                            if(recipientExtras != null && recipientExtras.length > 1)
                            {
                                //token 0 is the transfer type, token 1 the recipient name
                                String transactionType = recipientExtras[0].trim();
                                recipient.setRecipientName(recipientExtras[1].trim());

                                // For the three PLNK types, tokens 2, 3 and 8 are read as bank
                                // code, bank name and full account number (the saved number when
                                // token 8 is missing). PLNKA2P also marks the recipient as paid by
                                // mobile number.
                                if((transactionType.equals("PLNKA2A") || transactionType.equals("PLNKA2P") || transactionType.equals("PLNKA2C") ) && recipientExtras.length > 4)
                                {
                                    String recipientBankCode = recipientExtras[2].trim();
                                    String recipientBankName = recipientExtras[3].trim();
                                    // Token 8 is optional. With fewer than nine tokens, the
                                    // account number saved on the server record is used instead.
                                    String recipientFullAccountNumber = recipientExtras.length > 8 ? recipientExtras[8].trim() : recipientNumber;

                                    Bank recipientBank = new Bank(recipientBankName, recipientFullAccountNumber, "", recipientBankCode, "", "", 1, "");
                                    recipient.setBank(recipientBank);
                                    recipient.setIsExternalRecipient(true);

                                    if(transactionType.equals("PLNKA2P"))
                                    {
                                        recipient.setSendViaMobileNumber(true);
                                    }
                                }
                                else if((transactionType.equals("RTGS")) && recipientExtras.length > 4)
                                {
                                    // RTGS adds an optional branch code in token 9. For example,
                                    // "RTGS*Name*011*Bank X*a*b*c*d*12345*099" splits into 10
                                    // tokens, giving account "12345" and branch "099".
                                    String recipientBankCode = recipientExtras[2].trim();
                                    String recipientBankName = recipientExtras[3].trim();
                                    String recipientFullAccountNumber = recipientExtras.length > 8 ? recipientExtras[8].trim() : recipientNumber;
                                    String recipientBankBranchCode = recipientExtras.length > 9 ? recipientExtras[9].trim() : "";
                                    Bank recipientBank = new Bank(recipientBankName, recipientFullAccountNumber, recipientBankBranchCode, recipientBankCode, "", "", 1, "");
                                    recipient.setBank(recipientBank);
                                    recipient.setIsExternalRecipient(true);
                                }
                                else if((transactionType.equals("IFTMSISDN")) && recipientExtras.length > 4)
                                {
                                    // The bank code fills three Bank fields here. This type is
                                    // flagged to send by mobile number but is not marked as
                                    // external.
                                    String recipientBankCode = recipientExtras[2].trim();
                                    String recipientBankName = recipientExtras[3].trim();
                                    Bank recipientBank = new Bank(recipientBankName, recipientBankCode, recipientBankCode, recipientBankCode, "", "", 1, "");
                                    recipient.setBank(recipientBank);
                                    recipient.setSendViaMobileNumber(true);
                                }
                                else if((transactionType.equals("MB2BB")) && recipientExtras.length > 4)
                                {
                                    // The branch code and branch name fall back to the bank code
                                    // when tokens 8 and 9 are absent.
                                    String benefBankCode = recipientExtras[2].trim();
                                    String benefBankName = recipientExtras[3].trim();
                                    String benefBankBranchCode = recipientExtras.length > 8 ? recipientExtras[8].trim() : benefBankCode;
                                    String benefBankBranchName = recipientExtras.length > 9 ? recipientExtras[9].trim() : benefBankCode;
                                    Bank recipientBank = new Bank(benefBankName, benefBankBranchCode, benefBankBranchName, benefBankCode, "", "", 1, "");
                                    recipient.setBank(recipientBank);
                                    recipient.setIsExternalRecipient(true);
                                }
                                else if((transactionType.equals("SWIFT")) && recipientExtras.length > 10)
                                {
                                    String benefCountryCode = recipientExtras[2].trim();
                                    String benefBankName = recipientExtras[3].trim();
                                    String benefBankAccNumber = recipientExtras[4].trim();
                                    String benefBankSwiftCode = recipientExtras[5].trim();
                                    int benefBankAccountRelation = Integer.parseInt(recipientExtras[6]);
                                    String intermediaryBankSwiftCode = recipientExtras[7].trim();
                                    String intermediaryBankName = recipientExtras[8].trim();
                                    String recipientExtra1 = recipientExtras[9].trim();
                                    String recipientExtra2 = recipientExtras[10].trim();

                                    Bank recipientBank = new Bank(benefBankName, benefBankName, benefCountryCode, benefCountryCode, benefBankAccNumber, benefBankSwiftCode, benefBankAccountRelation, "");
                                    recipient.setIsInternationalRecipient(true);
                                    recipient.setBank(recipientBank);

                                    // The intermediary bank is attached only when the account
                                    // relation differs from Bank.RELATION_EXISTS_VALUE.
                                    if(benefBankAccountRelation != Bank.RELATION_EXISTS_VALUE)
                                    {
                                        Bank intermediaryBank = new Bank(intermediaryBankName, intermediaryBankName, intermediaryBankSwiftCode, intermediaryBankSwiftCode, benefBankAccNumber, benefBankSwiftCode, 1, "");
                                        recipient.setIntermediaryBank(intermediaryBank);
                                    }

                                    recipient.setRecipientExtra1(recipientExtra1);
                                    recipient.setRecipientExtra2(recipientExtra2);
                                }
                            }

                            // Every parsed entry is added, whether or not its first token matched
                            // a known type.
                            recipientAccountsList.add(0, recipient);
                        }
                    }

                    // Marks parsing done before the message flag is read. A non-numeric message
                    // then throws past this point, the catch does not return false, and
                    // userRegisteredOnPesalink keeps its previous value.
                    listsComplete = true;

                    // The response's message field is read here as a numeric flag: 1 sets
                    // FundsTransferFragment.userRegisteredOnPesalink to true, and any other number
                    // sets it to false.
                    if(Integer.parseInt(responseJSON.getString("message")) == 1)
                    {
                        FundsTransferFragment.userRegisteredOnPesalink = true;
                    }
                    else
                    {
                        FundsTransferFragment.userRegisteredOnPesalink = false;
                    }
                }
            }
            catch(Exception e)
            {
                // A failure before parsing finished returns false, which onPostExecute turns into
                // a toast. Recipients parsed before the failure remain in the list and are still
                // shown.
                if(!listsComplete)
                {
                    return false;
                }
            }

            // null covers both a full success and a status other than 1; onPostExecute reacts only
            // to FALSE, so both of these cases show no error.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Dismissal is guarded so that a failure there, for example a window that no longer
            // exists, does not prevent the lists from being published and the pager from being
            // built.
            try
            {
                //get rid of spinner when done

                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch(Exception ex)
            {
            }

            // Types 7, 5, 6, 13 and 8 show only the fetched recipients. Every other type,
            // including 4 and 9, also appends the user's own accounts when there is more than one,
            // flagged as own accounts and placed after the saved ones.
            if(cashTransferType == 7 || cashTransferType == 5 || cashTransferType == 6 || cashTransferType == 13 || cashTransferType == 8)
            {
                UserRecipientsFragment.userRecipientAccounts.clear();
                UserRecipientsFragment.userRecipientAccounts.addAll(recipientAccountsList);
            }
            else
            {
                UserRecipientsFragment.userRecipientAccounts.clear();
                UserRecipientsFragment.userRecipientAccounts.addAll(recipientAccountsList);

                if(app.getUser_2().getUserAccounts().size() > 1)
                {
                    ArrayList<HashMap<String, String>> accounts = app.getUser_2().getUserAccounts();
                    Recipient recipient;

                    for(HashMap<String, String> account : accounts)
                    {
                        String friendlyName = account.get(User.ACC_NAME_KEY).trim();
                        String accountNumber = account.get(User.ACC_NUM_KEY).trim();

                        recipient = new Recipient(Recipient.RECIPIENT_TYPE_ACCOUNT_NUMBER, friendlyName, accountNumber);
                        recipient.setIsOwnAccFlag(true);
                        UserRecipientsFragment.userRecipientAccounts.add(recipient);
                    }
                }
            }

            if(Boolean.FALSE.equals(success))
            {
                Toast.makeText(UserRecipientsActivity.this, "Sorry, a problem occurred while loading your recipients.", Toast.LENGTH_LONG).show();
            }

            // Runs even after a failed fetch, so the screen always opens with whatever recipients
            // were parsed.
            displayFragments();
        }
    }

    @Override
    public void onSelectionCleared()
    {
    }

    /**
     * Builds the link dialog. LINK proceeds only while the terms box is ticked; it then closes the
     * dialog and calls initializeRegisterRequest with PESALINK_REGISTRATION, which obtains a PIN
     * and sends the register request.
     */
    private void showRegisterDialog()
    {
        ContextThemeWrapper cw = new ContextThemeWrapper(UserRecipientsActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);

        LayoutInflater mInflater = getLayoutInflater();
        View dialogView = mInflater.inflate(R.layout.dialog_view_register, null);

        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView actionOK = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);
        final CheckBox agreeTerms = (CheckBox) dialogView.findViewById(R.id.checkbox_terms);

        CharSequence sOperation = "Link my phone number on PESALINK";
        summary.setText(MyApplication.getStyledTextFromHtml(sOperation.toString()));

        title.setText("LINK PESALINK");

        actionOK.setText("LINK");
        actionCancel.setText("CANCEL");

        title.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        actionOK.setTypeface(typefaceRegular);
        actionCancel.setTypeface(typefaceRegular);
        agreeTerms.setTypeface(typefaceLight);

        summary.setLineSpacing(0f, 1.3f);

        alertDialogBuilder.setView(dialogView);

        // resultDialog always holds the most recently created dialog, and every button handler
        // dismisses through this field.
        resultDialog = alertDialogBuilder.create();
        Window w = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        w.setAttributes(wlp);
        // The window is centred and its background dimming removed; a tap outside or the back key
        // cancels it.
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        actionOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!agreeTerms.isChecked()) {
                    Toast.makeText(UserRecipientsActivity.this, "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }

                resultDialog.dismiss();
                initializeRegisterRequest(PESALINK_REGISTRATION);
            }
        });

        actionCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();

        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append("I agree to ");
        spanTxt.append("Terms and Conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Unticks the box whenever the terms are opened, so LINK stays blocked until the
                // user ticks it again.
                agreeTerms.setChecked(false);

                // Starting the viewer can fail, for example when no app handles the view intent,
                // so the failure becomes a toast instead of a crash.
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.lender.example"));
                    startActivity(browserIntent);
                }catch(Exception e){
                    Toast.makeText(UserRecipientsActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        }, spanTxt.length() - "Terms and Conditions".length(), spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_9)), spanTxt.length() - "Terms and Conditions".length(), spanTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTerms.setText(spanTxt);
        // LinkMovementMethod is what makes the clickable span respond to taps on the checkbox
        // text.
        agreeTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the delink confirmation with its cancel button hidden, so it is dismissed only by
     * back or an outside tap. DELINK calls initializeRegisterRequest with PESALINK_DECLINK; unlike
     * the link dialog, there is no terms check.
     */
    private void showDelinkDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserRecipientsActivity.this);

        LayoutInflater mInflater = getLayoutInflater();
        View dialogView = mInflater.inflate(R.layout.dialog_view_confirmation, null);

        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView actionOK = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        CharSequence sOperation = "De-Link my phone number from PESALINK?";
        summary.setText(MyApplication.getStyledTextFromHtml(sOperation.toString()));

        title.setText("DELINK PESALINK");

        actionOK.setText("DELINK");
        actionCancel.setVisibility(View.GONE);

        title.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        actionOK.setTypeface(typefaceMedium);
        actionCancel.setTypeface(typefaceMedium);

        summary.setLineSpacing(0f, 1.3f);

        alertDialogBuilder.setView(dialogView);

        resultDialog = alertDialogBuilder.create();
        Window w = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        w.setAttributes(wlp);
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        actionOK.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resultDialog.dismiss();
                initializeRegisterRequest(PESALINK_DECLINK);
            }
        });

        actionCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * Shows a message dialog with one button that only closes it; RegisterTask uses it after a
     * successful request.
     */
    private void showResultDialog(boolean success, String title, String message, String okButton){
        ContextThemeWrapper cw = new ContextThemeWrapper(UserRecipientsActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);

        LayoutInflater mInflater = getLayoutInflater();
        View dialogView = mInflater.inflate(R.layout.dialog_view_results, null);

        final TextView title_view = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView actionOK = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title_view.setText(title);
        actionOK.setText(okButton);
        actionCancel.setVisibility(View.GONE);

        title_view.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        actionOK.setTypeface(typefaceMedium);
        actionCancel.setTypeface(typefaceMedium);

        summary.setLineSpacing(0f, 1.3f);

        alertDialogBuilder.setView(dialogView);

        resultDialog = alertDialogBuilder.create();
        Window w = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        w.setAttributes(wlp);
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        actionOK.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * Failure dialog that cannot be cancelled by back or an outside tap, so the user must choose.
     * RETRY repeats the same request code through initializeRegisterRequest, and CANCEL only
     * closes it.
     */
    private void showResultDialog_Retry(String title, String message, final int request){
        ContextThemeWrapper cw = new ContextThemeWrapper(UserRecipientsActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);

        LayoutInflater mInflater = getLayoutInflater();
        View dialogView = mInflater.inflate(R.layout.dialog_view_results, null);

        final TextView title_view = (TextView) dialogView.findViewById(R.id.title);
        final TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        final TextView actionOK = (TextView) dialogView.findViewById(R.id.action_ok);
        final TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title_view.setText(title);
        actionOK.setText("RETRY");
        actionCancel.setText("CANCEL");

        title_view.setTypeface(typefaceRegular);
        summary.setTypeface(typefaceLight);
        actionOK.setTypeface(typefaceMedium);
        actionCancel.setTypeface(typefaceMedium);

        summary.setLineSpacing(0f, 1.3f);

        alertDialogBuilder.setView(dialogView);

        resultDialog = alertDialogBuilder.create();
        Window w = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        w.setAttributes(wlp);
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        //retry the request
        actionOK.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                resultDialog.dismiss();
                initializeRegisterRequest(request);
            }
        });

        actionCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * A non-empty cached user PIN sends the request at once. Otherwise the PIN screen opens with
     * the request code as its result code, and onActivityResult continues the flow.
     */
    private void initializeRegisterRequest(int request){

        if(!app.getUser_2().getPin().equals(""))
        {
            this.pin = app.getUser_2().getPin();
            registerForPesalink(request);
        }
        else
        {
            showPassCodeDialog(request);
        }
    }

    private void registerForPesalink(int request)
    {
        // Runs on the thread pool; the empty argument array is ignored by doInBackground.
        new RegisterTask(request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void showPassCodeDialog(int request)
    {
        Intent i = new Intent(UserRecipientsActivity.this, PasscodeActivity.class);
        startActivityForResult(i, request);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Sends one link or delink request chosen by requestCode. The outcome is kept in status and
     * serverStatusMessage rather than in the returned Boolean, which is always null, and
     * onPostExecute shows a result or retry dialog from them.
     */
    private class RegisterTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Created when the task is constructed in registerForPesalink, on the UI thread.
         */
        private final ProgressDialog progressAlertDialog =  new ProgressDialog(UserRecipientsActivity.this);
        private int status;
        private String serverStatusMessage;
        private int requestCode;

        public RegisterTask(int requestCode)
        {
            this.requestCode = requestCode;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            try
            {
                //Get unique ID
                String strUniqueID = Installation.id(UserRecipientsActivity.this);
                String imsi = Utils.getIMSI(UserRecipientsActivity.this, app);

                // PESALINK_DECLINK selects the delink type; every other code, including
                // PESALINK_REGISTRATION, selects the register type.
                String requestType = (requestCode == PESALINK_DECLINK) ? "PLNKDLNK" : "PLNKREG";
                MCrypt mcrypt = new MCrypt(app, true);

                // A fresh client stamp is generated for each request, including retries.
                String clientStamp = Utils.generateClientStamp(app, mcrypt);

                // Sends the phone ID, IMSI, phone number, the default account number and the PIN,
                // then the phone number again, a zero amount, fixed fields, the stamp,
                // paymentMethod and phoneType.
                JSONObject responseJSON = ServerCommunication.makeServiceRequest
                        (
                                UserRecipientsActivity.this,
                                mcrypt, app,
                                requestType, app.getUser_2().getPhoneID(),
                                app.getUser_2().getImsi(),
                                app.getUser_2().getPhoneNumber(),
                                app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                                pin,
                                app.getUser_2().getPhoneNumber(),
                                0.0, "",
                                1,
                                clientStamp, "", "", "",
                                paymentMethod, phoneType
                        );

                // status keeps its default of 0 when any exception occurs before this line, so
                // every failure reaches the retry dialog with the generic message.
                status = responseJSON.getInt("status");//parse the status code
                serverStatusMessage = responseJSON.getString("message");    //get the status message
            }
            catch(IOException e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";
            }
            catch(JSONException e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            try
            {
                progressAlertDialog.dismiss();

                // Only status 1 counts as success; any other value, including a server error
                // status, offers a retry with the server's or the generic message.
                if(this.status == 1)
                {
                    showResultDialog(true, "Success", serverStatusMessage, "OKAY");
                }
                else
                {
                    showResultDialog_Retry("Oops", serverStatusMessage, this.requestCode);
                }

                if(status == 1)
                {
                    // The PIN is stored on the user only after success, so the next request skips
                    // the PIN screen; after a failure, a retry asks again when no cached PIN
                    // exists.
                    app.getUser_2().setPin(pin);

                    app.startResetPinTimer();

                    // After a delink the link item reappears; after a link the delink item is
                    // shown instead.
                    if(requestCode == PESALINK_DECLINK)
                    {
                        toggleMenuOptions(true);
                    }
                    else
                    {
                        toggleMenuOptions(false);
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles only the two PIN request codes; anything else goes to the superclass so
        // fragments receive their own results.
        switch(requestCode)
        {
            case PESALINK_REGISTRATION:
            case PESALINK_DECLINK:
            {
                // The application object is fetched again if the field is null before the
                // temporary PIN is read.
                if(this.app == null)
                {
                    this.app = (MyApplication)getApplication();
                }

                // The request is sent only for RESULT_OK with a non-empty temporary PIN; a
                // cancelled or empty PIN screen leaves nothing sent.
                if(resultCode == RESULT_OK && this.app != null && this.app.getTempPin() != null && this.app.getTempPin().length() > 0)
                {
                    onPinEntered(this.app.getTempPin(), requestCode);
                }

                break;
            }
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Stores the entered PIN for RegisterTask to read, then starts the request for the given code.
     */
    public void onPinEntered(final String pin, int request)
    {
        this.pin = pin;
        registerForPesalink(request);
    }
}
