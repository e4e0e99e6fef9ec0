/*
 * Lists the saved biller accounts from UserBillerAccountsFragment.userBillerAccountsList with
 * their summed amounts and charges, and pays them in one run from the user's default account. The
 * pay button opens a confirmation dialog. The fragment then uses the stored PIN, or shows a keypad
 * dialog that builds one, and starts MakeRequestTask, which sends each unpaid bill in list order
 * on a background thread and stops at the first failure. A broadcast receiver, registered only
 * between onResume and onPause, fills a queue with service auth codes that the task waits on when
 * the server answers 301. Each bill's status and message are written back onto its Recipient and
 * shown in a per-bill status card, while the account-picker dialog changes paymentMethod and may
 * persist a new encrypted default account.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Most state lives in fields shared between the UI thread and MakeRequestTask: pin, totalAmount,
 * paymentMethod, phoneType and transactionStatus are set on the UI side and read by the background
 * loop, and transactionStatus is written by the loop and read again by the status card's button.
 */
public class PayMultipleBillsFragment extends Fragment {

    private static final boolean DEBUG = false;

    /**
     * onResume checks this static flag; when it is true the bill list and totals are rebuilt from
     * the shared recipient list and the flag is cleared, so one rebuild happens per setting.
     */
    public static boolean updateListView = false;

    private RelativeLayout layoutProfileImage;
    private ImageView imgDefaultProfile;
    private RelativeLayout layoutProfileAccount;
    private BezelImageView imgProfile;
    private TextView txtMeLabel;
    private TextView txtUserAccountName;
    private TextView txtUserAccountNumber;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private int profileImageWidth,profileImageHeight;

    private LinearLayout layoutBillRemindersCard;
    private LinearLayout layoutBillReminders;
    private TextView txtBillRemindersHeader;
    private LinearLayout layoutServiceStatus;
    private LinearLayout layoutBillRemindersStatusCard;
    private LinearLayout layoutBillRemindersStatus;
    private TextView txtBillRemindersStatusHeader;


    private TextView txtStatus;
    private TextView txtStatusLabel;
    private TextView txtStatusAmountLabel;
    private TextView txtStatusAmount;
    private TextView txtStatusSummary;
    private TextView txtStatusAction;
    private TextView txtStatusAmountSeparator;
    /**
     * The pattern "#,###.##" groups thousands and keeps at most two decimals, so 1234.5 is shown
     * as "1,234.5" and 2500 as "2,500".
     */
    private DecimalFormat decimalFormatter;
    /**
     * Both totals are reset to zero and re-summed on every call to setupBillReminderViews;
     * totalAmount is also the figure shown in the confirmation text and on the offline failure
     * layout.
     */
    private double totalAmount, totalCharge;
    private AlertDialog confirmationDialog;



    private MyApplication app;
    /**
     * pinCircleDrawables refills this stack with six dot drawables whenever it is empty and pops
     * one per typed digit, so the dots cycle through six images; the stack is not cleared between
     * keypad dialogs, so a new dialog continues the cycle where the last one stopped.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    /**
     * Holds the last status read from the server: 1 means paid, 301 means an auth code is
     * requested, and 4 is set locally on failure. The status card's button reads it after the run
     * to decide whether to reload the application.
     */
    private int transactionStatus;
    /** Service auth codes from the bank's SMS (the receiver below), taken by a bill answered 301. */
    private final LinkedBlockingQueue<String> serviceAuthCodes = new LinkedBlockingQueue<String>();

    private ImageView imgNumberDelete;

    private LinearLayout layoutPinHolder;
    private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3,layoutNumber4,layoutNumber5,layoutNumber6,
            layoutNumber7,layoutNumber8,layoutNumber9,layoutNumber0,layoutGo, layoutNumberDelete;
    private Button btnGo;
    private TextView txtNumber1, txtNumber2, txtNumber3,txtNumber4,txtNumber5,txtNumber6,
            txtNumber7,txtNumber8,txtNumber9,txtNumber0;
    private TextView txtNumberExtras1, txtNumberExtras2, txtNumberExtras3,txtNumberExtras4,txtNumberExtras5,txtNumberExtras6,
            txtNumberExtras7,txtNumberExtras8,txtNumberExtras9,txtNumberExtras0;
    private TextView txtPhoneNumber;
    private TextView txtEnterPinLabel;
    /**
     * Holds either the PIN stored on the user or the digits typed on the keypad; submitRequest
     * refuses to send while it is empty, and resetPin empties it.
     */
    private String pin = "";

    private AlertDialog passCodeDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AlertDialog profileDialog,resultDialog,recipientsDialog;
    /**
     * 1 or 2, chosen from the selected account's type in setDefaultAccount and sent with every
     * bill request; it starts at 1, so the default is used until the user picks a card account.
     */
    private int paymentMethod = 1;
    int phoneType;

    /**
     * Plain factory with no arguments; the fragment needs no bundle because all its data comes
     * from the application object and static lists.
     */
    public static PayMultipleBillsFragment create() {
        PayMultipleBillsFragment fragment = new PayMultipleBillsFragment();
        return fragment;
    }

