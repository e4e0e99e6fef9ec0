/*
 * Hosts a loan calculator screen. On first creation it places a CalculatorFragment for position 0
 * into the fragment holder; on recreation it relies on the fragment manager to restore it. It also
 * registers an app-invite lookup through a GoogleApiClient tied to this activity's lifecycle. A
 * two-page pager adapter and a tab-view builder cover a home-loan page and a personal-loan page,
 * keyed by static page names and positions.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.lang.reflect.Field;

import widget.SlidingTabLayout;

public class LoanCalculatorActivity extends AppCompatActivity implements ActionBar.TabListener, GoogleApiClient.OnConnectionFailedListener{
    private ViewPager mViewPager;
    private ProductsFragmentPagerAdapter productsFragmentPagerAdapter;
    private ActionBar actionBar;
    private SlidingTabLayout mSlidingTabLayout = null;
    /**
     * Public and static, so a caller can change it before launching; onCreate reads it once into
     * the toolbar.
     */
    public static String actionBarTitle = "Loan Calculator";


    /**
     * Shared by the tab builder, the adapter and the content descriptions. Position 0 is the home
     * loan page, and every other position is treated as the personal loan page.
     */
    public static String PAGE_NAME_MORTGAGE_CAL = "Home Loan", PAGE_NAME_PERSONAL_LOAN_CALC = "Personal Loan";
    public static int PAGE_POSITION_MORTGAGE_CAL = 0, PAGE_POSITION_PERSONAL_LOAN_CALC = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        // Runs before setContentView. enableAutoManage connects and disconnects the client
        // together with this activity's lifecycle.
        setupDeepLinkListener();

        setContentView(R.layout.airtime_activity);
        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(font);
        title.setText(actionBarTitle);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is null only on first creation. After a rotation the fragment manager
        // restores the existing fragment, and replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            CalculatorFragment fragment = CalculatorFragment.create(0);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        }


    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab positions map one-to-one onto pager pages.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    public LinearLayout buildTabView(Context context, int position){
        // Any position other than PAGE_POSITION_MORTGAGE_CAL gets the personal loan name.
        String pageInfo = (position == LoanCalculatorActivity.PAGE_POSITION_MORTGAGE_CAL) ? LoanCalculatorActivity.PAGE_NAME_MORTGAGE_CAL : LoanCalculatorActivity.PAGE_NAME_PERSONAL_LOAN_CALC;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.tab_view, null);

        // The layout weight is the name length plus one, so longer names get a wider share: "Home
        // Loan" (9 characters) weighs 10 and "Personal Loan" (13 characters) weighs 14.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, pageInfo.length()+1);

        ll.setLayoutParams(layoutParams);

        TextView tv = (TextView) ll.findViewById(R.id.tab_tv);

        // Touches on the text are forwarded to the surrounding layout so it reacts as well.
        // Returning false lets the text view go on handling the event.
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ll.onTouchEvent(event);
                return false;
            }
        });

        tv.setText(pageInfo);

        return ll;
    }

    /**
     * Builds a new CalculatorFragment for each of exactly two pages; the state adapter saves and
     * restores page state as pages leave and return.
     */
    class ProductsFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public ProductsFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return CalculatorFragment.create(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return (position == PAGE_POSITION_MORTGAGE_CAL) ? LoanCalculatorActivity.PAGE_NAME_MORTGAGE_CAL : LoanCalculatorActivity.PAGE_NAME_PERSONAL_LOAN_CALC;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the full pager width.
            return 1f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the superclass call, reflection reads Fragment's private saved-state bundle
            // and sets its class loader to the one that loaded Fragment, so parcelables inside can
            // be unmarshalled. If that fails, the error is logged and the fragment is returned as
            // it is.
            Object obj = super.instantiateItem(container, position);
            try {
                Field field = Fragment.class.getDeclaredField("mSavedFragmentState");
                field.setAccessible(true);
                Bundle savedFragmentState = (Bundle) field.get(obj);
                if (savedFragmentState != null) {
                    savedFragmentState.setClassLoader(Fragment.class.getClassLoader());
                }
            } catch (Exception e) {
                Log.w(">>>", "Could not get mSavedFragmentState field: " + e);
            }
            return obj;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // app icon in action bar clicked; go home
            return true;
        }

        // Items other than up are reported as not handled here.
        return false;
    }

    private void setSlidingTabLayoutContentDescriptions() {
        // Indices 0 and 1 match PAGE_POSITION_MORTGAGE_CAL and PAGE_POSITION_PERSONAL_LOAN_CALC.
        mSlidingTabLayout.setContentDescription(0, PAGE_NAME_MORTGAGE_CAL);
        mSlidingTabLayout.setContentDescription(1, PAGE_NAME_PERSONAL_LOAN_CALC);
    }

    private void setupDeepLinkListener(){
        GoogleApiClient mClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Passing false means the link is not launched automatically; the callback only logs.
        AppInvite.AppInviteApi.getInvitation(mClient, this, false)
                .setResultCallback(

                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                Log.i(">>>>", ">>>>already handled---just implemented because: You normally call getInvitation() in the main activity as well as any activities launched by intent filters that match the link.");
                            }
                        }

                );

    }

    /**
     * Failure is only logged here, with no message to the user.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs will not be available.
        Log.w(">>>", "onConnectionFailed:" + connectionResult);
    }
}
