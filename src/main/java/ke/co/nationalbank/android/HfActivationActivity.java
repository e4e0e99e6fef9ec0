/*
 * Hosts a two-page pager for sign-in and sign-up, with two tabs above it. Tapping a tab moves the
 * pager to its page. Each page change recolors the tab texts and bars, so the selected tab uses
 * theme_color_5 and the other uses title_separator. The pages come from
 * HfActivationFragment.create with the page index.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.views.JazzyViewPager;

public class HfActivationActivity extends AppCompatActivity
{
    private JazzyViewPager firstTimePager;
    private FirstTimePagerAdapter firstTimePagerAdapter;
    /**
     * Page count returned by the adapter. The tab listeners and onPageSelected handle exactly two
     * pages, index 0 and index 1.
     */
    private static final int NUM_TEASER_PAGES = 2;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
    private TextView txt5;
    /**
     * Tab containers: rel1 selects page 0 and rel2 selects page 1.
     */
    RelativeLayout rel1;
    RelativeLayout rel2;

    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // setStatusBarColor takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
        getWindow().setStatusBarColor( getResources().getColor( R.color.client_default_color ) );
        setContentView( R.layout.hf_activation_layout );
        tf = Typeface.createFromAsset( getAssets(), "fonts/Roboto-Light.ttf" );
        tf2 = Typeface.createFromAsset( getAssets(), "fonts/Roboto-Regular.ttf" );
        tf3 = Typeface.createFromAsset( getAssets(), "fonts/Roboto-Medium.ttf" );
        txt1 = (TextView)findViewById( R.id.txt1 );
        txt2 = (TextView)findViewById( R.id.txt2 );
        txt3 = (TextView)findViewById( R.id.txt3 );
        txt4 = (TextView)findViewById( R.id.txt4 );
        txt5 = (TextView)findViewById( R.id.txt5 );
        rel1 = (RelativeLayout)findViewById( R.id.rel1 );
        rel2 = (RelativeLayout)findViewById( R.id.rel2);
        firstTimePager = (JazzyViewPager)findViewById( R.id.first_time_pager );
        txt1.setTypeface( tf );
        txt3.setTypeface( tf );
        txt5.setTypeface( tf );
        txt1.setLetterSpacing( 0.18f );
        txt3.setLetterSpacing( 0.18f );
        // Runs after every view has been looked up, because displayFirstTimeScreens uses the
        // fields set above.
        displayFirstTimeScreens();
    }

    private void displayFirstTimeScreens()
    {
        // FragmentStatePagerAdapter keeps only the saved state of pages that are off screen and
        // rebuilds them through getItem when they are needed again.
        firstTimePagerAdapter = new FirstTimePagerAdapter( getSupportFragmentManager() );
        firstTimePager.setAdapter( firstTimePagerAdapter );
        firstTimePager.setTransitionEffect( JazzyViewPager.TransitionEffect.Accordion );
        // These starting colors match what onPageSelected sets for page 0, because the listener
        // does not fire for the page shown first.
        txt1.setTextColor( getResources().getColor( R.color.theme_color_5 ) );
        txt2.setBackgroundColor( getResources().getColor( R.color.theme_color_5 ) );
        txt3.setTextColor( getResources().getColor( R.color.title_separator ) );
        txt4.setBackgroundColor( getResources().getColor( R.color.title_separator ) );
        rel1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                firstTimePager.setCurrentItem( 0 );
            }
        } );
        rel2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                firstTimePager.setCurrentItem( 1 );
            }
        } );
        firstTimePager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageSelected( int position ) {
               // txt1 and txt2 belong to the first tab and txt3 and txt4 to the second. Any
               // position other than 0 highlights the second tab.
               if ( position == 0 ) {
                   txt1.setTextColor( getResources().getColor(R.color.theme_color_5 ) );
                   txt2.setBackgroundColor( getResources().getColor( R.color.theme_color_5 ) );
                   txt3.setTextColor( getResources().getColor( R.color.title_separator ) );
                   txt4.setBackgroundColor( getResources().getColor( R.color.title_separator ) );
               } else {
                   txt1.setTextColor( getResources().getColor( R.color.title_separator ) );
                   txt2.setBackgroundColor( getResources().getColor( R.color.title_separator ) );
                   txt3.setTextColor( getResources().getColor( R.color.theme_color_5 ) );
                   txt4.setBackgroundColor( getResources().getColor( R.color.theme_color_5 ) );
               }
            }

            @Override
            public void onPageScrollStateChanged( int state ) {
            }
        } );
    }

    private class FirstTimePagerAdapter extends FragmentStatePagerAdapter
    {
        public FirstTimePagerAdapter( FragmentManager fragmentManager )
        {
            super( fragmentManager );
        }

        @Override
        public Fragment getItem( int position )
        {
            // Each page gets its index as an argument; the fragment shows sign-in for index 0 and
            // sign-up for any other index.
            return HfActivationFragment.create( position );
        }

        @Override
        public int getCount()
        {
            return NUM_TEASER_PAGES;
        }
    }
}