    /**
     * Loads the three Roboto weights once per fragment: tf is Light, tf2 Regular and tf3 Medium,
     * and every setTypeface call in this class uses one of these three fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

    }

    /**
     * Only inflates the layout and binds views to fields; content and listeners are set later in
     * onActivityCreated, because they need the application object, the preferences and the
     * activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pay_multiple_bills, container, false);

        txtUserAccountName = (TextView) rootView.findViewById(R.id.user_account_name);
        txtUserAccountNumber = (TextView) rootView.findViewById(R.id.user_account_num);
        layoutProfileAccount = (RelativeLayout) rootView.findViewById(R.id.profile_account_header);
        imgDefaultProfile = (ImageView) rootView.findViewById(R.id.default_profile_image);
        imgProfile = (BezelImageView)rootView.findViewById(R.id.profile_image);
        layoutProfileImage = (RelativeLayout) rootView.findViewById(R.id.profile_image_holder);
        txtMeLabel = (TextView) rootView.findViewById(R.id.me_label);


        layoutBillRemindersCard = (LinearLayout) rootView.findViewById(R.id.card_bill_reminders);
        layoutBillReminders = (LinearLayout) rootView.findViewById(R.id.layout_bill_reminders);
        txtBillRemindersHeader = (TextView) rootView.findViewById(R.id.bill_reminders_header);


        layoutServiceStatus = (LinearLayout) rootView.findViewById(R.id.service_status_layout);
        layoutBillRemindersStatusCard = (LinearLayout)rootView. findViewById(R.id.card_status);
        layoutBillRemindersStatus = (LinearLayout)rootView. findViewById(R.id.layout_status);
        txtBillRemindersStatusHeader  = (TextView) rootView.findViewById(R.id.card_status_header);

        txtStatus = (TextView) rootView.findViewById(R.id.status_transaction_status);
        txtStatusLabel = (TextView) rootView.findViewById(R.id.status_service_label);
        txtStatusAmountLabel = (TextView) rootView.findViewById(R.id.status_amount_label);
        txtStatusAmount = (TextView) rootView.findViewById(R.id.status_amount);
        txtStatusSummary = (TextView) rootView.findViewById(R.id.status_summary);
        txtStatusAction = (TextView) rootView.findViewById(R.id.status_action);
        txtStatusAmountSeparator = (TextView) rootView.findViewById(R.id.status_amount_separator);




        return rootView;
    }


    /**
     * The order matters: fonts need the views bound in onCreateView, setProfileAccountView may ask
     * the activity to reload when the user has no accounts, and setupBillReminderViews needs
     * decimalFormatter, which is created above it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        app = (MyApplication) getActivity().getApplication();
        decimalFormatter = new DecimalFormat("#,###.##");
        profileImageWidth  = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);



        // The same preferences file is opened again in persistServiceOptions; the shared editor
        // kept here is only used by persistDefaultAccount.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        setTextTypeFaces();

        layoutProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupUserAccountsProfileDialog();
            }
        });


        // Fills the account header first, then shows the bill card and hides both status views,
        // then builds the list of bills with totals and the pay button.
        setProfileAccountView();
        showServiceRequestLayout();
        setupBillReminderViews();


        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }

        // phoneType is passed unchanged into every bill payment request built by MakeRequestTask.
        phoneType = HomeActivity.PHONE_TYPE;

    }


    private void setTextTypeFaces() {
        txtMeLabel.setTypeface(tf2);
        txtUserAccountName.setTypeface(tf2);
        txtUserAccountNumber.setTypeface(tf2);
        txtBillRemindersHeader.setTypeface(tf3);
        txtBillRemindersStatusHeader.setTypeface(tf3);
        txtStatus.setTypeface(tf);
        txtStatusAmount.setTypeface(tf2);
        txtStatusAmountLabel.setTypeface(tf);
        txtStatusLabel.setTypeface(tf);
        txtStatusSummary.setTypeface(tf);
        txtStatusAction.setTypeface(tf2);

    }

    /**
     * Returns early when the user has no accounts, because the lines below read the default
     * account and would have nothing to show. The profile picture is decoded from the stored image
     * URL at the downsample size from resources; an empty URL shows the default image instead.
     */
    private void setProfileAccountView() {
        if (app.getUser_2().getUserAccounts().isEmpty()) {
            ((PayMultipleBillsActivity)getActivity()).reloadApplication();
            return;
        }
        txtMeLabel.setText("Me" + " - " + app.getUser_2().getPhoneNumber());
        txtMeLabel.setText("Me");
        txtUserAccountName.setText(app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY));
        txtUserAccountNumber.setText(Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)));

        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap( app.getUser_2().getUserImageUrl(), profileImageWidth,profileImageHeight));
            imgProfile.setVisibility(View.VISIBLE);
            imgDefaultProfile.setVisibility(View.GONE);
        }else{
            imgProfile.setVisibility(View.GONE);
            imgDefaultProfile.setVisibility(View.VISIBLE);
        }
        layoutProfileAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupUserAccountsProfileDialog();
            }
        });
    }


    /**
     * Reformats an amount field as the user types: onTextChanged records whether the text has a
     * decimal separator, and afterTextChanged strips grouping separators, parses the number and
     * writes it back grouped. For example, typing "1234" gives "1,234" with the cursor moved from
     * 4 to 5. The listener removes itself while it calls setText, so its own change does not fire
     * it again, and adds itself back at the end.
     */
    private void setAmountTextWatcher(final EditText txtAmount){

        txtAmount.addTextChangedListener(new TextWatcher() {
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat("#,###.##");
            boolean hasFractionalPart = false;
            boolean endsWithDecimalSeparator = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text ending in the separator, such as "12.", is marked here so afterTextChanged
                // leaves it alone; formatting it would drop the trailing separator and the user
                // could not type decimals.
                if (s.toString().endsWith(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
                    endsWithDecimalSeparator = true;
                    hasFractionalPart = true;
                }else {
                    if (s.toString().contains(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()))){
                        hasFractionalPart = true;
                        endsWithDecimalSeparator = false;
                    }else{
                        hasFractionalPart = false;
                        endsWithDecimalSeparator = false;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txtAmount.removeTextChangedListener(this);
                try {
                    int inilen, endlen;
                    inilen = txtAmount.getText().length();
                    // Grouping separators are removed before parsing; the digits left are parsed
                    // by the fractional formatter, so "1,234.5" becomes 1234.5.
                    String v = s.toString().replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    Number n = decimalFormatterFractionalPart.parse(v);
                    int cp = txtAmount.getSelectionStart();
                    // Text such as "12.50" or "12." is kept as typed, because formatting would
                    // turn it into "12.5" or "12" and undo what the user is typing.
                    if (endsWithDecimalSeparator || (hasFractionalPart && v.endsWith("0"))) {

                    }else {
                        if (hasFractionalPart) {
                            txtAmount.setText(decimalFormatterFractionalPart.format(n));
                        } else {
                            txtAmount.setText(decimalFormatter.format(n));
                        }
                    }
                    endlen = txtAmount.getText().length();
                    // The cursor moves by the change in length: at position 4 in "1234", which
                    // grows to "1,234", it lands at 4 + 1 = 5. If that falls outside the text, it
                    // goes to one before the end instead.
                    int sel = (cp + (endlen - inilen));
                    if (sel > 0 && sel <= txtAmount.getText().length()) {
                        txtAmount.setSelection(sel);
                    } else {
                        txtAmount.setSelection(txtAmount.getText().length() - 1);
                    }
                } catch (NumberFormatException nfe) {
                } catch (ParseException e) {
                }

                txtAmount.addTextChangedListener(this);

            }
        });
    }

    /**
     * Builds the confirmation text from the default account and the current totals; the totals are
     * joined as raw doubles, so 1500 is shown as "1500.0", unlike the grouped figures in the list.
     */
    private void showPassCodeLayout() {

        String message = "Source account: "+app.getUser_2().getDefaultAccount().get(User.ACC_NAME_KEY)+" "+Utils.maskAccountNumber(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))+"" +
                "\nTotal amount: "+Utils.getDefaultCurrency(app)+" "+totalAmount +
                "\nTotal charge: "+Utils.getDefaultCurrency(app)+" "+totalCharge;
        showConfirmationDialog(message);
    }

    /**
     * Skips the keypad entirely when a PIN is already stored on the user; only an empty stored PIN
     * leads to the keypad dialog.
     */
    private void proceeedWithRequest() {
        if (!app.getUser_2().getPin().equals("")){
            pin = app.getUser_2().getPin();
            submitRequest();
        }else {
            showPassCodeDialog();
        }

    }

    /**
     * With an empty PIN a toast is shown and nothing is sent. Otherwise any open keypad dialog is
     * dismissed and a new task is created, because an AsyncTask instance can be executed only
     * once.
     */
    private void submitRequest() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
            return;
        }
        if (passCodeDialog!=null){
            passCodeDialog.dismiss();
        }

        MakeRequestTask makeRequestTask = new MakeRequestTask(pin);
        makeRequestTask.execute();
    }



    /**
     * The receiver is registered here and unregistered in onPause, so auth codes are only queued
     * while the fragment is resumed. RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
     * within the app itself.
     */
    public void onResume() {
        super.onResume();

        if (app == null) {
            app = (MyApplication) (getActivity().getApplication());
        }
        // Rebuilding the list also resets and re-sums totalAmount and totalCharge from the shared
        // recipient list.
        if (updateListView) {
            //refresh all bills
            updateListView = false;
            setupBillReminderViews();

        }
        getActivity().registerReceiver(incomingServiceAuthSmsReceiver, new IntentFilter("KCBBpsMessage.intent.MAIN"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that was
        // never registered throws.
        getActivity().unregisterReceiver(incomingServiceAuthSmsReceiver);
    }

    /**
     * Each broadcast's code extra is queued for the background loop, which waits on the queue
     * after a 301 answer.
     */
    private BroadcastReceiver incomingServiceAuthSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serviceAuthCodes.offer(intent.getStringExtra("KCBSVCAUTHCODE"));
        }
    };


    /**
     * Records today's date, formatted in the medium date style of the device, both in the static
     * ServicesFragment.lastTime_1 and in preferences under "PS_LAST_TIME_OPTION_1". It is called
     * once for each bill paid, from the background loop, so the last paid bill sets the value.
     */
    private void persistServiceOptions() {

        Date date = new Date();
        String lastTime = DateFormat.getMediumDateFormat(getActivity()).format(date);
        SharedPreferences serviceOptionPreferences = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = serviceOptionPreferences.edit();

        ServicesFragment.lastTime_1 = lastTime;

        editor.putString("PS_LAST_TIME_OPTION_1", lastTime);
        // commit writes synchronously and returns only when the value is stored, which is
        // acceptable here because this runs on the task's background thread.
        editor.commit();

    }
    /**
     * Shows the user's accounts under a "Select Account" header; tapping a row or its checkbox
     * calls setDefaultAccount and closes the dialog, so a choice takes effect at once with no
     * extra confirmation.
     */
    private void setupUserAccountsProfileDialog() {
        getResources().getInteger(R.integer.down_sample_headline_image_width);

        UserAccountsAdapter userAccountsAdapter = new UserAccountsAdapter(getActivity(), app.getUser_2().getUserAccounts());
        final ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(cw);
        View curView = getActivity().getLayoutInflater().inflate(R.layout.select_user_account, null);

        ListView lvUserAccounts = (ListView) curView.findViewById(R.id.list_profile);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.user_accounts_header, null, false);
        // The header is added before setAdapter so that the list places it above the account rows.
        lvUserAccounts.addHeaderView(header);
        lvUserAccounts.setAdapter(userAccountsAdapter);

        TextView txtPhoneAccountProfileHeader = (TextView) header.findViewById(R.id.user_account_profile_summary);
        txtPhoneAccountProfileHeader.setText("Select Account");
        txtPhoneAccountProfileHeader.setTypeface(tf2);
        alertDialog.setView(curView);
        profileDialog = alertDialog.create();
        Window window = profileDialog.getWindow();
        WindowManager.LayoutParams wlp = profileDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing the dim flag leaves the screen behind the dialog undimmed; tapping outside
        // still cancels the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        profileDialog.setCancelable(true);
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.show();
    }
    /**
     * Wraps the user's account list as given, without copying it, and keeps the row position as
     * the item id.
     */
    private class UserAccountsAdapter extends BaseAdapter {

        List<HashMap<String,String>> userAccounts = new ArrayList<HashMap<String,String>>();
        private Context context;

        public UserAccountsAdapter(Context context, List<HashMap<String,String>> userAccounts) {
            this.context = context;
            this.userAccounts = userAccounts;
        }

        @Override
        public int getCount() {
            return userAccounts.size();
        }

        @Override
        public Object getItem(int pos) {
            return userAccounts.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        private ViewGroup getViewGroup(View convertView, ViewGroup parent) {
            return (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_account_layout, null);
        }


        /**
         * Reuses a recycled row through its AccountsViewHolder tag and inflates a new row only
         * when none is given. Click listeners are set again on every call because a recycled row
         * may now stand for a different account.
         */
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            final AccountsViewHolder holder;
            final LayoutInflater inflater = LayoutInflater.from(context);
            final HashMap<String,String> currentAccountMap = userAccounts.get(pos);


            if (view == null) {
                view = inflater.inflate(R.layout.user_account_layout, parent, false);
                holder = new AccountsViewHolder();
                holder.txtAccName = (TextView) view.findViewById(R.id.user_account_name);
                holder.txtAccNum = (TextView) view.findViewById(R.id.user_account_number);
                holder.chkAccount = (CheckBox) view.findViewById(R.id.checkbox_account);

                view.setTag(holder);
            } else {
                holder = (AccountsViewHolder) view.getTag();
            }
            holder.txtAccName.setTypeface(tf2);
            holder.txtAccNum.setTypeface(tf);

            holder.txtAccName.setText(currentAccountMap.get(User.ACC_NAME_KEY));
            holder.txtAccNum.setText(Utils.maskAccountNumber(currentAccountMap.get(User.ACC_NUM_KEY)));
            // The checkbox is ticked only for the account whose number equals the current default
            // account's number, so at most one row with that number shows as selected.
            if (currentAccountMap.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))) {
                holder.chkAccount.setChecked(true);

            } else {
                holder.chkAccount.setChecked(false);

            }
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //sort out payment method
                    setDefaultAccount(currentAccountMap);
                    profileDialog.dismiss();
                }
            });
            holder.chkAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultAccount(currentAccountMap);
                    profileDialog.dismiss();
                }
            });

            return view;
        }

    }
    /**
     * The account type picks the payment method. SIMBAPOINTS gives 1 and CARDNUM gives 2, and
     * neither changes the stored default account. Any other type gives 1, becomes the user's
     * default and is saved encrypted. So picking a card only changes paymentMethod and the header:
     * the bill request still sends the default account's number.
     */
    private void setDefaultAccount(HashMap<String,String> currentAccountMap) {

        setUserAccountViews(currentAccountMap);

        if (currentAccountMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS")) {
            paymentMethod = 1;

        } else if (currentAccountMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            paymentMethod = 2;
        } else {
            paymentMethod = 1;
            app.getUser_2().setDefaultAccount(currentAccountMap);
            //persist this
            JSONObject defaultAccountObject = new JSONObject(currentAccountMap);
            String jsonDefaultAccount = defaultAccountObject.toString();
            persistDefaultAccount(jsonDefaultAccount);
        }
    }

    /**
     * Points and card accounts hide the number line, and other accounts show it masked; the number
     * view is made visible again here because an earlier choice may have hidden it.
     */
    private void setUserAccountViews(HashMap<String,String> currentAccountMap) {
        txtUserAccountName.setText(currentAccountMap.get(User.ACC_NAME_KEY));
        if (currentAccountMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS") || currentAccountMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            txtUserAccountNumber.setVisibility(View.GONE);
        } else {
            txtUserAccountNumber.setText(Utils.maskAccountNumber(currentAccountMap.get(User.ACC_NUM_KEY)));
            txtUserAccountNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The account JSON is encrypted with MCrypt, hex-encoded and stored under
     * "PS_DEFAULT_ACCOUNT". Any exception is swallowed, in which case nothing is written and the
     * earlier stored value stays.
     */
    private void persistDefaultAccount(final String jsonDefaultAccount) {

        //encrypt the default account before storing it
        try {
            MCrypt crpt = new MCrypt(app,true);
            String hashedAccount = MCrypt.bytesToHex(crpt.encrypt(jsonDefaultAccount));
            editor.putString("PS_DEFAULT_ACCOUNT",hashedAccount);
            editor.commit();

        } catch (Exception e) {
        }

    }

    /**
     * Fills the fragment's own status layout rather than opening a dialog. In the shown code it is
     * only reached from onPreExecute with status 4 when the device is offline. With status 1 the
     * paid amount is shown; with any other status the amount row is hidden.
     */
    private void showServiceStatusDialog(final int status, String statusSummary, double amount, String amountLabel) {
        // The formatter uses the US locale with ',' for grouping, so 1234.5 is shown as "1,234.5"
        // whatever the device locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        String currency = "";
        String transactionStatus = "";
        String action = "";
        String amountTransferred = formatter.format(amount) ;

        showServiceStatusLayout();

        if (status == 1) {
            txtStatusAmountSeparator.setVisibility(View.VISIBLE);
            txtStatusAmount.setVisibility(View.VISIBLE);
            txtStatusAmountLabel.setVisibility(View.VISIBLE);
            transactionStatus = "Good";
            action = "Okay, Thanks";
            currency = "success";
            txtStatus.setBackgroundResource(R.drawable.background_credit_status_good);
        } else {
            transactionStatus = "Oops!";
            action = "Okay";
            currency = "failed";
            txtStatusAmountSeparator.setVisibility(View.GONE);
            txtStatusAmount.setVisibility(View.GONE);
            txtStatusAmountLabel.setVisibility(View.GONE);
            txtStatus.setBackgroundResource(R.drawable.background_credit_status_bad);
        }


        txtStatus.setText(transactionStatus);
        txtStatusLabel.setText(currency);
        txtStatusAmount.setText(Utils.getDefaultCurrency(app)+ " " + amountTransferred);
        txtStatusSummary.setText(statusSummary);
        txtStatusAmountLabel.setText("Amount Paid");
        txtStatusAction.setText(action);
        txtStatusSummary.setLineSpacing(0, 1.3f);

        // The button clears the PIN and returns to the bill list; after a success it also asks the
        // activity to reload the application.
        txtStatusAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPin();

                if (status == 1) {
                    showServiceRequestLayout();
                    ((PayMultipleBillsActivity)getActivity()).reloadApplication();
                }else {
                    showServiceRequestLayout();
                }
            }
        });

    }

    /**
     * Each digit key appends to pin and adds a dot, and delete removes the last digit and its dot.
     * Go closes the dialog and hands over to submitRequest, which rejects an empty PIN.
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
            public void onClick(View view) {
                passCodeDialog.dismiss();
                submitRequest();
            }
        });


    }

    /**
     * Appends one digit and one dot view to the pin holder, so the number of dots always equals
     * pin.length(). No maximum length is enforced here.
     */
    private void appendNumberToPIN(int mNumber) {
        pin = pin + String.valueOf(mNumber);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.passcode_pin_entry, (ViewGroup)layoutPinHolder, false);
        ImageView inegEntry = (ImageView) rootView.findViewById(R.id.pin_entry);
        inegEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(rootView);
    }
    /**
     * Removes the last digit and the last dot together; on an empty PIN both checks fail and
     * nothing changes.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }

        if (layoutPinHolder.getChildCount() > 0) {
            View view = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager)view.getParent()).removeView(view);
        }

    }

    /**
     * Clears the PIN before building a fresh keypad; every field below is rebound to the newly
     * inflated layout, so listeners from an earlier dialog are not reused. setPassCodeViews must
     * run after all of these lookups, because it styles the views and sets listeners on them.
     */
    private void showPassCodeDialog() {
        resetPin();
        getResources().getInteger(R.integer.down_sample_headline_image_width);
        final ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(cw);
        View curView = getActivity().getLayoutInflater().inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView)curView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView)curView.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) curView.findViewById(R.id.pin_holder);




        txtNumber1 = (TextView)curView.findViewById(R.id.number_1);
        txtNumber2 = (TextView)curView.findViewById(R.id.number_2);
        txtNumber3 = (TextView)curView.findViewById(R.id.number_3);
        txtNumber4 = (TextView)curView.findViewById(R.id.number_4);
        txtNumber5 = (TextView)curView.findViewById(R.id.number_5);
        txtNumber6 = (TextView)curView.findViewById(R.id.number_6);
        txtNumber7 = (TextView)curView.findViewById(R.id.number_7);
        txtNumber8 = (TextView)curView.findViewById(R.id.number_8);
        txtNumber9 = (TextView)curView.findViewById(R.id.number_9);
        txtNumber0 = (TextView)curView.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView)curView.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView)curView.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView)curView.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView)curView.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView)curView.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView)curView.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView)curView.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView)curView.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView)curView.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView)curView.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView)curView.findViewById(R.id.number_extras_0);



        layoutNumber1 = (LinearLayout)curView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout)curView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout)curView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout)curView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout)curView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout)curView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout)curView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout)curView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout)curView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) curView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout)curView.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout)curView.findViewById(R.id.number_delete_holder);

        btnGo = (Button) curView.findViewById(R.id.go_button);






        setPassCodeViews();
        alertDialog.setView(curView);
        passCodeDialog = alertDialog.create();

        WindowManager.LayoutParams lp = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The fullscreen flag hides the status bar while the keypad dialog is showing.
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(lp);

        passCodeDialog.show();
    }
    /**
     * Styles the keypad and shows the user's phone number above the PIN dots, then attaches the
     * key listeners as its last step.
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
        txtEnterPinLabel.setText("Enter Mobi PIN");

        setPassCodeClickListners();
    }

    /**
     * Refills in the order dot6, dot4, dot3, dot2, dot1, dot7, and pop takes from the top, so the
     * first digit gets dot7, then dot1, dot2, dot3, dot4 and dot6, after which the stack refills.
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
     * Shows the bill list card and hides both status views; this is the state shown on start and
     * after a failed offline attempt is acknowledged.
     */
    private void showServiceRequestLayout() {
        layoutBillRemindersCard.setVisibility(View.VISIBLE);
        layoutBillRemindersStatusCard.setVisibility(View.GONE);
        layoutServiceStatus.setVisibility(View.GONE);
    }

    /**
     * Shows the single status layout used by showServiceStatusDialog and hides both bill cards.
     */
    private void showServiceStatusLayout() {
        layoutServiceStatus.setVisibility(View.VISIBLE);
        layoutBillRemindersCard.setVisibility(View.GONE);
        layoutBillRemindersStatusCard.setVisibility(View.GONE);
    }

    /**
     * Shows the payment summary with only a PROCEED action, because the cancel action is hidden.
     * Backing out or tapping outside cancels the dialog, and nothing is sent.
     */
    private void showConfirmationDialog(String message) {


        final ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        android.app.AlertDialog.Builder alertdialog = new android.app.AlertDialog.Builder(cw);
        View curView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        TextView txtTitle = (TextView) curView.findViewById(R.id.title);
        TextView txtSummary = (TextView) curView.findViewById(R.id.summary);
        TextView txtActionOk = (TextView) curView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) curView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText("Pay Bills");
        txtActionOk.setText("PROCEED");
        txtActionCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);

        txtActionCancel.setVisibility(View.GONE);
        txtSummary.setLineSpacing(0,1.4f);


        alertdialog.setView(curView);
        confirmationDialog = alertdialog.create();
        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        // The dialog is dismissed before continuing, so the keypad or progress dialog that follows
        // does not stack on top of it.
        txtActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog.dismiss();
                proceeedWithRequest();
            }
        });
        confirmationDialog.show();

    }

    /**
     * Rebuilds the bill card from the shared recipient list. Totals are zeroed first so repeated
     * calls do not add up. Each bill adds a separator and a tile, and the total row and pay button
     * go last. For example, bills of 1000 and 2500 with charges of 30 and 50 show "KES 3,500" and
     * "KES 80". An empty list shows "KES 0" for both.
     */
    private void setupBillReminderViews() {
        layoutBillReminders.removeAllViews();
        layoutBillRemindersCard.setVisibility(View.VISIBLE);
        layoutBillRemindersStatusCard.setVisibility(View.GONE);
        totalAmount = 0;
        totalCharge = 0;

        // The charge summed here comes from each bill's merchant, not from the bill itself.
        for (Recipient myBillerAccount : UserBillerAccountsFragment.userBillerAccountsList) {
            totalAmount += myBillerAccount.getAmount();
            totalCharge += myBillerAccount.getMerchant().getCharge();
            addBillReminderItem(myBillerAccount);

        }
        LayoutInflater inflaterAction = LayoutInflater.from(getActivity());
        View payMultipleBillsAction = inflaterAction.inflate(R.layout.multiple_bills_action_layout, layoutBillReminders, false);

        Button btnPayMultipleBills = (Button) payMultipleBillsAction.findViewById(R.id.submit_button);
        btnPayMultipleBills.setTypeface(tf);

        LayoutInflater inflaterTotal = LayoutInflater.from(getActivity());
        View payMultipleBillsTotal = inflaterTotal.inflate(R.layout.multiple_bills_total_amount, layoutBillReminders, false);
        TextView txtTotalCharge = (TextView) payMultipleBillsTotal.findViewById(R.id.total_charge);
        TextView txtTotalAmount = (TextView) payMultipleBillsTotal.findViewById(R.id.total_amount);
        TextView txtTotalAmountLabel = (TextView) payMultipleBillsTotal.findViewById(R.id.amount_label);
        TextView txtTotalChargeLabel = (TextView) payMultipleBillsTotal.findViewById(R.id.charge_label);


        txtTotalAmountLabel.setTypeface(tf3);
        txtTotalChargeLabel.setTypeface(tf3);
        txtTotalAmount.setTypeface(tf3);
        txtTotalCharge.setTypeface(tf3);
        txtTotalAmount.setText("KES "+decimalFormatter.format(totalAmount));
        txtTotalCharge.setText("KES "+decimalFormatter.format(totalCharge));


        // The total row is added before the action row, so the pay button sits at the bottom,
        // below every bill.
        layoutBillReminders.addView(payMultipleBillsTotal);
        layoutBillReminders.addView(payMultipleBillsAction);

        btnPayMultipleBills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPassCodeLayout();

            }
        });

    }


    /**
     * Adds a separator and then the bill tile to the list. The logo is loaded with Picasso only
     * when the merchant has a non-empty image URL; otherwise the tile keeps its layout's default
     * image.
     */
    private void addBillReminderItem(final Recipient myBillerAccount) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LayoutInflater inflaterB = LayoutInflater.from(getActivity());
        View billReminderTile = inflater.inflate(R.layout.bill_reminder_merchant_item_layout, layoutBillReminders, false);
        View separatorTile = inflaterB.inflate(R.layout.recent_account_activity_separator_layout, layoutBillReminders, false);

        BezelImageView imgBillerLogo = (BezelImageView) billReminderTile.findViewById(R.id.merchant_image);
        TextView txtMerchantName = (TextView) billReminderTile.findViewById(R.id.merchant_name);
        TextView txtMerchantSummary = (TextView) billReminderTile.findViewById(R.id.merchant_summary);
        TextView txtAmount = (TextView) billReminderTile.findViewById(R.id.amount);



        txtMerchantName.setTypeface(tf2);
        txtMerchantSummary.setTypeface(tf);
        txtAmount.setTypeface(tf2);


        txtMerchantName.setText(myBillerAccount.getMerchant().getMerchantName());
        txtMerchantSummary.setText("Acc: "+myBillerAccount.getRecipientNumber());
        txtAmount.setText("KES "+decimalFormatter.format(myBillerAccount.getAmount()));

        if ((myBillerAccount.getMerchant().getMerchantImageUrl() != null) && (!myBillerAccount.getMerchant().getMerchantImageUrl().equals(""))) {
            Picasso.get()
                    .load(myBillerAccount.getMerchant().getMerchantImageUrl())
                    .into(imgBillerLogo);

        }


        billReminderTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // BillPaymentActivity reads these static fields, so they must all be set before
                // the activity starts. merchantExtra is cleared so that a value from an earlier
                // payment is not carried over.
                BillPaymentFragment.selectedUserBillerAccount=myBillerAccount;
                BillPaymentFragment.selectedMerchant=myBillerAccount.getMerchant();
                BillPaymentFragment.selectedMerchant.setBillerAccount(myBillerAccount.getRecipientNumber());
                BillPaymentFragment.selectedMerchant.setAmount(myBillerAccount.getAmount());
                BillPaymentFragment.selectedMerchant.setBillReminderID(myBillerAccount.getBillReminderID());
                BillPaymentFragment.scheduledDate = myBillerAccount.getScheduledDate();
                BillPaymentFragment.recipientAcc = myBillerAccount.getRecipientNumber();
                BillPaymentFragment.merchantExtra = "";

                Intent billsPayment = (new Intent(getActivity(), BillPaymentActivity.class));
                getActivity().startActivity(billsPayment);
            }
        });
        layoutBillReminders.addView(separatorTile);
        layoutBillReminders.addView(billReminderTile);
    }
    /**
     * Replaces the bill card with a per-bill status list built from each Recipient's stored status
     * and message, which MakeRequestTask sets. Bills after the first failure were not sent in this
     * run and show whatever status they held before.
     */
    private void setupBillReminderStatusViews() {
        layoutBillRemindersStatus.removeAllViews();

        layoutBillRemindersCard.setVisibility(View.GONE);
        layoutBillRemindersStatusCard.setVisibility(View.VISIBLE);
        for (Recipient myBillerAccount : UserBillerAccountsFragment.userBillerAccountsList) {
            addBillReminderStatusItem(myBillerAccount);
        }
        LayoutInflater inflaterAction = LayoutInflater.from(getActivity());
        View payMultipleBillsActionStatus = inflaterAction.inflate(R.layout.multiple_bills_status_action_layout, layoutBillRemindersStatus, false);
        TextView txtAction = (TextView) payMultipleBillsActionStatus.findViewById(R.id.pay_status_action);
        txtAction.setText("Okay, Thanks");
        txtAction.setTypeface(tf3);

        payMultipleBillsActionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decided by the last status from the server: 1, meaning the last bill attempted
                // was paid, reloads the application; anything else returns to the bill list so the
                // user can try again.
                if (transactionStatus==1) {
                    ((PayMultipleBillsActivity)getActivity()).reloadApplication();


                }else {
                    layoutBillRemindersCard.setVisibility(View.VISIBLE);
                    layoutBillRemindersStatusCard.setVisibility(View.GONE);

                }
            }
        });

        layoutBillRemindersStatus.addView(payMultipleBillsActionStatus);

    }
    /**
     * The separator colour marks the outcome: the client default colour for status 1, and
     * button_color_7 for any other status.
     */
    private void addBillReminderStatusItem(Recipient myBillerAccount) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LayoutInflater inflaterB = LayoutInflater.from(getActivity());
        View billReminderStatusTile = inflater.inflate(R.layout.bill_reminder_status_item_layout, layoutBillRemindersStatus, false);
        View separatorTileStatus = inflaterB.inflate(R.layout.recent_account_activity_separator_layout, layoutBillRemindersStatus, false);

        BezelImageView imgBillerLogoStatus = (BezelImageView) billReminderStatusTile.findViewById(R.id.biller_image);
        TextView txtSeparator = (TextView) billReminderStatusTile.findViewById(R.id.separator);
        TextView txtStatusSummary = (TextView) billReminderStatusTile.findViewById(R.id.status_summary);

        txtStatusSummary.setTypeface(tf);
        txtStatusSummary.setText(myBillerAccount.getTransactionStatusMessage());

        if (myBillerAccount.getTransactionStatus() == 1) {
            txtSeparator.setBackgroundResource(R.color.client_default_color);

        } else {
            txtSeparator.setBackgroundResource(R.color.button_color_7);
        }
        if ((myBillerAccount.getMerchant().getMerchantImageUrl() != null) && (!myBillerAccount.getMerchant().getMerchantImageUrl().equals(""))) {
            Picasso.get()
                    .load(myBillerAccount.getMerchant().getMerchantImageUrl())
                    .into(imgBillerLogoStatus);
        }

        layoutBillRemindersStatus.addView(separatorTileStatus);
        layoutBillRemindersStatus.addView(billReminderStatusTile);
    }

    /**
     * The Integer parameters are not read, and doInBackground always returns null, so
     * onPostExecute works only from each Recipient's status and from cumulativeBillsAmount.
     */
    private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * The progress dialog is built when the task is constructed, which needs the fragment to
         * be attached to an activity at that moment.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private String pin;
        private double cumulativeBillsAmount = 0;

        public MakeRequestTask(String pin) {
            this.pin = pin;
        }

        /**
         * When the device is offline, shows the failure layout with status 4 and the summed
         * amount; otherwise shows a "Processing..." dialog that cannot be cancelled until
         * onPostExecute dismisses it.
         */
        protected void onPreExecute() {

            if (!Utils.isOnline(getActivity())) {
                showServiceStatusDialog(4, "Kindly check your internet connection.", totalAmount, "Amount Transferred");
            } else {

                progressDialog.setMessage("Processing...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

            }

        }

        @Override
        protected Boolean doInBackground(Integer... mParams) {

            // Only bills paid in this run are added here, so bills skipped as already paid do not
            // count toward the analytics value.
            cumulativeBillsAmount = 0;
            for (Recipient userBillerAccount : UserBillerAccountsFragment.userBillerAccountsList) {
                // A bill already paid in an earlier run is not sent again.
                if (userBillerAccount.getTransactionStatus() == 1) {
                    continue;
                }
                try {

                    MCrypt crt = new MCrypt(app, true);

                    // The merchant code and name are joined with "*", so code "123" and name
                    // "Water" give "123*Water".
                    String merchantExtra = userBillerAccount.getMerchant().getMerchantCode()+ "*"+ userBillerAccount.getMerchant().getMerchantName();
                    String billerAccount = userBillerAccount.getRecipientNumber();
                    String merchantCode = userBillerAccount.getMerchant().getMerchantCode();
                    int merchantCategoryID = userBillerAccount.getMerchant().getMerchantCategoryID();
                    double amount = userBillerAccount.getAmount();
                    // make the bill payment request; a 301 reply asks for the service auth code
                    // the bank sends by SMS: the bill is sent again with it and a new stamp (30 s
                    // wait, as the other payment screens).
                    JSONObject jsonObject;
                    // On the first attempt the auth reference and code are empty; they are filled
                    // only after the server answers 301.
                    String serviceAuthRef = "", serviceAuthCode = "";
                    // Codes left over from an earlier bill are dropped, so each bill waits only
                    // for a code that arrives after it was sent.
                    serviceAuthCodes.clear();
                    // Each attempt makes a new client stamp. If the answer is 301, the reference
                    // is read from "svc_auth_ref" and the loop waits up to 30 seconds for a queued
                    // code, then sends the bill again with both. A timeout makes poll return null,
                    // which ends the loop with status 301; that is not 1, so the bill is marked
                    // failed and the run stops.
                    do {
                        String clientStamp = Utils.generateClientStamp(app, crt);
                        jsonObject = ServerCommunication.makeBillPaymentServiceRequest(getActivity(), crt, app, "BPS",
                                app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                                pin, billerAccount, "", amount, merchantCode, merchantCategoryID, userBillerAccount.getMerchant().getBillerID(),
                                merchantExtra, userBillerAccount.getBillReminderID(), Configs.NO_FLAG, clientStamp, serviceAuthRef, serviceAuthCode, "", paymentMethod, phoneType);
                        // getInt and the getString calls below throw when their keys are missing,
                        // which the catch block turns into status 4 for this bill.
                        transactionStatus = jsonObject.getInt("status");
                        if (transactionStatus == 301) {
                            serviceAuthRef = jsonObject.getString("svc_auth_ref");
                            serviceAuthCode = serviceAuthCodes.poll(30, TimeUnit.SECONDS);
                        }
                    } while (transactionStatus == 301 && serviceAuthCode != null);
                    String statusMessage = jsonObject.getString("message");

                    userBillerAccount.setTransactionStatus(transactionStatus);
                    userBillerAccount.setTransactionStatusMessage(statusMessage);

                    // Only a status of exactly 1 counts as paid; the date is saved and the amount
                    // added to the total sent to analytics.
                    if (transactionStatus==1) {

                        persistServiceOptions();
                        cumulativeBillsAmount+=amount;
                    }else {

                        // The first failed bill ends the run, so bills later in the list are not
                        // sent; a later run skips the paid ones and starts again from this one.
                        break;
                    }

                } catch (Exception ex) {
                    // Any exception, including a JSON key error or an interrupted wait, marks this
                    // bill with status 4 and a generic message, and ends the run.
                    userBillerAccount.setTransactionStatus(4);
                    userBillerAccount.setTransactionStatusMessage("An error occurred while processing this bill payment.");
                    Utils.isOnline(getActivity());

                    break;
                }

            }


            return null;
        }

        /**
         * Dismisses the progress dialog, shows the per-bill status list and logs an analytics
         * event. Any exception here is swallowed, so a failure in this step leaves the screen
         * without a status update.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            try {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                setupBillReminderStatusViews();

                Bundle bundle= new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));

                // Success is logged whenever anything was paid in this run. For example, with one
                // bill of 1000 paid and the next failed, "transaction_success" is logged with
                // value "1000.0"; with nothing paid, "transaction_failed" carries only the
                // currency.
                if (cumulativeBillsAmount!=0) {
                    bundle.putString("service", "PAY_MULTIPLE_BILLS");
                    bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(cumulativeBillsAmount));
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, Utils.getDefaultCurrency(app));
                    mFirebaseAnalytics.logEvent("transaction_success", bundle);
                }else {

                    mFirebaseAnalytics.logEvent("transaction_failed", bundle);
                }

            } catch (Exception e) {

            }


        }
    }


    /**
     * Clears only the PIN string; the dots belong to the keypad dialog and are cleared when a new
     * keypad is inflated.
     */
    private void resetPin() {
        pin = "";
    }

    /**
     * Caches the row's views in its tag so that recycled rows in UserAccountsAdapter.getView skip
     * the findViewById lookups.
     */
    private class AccountsViewHolder {
        TextView txtAccName, txtAccNum;
        CheckBox chkAccount;
    }


}
