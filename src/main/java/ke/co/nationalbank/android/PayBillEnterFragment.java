/*
 * Collects what a bill payment needs: a target merchant, an account number and, when the account
 * is to be saved, a name for it. The target comes either from a typed paybill number, which the
 * number watcher turns into an M-Pesa paybill merchant, or from a list opened by the select-biller
 * row, after which onResume refreshes the views if updateBillerView is true. Both paths share the
 * static selectedMerchant. On submit the inputs are validated in a fixed order. Merchants with
 * presentment first have their bill fetched by a background task; all others go straight to
 * proceedToPayBill, which hands the values to BillPaymentFragment through static fields and opens
 * BillPaymentActivity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import widget.BezelImageView;

public class PayBillEnterFragment extends Fragment{

    /**
     * Static one-shot flag read by onResume. When true, the biller views are rebuilt from
     * selectedMerchant and the flag is cleared, so the refresh happens once per setting.
     */
    public static boolean updateBillerView = false;
    /**
     * Merchant chosen for this payment; null means neither a paybill number nor a biller is set.
     * Being static, it outlives this fragment instance, and submit, onResume and the fetch task
     * all read it.
     */
    public static Merchant selectedMerchant;
    private RelativeLayout linkSubmit;
    private CheckBox chkSaveAcc;
    private TextView txtRecipientAccLine, txtRecipientNameLine, txtMerchantLine, txtPaybillNumberLine, txtLinkSubmit;
    private Typeface tf, tf2, tf3;
    private EditText txtPayBillNumber, txtRecipientAcc, txtRecipientName;
    private RelativeLayout layoutSelectBiller;
    private TextView txtSelectBiller, txtOr;
    private BezelImageView imgSelectedBiller;
    private String recipientAcc = "", recipientName = "";
    private MyApplication app;
    private AlertDialog resultDialog;


    /**
     * Device type sent with the bill fetch request; set in onActivityCreated, before any submit
     * can run.
     */
    int phoneType;

    /**
     * Takes no arguments because the fragment reads its inputs from static fields, not from a
     * Bundle.
     */
    public static PayBillEnterFragment create(){
        PayBillEnterFragment fragmentOrders = new PayBillEnterFragment();

        return fragmentOrders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fonts are loaded in onCreate, which runs before onActivityCreated, where
        // setTextTypeFaces applies tf.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pay_bill_enter_fragment, container, false);

        // These views are cached here because the listeners attached in onActivityCreated
        // reference them and would fail if it ran first.
        this.chkSaveAcc = (CheckBox) rootView.findViewById(R.id.checkbox_save_acc);
        this.txtRecipientAccLine = (TextView) rootView.findViewById(R.id.recipient_acc_line);
        this.txtRecipientNameLine = (TextView) rootView.findViewById(R.id.recipient_name_line);
        this.txtMerchantLine = (TextView) rootView.findViewById(R.id.merchant_line);
        this.txtPaybillNumberLine = (TextView) rootView.findViewById(R.id.paybill_number_line);
        this.txtOr = (TextView) rootView.findViewById(R.id.or_label);
        this.txtPayBillNumber = (EditText) rootView.findViewById(R.id.paybill_number);
        this.txtRecipientAcc = (EditText) rootView.findViewById(R.id.recipient_acc);
        this.txtRecipientName = (EditText) rootView.findViewById(R.id.recipient_name);
        this.imgSelectedBiller = (BezelImageView) rootView.findViewById(R.id.biller_image);
        this.layoutSelectBiller = (RelativeLayout) rootView.findViewById(R.id.select_biller_holder);
        this.txtSelectBiller = (TextView) rootView.findViewById(R.id.select_biller);
        this.txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
        this.linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fetch task uses this application object for the encryption helper and for the user's
        // phone and default account details.
        app = (MyApplication) getActivity().getApplication();

        setTextTypeFaces();

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientAcc = txtRecipientAcc.getText().toString();
                recipientName = txtRecipientName.getText().toString();

                // The merchant is checked first so the later checks can call its getters. Both the
                // paybill line and the merchant line turn red because either input satisfies this
                // check.
                if(selectedMerchant == null){
                    txtPaybillNumberLine.setBackgroundResource(R.color.red_text_color);
                    txtMerchantLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter a paybill number or select a merchant", Toast.LENGTH_LONG).show();
                    return;
                }

                if(recipientAcc == null || recipientAcc.equals("")) {
                    txtRecipientAccLine.setBackgroundResource(R.color.red_text_color);
                    // The prompt uses the merchant's own label for its account field.
                    Toast.makeText(getActivity(), "Please enter " + selectedMerchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
                    return;
                }

                /**
                 * check if save account is checked and not paybill
                 * if is checked, validate recipient name
                 */
                if(chkSaveAcc.isChecked() && !selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)){
                    // The name is required only when saving to a merchant that is not an M-Pesa
                    // paybill, which matches the field being hidden for paybill merchants.
                    if(recipientName == null || recipientName.equals("")){
                        txtRecipientNameLine.setBackgroundResource(R.color.red_text_color);
                        Toast.makeText(getActivity(), "Please fill the save as field", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(!Utils.isValidName(recipientName)){
                        txtRecipientNameLine.setBackgroundResource(R.color.red_text_color);
                        Toast.makeText(getActivity(), "Please enter a valid name", Toast.LENGTH_LONG).show();
                        return;
                    }
                }


                // Values are trimmed only after validation and before they leave this fragment.
                recipientAcc = recipientAcc.trim();
                recipientName = recipientName.trim();

                // With presentment the bill is fetched from the server before payment; otherwise
                // the entered account goes straight to payment.
                if(selectedMerchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES){
                    fetchAndPayBill(selectedMerchant, recipientAcc, recipientName);
                }else{
                    proceedToPayBill(recipientAcc, recipientName);
                }
            }
        });

        // Only the button label depends on the payee option; the submit handler runs the same
        // either way.
        if(MvisaPayeeActivity.selectedOption == MvisaPayeeActivity.OPTION_ADD_PAYEE){
            txtLinkSubmit.setText("ADD");
        }else{
            txtLinkSubmit.setText("CONTINUE");
        }

        // Listeners are attached after the handler above and only after onCreateView has cached
        // the views.
        setClickListeners();
        setTextListeners();
        setRadioListeners();

        if(Utils.isHmsAvailable(getActivity())){
            this.phoneType = HomeActivity.PHONE_TYPE;
        }else{
            this.phoneType = 1;
        }

        this.phoneType = HomeActivity.PHONE_TYPE;
    }

    private void setRadioListeners() {
        // Ticking save shows the name field and unticking hides it, except for paybill merchants,
        // where it always stays hidden.
        chkSaveAcc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showRecipientNameTextBox(isChecked);
            }
        });
    }

    private void setClickListeners() {
        layoutSelectBiller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list clears any red error marks and shows a generic image until a
                // biller is chosen.
                txtPaybillNumberLine.setBackgroundResource(R.color.client_default_color);
                txtMerchantLine.setBackgroundResource(R.color.client_default_color);
                imgSelectedBiller.setImageResource(R.drawable.transaction_details_agent);
                // Clearing the field fires the paybill number watcher. That watcher puts the form
                // in paybill mode and clears selectedMerchant before BillersActivity opens.
                txtPayBillNumber.setText("");
                // This activity is not finished, so when the user returns onResume runs and picks
                // up the chosen biller.
                Intent intent = new Intent(getActivity(), BillersActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the light font is applied, and only to these six views.
     */
    private void setTextTypeFaces() {
        txtPayBillNumber.setTypeface(tf);
        txtSelectBiller.setTypeface(tf);
        txtRecipientName.setTypeface(tf);
        txtOr.setTypeface(tf);
        txtRecipientAcc.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf);
    }

    private void setTextListeners() {

        txtPayBillNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                String paybillNumber = txtPayBillNumber.getText().toString().trim();
                // Every edit builds a fresh M-Pesa paybill merchant with the typed number as its
                // extra. Any biller picked from the list is discarded. An emptied field leaves no
                // merchant chosen.
                if(paybillNumber.equals("")){
                    selectedMerchant = null;
                    return;
                }
                selectedMerchant = Utils.formulateMpesaPayBillMerchantObj();
                selectedMerchant.setMerchantExtra(paybillNumber);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Runs before afterTextChanged, so while it runs selectedMerchant still holds the
            // previous choice. It resets the form to paybill mode: label, error lines, M-Pesa
            // image, hidden name field, unticked save, and plain-text account entry.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                txtOr.setText("OR");
                txtPaybillNumberLine.setBackgroundResource(R.color.client_default_color);
                txtMerchantLine.setBackgroundResource(R.color.client_default_color);
                imgSelectedBiller.setImageResource(R.drawable.mpesa_banner_green);
                txtSelectBiller.setText("SELECT MERCHANT");
                showRecipientNameTextBox(false);
                // Unticking also fires the checkbox listener, which hides the name field again;
                // the result is the same.
                chkSaveAcc.setChecked(false);
                txtRecipientAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                // setFilters replaces all filters on the account field, so it ends up with a
                // single 20-character length limit. onResume changes the input type but leaves
                // this limit in place.
                int maxLength = 20;
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(maxLength);
                txtRecipientAcc.setFilters(fArray);
            }
        });

        txtRecipientAcc.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Typing in the account field clears the red error mark that submit may have set.
                txtRecipientAccLine.setBackgroundResource(R.color.client_default_color);

            }
        });

        txtRecipientName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Clears the save-as field's error mark in the same way.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                txtRecipientNameLine.setBackgroundResource(R.color.client_default_color);

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();

        // The flag is reset before anything else, so later resumes without a new choice leave the
        // views alone.
        if(updateBillerView){
            updateBillerView = false;

            if(selectedMerchant != null){
                // Label, hint, keyboard, image and the save tick are all taken from the chosen
                // merchant.
                txtSelectBiller.setText(selectedMerchant.getMerchantName().toUpperCase());
                txtOr.setText("PAY TO");
                txtRecipientAcc.setHint(selectedMerchant.getMerchantAccountLabel().toUpperCase());
                // A merchant with number entry gets a numeric keyboard; any other entry type gets
                // plain text without the word capitalisation set in paybill mode.
                if(selectedMerchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER){
                    txtRecipientAcc.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else{
                    txtRecipientAcc.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // An empty image URL skips loading, so the generic image set when the list was
                // opened stays shown.
                if(!selectedMerchant.getMerchantImageUrl().equals("")) {
                    Picasso.get().load(selectedMerchant.getMerchantImageUrl()).into(imgSelectedBiller);
                }
                // The name field is shown and save is ticked by default; ticking also fires the
                // listener, which shows the field again.
                showRecipientNameTextBox(true);
                chkSaveAcc.setChecked(true);
                txtRecipientAcc.requestFocus();
            }
        }
    }


    /**
     * Control whether to show the save account name text box
     * @param isChecked
     */
    private void showRecipientNameTextBox(boolean isChecked){
        // For an M-Pesa paybill merchant the field is always hidden, whatever isChecked is. With a
        // null or any other merchant, isChecked decides, so ticking save with a chosen biller
        // shows both the field and its line.
        if(selectedMerchant != null && selectedMerchant.getMerchantCode().equals(Merchant.MERCHANT_CODE_MPESA_PAY_BILL)){
            txtRecipientName.setVisibility(View.GONE);
            txtRecipientNameLine.setVisibility(View.GONE);
        }else{
            if(isChecked){
                txtRecipientName.setVisibility(View.VISIBLE);
                txtRecipientNameLine.setVisibility(View.VISIBLE);
            }else{
                txtRecipientName.setVisibility(View.GONE);
                txtRecipientNameLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The request runs off the main thread; the result is handled in the task's onPostExecute,
     * which either pays or shows the result dialog.
     */
    public void fetchAndPayBill(final Merchant merchant, final String recipientAcc, final String recipientName){
        new FetchBillRequestTask(merchant, recipientAcc, recipientName).execute();
    }

    /**
     * Shows the bill fetch result and lets the user pay anyway or re-enter the details.
     */
    public void showTransactionResultDialog(Context c, int status, String title, String message, final Merchant merchant, final String recipientName) {

        // The fonts come from the given context on each call and do not depend on the fragment's
        // own fonts.
        Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
        Typeface tf2 = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tf3 = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface tf4 = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");

        // Wrapping the context in a Holo light dialog theme styles the builder's dialog without an
        // action bar.
        ContextThemeWrapper ctw = new ContextThemeWrapper( c, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = LayoutInflater.from(c);

        // The view is inflated with no parent because the dialog supplies its own container.
        final View dialogView = inflater.inflate(R.layout.dialog_view_results, null);


        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
        TextView txtActionOk = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);


        // The message is rendered as styled HTML, so markup in the server text shows as
        // formatting.
        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtActionOk.setText("JUST PAY");
        txtActionCancel.setText("RE-ENTER");
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);
        txtSummary.setLineSpacing(0, 1.3f);

        dialogBuilder.setView(dialogView);

        // Kept final so both button listeners can dismiss this same dialog.
        final AlertDialog resultDialog = dialogBuilder.create();

        // The dialog is centred and the screen behind it is not dimmed.
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // Back or a touch outside closes the dialog and does nothing else, so the form stays as it
        // was.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // closes the dialog and proceeds to payment with the entered account
        txtActionOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resultDialog != null) {
                    resultDialog.dismiss();
                }

                // Pays with the account stored on selectedMerchant by the fetch task before the
                // dialog opened, not with the current field text.
                proceedToPayBill(selectedMerchant.getBillerAccount(), recipientName);

            }
        });

        // closes the dialog when cancel button is clicked
        txtActionCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resultDialog != null) {
                    resultDialog.dismiss();
                }
            }
        });

        resultDialog.show();
    }

    /**
     * Passes the payment details to BillPaymentFragment through static fields, resets the extra to
     * empty and the scheduled date to 0, and sets the save flag from the checkbox. It then opens
     * the payment screen and finishes the host activity, so Back does not return to this form.
     */
    private void proceedToPayBill(String recipientAcc, String recipientName) {
        BillPaymentFragment.selectedMerchant = selectedMerchant;
        BillPaymentFragment.recipientAcc = recipientAcc;
        BillPaymentFragment.recipientName = recipientName;
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = chkSaveAcc.isChecked() ? Configs.YES_FLAG : Configs.NO_FLAG;

        Intent intent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }


    /**
     * One task runs per submit. doInBackground only writes status, message and dialogTitle, and
     * onPostExecute reads them on the main thread.
     */
    private class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Created when the task is constructed, so the fragment must still be attached to an
         * activity at that moment.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private Merchant merchant;
        private String recipientAcc;
        private String recipientName;
        private int status;
        private String message;
        private String dialogTitle;


        public FetchBillRequestTask(Merchant merchant, String recipientAcc, String recipientName){
            this.merchant = merchant;
            this.recipientAcc = recipientAcc;
            this.recipientName = recipientName;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            try {

                MCrypt mcrypt = new MCrypt(app, true);
                // The client stamp is produced with the same encryption helper that is passed with
                // the request.
                String clientStamp = Utils.generateClientStamp(app, mcrypt);

                // The destination is the user's own phone number.
                String destAcc = app.getUser_2().getPhoneNumber();

                String transactionType = "";
                String paymentDate = "";

                // A fetch request with code BPSFETCH and a zero amount. It carries the entered
                // account and the merchant code, and the rest comes from the user's stored phone
                // data and default account.
                JSONObject json = ServerCommunication.makeBillPaymentServiceRequest(
                        getActivity(),
                        mcrypt,
                        app,
                        "BPSFETCH",
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        app.getUser_2().getPhoneNumber(),
                        recipientAcc,
                        "",
                        0.0,
                        merchant.getMerchantCode(),
                        1,
                        0L,
                        destAcc,
                        0L,
                        "",
                        clientStamp,
                        "",
                        transactionType,
                        paymentDate,
                        1,
                        phoneType
                );

                // A missing key throws and falls into the catch below. With status 1 the message
                // holds the bill amount; any other status replaces it with a fixed apology.
                status = json.getInt("status");
                message = json.getString("message");

                if(status == 1){
                    dialogTitle = "Success";
                }else{
                    dialogTitle = "Failure";
                    message = "Dear customer, we are sorry we could not fetch your bill.\n" ;
                }

            }catch(Exception e){
                // Every exception gives status 4 and a generic message; the message also mentions
                // the internet connection when the device is offline.
                status = 4;
                dialogTitle = "Failure";
                message = "An error occurred.";
                if (!Utils.isOnline(getActivity())) {
                    message = "An error occurred. Kindly check your internet connection";
                }
            }

            // onPostExecute ignores this result and reads the task's fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try{

                // The progress dialog is closed before either outcome is shown.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // Status 1 goes to payment with the fetched amount; any other status shows the
                // dialog where the user can pay anyway or re-enter.
                if(status == 1){
                    // Bill amount fetched
                    PayBillEnterFragment.selectedMerchant = this.merchant;
                    BillPaymentFragment.recipientAcc = recipientAcc;
                    BillPaymentFragment.merchantExtra = "";
                    BillPaymentFragment.scheduledDate = 0;
                    BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                    // The account is stored on the merchant before the amount is parsed, so it
                    // stays set even if parsing fails.
                    PayBillEnterFragment.selectedMerchant.setBillerAccount(recipientAcc);
                    // A message that is not a number throws here. The catch below logs it and
                    // shows an error message.
                    double amount = Double.parseDouble(message);
                    // A message of "1500.50", for example, becomes an amount of 1500.5 on the
                    // merchant before payment opens.
                    PayBillEnterFragment.selectedMerchant.setAmount(amount);
                    proceedToPayBill(recipientAcc, recipientName);

                }else{
                    // The account is stored here so that the dialog's JUST PAY button can read it
                    // back from selectedMerchant.
                    PayBillEnterFragment.selectedMerchant.setBillerAccount(recipientAcc);
                    showTransactionResultDialog(getActivity(), status, dialogTitle, message, merchant, recipientName);
                }

            } catch(Exception e){
                // Any failure in handling the result is logged and shown as a generic toast
                // through the application context.
                Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>" + e);
                Toast.makeText(app, "An error occurred.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
