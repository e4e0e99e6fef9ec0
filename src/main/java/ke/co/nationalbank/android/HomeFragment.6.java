package ke.co.nationalbank.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import widget.BezelImageView;

/**
 * Home screen fragment that builds the map, mortgage, offers, deals, news and contact cards. It is
 * notified when the map is ready and when a swipe-to-refresh happens.
 */
public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

    private Typeface tf;

    private TextView
            txtSectionNameMortgage, txtLinkPromo,
            txtOpenMortgage,
            txtMortgageSummary1, txtMortgageSummary2, txtMortgageSummary3,
            txtMortgageHeadlineTitle1, txtMortgageHeadlineTitle2, txtMortgageHeadlineTitle3,
            txtMortgagePrice1, txtMortgagePrice2, txtMortgagePrice3,
            txtSectionNamePromo, txtSectionNameNewsCard, txtSectionNameDeals,
            txtNewsHeadlineTitle1, txtNewsHeadlineTitle2,
            txtNewsSummary1, txtNewsSummary2,
            txtOpenHeadlines, txtLinkDeals;

    private LinearLayout layoutLoading, notransactions, layoutPromo;

    private Typeface tf2;
    private static Typeface tfTitle;

    private Typeface tfThin;

    private LinearLayout linkCall, linkShare, linkEmail,
            layoutOpenMortgage, layoutOpenHeadlines,
            linkOpenMoreOffers, linkOpenMoreDeals;

    private RelativeLayout layoutMap,
            layoutMortgageItem1, layoutMortgageItem2, layoutMortgageItem3, layoutNews1, layoutNews2;

    /**
     * Static so that the static enabled() can reach it. disabled() and enabled() switch touch
     * input on and off for this whole view tree while the confirmation overlay is shown.
     */
    static public RelativeLayout layoutTopView;

    private GoogleMap mMap;

    private FirebaseAnalytics mFirebaseAnalytics;

    private HomeCards homeCards;

    private ArrayList<Mortgage> mortgageProperties = new ArrayList<>();
    private ArrayList<Event> lstNews = new ArrayList<>();

    private ImageView
            imgMortgageHeadline1,
            imgMortgageHeadline2,
            imgMortgageHeadline3,
            imgCancelBanner;

    private LatLng myPosition;

    public static BezelImageView imgProfile;

    private AppConfigs appConfigs;

    /**
     * Read only when buildOffersCard runs. A later change does not reach the shown title until the
     * card is built again.
     */
    public static String offersCardTitle = "You may like...";

    public static String
            HOME_FRAGMENT_HEADLINES_TITLE = "News";

    private ViewPager offersPager;
    private OffersAdapter offersAdapter;

    private ViewPager dealsPager;
    private DealsAdapter dealsAdapter;

    private SharedPreferences.Editor editor;

    /**
     * One page per element of deals. When getPageWidth is below 1, neighbouring pages show at the
     * edges. For example, 0.8 makes each page 80% of the pager width, so 20% of the next page
     * peeks in.
     */
    private class DealsAdapter extends FragmentStatePagerAdapter
    {
        public DealsAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return DealsHomeFragment.create(position);
        }

        @Override
        public float getPageWidth(int positions)
        {
            return pageWidthDeals;
        }

        @Override
        public int getCount()
        {
            return deals.size();
        }
    }

    /**
     * One full-width page per element of offers.
     */
    private class OffersAdapter extends FragmentStatePagerAdapter
    {
        public OffersAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return OfferHomeFragment.create(position);
        }

        @Override
        public int getCount()
        {
            return(offers.size());
        }

        @Override
        public float getPageWidth(int position) {
            return(1f);
        }
    }

    /**
     * Picks a position, shows or hides the map, then records the position and fetches nearby
     * locations. If the activity is not a HomeActivity, or getUserLocation throws, myPosition is
     * not assigned here. On a first call it then stays null, and the last block is skipped by its
     * catch.
     */
    @Override
    public void onMapReady() {

        Location ulocation = null;
        try {
            ulocation = ((HomeActivity) getActivity()).getUserLocation();
            myPosition = new LatLng( 0.4,37.85);
        } catch (Exception e) {
        }

        if (homeCards.showMap()){

            layoutMap.setVisibility(View.VISIBLE);

            try {
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);

                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng( 0.4,37.85));

                if (ulocation != null) {
                    center = CameraUpdateFactory.newLatLng(new LatLng(ulocation.getLatitude(), ulocation.getLongitude()));
                    myPosition = new LatLng( ulocation.getLatitude(),ulocation.getLongitude());
                }

                // The camera is moved to the centre first and the zoom is animated second. The
                // zoom therefore happens around the new centre, not the old camera target.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12.6F);

                mMap.moveCamera(center);
                mMap.animateCamera(zoom);

                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // The nearest-location screen opens only when location services are on.
                        // Otherwise the tap does nothing.
                        if(Utils.isLocationServiceEnabled(getActivity()))
                            openNearestBankLocation();
                    }
                });

                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (Utils.isLocationServiceEnabled(getActivity()))
                            openNearestBankLocation();

                        // Returning true consumes the marker click, so the map's default handling
                        // (info window, recentring) does not run.
                        return true;
                    }
                });

            } catch (Exception e){

            }
        } else layoutMap.setVisibility(View.GONE);

        // Runs after the map branch so that myPosition already holds the device fix when one was
        // used for the camera.
        try {
            setUserLocation(myPosition.latitude, myPosition.longitude);
            fetchNearbyLocations(myPosition.latitude, myPosition.longitude);
            lstNews.isEmpty();
        } catch (Exception e){}
    }

    /**
     * Stored in static fields of HomeActivity, so other screens read the last value set here.
     */
    private void setUserLocation(double myLat, double myLon){
        HomeActivity.userLatitude = myLat;
        HomeActivity.userLongitude = myLon;
    }

    private void buildContactUsCard(){

        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL needs CALL_PHONE at runtime. When it is missing, this tap only
                // requests it (request code 11) and does not dial.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(),new String[]{android.Manifest.permission.CALL_PHONE},11);
                }else{
                    callUs(appConfigs.getPhoneNumber());
                }
            }
        });

        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                    ((HomeActivity)getActivity()).shareApp();
                } catch (Exception e){
                    Toast.makeText(getActivity(), "Sorry an error occurred while opening that link", Toast.LENGTH_LONG).show();
                }
            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sendEmail(appConfigs.getEmailAddress(), "Enquiry from KCB App User","");

                } catch (Exception e){
                    Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void buildMortgageCard(){

        // Price formatter
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // US symbols with ',' grouping, whatever the device locale. For example, 12500000 formats
        // as "12,500,000" and 1234567.5 as "1,234,567.5".
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        Picasso.get().load(mortgageProperties.get(0).getImageFileName()).into(imgMortgageHeadline1);
        Picasso.get().load(mortgageProperties.get(1).getImageFileName()).into(imgMortgageHeadline2);
        Picasso.get().load(mortgageProperties.get(2).getImageFileName()).into(imgMortgageHeadline3);

        txtMortgageHeadlineTitle1.setText(mortgageProperties.get(0).getTitle());
        txtMortgageHeadlineTitle2.setText(mortgageProperties.get(1).getTitle());
        txtMortgageHeadlineTitle3.setText(mortgageProperties.get(2).getTitle());

        txtMortgageSummary1.setText(mortgageProperties.get(0).getLocation() + "- 1.8 miles");
        txtMortgageSummary2.setText(mortgageProperties.get(1).getLocation());
        txtMortgageSummary3.setText(mortgageProperties.get(2).getLocation());

        txtMortgagePrice1.setText(mortgageProperties.get(0).getCurrency() + " " + formatter.format(mortgageProperties.get(0).getPrice()));
        txtMortgagePrice2.setText(mortgageProperties.get(0).getCurrency() + " " + formatter.format(mortgageProperties.get(1).getPrice()));
        txtMortgagePrice3.setText(mortgageProperties.get(0).getCurrency() + " " + formatter.format(mortgageProperties.get(2).getPrice()));

        txtMortgageHeadlineTitle1.setTypeface(tf2);
        txtMortgageHeadlineTitle2.setTypeface(tf2);
        txtMortgageHeadlineTitle3.setTypeface(tf2);
        txtMortgageSummary1.setTypeface(tf);
        txtMortgageSummary2.setTypeface(tf);
        txtMortgageSummary3.setTypeface(tf);
        txtMortgagePrice1.setTypeface(tf);
        txtMortgagePrice2.setTypeface(tf);
        txtMortgagePrice3.setTypeface(tf);

        txtMortgageSummary1.setLineSpacing(0,1.2f);
        txtMortgageSummary2.setLineSpacing(0,1.2f);
        txtMortgageSummary3.setLineSpacing(0,1.2f);

        txtOpenMortgage.setTypeface(tf2);
        txtSectionNameMortgage.setTypeface(tfTitle);

        // Add listener for the more section
        layoutOpenMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayMortgageActivity();
            }
        });
        txtSectionNameMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayMortgageActivity();
            }
        });

        // Add listeners for the mortgage items
        layoutMortgageItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMortgageItem(0);
            }
        });
        layoutMortgageItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMortgageItem(1);
            }
        });
        layoutMortgageItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMortgageItem(2);
            }
        });

        layoutMortgageItem3.setVisibility(View.GONE);

        // Hiding the spinner and showing the profile image marks the card as built. buildNewsCard
        // does the same.
        layoutLoading.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
    }

    /**
     * The selected item is handed over through the static
     * DestinationDetailsActivity.currentMortgage, so it must be set before startActivity. Any
     * exception, including a bad index, is swallowed. If it happens after the activity starts, the
     * view_item event is simply not logged.
     */
    private void openMortgageItem(int index) {
        // Open mortgage details activity for the selected mortgage
        try {
            DestinationDetailsActivity.currentMortgage = mortgageProperties.get(index);
            startActivity(new Intent(getActivity(), DestinationDetailsActivity.class));

            // Attach mortgage details on the analytics request
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(DestinationDetailsActivity.currentMortgage.getEventID()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, DestinationDetailsActivity.currentMortgage.getTitle());
            // Analytics values are sent as strings, including the price.
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(DestinationDetailsActivity.currentMortgage.getPrice()));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, DestinationDetailsActivity.currentMortgage.getCurrency());
            bundle.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e){}

    }

    private void buildOffersCard(){

        txtSectionNamePromo.setTypeface(tfTitle);
        txtLinkPromo.setTypeface(tf2);

        // The title and "more" link start hidden. Their click listeners below only take effect if
        // something makes them visible.
        txtSectionNamePromo.setVisibility(View.GONE);
        linkOpenMoreOffers.setVisibility(View.GONE);

        txtSectionNamePromo.setText(offersCardTitle);

        // A child fragment manager ties the pager's page fragments to this fragment's lifecycle.
        offersAdapter = new OffersAdapter(getChildFragmentManager());
        offersPager.setAdapter(offersAdapter);

        // Set listeners

        txtSectionNamePromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffersActivity();
            }
        });
        linkOpenMoreOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffersActivity();
            }
        });

        imgCancelBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmationDialog();
            }
        });
    }

    public void disabled() {
        Utils.setViewAndChildrenEnabled(HomeFragment.layoutTopView, false);
    }

    public static void enabled() {
        Utils.setViewAndChildrenEnabled(HomeFragment.layoutTopView, true);
    }

    /**
     * Shows a confirmation overlay inside HomeActivity.confirmScreen. checkExit is 1 while it is
     * open and goes back to 0 on either button. The views beneath are disabled so that taps do not
     * pass through. Each call inflates and adds a new dialog view, and each button removes only
     * its own one.
     */
    private void showConfirmationDialog() {
        HomeActivity.checkExit = 1;
        disabled();
        HomeActivity.confirmScreen.setVisibility(View.VISIBLE);
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_banner, HomeActivity.confirmScreen, false);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(tf);
        txtTitle.setText("Stop receiving \n latest deals and products \n from National Bank ?");
        LinearLayout btnCancel = (LinearLayout) dialogView.findViewById(R.id.cancel);//Find view for "Cancel" button
        LinearLayout btnProceed = (LinearLayout) dialogView.findViewById(R.id.proceed);//Find view for "Proceed" button
        HomeActivity.confirmScreen.addView(dialogView);
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notransactions.setVisibility(View.VISIBLE);
                layoutPromo.setVisibility(View.GONE);
                // Persists the opt-out so the promo banner stays off. apply() writes in the
                // background and does not report failure.
                editor.putBoolean("PS_LOAD_PROMO_BANNER", false);
                editor.apply();
                HomeActivity.confirmScreen.removeView(dialogView);
                HomeActivity.confirmScreen.setVisibility(View.GONE);
                enabled();
                HomeActivity.checkExit =0;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.confirmScreen.removeView(dialogView);
                HomeActivity.confirmScreen.setVisibility(View.GONE);
                enabled();
                HomeActivity.checkExit =0;
            }
        });

    }

    private void buildDealsCard(){

        txtSectionNameDeals.setTypeface(tfTitle);
        txtLinkDeals.setTypeface(tf2);

        txtSectionNameDeals.setText("Deals");

        // A new adapter is created on every build, so the pager is reset to the current deals
        // list.
        dealsAdapter = new DealsAdapter(getChildFragmentManager());
        dealsPager.setAdapter(dealsAdapter);

        // Set listeners

        txtSectionNameDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDealsActivity();
            }
        });
        linkOpenMoreDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDealsActivity();
            }
        });
    }

    private void openOffersActivity() {
        try {
            startActivity(new Intent(getActivity(), OffersActivity.class));
            ((HomeActivity)getActivity()).sendGoogleAnalyticsReport("open_promos_section");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening offers.", Toast.LENGTH_LONG).show();
        }
    }

    private void openDealsActivity() {
        try {
            startActivity(new Intent(getActivity(), DealsActivity.class));
            ((HomeActivity)getActivity()).sendGoogleAnalyticsReport("open_deals_section");
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening deals.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads indices 0–1 of both lstNews and mortgageProperties. Fewer than two entries in either
     * list throws before any listener is set.
     */
    private void buildNewsCard(){

        Picasso.get().load(mortgageProperties.get(0).getImageFileName()).into(imgMortgageHeadline1);
        Picasso.get().load(mortgageProperties.get(1).getImageFileName()).into(imgMortgageHeadline2);

        txtNewsHeadlineTitle1.setText(lstNews.get(0).getTitle());
        txtNewsHeadlineTitle2.setText(lstNews.get(1).getTitle());

        txtNewsSummary1.setText(Utils.formatDate(lstNews.get(0).getDate()));
        txtNewsSummary2.setText(Utils.formatDate(lstNews.get(1).getDate()));

        txtNewsHeadlineTitle1.setTypeface(tfThin);
        txtNewsHeadlineTitle2.setTypeface(tfThin);
        txtNewsSummary1.setTypeface(tfThin);
        txtNewsSummary2.setTypeface(tfThin);

        txtOpenHeadlines.setTypeface(tf2);
        txtSectionNameNewsCard.setTypeface(tfTitle);

        txtSectionNameNewsCard.setText(HOME_FRAGMENT_HEADLINES_TITLE);

        // Set listeners

        layoutOpenHeadlines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayNewsActivity();
            }
        });

        txtSectionNameNewsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).displayNewsActivity();
            }
        });

        // Add listeners for the news items
        layoutNews1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures while opening a news item are ignored. The tap then simply does
                // nothing.
                try {
                    openNewsItem(0);
                } catch (Exception e){}
            }
        });
        layoutNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openNewsItem(1);
                } catch (Exception e){}
            }
        });

        layoutLoading.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "NationalBank App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Bank on the go with the National Bank Mobile App - https://play.google.com/store/apps/details?id=ke.co.nationalbank.android");
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    private void callUs(String number) {
        try {
            // ACTION_CALL dials at once without showing the dialer. This is why the click handler
            // checks CALL_PHONE before calling this method.
            Intent callIntent = new Intent(Intent.ACTION_CALL);//use ACTION_CALL class
            callIntent.setData(Uri.parse("tel:"+ number));    //this is the phone number calling
            startActivity(callIntent);  //call activity and make phone call
        } catch (Exception e){
            Toast.makeText(getActivity(), "A problem occurred while trying make the call", Toast.LENGTH_LONG).show();
        }
    }

    private void sendEmail(String recipient, String subject, String message) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            // The message/rfc822 type limits the chooser to apps that handle mail. EXTRA_EMAIL
            // must be a String array, even for a single recipient.
            emailIntent.setType("message/rfc822");
            // The chooser is shown on every call, even if the user has a default mail app.
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } catch (Exception e){
            Toast.makeText(getActivity(), "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
        }
    }

}
