/*
 * Shows a quick-services form where the user picks a service, an account and, depending on the
 * service, a leaf count or some text fields, then sends the request to the server. Picking a
 * service sets reqType and serviceCode and shows only the input rows that service needs. Pressing
 * next checks the visible fields for the current reqType, fills the shared fields recipient,
 * amount, date, servcType and chequeNumber, and calls proceeedWithRequest. That method gets a pin,
 * either the one stored on the user or one from PasscodeActivity through onActivityResult.
 * submitRequest then starts one of four AsyncTasks chosen by reqType, and each task stores status
 * and statusMessage and shows a success or retry dialog on the main thread.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renlelix.encryption.MCrypt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all form state in fields. These fields are shared by the listeners set up in onCreate, the
 * spinner selection callbacks and the inner AsyncTask classes, which read them on a worker thread
 * and write status and statusMessage back.
 */
public class QuickServicesActivity extends AppCompatActivity
{
    /**
     * Application object cast in onCreate. It supplies the user object that provides accounts,
     * device identifiers, the stored pin and the selected default account sent with every request.
     */
    private MyApplication app;
    private ImageView image_spinner_accounts, image_spinner_leaves, mytyp;
    private LinearLayout skip;
    private LinearLayout next;
    private ActionBar actionBar;

    /**
     * Resource ids assigned by determineColors.
     */
    private int backBackgroundmage;
    private int profileBackgroundColor;
    private int linkBackgroundResource;

    /**
     * Resource ids from determineColors. The first becomes the account popup background, and the
     * second is passed to the account adapter as its text colour.
     */
    private int spinnerBackgroundColor;
    private int spinnerTextColor;
    private Spinner spinner_cheque, spinner_accounts, spinner_leaves;
    private RelativeLayout spinner_cheque_holder, spinner_accounts_holder, spinner_leaves_holder;
    private TextView spinner_leaves_line, cheque_number_line, recipient_account_line, amount_line, date_line, message_line;
    /**
     * cheque_number holds a cheque number, an internet username or a card number, depending on
     * reqType. The other fields serve standing orders (recipient, amount, date) and general
     * messages.
     */
    private EditText cheque_number, txtRecipAccount, txtAmount, txtDate, txtMessage;
    private Typeface tf, tf2, tf3;
    /**
     * Server result of the last request, written on the task's worker thread and read in
     * onPostExecute; a value of 1 selects the success dialog.
     */
    private int status;
    private String statusMessage;
    private AlertDialog resultDialog;
    private AlertDialog passCodeDialog;
    /**
     * Service rows for the service spinner, in spinner order. The entry under key "4" in each row
     * is the request code string.
     */
    private ArrayList<HashMap<String, String>> quickServicesMapList = new ArrayList<>();
    /**
     * Leaf-count rows for the leaves spinner; the entry under key "4" is the count sent with a
     * cheque-book request.
     */
    private ArrayList<HashMap<String, String>> quickServicesleavesMapList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity. It holds the selected leaf count
     * and defaults to the first row's value.
     */
    private static String reqLeaves;
    /**
     * Selected service, parsed from the selected row's indicator. It starts at 1 and steers both
     * the field checks in the next handler and the task chosen in submitRequest.
     */
    private int reqType;
    /**
     * Request inputs shared between the next handler, the selection listener and the background
     * tasks. chequeNumber starts empty; the others stay null until a service selection or the next
     * handler sets them.
     */
    private String chequeNumber = "", recipient, amount, date;
    /**
     * With 2, proceeedWithRequest sends "0" as the pin without asking; any other value makes it
     * look up the user's pin.
     */
    private int paymentMethod = 1;
    /**
     * Empty means no pin is known yet, and submitRequest will not send while it is empty.
     */
    private String pin = "";
    /**
     * Static, shared by every instance; it takes the key "4" entry of the selected service row.
     */
    private static String serviceCode;
    /**
     * Service type string sent by CustomerRequestTask, set in the next handler from reqType; for
     * example, reqType 7 gives "5".
     */
    private String servcType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window must draw system bar backgrounds for setStatusBarColor on the next line to
        // take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color_2));
        setContentView(R.layout.quick_services);
        // tf is the light face used for inputs and dialog summaries, tf2 the regular face for
        // dialog titles, and tf3 the medium face for dialog buttons.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.theme_color_2));
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(tf);
        toolbarTitle.setText("QUICK SERVICES");
        // Installs the toolbar as the action bar, so the up arrow enabled below sends
        // android.R.id.home to onOptionsItemSelected.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        app = (MyApplication) this.getApplication();

        // Must run before the account adapter is built below, because that code reads
        // spinnerTextColor and spinnerBackgroundColor.
        determineColors();

