/*
 * Collects a payment card's number, a name for it and, for credit cards, the expiry and the
 * holder's date of birth, then registers the card with the server in a background task. onCreate
 * binds the views and installs text watchers that group the number in fours, swap the card preview
 * image and show the date rows only for credit cards. Tapping submit runs validateAndActivate,
 * which checks the input and the cards already held in DashboardActivity.myAccountBalances before
 * calling addCard. addCard picks the service code and either uses the stored user PIN or asks
 * PasscodeActivity for one, whose answer returns through onActivityResult; both routes, like the
 * Go key of the keypad dialog, end in submitRequest. That starts MakeRequestTask, which sends the
 * request, then on the UI thread shows a result dialog, flags the balance screens for reload on
 * success and logs a Firebase Analytics event.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Stack;

import org.json.JSONObject;


/**
 * Holds the form's views and the request state. cardNumber, cardAlias, cardExpiry, dateOfBirth,
 * selectedServiceCode and pin are filled in by validation, addCard and the PIN routes, and
 * MakeRequestTask reads them when it builds the request.
 */
public class AddCardActivity extends AppCompatActivity {
    private ActionBar actionbar;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private EditText txtCardNumber, txtCardAlias, txtCardExpiryMM, txtCardExpiryYY,
            txtDateOfBirthDD, txtDateOfBirthMM, txtDateOfBirthYYYY;

    private LinearLayout linkSubmit, layoutCardDates1, layoutCardDates2;
    private RelativeLayout layoutCardImage, layoutCardImageDefault;
    private TextView txtLinkSubmit, txtCardPan, txtCardExpiryLabel, txtDateOfBirthLabel,
            txtCardExpiryMMSeparator, txtCardExpiryYYSeparator,
            txtDateOfBirthDDSeparator, txtDateOfBirthMMSeparator, txtDateOfBirthYYYYSeparator,
            txtCardNumberSeparator, txtCardNameSeparator, txtCardSeparator;
    private ImageView imgCardImage;

    private Typeface tf, tf2, tf3, tfLink;
    private MyApplication app;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sent as the last argument of the card service request; nothing in this activity changes it.
     */
    private int paymentMethod = 1;
    /**
     * recipientAcc is overwritten with the trimmed card number just before the request. cardExpiry
     * and dateOfBirth are set only for credit cards in validateAndActivate and start as empty
     * strings.
     */
    private String recipientAcc = "", cardNumber = "", cardAlias = "",
            cardExpiry = "", dateOfBirth = "";
    /**
     * Passed as the request amount; this activity never assigns it, so it stays 0.0.
     */
    private double amount = 0.0;
    /**
     * Set by addCard, then read by MakeRequestTask for the request and by sendAnalyticsData for
     * the failure event.
     */
    private String selectedServiceCode;

