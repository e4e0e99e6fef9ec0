/*
 * Drives the alias and payments options screen. onCreate decrypts a stored profile from shared
 * preferences; only when that yields text does it wire up the pay, send and cash-out entries and a
 * primary-account spinner. Otherwise it opens MvisaOnboardingActivity and finishes. Linking or
 * delinking the phone number goes through a panel or dialog, then initializeOptinRequest and
 * LinkPhoneNumberTask, while a spinner change goes through processRequest and
 * ChangePrimaryAccountTask. Both paths use the cached user PIN or fall back to PasscodeActivity,
 * and reqType records which path onPinEntered resumes. Results land in shared preferences keys and
 * static fields that outlive this instance.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MvisaOptionsActivity extends AppCompatActivity {

    public static boolean updateViews;
    private Typeface tf,tf2,tf3;
    private ActionBar actionBar;
    private LinearLayout linkPay,linkSendMoney,linkGetCash,linkShareMvisaNumber;

    private RelativeLayout mvisaLinkedPhoneLayout,linkedLayerPhoneNumber;

    private TextView txtlinkShareMvisaNumber,txt_pan_number_linked,txt_number_linked;
    private ImageView delink;

    /**
     * Selects which alias request LinkPhoneNumberTask sends: "MVISASETUPALIAS" to link and
     * "MVISADISABLEALIAS" to delink. Each trigger sets it before calling initializeOptinRequest.
     * showResultDialog reads it again when its button is pressed to decide which views to swap, so
     * it must keep the same value from the request until the user closes the result dialog.
     */
    private String serviceCode = "MVISASETUPALIAS";
    public static long userRecipientID;
    private UserAccountsAdapterMvisa userAccountsAdapter;
    private UserAccountsAdapterMvisaLink userAccountsAdapterMvisa;

    private AlertDialog confirmationDialog;
    private AlertDialog resultDialog;

    private AppCompatRadioButton radio_send, radio_cash_out,radio_pay;

    /**
     * Becomes true only when the stored profile decrypts to non-empty text. onCreate resets it to
     * false first, so a static value left by an earlier instance cannot skip the check.
     */
    public static boolean mvisaOnboarded = false;
    /**
     * Both start as "0". mvisanumber is sent with every alias request. mvisaLinkedPhoneNumber is
     * reconciled with the "PREFS_MVISA_LINKED_PHONE" preference in onCreate, where "0" or "" means
     * the linked row is not shown.
     */
    public static String mvisanumber="0",mvisaLinkedPhoneNumber="0";

    /**
     * True while a link panel is open, so onBackPressed closes the panel instead of the activity.
     */
    private boolean screenShown=false;

    private Spinner spinnerUserAccounts;

    private MyApplication app;
    private RelativeLayout layoutSpinnerAccountsHolder;
    /**
     * selectedAccoutnNumber is the current primary account, which initializeUserAccounts moves to
     * the front of the list. selectedAccoutnNumberLiked tracks only the spinner inside the link
     * panel. Both start from "mvisaprimaryacc" in the profile.
     */
    public static String selectedAccoutnNumber = "",selectedAccoutnNumberLiked = "";

    /**
     * Backs both account spinner adapters. initializeActivity replaces it with a new list.
     * ChangePrimaryAccountTask clears and refills it in place, so the adapter already holding it
     * sees the new order.
     */
    private ArrayList<HashMap<String,String>> userAccounts = new ArrayList<HashMap<String, String>>();


    public static String saveAcc = Configs.NO_FLAG;
    private SharedPreferences settings;

    private SharedPreferences.Editor editor;
    /**
     * PIN for the next server request, taken from the cached user PIN or from PasscodeActivity. It
     * is stored back on the user only after a status of 1.
     */
    private String pin = "";
    /**
     * Primary account as it was before a spinner change; ChangePrimaryAccountTask restores it when
     * the change fails.
     */
    private String previousPrimaryAccount = "";
    private boolean userRegisteredOnPesalink = false;
    /**
     * Reset to 5 by initializeActivity and copied into the funds-transfer statics by
     * openFtActivity.
     */
    public static int cashTransferType = 5;
    /**
     * 0 routes a PIN from PasscodeActivity to changePrimaryAccount, and 1 routes it to optin.
     * processRequest and initializeOptinRequest set it before they may open the passcode screen.
     */
    public static int reqType = 0;

    /**
     * 2 when Utils.isHmsAvailable is true, otherwise 1, and sent as the last argument of the
     * change-account request. It keeps its default 0 if decrypting or parsing the profile throws
     * before it is assigned.
     */
    int phoneType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        // The status bar colour set next only takes effect while the window draws system bar
        // backgrounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_black_color));
        setContentView(R.layout.mvisa_options);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("");
        toolbar.setBackgroundResource(R.color.nat_black_color);
        toolbarTitle.setTextColor(getResources().getColor(R.color.nat_black_color));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Tints the up arrow white so it contrasts with the toolbar background colour set above.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_up);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        spinnerUserAccounts = findViewById(R.id.spinner_accounts);
        layoutSpinnerAccountsHolder = findViewById(R.id.spinner_accounts_holder);
        mvisaLinkedPhoneLayout= (RelativeLayout) findViewById(R.id.layout_link_phone_mvisa);
        linkedLayerPhoneNumber= (RelativeLayout) findViewById(R.id.layer_linked_account);
        txt_number_linked = (TextView) findViewById(R.id.txt_number_linked);
        txt_pan_number_linked = (TextView) findViewById(R.id.txt_pan_number_linked);
        txt_number_linked.setTypeface(tf2);
        txt_pan_number_linked.setTypeface(tf2);
        delink=(ImageView)findViewById(R.id.delink);

        radio_pay = (AppCompatRadioButton) findViewById(R.id.radio_account);
        radio_send = (AppCompatRadioButton) findViewById(R.id.radio_card);
        radio_cash_out = (AppCompatRadioButton) findViewById(R.id.radio_phone);

        //reset
        radio_pay.setChecked(false);
        radio_send.setChecked(false);
        radio_cash_out.setChecked(false);

        txtlinkShareMvisaNumber = (TextView) findViewById(R.id.label_share_mvisa_number);
        linkPay = (LinearLayout) findViewById(R.id.sendAccount);
        linkSendMoney = (LinearLayout) findViewById(R.id.sendCard);
        linkGetCash = (LinearLayout) findViewById(R.id.sendPhone);
        linkShareMvisaNumber= (LinearLayout) findViewById(R.id.linkShareMvisaNumber);

        // This preferences object holds both the encrypted profile and the link keys. editor is
        // kept as a field so the tasks can reuse it to write results.
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        mvisaOnboarded = false;
        // A missing profile reads as "". Any failure to decrypt or parse it is swallowed below,
        // which leaves mvisaOnboarded false so the user is sent to onboarding.
        String uVP = settings.getString("PS_MVISA_PROFILE", "");
        try {
            MCrypt mcrypt = new MCrypt(app, true);
            String decrypted = "";
            decrypted = new String( mcrypt.decrypt(uVP) ).trim();
            JSONObject response = new JSONObject(decrypted);
            Log.e("<<<<<< >>>> ","<<>>>>> VISA PRO <<<< ");
            // The primary account seeds both the main and the link-panel selections, plus two
            // MvisaFragment statics.
            if (response.has("mvisaprimaryacc")) {
                selectedAccoutnNumber = response.getString("mvisaprimaryacc").trim();
                selectedAccoutnNumberLiked = response.getString("mvisaprimaryacc").trim();
                MvisaFragment.mvisaPrimaryAcc=selectedAccoutnNumber;
                MvisaFragment.mvisaNumber=selectedAccoutnNumber;
            }
            if (response.has("mvisanumber")) {
                mvisanumber = response.getString("mvisanumber").trim();
            }
            if (response.has("mvisalinkedphone")) {
                mvisaLinkedPhoneNumber = response.getString("mvisalinkedphone").trim();

            }
            if (Utils.isHmsAvailable(MvisaOptionsActivity.this)){
                phoneType = 2; //HMS
            }else{
                phoneType = 1; //GMS
            }

            // Reaching this line already required the JSON parse to succeed. Non-empty decrypted
            // text is then the sole test for being onboarded.
            if (!decrypted.equals("") ) {
                mvisaOnboarded = true;
            }
        }catch (Exception e){
        }

        // Only onboarded users get the wiring. Otherwise onboarding is opened and finish() is
        // called, but the rest of this method still runs.
        if(mvisaOnboarded){
            initializeActivity();
        }else{
            startActivity(new Intent(MvisaOptionsActivity.this, MvisaOnboardingActivity.class));
            finish();
        }
        // The profile value survives only when it is exactly "1". For example, the default "0" or
        // a phone string is replaced by the stored "PREFS_MVISA_LINKED_PHONE" value, whose default
        // is "0".
        if(!mvisaLinkedPhoneNumber.equals("1") || mvisaLinkedPhoneNumber.equals(""))
        {
            mvisaLinkedPhoneNumber= settings.getString("PREFS_MVISA_LINKED_PHONE", "0");
        }
        // Writes the reconciled value back so the preference and the static agree for later
        // launches.
        editor.putString("PREFS_MVISA_LINKED_PHONE", mvisaLinkedPhoneNumber);
        editor.apply();

        // Any value other than "0" or "" counts as linked and shows the linked row with the user's
        // phone number. Otherwise the teaser panel opens and the share entry is shown.
        if(!mvisaLinkedPhoneNumber.equals("0")&& !mvisaLinkedPhoneNumber.equals("")){
            linkedLayerPhoneNumber.setVisibility(View.VISIBLE);
            linkShareMvisaNumber.setVisibility(View.GONE);
            txt_number_linked.setText(app.getUser_2().getPhoneNumber());
        }else{
            showMvisaLinkNumberTeaser();
            linkedLayerPhoneNumber.setVisibility(View.GONE);
            linkShareMvisaNumber.setVisibility(View.VISIBLE);
        }

        // Both the delink icon and the linked row open the same delink confirmation.
        delink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelinkDialog();
            }
        });

        linkedLayerPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelinkDialog();
            }
        });

        // The last alias outcome stored by LinkPhoneNumberTask decides the final visibility of the
        // linked row and the share entry, replacing what the check above chose. A teaser opened
        // above stays open. Example: a stored phone value "1" with this flag false ends with the
        // share entry shown.
        boolean linkedRespAuth = settings.getBoolean("PREFS_MVISA_LINKED_RESULT", false);
        if(linkedRespAuth){
            linkedLayerPhoneNumber.setVisibility(View.VISIBLE);
            linkShareMvisaNumber.setVisibility(View.GONE);
        }else{
            linkedLayerPhoneNumber.setVisibility(View.GONE);
            linkShareMvisaNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the shared panel container with the teaser. Inflating with the container but false
     * keeps its layout params, and the single addView at the end attaches it. Dismiss hides and
     * empties the container.
     */
    public void showMvisaLinkNumberTeaser(){
        screenShown=true;
        mvisaLinkedPhoneLayout.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.mvisa_optin_2, mvisaLinkedPhoneLayout, false);
        LinearLayout linkMobileNumber = view.findViewById(R.id.linkMobileNumber);
        ImageView dismiss = (ImageView) view.findViewById(R.id.ic_dismiss);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                mvisaLinkedPhoneLayout.setVisibility(View.GONE);
                mvisaLinkedPhoneLayout.removeAllViews();
            }
        });
        linkMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Cleared first so the full link panel replaces the teaser instead of stacking
                // under it.
                mvisaLinkedPhoneLayout.removeAllViews();
                showMvisaLinkNumber();
            }
        });
        mvisaLinkedPhoneLayout.addView(view);
    }

    /**
     * Confirmation before linking. PROCEED closes the dialog and starts initializeOptinRequest;
     * CANCEL only closes it. The dialog is kept in confirmationDialog so both click handlers can
     * dismiss it.
     */
    private void showConfirmationDialog(String message) {
        // The Holo light dialog theme wrapper styles this dialog regardless of the activity theme.
        final ContextThemeWrapper dialogWrapperContext = new ContextThemeWrapper(MvisaOptionsActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogWrapperContext);
        final View viewGroup = getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        final TextView title = (TextView) viewGroup.findViewById(R.id.title);
        final TextView summary = (TextView) viewGroup.findViewById(R.id.summary);
        final TextView action_ok = (TextView) viewGroup.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) viewGroup.findViewById(R.id.action_cancel);
        summary.setText(MyApplication.getStyledTextFromHtml(message));
        summary.setTextColor(MvisaOptionsActivity.this.getResources().getColor(R.color.nat_black_color));
        title.setTextColor(MvisaOptionsActivity.this.getResources().getColor(R.color.nat_yellow_color));
        title.setText("VISA ALIAS");
        action_ok.setText("PROCEED");
        action_cancel.setVisibility(View.VISIBLE);
        action_cancel.setText("CANCEL");
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        action_cancel.setVisibility(View.VISIBLE);
        summary.setLineSpacing(0f, 1.3f);
        builder.setView(viewGroup);
        confirmationDialog = builder.create();
        final Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();
        // Centres the dialog; clearing FLAG_DIM_BEHIND leaves the screen behind it undimmed.
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);



        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                // Set here again because an earlier delink attempt may have left the disable code
                // in serviceCode.
                serviceCode = "MVISASETUPALIAS";
                initializeOptinRequest();
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
            }
        });
        confirmationDialog.show();
    }

    /**
     * Full link panel, showing the user's phone number, a terms checkbox and an account spinner.
     * Share opens the confirmation dialog only when the terms box is ticked. The spinner changes
     * only selectedAccoutnNumberLiked and sends nothing.
     */
    public void showMvisaLinkNumber(){
        screenShown=true;
        mvisaLinkedPhoneLayout.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.linking_mvisa, mvisaLinkedPhoneLayout, false);
        LinearLayout share = view.findViewById(R.id.linkShareMvisaNumber);
        ImageView dismiss = (ImageView) view.findViewById(R.id.ic_dismiss);
        AppCompatCheckBox checkBoxTerms = view.findViewById(R.id.checkbox_terms);
        TextView txt_title_linked = (TextView) view.findViewById(R.id.txt_title_linked);
        // This local shadows the field of the same name and points at the panel's own number row,
        // not the activity's linked layer.
        TextView txt_number_linked = (TextView) view.findViewById(R.id.txt_number_linked);
        Spinner spinner_accounts = (Spinner) view.findViewById(R.id.spinner_accounts);
        RelativeLayout spinner_accounts_holder  = (RelativeLayout) view.findViewById(R.id.spinner_accounts_holder);
        txt_title_linked.setTypeface(tf2);
        txt_number_linked.setTypeface(tf);
        checkBoxTerms.setTypeface(tf);
        txt_number_linked.setText(app.getUser_2().getPhoneNumber());

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Hides and empties the container but leaves screenShown set.
                mvisaLinkedPhoneLayout.setVisibility(View.GONE);
                mvisaLinkedPhoneLayout.removeAllViews();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                if(checkBoxTerms.isChecked()) {
                    String messageLink="Please confirm you would like to link your phone number "+app.getUser_2().getPhoneNumber()+ " to Visa alias program. This will be your primary account. Any previous linkages will be removed.";
                    showConfirmationDialog(messageLink);
                }else{
                    Toast.makeText(getApplicationContext(), "Please accept terms and conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A tap anywhere on the holder opens the spinner dropdown.
        spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                spinner_accounts.performClick();
            }
        });

        // Uses whatever list initializeActivity last built, together with the panel's current
        // selection.
        userAccountsAdapterMvisa = new UserAccountsAdapterMvisaLink(MvisaOptionsActivity.this, app, userAccounts, R.color.nat_yellow_color, true,selectedAccoutnNumberLiked);
        userAccountsAdapterMvisa.notifyDataSetChanged();
        spinner_accounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the account map at the chosen position. Its number is recorded only when
                // it differs, after trimming, from the current panel selection.
                HashMap<String, String> selectedAcc = userAccounts.get(position);
                if (!selectedAcc.get(User.ACC_NUM_KEY).trim().equals(selectedAccoutnNumberLiked)) {
                    selectedAccoutnNumberLiked = selectedAcc.get(User.ACC_NUM_KEY);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        spinner_accounts.setAdapter(userAccountsAdapterMvisa);

        mvisaLinkedPhoneLayout.addView(view);
        SpannableStringBuilder styledChkBoxText = new SpannableStringBuilder();
        styledChkBoxText.append("I agree to ");
        styledChkBoxText.append("Terms and Conditions");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                /*show terms and conditions*/
                checkBoxTerms.setChecked(false);
                // The box is unticked before the terms open, so agreeing takes a separate tick
                // afterwards. A failure to start a viewer is shown as a toast.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bank.example"));
                    startActivity(browserIntent);
                }catch (Exception e){
                    Toast.makeText(MvisaOptionsActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        };
        styledChkBoxText.setSpan(clickableSpan, styledChkBoxText.length() - 20, styledChkBoxText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.nat_yellow_color));
        styledChkBoxText.setSpan(foregroundColorSpan, styledChkBoxText.length() - 20, styledChkBoxText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBoxTerms.setText(styledChkBoxText, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod makes the ClickableSpan respond to taps inside the checkbox text.
        checkBoxTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uses the same layout as showMvisaLinkNumber. Here share goes straight to
     * initializeOptinRequest with the setup code and no confirmation dialog, and the spinner uses
     * userAccountsAdapter with no selection listener.
     */
    public void showMvisaAccountLinked(){
        screenShown=true;

        mvisaLinkedPhoneLayout.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.linking_mvisa, mvisaLinkedPhoneLayout, false);
        LinearLayout share = view.findViewById(R.id.linkShareMvisaNumber);
        ImageView dismiss = (ImageView) view.findViewById(R.id.ic_dismiss);
        AppCompatCheckBox checkBoxTerms = view.findViewById(R.id.checkbox_terms);
        TextView txt_title_linked = (TextView) view.findViewById(R.id.txt_title_linked);
        TextView txt_number_linked = (TextView) view.findViewById(R.id.txt_number_linked);
        Spinner spinner_accounts = (Spinner) view.findViewById(R.id.spinner_accounts);
        RelativeLayout spinner_accounts_holder  = (RelativeLayout) view.findViewById(R.id.spinner_accounts_holder);

        txt_title_linked.setTypeface(tf2);
        txt_number_linked.setTypeface(tf);
        checkBoxTerms.setTypeface(tf);
        txt_number_linked.setText(app.getUser_2().getPhoneNumber());

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                mvisaLinkedPhoneLayout.setVisibility(View.GONE);
                mvisaLinkedPhoneLayout.removeAllViews();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                // Same terms gate as the link panel, but the request is sent without asking for
                // confirmation.
                if(checkBoxTerms.isChecked()) {
                    serviceCode="MVISASETUPALIAS";
                    initializeOptinRequest();
                }else{
                    Toast.makeText(getApplicationContext(), "Please accept terms and conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });
        spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                spinner_accounts.performClick();
            }
        });

        // Reuses the adapter that initializeActivity creates for the main spinner.
        spinner_accounts.setAdapter(userAccountsAdapter);

        mvisaLinkedPhoneLayout.addView(view);
        SpannableStringBuilder styledChkBoxText = new SpannableStringBuilder();
        styledChkBoxText.append("I agree to ");
        styledChkBoxText.append("Terms and Conditions");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                /*show terms and conditions*/
                checkBoxTerms.setChecked(false);
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bank.example"));
                    startActivity(browserIntent);
                }catch (Exception e){
                    Toast.makeText(MvisaOptionsActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        };
        styledChkBoxText.setSpan(clickableSpan, styledChkBoxText.length() - 20, styledChkBoxText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.nat_yellow_color));
        styledChkBoxText.setSpan(foregroundColorSpan, styledChkBoxText.length() - 20, styledChkBoxText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkBoxTerms.setText(styledChkBoxText, TextView.BufferType.SPANNABLE);
        checkBoxTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Delink confirmation. Its cancel button is hidden, so the user backs out with the back key or
     * a touch outside, both enabled below. DELINK closes it and starts the disable request.
     */
    private void showDelinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View viewGroup = getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        final TextView title = (TextView) viewGroup.findViewById(R.id.title);
        final TextView summary = (TextView) viewGroup.findViewById(R.id.summary);
        final TextView action_ok = (TextView) viewGroup.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) viewGroup.findViewById(R.id.action_cancel);
        summary.setText(MyApplication.getStyledTextFromHtml("De-Link my phone number from VISA ALIAS?"));
        title.setText("DELINK VISA ALIAS");
        action_ok.setText("DELINK");
        action_cancel.setVisibility(View.GONE);
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        summary.setLineSpacing(0f, 1.3f);
        builder.setView(viewGroup);
        resultDialog = builder.create();
        final Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // The disable code must be in place before initializeOptinRequest, because the
                // task and the later result dialog both read it.
                serviceCode = "MVISADISABLEALIAS";
                initializeOptinRequest();
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * reqType 1 marks the opt-in path. With a non-empty cached user PIN the request is sent at
     * once. Otherwise PasscodeActivity opens and onPinEntered resumes with optin.
     */
    private void initializeOptinRequest() {
        reqType = 1;
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            optin();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the serial
     * default.
     */
    private void optin() {
        new LinkPhoneNumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Result dialog for alias requests; its button updates the screen only when success is true.
     * After a delink it hides the linked row and shows the share entry. After a link it does the
     * reverse and fills in the phone number.
     */
    private void showResultDialog(boolean success, String title1, String message, String okButton) {
        final ContextThemeWrapper dialogWrapperContext = new ContextThemeWrapper(MvisaOptionsActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogWrapperContext);
        final View viewGroup = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        final TextView title = (TextView) viewGroup.findViewById(R.id.title);
        final TextView summary = (TextView) viewGroup.findViewById(R.id.summary);
        final TextView action_ok = (TextView) viewGroup.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) viewGroup.findViewById(R.id.action_cancel);
        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title.setText(title1);
        action_ok.setText(okButton);
        action_cancel.setVisibility(View.GONE);
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        summary.setLineSpacing(0f, 1.3f);
        builder.setView(viewGroup);
        resultDialog = builder.create();
        final Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // serviceCode is read when the button is pressed, not when the dialog was built.
                if(serviceCode=="MVISADISABLEALIAS") {
                    if(success) {
                        mvisaLinkedPhoneLayout.setVisibility(View.GONE);
                        mvisaLinkedPhoneLayout.removeAllViews();
                        linkedLayerPhoneNumber.setVisibility(View.GONE);
                        linkShareMvisaNumber.setVisibility(View.VISIBLE);
                    }
                }else if (serviceCode=="MVISASETUPALIAS") {
                    if(success) {
                        mvisaLinkedPhoneLayout.setVisibility(View.GONE);
                        mvisaLinkedPhoneLayout.removeAllViews();
                        linkedLayerPhoneNumber.setVisibility(View.VISIBLE);
                        linkShareMvisaNumber.setVisibility(View.GONE);
                        txt_number_linked.setText(app.getUser_2().getPhoneNumber());
                    }
                }
            }
        });
        resultDialog.show();
    }

    /**
     * Failure dialog that back and outside touches cannot close, so the user must choose. RETRY
     * calls initializeOptinRequest again with the unchanged serviceCode; CANCEL also empties the
     * link panel.
     */
    private void showResultDialog_Retry(String title1, String message) {
        final ContextThemeWrapper dialogWrapperContext = new ContextThemeWrapper(MvisaOptionsActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogWrapperContext);
        final View viewGroup = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        final TextView title = (TextView) viewGroup.findViewById(R.id.title);
        final TextView summary = (TextView) viewGroup.findViewById(R.id.summary);
        final TextView action_ok = (TextView) viewGroup.findViewById(R.id.action_ok);
        final TextView action_cancel = (TextView) viewGroup.findViewById(R.id.action_cancel);

        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title.setText(title1);
        action_ok.setText("RETRY");
        action_cancel.setText("CANCEL");
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        summary.setLineSpacing(0f, 1.3f);
        builder.setView(viewGroup);
        resultDialog = builder.create();
        final Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);
        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                initializeOptinRequest();
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the panel so a later back press does not reopen it.
                mvisaLinkedPhoneLayout.setVisibility(View.GONE);
                mvisaLinkedPhoneLayout.removeAllViews();
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * Sends the alias request named by serviceCode with the installation id, IMSI, phone number,
     * PIN, mvisanumber and dialing code. doInBackground only records the status and message.
     * onPostExecute, on the UI thread, writes the preferences and shows the result.
     */
    private class LinkPhoneNumberTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressAlertDialog = new ProgressDialog(MvisaOptionsActivity.this);
        /**
         * Each task is a new instance, so this starts at 0 and stays 0 when the request throws,
         * which onPostExecute treats as failure.
         */
        private int status;
        private String serverStatusMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String phoneID = Installation.id(MvisaOptionsActivity.this);
                String IMSI = Utils.getIMSI(MvisaOptionsActivity.this, app);
                MCrypt mcrypt = new MCrypt(app, true);
                JSONObject jsonResp = ServerCommunication.mvisaRegisterMobilePanNumber(MvisaOptionsActivity.this, mcrypt, app,
                                1, serviceCode, phoneID, IMSI,
                                app.getUser_2().getPhoneNumber(), pin, mvisanumber, app.getUser_2().getDialingCode());
                // A missing "status" or "message" key throws JSONException, which falls to the
                // generic error message below.
                status = jsonResp.getInt("status");
                serverStatusMessage = jsonResp.getString("message");
            }catch (IOException ioException) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>" + ioException);
                serverStatusMessage = "An error occurred during processing of your request";
            }catch (JSONException jsonException) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>" + jsonException);
                serverStatusMessage = "An error occurred during processing of your request";
            }catch (Exception exception) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>" + exception);
                serverStatusMessage = "An error occurred during processing of your request";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progressAlertDialog.dismiss();
                // Status 1 is success: "PREFS_MVISA_LINKED_RESULT" becomes true after setup and
                // false after disable. Any other status, including 0 after an exception, stores
                // "0" and offers a retry.
                if (status == 1) {
                    if(serviceCode=="MVISADISABLEALIAS") {
                        editor.putBoolean("PREFS_MVISA_LINKED_RESULT", false);
                    }else if (serviceCode=="MVISASETUPALIAS") {
                        editor.putBoolean("PREFS_MVISA_LINKED_RESULT", true);
                    }
                    // "1" is written after both a successful link and a successful delink.
                    editor.putString("PREFS_MVISA_LINKED_PHONE", "1");
                    editor.apply();
                    showResultDialog(true, "Success", serverStatusMessage, "OKAY");
                } else {
                    editor.putString("PREFS_MVISA_LINKED_PHONE", "0");
                    editor.apply();
                    showResultDialog_Retry("Failure", serverStatusMessage);
                }
                // Only a confirmed success keeps the PIN on the user and restarts the reset timer.
                if (status == 1) {
                    app.getUser_2().setPin(pin); //user has typed correct PIN, retain
                    app.startResetPinTimer(); //restart timer...
                }
            } catch (Exception exception) {
                // DO NOTHING! EXCEPTION ERROR...
            }
        }
    }

    /**
     * Appends the user's accounts to userAccounts, putting any whose trimmed number equals
     * selectedAccoutnNumber at the front. Example: accounts A, B, C with B selected give B, A, C.
     * The list is not cleared here, so callers pass an empty one.
     */
    private void initializeUserAccounts() {
        ArrayList<HashMap<String, String>> accounts = app.getUser_2().getUserAccounts();
        for (HashMap<String, String> account : accounts) {
            if (account.get(User.ACC_NUM_KEY).trim().equals(selectedAccoutnNumber)) {
                //set as first entry
                userAccounts.add(0, account);
            } else {
                userAccounts.add(account);
            }
        }
    }

    /**
     * Wires the onboarded screen. It shows the three service entries, resets the radios and
     * transfer type, and routes each radio and row to the matching pay, send or cash-out handler.
     * It then builds the primary-account spinner.
     */
    private void initializeActivity() {
        linkGetCash.setVisibility(View.VISIBLE);
        linkSendMoney.setVisibility(View.VISIBLE);
        linkPay.setVisibility(View.VISIBLE);

        radio_send.setChecked(false); radio_cash_out.setChecked(false); radio_pay.setChecked(false);
        cashTransferType = 5;

        radio_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });
        radio_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
        radio_cash_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               cashout();
            }
        });

        linkPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                pay();
            }
        });
        linkSendMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                send();
            }
        });
        linkGetCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                cashout();
            }
        });
        // Opening the full link panel here sets screenShown, so back closes the panel first.
        linkShareMvisaNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                showMvisaLinkNumber();
                screenShown = true;
            }
        });
        layoutSpinnerAccountsHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                spinnerUserAccounts.performClick();
            }
        });

        // A new list keeps repeated calls from duplicating entries; the adapter below is built
        // over this instance.
        userAccounts = new ArrayList<>();
        initializeUserAccounts();
        userAccountsAdapter = new UserAccountsAdapterMvisa(MvisaOptionsActivity.this, app, userAccounts, R.color.nat_yellow_color, true,selectedAccoutnNumber);
        spinnerUserAccounts.setAdapter(userAccountsAdapter);
        userAccountsAdapter.notifyDataSetChanged();
        // The current primary account sits at position 0, so a selection there matches and sends
        // nothing. Picking another account saves the old one and starts processRequest.
        spinnerUserAccounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //process request to change selected account as primary account
                HashMap<String, String> selectedAcc = userAccounts.get(position);
                if (!selectedAcc.get(User.ACC_NUM_KEY).trim().equals(selectedAccoutnNumber)) {
                    previousPrimaryAccount = selectedAccoutnNumber;
                    selectedAccoutnNumber = selectedAcc.get(User.ACC_NUM_KEY);
                    processRequest();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Clears the merchant client stamp and sets the static service code before starting
     * MvisaServiceActivity. A failed start shows a toast, and the radios are updated either way.
     */
    private void pay(){
        MvisaPayMerchantFragment.clientStamp = "";
        try {
            MvisaServiceActivity.selectedServiceCode = "MVISAPAYv2";
            startActivity(new Intent(MvisaOptionsActivity.this, MvisaServiceActivity.class));
        } catch (Exception e) { Toast.makeText(MvisaOptionsActivity.this, "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show(); }
        radio_pay.setChecked(true); radio_send.setChecked(false); radio_cash_out.setChecked(false);

    }
    /**
     * Same steps as pay, but with the cash-out service code.
     */
    private void cashout(){
        MvisaPayMerchantFragment.clientStamp = "";
        try {
            MvisaServiceActivity.selectedServiceCode = "MVISACASHOUTv2";
            startActivity(new Intent(MvisaOptionsActivity.this, MvisaServiceActivity.class));
        } catch (Exception e) { Toast.makeText(MvisaOptionsActivity.this, "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show(); }
        radio_pay.setChecked(false); radio_send.setChecked(false); radio_cash_out.setChecked(true);

    }
    /**
     * Sets the UserRecipientsActivity statics, with transfer type 9 and invokedFromPesalink false,
     * before starting it. Unlike pay, there is no try block around the start.
     */
    private void send(){
        MvisaFundsTransferFragment.clientStamp = "";
        UserRecipientsActivity.cashTransferType = 9;
        UserRecipientsActivity.invokedFromPesalink = false;
        startActivity(new Intent(MvisaOptionsActivity.this, UserRecipientsActivity.class));
        radio_pay.setChecked(false); radio_send.setChecked(true); radio_cash_out.setChecked(false);

    }
    /**
     * selectBank and selectFromContacts both only forward to openFtActivity.
     */
    private void selectBank() {
        openFtActivity();
    }

    private void selectFromContacts() {
        openFtActivity();
    }

    /**
     * Asks for contact access with request code 7, or goes straight to selectFromContacts when it
     * is already granted.
     */
    public void checkForContactsPermission() {
        if (ContextCompat.checkSelfPermission(MvisaOptionsActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MvisaOptionsActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 7);
        } else {
            selectFromContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 7: {
                // Only a grant continues; an empty result array or a denial finishes the activity.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    selectFromContacts();
                } else {
                    this.finish();
                }
                break;
            }
            default: break;
        }
    }
    /**
     * Copies cashTransferType into the FundsTransferActivity, FundsTransferFragment and
     * UserRecipientsActivity statics and clears the stamp before starting UserRecipientsActivity.
     * When the user is not onboarded it also opens onboarding and finishes.
     */
    public void openFtActivity(){
        super.onResume();
        FundsTransferFragment.updateViews = true;
        UserRecipientsActivity.invokedFromPesalink = true;
        FundsTransferActivity.cashTransferType = cashTransferType;
        FundsTransferFragment.cashTransferType =  cashTransferType;
        UserRecipientsActivity.cashTransferType = cashTransferType;
        FundsTransferFragment.clientStamp = "";
        startActivity(new Intent(MvisaOptionsActivity.this, UserRecipientsActivity.class));
        if (!mvisaOnboarded) {
            startActivity(new Intent(MvisaOptionsActivity.this, MvisaOnboardingActivity.class));
            finish();
        }
    }

    /**
     * reqType 0 marks the primary-account path. With a cached PIN the change for
     * selectedAccoutnNumber is sent at once; otherwise the passcode screen opens and onPinEntered
     * resumes it.
     */
    private void processRequest() {
        reqType = 0;
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            changePrimaryAccount(selectedAccoutnNumber);
        } else {
            showPassCodeDialog();
        }
    }

    private void changePrimaryAccount(String newPrimaryAccount) {
        new ChangePrimaryAccountTask(newPrimaryAccount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends "MVISACHGACC" with the user's default account as the source and the chosen account
     * number. onPostExecute keeps the PIN on success, or restores previousPrimaryAccount on
     * failure, then clears the pin field and shows the message.
     */
    private class ChangePrimaryAccountTask extends AsyncTask<Integer, Void, Boolean> {
        private ProgressDialog progressDialog = new ProgressDialog(MvisaOptionsActivity.this);
        private String accountNumber;
        private int status;
        private String statusMessage;
        private String dialogTitle;

        public ChangePrimaryAccountTask(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Changing...");
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Integer... intentServiceType) {
            try {
                MCrypt mcrypt = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mcrypt);
                JSONObject jsonResp = ServerCommunication.makeMvisaServiceRequest(MvisaOptionsActivity.this, mcrypt, app, "MVISACHGACC", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, accountNumber, 0.0, 10, "", "", clientStamp, "", "",phoneType);
                status = jsonResp.getInt("status");
                statusMessage = jsonResp.getString("message");
                if (status == 1) {
                    dialogTitle = "Success";
                } else {
                    dialogTitle = "Failure";
                }
            } catch (Exception exception) {
                // Any failure becomes status 4 with a generic message. The message is replaced by
                // a connection hint when Utils.isOnline reports offline.
                status = 4;
                dialogTitle = "Failure";
                statusMessage = "A problem occurred while processing request";
                if (!Utils.isOnline(MvisaOptionsActivity.this)) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (progressDialog.isShowing()) { progressDialog.dismiss(); }
                if (status == 1) {
                    app.getUser_2().setPin(pin); //user has typed correct PIN, retain
                    app.startResetPinTimer(); //restart timer...
                } else {
                    // Reverting and rebuilding in the same list the adapter holds puts the old
                    // primary account back at position 0.
                    selectedAccoutnNumber = previousPrimaryAccount;
                    userAccounts.clear();
                    initializeUserAccounts();
                    userAccountsAdapter.notifyDataSetChanged();
                }
                // Cleared after every outcome, so the next request needs the cached user PIN or a
                // new passcode.
                resetPin();
                resultDialog = new AlertDialog.Builder(MvisaOptionsActivity.this).create();
                resultDialog.setTitle(dialogTitle);
                resultDialog.setMessage(statusMessage);
                resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultDialog.dismiss();
                    }
                });
                resultDialog.show();
            } catch (Exception exception) {
                // DO NOTHING! EXCEPTION ERROR...
            }
        }
    }

    /**
     * Request code 522 is matched in onActivityResult, which reads the entered PIN from
     * app.getTempPin().
     */
    private void showPassCodeDialog() {
        startActivityForResult(new Intent(MvisaOptionsActivity.this, PasscodeActivity.class), 522);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 522) {
            if (app == null) { app = (MyApplication) getApplication(); }
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK with a non-empty temp PIN continues. A cancelled passcode screen
                // leaves the pending request unsent.
                if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                    String pinVal = app.getTempPin();
                    onPinEntered(pinVal);
                }
            }
        }
    }

    /**
     * Resumes whichever request set reqType: 0 sends the primary-account change for
     * selectedAccoutnNumber again, and any other value runs optin with the current serviceCode.
     */
    public void onPinEntered(String tPin) {
        pin = tPin;
        if(reqType==0) {
            changePrimaryAccount(selectedAccoutnNumber);
        }else{
            optin();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the activity; other items get the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed(){
        // The first press closes an open link panel, and with none open the activity finishes. The
        // panel's dismiss icons do not reset screenShown, so after using them one press only
        // clears the flag.
        if(screenShown) {
            screenShown = false;
            mvisaLinkedPhoneLayout.setVisibility(View.GONE);
            mvisaLinkedPhoneLayout.removeAllViews();
        }else {
          finish();
        }
        screenShown = false;
    }

    private void resetPin() {
        pin = "";
    }
}