        image_spinner_accounts = findViewById(R.id.image_spinner_accounts);
        image_spinner_leaves = findViewById(R.id.image_spinner_leaves);
        image_spinner_leaves.setColorFilter(getResources().getColor(R.color.client_default_color));
        image_spinner_accounts.setColorFilter(getResources().getColor(R.color.client_default_color));
        mytyp = findViewById(R.id.mytyp);
        mytyp.setColorFilter(getResources().getColor(R.color.color_white));
        skip = findViewById(R.id.skip);
        next = findViewById(R.id.next);

        cheque_number = findViewById(R.id.cheque_number);
        cheque_number_line = findViewById(R.id.cheque_number_line);
        txtRecipAccount = findViewById(R.id.recipient_account);
        recipient_account_line = findViewById(R.id.recipient_account_line);
        txtAmount = findViewById(R.id.amount);
        amount_line = findViewById(R.id.amount_line);
        txtDate = findViewById(R.id.date);
        date_line = findViewById(R.id.date_line);
        txtMessage = findViewById(R.id.message);
        message_line = findViewById(R.id.message_line);

        spinner_leaves_line = findViewById(R.id.spinner_leaves_line);
        spinner_cheque = findViewById(R.id.spinner_cheque);
        spinner_accounts = findViewById(R.id.spinner_accounts);
        spinner_leaves = findViewById(R.id.spinner_leaves);
        spinner_cheque_holder = findViewById(R.id.spinner_cheque_holder);
        spinner_accounts_holder = findViewById(R.id.spinner_accounts_holder);
        spinner_leaves_holder = findViewById(R.id.spinner_leaves_holder);
        // The starting visibility matches the reqType 1 layout set by the selection listener: of
        // the input rows, only the leaves spinner row shows.
        cheque_number.setVisibility(View.GONE);
        cheque_number_line.setVisibility(View.GONE);
        spinner_leaves_holder.setVisibility(View.VISIBLE);
        spinner_leaves_line.setVisibility(View.VISIBLE);
        txtRecipAccount.setVisibility(View.GONE);
        recipient_account_line.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        amount_line.setVisibility(View.GONE);
        txtDate.setVisibility(View.GONE);
        date_line.setVisibility(View.GONE);
        txtMessage.setVisibility(View.GONE);
        message_line.setVisibility(View.GONE);

        // Set here so that a tap on next before any selection callback still follows the
        // cheque-book path.
        reqType = 1;

