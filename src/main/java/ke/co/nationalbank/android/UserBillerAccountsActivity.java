/*
 * Shows the bill-payment screen as a swipeable pager of fragment pages under a custom tab strip:
 * saved bills, popular billers and, only when the user's dialing code is "254", a third page for
 * entering a bill directly. onCreate styles the window and toolbar, finds the layout views and
 * calls initializeFragment, which wires the adapter to the pager and tab strip, picks the starting
 * page and registers page-change listeners. Each page change runs handlePagerPageChange, which
 * restyles the tab views and remembers the last page other than 2. Back and the toolbar up arrow
 * both go through onCloseActivityClicked. The starting page comes from a static field on
 * InitializeBillersActivity, and confirmScreen is held in a public static field.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.animations.DepthPageTransformer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

import widget.SlidingTabLayout;

public class UserBillerAccountsActivity extends AppCompatActivity implements ActionBar.TabListener {
    private ViewPager mViewPager;
    private MyApplication app;
    private LinearLayout layoutHeader;
    private ActionBar actionBar;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
    private String mSearchTerm;
    private RelativeLayout layoutFragmentHolder;
    /**
     * Read by onCloseActivityClicked, but both of its non-pager branches restart at HomeActivity,
     * so its value does not change the outcome there.
     */
    public static boolean openHomeOnBackPressed;
    /**
     * Static, so it outlives this activity; onDestroy clears it only if it still points at this
     * instance's view.
     */
    public static LinearLayout confirmScreen;
    private LinearLayout layoutMainContent;
    private Typeface tf;
    /**
     * Last selected page other than 2, so leaving page 2 can return to the page the user came
     * from; starts at 0 (MY BILLS).
     */
    private int previousPagerPosition=0;

    private SlidingTabLayout mSlidingTabLayout=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the window ignores setStatusBarColor on the next line.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.theme_color_blue_darker));
        setContentView(R.layout.user_biller_accounts_activity_alt);
        tf=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        app = (MyApplication) this.getApplication();
        Toolbar toolbar =  (Toolbar) findViewById(R.id.toolbar);

        TextView titleTv = (TextView)toolbar.findViewById( R.id.toolbar_title );
        titleTv.setTypeface(tf);
        titleTv.setTextColor(getResources().getColor(R.color.nat_black_color));
        toolbar.setBackgroundResource(android.R.color.white);


        titleTv.setText("Pay Bill");
        setSupportActionBar(toolbar);


        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP tints only the arrow's opaque pixels, turning it black to show on the white
        // toolbar set above.
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);


        confirmScreen=(LinearLayout)findViewById(R.id.confirmScreen);
        layoutFragmentHolder=(RelativeLayout)findViewById(R.id.fragment_holder);
        layoutMainContent=(LinearLayout)findViewById(R.id.main_content);
        mViewPager=(ViewPager)findViewById(R.id.view_pager);
        layoutHeader=(LinearLayout)findViewById(R.id.header);

        // Must run after the views above are found, since it uses mViewPager and the sliding tab
        // layout.
        initializeFragment();
    }

    private void initializeFragment() {
        //=========PREPARE TABS
        productsFragmentPagerAdapter=new ProductsFragmentPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(productsFragmentPagerAdapter);

        // Give the TabLayout the ViewPager
        mSlidingTabLayout=(SlidingTabLayout)findViewById(R.id.sliding_tabs);
        // Each tab is inflated from tab_view_paybill with android.R.id.text1 as its label;
        // handlePagerPageChange and buildTabView look up text1, separator and image_dropdown
        // inside it.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_view_paybill, android.R.id.text1);
        mSlidingTabLayout.setBackgroundResource(R.color.nat_black_color);
        setSlidingTabLayoutContentDescriptions();
        getResources();
        // A transparent indicator hides the strip's underline; the selected tab is shown instead
        // by label colour and the separator view.
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, android.R.color.transparent));
        mSlidingTabLayout.setDistributeEvenly(true);
        // Tab views exist only after this call, so buildTabView and handlePagerPageChange must not
        // run before it.
        mSlidingTabLayout.setViewPager(mViewPager);


        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Now announce the state change
                mSlidingTabLayout.announceForAccessibility(getTabHeaderLabel(position));

                handlePagerPageChange(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs once per adapter page (2 or 3), giving each tab its label and font and showing the
        // separator and image only on tab 0.
        for (int i = 0; i < productsFragmentPagerAdapter.getCount(); i++) {
            final LinearLayout layoutTabView=buildTabView(i);

        }

        // With no saved bills the pager opens on POPULAR (page 1).
        if(UserBillerAccountsFragment.userBillerAccountsList.isEmpty()){
            mViewPager.setCurrentItem(1);

        }else{
            // Moving to 1 first and then to the requested page means a requested page of 1
            // produces no page change; the value is reset to 0 so the next opening does not reuse
            // it.
            mViewPager.setCurrentItem(1);
            mViewPager.setCurrentItem(InitializeBillersActivity.pagerPosition);
            InitializeBillersActivity.pagerPosition=0;
        }

        // true draws pages in reverse order, as the depth animation needs the outgoing page on
        // top.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        sendGoogleAnalyticsReport();
        // Replaces the listener set on the pager directly, so page changes reach
        // handlePagerPageChange through this listener.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                handlePagerPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Restyles the tabs for the selected position: the selected tab's label takes the paybill
     * colour and shows its separator, the others are white with separators hidden, and on page 2
     * both shown labels go white and the header is hidden. Tab views are fetched as children of
     * the strip's first child, so it assumes the tabs have already been built.
     */
    private void handlePagerPageChange(int position){
        // Page 2 is not recorded, so backing out of it returns to page 0 or 1. Example: user on 1
        // swipes to 2, previousPagerPosition stays 1.
        if(position!=2){
            previousPagerPosition=position;
        }

        if(position==2){
            layoutHeader.setVisibility(View.GONE);
        }else{
            layoutHeader.setVisibility(View.VISIBLE);
        }

        // The tab strip's first child is the container holding one view per tab, in page order.
        LinearLayout layoutTabView1=(LinearLayout)((ViewGroup)mSlidingTabLayout.getChildAt(0)).getChildAt(0);
        LinearLayout layoutTabView2=(LinearLayout)((ViewGroup)mSlidingTabLayout.getChildAt(0)).getChildAt(1);
        LinearLayout layoutTabView3=(LinearLayout)((ViewGroup)mSlidingTabLayout.getChildAt(0)).getChildAt(2);
        
        TextView tv_main11=(TextView)layoutTabView1.findViewById(android.R.id.text1);
        TextView tv_main21=(TextView)layoutTabView2.findViewById(android.R.id.text1);
        
        TextView tv_sep1=(TextView)layoutTabView1.findViewById(R.id.separator);
        TextView tv_sep2=(TextView)layoutTabView2.findViewById(R.id.separator);

        ImageView img1=(ImageView)layoutTabView1.findViewById(R.id.image_dropdown);
        ImageView img2=(ImageView)layoutTabView2.findViewById(R.id.image_dropdown);

        img1.setColorFilter(getResources().getColor(R.color.lightBlue));
        img2.setColorFilter(getResources().getColor(R.color.lightBlue));

        tv_sep1.setBackgroundResource(R.color.nat_paybill_color);
        tv_sep2.setBackgroundResource(R.color.nat_paybill_color);

        if(position==0){
            tv_main11.setTextColor(ContextCompat.getColor(this, R.color.nat_paybill_color));
            tv_main21.setTextColor(ContextCompat.getColor(this, R.color.color_white));

            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);

            tv_sep1.setVisibility(View.VISIBLE);
            tv_sep2.setVisibility(View.INVISIBLE);

            tv_sep1.setBackgroundResource(R.color.nat_paybill_color);
            tv_sep2.setBackgroundResource(R.color.nat_paybill_color);
        }else if(position==1){
            tv_main11.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tv_main21.setTextColor(ContextCompat.getColor(this, R.color.nat_paybill_color));

            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);

            tv_sep1.setVisibility(View.INVISIBLE);
            tv_sep2.setVisibility(View.VISIBLE);

            tv_sep1.setBackgroundResource(R.color.nat_paybill_color);
            tv_sep2.setBackgroundResource(R.color.nat_paybill_color);
        }else{
            tv_main11.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            tv_main21.setTextColor(ContextCompat.getColor(this, R.color.color_white));

            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);

            tv_sep1.setVisibility(View.INVISIBLE);
            tv_sep2.setVisibility(View.INVISIBLE);

            tv_sep1.setBackgroundResource(R.color.nat_paybill_color);
            tv_sep2.setBackgroundResource(R.color.nat_paybill_color);
        }

        Log.e(">>>>>", ">>>>>>POS: "+position);
    }

    /**
     * Sends one screen-view hit under the name "Pay Bill Screen" through the application's
     * APP_TRACKER tracker; called once from initializeFragment.
     */
    private void sendGoogleAnalyticsReport(){
        // Get tracker.

        Tracker t = ((MyApplication)getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Pay Bill Screen");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Maps an action bar tab's index straight to the pager page of the same index.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Fills BillPaymentFragment's static fields for a fresh payment, with blank recipient and
     * extra data, scheduledDate 0 and saveAcc set to Configs.YES_FLAG, then starts
     * BillPaymentActivity, which reads them.
     */
    private void payBill(){
        BillPaymentFragment.selectedMerchant= Utils.formulateMpesaPayBillMerchantObj();
        BillPaymentFragment.recipientAcc="";
        BillPaymentFragment.recipientName="";
        BillPaymentFragment.merchantExtra="";
        BillPaymentFragment.scheduledDate=0;
        BillPaymentFragment.saveAcc= Configs.YES_FLAG;
        startActivity(new Intent(this, BillPaymentActivity.class));
    }

    // Sets up the label, separator and dropdown image of an existing tab view
    public LinearLayout buildTabView(int tabPos) {
        String label=this.getTabHeaderLabel(tabPos);
        // Only tab 0 starts with its separator and image shown, matching the page
        // handlePagerPageChange treats as position 0.
        int visibility=View.INVISIBLE;

        if(tabPos==0){
            visibility=View.VISIBLE;
        }
        // Same lookup as handlePagerPageChange: the tab at tabPos inside the strip's first child,
        // so tabPos must be below the adapter's count.
        final LinearLayout layoutTabView=(LinearLayout)((ViewGroup)mSlidingTabLayout.getChildAt(0)).getChildAt(tabPos);
        TextView tv_main=(TextView)layoutTabView.findViewById(android.R.id.text1);
        TextView tv_sep=(TextView)layoutTabView.findViewById(R.id.separator);
        ImageView img=(ImageView)layoutTabView.findViewById(R.id.image_dropdown);
        tv_sep.setVisibility(visibility);
        img.setVisibility(visibility);

        // Forward touches on the label to the whole tab
        tv_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layoutTabView.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the label still gets normal
                // touch handling after the tab has seen it.
                return false;
            }
        });
        tv_main.setText(label);
        tv_main.setTypeface(tf);
        return layoutTabView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the back button.
            case android.R.id.home:
                // app icon in action bar clicked
                onCloseActivityClicked();
                return true;

        }
        // Other menu items are not handled here and fall through as unconsumed.
        return false;
    }


    private void setSlidingTabLayoutContentDescriptions() {
        // Only tab 0 gets a content description; the other tabs rely on their label text.
        mSlidingTabLayout.setContentDescription(0, getTabHeaderLabel(0));
    }

    private void performSearch() {

    }

    /**
     * Starts HomeActivity as the only activity in a new task, clearing every activity on the back
     * stack including this one; the zero transition and NO_ANIMATION flag make the switch instant.
     */
    public void reloadApplication() {
        Intent intent = new Intent(this, HomeActivity.class);
        this.overridePendingTransition(0, 0);
        int FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        intent.addFlags(FLAGS);
        startActivity(intent);
    }

    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public ProductsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem and getCount both branch on the same dialing-code check and must stay in
            // step: with "254" there are three pages, otherwise two and any position above 0 gives
            // BillersFragment.
            if(app.getUser_2().getDialingCode().equals("254")){
                if(position==0){
                    return UserBillerAccountsFragment.create();
                }else if(position==1){
                    return BillersFragment.create();
                }else{
                    // Page 2 (M-PESA BILL): a paybill number typed, or a biller and account
                    // chosen; the payment itself is BillPaymentFragment's.
                    return PayBillEnterFragment.create();
                }
            }else{
                if(position==0){
                    return UserBillerAccountsFragment.create();
                }else{
                    return BillersFragment.create();
                }
            }

        }

        @Override
        public int getCount() {
            // Also fixes how many tabs initializeFragment builds and which labels they get.
            if(app.getUser_2().getDialingCode().equals("254")){
                return 3;

            }else{
                return 2;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabHeaderLabel(position);
        }

        @Override
        public float getPageWidth(int position) {
            // 1f makes each page fill the full pager width, one page per screen.
            return 1f;
        }

        /**
         * After the normal instantiation, reads Fragment's private mSavedFragmentState through
         * reflection and sets the Fragment class loader on that Bundle if present. Any failure is
         * logged and ignored, and the fragment is still returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            // Make the restored fragment state use the fragment class loader
            try {
                Field mSavedFragmentState = Fragment.class.getDeclaredField("mSavedFragmentState");
                mSavedFragmentState.setAccessible(true);
                Bundle bundle = (Bundle) mSavedFragmentState.get(obj);
                if (bundle != null) {
                    bundle.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Log.w(">>>>", "Could not get mSavedFragmentState field: " );
            }
            return obj;
        }
    }

    @Override
    public void onBackPressed() {
        onCloseActivityClicked();
    }



    /**
     * On page 2 it moves back to the last other page instead of closing; on any other page it
     * restarts the app at HomeActivity.
     */
    private void onCloseActivityClicked(){
        if(mViewPager.getCurrentItem()==2){
            Log.e(">>>>>", ">>>>>>>>>............."+previousPagerPosition);
            mViewPager.setCurrentItem(previousPagerPosition);
        }else if(openHomeOnBackPressed){
            reloadApplication();
        }else{
            reloadApplication();
        }
    }
    /**
     * Any position other than 0 or 1 gets the third label, so it never returns null.
     */
    private String getTabHeaderLabel(int postion) {

        if (postion == 0){
            return "MY BILLS";
        }else if(postion==1){
            return "POPULAR";
        }else{
            return "M-PESA BILL";
        }

    }

    @Override
    protected void onDestroy() {
        // Compares against this instance's own view, so a newer instance that has already stored
        // its confirmScreen keeps it.
        if (confirmScreen != null && confirmScreen == findViewById(R.id.confirmScreen)) {
            confirmScreen = null;
        }
        super.onDestroy();
    }

}
