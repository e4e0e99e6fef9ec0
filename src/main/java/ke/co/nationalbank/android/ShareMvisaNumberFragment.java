/*
 * Shows the user's mVisa number and lets them send it to other apps through the system share
 * sheet. After the view is built, InitializeFragmentTask refreshes the application object off the
 * UI thread, then wires the share and cancel links and starts a profile request. A request uses
 * the PIN cached on the user when there is one. Otherwise PasscodeActivity is started for a
 * result, and its PIN comes back through onActivityResult and onPinEntered. FetchRecentTask posts
 * the PIN and serviceCode to the server and parses the profile, statement rows and saved payees in
 * the background, then shows either the number or a failure dialog on the UI thread. Within this
 * class the PIN is cached on the user only when the status is 1.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.animations.SpeedScrollListener;
import com.renlelix.encryption.MCrypt;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onRefresh runs the same request as the first load, so a pull-to-refresh repeats the PIN check
 * and the profile fetch.
 */
public class ShareMvisaNumberFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private SpeedScrollListener listener;
    private MyApplication app;
    private LinearLayout linkShare, linkCancel;
    ProgressDialog dialog;

    /**
     * Static, so every instance shares it and other classes can read it. Each fetch whose response
     * carries a userrec array clears it and fills it again.
     */
    public static ArrayList<Recipient> mvisaPayeesOriginal = new ArrayList<>();
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    /**
     * mvisaPrimaryAcc is written by FetchRecentTask, together with mvisaNumberUnmasked, only when
     * the profile holds a mvisaprimaryacc key.
     */
    public static String mvisaNumber, mvisaPrimaryAcc;
    /**
     * Stays null until a profile with mvisaprimaryacc has been parsed. Both the share link and the
     * number label read it.
     */
    private String mvisaNumberUnmasked;
    private Typeface tf, tf2, tf3;
    private DecimalFormat formatter;

    private TextView txtSummary, txtNumber;
    /**
     * Sent with each request. Both entry points overwrite it with MVISAPES before calling
     * processRequest, and onPostExecute picks its dialog by comparing against that value.
     */
    private String serviceCode = "MVISADASHB";
    /**
     * Empty until it is filled from the user's cached PIN, the PasscodeActivity result or the
     * keypad. It is sent as it stands with each request.
     */
    private String pin = "";
    /**
     * Static flag. checkForPaymentInProgress clears it and opens the pay-merchant screen once.
     */
    public static boolean paymentInProgress = false;

    private TextView txtPhoneNumber, txtEnterPinLabel;
    private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7, layoutNumber8, layoutNumber9, layoutNumber0, layoutNumberDelete;
    private TextView txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0;
    private ImageView imgNumberDelete;
    private LinearLayout layoutPinHolder, layoutGo;
    private Button btnGo;
    private TextView txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5, txtNumberExtras6,
            txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtNumberExtras0;
    private AlertDialog passCodeDialog, resultDialog;

    /**
     * Holds the dot images used for PIN entry. pinCircleDrawables refills it when it is empty and
     * pops one image per digit.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();

    /**
     * Builds the fragment with no arguments bundle. All state is set up later in the lifecycle.
     */
    public static ShareMvisaNumberFragment create(){
        ShareMvisaNumberFragment fragment = new ShareMvisaNumberFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typefaces are loaded before any view exists because setPassCodeViews applies them to the
        // keypad labels.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false so the container adds the view itself. The views found here are
        // used later by setClickListeners and FetchRecentTask.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mvisa_number, container, false);
        txtSummary = (TextView) rootView.findViewById(R.id.summary);
        txtNumber = (TextView) rootView.findViewById(R.id.number);

        linkShare = (LinearLayout) rootView.findViewById(R.id.link_share);
        linkCancel = (LinearLayout) rootView.findViewById(R.id.link_cancel);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = new SpeedScrollListener();
        // app, settings and editor must be set before initializeFragment, because the background
        // refresh, processRequest and persistMvisaProfile all read them.
        app = (MyApplication) getActivity().getApplication();
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        formatter = Utils.getNumberFormatter();
        initializeFragment();
    }

    /**
     * Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the default
     * serial executor.
     */
    private void initializeFragment(){
        (new InitializeFragmentTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called from InitializeFragmentTask.onPostExecute, so it runs on the UI thread after the
     * application object has been refreshed. The listeners are attached before the first request
     * is sent.
     */
    private void initializeTasks(){
        setTextViewOptions();
        setProfileAccountView();
        setClickListeners();
        shareMvisaNumber();
    }
	/**
	 * The no-argument form sets the service code and starts a profile request. The one-argument
	 * overload further down only sends a number to other apps.
	 */
	private void shareMvisaNumber(){
		serviceCode = "MVISAPES";
        processRequest();
	}
    /**
     * Public entry that runs the same request as shareMvisaNumber().
     */
    public void loadMvisaProfile(){
        serviceCode = "MVISAPES";
        processRequest();
    }
    /**
     * Branches on the cached PIN. A non-empty PIN goes straight to FetchRecentTask. An empty PIN
     * starts PasscodeActivity, and the request resumes in onActivityResult through onPinEntered.
     */
    private void processRequest() {
        //check if pin is set
        if(!app.getUser_2().getPin().equals("")){
            pin = app.getUser_2().getPin();
            fetchRecentTransactions();
        }else{
            showPassCodeDialog();
        }
    }

    /**
     * Clears the merchant client stamp and sets the selected service code as static state before
     * startActivity, so both hold these values when the new activity opens. If the activity fails
     * to start, the user gets a toast instead of a crash.
     */
    private void loadPayMerchantScreen(){
        MvisaPayMerchantFragment.clientStamp = "";
        try{
            MvisaServiceActivity.selectedServiceCode = "MVISAPAYv2";
            startActivity(new Intent(getActivity(), MvisaServiceActivity.class));
        }catch (Exception ex){
            Toast.makeText(getActivity(), "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the application object off the UI thread behind a progress dialog, then hands off
     * to initializeTasks.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The dialog is created when the task object is constructed, so the fragment must be
         * attached to an activity at that point.
         */
        private ProgressDialog initializeProgressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            UserUtils.refreshApplicationObject(getActivity(), app);
            // The result is not read. onPostExecute only needs to run after the refresh has
            // finished.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            try{
                if(initializeProgressDialog.isShowing()){
                    initializeProgressDialog.dismiss();
                }
                initializeTasks();
            }catch (Exception e){}
        }
    }

    private void setClickListeners(){
        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the number held at click time. That is null until a fetch has returned a
                // profile, and nothing is shared before then.
                if(mvisaNumberUnmasked == null){
                    Toast.makeText(getActivity(), "Your mVisa number is not available yet", Toast.LENGTH_LONG).show();
                    return;
                }
                shareMvisaNumber(mvisaNumberUnmasked);
            }
        });

        // Cancel finishes the host activity rather than just removing this fragment.
        linkCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores app if the fragment resumes without it, since onActivityResult and the fetch
        // task dereference it.
        if(app == null){
            app = (MyApplication) getActivity().getApplication();
        }
    }

    private void setTextViewOptions(){}

    private void setProfileAccountView(){}

    private void addRecentTransaction(AccountActivity tx){}


    /**
     * Each digit pad appends its digit and delete trims the last one. Go dismisses the dialog and
     * sends whatever has been typed, an empty PIN included.
     */
    private void setPassCodeClickListners(){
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
                fetchRecentTransactions();
            }
        });
    }

    /**
     * Keeps pin and the row of dots in step, one character and one dot per press. Example:
     * pressing 4 then 7 leaves pin as 47 with two dots, drawn with the first two images popped
     * from the stack.
     */
    private void appendNumberToPIN(int num){
        pin = pin+String.valueOf(num);
        View v1 = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imageView = (ImageView) v1.findViewById(R.id.pin_entry);
        int drawable = pinCircleDrawables();
        imageView.setImageResource(drawable);
        layoutPinHolder.addView(v1);
    }

    /**
     * Both trims are guarded, so delete on an empty PIN does nothing. The popped dot image is not
     * put back, so the next digit takes the next image in stack order.
     */
    private void removeNumbeFromPIN(){
        if(pin.length() > 0){
            pin = pin.substring(0, pin.length()-1);
        }
        if(layoutPinHolder.getChildCount() > 0){
            View lastChild = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount()-1);
            ((ViewManager)lastChild.getParent()).removeView(lastChild);
        }
    }

    /**
     * Only clears the string. Dots already in layoutPinHolder stay until the dialog is built again
     * with a fresh layout.
     */
    private void resetPin(){
        pin = "";
    }

    /**
     * Builds the in-fragment keypad dialog. It clears the PIN, inflates the passcode layout and
     * binds every key view, then styles and wires them through setPassCodeViews before showing the
     * dialog.
     */
    private void showPassCodeDialog_bkp(){

        resetPin();
        getResources().getInteger(R.integer.down_sample_headline_image_width);
        // The dialog gets a light Holo dialog theme without an action bar, whatever the activity's
        // own theme is.
        Context mContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.passcode_layout, null);

        txtPhoneNumber = (TextView)rootView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView)rootView.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout)rootView.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView)rootView.findViewById(R.id.number_1);
        txtNumber2 = (TextView)rootView.findViewById(R.id.number_2);
        txtNumber3 = (TextView)rootView.findViewById(R.id.number_3);
        txtNumber4 = (TextView)rootView.findViewById(R.id.number_4);
        txtNumber5 = (TextView)rootView.findViewById(R.id.number_5);
        txtNumber6 = (TextView)rootView.findViewById(R.id.number_6);
        txtNumber7 = (TextView)rootView.findViewById(R.id.number_7);
        txtNumber8 = (TextView)rootView.findViewById(R.id.number_8);
        txtNumber9 = (TextView)rootView.findViewById(R.id.number_9);
        txtNumber0 = (TextView)rootView.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView)rootView.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView)rootView.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView)rootView.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView)rootView.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView)rootView.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView)rootView.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView)rootView.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView)rootView.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView)rootView.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView)rootView.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView)rootView.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout)rootView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout)rootView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout)rootView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout)rootView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout)rootView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout)rootView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout)rootView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout)rootView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout)rootView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout)rootView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout)rootView.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout)rootView.findViewById(R.id.number_delete_holder);
        btnGo = (Button)rootView.findViewById(R.id.go_button);

        // Every view must be bound before setPassCodeViews runs, because it styles them and
        // attaches the click listeners.
        setPassCodeViews();
        builder1.setView(rootView);
        passCodeDialog = builder1.create();

        WindowManager.LayoutParams params = passCodeDialog.getWindow().getAttributes();

        // Dims the screen behind the dialog and hides the status bar while the dialog is shown.
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        passCodeDialog.getWindow().setAttributes(params);
        passCodeDialog.show();
    }

    /**
     * Uses the medium face for digits, the light face for letter hints and the phone number, and
     * the regular face for the PIN label. It then fills the labels from the app and attaches the
     * keypad listeners.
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
     * Pops in the reverse of the push order, so the images go dot7, dot1, dot2, dot3, dot4, dot6.
     * On the seventh digit the stack is empty, so it is refilled and dot7 comes out again.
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
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void fetchRecentTransactions() {
        (new FetchRecentTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the request in doInBackground and reports on the UI thread in onPostExecute. The
     * fields status and statusMessage carry the outcome between the two.
     */
    private class FetchRecentTask extends AsyncTask<String, Void, Boolean>{

        /**
         * Holds 0 until the response has been read.
         */
        private int status;
        private String statusMessage;
        private ProgressDialog progressAlertDialog = new ProgressDialog(getActivity());
        private ArrayList<AccountActivity> fetchedTransactions = new ArrayList<AccountActivity>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try{
                // Asks for the number of rows configured for the dashboard.
                String strNumTransactions = String.valueOf(MvisaConfigs.DASHBOARD_NUM_TRANSACTIONS);
                // Passes the service code, the device identifiers, the default account number, the
                // PIN and an MCrypt instance, with the phone number given twice. The returned JSON
                // drives everything below.
                JSONObject jsonObject = ServerCommunication.fetchMyTransactions(getActivity(), new MCrypt(app, true), app, serviceCode, app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(),
                        ServiceUtils.FETCH_TRANSACTIONS_TYPE_MVISA_TRANSACTIONS,
                        ServiceUtils.FETCH_TRANSACTIONS_CATEGORY_DEFAULT,
                        ServiceUtils.FETCH_TRANSACTIONS_SERVICE_DEFAULT, strNumTransactions);
                // status is assigned before any parsing. A later exception resets it to 0 and
                // replaces statusMessage, so onPostExecute reports a failure.
                status = jsonObject.getInt("status");
                statusMessage = jsonObject.getString("status_desc");
                // Only these two statuses are parsed. Any other status leaves the profile,
                // statement and payee data as they were.
                if(status == 1 || status == 815){
                    //EXTRACT USER MVISA INFORMATION
                    // The profile arrives as a JSON object, as MvisaFragment reads it.
                    JSONObject jsonMvisaInfo = jsonObject.getJSONObject("mvisaprofile");
                    // The number and the account are both read only when the primary account key
                    // is present. A profile without it leaves mvisaNumberUnmasked and
                    // mvisaPrimaryAcc unchanged, which is null on a first fetch.
                    if(jsonMvisaInfo.has("mvisaprimaryacc")){
                        Log.e(">>>", "ACC OBJ MVISA: has ");
                        mvisaNumberUnmasked = jsonMvisaInfo.getString("mvisanumber").trim();
                        mvisaPrimaryAcc = jsonMvisaInfo.getString("mvisaprimaryacc").trim();
                    }else{
                        Log.e(">>>", "ACC OBJ MVISA: has not ,.....");
                    }
                    //END OF EXTRACT USER MVISA INFORMATION

                    if(jsonObject.has("statement_array")){
                        // Each row uses numbered keys: 1 id, 2 type, 3 account, 4 amount, 5
                        // message, 6 channel, 7 merchant name, 8 mVisa number, 9 date. A missing
                        // key throws JSONException, which ends parsing as a failure.
                        fetchedTransactions.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("statement_array");
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                            long trxID = tempJsonObject.getLong("1");
                            int actType = tempJsonObject.getInt("2");
                            String acc = tempJsonObject.getString("3").trim();
                            double amnt = tempJsonObject.getDouble("4");
                            String message = tempJsonObject.getString("5").trim();
                            String channel = tempJsonObject.getString("6").trim();
                            String merchantName = tempJsonObject.getString("7");
                            String mvisaNum = tempJsonObject.getString("8");
                            String date = tempJsonObject.getString("9").trim();
                            String currency = Utils.getDefaultCurrency(app);
                            String month = Utils.getMonthFromMysqlDate(date).trim();
                            AccountActivity tx = new AccountActivity(trxID, actType, amnt, acc, message, channel, merchantName, mvisaNum, date, currency);
                            fetchedTransactions.add(tx);
                        }
                    }
                    //GET OTHER ARRAYS HERE
                    if(jsonObject.has("userrec")){
                        // Cleared before parsing, so an error part-way through leaves the list
                        // holding only the payees read so far.
                        mvisaPayeesOriginal.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("userrec");
                        // Walks the array from the end, so the list holds payees in the reverse of
                        // server order. Example: a response of A, B, C gives C, B, A.
                        for(int i = jsonArray.length()-1; i >= 0; i--){
                            JSONObject jsonLoanHistory = jsonArray.getJSONObject(i);
                            long id = jsonLoanHistory.getLong("id");
                            String name = jsonLoanHistory.getString("name").trim();
                            String payeenID = jsonLoanHistory.getString("acc").trim();

                            Recipient recipient = new Recipient(Recipient.RECIPIENT_TYPE_MVISA, name, payeenID);
                            recipient.setUserRecipientID(id);
                            mvisaPayeesOriginal.add(recipient);
                        }
                    }
                }
            }catch (JSONException e){
                status = 0;
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                statusMessage = "An error occurred while initializing view";
            }catch (IOException e){
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                statusMessage = "An error occurred while initializing view";
            }catch (Exception e){
                status = 0;
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
                statusMessage = "An error occurred while initializing view";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            try{
                // The progress dialog is dismissed first so it never stays up behind the result.
                progressAlertDialog.dismiss();
                // An MVISAPES failure gets a single Okay button. Other service codes get Retry,
                // which re-runs the request as MVISAPES, or Cancel.
                if(serviceCode.equals("MVISAPES")) {
                    // Success here means status 1 or the activated-on-mVisa status. Example: a
                    // server status of 815 is parsed in doInBackground, but it shows the number
                    // only if it equals User.USER_STATUS_ACTIVATED_ON_MVISA.
                    if(!(status == 1 || status == User.USER_STATUS_ACTIVATED_ON_MVISA)){
                        resultDialog = new AlertDialog.Builder(getActivity()).create();
                        resultDialog.setTitle("Failed");
                        resultDialog.setMessage(statusMessage);
                        resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                resultDialog.dismiss();
                            }
                        });
                        resultDialog.show();
                    }else{
                        txtNumber.setText("You Mvisa number is "+mvisaNumberUnmasked);
                    }
                }else{
                    if(status != 1){
                        resultDialog = new AlertDialog.Builder(getActivity()).create();
                        resultDialog.setTitle("Failed");
                        resultDialog.setMessage(statusMessage);
                        resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                resultDialog.dismiss();
                                shareMvisaNumber();
                            }
                        });
                        resultDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                resultDialog.dismiss();
                            }
                        });
                        resultDialog.show();
                    }
                }
                // The PIN is cached and the reset timer started only on status 1. With any other
                // status the PIN is not cached, so the next request asks for it again unless one
                // was cached earlier.
                if(status == 1){
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();
                }
            }catch(Exception ex){
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
        }
    }

    /**
     * Consumes the static flag, so a second call opens nothing until the flag is set again.
     */
    private void checkForPaymentInProgress(){
        if(paymentInProgress){
            paymentInProgress = false;
            loadPayMerchantScreen();
        }
    }

	/**
	 * A pull-to-refresh re-runs the full profile request, including the PIN check.
	 */
	@Override
    public void onRefresh() {
		shareMvisaNumber();
    }

    /**
     * Writes the onboarded flag, the number and the primary account through one editor. commit
     * writes them synchronously before it returns.
     */
    private void persistMvisaProfile(String number, String primaryAcc) throws JSONException, Exception{
        editor.putBoolean("PS_MVISA_ONBOARDED", true);
        editor.putString("PS_MVISA_NUMBER", number);
        editor.putString("PS_MVISA_PRIMARY_ACCOUNT", primaryAcc);
        editor.commit();

    }

	/**
	 * Sends the number as plain text through the system chooser with a fixed subject. It does not
	 * contact the server.
	 */
	private void shareMvisaNumber(String mvisaNumber){
		Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		String shareBodyText = "You can send me money through mVisa at my Visa number: "+mvisaNumber;
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "NationalBank App");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
	}
	
	/**
	 * Puts the number on the system clipboard as plain text labelled mVisa Number, replacing
	 * whatever the clipboard held before.
	 */
	private void copyMvisaNumber(String mvisaNumber){
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("mVisa Number", mvisaNumber);
        clipboard.setPrimaryClip(clip);
	}

    /**
     * Request code 522 links the result to onActivityResult. The slide animation replaces the
     * default transition.
     */
    private void showPassCodeDialog(){
        Intent passcodeIntent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(passcodeIntent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only request 522 is handled; any other code falls through with no effect.
        switch(requestCode){
            case 522:
                if(app == null){
                    app = (MyApplication) getActivity().getApplication();
                }
                // Success needs RESULT_OK and a non-empty temp PIN held on the application. Any
                // other outcome, such as backing out of the passcode screen, finishes the host
                // activity.
                if(resultCode == Activity.RESULT_OK){
                    if(app != null && app.getTempPin() != null && app.getTempPin().length() > 0){
                        onPinEntered(app.getTempPin());
                        break;
                    }
                }
                getActivity().finish();
                break;
        }
    }

    /**
     * Public so a PIN can be supplied directly. It skips processRequest, so serviceCode keeps
     * whatever value it holds at that moment.
     */
    public void onPinEntered(String pin){
        this.pin = pin;
        fetchRecentTransactions();
    }
}
