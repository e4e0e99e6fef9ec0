/*
 * Hosts the get-started screen: it styles the intro texts, builds a terms line whose last words
 * open the terms screen, and places an ActivationFragment in fragment_holder. checkPermissions
 * goes straight to the fragment's checkCustomerProduct when the phone state, call log and SMS
 * permissions are all held. Otherwise it requests them and resumes from
 * onRequestPermissionsResult, keeping the pending-registration flag in a field across that
 * request. reloadActivity restarts the screen in a cleared task without animation.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlelix.views.JazzyViewPager;

public class ActivationActivity extends AppCompatActivity {

    /**
     * Holds the registerPending argument while the permission dialog is open, because the result
     * callback does not carry it.
     */
    private boolean registrationPending = false;
    private JazzyViewPager firstTimePager;
    private Typeface tf, tf2, tf3;
    private static final int NUM_TEASER_PAGES = 2;
    private TextView txt1, txt2, txt3, txt4, txt5, txtTerms;
    RelativeLayout rel1, rel2;

    private ActivationFragment fragment;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * permission request.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 6;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_status_bar_color));
        setContentView(R.layout.activations_activity);

        Typeface titleTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");

        // The toolbar is set up as the action bar with a title and an up arrow, then hidden with
        // GONE, so none of it shows unless something makes it visible again.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(titleTypeface);
        mTitle.setText("Get Started");
        mTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.GONE);

        tf = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Medium.ttf");

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txtTerms = (TextView) findViewById(R.id.terms_of_service);
        rel1 = (RelativeLayout) findViewById(R.id.rel1);
        rel2 = (RelativeLayout) findViewById(R.id.rel2);
        firstTimePager = (JazzyViewPager) findViewById(R.id.first_time_pager);

        txt1.setTypeface(tf);
        txt3.setTypeface(tf);
        txt5.setTypeface(tf);

        // Letter spacing is measured in ems, so 0.18 adds 0.18 of the text size between
        // characters.
        txt1.setLetterSpacing((float) 0.18);
        txt3.setLetterSpacing((float) 0.18);

        txtTerms.setLineSpacing(0, 1.2f);
        setTermsClickablePart();

        // On a fresh start the fragment is created and committed. After recreation the fragment
        // manager restores it, so it is looked up instead of adding a second copy.
        if (savedInstanceState == null) {
            fragment = ActivationFragment.create();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_holder, fragment).commit();
        } else {
            fragment = (ActivationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        }
    }

    public void reloadActivity() {

        // Reuses the launching intent. NEW_TASK with CLEAR_TASK starts it in a cleared task, and
        // the zero transition and NO_ANIMATION flag keep the restart from animating.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void checkPermissions(boolean registerPending) {
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        int permissionState2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALL_LOG);
        int permissionState3 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS);
        // All three permissions must be granted to continue at once; if any is missing, all three
        // are requested together.
        if (permissionState == PackageManager.PERMISSION_GRANTED && permissionState2 == PackageManager.PERMISSION_GRANTED && permissionState3 == PackageManager.PERMISSION_GRANTED) {
            if (fragment != null) {
                fragment.checkCustomerProduct(registerPending);
            }
        } else {
            registrationPending = registerPending;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.RECEIVE_SMS}, PERMISSIONS_REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // Continues only when the first result, phone state, was granted; a denial ends
                // here with no further call. The fragment is null-checked because the lookup in
                // onCreate can return null.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (fragment != null) {
                        fragment.checkCustomerProduct(registrationPending);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    private void setTermsClickablePart() {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        spanBuilder
                .append("By using the National Bank App, you agree with the ");
        spanBuilder.append("Terms of Service");

        // A tap sets two static fields on TermsActivity and then starts it with a bare Intent, so
        // the fields must be set before startActivity.
        ClickableSpan clickableTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TermsActivity.openActivationActivityOnExit = true;
                TermsActivity.product = TermsActivity.PRODUCT_KCB_SUPER_APP;
                Intent i = new Intent(ActivationActivity.this,
                        TermsActivity.class);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        };
        // 16 is the length of "Terms of Service"
        spanBuilder.setSpan(clickableTerms, spanBuilder.length() - 16,
                spanBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.client_default_color)), spanBuilder.length() - 16, spanBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTerms.setText(spanBuilder);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
