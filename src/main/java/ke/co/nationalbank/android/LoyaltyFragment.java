/*
 * Shows the logged-in user's loyalty points balance and redeemed total, lets the user enroll in
 * the loyalty scheme, and opens the redeem-by-airtime, cash and bill-payment screens.
 * onActivityCreated binds views and preferences, then initializeFragment sets serviceCode to
 * "LPBAL" and either reuses the user's cached PIN or launches PasscodeActivity, whose result
 * returns through onActivityResult and onPinEntered. The fields serviceCode and pin are shared by
 * all of these callbacks, so serviceCode must be set before any PIN prompt, because the code that
 * runs after the PIN branches on it. A successful FetchLoyaltyProfileTask parses a
 * "points*redeemed" string into the balance views and then starts FetchOffersTask, which loads
 * loyaltyOffers and inflates one row per offer into the footer. Enrollment uses the same PIN path
 * with serviceCode "LENR" and EnrollTask.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.animations.SpeedScrollListener;
import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Registered as a swipe-refresh listener, so a pull-to-refresh goes through onRefresh and reruns
 * the whole initializeFragment flow.
 */
public class LoyaltyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The keypad label fields, together with the keypad layout, button and PIN holder fields
     * below, are assigned only in showPassCodeDialog_bkp and stay null until it runs.
     */
    private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5;
    private TextView txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0;
    private TextView txtOffersHeader, txtPhoneNumber, txtEnterPinLabel;
    private TextView txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5;
    private TextView txtNumberExtras6, txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtNumberExtras0;
    private TextView txtProfileName, txtMobileNumber, txtRedeemedPointsBalance, txtPointsBalance, txtPointsLabel, txtRedeemedPointsLabel;
    private TextView txtRedeemAirtimeLabel1, txtRedeemAirtimeLabel2, txtRedeemCashLabel1,
            txtRedeemCashLabel2, txtRedeemPayBill, txtRedeemMore, txtEnroll;
    private LinearLayout layoutPoints, linkRedeemMore, layoutRedeemLinks;
    private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5;
    private LinearLayout layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0;
    private LinearLayout layoutNumberDelete, layoutGo;
    private LinearLayout layoutFooter, layoutPinHolder;
    private RelativeLayout linkEnroll, linkRedeemPayBill, linkRedeemCash, linkRedeemAirtime;
    private ImageView imgNumberDelete;
    private BezelImageView imgProfile;
    private Typeface tf, tf2, tf3, tfThin;
    private Button btnGo;
    private SpeedScrollListener listener;
    private MyApplication app;
    /**
     * Holds either "LPBAL" (fetch balance) or "LENR" (enroll). btnGo, onPinEntered and
     * onActivityResult branch on it to decide which request follows a PIN entry.
     */
    private String serviceCode;
    /**
     * Starts empty and is filled from the user's cached PIN, from PasscodeActivity's temp PIN, or
     * digit by digit from the keypad. fetchPointsBalance refuses to proceed while it is empty.
     */
    private String pin = "";
    private SharedPreferences settings;
    /**
     * A single editor is created in onActivityCreated and later committed from
     * FetchLoyaltyProfileTask's background thread to store the enrolled flag.
     */
    private SharedPreferences.Editor editor;
    /**
     * resultDialog is overwritten by each of the three dialog builders, and their button listeners
     * dismiss whatever dialog the field holds when they fire. passCodeDialog is built only by the
     * keypad dialog, so it may still be null when other code uses it.
     */
    private AlertDialog passCodeDialog, resultDialog;
    private AppConfigs appConfigs;
    private DecimalFormat formatter;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Filled on FetchOffersTask's background thread and read in its onPostExecute to build the
     * footer rows.
     */
    protected ArrayList<LoyaltyOffer> loyaltyOffers = new ArrayList<LoyaltyOffer>();
    /**
     * Supplies one drawable id per PIN dot. pinCircleDrawables refills it with six ids whenever it
     * runs empty.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    /**
     * Tags the PasscodeActivity launch so that onActivityResult only reacts to its own result.
     */
    private static final int FETCH_SIMBA_POINTS_REQUEST_CODE = 522;
    /**
     * Stays -1 until displayLoyaltyPoints parses a balance. The redeem-cash listener passes on
     * whatever value is held at the moment of the tap.
     */
    private long points = -1;
    private long redeemedPoints = -1;

    /**
     * Takes no arguments. All state is loaded later from the application object and shared
     * preferences.
     */
    public static LoyaltyFragment create() {
        LoyaltyFragment fragment = new LoyaltyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four fonts are loaded from assets once per fragment instance. This needs the
        // fragment to be attached, because getActivity() supplies the asset manager.
        tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.loyalty, container, false);

        //offers list layout
        txtOffersHeader = (TextView) rootView.findViewById(R.id.offers_header);
        layoutFooter = (LinearLayout) rootView.findViewById(R.id.loyalty_footer);

        //initialize the views
        imgProfile = (BezelImageView) rootView.findViewById(R.id.profile_image);
        txtProfileName = (TextView) rootView.findViewById(R.id.profile_name);
        txtMobileNumber = (TextView) rootView.findViewById(R.id.mobile_number);
        txtRedeemedPointsBalance = (TextView) rootView.findViewById(R.id.redeemed_points);

        txtPointsBalance = (TextView) rootView.findViewById(R.id.my_points);
        txtPointsLabel = (TextView) rootView.findViewById(R.id.points_label);
        txtRedeemedPointsLabel = (TextView) rootView.findViewById(R.id.redeemed_points_label);
        layoutPoints = (LinearLayout) rootView.findViewById(R.id.points_layout);
        linkEnroll = (RelativeLayout) rootView.findViewById(R.id.link_enroll);

        linkRedeemCash = (RelativeLayout) rootView.findViewById(R.id.link_redeem_cash);
        linkRedeemAirtime = (RelativeLayout) rootView.findViewById(R.id.link_redeem_airtime);
        linkRedeemPayBill = (RelativeLayout) rootView.findViewById(R.id.link_redeem_pay_bill);
        linkRedeemMore = (LinearLayout) rootView.findViewById(R.id.link_redeem_more);
        layoutRedeemLinks = (LinearLayout) rootView.findViewById(R.id.redeem_links);
        txtRedeemAirtimeLabel1 = (TextView) rootView.findViewById(R.id.link_redeem_airtime_text_summary);
        txtRedeemAirtimeLabel2 = (TextView) rootView.findViewById(R.id.link_redeem_airtime_text);
        txtRedeemCashLabel1 = (TextView) rootView.findViewById(R.id.link_redeem_cash_text_summary);
        txtRedeemCashLabel2 = (TextView) rootView.findViewById(R.id.link_redeem_cash_text);
        txtRedeemPayBill = (TextView) rootView.findViewById(R.id.label_redeem_pay_bill);
        txtRedeemMore = (TextView) rootView.findViewById(R.id.label_redeem_more);
        txtEnroll = (TextView) rootView.findViewById(R.id.link_enroll_label);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters here. app, appConfigs and settings must be assigned before
        // setProfileAccountView and initializeFragment read them, and setTextViewOptions depends
        // on the views found in onCreateView.
        super.onActivityCreated(savedInstanceState);
        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        //listeners
        listener = new SpeedScrollListener();
        //application
        app = (MyApplication) getActivity().getApplication();
        // appConfigs supplies the redeem rates that displayLoyaltyPoints reads.
        appConfigs = UserUtils.initializeAppConfigs(getActivity());
        //shared preferences
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        // One editor is kept for the fragment's lifetime and reused for every later preference
        // write.
        editor = settings.edit();

        formatter = Utils.getNumberFormatter();

        setTextViewOptions();
        setProfileAccountView();
        setClickListeners();
        // FetchLoyaltyProfileTask persists this flag after a status-1 response, so a user who was
        // enrolled before sees no enroll link even before the balance arrives.
        if (settings.getBoolean("PS_ENROLLED_ON_LOYALTY", false)) {
            linkEnroll.setVisibility(View.GONE);
        }
        // Starts loading straight away. initializeFragment returns early if the user is not logged
        // in.
        initializeFragment();
    }

    /**
     * A non-empty cached PIN triggers an immediate fetch. An empty one opens PasscodeActivity
     * instead, and the fetch then continues from onActivityResult once the user enters a PIN.
     */
    private void initializeFetchPointsBalance() {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            fetchPointsBalance();
        } else {
            showPassCodeDialog();
        }
    }

    private void initializeFragment() {
        // A user who is not logged in only gets the not-activated dialog, and no request is sent.
        if (!app.getUser_2().isUserLoggedIn()) {
            Utils.showNotActivatedDialog(getActivity());
            return;
        }
        // serviceCode is reset to "LPBAL" here on every init or refresh, even if a previous
        // enrollment left it at "LENR".
        serviceCode = "LPBAL";
        initializeFetchPointsBalance();
    }

    /**
     * Opens the portal through an ACTION_VIEW intent. Any exception from startActivity is caught
     * and shown as a toast instead of crashing the fragment.
     */
    private void openLoyaltyPortal() {
        Log.i(">>>>>>>>>>>>", ">>>>>>>>>>>>>>>>clicked here");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bank.example"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening link.", Toast.LENGTH_LONG).show();
        }
    }

    private void setClickListeners() {
        linkEnroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.getUser_2().isUserLoggedIn()) {
                    Utils.showNotActivatedDialog(getActivity());
                    return;
                }
                // Setting "LENR" before the dialog routes a later PIN result to loyaltyEnroll
                // instead of a balance fetch.
                serviceCode = "LENR";
                showLoyaltyEnrollDialog();
            }
        });

        linkRedeemAirtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The airtime screen is configured through static fields rather than intent
                // extras. They are reset here so a previous recipient and client stamp do not
                // carry over into a points-funded purchase.
                AirtimeFragment.payViaSimbaPoints = true;
                AirtimeFragment.clientStamp = "";
                AirtimeFragment.selectedRecipientAcc = "";
                AirtimeFragment.selectedRecipientName = "";
                AirtimeFragment.selectedRecipientPhotoUri = "";
                AirtimeFragment.recipientSelected = false;
                Intent intent = new Intent(getActivity(), AirtimeActivity.class);
                startActivity(intent);
            }
        });

        linkRedeemCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current balance is handed to the cash screen through a static field. If no
                // balance has been parsed yet, it is still -1.
                RedeemCashFragment.customerSimbaPoints = points;
                Intent intent = new Intent(getActivity(), RedeemCashActivity.class);
                startActivity(intent);
            }
        });

        linkRedeemPayBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with airtime, the biller flow is configured through static fields: points
                // payment on, all biller accounts to be fetched fresh, and back navigation not
                // sent to home.
                InitializeBillersActivity.payViaSimbaPoints = true;
                BillPaymentFragment.clientStamp = "";
                InitializeBillersActivity.billerAccountsAlreadyFetched = false;
                InitializeBillersActivity.openHomeOnBackPressed = false;
                InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
                Intent intent = new Intent(getActivity(), InitializeBillersActivity.class);
                startActivity(intent);
            }
        });

        linkRedeemMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoyaltyPortal();
            }
        });

    }

    /**
     * An empty PIN stops the request with a toast. Dismissing passCodeDialog is null-guarded
     * because the keypad dialog may never have been built.
     */
    private void fetchPointsBalance() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
            return;
        }

        if (passCodeDialog != null) {
            passCodeDialog.dismiss();
        }
        fetchLoyaltyProfile();
    }

    /**
     * The profile image is decoded at 200x200 only when a URL is stored, and its padding is
     * cleared so the bitmap fills the bezel. A user still on User.DEFAULT_USER_NAME gets a blank
     * name and a hidden mobile number.
     */
    private void setProfileAccountView() {
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            final Bitmap profImage = Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), 200, 200);
            imgProfile.setImageBitmap(profImage);
            imgProfile.setPadding(0, 0, 0, 0);
        }
        if (!app.getUser_2().getName().equals(User.DEFAULT_USER_NAME)) {
            txtProfileName.setText(app.getUser_2().getName());
            txtMobileNumber.setText(app.getUser_2().getPhoneNumber());
            txtMobileNumber.setVisibility(View.VISIBLE);
        } else {
            txtProfileName.setText("");
            txtMobileNumber.setVisibility(View.GONE);
        }
    }

    private void setTextViewOptions() {
        txtPointsBalance.setTypeface(tf);
        txtRedeemedPointsBalance.setTypeface(tf);
        txtPointsLabel.setTypeface(tfThin);
        txtRedeemedPointsLabel.setTypeface(tfThin);
        txtProfileName.setTypeface(tf);
        txtMobileNumber.setTypeface(tf);
        txtOffersHeader.setTypeface(tf2);
        txtRedeemAirtimeLabel1.setTypeface(tf);
        txtRedeemAirtimeLabel2.setTypeface(tf);
        txtRedeemCashLabel1.setTypeface(tf);
        txtRedeemCashLabel2.setTypeface(tf);
        txtRedeemPayBill.setTypeface(tf2);
        txtRedeemMore.setTypeface(tf);
        txtEnroll.setTypeface(tf);
        // Letter spacing is in ems, so 0.2 adds a fifth of the text size between characters on
        // these two labels.
        txtRedeemAirtimeLabel2.setLetterSpacing((float) 0.2);
        txtRedeemCashLabel2.setLetterSpacing((float) 0.2);
    }


    @Override
    public void onResume() {
        super.onResume();
        // app is re-fetched if null so that later callbacks reading it do not fail after the
        // fragment is recreated.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    /**
     * Each digit holder appends its digit, and delete removes the last one. Go dismisses the
     * keypad and then runs the request that matches serviceCode; any other value does nothing.
     */
    private void setPassCodeClickListners() {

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
            public void onClick(View v) {
                passCodeDialog.dismiss();
                if (serviceCode.equals("LPBAL")) {
                    fetchPointsBalance();
                } else if (serviceCode.equals("LENR")) {
                    loyaltyEnroll();
                }
            }
        });
    }

    /**
     * Each digit appends one character to pin and adds one dot view, so pin length and dot count
     * grow together. For example, pressing 4 then 2 gives pin "42" and two dots drawn with dot7
     * and then dot1.
     */
    private void appendNumberToPIN(int number) {
        pin = pin + String.valueOf(number);
        View pinEntryView = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinEntry = (ImageView) pinEntryView.findViewById(R.id.pin_entry);
        imgPinEntry.setImageResource(pinCircleDrawables());

        layoutPinHolder.addView(pinEntryView);
    }

    /**
     * Both the string and the dot row are guarded by their own length checks, so delete on an
     * empty entry does nothing. The popped drawable is not pushed back, so the next dot keeps
     * advancing through the color sequence.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }

        if (layoutPinHolder.getChildCount() > 0) {
            int totalChilds = layoutPinHolder.getChildCount();
            View childView = layoutPinHolder.getChildAt(totalChilds - 1);
            ((ViewManager) childView.getParent()).removeView(childView);
        }
    }

    /**
     * Builds the in-fragment keypad dialog: clears pin, inflates passcode_layout, binds every
     * digit, label and button field, styles them and wires their listeners through
     * setPassCodeViews, then shows the dialog.
     */
    private void showPassCodeDialog_bkp() {

        resetPin();
        int imgHeadlineWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) view.findViewById(R.id.enter_pin_label);

        layoutPinHolder = (LinearLayout) view.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView) view.findViewById(R.id.number_1);
        txtNumber2 = (TextView) view.findViewById(R.id.number_2);
        txtNumber3 = (TextView) view.findViewById(R.id.number_3);
        txtNumber4 = (TextView) view.findViewById(R.id.number_4);
        txtNumber5 = (TextView) view.findViewById(R.id.number_5);
        txtNumber6 = (TextView) view.findViewById(R.id.number_6);
        txtNumber7 = (TextView) view.findViewById(R.id.number_7);
        txtNumber8 = (TextView) view.findViewById(R.id.number_8);
        txtNumber9 = (TextView) view.findViewById(R.id.number_9);
        txtNumber0 = (TextView) view.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) view.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView) view.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) view.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) view.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) view.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) view.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) view.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) view.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) view.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) view.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) view.findViewById(R.id.number_extras_0);


        layoutNumber1 = (LinearLayout) view.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) view.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) view.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) view.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) view.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) view.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) view.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) view.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) view.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) view.findViewById(R.id.go_holder);

        layoutNumber0 = (LinearLayout) view.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) view.findViewById(R.id.number_delete_holder);

        btnGo = (Button) view.findViewById(R.id.go_button);

        setPassCodeViews();

        builder.setView(view);
        passCodeDialog = builder.create();
        // The window attributes are read and written back unchanged. The only real changes are the
        // added dim and fullscreen flags.
        WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(lp);
        passCodeDialog.show();
    }

    /**
     * Dereferences every keypad field, so it must run after showPassCodeDialog_bkp has looked them
     * up. It finishes by wiring the keypad click listeners.
     */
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
        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
        txtEnterPinLabel.setText(Utils.getEnterPinLabel(app));
        txtPhoneNumber.setText("Check Loan Status");

        setPassCodeClickListners();
    }

    /**
     * A Stack pops the last id pushed, so a freshly filled stack returns dot7, dot1, dot2, dot3,
     * dot4 and dot6 in that order. The seventh dot triggers a refill and restarts at dot7.
     */
    private int pinCircleDrawables() {
        if (stackPinCircleDrawables.isEmpty()) {
            stackPinCircleDrawables.add(R.drawable.dot6);
            stackPinCircleDrawables.add(R.drawable.dot4);
            stackPinCircleDrawables.add(R.drawable.dot3);
            stackPinCircleDrawables.add(R.drawable.dot2);
            stackPinCircleDrawables.add(R.drawable.dot1);
            stackPinCircleDrawables.add(R.drawable.dot7);
        }

        return stackPinCircleDrawables.pop();
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
     * instead of queuing behind them on the default serial executor.
     */
    private void fetchLoyaltyProfile() {
        new FetchLoyaltyProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called only from FetchLoyaltyProfileTask's success branch, so offers load after the balance
     * is shown.
     */
    private void fetchOffers() {
        new FetchOffersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * split takes a regex, which is why the asterisk is escaped. For example, "123*17421" gives
     * points 123 and redeemedPoints 17421, displayed as "123" and "17,421" with the default
     * locale's grouping.
     */
    private void displayLoyaltyPoints(String pointsString) {
        DecimalFormat formatter = new DecimalFormat("#,###");

        // expected format: "<points>*<redeemed points>"
        String points_[] = pointsString.split("\\*");
        // Two or more parts count as success, and any parts beyond the second are ignored. Input
        // with no asterisk, including an empty string, yields one part and shows the enroll link.
        if (points_.length > 1) { //Success
            // parseLong throws on non-numeric parts. The exception reaches the catch in
            // FetchLoyaltyProfileTask.onPostExecute, so fetchOffers is then skipped.
            points = Long.parseLong(points_[0]);
            redeemedPoints = Long.parseLong(points_[1]);

            txtPointsBalance.setText(String.format("%,d", points));
            txtRedeemedPointsBalance.setText(String.format("%,d", redeemedPoints));
            double airtimeRedeemRate = appConfigs.getRedeemAirtimeRate();
            double payBillRedeemRate = appConfigs.getRedeemPayBillRate();

            layoutPoints.setVisibility(View.VISIBLE);
            linkEnroll.setVisibility(View.GONE);
            // The redeem links appear only when the balance is above zero, so a zero balance shows
            // the totals but no redeem options.
            if (points > 0) {
                layoutRedeemLinks.setVisibility(View.VISIBLE);
            } else {
                layoutRedeemLinks.setVisibility(View.GONE);
            }
            // A redeemed total of zero hides its figure.
            if (redeemedPoints > 0) {
                txtRedeemedPointsBalance.setVisibility(View.VISIBLE);
            } else {
                txtRedeemedPointsBalance.setVisibility(View.GONE);
            }
        } else { //Failed - enroll
            layoutPoints.setVisibility(View.GONE);
            linkEnroll.setVisibility(View.VISIBLE);
            layoutRedeemLinks.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the enroll confirmation dialog. ENROLL only proceeds when the terms checkbox is
     * ticked, then dismisses the dialog and goes through initiateLoyaltyEnroll for the PIN.
     * CANCEL, a back press or a tap outside just closes it.
     */
    private void showLoyaltyEnrollDialog() {
        String msg = "Enroll using mobile number " + app.getUser_2().getPhoneNumber();
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_register, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView summary = (TextView) view.findViewById(R.id.summary);
        TextView actionOK = (TextView) view.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) view.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = (CheckBox) view.findViewById(R.id.checkbox_terms);

        // The message is passed through the app's HTML styling helper rather than set as plain
        // text.
        summary.setText(MyApplication.getStyledTextFromHtml(msg));
        //set the title and text for OK and Cancel links
        title.setText("Enroll for Simba Points");
        actionOK.setText("ENROLL");
        actionCancel.setText("CANCEL");
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        actionOK.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
        chkTerms.setTypeface(tf);
        summary.setLineSpacing(0f, 1.3f);

        builder.setView(view);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        //click listener for the OK button
        actionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chkTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                resultDialog.dismiss();
                initiateLoyaltyEnroll();
            }
        });
        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        // The checkbox text is replaced after show(). This works because the dialog holds a
        // reference to the same checkbox view.
        resultDialog.show();

        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append("I agree to ");
        spanTxt.append("Terms and Conditions");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opening the terms unticks the box, so the user has to tick it again before
                // ENROLL proceeds.
                chkTerms.setChecked(false);

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bank.example"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        }, spanTxt.length() - "Terms and Conditions".length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)), spanTxt.length() - "Terms and Conditions".length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(spanTxt);
        // LinkMovementMethod is what routes touches on the text to the ClickableSpan. Without it,
        // the span would not respond to taps.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Mirrors initializeFetchPointsBalance. A cached PIN enrolls immediately, otherwise
     * PasscodeActivity is launched and the result reaches loyaltyEnroll because serviceCode is
     * "LENR".
     */
    private void initiateLoyaltyEnroll() {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            loyaltyEnroll();
        } else {
            showPassCodeDialog();
        }
    }

    private void loyaltyEnroll() {
        new EnrollTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the enrollment request off the main thread. The outcome is carried in status and
     * serverStatusMessage rather than in the task's return value. status stays 0 if the request or
     * parsing throws, which shows the "Oops" dialog.
     */
    private class EnrollTask extends AsyncTask<String, Void, Boolean> {
        String serverStatusMessage;
        ProgressDialog progressAlertDialog;
        int status;

        EnrollTask() {
            // The progress dialog is built in the constructor, so the task must be created on the
            // UI thread while the fragment is attached.
            progressAlertDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressAlertDialog.setMessage("Registering...");
            progressAlertDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String UUID = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);

                // The request carries the installation id, the IMSI, the user's phone number
                // (passed twice), the entered pin and the dialing code, along with an MCrypt
                // instance built from app.
                JSONObject json_results = ServerCommunication.loyaltyEnroll(getActivity(), new MCrypt(app, true), app, 1, "LENR", UUID, IMSI, app.getUser_2().getPhoneNumber(), pin, app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode());
                status = json_results.getInt("status");
                // If "message" is missing, the JSONException catch replaces it with a generic
                // text, but a status read before that point is kept.
                serverStatusMessage = json_results.getString("message");

            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                serverStatusMessage = "An error occurred during processing of your request";

            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                serverStatusMessage = "An error occurred during processing of your request";

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                serverStatusMessage = "An error occurred during processing of your request";
            }
            // onPostExecute ignores the returned value.
            return null;

        }

        @Override
        protected void onPostExecute(Boolean fail) {
            try {
                progressAlertDialog.dismiss();
                Bundle params = new Bundle();
                // Only status 1 counts as success. Any other value, including the default 0 left
                // after an exception, shows the server or error message in an "Oops" dialog and
                // logs a failure event tagged with serviceCode.
                if (status == 1) {
                    showResultDialog("Success", serverStatusMessage, "Okay");
                    mFirebaseAnalytics.logEvent("opened_multiple_bills_screen", params);
                } else {
                    showResultDialog("Oops", serverStatusMessage, "Okay");
                    params.putString("service", serviceCode);
                    mFirebaseAnalytics.logEvent("transaction_failed", params);
                }

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP10>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                Toast.makeText(app, serverStatusMessage, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Fetches the loyalty profile with the current pin. On status 1 it persists the enrolled flag,
     * shows the parsed balance, chains the offers fetch and caches the pin. A 404 leads to a
     * profile reset, and any other status shows the enroll link and a retry dialog.
     */
    private class FetchLoyaltyProfileTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog progressDialog;
        String serverStatusMessage;
        String unclearMessage = ""; //e.g. 123*17421
        int status;

        FetchLoyaltyProfileTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String UUID = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);

                JSONObject json_results = ServerCommunication.fetchLoyaltyProfile(getActivity(), new MCrypt(app, true), app, UUID, IMSI, app.getUser_2().getPhoneNumber(), pin, app.getUser_2().getDialingCode());
                // status is assigned before the two strings are read. If "message" or
                // "status_desc" is missing, status can stay 1 while unclearMessage stays "".
                // displayLoyaltyPoints then treats that as not enrolled, and the enrolled flag is
                // not written.
                status = json_results.getInt("status");
                serverStatusMessage = json_results.getString("message");
                unclearMessage = json_results.getString("status_desc");

                if (status == 1) { //success - loyalty profile fetched
                    // The flag persists only on a complete status-1 response. onActivityCreated
                    // reads it on the next visit to hide the enroll link.
                    editor.putBoolean("PS_ENROLLED_ON_LOYALTY", true);
                    // commit() writes synchronously, which is acceptable here because this runs on
                    // the background thread.
                    editor.commit();
                }
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred";
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred";
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean fail) {
            try {
                // The dialog is dismissed only if still showing, so a dialog that is already gone
                // is not dismissed twice.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Bundle params = new Bundle();
                // 404 is treated as an unknown user and triggers the profile reset dialog instead
                // of the retry dialog.
                if (status == 404) { //User doesn't exist
                    Utils.showProfileResetDialog(getActivity());
                } else if (status == 1) { //success - loyalty statement fetched
                    // The balance is displayed before fetchOffers starts. If parsing throws, the
                    // catch below skips both the offers fetch and the PIN caching.
                    displayLoyaltyPoints(unclearMessage);
                    fetchOffers();
                    mFirebaseAnalytics.logEvent("opened_multiple_bills_screen", params);
                } else {
                    // Any status other than 1 or 404, including the default 0 after a network or
                    // JSON error, hides the balance, offers enrollment and lets the user retry or
                    // leave.
                    layoutPoints.setVisibility(View.GONE);
                    linkEnroll.setVisibility(View.VISIBLE);
                    showResultDialog_Retry("Oops", serverStatusMessage);
                    params.putString("service", serviceCode);
                    mFirebaseAnalytics.logEvent("transaction_failed", params);
                }

                //Reset the pin timer for every successful transaction
                if (status == 1) {
                    // The pin is cached only after success, so a later visit or retry skips the
                    // passcode screen. startResetPinTimer is restarted each time this happens.
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();
                }

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");

            }
        }
    }

    /**
     * The retry dialog cannot be cancelled by a back press or an outside tap, so the user must
     * pick one of its two buttons. RETRY runs initializeFetchPointsBalance again, which prompts
     * for a PIN because a failed fetch never cached one. CANCEL closes the host activity.
     */
    private void showResultDialog_Retry(String title, String msg) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView txtDialogTitle = (TextView) view.findViewById(R.id.title);
        TextView txtDialogSummary = (TextView) view.findViewById(R.id.summary);
        TextView actionOK = (TextView) view.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) view.findViewById(R.id.action_cancel);
        txtDialogSummary.setText(MyApplication.getStyledTextFromHtml(msg));
        txtDialogTitle.setText(title);
        actionOK.setText("RETRY");
        actionCancel.setText("CANCEL");
        txtDialogTitle.setTypeface(tf2);
        txtDialogSummary.setTypeface(tf);
        actionOK.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
        txtDialogSummary.setLineSpacing(0f, 1.3f);

        builder.setView(view);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        //click listener for the OK button

        actionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                initializeFetchPointsBalance();
            }
        });
        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });
        resultDialog.show();
    }


    /**
     * A single-button result dialog: the cancel action is hidden, and OK, a back press or an
     * outside tap just closes it.
     */
    private void showResultDialog(String title, String msg, String actionOKText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView txtDialogTitle = (TextView) view.findViewById(R.id.title);
        TextView txtDialogSummary = (TextView) view.findViewById(R.id.summary);
        TextView actionOK = (TextView) view.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) view.findViewById(R.id.action_cancel);
        txtDialogSummary.setText(MyApplication.getStyledTextFromHtml(msg));
        txtDialogTitle.setText(title);
        actionOK.setText(actionOKText);
        actionCancel.setVisibility(View.GONE);
        txtDialogTitle.setTypeface(tf2);
        txtDialogSummary.setTypeface(tf);
        actionOK.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
        txtDialogSummary.setLineSpacing(0f, 1.3f);

        builder.setView(view);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        //click listener for the OK button

        actionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }


    /**
     * Loads loyalty offers for the user's phone number into loyaltyOffers, then renders one footer
     * row per offer. It runs only after a successful profile fetch.
     */
    private class FetchOffersTask extends AsyncTask<String, Void, Boolean> {

        ProgressDialog progressDialog;
        String serverStatusMessage;
        int status;

        FetchOffersTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String UUID = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);

                JSONObject json_results = ServerCommunication.fetchLoyaltyOffers(getActivity(), app, app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode());
                status = json_results.getInt("status");
                serverStatusMessage = json_results.getString("message");

                if (status == 1) { //fetched offers
                    // The list is cleared only once a status-1 response arrives. A failed fetch
                    // keeps the previously loaded offers, and onPostExecute renders those again.
                    loyaltyOffers.clear();
                    JSONArray jsonArray = json_results.getJSONArray("offers"); //get the offers array
                    // The array is walked backwards, so the last JSON element becomes the first
                    // offer, and each offer keeps its original array index as its id. For three
                    // offers, the list holds indices 2, 1 and 0 in that order.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) { // iterate through the elements of the array i.e. promos
                        //get each json object from the array
                        JSONObject json_promo = jsonArray.getJSONObject(i);
                        // Offer fields are read by numeric string keys. Any missing key throws
                        // JSONException, which leaves only the offers added before it in the list.
                        String promo_name = json_promo.getString("2");
                        String promo_short_desc = json_promo.getString("3");
                        String promo_long_desc = json_promo.getString("4");
                        String promo_image_url = json_promo.getString("5");
                        String promo_end_date = json_promo.getString("7");
                        double promo_points = json_promo.getDouble("8");
                        LoyaltyOffer loyaltyOffer = new LoyaltyOffer(i, promo_name, promo_short_desc, promo_long_desc, promo_image_url, "", promo_end_date, promo_points);
                        loyaltyOffers.add(loyaltyOffer);
                    }
                }
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred while fetching offers";
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred while fetching offers";
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred while fetching offers";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean fail) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!loyaltyOffers.isEmpty()) {
                    txtOffersHeader.setVisibility(View.VISIBLE);
                    layoutFooter.setVisibility(View.VISIBLE);
                    // The adapter is used only as a view factory. Each row is built with a null
                    // convertView and added straight into the LinearLayout, so no views are
                    // recycled.
                    LoyaltyOfferAdapter adapter = new LoyaltyOfferAdapter(getActivity(), listener, app, loyaltyOffers);
                    // Existing rows are removed first, so reloading offers replaces the rows
                    // instead of appending duplicates.
                    layoutFooter.removeAllViews();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        layoutFooter.addView(adapter.getView(i, null, layoutFooter));
                    }
                } else {
                    // With no offers, both the header and the footer are hidden rather than left
                    // empty.
                    txtOffersHeader.setVisibility(View.GONE);
                    layoutFooter.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
        }
    }

    @Override
    public void onRefresh() {
        initializeFragment();
    }

    /**
     * The PIN is collected in PasscodeActivity, and its result is matched in onActivityResult by
     * FETCH_SIMBA_POINTS_REQUEST_CODE. The slide animation is applied to the host activity's
     * transition.
     */
    private void showPassCodeDialog() {
        Intent passwordIntent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(passwordIntent, FETCH_SIMBA_POINTS_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FETCH_SIMBA_POINTS_REQUEST_CODE) {
            //get the mobile app pointer
            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }

            // The entered PIN is read from app.getTempPin(), not from the result intent. It is
            // used only with RESULT_OK and a non-empty value.
            if (resultCode == Activity.RESULT_OK && app != null && app.getTempPin() != null && app.getTempPin().length() > 0) { //users entered pin
                onPinEntered(app.getTempPin());
            } else if (serviceCode.equals("LPBAL")) { //user canceled - different from isUserLoggedIn().equals(false)
                getActivity().finish();
            }
        }
    }


    /**
     * Stores the PIN and branches on serviceCode exactly as the keypad's Go button does. A
     * serviceCode other than "LPBAL" or "LENR" leaves the pin set and sends nothing.
     */
    public void onPinEntered(String enteredPin) {
        pin = enteredPin;

        if (serviceCode.equals("LPBAL")) {
            fetchPointsBalance();
        } else if (serviceCode.equals("LENR")) {
            loyaltyEnroll();
        }

    }

    /**
     * Called when the keypad dialog opens, so digits always start from an empty PIN.
     */
    private void resetPin() {
        pin = "";
    }

}
