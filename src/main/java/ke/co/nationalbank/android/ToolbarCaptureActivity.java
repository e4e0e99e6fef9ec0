/*
 * Shows a barcode scanner under a white toolbar and offers a link to enter merchant details by
 * hand instead. onCreate styles the window and toolbar, then builds a CaptureManager over the
 * scanner view; the library uses it to read its scan options from the launching intent and to run
 * decoding. Each lifecycle callback below forwards to that same manager, which onCreate always
 * creates first. Tapping the text link sets two static flags that other screens read, opens
 * MvisaServiceActivity and closes this screen.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans a QR code to pay, with a link to enter the merchant details by hand instead.
 */
public class ToolbarCaptureActivity extends AppCompatActivity {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private TextView txtQrtext;
    private ActionBar actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Let the window draw the status bar background so its color can be set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar color only shows because the flag above was added first.
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));

        final Typeface  tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.capture_appcompat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(tf);

        mTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        mTitle.setText("Scan to Pay");

        setSupportActionBar(toolbar);

        toolbar.setTitle("Scan Code");
        actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // support action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        // SRC_ATOP tints the arrow's opaque pixels black so it stays visible on the white toolbar.
        upArrow.setColorFilter(getResources().getColor(R.color.nat_black_color), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        txtQrtext = findViewById(R.id.qr_link_label);

        capture = new CaptureManager(this, barcodeScannerView);
        // savedInstanceState is null on a first launch; after the activity is recreated it carries
        // the state saved in onSaveInstanceState.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        txtQrtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(">>>>", "...................................here 456789");

                // Both static values are set before startActivity so the next screen sees
                // manual-entry mode and the selected service code when it starts.
                HomeActivity.customerSelectedEnterMerchantDetailsOnQRScreen = true;
                MvisaServiceActivity.selectedServiceCode = "MVISAPAYv2";

                Intent intent = new Intent(ToolbarCaptureActivity.this, MvisaServiceActivity.class);
                startActivity(intent);
                // Finishing takes the scanner off the back stack, so Back from the manual-entry
                // screen does not return here.
                ToolbarCaptureActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding resume and pause ties the scanner's camera use to whether this screen is in
        // the foreground.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager store its own state so initializeFromIntent can restore it when the
        // activity is recreated.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the Back key.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; only keys it does not consume reach
        // the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