        // Each holder row forwards clicks to its spinner, so tapping anywhere on the row opens the
        // dropdown.
        spinner_cheque_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_cheque.performClick();
            }
        });
        spinner_accounts_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_accounts.performClick();
            }
        });
        spinner_leaves_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_leaves.performClick();
            }
        });

        // The adapter lists the user's payment sources in the account colour; passing true and the
        // colour ids depends on this constructor's signature.
        UserAccountsAdapter adapter = new UserAccountsAdapter(this, app, app.getUser_2().getPaymentSources(), spinnerTextColor, true);
        spinner_accounts.setPopupBackgroundResource(spinnerBackgroundColor);

        spinner_accounts.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner_accounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // The position is used as an index into the user's payment-source list from
            // getPaymentSourcesWithSimbaPoints, so each row maps to the account at the same index
            // in that list.
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                Log.e(">>>>>", ">>>>>>>item selected");
                HashMap<String, String> selectedSource = app.getUser_2().getPaymentSourcesWithSimbaPoints().get(position);
                // Changes the account that every task reads through
                // getDefaultAccount().get(User.ACC_NUM_KEY).
                app.getUser_2().setDefaultAccount(selectedSource);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Log.e(">>>>>", ">>>>>>>nothing selected");
            }
        });
        // Each call attaches an adapter and a listener, and seeds serviceCode or reqLeaves with
        // its list's first row.
        initializechequeServices();
        initializeleavesServices();

        next.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // reqType 1 needs no typed input, because the leaf count is
                                // already in reqLeaves.
                                if(reqType == 1){
                                    proceeedWithRequest();
                                }else if(reqType == 2){
                                    // The text is trimmed, so an entry of only spaces counts as
                                    // empty and is rejected.
                                    chequeNumber = cheque_number.getText().toString().trim();
                                    if (chequeNumber.equals("")) {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Enter cheque number",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        proceeedWithRequest();
                                    }
                                }else{
                                    // Each branch below maps reqType to the servcType string sent
                                    // by CustomerRequestTask and checks the one input that service
                                    // uses. A failed check shows a toast and returns before any
                                    // request, leaving the form as it is.
                                    if(reqType == 3)
                                    {
                                        // reqType 3 also gets a servcType, but submitRequest sends
                                        // it to ChequeStatusrequesttaskTask, which does not pass
                                        // servcType.
                                        servcType = "0";
                                    }
                                    if(reqType == 4)
                                    {
                                        servcType = "2";
                                    }
                                    if(reqType == 5)
                                    {
                                        servcType = "3";
                                    }
                                    if(reqType == 6)
                                    {
                                        servcType = "4";
                                    }
                                    if(reqType == 7)
                                    {
                                        servcType = "5";
                                        // For a standing order, amount, date and recipient must
                                        // all be non-empty after trimming. amount is later parsed
                                        // with Double.valueOf inside the task, so non-numeric text
                                        // produces the generic apology there instead of a toast
                                        // here.
                                        amount = txtAmount.getText().toString().trim();
                                        date = txtDate.getText().toString().trim();
                                        recipient = txtRecipAccount.getText().toString().trim();
                                        if (amount.equals("") || date.equals("") || recipient.equals("")) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Enter all fields",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if(reqType == 8)
                                    {
                                        servcType = "6";
                                        recipient = cheque_number.getText().toString().trim();
                                        // The length is taken after trimming, and only exactly 16
                                        // characters pass. For example, "1234 5678" fails the
                                        // length check, and a 15-digit entry shows Invalid card
                                        // number.
                                        int length = recipient.length();
                                        if (recipient.equals("")) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Enter card number",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (length!=16) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Invalid card number",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if(reqType == 9)
                                    {
                                        // The internet username is only checked for being
                                        // non-empty.
                                        servcType = "7";
                                        recipient = cheque_number.getText().toString().trim();

                                        if (recipient.equals("")) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Enter internet username",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if(reqType == 10)
                                    {
                                        // Same empty and 16-character checks on the card number as
                                        // reqType 8.
                                        servcType = "8";
                                        recipient = cheque_number.getText().toString().trim();
                                        int length = recipient.length();
                                        if (recipient.equals("")) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Enter card number",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (length!=16) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Invalid card number",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if(reqType == 11)
                                    {
                                        // Same card number checks as reqType 8 and 10.
                                        servcType = "9";
                                        recipient = cheque_number.getText().toString().trim();
                                        int length = recipient.length();
                                        if (recipient.equals("")) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Enter card number",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (length!=16) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Invalid card number",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if(reqType == 12)
                                    {
                                        servcType = "1";
                                        // For a general request, the message text is sent as
                                        // recipient.
                                        recipient = txtMessage.getText().toString().trim();
                                        if (recipient.equals("")) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Enter message",
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // Reached by reqTypes 3 to 12 once their checks pass.
                                    proceeedWithRequest();
                                }
                            }
                        }
                );
        skip.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                           @Override
                           public void onClick(View v)
                           {
                               // Skip closes the screen without sending anything.
                               finish();
                           }
                        }
                );
        settextfaces();
    }
    /**
     * Applies the light face to all five text inputs. It is called last in onCreate, after tf is
     * loaded and the fields are found.
     */
    public void settextfaces(){
        cheque_number.setTypeface(tf);
        txtRecipAccount.setTypeface(tf);
        txtAmount.setTypeface(tf);
        txtDate.setTypeface(tf);
        txtMessage.setTypeface(tf);
    }
    /**
     * Builds the twelve service rows in spinner order, binds them to spinner_cheque and installs
     * the listener that sets reqType and serviceCode and shows only the inputs the chosen service
     * needs. Each row's indicator comes from a HomeActivity constant and is parsed into reqType on
     * selection. Those values must parse as integers and line up with the 1 to 12 checks used here
     * and in the next handler.
     */
    private void initializechequeServices()
    {
        HashMap<String, String> map1 = new HashMap<>();
        HashMap<String, String> map2 = new HashMap<>();
        HashMap<String, String> map3 = new HashMap<>();
        HashMap<String, String> map4 = new HashMap<>();
        HashMap<String, String> map5 = new HashMap<>();
        HashMap<String, String> map6 = new HashMap<>();
        HashMap<String, String> map7 = new HashMap<>();
        HashMap<String, String> map8 = new HashMap<>();
        HashMap<String, String> map9 = new HashMap<>();
        HashMap<String, String> map10 = new HashMap<>();
        HashMap<String, String> map11 = new HashMap<>();
        HashMap<String, String> map12 = new HashMap<>();
        map1.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_FRAGMENT_INDICATOR_BUY_GOODS));
        map1.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "REQUEST CHEQUE BOOK");
        map1.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_buy_goods));
        // Key "4" holds the request code copied into serviceCode on selection; rows 3 through 12
        // all carry CUSTREQ.
        map1.put("4", "CHCKBKREQ");

        map2.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_FRAGMENT_INDICATOR_MPESA));
        map2.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "STOP CHEQUE");
        map2.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map2.put("4", "STPCHK");

        map3.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_THREE));
        map3.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "CHEQUE STATUS");
        map3.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map3.put("4", "CUSTREQ");

        map4.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_FOUR));
        map4.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "APPLY FOR DEBIT CARD");
        map4.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map4.put("4", "CUSTREQ");

        map5.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_FIVE));
        map5.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "APPLY FOR CREDIT CARD");
        map5.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map5.put("4", "CUSTREQ");

        map6.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_SIX));
        map6.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "APPLY FOR PREPAID CARD");
        map6.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map6.put("4", "CUSTREQ");

        map7.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_SEVEN));
        map7.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "APPLY FOR STANDING ORDER");
        map7.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map7.put("4", "CUSTREQ");

        map8.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_EIGHT));
        map8.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "CHANGE CARD PIN");
        map8.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map8.put("4", "CUSTREQ");

        map9.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_NINE));
        map9.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "CHANGE INTERNET BANKING PIN");
        map9.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map9.put("4", "CUSTREQ");

        map10.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_TEN));
        map10.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "BLOCK CARD");
        map10.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map10.put("4", "CUSTREQ");

        map11.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_ELEVEN));
        map11.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "UNBLOCK CARD");
        map11.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map11.put("4", "CUSTREQ");

        map12.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_INDICATOR_TWELVE));
        map12.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "GENERAL");
        map12.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map12.put("4", "CUSTREQ");

        // The order of these add calls fixes the spinner order, so position 0 is the cheque-book
        // row.
        quickServicesMapList.add(map1);
        quickServicesMapList.add(map2);
        quickServicesMapList.add(map3);
        quickServicesMapList.add(map4);
        quickServicesMapList.add(map5);
        quickServicesMapList.add(map6);
        quickServicesMapList.add(map7);
        quickServicesMapList.add(map8);
        quickServicesMapList.add(map9);
        quickServicesMapList.add(map10);
        quickServicesMapList.add(map11);
        quickServicesMapList.add(map12);
        // Seeds serviceCode from the first row before any selection event arrives.
        serviceCode = quickServicesMapList.get(0).get("4");

        // Service rows are drawn with white text, unlike the leaves spinner below.
        ServicesAapter adapter = new ServicesAapter(QuickServicesActivity.this, app, quickServicesMapList, R.color.color_white);
        spinner_cheque.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner_cheque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Log.e(">>>>>", ">>>>>>>item selected");
                // The position indexes quickServicesMapList directly, which works because the
                // adapter was built from that same list.
                HashMap<String, String> selectedInstitution = quickServicesMapList.get(position);
                serviceCode = selectedInstitution.get("4");
                // Integer.parseInt throws NumberFormatException on a non-numeric indicator, and
                // nothing in this listener catches it.
                reqType = Integer.parseInt(selectedInstitution.get(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY));
                if(reqType == 1)
                {
                    cheque_number.setVisibility(View.GONE);
                    cheque_number_line.setVisibility(View.GONE);
                    spinner_leaves_holder.setVisibility(View.VISIBLE);
                    spinner_leaves_line.setVisibility(View.VISIBLE);
                    txtRecipAccount.setVisibility(View.GONE);
                    recipient_account_line.setVisibility(View.GONE);
                    txtAmount.setVisibility(View.GONE);
                    amount_line.setVisibility(View.GONE);
                    txtDate.setVisibility(View.GONE);
                    date_line.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.GONE);
                    message_line.setVisibility(View.GONE);
                }else if(reqType == 2)
                {
                    cheque_number.setHint("Cheque Number");
                    cheque_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                    cheque_number.setVisibility(View.VISIBLE);
                    cheque_number_line.setVisibility(View.VISIBLE);
                    spinner_leaves_holder.setVisibility(View.GONE);
                    spinner_leaves_line.setVisibility(View.GONE);
                    txtRecipAccount.setVisibility(View.GONE);
                    recipient_account_line.setVisibility(View.GONE);
                    txtAmount.setVisibility(View.GONE);
                    amount_line.setVisibility(View.GONE);
                    txtDate.setVisibility(View.GONE);
                    date_line.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.GONE);
                    message_line.setVisibility(View.GONE);
                } else if(reqType == 3 || reqType == 4 || reqType == 5 || reqType == 6)
                {
                    // These services take no typed input, so amount, date and recipient become
                    // "0". CustomerRequestTask's Double.valueOf turns that amount into 0.0, and
                    // ChequeStatusrequesttaskTask sends recipient "0".
                    amount = "0";
                    date = "0";
                    recipient = "0";
                    cheque_number.setVisibility(View.GONE);
                    cheque_number_line.setVisibility(View.GONE);
                    spinner_leaves_holder.setVisibility(View.GONE);
                    spinner_leaves_line.setVisibility(View.GONE);
                    txtRecipAccount.setVisibility(View.GONE);
                    recipient_account_line.setVisibility(View.GONE);
                    txtAmount.setVisibility(View.GONE);
                    amount_line.setVisibility(View.GONE);
                    txtDate.setVisibility(View.GONE);
                    date_line.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.GONE);
                    message_line.setVisibility(View.GONE);
                }
                else if(reqType == 7){
                    // Standing order shows the recipient, amount and date rows. The shared values
                    // are not reset here, because the next handler reads them from those fields.
                    cheque_number.setVisibility(View.GONE);
                    cheque_number_line.setVisibility(View.GONE);
                    spinner_leaves_holder.setVisibility(View.GONE);
                    spinner_leaves_line.setVisibility(View.GONE);
                    txtRecipAccount.setVisibility(View.VISIBLE);
                    recipient_account_line.setVisibility(View.VISIBLE);
                    txtAmount.setVisibility(View.VISIBLE);
                    amount_line.setVisibility(View.VISIBLE);
                    txtDate.setVisibility(View.VISIBLE);
                    date_line.setVisibility(View.VISIBLE);
                    txtMessage.setVisibility(View.GONE);
                    message_line.setVisibility(View.GONE);
                }
                else if(reqType == 12)
                {
                    // A general request shows only the message row, whose text the next handler
                    // copies into recipient.
                    amount = "0";
                    date = "0";
                    recipient = "0";
                    cheque_number.setVisibility(View.GONE);
                    cheque_number_line.setVisibility(View.GONE);
                    spinner_leaves_holder.setVisibility(View.GONE);
                    spinner_leaves_line.setVisibility(View.GONE);
                    txtRecipAccount.setVisibility(View.GONE);
                    recipient_account_line.setVisibility(View.GONE);
                    txtAmount.setVisibility(View.GONE);
                    amount_line.setVisibility(View.GONE);
                    txtDate.setVisibility(View.GONE);
                    date_line.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                    message_line.setVisibility(View.VISIBLE);
                }else if(reqType == 9){
                    // The cheque number field is reused for the internet username and switched to
                    // plain text input.
                    amount = "0";
                    date = "0";
                    recipient = "0";
                    cheque_number.setHint("Enter Username");
                    cheque_number.setInputType(InputType.TYPE_CLASS_TEXT);
                    cheque_number.setVisibility(View.VISIBLE);
                    cheque_number_line.setVisibility(View.VISIBLE);
                    spinner_leaves_holder.setVisibility(View.GONE);
                    spinner_leaves_line.setVisibility(View.GONE);
                    txtRecipAccount.setVisibility(View.GONE);
                    recipient_account_line.setVisibility(View.GONE);
                    txtAmount.setVisibility(View.GONE);
                    amount_line.setVisibility(View.GONE);
                    txtDate.setVisibility(View.GONE);
                    date_line.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.GONE);
                    message_line.setVisibility(View.GONE);
                }
                else {
                    // Any other reqType, which covers 8, 10 and 11, reuses the cheque number field
                    // as numeric card number input.
                    amount = "0";
                    date = "0";
                    recipient = "0";
                    cheque_number.setHint("Enter Card Number");
                    cheque_number.setInputType(InputType.TYPE_CLASS_NUMBER);
                    cheque_number.setVisibility(View.VISIBLE);
                    cheque_number_line.setVisibility(View.VISIBLE);
                    spinner_leaves_holder.setVisibility(View.GONE);
                    spinner_leaves_line.setVisibility(View.GONE);
                    txtRecipAccount.setVisibility(View.GONE);
                    recipient_account_line.setVisibility(View.GONE);
                    txtAmount.setVisibility(View.GONE);
                    amount_line.setVisibility(View.GONE);
                    txtDate.setVisibility(View.GONE);
                    date_line.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.GONE);
                    message_line.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Log.e(">>>>>", ">>>>>>>nothing selected");
            }
        });
    }
    /**
     * Builds the two leaf-count rows, binds them to spinner_leaves and keeps reqLeaves in step
     * with the selection. The value under key "4" is what MakeCheckrequesttaskTask sends; for
     * example, "50" after the user picks the second row.
     */
    private void initializeleavesServices(){
        HashMap<String, String> map1 = new HashMap<>();
        HashMap<String, String> map2 = new HashMap<>();
        HashMap<String, String> map3 = new HashMap<>();
        map1.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_FRAGMENT_INDICATOR_BUY_GOODS));
        map1.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "100 LEAVES");
        map1.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_buy_goods));
        map1.put("4", "100");

        map2.put(Configs.QUICK_SERVICES_MAP_INDICATOR_KEY, String.valueOf(HomeActivity.SELECTED_FRAGMENT_INDICATOR_MPESA));
        map2.put(Configs.QUICK_SERVICES_MAP_NAME_KEY, "50 LEAVES");
        map2.put(Configs.QUICK_SERVICES_MAP_IMG_KEY, String.valueOf(R.drawable.ic_send_mpesa));
        map2.put("4", "50");

        quickServicesleavesMapList.add(map1);
        quickServicesleavesMapList.add(map2);
        // Default before any selection: the first row's "100".
        reqLeaves = quickServicesleavesMapList.get(0).get("4");

        ServicesAapter adapter = new ServicesAapter(QuickServicesActivity.this, app, quickServicesleavesMapList, R.color.client_default_color);
        spinner_leaves.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner_leaves.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Log.e(">>>>>", ">>>>>>>item selected");
                HashMap<String, String> selectedInstitution = quickServicesleavesMapList.get(position);
                reqLeaves = selectedInstitution.get("4");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Log.e(">>>>>", ">>>>>>>nothing selected");
            }
        });
    }

    /**
     * Only stores resource ids and touches no view, so it can run before the views are looked up.
     */
    private void determineColors()
    {
        backBackgroundmage = R.color.client_default_color;
        profileBackgroundColor = R.color.lightBlue;
        linkBackgroundResource = R.drawable.rectangle_with_blue_background;
        spinnerBackgroundColor = R.color.theme_color_blue_shade_1;
        spinnerTextColor = R.color.client_default_color;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow arrives as android.R.id.home and closes the screen; every other
        // item goes to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a centred, undimmed result dialog that cannot be cancelled. Its RETRY button only
     * dismisses the dialog, leaving the filled form in place so next can be pressed again. EXIT
     * dismisses the dialog and finishes the activity. The dialog is kept in resultDialog so both
     * button listeners can dismiss it.
     */
    private void showResultDialog_Retry(String title, String summary)
    {
        // The themed wrapper gives the dialog the Holo light no-action-bar style, whatever the
        // activity's own theme is.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView txt_title = dialogView.findViewById(R.id.title);
        TextView txt_summary = dialogView.findViewById(R.id.summary);
        TextView action_ok = dialogView.findViewById(R.id.action_ok);
        TextView action_cancel = dialogView.findViewById(R.id.action_cancel);

        // The summary is passed through MyApplication.getStyledTextFromHtml before display, and
        // the title is set as plain text.
        txt_summary.setText(MyApplication.getStyledTextFromHtml(summary));
        txt_title.setText(title);
        action_ok.setText("RETRY");
        action_cancel.setText("EXIT");

        txt_title.setTypeface(tf2);
        txt_summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);

        txt_summary.setLineSpacing(0, 1.3f);

        alertDialogBuilder.setView(dialogView);
        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND leaves the activity behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back presses and outside taps are both disabled, so the user must pick one of the two
        // buttons.
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        action_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resultDialog.dismiss();
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resultDialog.dismiss();
                finish();
            }
        });
        resultDialog.show();
    }

    /**
     * Same layout and window setup as the retry dialog, but both buttons dismiss it and finish the
     * activity, so a reported success always ends the screen.
     */
    private void showResultDialog_Success(String title, String summary)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView txt_title = dialogView.findViewById(R.id.title);
        TextView txt_summary = dialogView.findViewById(R.id.summary);
        TextView action_ok = dialogView.findViewById(R.id.action_ok);
        TextView action_cancel = dialogView.findViewById(R.id.action_cancel);
        txt_summary.setText(MyApplication.getStyledTextFromHtml(summary));
        txt_title.setText(title);
        action_ok.setText("OK");
        action_cancel.setText("EXIT");
        txt_title.setTypeface(tf2);
        txt_summary.setTypeface(tf);
        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        txt_summary.setLineSpacing(0, 1.3f);
        alertDialogBuilder.setView(dialogView);
        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);
        action_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resultDialog.dismiss();
                finish();
            }
        });
        action_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resultDialog.dismiss();
                finish();
            }
        });
        resultDialog.show();
    }

    /**
     * Sends a cheque-book request for the default account with the chosen leaf count and shows the
     * outcome. The result travels through the activity fields status and statusMessage, not
     * through the Boolean result.
     */
    private class MakeCheckrequesttaskTask extends AsyncTask<String, Void, Boolean>
    {
        ArrayList<MonthActivity> monthActivityData;
        private ProgressDialog progressDialog;
        public MakeCheckrequesttaskTask(){
            super();
            this.monthActivityData = new ArrayList<>();
            // Built in the constructor, which runs in submitRequest on the main thread, so the
            // dialog exists when onPreExecute shows it.
            progressDialog = new ProgressDialog(QuickServicesActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // Sends the CHCKBKREQ code, the user's device identifiers and phone number, the
                // default account number, the pin, the phone number again, a zero amount and
                // reqLeaves. A network, JSON or any other failure lands in the catch blocks below.
                JSONObject responseObj = ServerCommunication.makechequerequest(QuickServicesActivity.this, new MCrypt(app, true), app, "CHCKBKREQ", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(), 0.00, reqLeaves);
                // getInt and getString throw JSONException when their key is missing. So a reply
                // with status but no status_desc still updates status and then goes to the JSON
                // catch.
                status = responseObj.getInt("status");
                statusMessage = responseObj.getString("status_desc");

                switch (status)
                {

                }
            }
            catch (IOException ie)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "1");
                // Replaces any server text with a generic apology; the digit in each log line
                // shows which catch ran.
                statusMessage = "Sorry, we could not process your request.";
            }
            catch (JSONException je)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "2");
                statusMessage = "Sorry, we could not process your request.";
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "3");
                statusMessage = "Sorry, we could not process your request.";
            }
            // The return value is null; onPostExecute reads status and statusMessage instead.
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                // The progress dialog is closed before a result dialog opens, so the two do not
                // stack.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // A status of 1 leads to the success dialog, which ends the screen; any other
                // value gets the dialog offering RETRY.
                if(status == 1){
                    showResultDialog_Success("Success", statusMessage);
                }else{
                    showResultDialog_Retry("Sorry", statusMessage);
                }
            }
            catch(Exception e)
            {
                // Failures while closing or showing dialogs are only logged, so no result dialog
                // appears in that case.
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>" + 4 + e);
            }
        }
    }

    /**
     * Sends the STPCHK request with the cheque number captured by the next handler, and otherwise
     * matches MakeCheckrequesttaskTask step for step.
     */
    private class StopChequerequesttaskTask extends AsyncTask<String, Void, Boolean>
    {
        ArrayList<MonthActivity> monthActivityData;
        private ProgressDialog progressDialog;
        public StopChequerequesttaskTask(){
            super();
            this.monthActivityData = new ArrayList<>();
            progressDialog = new ProgressDialog(QuickServicesActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // chequeNumber was trimmed and checked to be non-empty in the next handler before
                // proceeedWithRequest ran.
                JSONObject responseObj = ServerCommunication.stopchequerequest(QuickServicesActivity.this, new MCrypt(app, true), app, "STPCHK", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(), 0.00, chequeNumber);
                status = responseObj.getInt("status");
                statusMessage = responseObj.getString("status_desc");

                switch (status)
                {

                }
            }
            catch (IOException ie)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "1");
                statusMessage = "Sorry, we could not process your request.";
            }
            catch (JSONException je)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "2");
                statusMessage = "Sorry, we could not process your request.";
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "3");
                statusMessage = "Sorry, we could not process your request.";
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if(status == 1){
                    showResultDialog_Success("Success", statusMessage);
                }else{
                    showResultDialog_Retry("Sorry", statusMessage);
                }
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>" + 4 + e);
            }
        }
    }

    /**
     * Handles reqType 3 by sending the CHKSTS code through ServerCommunication.stopchequerequest.
     * It passes recipient, which the service selection set to "0".
     */
    private class ChequeStatusrequesttaskTask extends AsyncTask<String, Void, Boolean>
    {
        ArrayList<MonthActivity> monthActivityData;
        private ProgressDialog progressDialog;
        public ChequeStatusrequesttaskTask(){
            super();
            this.monthActivityData = new ArrayList<>();
            progressDialog = new ProgressDialog(QuickServicesActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // Same argument order as the stop-cheque call; only the code string and the last
                // value differ.
                JSONObject responseObj = ServerCommunication.stopchequerequest(QuickServicesActivity.this, new MCrypt(app, true), app, "CHKSTS", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(), 0.00, recipient);
                status = responseObj.getInt("status");
                statusMessage = responseObj.getString("status_desc");

                switch (status)
                {

                }
            }
            catch (IOException ie)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "1");
                statusMessage = "Sorry, we could not process your request.";
            }
            catch (JSONException je)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "2");
                statusMessage = "Sorry, we could not process your request.";
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "3");
                statusMessage = "Sorry, we could not process your request.";
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if(status == 1){
                    showResultDialog_Success("Success", statusMessage);
                }else{
                    showResultDialog_Retry("Sorry", statusMessage);
                }
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>" + 4 + e);
            }
        }
    }

    /**
     * Handles every reqType not in 1 to 3 and sends CUSTREQ. recipient, amount, servcType and date
     * come from the selection listener and the next handler.
     */
    private class CustomerRequestTask extends AsyncTask<String, Void, Boolean>
    {
        ArrayList<MonthActivity> monthActivityData;
        private ProgressDialog progressDialog;
        public CustomerRequestTask(){
            super();
            this.monthActivityData = new ArrayList<>();
            progressDialog = new ProgressDialog(QuickServicesActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // Double.valueOf turns "0" into 0.0 for services with no amount. For a standing
                // order, an entry such as "1,000" throws NumberFormatException, which the generic
                // catch turns into the apology.
                JSONObject responseObj = ServerCommunication.makecustomerrequest(QuickServicesActivity.this, new MCrypt(app, true), app, "CUSTREQ", app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, recipient,
                        Double.valueOf(amount), servcType, date);
                status = responseObj.getInt("status");
                statusMessage = responseObj.getString("status_desc");

                switch (status)
                {

                }
            }
            catch (IOException ie)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "1");
                statusMessage = "Sorry, we could not process your request.";
            }
            catch (JSONException je)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "2");
                statusMessage = "Sorry, we could not process your request.";
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + "3");
                statusMessage = "Sorry, we could not process your request.";
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            try
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if(status == 1){
                    showResultDialog_Success("Success", statusMessage);
                }else{
                    showResultDialog_Retry("Sorry", statusMessage);
                }
            }
            catch(Exception e)
            {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>" + 4 + e);
            }
        }
    }

    /**
     * Opens PasscodeActivity with request code 522. onActivityResult matches that same code to
     * pick up the pin, so the two numbers must stay equal.
     */
    private void showPassCodeDialog()
    {
        Intent passcodeIntent = new Intent(this, PasscodeActivity.class);
        startActivityForResult(passcodeIntent, 522);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Chooses where the pin comes from. With paymentMethod 2, "0" is sent at once. Otherwise a
     * non-empty stored user pin is used directly, and an empty one sends the user to the passcode
     * screen; the request then resumes through onActivityResult and onPinEntered.
     */
    private void proceeedWithRequest()
    {
        if (paymentMethod == 2)
        {
            pin = "0";
            submitRequest();
        }
        else
        {
            // An empty stored pin means none is saved, so the user is asked for one instead.
            if (!app.getUser_2().getPin().equals(""))
            {
                pin = app.getUser_2().getPin();
                submitRequest();
            }
            else
                showPassCodeDialog();
        }
    }

    /**
     * Last step before sending. It refuses an empty pin, closes passCodeDialog if it was assigned,
     * then starts one task chosen by reqType: 1 cheque book, 2 stop cheque, 3 cheque status, and
     * anything else a customer request.
     */
    private void submitRequest()
    {
        // Covers a pin still empty when called from onPinEntered or another path; the toast asks
        // the user to enter one.
        if (pin.equals(""))
        {
            Toast.makeText(
                    getApplicationContext(),
                    "Please enter pin",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (passCodeDialog != null)
            passCodeDialog.dismiss();
        Log.e(" pppp>>>>>>>>>p", ">>>>>>>>>>>>> ");
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task without waiting behind other
        // AsyncTasks on the default serial executor. Each call starts a new task instance, since
        // an AsyncTask can run only once.
        if(reqType == 1)
            new MakeCheckrequesttaskTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if(reqType == 2)
            new StopChequerequesttaskTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if(reqType == 3)
            new ChequeStatusrequesttaskTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new CustomerRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 522 is handled here. A RESULT_OK with a non-empty temporary pin on the
        // application object continues the pending request through onPinEntered. A cancelled
        // result or an empty pin leaves the form idle.
        Log.e(">>>>", "------Req code: " + requestCode + "; Res code: " + resultCode);
        switch (requestCode)
        {
            case 522:
                // Reads the application object again if the field is null, so getTempPin below has
                // an object to call.
                if (app == null)
                    app = (MyApplication) QuickServicesActivity.this.getApplication();
                if (resultCode == Activity.RESULT_OK)
                {
                    if (app != null && app.getTempPin()!= null && app.getTempPin().length() > 0)
                    {
                        onPinEntered(app.getTempPin());
                    }
                }
                return;
        }
    }

    /**
     * Stores the pin from the passcode screen and runs submitRequest, which checks that the pin is
     * non-empty and uses the reqType still set from the last selection.
     */
    public void onPinEntered(String newPin)
    {
        pin = newPin;
        submitRequest();
    }
}