    private HashMap<String, String> selectedCard;
    private LinearLayout layoutPinHolder, layoutNumber1, layoutNumber2, layoutNumber3,
            layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7, layoutNumber8,
            layoutNumber9, layoutNumber0, layoutNumberDelete, layoutGo;
    private AlertDialog passCodeDialog, resultDialog;
    private TextView txtNumber0, txtNumber1, txtNumber2, txtNumber3, txtNumber4,
            txtNumber5, txtNumber6, txtNumber7, txtNumber8, txtNumber9,
            txtNumberExtras0, txtNumberExtras1,
            txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5,
            txtNumberExtras6, txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtPhoneNumber,
            txtEnterPinLabel;
    private Button btnGo;
    private ImageView imgNumberDelete;
    /**
     * Supplies the drawable for each PIN dot; as a field it persists between PIN entries, so a new
     * entry continues the sequence where the last one stopped.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    /**
     * Comes from the stored user PIN, from PasscodeActivity, or digit by digit from the keypad
     * dialog; submitRequest hands its current value to the task.
     */
    private String pin = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set statusbar color
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds,
        // which the flag added just above requests.
        getWindow().setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));

        // The layout must be set before any findViewById below; otherwise every lookup returns
        // null.
        setContentView(R.layout.add_card_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The fonts are loaded once here and reused by setTextViewOptions, setPassCodeViews and
        // showResultDialog, so they must exist before those run.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        tfLink = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // Gives access to the current user through getUser_2: the stored PIN, phone data and
        // default account used in the request.
        app = (MyApplication) getApplication();

        settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setTypeface(tf);
        tvTitle.setText("Add Card");
        // The toolbar must become the support action bar before getSupportActionBar, which
        // otherwise has no bar to return. The up arrow enabled next is handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        linkSubmit = (LinearLayout) findViewById(R.id.link_submit);
        txtLinkSubmit = (TextView) findViewById(R.id.link_submit_label);

        txtCardNumber = (EditText) findViewById(R.id.card_number);
        txtCardPan = (TextView) findViewById(R.id.card_pan);
        layoutCardDates1 = (LinearLayout) findViewById(R.id.card_dates_layout_1);
        layoutCardDates2 = (LinearLayout) findViewById(R.id.card_dates_layout_2);

        txtCardExpiryMM = (EditText) findViewById(R.id.expiry_date_mm);
        txtCardExpiryYY = (EditText) findViewById(R.id.expiry_date_yy);
        txtCardExpiryMMSeparator = (TextView) findViewById(R.id.separator_3_1);
        txtCardExpiryYYSeparator = (TextView) findViewById(R.id.separator_3_2);
        txtCardExpiryLabel = (TextView) findViewById(R.id.card_expiry_label);
        txtDateOfBirthLabel = (TextView) findViewById(R.id.date_of_birth_label);
        txtDateOfBirthDD = (EditText) findViewById(R.id.date_of_birth_dd);
        txtDateOfBirthMM = (EditText) findViewById(R.id.date_of_birth_mm);
        txtDateOfBirthYYYY = (EditText) findViewById(R.id.date_of_birth_yyyy);
        txtDateOfBirthDDSeparator = (TextView) findViewById(R.id.separator_4_1);
        txtDateOfBirthMMSeparator = (TextView) findViewById(R.id.separator_4_2);
        txtDateOfBirthYYYYSeparator = (TextView) findViewById(R.id.separator_4_3);

        txtCardNumberSeparator = (TextView) findViewById(R.id.separator_1);
        txtCardNameSeparator = (TextView) findViewById(R.id.separator_2);

        txtCardAlias = (EditText) findViewById(R.id.card_alias);
        txtDateOfBirthLabel = (TextView) findViewById(R.id.date_of_birth_label);

        imgCardImage = (ImageView) findViewById(R.id.card_image);
        layoutCardImage = (RelativeLayout) findViewById(R.id.card_image_holder);
        layoutCardImageDefault = (RelativeLayout) findViewById(R.id.card_image_default);
        txtCardSeparator = (TextView) findViewById(R.id.card_separator);

        // Both calls rely on every view and font above already being bound. The watchers installed
        // by the second call drive the card preview and the jumps between date fields.
        setTextViewOptions();
        setActivateClickListener();

        // Logged on every creation of this screen, with an empty parameter bundle.
        sendGoogleAnalyticsReport();
    }

    private void sendGoogleAnalyticsReport() {

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("view_my_cards_dashboard", bundle);
    }

    private void sendCardBalanceActivity() {

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("card_balance", bundle);
    }

    private void sendCardStatementActivity() {

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("card_statement", bundle);
    }

    private void sendAddCardActivity() {

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("add_card", bundle);
    }

    private void sendRemoveCardActivity() {

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("remove_card", bundle);
    }

    //Sets action bar title
    private void setActionBarTitle(String title) {

        // Wraps the title in an HTML font tag so that Html.fromHtml renders it in white.
        actionbar.setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
    }

    //Sets text views fonts
    private void setTextViewOptions() {

        txtCardNumber.setTypeface(tf);
        txtCardExpiryLabel.setTypeface(tf);
        txtCardPan.setTypeface(tf3);
        txtCardExpiryMM.setTypeface(tf);
        txtCardExpiryYY.setTypeface(tf);
        txtDateOfBirthDD.setTypeface(tf);
        txtDateOfBirthMM.setTypeface(tf);
        txtDateOfBirthYYYY.setTypeface(tf);
        txtCardAlias.setTypeface(tf);
        txtDateOfBirthLabel.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf);

    }

    /**
     * Entry point once validation has passed, with the number already stripped of spaces. It
     * stores the number and alias in the fields MakeRequestTask reads, then either submits at once
     * or waits for a PIN.
     */
    public void addCard(String cardNumber, String alias) {

        // Credit card numbers use the CRCARDADD service and every other number CARDACT; the chosen
        // code also tags the failure analytics event.
        if (Utils.isCreditCard(cardNumber)) {

            selectedServiceCode = "CRCARDADD";
        } else {

            selectedServiceCode = "CARDACT";
        }

        this.cardNumber = cardNumber;
        this.cardAlias = alias;

        // A non-empty stored PIN is reused without prompting. An empty one sends the user to
        // PasscodeActivity, and the request then waits for onActivityResult.
        if (!app.getUser_2().getPin().equals("")) {

            pin = app.getUser_2().getPin();
            submitRequest();
        } else {

            showPassCodeDialog();
        }
    }

    //Checks whether alias is already used
    public boolean aliasAlreadyUsed(String alias) {

        boolean used = false;

        // Walks the static list of held accounts and cards kept by DashboardActivity and skips
        // empty maps. The name comparison is exact and case-sensitive, so "Savings" and "savings"
        // count as different names.
        for (HashMap<String, String> cardMap : DashboardActivity.myAccountBalances) {

            if (!cardMap.isEmpty()) {

                if (cardMap.get(User.ACC_NAME_KEY).equals(alias)) {
                    used = true;
                    break;
                }
            }
        }

        return used;
    }

    //Checks whether card is added
    public boolean cardAlreadyAdded(String cardNumber) {

        boolean added = false;

        // Compares against the stored account number key, so the argument must be the digits-only
        // number, as validateAndActivate passes it.
        for (HashMap<String, String> cardMap : DashboardActivity.myAccountBalances) {

            if (!cardMap.isEmpty()) {

                if (cardMap.get(User.ACC_NUM_KEY).equals(cardNumber)) {
                    added = true;
                    break;
                }
            }
        }

        return added;
    }

    /**
     * Handle home button press ... finish the activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitRequest() {

        // When the keypad dialog was built, this closes it before the progress dialog appears.
        // Otherwise passCodeDialog is null and the step is skipped.
        if (passCodeDialog != null) {

            passCodeDialog.dismiss();
        }

        // A fresh task is needed on each call, because an AsyncTask instance can be executed only
        // once; it receives the pin value as it stands now.
        new MakeRequestTask(pin).execute();
    }

    private void sendAnalyticsData(int status) {

        // Only status 1 counts as success. Any other value, including the 4 set when the request
        // throws, logs transaction_failed tagged with the service code.
        if (status == 1) {

            //Send Google Analytics
            sendAddCardActivity();
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("service", selectedServiceCode);
            mFirebaseAnalytics.logEvent("transaction_failed", bundle);
        }
    }


    //Sets number pad click listeners
    private void setPassCodeClickListners() {

        // Each digit holder appends its own digit and the Delete holder removes the last one. Go
        // closes the dialog and submits whatever has been typed; no length check happens here.
        layoutNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(1);
            }
        });

        layoutNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(2);
            }
        });

        layoutNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(3);
            }
        });

        layoutNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(4);
            }
        });

        layoutNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(5);
            }
        });

        layoutNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(6);
            }
        });

        layoutNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(7);
            }
        });

        layoutNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(8);
            }
        });

        layoutNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(9);
            }
        });

        layoutNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                appendNumberToPIN(0);
            }
        });

        layoutNumberDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeNumbeFromPIN();
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                passCodeDialog.dismiss();
                submitRequest();
            }
        });

    }

    //Appends a new number to PIN
    private void appendNumberToPIN(int number) {

        // The pin string and the dots in layoutPinHolder grow together, one character and one dot
        // per tap, which lets removeNumbeFromPIN undo both.
        pin += String.valueOf(number);

        LayoutInflater mInflater = getLayoutInflater();
        // The view is inflated with the holder as parent, for its layout params, but not attached,
        // so it is added explicitly two lines below.
        View pinEntry = mInflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);

        ImageView pinDot = (ImageView) pinEntry.findViewById(R.id.pin_entry);
        pinDot.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(pinEntry);
    }

    //Removes a number from PIN
    private void removeNumbeFromPIN() {

        String tempPIN = pin;
        // Each removal has its own guard, so Delete on an empty PIN does nothing rather than
        // failing in substring or getChildAt.
        if (pin.length() > 0) {

            pin = tempPIN.substring(0, tempPIN.length() - 1);
        }

        if (layoutPinHolder.getChildCount() > 0) {

            // Removing the last child through its parent drops the most recent dot, which matches
            // the character just cut from pin.
            View lastChildView = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) lastChildView.getParent()).removeView(lastChildView);
        }
    }

    //Shows pass code dialog
    private void showPassCodeDialog_bkp() {

        // Clears any digits from an earlier entry. The dot row needs no clearing, because a fresh
        // layout is inflated below.
        resetPin();
        getResources().getInteger(R.integer.down_sample_headline_image_width);

        AlertDialog.Builder builder;
        ContextThemeWrapper context = new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = getLayoutInflater();

        // Inflated without a parent because the dialog supplies the container when setView is
        // applied.
        View layout = inflater.inflate(R.layout.passcode_layout, null);

        txtPhoneNumber = (TextView) layout.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) layout.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) layout.findViewById(R.id.pin_holder);

        txtNumber1 = (TextView) layout.findViewById(R.id.number_1);
        txtNumber2 = (TextView) layout.findViewById(R.id.number_2);
        txtNumber3 = (TextView) layout.findViewById(R.id.number_3);
        txtNumber4 = (TextView) layout.findViewById(R.id.number_4);
        txtNumber5 = (TextView) layout.findViewById(R.id.number_5);
        txtNumber6 = (TextView) layout.findViewById(R.id.number_6);
        txtNumber7 = (TextView) layout.findViewById(R.id.number_7);
        txtNumber8 = (TextView) layout.findViewById(R.id.number_8);
        txtNumber9 = (TextView) layout.findViewById(R.id.number_9);
        txtNumber0 = (TextView) layout.findViewById(R.id.number_0);

        imgNumberDelete = (ImageView) layout.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView) layout.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) layout.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) layout.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) layout.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) layout.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) layout.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) layout.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) layout.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) layout.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) layout.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout) layout.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) layout.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) layout.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) layout.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) layout.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) layout.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) layout.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) layout.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) layout.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) layout.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) layout.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) layout.findViewById(R.id.number_delete_holder);

        btnGo = (Button) layout.findViewById(R.id.go_button);

        // This call must follow the bindings above, because it sets fonts, texts and click
        // listeners on those views.
        setPassCodeViews();
        builder.setView(layout);

        passCodeDialog = builder.create();

        // The window attributes are read and written back unchanged. FLAG_DIM_BEHIND darkens the
        // activity and FLAG_FULLSCREEN hides the status bar while the keypad is open.
        WindowManager.LayoutParams wmlp = passCodeDialog.getWindow()
                .getAttributes();
        passCodeDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(wmlp);
        passCodeDialog.show();
    }

    //Sets PIN input dialog fonts
    private void setPassCodeViews() {

        txtNumber1.setTypeface(tf3);
        txtNumber2.setTypeface(tf3);
        txtNumber3.setTypeface(tf3);
        txtNumber4.setTypeface(tf3);
        txtNumber5.setTypeface(tf3);
        txtNumber6.setTypeface(tf3);
        txtNumber7.setTypeface(tf3);
        txtNumber8.setTypeface(tf3);
        txtNumber9.setTypeface(tf3);
        txtNumber0.setTypeface(tf3);

        txtNumberExtras1.setTypeface(tf);
        txtNumberExtras2.setTypeface(tf);
        txtNumberExtras3.setTypeface(tf);
        txtNumberExtras4.setTypeface(tf);
        txtNumberExtras5.setTypeface(tf);
        txtNumberExtras6.setTypeface(tf);
        txtNumberExtras7.setTypeface(tf);
        txtNumberExtras8.setTypeface(tf);
        txtNumberExtras9.setTypeface(tf);
        txtNumberExtras0.setTypeface(tf);

        txtPhoneNumber.setTypeface(tf);
        txtEnterPinLabel.setTypeface(tf2);

        // Shows the current user's phone number above the PIN dots.
        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
        txtEnterPinLabel.setText("Enter Mobi PIN");

        // The listeners are installed last, once every keypad view has been bound and styled.
        setPassCodeClickListners();
    }

    // Returns the next PIN dot drawable, refilling the stack when it runs out
    private int pinCircleDrawables() {

        // A stack pops the last item pushed first, so a full refill yields dot7, dot1, dot2, dot3,
        // dot4, dot6 in that order. A seventh call finds the stack empty, refills it and starts
        // again at dot7.
        if (stackPinCircleDrawables.isEmpty()) {

            stackPinCircleDrawables.add(R.drawable.dot6);
            stackPinCircleDrawables.add(R.drawable.dot4);
            stackPinCircleDrawables.add(R.drawable.dot3);
            stackPinCircleDrawables.add(R.drawable.dot2);
            stackPinCircleDrawables.add(R.drawable.dot1);
            stackPinCircleDrawables.add(R.drawable.dot7);
        }

        Integer selecteId = stackPinCircleDrawables.pop();
        return selecteId.intValue();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread. The
     * outcome passes from the worker to onPostExecute through the status and statusMessage fields.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Created along with the task, which submitRequest constructs on the UI thread, and bound
         * to this activity.
         */
        private ProgressDialog progressDialog = new ProgressDialog(AddCardActivity.this);
        private String dialogTitle, statusMessage;
        private int status;
        /**
         * The PIN is copied at construction, so the request uses the value held when submitRequest
         * ran.
         */
        private String pin;

        public MakeRequestTask(String pin) {

            this.pin = pin;
        }

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Processing...");
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {

                // The same crypt instance produces the client stamp and is passed on to the
                // request.
                MCrypt crypt = new MCrypt(app, true);
                String microTime = Utils.generateClientStamp(app, crypt);

                // Trimming writes back into the activity's own fields. The card number is sent
                // both as the recipient account and as the card number.
                cardNumber = cardNumber.trim();
                cardAlias = cardAlias.trim();
                recipientAcc = cardNumber;

                // The sender account is the user's default account number from the ACC_NUM_KEY
                // entry. The amount and paymentMethod come from the fields, and the three empty
                // strings are passed as they stand.
                JSONObject jsonObject = ServerCommunication.makeCardServiceRequest(AddCardActivity.this, crypt,
                        app, selectedServiceCode,
                        app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin, recipientAcc, amount, cardNumber, cardAlias, cardExpiry, dateOfBirth,
                        1, microTime, "", "", "", paymentMethod);

                // getInt and getString throw if the response lacks status or message; that lands
                // in the catch below and is reported as a failure.
                status = jsonObject.getInt("status");
                statusMessage = jsonObject.getString("message");
                if (status == 1 && selectedServiceCode.equals("CARDSTAT")) {

                    statusMessage = Utils.formatCardStatement(statusMessage);
                }

            } catch (Exception e) {

                // Status 4 marks a local failure and, not being 1, leads to the failure dialog and
                // the transaction_failed event. The message mentions the connection only when
                // Utils.isOnline reports none.
                status = 4;
                dialogTitle = "Failure";
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                if (!Utils.isOnline(AddCardActivity.this)) {

                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(final Boolean result) {

            try {

                // The isShowing check avoids dismissing a dialog that is no longer on screen
                // before the result is shown.
                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }

                if (status == 1) {

                    // These flags are raised only when the request succeeds: the balances and My
                    // Cards refetch when shown again.
                    BalancesFragment.reloadBalancesOnResume = true;
                    CardsActivity.reloadBalances = true;
                    showResultDialog(true, "Success", statusMessage);
                } else {

                    // Shows the server's message for any status other than 1, or the local text
                    // set in the catch.
                    showResultDialog(false, "Failure", statusMessage);
                }
                // Logged after the dialog is shown, using the same status value that chose it.
                sendAnalyticsData(status);
            } catch (Exception e) {

                // An exception from the dialogs or analytics is only logged, so the activity stays
                // open and no result dialog may appear.
                Log.e(">>>>>", ">>>>>>>exception>>>>");
            }

        }

    }

    //    Format the card string
    private String formatCardNumber(CharSequence s) {

        // Keeps only digits and puts a space before each group of four after the first.
        // "123456789" becomes "1234 5678 9" and "12 34-5" becomes "1234 5"; input with no digits
        // gives an empty string.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                // The count > 0 test stops a space from being put before the very first digit.
                if (count % 4 == 0 && count > 0)
                    builder.append(" ");
                builder.append(s.charAt(i));
                count++;
            }
        }
        return builder.toString();
    }

    // Returns the position just before the digit that follows the given number of digits
    private int cursorAfterDigits(String formatted, int digits) {

        // Counts digits from the left and returns the index of the next digit after that many. In
        // "1234 5678" with digits 4, the space is passed over and the result is 5, in front of the
        // "5". With digits 0 it returns 0, and when no further digit exists it returns the text's
        // length, the end.
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            if (Character.isDigit(formatted.charAt(i))) {
                if (seen == digits)
                    return i;
                seen++;
            }
        }
        return formatted.length();
    }

    //Sets activate card link click listener
    private void setActivateClickListener() {

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                validateAndActivate();
            }
        });

        //Formats the card number in groups of four and mirrors it on the card preview
        txtCardNumber.addTextChangedListener(new TextWatcher() {

            // Set in beforeTextChanged and read in afterTextChanged of the same edit, then reset,
            // so it affects only that one edit.
            private boolean spaceDeleted;

            // Reset the separator colour and update the card preview text
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

//                Set the number separator to white
                txtCardNumberSeparator.setBackgroundResource(android.R.color.white);
//                card representation will reflect in changes of the card
                txtCardPan.setText(txtCardNumber.getText().toString());
            }

            /*
            every time before change takes place, remember whether a space is being deleted
            * */
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // True only when the replaced span is exactly one space, as when backspace hits
                // the gap in "1234 5" (start 4, count 1). Typing replaces an empty span, so it
                // gives false.
                spaceDeleted = " ".equals(s.subSequence(start, start + count).toString());
            }

            // Rebuilds the grouped text on every edit and restores the cursor by counting digits
            // rather than characters, so spaces that are added or removed do not shift it.
            public void afterTextChanged(Editable editable) {

                /*
                after the add, deletion has taken place so get the edittext to be manipulated
                * */
                String str = txtCardNumber.getText().toString();
//                changes view with respect to change in card number
                changeAddCardViews(str);

                if (str.length() == 4 || str.length() == 9) {

                } else if (str.length() > 0) {

                    int end = str.length() - 1;
                }


                // The listener is removed so that the setText below does not fire this watcher
                // again and loop; it is added back at the end.
                txtCardNumber.removeTextChangedListener(this);
                // The selection is read before setText moves it. The digits are counted in
                // editable, which still holds the user's raw text at this point.
                int cursorPosition = txtCardNumber.getSelectionStart();
                int digitsBeforeCursor = 0;
                for (int i = 0; i < cursorPosition; i++) {
                    if (Character.isDigit(editable.charAt(i))) {
                        digitsBeforeCursor++;
                    }
                }
                String withSpaces = formatCardNumber(editable);
                txtCardNumber.setText(withSpaces);
                // Puts the cursor back where the user left it after reformatting. Suppose "1234"
                // is shown and the user types a 5th digit: editable is "12345" with the cursor at
                // 5, after 5 digits, and in the reformatted text "1234 5" the cursor moves to 6,
                // just after the 5th digit.
                txtCardNumber.setSelection(cursorAfterDigits(withSpaces, digitsBeforeCursor));
                // Backspace on the space in "1234 5", with the cursor at 5, leaves "12345" with
                // the cursor at 4. Formatting restores "1234 5" and cursorAfterDigits(…, 4) gives
                // 5; this step moves it back to 4, before the space, so the next backspace removes
                // the "4".
                if (spaceDeleted) {
                    txtCardNumber.setSelection(txtCardNumber.getSelectionStart() - 1);
                    spaceDeleted = false;
                }
                txtCardNumber.addTextChangedListener(this);


            }
        });

        // Editing the name only clears the red error colour that validation may have put on its
        // separator.
        txtCardAlias.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

