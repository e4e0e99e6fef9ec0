/*
 * Shows one biller, taken from HomeFragment.billersList at the position passed in the arguments,
 * as an image and a short name, and sends a tap on to bill payment. A biller with presentment
 * opens a dialog that asks for the account number. Its "FETCH BILL" button checks the input and
 * runs FetchBillRequestTask, which asks the server for the bill and then opens
 * BillPaymentActivity. Its "PAY" button opens the payment screen at once. A biller without
 * presentment goes straight to payBill. Every path hands the selection over by setting static
 * fields on BillPaymentFragment before the activity starts.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import widget.BezelImageView;

public class BillerHomeFragment extends Fragment {
    /**
     * Key under which create stores the list index. onActivityCreated reads it back with the
     * literal "BILLERPOSITION", so the two strings must stay equal.
     */
    public static final String ARG_BILLER_POSITION = "BILLERPOSITION";

    private FirebaseAnalytics mFirebaseAnalytics;

    private ImageView imgMerchant;
    private TextView txtMerchantName;

    /**
     * Index into HomeFragment.billersList, read from the arguments in onActivityCreated.
     */
    private int position;

    private Typeface tf, tf2, tf3;

    private MyApplication app;
    private Merchant merchant;

    // debugging
    private static final boolean DEBUG = false;

    private AlertDialog enterBillerAccountDialog;
    /**
     * Payment method code sent with the fetch request; nothing in this class changes it from 1.
     */
    private int paymentMethod = 1;
    /**
     * Phone type sent with the fetch request, set in onActivityCreated.
     */
    int phoneType;

    /**
     * Factory that puts the biller position into the argument bundle; onActivityCreated depends on
     * that bundle existing.
     */
    public static BillerHomeFragment create(int position) {
        BillerHomeFragment f = new BillerHomeFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_BILLER_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fonts are loaded once per fragment: tf is used for the biller name and the dialog text,
        // and tf2 for the dialog title.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.biller_home_item_layout, container, false);

        imgMerchant = (ImageView) v.findViewById(R.id.merchant_image);
        txtMerchantName = (TextView)v.findViewById(R.id.merchant_name);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize Google Analytics tracking
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // The application object holds the logged-in user, whose phone and account details the
        // background fetch reads.
        app = (MyApplication)getActivity().getApplication();

        txtMerchantName.setTypeface(tf);

        // A missing argument bundle or an index outside billersList throws here. The exception is
        // logged and the fragment keeps no click listeners and the layout's default text.
        try{
            position = getArguments().getInt("BILLERPOSITION");
            merchant = HomeFragment.billersList.get(position);

            initializeFragment();

            imgMerchant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleUserClick();
                }
            });
            // The image and the whole root view both run the same tap handling.
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleUserClick();
                }
            });
        }
        catch (Exception e){
            Log.e(">>>>>>exception", ">>>>>>>>>......"+e);
        }

        // Whichever branch runs, the assignment after it leaves phoneType equal to
        // HomeActivity.PHONE_TYPE, and that is the value the fetch request sends.
        if (Utils.isHmsAvailable(getActivity())){
            phoneType = HomeActivity.PHONE_TYPE;
        }else {
            phoneType = 1;
        }
        phoneType = HomeActivity.PHONE_TYPE;
    }

    /**
     * Presentment billers need an account number before a bill can be fetched. Other billers go
     * straight to payment with the account already stored on the merchant.
     */
    private void handleUserClick() {
        if(merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {
            showEnterBillerAccountDialog(merchant);
        }
        else {
            payBill(merchant);
        }
    }

    private void initializeFragment() {
        // Power billers get short labels. For example, a name containing "Power" and "Prepaid"
        // becomes "Tokens", and one containing "Power" and "Postpaid" becomes "Post-Paid".
        String merchantName = merchant.getMerchantName();

        if(merchantName.contains("Power") && merchantName.contains("Post")){
            merchantName = "Post-Paid";
        }

        // This check sees the result of the one above, so a name already changed to "Post-Paid" no
        // longer contains "Power" and cannot become "Tokens".
        if(merchantName.contains("Power") && (merchantName.contains("Pre") || merchantName.contains("Tokens"))){
            merchantName = "Tokens";
        }

        txtMerchantName.setText(merchantName);
        // An empty URL skips the load, so the layout's default image stays; otherwise Picasso
        // fills the view asynchronously.
        if(!merchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(merchant.getMerchantImageUrl()).into(imgMerchant);
        }

        Log.e("<>>>>>>", "m img........."+merchant.getMerchantImageUrl() );
    }

    /**
     * Builds a dialog from a custom layout with two actions. The OK link is labelled "FETCH BILL"
     * and needs a valid account. The cancel link is labelled "PAY" and goes to payment with
     * whatever was typed.
     */
    private void showEnterBillerAccountDialog(Merchant merchant){
        String title = merchant.getMerchantName();
        String message = "Please enter your Bill " + merchant.getMerchantAccountLabel();
        String hint = merchant.getMerchantAccountLabel().toUpperCase();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View promptsView = inflater.inflate(R.layout.dialog_view_enter_biller_account, null);
        final TextView merchantNameTxt = (TextView) promptsView.findViewById(R.id.merchant_title);
        TextView txtMessage = (TextView)promptsView.findViewById(R.id.summary);
        final EditText txtBillerAccount = (EditText)promptsView.findViewById(R.id.biller_account);
        final TextView txtBillerAccountLine = (TextView)promptsView.findViewById(R.id.biller_account_line);
        TextView txtOK = (TextView)promptsView.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView)promptsView.findViewById(R.id.action_cancel);
        RelativeLayout linkOK = (RelativeLayout) promptsView.findViewById(R.id.link_action_ok);
        RelativeLayout linkCancel = (RelativeLayout) promptsView.findViewById(R.id.link_action_cancel);
        BezelImageView bezelMerchant = (BezelImageView)promptsView.findViewById(R.id.merchant_image);

        merchantNameTxt.setText(title);
        txtMessage.setText(message);
        txtOK.setText("FETCH BILL");
        txtCancel.setText("PAY");
        linkCancel.setVisibility(View.VISIBLE);

        // Only billers whose entry type is numeric get a number keyboard; the others keep the
        // input type set in the layout.
        if(merchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER) {
            txtBillerAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if(merchant.getMerchantImageUrl() != null && !merchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(merchant.getMerchantImageUrl()).into(bezelMerchant);
        }

        merchantNameTxt.setTypeface(tf2);
        merchantNameTxt.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtOK.setTypeface(tf);
        txtCancel.setTypeface(tf);

        txtMessage.setLineSpacing(0, 1.3f);

        txtBillerAccount.setHint(hint);

        dialogBuilder.setView(promptsView);

        // The dialog is kept in a field so that both click handlers can dismiss it.
        enterBillerAccountDialog = dialogBuilder.create();
        Window window = enterBillerAccountDialog.getWindow();
        WindowManager.LayoutParams wlp = enterBillerAccountDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // With dimming cleared, the screen behind the dialog is not darkened.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        enterBillerAccountDialog.setCancelable(true);
        enterBillerAccountDialog.setCanceledOnTouchOutside(true);

        linkOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input turns the underline red and shows a short toast. Input that fails
                // Utils.isValidAccountRef turns it red and shows a long toast. In both cases the
                // dialog stays open, and only valid input dismisses it and starts the fetch.
                String billerAccount = txtBillerAccount.getText().toString().trim();
                if(billerAccount.equals("")) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    String message = "Please enter the " + merchant.getMerchantAccountLabel();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                else if(!Utils.isValidAccountRef(billerAccount)) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    String message = "Please enter a valid " + merchant.getMerchantAccountLabel();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
                else {
                    enterBillerAccountDialog.dismiss();

                    fetchAndPayBill(merchant, billerAccount);
                }

            }
        });

        linkCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the PAY path the account is optional. An empty entry is not saved on the
                // merchant, but it is still passed on as recipientAcc and merchantExtra.
                enterBillerAccountDialog.dismiss();
                String billerAccount = txtBillerAccount.getText().toString().trim();
                if(!billerAccount.equals("")) {
                    merchant.setBillerAccount(billerAccount);
                }

                // These static fields carry the chosen biller and account to the payment screen,
                // so they are set before the activity starts.
                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = billerAccount;
                BillPaymentFragment.merchantExtra = billerAccount;
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                Intent payBillIntent = new Intent(getActivity(), BillPaymentActivity.class);
                getActivity().startActivity(payBillIntent);
            }
        });

        enterBillerAccountDialog.show();

        // The watcher is attached after show(); any edit puts the underline back from red to the
        // theme colour.
        txtBillerAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtBillerAccountLine.setBackgroundResource(R.color.theme_color_2);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Runs the fetch on a background thread; no parameters are passed to execute.
     */
    public void fetchAndPayBill(Merchant merchant, String recipientAcc) {
        new FetchBillRequestTask(merchant, recipientAcc).execute();
    }

    /**
     * Direct payment for billers without presentment uses the account already stored on the
     * merchant, with an empty extra.
     */
    private void payBill(Merchant selectedMerchant){
        BillPaymentFragment.selectedMerchant = selectedMerchant;
        BillPaymentFragment.recipientAcc = selectedMerchant.getBillerAccount();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;

        Intent payBillIntent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(payBillIntent);
    }

    /**
     * The progress dialog is shown on the UI thread, then the request runs in the background.
     * doInBackground writes status, dialogTitle and message, and onPostExecute reads them after
     * the background work ends.
     */
    private  class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * The progress dialog is created with the fragment's activity when the task object is
         * constructed.
         */
        private ProgressDialog progressDialog= new ProgressDialog(getActivity());
        private int status;
        private String dialogTitle;
        private String message;
        private Merchant merchant;
        private String recipientAcc;
        public FetchBillRequestTask(Merchant merchant, String recipientAcc){
            this.merchant = merchant;
            this.recipientAcc = recipientAcc;
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Fetching Bill...");
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {

                // An MCrypt instance is built for the request and used to make the client stamp;
                // the user's phone number also serves as merchantId.
                MCrypt mcrypt = new MCrypt(app, true);
                String simSerialNumber = Utils.generateClientStamp(app, mcrypt);
                String merchantId = app.getUser_2().getPhoneNumber();

                // Sends a "BPSFETCH" request with the user's phone details, the default account
                // number, the entered account, the merchant code, paymentMethod and phoneType.
                JSONObject json =  ServerCommunication.makeBillPaymentServiceRequest(getActivity(), mcrypt, app,
                        "BPSFETCH", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY) , app.getUser_2().getPhoneNumber(), recipientAcc, "",
                        0, merchant.getMerchantCode(), 1, 0, merchantId, 0, "" , simSerialNumber, "",  "", "", paymentMethod, phoneType);

                // Missing "status" or "message" keys throw and fall into the catch below. On
                // status 1 the server message is kept for onPostExecute; any other status replaces
                // it with an apology text.
                status = json.getInt("status");
                message= json.getString("message");

                if (this.status == 1) {
                    //success
                    dialogTitle = "Success";
                } else  {
                    //failure
                    dialogTitle = "Failure";
                    message = "Dear customer, we are sorry we could not fetch your bill.\n";
                }
            } catch (Exception e) {
                // Any failure sets status 4 and a generic message, which is extended with a
                // connection hint when the device is offline.
                status = 4;
                dialogTitle = "Failure";
                message = "An error occurred.";

                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + e);
                if(!Utils.isOnline(getActivity())) {
                    message = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Payment opens after every fetch, successful or not. The amount comes from
                // parsing message: for example, "1250.50" gives 1250.5, while failure or apology
                // text throws NumberFormatException and gives 0.
                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = recipientAcc;
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                // Stores the entered account on the merchant so the payment screen sees it along
                // with the amount.
                merchant.setBillerAccount(recipientAcc);
                double amount = 0;
                try {
                    amount = Double.parseDouble(message);
                } catch(Exception e){
                    Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>"+e);
                    amount = 0;
                }
                merchant.setAmount(amount);

                Intent payBillIntent = new Intent(getActivity(), BillPaymentActivity.class);
                getActivity().startActivity(payBillIntent);
            }
            catch(Exception e) {
                Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>"+e);
            }
        }
    }
}
