/*
 * Shows a get-started screen with two tappable rows under a white toolbar: one row opens
 * mobile-banking registration and the other opens account opening. onCreate builds the screen in
 * order: status bar, layout, toolbar, view lookups, fonts, listeners, then fixed texts. The two
 * helpers depend on the view fields being assigned first. The toolbar up arrow closes the screen.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class NonCustomerOptionsActivity extends AppCompatActivity {
    private Typeface tf,tf2,tf3,tfThin;
    private TextView txtTitleMobi,txtTitleCard,txtSummaryMobi,txtSummaryCard;
    private RelativeLayout linkMobi,linkCard;
    private ImageView imgLinkMobi,imgLinkCard;
    private AlertDialog resultDialog;
    private ActionBar actionBar;
    private int downSampleImageWidth;
    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Status bar colour
        Window window = getWindow();
        // The system-bar background flag must be set for setStatusBarColor on the next line to
        // have any effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.get_started);
        this.app = (MyApplication) getApplication();

        // Same private preferences file name as NotificationHandlerActivity uses; changing the
        // name here would point at a different store.
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tfThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        // The toolbar is white, so the title below and the up arrow are set to black to stay
        // visible.
        toolbar.setBackgroundResource(android.R.color.white);
        toolbarTitle.setText("Get Started");
        toolbarTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP tints the arrow's opaque pixels black and keeps its transparent areas
        // transparent.
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        imgLinkMobi = (ImageView)findViewById(R.id.link_mobi_image);
        imgLinkCard = (ImageView)findViewById(R.id.link_card_image);
        txtTitleMobi = (TextView)findViewById(R.id.title_mobi);
        txtTitleCard = (TextView)findViewById(R.id.title_card);
        txtSummaryMobi = (TextView)findViewById(R.id.summary_mobi);
        txtSummaryCard = (TextView)findViewById(R.id.summary_card);
        linkMobi  = (RelativeLayout)findViewById(R.id.link_mobi);
        linkCard  = (RelativeLayout)findViewById(R.id.link_card);

        //Set typefaces
        setTextTypeFaces();

        //Set click listeners
        setClickListeners();

        // These texts are set in code after the listeners, so they replace whatever the layout
        // gave these four views.
        txtTitleMobi.setText("GET MOBILE BANKING");
        txtTitleCard.setText("OPEN ACCOUNT");
        txtSummaryMobi.setText("I HAVE A SAMPLE LENDER ACCOUNT");
        txtSummaryCard.setText("I'M NOT A SAMPLE LENDER CUSTOMER");
    }

    /**
     * Applies only the light typeface. It must run after the views are looked up in onCreate, or
     * each call throws on a null field.
     */
    private void setTextTypeFaces(){
        txtSummaryCard.setTypeface(tf);
        txtSummaryMobi.setTypeface(tf);
        txtTitleCard.setTypeface(tf);
        txtTitleMobi.setTypeface(tf);
    }

    /**
     * Each row starts its target screen without finishing this one, so pressing back returns here.
     */
    private void setClickListeners(){
        linkMobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NonCustomerOptionsActivity.this, RegisterMobileBankingActivity.class);
                startActivity(intent);
            }
        });

        linkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NonCustomerOptionsActivity.this, OpenAccountActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow just finishes, returning to whatever screen launched this one
        // rather than to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