//                Set name separator to white
                txtCardNameSeparator.setBackgroundResource(android.R.color.white);

            }
        });

        // At two characters focus moves to the year field. The chain continues from year to birth
        // day, birth day to birth month and birth month to birth year. Each watcher's
        // onTextChanged turns its separator back to white, undoing the red that validation sets.
        txtCardExpiryMM.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

                // auto jump to YY text
                if (editable.length() >= 2) {

                    txtCardExpiryYY.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                txtCardExpiryMMSeparator.setBackgroundResource(android.R.color.white);


            }
        });

        // A two-character expiry year sends focus on to the birth day field.
        txtCardExpiryYY.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

                if (editable.length() >= 2) {

                    txtDateOfBirthDD.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                txtCardExpiryYYSeparator.setBackgroundResource(android.R.color.white);

            }
        });

        // A two-character day sends focus on to the birth month field.
        txtDateOfBirthDD.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

                if (editable.length() >= 2) {

                    txtDateOfBirthMM.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                txtDateOfBirthDDSeparator.setBackgroundResource(android.R.color.white);


            }
        });

        // A two-character month sends focus on to the four-digit birth year field.
        txtDateOfBirthMM.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

                if (editable.length() >= 2) {

                    txtDateOfBirthYYYY.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                txtDateOfBirthMMSeparator.setBackgroundResource(android.R.color.white);


            }
        });

        // The birth year ends the chain, so it moves focus nowhere and only clears its separator's
        // error colour.
        txtDateOfBirthYYYY.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                txtDateOfBirthYYYYSeparator.setBackgroundResource(android.R.color.white);


            }
        });


    }

    /**
     * Called from the number watcher with the text as typed, so spaces are stripped before any
     * check.
     */
    private void changeAddCardViews(String cardNumber) {

        String cardNoWithNoSpaces = cardNumber.replace(" ", "");

        // At six digits CardUtils.determineCardImageResource picks the card image and the preview
        // text turns white. Fewer digits bring back the default card and the client-coloured text,
        // so deleting digits undoes the switch.
        if (cardNoWithNoSpaces.length() >= 6) {

            int idCardImage = 0;

            idCardImage = CardUtils.determineCardImageResource(cardNoWithNoSpaces);

            layoutCardImageDefault.setVisibility(View.GONE);
            layoutCardImage.setVisibility(View.VISIBLE);
            imgCardImage.setImageResource(idCardImage);
            txtCardPan.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } else {

            layoutCardImageDefault.setVisibility(View.VISIBLE);
            layoutCardImage.setVisibility(View.GONE);
            txtCardPan.setTextColor(ContextCompat.getColor(this, R.color.client_default_color));
        }

        // The expiry and date of birth rows are shown only while the digits count as a credit
        // card, matching the extra checks in validateAndActivate.
        if (Utils.isCreditCard(cardNoWithNoSpaces)) {

            layoutCardDates1.setVisibility(View.VISIBLE);
            layoutCardDates2.setVisibility(View.VISIBLE);
        } else {

            layoutCardDates1.setVisibility(View.GONE);
            layoutCardDates2.setVisibility(View.GONE);
        }

    }

    //Validates all input
    private void validateAndActivate() {

        String cardNumberFormatted = txtCardNumber.getText().toString().trim();

        ContextThemeWrapper context = new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        String cardAlias, cardExpiryMM, cardExpiryYY, dateOfBirthDD, dateOfBirthMM, dateOfBirthYYYY,
                errorMessage = "";
        cardAlias = txtCardAlias.getText().toString().trim();
        cardExpiryMM = txtCardExpiryMM.getText().toString().trim();
        cardExpiryYY = txtCardExpiryYY.getText().toString().trim();
        dateOfBirthDD = txtDateOfBirthDD.getText().toString().trim();
        dateOfBirthMM = txtDateOfBirthMM.getText().toString().trim();
        dateOfBirthYYYY = txtDateOfBirthYYYY.getText().toString().trim();

        // Spaces are stripped, so "1234 5678" becomes "12345678". This digits-only form is used
        // for every check below and for the request.
        String cardNumber = cardNumberFormatted.replace(" ", "");

        boolean validateSuccess = true, cardAlreadyAdded, aliasAlreadyUsed;

        // Checks run in a fixed order and only the first failure is reported: missing number,
        // missing name, invalid name, invalid number, then each credit card field in turn. The
        // failing field's separator turns red until its watcher clears it.
        if (cardNumber.equals("") || cardAlias.equals("")) {

            validateSuccess = false;

            if (cardNumber.equals("")) {

//                Error message
                txtCardNumberSeparator.setBackgroundResource(R.color.red_text_color);
                errorMessage = "Please enter card number";
            } else {

                txtCardNameSeparator.setBackgroundResource(R.color.red_text_color);
                errorMessage = "Please enter card name";
            }

        } else if (!Utils.isValidName(cardAlias)) {

            validateSuccess = false;
            txtCardNameSeparator.setBackgroundResource(R.color.red_text_color);
            errorMessage = "Please enter a valid name";
        } else if (!Utils.isValidCardNumber(cardNumber)) {

            validateSuccess = false;
            txtCardNumberSeparator.setBackgroundResource(R.color.red_text_color);
            errorMessage = "Please enter a valid card number";
        } else if (Utils.isCreditCard(cardNumber)) {

            // Month and birth day are checked only for presence. The years are checked by exact
            // length: two characters for expiry, four for birth.
            if (cardExpiryMM.equals("")) {

                validateSuccess = false;
                txtCardExpiryMMSeparator.setBackgroundResource(R.color.red_text_color);
                errorMessage = "Please enter card expiry date";
            } else if (cardExpiryYY.length() != 2) {

                validateSuccess = false;
                txtCardExpiryYYSeparator.setBackgroundResource(R.color.red_text_color);
                errorMessage = "Card expiry year invalid";
            } else if (dateOfBirthDD.equals("")) {

                validateSuccess = false;
                txtDateOfBirthDDSeparator.setBackgroundResource(R.color.red_text_color);
                errorMessage = "Please enter your date of birth";
            } else if (dateOfBirthMM.equals("")) {

                validateSuccess = false;
                txtDateOfBirthMMSeparator.setBackgroundResource(R.color.red_text_color);
                errorMessage = "Please enter your date of birth";
            } else if (dateOfBirthYYYY.length() != 4) {

                validateSuccess = false;
                txtDateOfBirthYYYYSeparator.setBackgroundResource(R.color.red_text_color);
                errorMessage = "Date of birth year invalid";
            } else {

                // Month and day are zero-padded to two digits, so an expiry month "3" gives "03"
                // followed by the two-digit year, and birth day "5" with month "9" gives "0509"
                // followed by the year.
                cardExpiry = String.format("%02d", Integer.parseInt(cardExpiryMM)) + cardExpiryYY;
                dateOfBirth = String.format("%02d", Integer.parseInt(dateOfBirthDD)) + String.format("%02d", Integer.parseInt(dateOfBirthMM)) + dateOfBirthYYYY;
            }
        }

        // Duplicates are only checked once all other input is valid
        if (validateSuccess) {

            // Both duplicate checks run against DashboardActivity.myAccountBalances. When both
            // match, the duplicate card is reported rather than the duplicate name.
            cardAlreadyAdded = cardAlreadyAdded(cardNumber);
            aliasAlreadyUsed = aliasAlreadyUsed(cardAlias);

            if (cardAlreadyAdded || aliasAlreadyUsed) {

                validateSuccess = false;

                if (cardAlreadyAdded) {

                    txtCardNumberSeparator.setBackgroundResource(R.color.red_text_color);
                    errorMessage = "Already Added";
                } else {

                    txtCardNameSeparator.setBackgroundResource(R.color.red_text_color);
                    errorMessage = "Name Already Used";
                }
            }
        }

        if (validateSuccess) {

            // addCard receives the digits-only number and the trimmed name; for credit cards
            // cardExpiry and dateOfBirth were already set above.
            addCard(cardNumber, cardAlias);
        } else {

            Toast.makeText(AddCardActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }

    }

    //Refresh UI
    public void reloadActivity() {

        // Restarts this screen from its own launching intent in a new, cleared task, with
        // animations suppressed.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    //Shows result dialog
    private void showResultDialog(boolean success, String title, String summary) {

        AlertDialog.Builder builder;

        // Builds a one-button dialog from the custom dialog_view layout, showing the title and
        // summary given by onPostExecute.
        builder = new AlertDialog.Builder(AddCardActivity.this);

        LayoutInflater inflater = LayoutInflater.from(AddCardActivity.this);

        View layout = inflater.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) layout.findViewById(R.id.title);
        TextView txtSummary = (TextView) layout.findViewById(R.id.summary);
        TextView txtActionOk = (TextView) layout.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) layout.findViewById(R.id.action_cancel);
        RelativeLayout linkActionOk = (RelativeLayout) layout.findViewById(R.id.link_action_ok);
        RelativeLayout linkActionCancel = (RelativeLayout) layout.findViewById(R.id.link_action_cancel);

        txtSummary.setText(summary);
        txtTitle.setText(title);
        txtActionOk.setText("OKAY");
        // INVISIBLE hides the cancel link but keeps its space, so the OK link stays where the
        // layout puts it.
        linkActionCancel.setVisibility(View.INVISIBLE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf);
        txtActionCancel.setTypeface(tf);

        txtSummary.setLineSpacing(0, 1.3f);

        builder.setView(layout);
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();//ALERT DIALOG

        WindowManager.LayoutParams wlp = resultDialog.getWindow()
                .getAttributes();
        // Centres the dialog; the dim flag is then cleared so the form stays undimmed behind it.
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog can also be closed with back or an outside touch. That only dismisses it and
        // never finishes the activity, even after a success.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();

        // These views belong to the inflated layout, so listeners can be attached after show.
        // After a success OK closes the screen; after a failure the user stays on the form with
        // the input kept.
        linkActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resultDialog.dismiss();
                if (success) {

                    finish();
                }
            }
        });

        // Closes the screen regardless of the outcome, although the link itself is hidden above.
        linkActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resultDialog.dismiss();
                finish();
            }
        });

    }

    //Shows pass code dialog
    private void showPassCodeDialog() {

        Intent myInt = new Intent(AddCardActivity.this, PasscodeActivity.class);
        // The request code 522 is the one onActivityResult matches to pick up the entered PIN.
        startActivityForResult(myInt, 522);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results for request 522 are handled. A cancelled result or an empty PIN leaves the
        // form as it is and sends nothing.
        if (requestCode == 522) {

            // The application reference is fetched again if it is null, before tempPin is read
            // from it.
            if (app == null) {

                app = (MyApplication) this.getApplication();
            }

            if (resultCode == RESULT_OK) {

                if (app != null) {

                    // The PIN entered in PasscodeActivity comes back through the application's
                    // tempPin rather than through the result intent.
                    if (app.getTempPin() != null) {

                        if (app.getTempPin().length() > 0) {

                            onPinEntered(app.getTempPin());
                        }
                    }
                }
            }
        }
    }

    //Processes entered PIN
    public void onPinEntered(String pin) {

        // The new PIN replaces any earlier value before submitRequest hands it to a new
        // MakeRequestTask.
        this.pin = pin;
        submitRequest();
    }

    //Resets entered PIN
    private void resetPin() {

        // Clears the PIN before the keypad dialog is built, so appendNumberToPIN starts from an
        // empty string.
        pin = "";
    }

}
