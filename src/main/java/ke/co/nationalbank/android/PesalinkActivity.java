/*
 * Shows the Pesalink menu, where the user picks a transfer by account, card or phone, or registers
 * or de-links their phone number with Pesalink. Choosing a transfer sets a shared transfer-type
 * code and the static fields of the funds-transfer classes, then opens UserRecipientsActivity; the
 * phone option first needs READ_CONTACTS. Registering (722) or de-linking (723) goes from a
 * confirm overlay to initializeRegisterRequest, which uses the stored PIN or gets one from
 * PasscodeActivity before RegisterTask sends the request. A successful reply updates the
 * registered flag in SharedPreferences and in the userRegisteredOnPesalink field; a failed one
 * offers a retry with the same code.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PesalinkActivity extends AppCompatActivity {

    public static boolean updateViews;
    public static String saveAcc = Configs.NO_FLAG;
    /**
     * Transfer-type code copied into the funds-transfer classes by openFtActivity: 5 for account
     * (the default, also reset in onCreate), 13 for card, 6 for phone.
     */
    public static int cashTransferType = 5;
    /**
     * Cached copy of the PS_USER_PESALINK_REGISTERED preference; when true, the confirm screens
     * drop the terms-acceptance check.
     */
    private boolean userRegisteredOnPesalink=false;
    /**
     * Code of the last register (722) or de-link (723) action the user confirmed. onPostExecute
     * reads it to choose the preference value, and onPinEntered reads it to resend after the
     * passcode screen.
     */
    private int pesalinktype=0;
    private ActionBar actionBar;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * Holds whichever dialog is showing now; each show method replaces it, so its button listeners
     * dismiss the newest dialog.
     */
    private AlertDialog resultDialog;

    private AppCompatRadioButton radio_account, radio_phone, radio_card;
    /**
     * confirmScreen is an overlay container that the register and de-link confirm screens are
     * inflated into and cleared from; the other layouts are tappable menu rows.
     */
    private LinearLayout confirmScreen, sendAccount, sendCard, sendPhone, layoutPesalinkRegisterDeregister, layoutDelink;

    private Typeface tf, tf2, tf3;
    private TextView txtPesalinkLabel;
    public static long userRecipientID;
    private MyApplication app;
    /**
     * PIN sent with the Pesalink request; filled from the stored user PIN or from PasscodeActivity
     * before RegisterTask runs.
     */
    private String pin="";
    /**
     * Payment method value passed unchanged to each Pesalink request; nothing in this class
     * changes it from 1.
     */
    private int paymentMethod = 1;
    int phoneType;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Colours the status bar; the flag set on the line above is what lets the window draw the
        // status bar background.
        getWindow().setStatusBarColor(getResources().getColor(R.color.nat_black_color));

        setContentView(R.layout.pesalink_activity);

        // Font path
        String fontPath = "fonts/Roboto-Light.ttf";
        String fontPath2 = "fonts/Roboto-Regular.ttf";
        String fontPath3 = "fonts/Roboto-Medium.ttf";

        // Loading Font Face
        tf = Typeface.createFromAsset(getAssets(), fontPath);
        tf2 = Typeface.createFromAsset(getAssets(), fontPath2);
        tf3 = Typeface.createFromAsset(getAssets(), fontPath3);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        textView.setTypeface(tf);
        textView.setText("");
        toolbar.setBackgroundResource(R.color.nat_black_color);
        textView.setTextColor(getResources().getColor(R.color.nat_black_color));

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_up);
        closeIcon.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);



        radio_account = (AppCompatRadioButton) findViewById(R.id.radio_account);
        radio_card = (AppCompatRadioButton) findViewById(R.id.radio_card);
        radio_phone = (AppCompatRadioButton) findViewById(R.id.radio_phone);
        txtPesalinkLabel=(TextView)findViewById(R.id.label_pesalinkRegDelink);
        txtPesalinkLabel.setTypeface(tf2);
        confirmScreen=(LinearLayout)findViewById(R.id.confirmScreen);

        sendAccount = (LinearLayout) findViewById(R.id.sendAccount);
        sendCard = (LinearLayout) findViewById(R.id.sendCard);
        sendPhone = (LinearLayout) findViewById(R.id.sendPhone);
        layoutPesalinkRegisterDeregister = (LinearLayout) findViewById(R.id.pesalinkRegDelink);
        layoutDelink = (LinearLayout) findViewById(R.id.pesaDelink);

        // The key PS_USER_PESALINK_REGISTERED is read here once
        // and then only re-read by reloadPesalink after a successful request.
        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Default false, so a user with no stored flag sees the terms checkbox and must tick it
        // before confirming.
        userRegisteredOnPesalink = settings.getBoolean("PS_USER_PESALINK_REGISTERED", false);

        sendAccount.setVisibility(View.VISIBLE);
        sendCard.setVisibility(View.VISIBLE);
        sendPhone.setVisibility(View.VISIBLE);

        // No option is preselected, but cashTransferType is reset to 5 so a stale value from an
        // earlier visit is not reused.
        radio_account.setChecked(false);
        radio_phone.setChecked(false);
        radio_card.setChecked(false);
        cashTransferType=5;

        // Each radio button and its matching row share the same handler body, so tapping either
        // one checks that option only and sets the same code.
        radio_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_account.setChecked(true);
                radio_phone.setChecked(false);
                radio_card.setChecked(false);
                cashTransferType=5;
                selectBank();
            }
        });

        radio_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_account.setChecked(false);
                radio_phone.setChecked(false);
                radio_card.setChecked(true);
                cashTransferType=13;
                selectBank();
            }
        });

        radio_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_account.setChecked(false);
                radio_phone.setChecked(true);
                radio_card.setChecked(false);
                cashTransferType=6;

                // The phone option needs READ_CONTACTS; checkForContactsPermission continues to
                // openFtActivity only once permission is granted.
                checkForContactsPermission();
            }
        });

        sendAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_account.setChecked(true);
                radio_phone.setChecked(false);
                radio_card.setChecked(false);
                cashTransferType=5;
                selectBank();
            }
        });

        sendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_account.setChecked(false);
                radio_phone.setChecked(false);
                radio_card.setChecked(true);
                cashTransferType=13;
                selectBank();
            }
        });

        sendPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_account.setChecked(false);
                radio_phone.setChecked(true);
                radio_card.setChecked(false);
                cashTransferType=6;
                checkForContactsPermission();
            }
        });

        // Both rows open an in-page confirm overlay rather than a dialog; the overlay's confirm
        // button starts the 722 or 723 request.
        layoutPesalinkRegisterDeregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegisterPesalink();
            }
        });

        layoutDelink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDelinkPesalink();
            }
        });


        // phoneType is passed to the server request built in RegisterTask.
        if(Utils.isHmsAvailable(this))
            phoneType=HomeActivity.PHONE_TYPE;
        else
            phoneType=1;
        phoneType = HomeActivity.PHONE_TYPE;
    }

    /**
     * Bank and contact selection both end in openFtActivity; the recipients screen it opens
     * receives the chosen transfer type through static fields.
     */
    private void selectBank() {
        openFtActivity();
    }

    private void selectFromContacts() {
        openFtActivity();
    }

    /**
     * If READ_CONTACTS is already granted, the recipients screen opens at once; if not, the flow
     * resumes in onRequestPermissionsResult under request code 7.
     */
    public void checkForContactsPermission() {
        // Here, thisActivity is the current activity
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    7);

        } else {
            // Permission has already been granted
            selectFromContacts();
        }
    }

    /**
     * Builds the de-link confirmation inside confirmScreen. Confirming clears the overlay and
     * starts request 723; dismissing only clears it.
     */
    public void showDelinkPesalink() {

        confirmScreen.setVisibility(View.VISIBLE);
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with attachToRoot false so the layout can be set up first and then added to
        // confirmScreen at the end of the method.
        View dialogLayout = li.inflate(R.layout.pesalink_confirm_screen, confirmScreen,false);
        RelativeLayout btnDismiss=(RelativeLayout)dialogLayout.findViewById(R.id.link_action_cancel);
        RelativeLayout btnConfirm=(RelativeLayout)dialogLayout.findViewById(R.id.link_action_ok);

        TextView txttitle = (TextView)dialogLayout.findViewById(R.id.txtRegister);
        txttitle.setText("De-Link my phone number from PESALINK ?");

        final AppCompatCheckBox chkTerms=(AppCompatCheckBox)dialogLayout.findViewById(R.id.checkbox_terms);
        TextView  txtOk=(TextView)dialogLayout.findViewById(R.id.action_ok);
        txtOk.setText("DE-LINK");
        // A registered user does not see the checkbox, and the confirm handler below also skips
        // the terms check for them, so the hidden box never blocks a de-link.
        if(userRegisteredOnPesalink)
            chkTerms.setVisibility(View.GONE);

                    SpannableStringBuilder cs = new SpannableStringBuilder();
                    cs.append("I agree to ");

                    cs.append("Terms and Conditions");
                    cs.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            chkTerms.setChecked(false);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lender.example"));
                                startActivity(intent);
                            }
                            catch (Exception ex){
                                Toast.makeText(PesalinkActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                            }
                        }

                    },cs.length()-20,cs.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Colours the same 20-character range as the clickable span, so only the link
                    // text is highlighted.
                    cs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_9)), cs.length()-20, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(cs);
        // LinkMovementMethod is needed for the ClickableSpan to respond to taps; without it the
        // link text can't be clicked.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {

                confirmScreen.setVisibility(View.GONE);
                // Removing the views keeps the overlay empty, so opening either confirm screen
                // again does not stack a second layout on top of the old one.
                confirmScreen.removeAllViews();


            }
        });



        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms box must be ticked only when the user is not yet registered; otherwise
                // confirmation goes through at once.
                if(!chkTerms.isChecked()&&!userRegisteredOnPesalink) {
                    Toast.makeText(PesalinkActivity.this, "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                confirmScreen.setVisibility(View.GONE);
                confirmScreen.removeAllViews();
                // pesalinktype is set after the request starts, but it is read only in
                // onPostExecute or in onActivityResult. Both run later on the main thread, so they
                // see 723.
                initializeRegisterRequest(723);
                pesalinktype = 723;
            }
        });

        confirmScreen.addView(dialogLayout);
    }


    /**
     * Builds the register confirmation inside confirmScreen the same way as showDelinkPesalink,
     * but keeps the checkbox visible and starts request 722.
     */
    public void showRegisterPesalink() {

        confirmScreen.setVisibility(View.VISIBLE);
        LayoutInflater li = LayoutInflater.from(this);
        View dialogLayout = li.inflate(R.layout.pesalink_confirm_screen, confirmScreen,false);
        RelativeLayout btnDismiss=(RelativeLayout)dialogLayout.findViewById(R.id.link_action_cancel);
        RelativeLayout btnConfirm=(RelativeLayout)dialogLayout.findViewById(R.id.link_action_ok);

        final AppCompatCheckBox chkTerms=(AppCompatCheckBox)dialogLayout.findViewById(R.id.checkbox_terms);
        TextView  txtOk=(TextView)dialogLayout.findViewById(R.id.action_ok);
        txtOk.setText("REGISTER");

                    SpannableStringBuilder cs = new SpannableStringBuilder();
                    cs.append("I agree to ");

                    cs.append("Terms and Conditions");
                    cs.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View view) {
                            chkTerms.setChecked(false);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lender.example"));
                                startActivity(intent);
                            }
                            catch (Exception ex){
                                Toast.makeText(PesalinkActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                            }
                        }

                    },cs.length()-20,cs.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    cs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_9)), cs.length()-20, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    chkTerms.setText(cs);
                    chkTerms.setMovementMethod(LinkMovementMethod.getInstance());

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {
                confirmScreen.setVisibility(View.GONE);
                confirmScreen.removeAllViews();

            }
        });



        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rule as the de-link screen: a user whose cached flag is already true
                // can confirm without ticking the box.
                if(!chkTerms.isChecked()&&!userRegisteredOnPesalink) {
                    Toast.makeText(PesalinkActivity.this, "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                confirmScreen.setVisibility(View.GONE);
                confirmScreen.removeAllViews();
                // Starts the register request; as with 723, pesalinktype is read only after this
                // handler has returned.
                initializeRegisterRequest(722);
                pesalinktype = 722;
            }
        });

        confirmScreen.addView(dialogLayout);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 7 matches the value passed to requestPermissions in checkForContactsPermission.
            case 7: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    selectFromContacts();
                } else {

                    // A denied request, or a cancelled one with empty result arrays, closes this
                    // activity instead of continuing without contacts access.
                    finish();
                }
                return;
            }
        }
    }


    /**
     * Sets static fields on FundsTransferFragment, FundsTransferActivity and
     * UserRecipientsActivity, then starts UserRecipientsActivity. The fields must be written
     * before startActivity so the recipients screen sees the current transfer type.
     */
    public void openFtActivity() {

        FundsTransferFragment.updateViews = true;
        FundsTransferActivity.saveAcc= Configs.YES_FLAG;
        UserRecipientsActivity.invokedFromPesalink=true;
        FundsTransferActivity.cashTransferType=cashTransferType;
        FundsTransferFragment.cashTransferType = cashTransferType;
        UserRecipientsActivity.cashTransferType=cashTransferType;
        // Clears the client stamp so the next transfer does not reuse one left over from an
        // earlier flow.
        FundsTransferFragment.clientStamp = "";
        Intent intent=new Intent(this, UserRecipientsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Chooses the row label from the cached registration flag: "DELINK PESALINK" when registered,
     * "REGISTER PESALINK" otherwise.
     */
    private void setPesalink() {
        if(userRegisteredOnPesalink)
            txtPesalinkLabel.setText("DELINK PESALINK");
        else
            txtPesalinkLabel.setText("REGISTER PESALINK");
    }

    /**
     * Dialog version of the register confirmation. LINK requires the terms box to be ticked,
     * whatever the cached registration flag, and then starts request 722.
     */
    private void showRegisterDialog(final String phoneNumber) {

        ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(cw);
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_view_register, null);

        TextView txttitle = (TextView)view.findViewById(R.id.title);
        TextView txtsummary = (TextView) view.findViewById(R.id.summary);
        TextView txtOk = (TextView) view.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) view.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = (CheckBox) view.findViewById(R.id.checkbox_terms);

        txtsummary.setText(MyApplication.getStyledTextFromHtml("Link my phone number on PESALINK"));
        txttitle.setText("LINK PESALINK");
        txtOk.setText("LINK");
        txtCancel.setText("CANCEL");

        // This method just needed to reinforce the typeface
        txttitle.setTypeface(tf2);
        txtsummary.setTypeface(tf);
        txtOk.setTypeface(tf2);
        txtCancel.setTypeface(tf2);
        chkTerms.setTypeface(tf);

        txtsummary.setLineSpacing(0, 1.3f);

        alertBuilder.setView(view);
        // The created dialog is kept in resultDialog so the button listeners below can dismiss it.
        resultDialog = alertBuilder.create();

        // Position the dialog on the screen
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Centres the dialog window, and the next step removes the dim so the screen behind stays
        // fully visible.
        resultDialog.getWindow().setAttributes(layoutParams);

        // window dim - remove dimming
        resultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Back or an outside tap simply closes this dialog without starting a request.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        // Ok
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {
                if(!chkTerms.isChecked()) {
                    Toast.makeText(PesalinkActivity.this, "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                resultDialog.dismiss();
                initializeRegisterRequest(722);
                pesalinktype = 722;
            }
        });

        // Cancel
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {

                resultDialog.dismiss();
            }
        });

        // The terms text is built after show(); the checkbox is already in the dialog's view, so
        // setting its text then still updates what is shown.
        resultDialog.show();

        SpannableStringBuilder cs = new SpannableStringBuilder();
        cs.append("I agree to ");

        cs.append("Terms and Conditions");
        cs.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                chkTerms.setChecked(false);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lender.example"));
                    startActivity(intent);
                }
                catch (Exception ex){
                    Toast.makeText(PesalinkActivity.this, "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        },cs.length()-20,cs.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        cs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color_9)), cs.length()-20, cs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(cs);
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Dialog version of the de-link confirmation with no terms checkbox; DELINK dismisses it and
     * starts request 723.
     */
    private void showDelinkDialog(final String phoneNumber) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_view_confirmation, null);

        TextView txttitle = (TextView)view.findViewById(R.id.title);
        TextView txtsummary = (TextView) view.findViewById(R.id.summary);
        TextView txtOk = (TextView) view.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) view.findViewById(R.id.action_cancel);

        txtsummary.setText(MyApplication.getStyledTextFromHtml("De-Link my phone number from PESALINK?"));
        txttitle.setText("DELINK PESALINK");
        txtOk.setText("DELINK");
        // Only the DELINK button is visible; the dialog can still be closed with back or an
        // outside tap.
        txtCancel.setVisibility(View.GONE);

        // This method just needed to reinforce the typeface
        txttitle.setTypeface(tf2);
        txtsummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtsummary.setLineSpacing(0, 1.3f);

        alertBuilder.setView(view);
        resultDialog = alertBuilder.create();

        // Position the dialog on the screen
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        resultDialog.getWindow().setAttributes(layoutParams);

        // window dim - remove dimming
        resultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        // Ok
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {
                resultDialog.dismiss();
                initializeRegisterRequest(723);
                pesalinktype = 723;
            }
        });

        // Cancel
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {

                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }


    /**
     * Uses the user's stored PIN when it is not empty and sends the request at once. Otherwise it
     * opens PasscodeActivity with the same code, and onActivityResult resumes the flow.
     */
    private void initializeRegisterRequest(int requestcode) {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            registerForPesalink(requestcode);
        } else {
            showPassCodeDialog(requestcode);
        }
    }

    /**
     * Runs on the thread pool executor, so this request is not queued behind other AsyncTasks that
     * use the default serial executor.
     */
    private void registerForPesalink(int requestcode) {
        new RegisterTask(requestcode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends one Pesalink register or de-link request off the main thread, with a progress dialog
     * shown while it runs, then shows the result. The Boolean result is not used; the outcome
     * travels in the status and serverStatusMessage fields.
     */
    private class RegisterTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Created when the task is constructed, so the task must be built on the main thread, as
         * registerForPesalink does.
         */
        private ProgressDialog progressAlertDialog = new ProgressDialog(PesalinkActivity.this);
        private String serverStatusMessage;
        /**
         * status stays 0 when the request throws, so any failure leads to the retry dialog in
         * onPostExecute.
         */
        private int status, requestCode=0;

        public RegisterTask(int requestcode) {
            this.requestCode = requestcode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing..."); // Setting Message
            progressAlertDialog.show(); // Display Progress Dialog
        }

        // Perform service request in background thread
        @Override
        protected Boolean doInBackground(String... contents) {

            // initialise
            JSONObject resultJSON = null;

            try {
                String requestType = "";
                // Only 723 maps to the de-link type; any other code, 722 included, sends a
                // registration.
                if(requestCode == 723){
                    requestType = "PLNKDLNK";
                } else {
                    requestType = "PLNKREG";
                }

                // A fresh client stamp is made for each request, so a retry never resends the
                // stamp of an earlier attempt.
                MCrypt mCrypt = new MCrypt(app,true);
                String new_clientStamp = Utils.generateClientStamp(app, mCrypt);
                Installation.id(PesalinkActivity.this);
                Utils.getIMSI(PesalinkActivity.this, app);
                // Call services to the server passing data
                resultJSON = ServerCommunication.makeServiceRequest(PesalinkActivity.this,mCrypt, app, requestType, app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin, app.getUser_2().getPhoneNumber(),0.0,"", 1, new_clientStamp,"", "", "", paymentMethod, phoneType);

                // The reply must contain both status and message; if either is missing, a
                // JSONException gives the generic error message and status keeps its earlier
                // value.
                status = resultJSON.getInt("status");
                serverStatusMessage = resultJSON.getString("message");

            } catch (IOException e) {
                Log.e(">>>>>>>>>>>>","APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
                // Each failure sets the same message for the user; the log tags only tell the
                // three exception types apart.
                serverStatusMessage = "An error occurred during processing of your request";

            } catch (JSONException e) {
                Log.e(">>>>>>>>>>>>","APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";

            } catch (Exception e) {
                Log.e(">>>>>>>>>>>>","APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";

            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean userIsAuthenticated) {
            // The try covers the whole method, so an error while dismissing the progress dialog or
            // showing the result is swallowed.
            try {
                progressAlertDialog.dismiss();
                SharedPreferences.Editor edit = settings.edit();

                // Status 1 is the only success value; any other status, including the default 0,
                // shows the retry dialog with the server's message.
                if (status == 1) {


                    // The flag is set from pesalinktype, the last action confirmed, and not from
                    // this task's requestCode; a retry passes the same code, so the two match in
                    // that flow.
                    if (pesalinktype == 722) {
                        edit.putBoolean("PS_USER_PESALINK_REGISTERED", true);
                    }

                    if (pesalinktype == 723) {
                        edit.putBoolean("PS_USER_PESALINK_REGISTERED", false);
                    }

                    edit.apply();
                    // apply() updates the in-memory preferences at once, so reloadPesalink reads
                    // the new flag here even though the write to disk finishes later.
                    reloadPesalink();
                    showResultDialog(true, "Success", serverStatusMessage, "OKAY");
                } else {
                    // Passes this task's requestCode, so RETRY repeats the same register or
                    // de-link action.
                    showResultDialog_Retry("Oops", serverStatusMessage, requestCode);
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Shows the final result with a single button that only dismisses it; the success argument is
     * not read.
     */
    private void showResultDialog(boolean success, String title, String message, String OK) {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(cw);

            LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_view_results, null);

        TextView txttitle = (TextView)view.findViewById(R.id.title);
            TextView txtsummary = (TextView) view.findViewById(R.id.summary);
            TextView txtOk = (TextView) view.findViewById(R.id.action_ok);
            TextView txtCancel = (TextView) view.findViewById(R.id.action_cancel);

            // The message is rendered as styled HTML, so server text with markup is shown
            // formatted.
            txtsummary.setText(MyApplication.getStyledTextFromHtml(message));
            txttitle.setText(title);
            txtOk.setText(OK);

            // This method just needed to reinforce the typeface
            txttitle.setTypeface(tf2);
            txtsummary.setTypeface(tf);
            txtOk.setTypeface(tf3);
            txtCancel.setTypeface(tf3);
            // The cancel button is hidden because a result needs only the one acknowledgement
            // button.
            txtCancel.setVisibility(View.GONE);

            txtsummary.setLineSpacing(0, 1.3f);

            alertBuilder.setView(view);
        resultDialog = alertBuilder.create();

            // Position the dialog on the screen
            WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            resultDialog.getWindow().setAttributes(layoutParams);

            // window dim - remove dimming
            resultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // A result dialog can be closed with back or an outside tap, unlike the retry dialog.
            resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
            // Ok
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View dialogView) {
                    resultDialog.dismiss();
                }
            });
        resultDialog.show();
        }

    /**
     * Refreshes the cached flag from preferences after a successful request, so the next confirm
     * screen uses the new registration state.
     */
    private void reloadPesalink() {
        userRegisteredOnPesalink = settings.getBoolean("PS_USER_PESALINK_REGISTERED", false);
    }

    /**
     * Failure dialog. RETRY goes back through initializeRegisterRequest with the same code, so a
     * missing PIN still sends the user to the passcode screen; CANCEL only closes the dialog.
     */
    private void showResultDialog_Retry(String title, String message, final int requestCode) {
        ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(cw);

        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_view_results, null);

        TextView txttitle = (TextView)view.findViewById(R.id.title);
        TextView txtsummary = (TextView) view.findViewById(R.id.summary);
        TextView txtOk = (TextView) view.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) view.findViewById(R.id.action_cancel);

        txtsummary.setText(MyApplication.getStyledTextFromHtml(message));
        txttitle.setText(title);
        txtOk.setText("RETRY");
        txtCancel.setText("CANCEL");

        // This method just needed to reinforce the typeface
        txttitle.setTypeface(tf2);
        txtsummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtsummary.setLineSpacing(0, 1.3f);

        alertBuilder.setView(view);
        resultDialog = alertBuilder.create();

        // Position the dialog on the screen
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        resultDialog.getWindow().setAttributes(layoutParams);

        // window dim - remove dimming
        resultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Not cancelable, so the user has to choose RETRY or CANCEL.
        resultDialog.setCancelable(false);

        resultDialog.setCanceledOnTouchOutside(false);
        // Ok
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {
                resultDialog.dismiss();
                initializeRegisterRequest(requestCode);
            }
        });

        // Cancel
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dialogView) {

                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    /**
     * The request code doubles as the action code, so onActivityResult can tell a register (722)
     * from a de-link (723) passcode request.
     */
    private void showPassCodeDialog(int requestcode) {
        Intent intent = new Intent(this, PasscodeActivity.class);
        startActivityForResult(intent, requestcode);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Acts only on codes 722 and 723 with RESULT_OK and a non-empty temporary PIN; any other
     * result, such as a cancelled passcode entry, sends no request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the application reference is null when the result arrives, it is fetched again before
        // getTempPin is called.
        if (this.app == null) {
            this.app = (MyApplication) getApplication();
        }
        if ((requestCode == 723) ||(requestCode == 722)){
            if (this.app == null) {
                this.app = (MyApplication) getApplication();
            }
            if (resultCode == Activity.RESULT_OK) {
                if ((app != null) && (app.getTempPin() != null) && (app.getTempPin().length() > 0)) {
                    onPinEntered(app.getTempPin());

                }
            }
        }
    }

    /**
     * Stores the entered PIN and sends the request for pesalinktype, which the confirm handler set
     * after it opened the passcode screen.
     */
    public void onPinEntered(String _pin) {
        pin = _pin;
        registerForPesalink(pesalinktype);
    }

    /**
     * The toolbar up arrow closes this screen and returns to the previous one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
