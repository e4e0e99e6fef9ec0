/*
 * Builds the "Tools & About" screen, a list of rows that each open another screen, a browser or
 * web view, the dialer, an email chooser or the app's store listing. onCreate inflates the layout,
 * styles the toolbar, looks up every row, applies fonts and attaches click listeners. It then
 * shows or hides rows by the user's dialing code. The phone number, email, website, social handles
 * and invite content all come from the AppConfigs loaded in onCreate, so every listener relies on
 * that field. Invite results come back through onActivityResult under REQUEST_INVITE, and calls
 * need the CALL_PHONE permission.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.ArrayList;

public class ToolsActivity extends AppCompatActivity {
    private LinearLayout linkDeals;
    private LinearLayout linkLoanCalculator;
    private LinearLayout linkTariffGuide;
    private LinearLayout linkTerms;
    private LinearLayout linkHelp;
    private LinearLayout linkRateUs;
    private LinearLayout linkShare;
    private LinearLayout linkWebsite;
    private LinearLayout linkTwitter;
    private LinearLayout linkFacebook;
    private LinearLayout linkCall;
    private LinearLayout linkEmail;
    private RelativeLayout linkUpdateApp;
    private ActionBar actionBar;
    /**
     * Request code passed to startActivityForResult for invites and checked in onActivityResult to
     * recognise that result.
     */
    private static final int REQUEST_INVITE = 0;

    private TextView txtTitleDeals;
    private TextView txtTitleLoanCalculator;
    private TextView txtTitleTariffGuide;
    private TextView txtTitleTerms;
    private TextView txtTitleHelp;
    private TextView txtTitleRateUs;
    private TextView txtTitleShare;
    private TextView txtUpdateAppLabel;



    private TextView txtSummaryDeals;
    private TextView txtSummaryLoanCalculator;
    private TextView txtSummaryTariffGuide;
    private TextView txtSummaryTerms;
    private TextView txtSummaryHelp;
    private TextView txtSummaryRateUs;
    private TextView txtSummaryShare;

    private MyApplication app;
    private AlertDialog resultDialog;
    /**
     * Request code sent with the CALL_PHONE permission request in makeCall.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 6;

    /**
     * Light face, used for the toolbar title and every row summary.
     */
    private Typeface tf;
    /**
     * Regular face, used for every row title and the update-app label.
     */
    private Typeface tf2;
    private Typeface tf3;
    private AppConfigs appConfigs;

    private int downSampleImageWidth;
    /**
     * Static, so the list outlives this activity and is shared with any other code that refers to
     * it.
     */
    public static ArrayList<Offer> aboutImages = new ArrayList<>();





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        setContentView(R.layout.tools_activity);



        // The fonts are loaded before setTextTypeFaces runs, which needs tf and tf2 to be set.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        app = (MyApplication) getApplication();
        // Must be set before any click can happen, because the call, email, website, social and
        // invite handlers all read their values from it.
        appConfigs = UserUtils.initializeAppConfigs(this);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(tf);
        mTitle.setText("TOOLS & ABOUT");
        mTitle.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        linkLoanCalculator = (LinearLayout) findViewById(R.id.loan_calculators_link);
        linkDeals = (LinearLayout) findViewById(R.id.deals_link);
        linkTerms = (LinearLayout) findViewById(R.id.terms_link);
        linkHelp = (LinearLayout) findViewById(R.id.help_link);
        linkTariffGuide = (LinearLayout) findViewById(R.id.tariff_guide_link);
        linkUpdateApp = (RelativeLayout) findViewById(R.id.link_update_app);
        linkRateUs = (LinearLayout) findViewById(R.id.rate_us_link);
        linkShare = (LinearLayout) findViewById(R.id.share_app_link);

        //hide loan calculator link
        linkLoanCalculator.setVisibility(View.GONE);

        // These are only defaults; the dialing-code check at the end of onCreate sets the final
        // visibility of these rows and separators.
        linkDeals.setVisibility(View.VISIBLE);
        linkTariffGuide.setVisibility(View.GONE);
        linkHelp.setVisibility(View.GONE);
        findViewById(R.id.deals_separator).setVisibility(View.GONE);
        findViewById(R.id.loan_separator).setVisibility(View.GONE);
        findViewById(R.id.tariff_guide_separator).setVisibility(View.GONE);
        findViewById(R.id.help_separator).setVisibility(View.GONE);

        txtTitleLoanCalculator = (TextView) findViewById(R.id.loan_calculators_title);
        txtTitleTerms = (TextView) findViewById(R.id.terms_title);
        txtTitleHelp = (TextView) findViewById(R.id.help_title);
        txtTitleTariffGuide = (TextView) findViewById(R.id.tariff_guide_title);
        txtTitleRateUs = (TextView) findViewById(R.id.rate_us_title);
        txtTitleShare = (TextView) findViewById(R.id.share_app_title);
        txtTitleDeals = (TextView) findViewById(R.id.deals_title);
        txtUpdateAppLabel = (TextView) findViewById(R.id.link_update_app_label);

        txtSummaryLoanCalculator = (TextView) findViewById(R.id.loan_calculators_summary);
        txtSummaryTerms = (TextView) findViewById(R.id.terms_summary);
        txtSummaryHelp = (TextView) findViewById(R.id.help_summary);
        txtSummaryTariffGuide = (TextView) findViewById(R.id.tariff_guide_summary);
        txtSummaryRateUs = (TextView) findViewById(R.id.rate_us_summary);
        txtSummaryShare = (TextView) findViewById(R.id.share_app_summary);
        txtSummaryDeals = (TextView) findViewById(R.id.deals_summary);

        linkTwitter = (LinearLayout) findViewById(R.id.link_twitter);
        linkFacebook = (LinearLayout) findViewById(R.id.link_facebook);
        linkWebsite = (LinearLayout) findViewById(R.id.link_website);
        linkCall = (LinearLayout) findViewById(R.id.link_call);
        linkEmail = (LinearLayout) findViewById(R.id.link_email);

        // Both helpers use the views found above, so they must run after all the lookups.
        setTextTypeFaces();
        setClickListeners();


        // With dialing code "254", deals, tariff guide and help show with their separators; with
        // any other code, deals shows alone with every separator hidden. The loan calculator row
        // stays hidden in both cases. If the user or dialing code is null, this line throws
        // NullPointerException.
        if (!app.getUser_2().getDialingCode().equals("254")) {
            linkTariffGuide.setVisibility(View.GONE);
            linkHelp.setVisibility(View.GONE);
            linkDeals.setVisibility(View.VISIBLE);
            findViewById(R.id.tariff_guide_separator).setVisibility(View.GONE);
            findViewById(R.id.help_separator).setVisibility(View.GONE);
            findViewById(R.id.deals_separator).setVisibility(View.GONE);
        } else {
            linkLoanCalculator.setVisibility(View.GONE);
            linkDeals.setVisibility(View.VISIBLE);
            linkTariffGuide.setVisibility(View.VISIBLE);
            linkHelp.setVisibility(View.VISIBLE);
            findViewById(R.id.deals_separator).setVisibility(View.VISIBLE);
            findViewById(R.id.loan_separator).setVisibility(View.GONE);
            findViewById(R.id.tariff_guide_separator).setVisibility(View.VISIBLE);
            findViewById(R.id.help_separator).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Titles use the regular face and summaries the light face, giving each row a heavier heading
     * over a lighter description.
     */
    private void setTextTypeFaces() {
        txtUpdateAppLabel.setTypeface(tf2);
        txtTitleLoanCalculator.setTypeface(tf2);
        txtTitleTariffGuide.setTypeface(tf2);
        txtTitleHelp.setTypeface(tf2);
        txtTitleTerms.setTypeface(tf2);
        txtTitleRateUs.setTypeface(tf2);
        txtTitleShare.setTypeface(tf2);
        txtTitleDeals.setTypeface(tf2);

        txtSummaryLoanCalculator.setTypeface(tf);
        txtSummaryTariffGuide.setTypeface(tf);
        txtSummaryHelp.setTypeface(tf);
        txtSummaryTerms.setTypeface(tf);
        txtSummaryRateUs.setTypeface(tf);
        txtSummaryShare.setTypeface(tf);
        txtSummaryDeals.setTypeface(tf);
    }

    /**
     * Attaches one listener per row. The call, email and website handlers wrap their work in
     * try/catch and show a toast on failure, because startActivity throws
     * ActivityNotFoundException when no installed app handles the intent.
     */
    private void setClickListeners() {
        linkDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffersActivity();

            }
        });

        linkLoanCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToolsActivity.this, LoanCalculatorActivity.class);
                startActivity(intent);
            }
        });

        linkTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a web URL hands the terms page to an external browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://bank.example/terms-conditions/"));
                startActivity(intent);
            }
        });

        linkRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInviteClicked();
            }
        });

        linkHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ToolsActivity.this, SendMessageActivity.class);
                startActivity(intent);

            }
        });

        linkTariffGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayApplyNowActivity();
            }
        });

        // The update-app row reuses rateApp, so it opens the same store listing as the rate-us
        // row.
        linkUpdateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // makeCall may only request the permission and return; an exception from
                    // either path is printed and reported with a long toast.
                    makeCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ToolsActivity.this, "Sorry, a problem occurred while trying to make call",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Failures from the email chooser are shown as a toast without printing the
                    // stack trace.
                    sendEmail();
                } catch (Exception e) {
                    Toast.makeText(ToolsActivity.this, "Sorry, a problem occurred while trying to send email",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        linkTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String twitterHandle = appConfigs.getTwitterHandle();
                //remove the "@" if it exists
                if(twitterHandle.startsWith("@")){
                    twitterHandle = twitterHandle.substring(1);
                }
                openSocialMediaLink("https://twitter.com/" + twitterHandle);
            }
        });

        linkFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configured page name is appended as it stands, with no cleanup like the
                // Twitter handle gets.
                openSocialMediaLink("https://www.facebook.com/" + appConfigs.getFacebookPage());
            }
        });

        linkWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openWebsite();
                } catch (Exception e) {
                    Toast.makeText(ToolsActivity.this, "Sorry, a problem occurred while trying invoke open the website",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * If CALL_PHONE is not granted, only the permission request is made and no call happens in
     * this invocation. Once it is granted, ACTION_CALL dials the configured number straight away,
     * without the dialer's confirmation step.
     */
    public void makeCall() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSIONS_REQUEST_CODE);
        } else {
            // Permission has already been granted, go ahead and make the call
            Intent intent = new Intent(Intent.ACTION_CALL);
            // Builds a "tel:" URI from the configured phone number, for example "tel:" +
            // "0700000000".
            intent.setData(Uri
                    .parse("tel:" + appConfigs.getPhoneNumber()));
            startActivity(intent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow arrives as android.R.id.home and closes this screen; every
            // other item falls through to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Example Mobile App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Bank on the go with the Example Mobile App - https://play.google.com/store/apps/details?id=ke.co.nationalbank.android");
        // Wrapping the intent in a chooser shows the app picker every time instead of using a
        // remembered default app.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Opens the store listing with ACTION_VIEW. invokeActivity reports false when no app can
     * handle it, the same URL is tried once more, and a short toast appears only if both attempts
     * fail.
     */
    private void rateApp() {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ke.co.nationalbank.android"));
        boolean goneToGooglePlay = invokeActivity(intent);
        if (!goneToGooglePlay) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ke.co.nationalbank.android"));
            goneToGooglePlay = invokeActivity(intent);
            if (!goneToGooglePlay) {
                Toast.makeText(this,
                        "Could not open Google Play Store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The intent has no action, only the store URL and the new-task, clear-top and
     * include-stopped-packages flags; it uses the same two attempts and toast as rateApp.
     */
    private void rateAppOnSamsung() {

        final Intent intent = new Intent();
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ke.co.nationalbank.android"));
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        boolean goneToGalaxyStore = invokeActivity(intent);
        if (!goneToGalaxyStore) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ke.co.nationalbank.android"));
            goneToGalaxyStore = invokeActivity(intent);
            if (!goneToGalaxyStore) {
                Toast.makeText(this,
                        "Could not open Google Play Store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns ActivityNotFoundException into false so callers can try a fallback; any other
     * exception from startActivity still propagates.
     */
    private boolean invokeActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gets the application object again if the field is unset; getApplication returns the same
        // instance each time.
        if (app == null) {
            app = (MyApplication) getApplication();
        }
    }

    /**
     * Unlike makeCall, this returns silently when CALL_PHONE is not granted, without asking for
     * it.
     */
    private void callBank(String phoneNumber){

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phoneNumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    private void openWebsite(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The configured URL is parsed as is; if no app can open it, startActivity throws and the
        // caller's catch shows a toast.
        intent.setData(Uri.parse(appConfigs.getWebsiteUrl()));
        startActivity(intent);
    }

    private void openSocialMediaLink(String link){
        try {
            // The URL goes through a static field that must be set before startActivity so
            // ViewWebLinkActivity can read it; each call overwrites the previous value.
            ViewWebLinkActivity.url = link;
            Intent intent = new Intent(this, ViewWebLinkActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, a problem occurred while trying open link",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void sendEmail(){
        Intent email = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of addresses; here it holds only the configured one.
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { appConfigs.getEmailAddress() });


        email.putExtra(Intent.EXTRA_SUBJECT, "Greetings");
        email.putExtra(Intent.EXTRA_TEXT, "");
        // The "message/rfc822" type narrows the chooser to apps that handle email messages.
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    private void onInviteClicked() {

        // Builds the invitation from string resources plus the configured message and image URL;
        // build() returns an intent whose result comes back to onActivityResult.
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(appConfigs.getInviteMessage())
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setCustomImage(Uri.parse(appConfigs.getInviteImageUrl()))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results tagged REQUEST_INVITE are handled. RESULT_OK reads the sent invitation IDs,
        // and any other result code shows the send_failed toast.
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                }
            } else {
                // Sending failed or it was canceled, show failure message to the user
                showMessage(getString(R.string.send_failed));
            }
        }
    }

    /**
     * The tariff guide row opens ApplyNowActivity.
     */
    private void displayApplyNowActivity(){
        startActivity(new Intent(this, ApplyNowActivity.class));
    }

    private void openDealsActivity(){
        try {
            // Any failure to open the deals screen becomes a long toast instead of a crash.
            startActivity(new Intent(this, DealsActivity.class));
        } catch (Exception e) {
            Toast.makeText(this, "Sorry, a problem occurred while opening deals.",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void openFindUsActivity() {
        // Clears FindUsActivity's static state before launching it, so it starts outside
        // nearest-location mode and with an empty location list.
        FindUsActivity.showNearestLocation = false;
        FindUsActivity.nearestBankLocationsOriginalList = new ArrayList<>();
        startActivity(new Intent(this, FindUsActivity.class));
    }

    public void openOffersActivity() {
        // The deals row opens OffersActivity through this method.
        Intent intent = new Intent(this, OffersActivity.class);
        startActivity(intent);
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
