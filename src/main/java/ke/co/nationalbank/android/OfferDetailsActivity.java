/*
 * Shows one offer in full. The static offer field must be set before this activity starts, or
 * onCreate finishes immediately. onCreate builds the toolbar, looks up the views, applies fonts,
 * wires the link click and fills the views from the offer. The link opens in a viewer app and is
 * logged to analytics, and the toolbar share item sends the title and link through a chooser. The
 * targeted share helpers look for a matching installed activity and fall back to the generic
 * chooser when none is found.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfferDetailsActivity extends AppCompatActivity {
    private Typeface tf,tf2,tf3;
    private ActionBar actionBar;
    private TextView txtEventTitle, txtEventDescription, txtLink, txtEventDiscount;
    private ImageView imageView;
    private AlertDialog resultDialog;
    private MyApplication app;
    /**
     * Set by the caller before launch and read throughout. A static reference lasts only as long
     * as the process, so onCreate checks it for null.
     */
    public static Offer offer;
    private int downSampleImageWidth;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView skips every later dereference of offer, each of which
        // would throw on null.
        if (offer == null) {
            finish();
            return;
        }

        //Status bar colour
        Window window = getWindow();
        // Required for the status bar colour set on the next line to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        setContentView(R.layout.offer_details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The toolbar is transparent over the layout; the action bar title set below is separate
        // from this custom title view.
        toolbar.setBackgroundResource(android.R.color.transparent);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("Offers & Deals");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(OfferDetailsActivity.this);
        this.app = (MyApplication) getApplication();
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Offers & Promos");

        txtEventTitle = (TextView)findViewById(R.id.event_title);
        txtEventDiscount = (TextView)findViewById(R.id.event_discount);
        txtEventDescription = (TextView)findViewById(R.id.event_description);
        txtLink = (TextView)findViewById(R.id.link);

        imageView = (ImageView)findViewById(R.id.full_event_image);

        //Set typefaces
        setTextTypeFaces();

        //Set click listeners
        setClickListeners();

        //Setup views
        setupViews();
    }

    private void setTextTypeFaces(){
        txtEventTitle.setTypeface(tf2);
        txtEventDescription.setTypeface(tf);
        txtLink.setTypeface(tf);
        txtEventDiscount.setTypeface(tf2);

        // The multiplier spaces description lines at one and a half times their normal height.
        txtEventDescription.setLineSpacing(0, 1.5f);

        txtLink.setTextColor(getResources().getColor(R.color.theme_color_2));
    }

    private void setupViews(){
        txtEventTitle.setText(offer.getTitle());
        // The summary is treated as HTML, so tags in it are rendered rather than shown as text.
        txtEventDescription.setText(Html.fromHtml(offer.getSummary()));
        txtLink.setText(offer.getReadMoreLinkLabel());
        // Picasso loads the image off the main thread and sets it on the view when ready.
        Picasso.get().load(offer.getImageUrl()).into(imageView);

        // Only deals show the discount line, filled from the hashtag; promos hide it with GONE so
        // it takes no space.
        if(offer.getType() == Offer.TYPE_DEAL){
            txtEventDiscount.setVisibility(View.VISIBLE);
            txtEventDiscount.setText(offer.getHashTag());
        }
        else{
            txtEventDiscount.setVisibility(View.GONE);
        }
    }

    private void setClickListeners(){
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception from parsing or starting the view intent shows a toast instead.
                // Analytics is logged only after startActivity returns normally.
                try{
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(offer.getLink()));
                    startActivity(browse);

                    // Log the followed link to analytics
                    Bundle params = new Bundle();
                    params.putString("title", offer.getTitle());
                    params.putString("link", offer.getLink());
                    params.putString("user_action", "open_link");

                    mFirebaseAnalytics.logEvent("followed_promo", params);
                }
                catch (Exception e){
                    Toast.makeText(OfferDetailsActivity.this, "Sorry, a problem occurred while opening link.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // This id is handled alongside the menu inflated in onCreateOptionsMenu; the share goes
        // through the generic chooser.
        if (id == R.id.menu_item_share) {
            shareOffer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the offer link with a plain view intent, the same one the link click builds.
     */
    private void openWebsite(){
        Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse(offer.getLink()));
        startActivity(intent);
    }

    /**
     * The email body joins the title, link and hashtag; the message/rfc822 type narrows the
     * chooser to mail-capable apps.
     */
    private void sendEmail(){
        String emailSubject = offer.getTitle();
        String emailBody = offer.getTitle() + " - " + offer.getLink() + " " + offer.getHashTag();
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "callcentre@lender.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    private void shareOffer(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The body is the title, a dash, the link, then a fixed handle; the targeted helpers below
        // build the same text.
        String shareBody = offer.getTitle() + "-" + offer.getLink() + " @sample_lender";

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Sample Lender App");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void shareOffer_Twitter(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = offer.getTitle() + "-" + offer.getLink() + " @sample_lender";

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Sample Lender App");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);


        final PackageManager pm = getPackageManager();
        // Lists every activity that can take the plain-text share intent; the first whose class
        // name contains the searched text is chosen.
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.name.contains("twitter")) {
                best = info;
                break;
            }
        if (best != null) {
            ComponentName name = new ComponentName(best.activityInfo.applicationInfo.packageName, best.activityInfo.name);
            // Setting the component sends the share straight to the matched activity without a
            // chooser; with no match, the generic chooser is used instead.
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setComponent(name);
            startActivity(shareIntent);
        }else{
            shareOffer();
        }
    }

    private  void shareOffer_Facebook(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = offer.getTitle() + "-" + offer.getLink() + " @sample_lender";

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Sample Lender App");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);


        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.name.contains("facebook") && !info.activityInfo.name.contains("messenger")) {
                best = info;
                break;
            }
        if (best != null) {
            ComponentName name = new ComponentName(best.activityInfo.applicationInfo.packageName, best.activityInfo.name);
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setComponent(name);
            startActivity(shareIntent);
        }else{
            shareOffer();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        //Refresh application instance if it was lost
        if(this.app == null){
            this.app = (MyApplication)getApplication();
        }
    }

    //OPTIONS MENU EVENT METHODS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show in the toolbar.
        getMenuInflater().inflate(R.menu.full_event_activity, menu);
        return true;
    }
}
