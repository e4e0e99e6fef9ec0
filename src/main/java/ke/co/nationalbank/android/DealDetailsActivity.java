package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

/**
 * Shows one deal: image, title, discount, price and description. "Get deal" opens the deal's
 * link, "Share" sends its summary. DealsHomeFragment sets deal before starting this screen.
 */
public class DealDetailsActivity extends AppCompatActivity {

    public static Deal deal;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (deal == null) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.deal_details_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("Deals");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView txtTitle = (TextView) findViewById(R.id.title);
        TextView txtDiscount = (TextView) findViewById(R.id.discount);
        TextView txtPriceInfo = (TextView) findViewById(R.id.price_info);
        TextView txtDescription = (TextView) findViewById(R.id.description);
        TextView txtLinkGetDeal = (TextView) findViewById(R.id.link_get_deal_label);
        TextView txtLinkShare = (TextView) findViewById(R.id.link_share_label);
        View linkGetDeal = findViewById(R.id.link_get_deal);
        View linkShare = findViewById(R.id.link_share_deal);

        txtTitle.setTypeface(tf2);
        txtDiscount.setTypeface(tf);
        txtPriceInfo.setTypeface(tf);
        txtDescription.setTypeface(tf);
        txtLinkGetDeal.setTypeface(tf);
        txtLinkShare.setTypeface(tf);
        txtDescription.setLineSpacing(0, 1.3f);

        if (!deal.getImages().isEmpty() && deal.getImages().get(0) != null && !deal.getImages().get(0).equals("")) {
            Picasso.get().load(deal.getImages().get(0)).into(imageView);
        }
        txtTitle.setText(deal.getTitle());
        txtDiscount.setText(deal.getDiscount());
        txtPriceInfo.setText(Html.fromHtml(deal.getPriceInfo()));
        txtDescription.setText(Html.fromHtml(deal.getDescription()));

        linkGetDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deal.getLink())));

                    Bundle params = new Bundle();
                    params.putString("title", deal.getTitle());
                    params.putString("link", deal.getLink());
                    params.putString("user_action", "open_link");
                    mFirebaseAnalytics.logEvent("followed_deal", params);
                } catch (Exception e) {
                    Toast.makeText(DealDetailsActivity.this, "Sorry, a problem occurred while opening link.", Toast.LENGTH_LONG).show();
                }
            }
        });

        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, deal.getTitle() + " - " + deal.getDiscount());
                shareIntent.putExtra(Intent.EXTRA_TEXT, deal.getSummary());
                startActivity(Intent.createChooser(shareIntent, "Spread the cheer"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
