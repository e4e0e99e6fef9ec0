/*
 * Runs an account dashboard screen. Once the activity exists, it refreshes the shared application
 * object on a background thread, styles its views, and either reuses a PIN already held on the
 * user object or launches a passcode activity to collect one. With a PIN it posts a
 * customer-position request, parses the JSON reply into the public static mkAccount and period
 * list, and fills the balance, loan and profile views. The serviceCode field decides which request
 * a newly entered PIN starts: MKPOS loads the dashboard, MKCSD opens the statement screen and
 * MKTSTSO stops a standing order. Deposit, withdraw, loan and standing-order choices open other
 * activities, passing their inputs through static fields that are set just before each
 * startActivity call.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

public class MKFragment extends Fragment {

    /**
     * Selects the action a PIN completes. onPinEntered and the Go button branch only on MKPOS,
     * MKCSD and MKTSTSO, and any other value makes them start nothing. The statement and stop
     * paths overwrite it and nothing resets it when they finish, so it keeps the last value set
     * until onActivityCreated runs again.
     */
    private String serviceCode = "MKPOS";
    /**
     * Digits of the PIN for the current request. It is empty until filled from the user object,
     * the passcode activity or the inline keypad. It is sent with each server call and copied back
     * to the user object when a call returns status 1.
     */
    private String pin = "";
    /**
     * Set by the options dialog just before initiateStopStandingOrderRequest and sent with the
     * stop request. It holds 0 until a choice is made.
     */
    private int standingOrderType;

    /**
     * Public static flag checked in onResume. When set, it is cleared and the whole initialization
     * reruns, so another screen can set it to make this dashboard reload when the user returns.
     */
    public static boolean reloadFragment;

    private BezelImageView imgProfile;
    private ImageView imgNumberDelete, linkSummaryImage;
    /**
     * Keypad views of the inline passcode dialog. Only showPassCodeDialog_bkp assigns them, so
     * setPassCodeClickListners and the digit handlers need that method to have run first.
     */
    private LinearLayout layoutNumber0, layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5,
            layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutGo, layoutNumberDelete, layoutPinHolder, layoutMK, layoutLoanHolder;

    private TextView txtNumber0, txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5,
            txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtPhoneNumber, txtEnterPinLabel, txtNumberExtras0,
            txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4,
            txtNumberExtras5, txtNumberExtras6, txtNumberExtras7, txtNumberExtras8, txtNumberExtras9;

    private Button btnGo;

    private Typeface tf, tf3, tf2;

    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private int downSampleImageWidth;

    /**
     * Dashboard views bound in onCreateView and filled by renderViews once a profile fetch
     * succeeds.
     */
    private TextView txtMobileNumber,txtMkAccountAmount, txtMkAccountProfile, txtLoanAmount, txtDueDate, linkSummaryLabel, txtLoanStatus, txtLinkLoanAction, txtLinkMkAccDeposit, txtLinkMkAccWithdraw;
    private RelativeLayout linkLoanAction, linkMkAccDeposit, linkMkAccWithdraw;

    /**
     * resultDialog is reused by the retry dialog, the stop-result dialog and the standing-order
     * options dialog. Each click handler dismisses whatever the field holds at click time, so
     * opening one dialog drops the reference to the previous one.
     */
    private AlertDialog resultDialog, passCodeDialog;

    /**
     * Drawables for the PIN dots, popped one per digit. Removing a digit does not push its
     * drawable back. The stack refills with the same six when empty, so the seventh digit shows
     * the same dot as the first.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();

    /**
     * Public static account snapshot, rebuilt by each fetch that returns status 1. renderViews and
     * the loan link read it, and it stays null until the first successful fetch finishes.
     */
    public static MkAccount mkAccount;
    public static ArrayList<HashMap<String, String>> mkLoanPeriodsMap = new ArrayList<HashMap<String, String>>();
    /**
     * Static, so it outlives this fragment and is shared by every instance. Each entry maps
     * Configs.DURATION_MAP_ID_KEY and DURATION_MAP_LABEL_KEY to the strings from the reply.
     */
    public static ArrayList<HashMap<String, String>> mkStandingOrderPeriodsMap = new ArrayList<HashMap<String, String>>();

    /**
     * Used only to display the credit limit. Balances and loan amounts are shown without passing
     * through it.
     */
    private DecimalFormat formatter;

    /**
     * Set by formatMkLoanAmount: true when the current loan is due today, overdue, or due within
     * five days, and false otherwise. It keeps its previous value when there is no current loan or
     * the due date fails to parse.
     */
    public static boolean alertCustomerToPayLoan;
    /**
     * Created in onActivityCreated, so sendFirebaseAnalyticsReport must not run before then.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Takes no arguments. The fragment reads all its input from the application object and static
     * fields, not from a Bundle.
     */
    public static MKFragment create() {
        MKFragment mkFragment = new MKFragment();
        return mkFragment;
    }

    /**
     * Loads the three typefaces once per fragment: tf is light, tf2 regular and tf3 medium. Every
     * setTypeface call in this class picks one of them by that mapping.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Only looks views up. Text, typefaces and listeners are attached later in initializeTasks,
     * after the background refresh, so the views do nothing until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.mk_layout, container, false);

        imgProfile = (BezelImageView) viewGroup.findViewById(R.id.profile_image);

        linkSummaryImage = (ImageView) viewGroup.findViewById(R.id.image_acc_summary);

        layoutMK = (LinearLayout) viewGroup.findViewById(R.id.mk_holder);

        linkSummaryLabel = (TextView) viewGroup.findViewById(R.id.link_statement_link);
        txtLoanStatus = (TextView) viewGroup.findViewById(R.id.loan_status);
        txtLoanAmount = (TextView) viewGroup.findViewById(R.id.loan_amount);
        txtDueDate = (TextView) viewGroup.findViewById(R.id.due_date);
        linkLoanAction = (RelativeLayout) viewGroup.findViewById(R.id.loan_action);
        txtLinkLoanAction = (TextView) viewGroup.findViewById(R.id.title_loan_action);

        txtMobileNumber = (TextView) viewGroup.findViewById(R.id.mobile_number);
        txtMkAccountAmount = (TextView) viewGroup.findViewById(R.id.mk_account_amount);

        linkMkAccDeposit = (RelativeLayout) viewGroup.findViewById(R.id.link_deposit);
        linkMkAccWithdraw = (RelativeLayout) viewGroup.findViewById(R.id.link_withdraw);
        txtLinkMkAccDeposit = (TextView)viewGroup.findViewById(R.id.link_deposit_text);
        txtLinkMkAccWithdraw = (TextView)viewGroup.findViewById(R.id.link_withdraw_text);

        txtMkAccountProfile = (TextView) viewGroup.findViewById(R.id.profile_name);


        return  viewGroup;
    }

    /**
     * The application object, preferences and number formatter must be in place before
     * initializeFragment, because the task's completion path uses app and formatter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Resets the action to the dashboard load whenever the activity is created again for this
        // instance.
        serviceCode = "MKPOS";
        app = (MyApplication)getActivity().getApplication();
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        formatter = Utils.getNumberFormatter();
        initializeFragment();
    }

    /**
     * Uses the thread pool executor so the refresh runs alongside other AsyncTasks instead of
     * waiting in the serial queue. It is called at start, from onResume when reloadFragment is
     * set, and from the RETRY button of the error dialog.
     */
    private void initializeFragment(){
        InitializeFragmentTask initializeFragmentTask = new InitializeFragmentTask();
        initializeFragmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread after the refresh. Views are styled before initializeFragmentViews,
     * because that call may start the fetch whose completion fills them.
     */
    private void initializeTasks(){
        setTextViewOptions();
        setProfileAccountView();
        initializeFragmentViews();
        setClickListeners();
        // Gives the deposit and withdraw links the same minimum width, taken from the wider one.
        // For example, withdraw at 180 and deposit at 240 pixels sets withdraw's minimum to 240. A
        // view not yet laid out reports 0, which then contributes a minimum of 0.
        if(linkMkAccWithdraw.getWidth() < linkMkAccDeposit.getWidth()){
            linkMkAccWithdraw.setMinimumWidth(linkMkAccDeposit.getWidth());
        } else {
            linkMkAccDeposit.setMinimumWidth(linkMkAccWithdraw.getWidth());
        }
    }


    /**
     * An empty PIN on the user object means none is held. In that case the passcode activity opens
     * and the load continues in onActivityResult; otherwise the held PIN is reused and the fetch
     * starts at once.
     */
    private void initializeFragmentViews() {
        if(!app.getUser_2().getPin().equals("")){
            pin = app.getUser_2().getPin();
            submitRequest();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * Sets the action before deciding, because a PIN returned from the passcode activity is routed
     * by serviceCode in onPinEntered.
     */
    private void initiateStopStandingOrderRequest() {
        serviceCode = "MKTSTSO";
        if(!app.getUser_2().getPin().equals("")){
            pin = app.getUser_2().getPin();
            stopStandingOrder();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * Same pattern for the statement. The click listeners also set MKCSD before calling this, and
     * the value is set again here.
     */
    private void initiateMkAccountStatementRequest() {
        serviceCode = "MKCSD";
        if(!app.getUser_2().getPin().equals("")){
            pin = app.getUser_2().getPin();
            fetchMkAccountStatement();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * The summary image, the summary label and the balance amount all open the statement. Deposit
     * and withdraw open the services activity after setting MkServicesFragment.serviceCode to
     * MKM2B or MKB2M. That static field is the only way the choice reaches the next screen; the
     * Intent carries nothing.
     */
    private void setClickListeners() {
        linkSummaryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceCode = "MKCSD";
                initiateMkAccountStatementRequest();
            }
        });

        linkSummaryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceCode = "MKCSD";
                initiateMkAccountStatementRequest();
            }
        });

        txtMkAccountAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceCode = "MKCSD";
                initiateMkAccountStatementRequest();
            }
        });

        linkMkAccDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MkServicesFragment.serviceCode = "MKM2B";
                Intent intent = new Intent(getActivity(), MkServicesActivity.class);
                startActivity(intent);
            }
        });

        linkMkAccWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MkServicesFragment.serviceCode = "MKB2M";
                Intent intent = new Intent(getActivity(), MkServicesActivity.class);
                startActivity(intent);
            }
        });
        // Chooses MKLPS when the account has a current loan and MKLRS otherwise. mkAccount must
        // already hold a fetched snapshot, because this check dereferences it.
        linkLoanAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MKFragment.mkAccount.getCurrentLoan() != null){
                    MkServicesFragment.serviceCode = "MKLPS";
                } else {
                    MkServicesFragment.serviceCode = "MKLRS";
                }
                Intent intent = new Intent(getActivity(), MkServicesActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * An empty PIN only shows a toast and leaves the dashboard unloaded. Otherwise it closes the
     * inline keypad dialog, if one was built, before starting the profile fetch.
     */
    private void submitRequest(){
        if(pin.equals("")){
            Toast.makeText(getActivity(),"Please enter pin", Toast.LENGTH_LONG).show();
        } else {
            if (passCodeDialog != null) {
                passCodeDialog.dismiss();
            }
            fetchMkCustomerProfile();
        }
    }

    /**
     * Leaves the view as inflated when no image URL is stored. Otherwise it removes the padding so
     * the 200 by 200 bitmap fills the frame.
     */
    private void setProfileAccountView() {
        if(!app.getUser_2().getUserImageUrl().equals("")){
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), 200, 200));
            imgProfile.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * For txtLinkLoanAction the later call wins, so the action link ends up in the light face tf.
     */
    private void setTextViewOptions(){
        linkSummaryLabel.setTypeface(tf);
        txtLoanStatus.setTypeface(tf);
        txtLoanAmount.setTypeface(tf);
        txtDueDate.setTypeface(tf2);
        txtMobileNumber.setTypeface(tf);
        txtMkAccountAmount.setTypeface(tf);
        txtMkAccountProfile.setTypeface(tf);
        txtLinkLoanAction.setTypeface(tf2);
        txtDueDate.setTypeface(tf2);
        txtLinkLoanAction.setTypeface(tf);
        txtLinkMkAccDeposit.setTypeface(tf);
        txtLinkMkAccWithdraw.setTypeface(tf);
    }

    /**
     * Reacquires the application object if it is missing. The reload runs once per setting of
     * reloadFragment, because the flag is cleared before initializeFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(app == null){
            app = (MyApplication)getActivity().getApplication();
        }
        if (MKFragment.reloadFragment) {
            MKFragment.reloadFragment = false;
            initializeFragment();
        }
    }

    /**
     * Wires the inline keypad: digits append, delete removes the last digit, and Go dismisses the
     * dialog and dispatches on serviceCode the same way onPinEntered does.
     */
    private void setPassCodeClickListners(){
        layoutNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(1);
            }
        });

        layoutNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(2);
            }
        });

        layoutNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(3);
            }
        });

        layoutNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(4);
            }
        });

        layoutNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(5);
            }
        });

        layoutNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(6);
            }
        });


        layoutNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(7);
            }
        });

        layoutNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(8);
            }
        });

        layoutNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(9);
            }
        });

        layoutNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(0);
            }
        });

        layoutNumberDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNumbeFromPIN();
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
                // With a serviceCode other than these three, Go closes the dialog and starts
                // nothing.
                if(serviceCode.equals("MKPOS")){
                    submitRequest();
                } else if(serviceCode.equals("MKCSD")){
                    fetchMkAccountStatement();
                } else if(serviceCode.equals("MKTSTSO")){
                    stopStandingOrder();
                }
            }
        });
    }

    /**
     * Keeps pin and the dot row in step, with one character and one dot view per key press. For
     * example, pressing 4 then 7 gives pin "47" and two dots; on a fresh stack the first is drawn
     * with dot7 and the second with dot1.
     */
    private void appendNumberToPIN(int number){
        pin += String.valueOf(number);
        View viwPin = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinEntry = (ImageView)viwPin.findViewById(R.id.pin_entry);
        imgPinEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(viwPin);
    }

    /**
     * Each half checks for empty first, so pressing delete with nothing entered changes nothing.
     */
    private void removeNumbeFromPIN(){
        if(pin.length() > 0){
            pin = pin.substring(0, pin.length()-1);
        }
        int countChildViews = layoutPinHolder.getChildCount();
        if(countChildViews > 0){
            View view = layoutPinHolder.getChildAt(countChildViews - 1);
            // The parent here is layoutPinHolder, the view the dots were added to.
            ViewManager vwManager = (ViewManager)view.getParent();
            vwManager.removeView(view);
        }
    }

    /**
     * Builds the inline keypad dialog. It clears the PIN, inflates the passcode layout under a
     * Holo light dialog theme, and binds every keypad field. It then styles and wires those fields
     * and shows the dialog full screen with the background dimmed.
     */
    private void showPassCodeDialog_bkp(){
        resetPin();
        int logoImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(cw);
        View layout = getActivity().getLayoutInflater().inflate( R.layout.passcode_layout, null);

        txtPhoneNumber = (TextView)layout.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView)layout.findViewById(R.id.enter_pin_label);

        layoutPinHolder = (LinearLayout)layout.findViewById(R.id.pin_holder);

        txtNumber1 = (TextView)layout.findViewById(R.id.number_1);
        txtNumber2 = (TextView)layout.findViewById(R.id.number_2);
        txtNumber3 = (TextView)layout.findViewById(R.id.number_3);
        txtNumber4 = (TextView)layout.findViewById(R.id.number_4);
        txtNumber5 = (TextView)layout.findViewById(R.id.number_5);
        txtNumber6 = (TextView)layout.findViewById(R.id.number_6);
        txtNumber7 = (TextView)layout.findViewById(R.id.number_7);
        txtNumber8 = (TextView)layout.findViewById(R.id.number_8);
        txtNumber9 = (TextView)layout.findViewById(R.id.number_9);
        txtNumber0 = (TextView)layout.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView)layout.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView)layout.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView)layout.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView)layout.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView)layout.findViewById(R.id.number_extras_4);
        txtNumberExtras5= (TextView)layout.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView)layout.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView)layout.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView)layout.findViewById(R.id.number_extras_8);
        txtNumberExtras9= (TextView)layout.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView)layout.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout)layout.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout)layout.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout)layout.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout)layout.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout)layout.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout)layout.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout)layout.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout)layout.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout)layout.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout)layout.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout)layout.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout)layout.findViewById(R.id.number_delete_holder);

        btnGo = (Button)layout.findViewById(R.id.go_button);

        setPassCodeViews();

        dialogBuilder.setView(layout);
        passCodeDialog = dialogBuilder.create();
        WindowManager.LayoutParams wlp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(wlp);
        passCodeDialog.show();
    }

    /**
     * Digits use the medium face and their extra labels the light face. The phone number is
     * written first and then replaced by the fixed text, so the fixed text is what shows. The
     * listeners are attached last, once every keypad field is bound.
     */
    private void setPassCodeViews(){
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
     * Refills before popping, so pop never runs on an empty stack and never throws
     * EmptyStackException.
     */
    private int pinCircleDrawables(){
        if(stackPinCircleDrawables.isEmpty()){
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
     * Shows a Loading dialog and refreshes the application object off the main thread through
     * UserUtils.refreshApplicationObject. Back on the main thread, it dismisses the dialog and
     * calls initializeTasks. The result is always null and is not read.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog initializeProgressDialog;

        public InitializeFragmentTask(){
            // Built when the task is constructed, since the dialog needs the activity as its
            // context.
            initializeProgressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute(){
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }
        protected void onPostExecute(Boolean unused) {
            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }
                // Any exception from initializeTasks, such as a null activity after the fragment
                // has detached, is caught here, and the screen stays as it was.
                initializeTasks();
            }catch (Exception e){

            }
        }
    }

    /**
     * Posts the customer-position request with the PIN. On status 1 it rebuilds the static account
     * snapshot, the standing-order periods and the loan list. status and statusMessage carry the
     * outcome from the worker thread to onPostExecute.
     */
    private class FetchMkCustomerProfileTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        private int status;
        private String statusMessage;

        public FetchMkCustomerProfileTask(){
            progressDialog = new ProgressDialog(getActivity());
        }

        protected void onPreExecute(){
            progressDialog.setMessage("Loading...");
            // Touching outside the loading dialog does not dismiss it, so the user waits for the
            // reply.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {
            try {
                String installationId = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);
                MCrypt mcrypt = new MCrypt(app, true);
                // Sends the installation id, the IMSI, the user's phone number and dialing code,
                // and the PIN. The MCrypt instance is passed to ServerCommunication for the
                // exchange.
                JSONObject jsonResponse = ServerCommunication.fetchCustomerPosition(getActivity(), mcrypt, app, installationId, IMSI, app.getUser_2().getPhoneNumber(), pin, app.getUser_2().getDialingCode());

                // A missing status or message key throws JSONException, which ends in the status 0
                // branch below.
                status = jsonResponse.getInt("status");
                statusMessage = jsonResponse.getString("message");

                if(status == 1) {
                    String custmerMkAccountBalance, customerCreditLimit, customerOpenDate, customerMaturityDate;

                    JSONObject mkAccMapJsonObject = jsonResponse.getJSONObject("mkaccmap");
                    JSONArray mkLoanPeroidsJsonArray = jsonResponse.getJSONArray("mkloanperiods");
                    // The periods the standing-order screen offers (its duration list reads this map).
                    mkStandingOrderPeriodsMap.clear();
                    for (int i = 0; i < mkLoanPeroidsJsonArray.length(); i++) {
                        JSONObject period = mkLoanPeroidsJsonArray.getJSONObject(i);
                        HashMap<String, String> periodMap = new HashMap<String, String>();
                        periodMap.put(Configs.DURATION_MAP_ID_KEY, period.getString(Configs.DURATION_MAP_ID_KEY));
                        periodMap.put(Configs.DURATION_MAP_LABEL_KEY, period.getString(Configs.DURATION_MAP_LABEL_KEY));
                        mkStandingOrderPeriodsMap.add(periodMap);
                    }


                    // Both values are read as strings. The credit limit must then parse as a plain
                    // double: "50000" gives 50000.0, while "50,000" throws NumberFormatException,
                    // which the generic handler turns into status 0.
                    custmerMkAccountBalance = mkAccMapJsonObject.getString(MkUtils.CUSTOMER_MK_ACCOUNT_BALANCE_KEY);
                    customerCreditLimit = mkAccMapJsonObject.getString(MkUtils.CUSTOMER_MK_CREDIT_LIMIT_KEY);

                    double creditLimitAmount = Double.parseDouble(customerCreditLimit);

                    // Savings fields default to empty strings, so the account always receives a
                    // value even when the reply has no savings arrays. Only the first element of
                    // each array is read.
                    String fixedSavingAccBalance = "";
                    String targetSavingAccBalance = "";
                    String targetSavingAccAmount = "";
                    String targetSavingAccMaturityDate = "";
                    if(jsonResponse.has("mkfixedsavingaccs")) {
                        JSONArray mkFixedSavingAccsJsonArray = jsonResponse.getJSONArray("mkfixedsavingaccs");
                        if(mkFixedSavingAccsJsonArray.length() > 0) {
                            JSONObject mkFixedSavingAccJsonObject = mkFixedSavingAccsJsonArray.getJSONObject(0);
                            fixedSavingAccBalance = mkFixedSavingAccJsonObject.getString(MkUtils.CUSTOMER_MK_BALANCE_KEY);
                        }
                    }
                    if(jsonResponse.has("mktargetsavingaccs")){
                        JSONArray mkTargetSavingAccsJsonArray = jsonResponse.getJSONArray("mktargetsavingaccs");
                        if(mkTargetSavingAccsJsonArray.length() > 0) {
                            JSONObject mkTargetSavingAccJsonObject = mkTargetSavingAccsJsonArray.getJSONObject(0);
                            targetSavingAccBalance = mkTargetSavingAccJsonObject.getString(MkUtils.CUSTOMER_MK_BALANCE_KEY);
                            targetSavingAccAmount = mkTargetSavingAccJsonObject.getString(MkUtils.CUSTOMER_MK_AMOUNT_KEY);
                            targetSavingAccMaturityDate = mkTargetSavingAccJsonObject.getString(MkUtils.CUSTOMER_MK_MATURITY_DATE_KEY);
                        }
                    }
                    mkAccount = new MkAccount(custmerMkAccountBalance, creditLimitAmount);
                    mkAccount.setFixedSavingBalance(fixedSavingAccBalance);
                    mkAccount.setTargetSavingBalance(targetSavingAccBalance);
                    mkAccount.setTargetSavingAmount(targetSavingAccAmount);
                    mkAccount.setTargetSavingMaturityDate(targetSavingAccMaturityDate);


                    // Every loan is added to the list. currentMkLoan ends as the last loan, in
                    // reply order, whose cleaned balance is above zero: with balances 0, 1200 and
                    // 300 it is the third. If no balance is positive it stays null, and
                    // renderViews shows the credit limit instead.
                    MkLoan currentMkLoan = null;
                    ArrayList<MkLoan> mkLoansList = new ArrayList<MkLoan>();
                    if(jsonResponse.has("mkloans")) {
                        JSONArray mkLoansJsonArray = jsonResponse.getJSONArray("mkloans");
                        for (int i = 0; i < mkLoansJsonArray.length(); i++) {
                            JSONObject mkLoan = mkLoansJsonArray.getJSONObject(i);

                            customerOpenDate = mkLoan.getString(MkUtils.CUSTOMER_MK_OPEN_DATE_KEY);
                            customerMaturityDate = mkLoan.getString(MkUtils.CUSTOMER_MK_MATURITY_DATE_KEY);
                            String loanAmount = mkLoan.getString(MkUtils.CUSTOMER_MK_BALANCE_KEY);

                            // cleanAmountString prepares the text before parsing. MkLoan receives
                            // the raw string in both of its first two arguments.
                            double loanAccountBalance = Double.parseDouble(Utils.cleanAmountString(loanAmount));
                            MkLoan mkLoanObject = new MkLoan(loanAmount, loanAmount, customerOpenDate, customerMaturityDate);
                            if (loanAccountBalance > 0) {
                                currentMkLoan = mkLoanObject;
                            }
                            mkLoansList.add(mkLoanObject);
                        }
                        // The current loan and the list are set only when the reply has an mkloans
                        // key.
                        mkAccount.setCurrentLoan(currentMkLoan);
                        mkAccount.setMkLoans(mkLoansList);
                    }


                }
            } catch (JSONException e){
                // Each handler sets status 0 and a generic message, which onPostExecute shows in
                // the dialog with RETRY. Work done before the failure, such as rebuilding the
                // period list, is not rolled back.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                status = 0;
                statusMessage = "An error occurred";
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                status = 0;
                statusMessage = "An error occurred";
            }catch (Exception e){
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                status = 0;
                statusMessage = "An error occurred";
            }
            return null;
        }
        /**
         * Status 404 opens the profile reset dialog, 1 renders the dashboard, and any other value
         * shows the retry dialog with the server's message. Only status 1 stores the PIN on the
         * user object and starts the reset timer, so later requests skip the passcode screen while
         * that PIN stays set.
         */
        protected void onPostExecute(Boolean result) {
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                if(status == 404) {
                    Utils.showProfileResetDialog(getActivity());
                } else if(status == 1) {
                    renderViews();
                }
                else {
                    showFailedToFetchMyActivityResultDialog("Sorry", statusMessage);
                }

                if (status == 1){
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
        }
    }

    /**
     * Uses the thread pool executor, as initializeFragment does.
     */
    private void fetchMkCustomerProfile(){
        FetchMkCustomerProfileTask fetchMkCustomerProfileTask = new FetchMkCustomerProfileTask();
        fetchMkCustomerProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Works on the due date rather than an amount. Besides the label it returns, it colours the
     * due-date text and the loan action link, sets the link's border, and sets
     * alertCustomerToPayLoan.
     */
    public String formatMkLoanAmount(String currentMkLoanDueDate) {
        // Builds the due date label; the input is returned unchanged if it cannot be parsed
        String dueDate = currentMkLoanDueDate;
        // The current time is read once, so the whole comparison uses a single instant.
        Date date1 = new Date();

        try{
            //get loan due date
            Date latestLoanDueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(currentMkLoanDueDate);
            Date cuurentDate = date1;

            Calendar latestLoan = Calendar.getInstance();
            latestLoan.setTime(latestLoanDueDate);
            long loanDueDateInMilliSeconds = latestLoan.getTimeInMillis();
            Calendar current = Calendar.getInstance();
            current.setTime(cuurentDate);
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
            current.set(Calendar.MILLISECOND, 0);
            long currentDateInMilliSeconds = current.getTimeInMillis();
            long difference = loanDueDateInMilliSeconds - currentDateInMilliSeconds;
            // Both dates are at local midnight, so the gap is a whole number of days, give or take
            // an hour across a daylight-saving change, which rounding absorbs. On the due day the
            // result is 0 ("TODAY"); the day before it is 1; the day after it is -1.
            difference = Math.round(difference / (1000d * 60 * 60 * 24));

            //get difference in days
            int diffInDays = (int) difference;

            // The comparison order matters: zero, then negative, then one to five, then everything
            // later.
            if(diffInDays == 0) {
                alertCustomerToPayLoan = true;
                dueDate = "TODAY";
                txtDueDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
                txtLinkLoanAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
                linkLoanAction.setBackgroundResource(R.drawable.rectangle_with_green_border);
            }
            else if(diffInDays < 0){
                alertCustomerToPayLoan = true;
                if(diffInDays == -1){
                    dueDate = "OVERDUE BY 1 DAY";
                } else {
                    dueDate = "OVERDUE BY "+ Math.abs(diffInDays) +" DAYS";
                }
                txtDueDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.mk_loan_due_red_color));
                txtLinkLoanAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.mk_loan_due_red_color));
                linkLoanAction.setBackgroundResource(R.drawable.rectangle_with_red_border);
            } else if(diffInDays <= 5){
                alertCustomerToPayLoan = true;
                if(diffInDays == 1) {
                    dueDate = diffInDays+" DAY TO DUE DATE";
                } else {
                    dueDate = diffInDays+" DAYS TO DUE DATE";
                }
                txtDueDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
                txtLinkLoanAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
                linkLoanAction.setBackgroundResource(R.drawable.rectangle_with_green_border);
            } else {
                alertCustomerToPayLoan = false;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // Short month name and day, upper-cased. renderViews puts "DUE ON " in front of
                // it.
                dueDate = DateFormat.format("MMM dd", latestLoanDueDate.getTime()).toString().toUpperCase();
                txtDueDate.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
                txtLinkLoanAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
                linkLoanAction.setBackgroundResource(R.drawable.rectangle_with_green_border);
            }
        }catch(ParseException e){
            // On a parse failure no colour, border or alert flag is changed.
            Log.i(">>>>>", ">>>>>>>>>");
        }
        return dueDate;
    }


    /**
     * Shows the dashboard block and fills it from mkAccount, which must be non-null. With a
     * current loan it shows the loan balance, a due label and REPAY; otherwise it shows the
     * formatted credit limit as CREDIT SCORE and BORROW, with the due date hidden.
     */
    private void renderViews(){
        layoutMK.setVisibility(View.VISIBLE);
        if(mkAccount.getCurrentLoan() != null){
            txtLoanAmount.setText(Utils.getDefaultCurrency(app)+" "+mkAccount.getCurrentLoan().getLoanBalance());
            // formatMkLoanAmount runs here for its colours and alert flag as well as its text.
            txtDueDate.setText("DUE ON " + formatMkLoanAmount(mkAccount.getCurrentLoan().getDueDate()));
            txtLoanStatus.setText(Utils.getLoanStatusLabel(mkAccount.getCurrentLoan().getDueDate()));
            txtLinkLoanAction.setText("REPAY");
            txtDueDate.setVisibility(View.VISIBLE);
        } else {
            // The no-loan branch restores the green border and default colours that an earlier
            // render with an overdue loan may have turned red.
            txtLoanAmount.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(mkAccount.getCreditLimit()));
            txtLoanStatus.setText("CREDIT SCORE");
            txtDueDate.setVisibility(View.GONE);
            txtLinkLoanAction.setText("BORROW");
            linkLoanAction.setBackgroundResource(R.drawable.rectangle_with_green_border);
            txtLoanAmount.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
            txtLinkLoanAction.setTextColor(ContextCompat.getColor(getActivity(), R.color.client_default_color));
        }
        txtMkAccountAmount.setText(Utils.getDefaultCurrency(app)+" "+mkAccount.getAccountBalance());
        txtMkAccountProfile.setText(app.getUser_2().getName().toUpperCase());
        txtMobileNumber.setText(app.getUser_2().getPhoneNumber());
    }


    /**
     * RETRY reruns the whole initialization, including the refresh and the PIN check, and CANCEL
     * finishes the host activity. Back or a touch outside dismisses the dialog without doing
     * either. The summary is rendered from HTML, so markup in the server message is styled.
     */
    private void showFailedToFetchMyActivityResultDialog(String title, String summary) {
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder resultsDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_view_results, null);

        TextView dialogTitle = (TextView)dialogLayout.findViewById(R.id.title);
        TextView dialogSummary = (TextView)dialogLayout.findViewById(R.id.summary);
        TextView actionOK = (TextView)dialogLayout.findViewById(R.id.action_ok);
        TextView actionCancle = (TextView)dialogLayout.findViewById(R.id.action_cancel);

        dialogSummary.setText(MyApplication.getStyledTextFromHtml(summary));
        dialogTitle.setText(title);
        actionOK.setText("RETRY");
        actionCancle.setText("CANCEL");
        dialogTitle.setTypeface(tf2);
        dialogSummary.setTypeface(tf);
        actionOK.setTypeface(tf3);
        actionCancle.setTypeface(tf3);
        dialogSummary.setLineSpacing(0, (float) 1.3);
        resultsDialog.setView(dialogLayout);

        resultDialog = resultsDialog.create();
        Window window =resultDialog.getWindow();
        WindowManager.LayoutParams wlp =resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        actionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                initializeFragment();
            }
        });

        actionCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                getActivity().finish();
            }
        });
        resultDialog.show();
    }

    /**
     * Sends the stop request with serviceCode, the PIN and standingOrderType, then shows a plain
     * OK dialog titled Success or Failure with the server's message. A thrown exception sets
     * status 4; like every status other than 1, it counts as failure.
     */
    private class StopStandingOrderTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        private int status;
        private String statusMessage, dialogTitle;

        public StopStandingOrderTask(){
            progressDialog = new ProgressDialog(getActivity());
        }

        protected void onPreExecute(){
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {

            JSONObject jsonResponse;
            try {

                String installationId = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);
                MCrypt mcrypt = new MCrypt(app, true);
                // serviceCode is read on the worker thread when the task runs, which on the stop
                // path is MKTSTSO, set by initiateStopStandingOrderRequest.
                jsonResponse = ServerCommunication.stopStandingOrder(getActivity(), mcrypt, app, serviceCode, installationId, IMSI, app.getUser_2().getPhoneNumber(), pin, standingOrderType);

                status = jsonResponse.getInt("status");
                statusMessage = jsonResponse.getString("message");
                if(status == 1) {
                    dialogTitle = "Success";
                } else {
                    dialogTitle = "Failure";
                }
            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                status = 4;
                statusMessage = "An error occurred";
                dialogTitle = "Failure";
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                status = 4;
                statusMessage = "An error occurred";
                dialogTitle = "Failure";
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                status = 4;
                statusMessage = "An error occurred";
                dialogTitle = "Failure";
            }
            return null;
        }
        /**
         * Hides the soft keyboard before showing the result. As with the profile fetch, it stores
         * the PIN and starts the reset timer only on status 1.
         */
        protected void onPostExecute(Boolean result) {
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                hideKeyboard();
                resultDialog = new AlertDialog.Builder(getActivity()).create();
                resultDialog.setTitle(dialogTitle);
                resultDialog.setMessage(statusMessage);
                resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resultDialog.dismiss();
                    }
                });
                resultDialog.show();
                if (status == 1){
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();
                }
            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
        }
    }

    /**
     * Passes the PIN to the statement screen through its static field before starting it; this
     * class makes no statement request of its own.
     */
    private void fetchMkAccountStatement(){
        MkAccountStatementFragment.pin = pin;
        Intent statementIntent = new Intent(getActivity(), MkAccountStatementActivity.class);
        startActivity(statementIntent);
    }

    /**
     * Uses the thread pool executor, like the other tasks here.
     */
    private void stopStandingOrder(){
        StopStandingOrderTask stopStandingOrderTask = new StopStandingOrderTask();
        stopStandingOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Does nothing when no view has focus. Otherwise it hides the keyboard for that view's window
     * and clears its focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    /**
     * The parameter hides the serviceCode field and is read only for the title and the branch in
     * each option. With MKTSTSO the choice is stored in standingOrderType and the stop request
     * starts, asking for a PIN if none is held. Any other code opens the standing-orders activity,
     * with the type passed through MkStandingOrdersFragment's static field.
     */
    public void showMkStandingOrderOptionsDialog(final String serviceCode){
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_view_mk_standing_order, null);

        TextView dialogTitle = (TextView)dialogLayout.findViewById(R.id.title);
        TextView linkTextMpesaToMk = (TextView)dialogLayout.findViewById(R.id.link_text_standing_order_option_1);
        TextView linkTextMpesaToTarget = (TextView)dialogLayout.findViewById(R.id.link_text_standing_order_option_2);
        TextView linkTextMkToTarget = (TextView)dialogLayout.findViewById(R.id.link_text_standing_order_option_3);

        LinearLayout linkMpesaToMk = (LinearLayout)dialogLayout.findViewById(R.id.link_standing_order_option_1);
        LinearLayout linkMpesaToTarget = (LinearLayout)dialogLayout.findViewById(R.id.link_standing_order_option_2);
        LinearLayout linkMkToTarget= (LinearLayout)dialogLayout.findViewById(R.id.link_standing_order_option_3);


        linkTextMpesaToMk.setTypeface(tf2);
        linkTextMpesaToTarget.setTypeface(tf2);
        linkTextMkToTarget.setTypeface(tf2);


        dialogTitle.setTypeface(tf2);

        if(serviceCode.equals("MKTSTSO")){
            dialogTitle.setText("Stop Standing Order");
        } else {
            dialogTitle.setText("Setup Standing Order");
        }
        optionsDialog.setView(dialogLayout);

        resultDialog = optionsDialog.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp =resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        linkMpesaToMk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();

                if(serviceCode.equals("MKTSTSO")){
                    standingOrderType = StandingOrderUtils.STANDING_ORDER_TYPE_MPESA_TO_MK;
                    initiateStopStandingOrderRequest();
                } else {
                    MkStandingOrdersFragment.standingOrderType = StandingOrderUtils.STANDING_ORDER_TYPE_MPESA_TO_MK;
                    Intent intent = new Intent(getActivity(), MkStandingOrdersActivity.class);
                    startActivity(intent);
                }
            }
        });

        linkMpesaToTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if(serviceCode.equals("MKTSTSO")){
                    standingOrderType = StandingOrderUtils.STANDING_ORDER_TYPE_MPESA_TO_TARGET;
                    initiateStopStandingOrderRequest();
                } else {
                    MkStandingOrdersFragment.standingOrderType = StandingOrderUtils.STANDING_ORDER_TYPE_MPESA_TO_TARGET;
                    Intent intent = new Intent(getActivity(), MkStandingOrdersActivity.class);
                    startActivity(intent);
                }
            }
        });

        linkMkToTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if(serviceCode.equals("MKTSTSO")){
                    standingOrderType = StandingOrderUtils.STANDING_ORDER_TYPE_MK_TO_TARGET;
                    initiateStopStandingOrderRequest();
                } else {
                    MkStandingOrdersFragment.standingOrderType = StandingOrderUtils.STANDING_ORDER_TYPE_MK_TO_TARGET;
                    Intent intent = new Intent(getActivity(), MkStandingOrdersActivity.class);
                    startActivity(intent);
                }
            }
        });

        resultDialog.show();
    }

    /**
     * Called when the inline keypad opens, so entry starts from an empty PIN.
     */
    private void resetPin(){
        pin = "";
    }

    /**
     * Status 1 logs view_mk_dashboard with the amount and the default currency as strings. Any
     * other status logs transaction_failed with the current serviceCode.
     */
    private void sendFirebaseAnalyticsReport(int status, double viewAmount) {
        if(status == 1){
            Bundle viewParams = new Bundle();
            viewParams.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(viewAmount));
            viewParams.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
            mFirebaseAnalytics.logEvent("view_mk_dashboard", viewParams);
        } else {
            Bundle purchaseParams = new Bundle();
            purchaseParams.putString("service", serviceCode);
            mFirebaseAnalytics.logEvent("transaction_failed", purchaseParams);
        }
    }

    /**
     * Collects the PIN in PasscodeActivity rather than the inline keypad. The request code 522
     * must match the case handled in onActivityResult.
     */
    private void showPassCodeDialog(){
        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(intent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * The PIN comes back through app.getTempPin, not through the result Intent, so data is never
     * read. The application object is fetched again if it is null, because the result can arrive
     * before onResume.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 522:
                if (app == null) {
                    app = (MyApplication) getActivity().getApplication();
                }
                // A cancelled or empty result finishes the host activity only on the dashboard
                // path, where nothing can be shown without a PIN. On the statement and stop paths
                // the dashboard stays as it was.
                if ((resultCode == Activity.RESULT_OK) && (app != null)
                        && (app.getTempPin() != null) && (app.getTempPin().length() > 0)) {
                    // Initialize transaction
                    this.onPinEntered(app.getTempPin());
                } else {
                    // PIN entry was cancelled or returned no PIN
                    if(serviceCode.equals("MKPOS")){
                        getActivity().finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites pin and routes by serviceCode, matching the Go button's dispatch. For example,
     * after the balance is tapped with no PIN held, serviceCode is MKCSD, so the returned PIN
     * opens the statement screen.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        if(serviceCode.equals("MKPOS")) {
            submitRequest();
        } else if(serviceCode.equals("MKCSD")){
            fetchMkAccountStatement();
        } else if(serviceCode.equals("MKTSTSO")){
            stopStandingOrder();
        }
    }
}
