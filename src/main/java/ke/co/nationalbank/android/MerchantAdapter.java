/*
 * Shows a list of billers and turns a tap on one into the start of a bill payment. getView binds
 * each row and routes taps to onMerchantSelected, which either opens a dialog to collect the bill
 * account (billers flagged with presentment) or goes straight to payBill. From the dialog the user
 * can fetch the bill, which runs FetchBillRequestTask to query the server off the main thread and
 * then opens the payment screen with the returned amount, or pay at once. Every route hands its
 * data to the payment screen through static fields on BillPaymentFragment, set before the activity
 * is started.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelix.encryption.MCrypt;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import widget.BezelImageView;

public class MerchantAdapter extends BaseAdapter {

    /**
     * Holds the same list object passed to the constructor, so setData and setDataAtBeginning add
     * to the caller's list too.
     */
    protected ArrayList<Merchant> merchants = new ArrayList<Merchant>();
    private Typeface tf, tf2,tf3;
    private MyApplication app;
    private int layoutID;
    private Context context;
    private AlertDialog enterBillerAccountDialog;
    /**
     * Sent unchanged as the payment method in every fetch request; nothing in this class changes
     * it.
     */
    private int paymentMethod = 1;
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;
    int phoneType;

    /**
     * Item count taken once in the constructor; getCount reads the list directly, and later
     * additions do not update this field.
     */
    protected int size;

    protected static final long ANIM_DEFAULT_SPEED = 1000L;

    public MerchantAdapter(Context c, MyApplication a,
                        ArrayList<Merchant> merchantsArray) {
        context = c;
        merchants = merchantsArray;
        app=a;
        layoutID = R.layout.merchant_item_layout;

        // Load image size to down sample from XML
        Resources r = context.getResources();
        downSampleImageWidth = r
                .getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = r
                .getInteger(R.integer.down_sample_headline_image_width);

        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        tf3 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        // With no list given, size stays 0.
        if (merchants != null)
            size = merchants.size();

        // 2 when Huawei Mobile Services are available, 1 otherwise
        if (Utils.isHmsAvailable(context)) {
            phoneType = 2;
        } else {
            phoneType = 1;
        }

    }

    @Override
    public int getCount() {
        return merchants.size();
    }

    @Override
    public Object getItem(int pos) {

        // pos must lie within 0 to getCount() - 1, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return merchants.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the ID, so IDs shift when setDataAtBeginning inserts items at the
        // front.
        return position;
    }

    public ArrayList<Merchant> getEvents() {
        return merchants;
    }


    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        BezelImageView imgMerchant;
        TextView txtMerchantName, txtMerchantSummary;
        LinearLayout layoutBillReferences;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        Merchant currentMerchant = merchants.get(pos);

        View v = convertView;
        ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null convertView means there is no row to recycle: inflate one and build its holder;
        // otherwise reuse the holder stored in the tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.merchant_item_layout, parent, false);
            holder = new ViewHolder();
            holder.imgMerchant = (BezelImageView) v.findViewById(R.id.merchant_image);
            holder.txtMerchantName = (TextView) v.findViewById(R.id.merchant_name);
            holder.txtMerchantSummary = (TextView) v.findViewById(R.id.merchant_summary);
            holder.layoutBillReferences = (LinearLayout) v.findViewById(R.id.layout_bill_references);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        holder.txtMerchantName.setTypeface(tf2);
        holder.txtMerchantSummary.setTypeface(tf);
        holder.txtMerchantName.setText(currentMerchant.getMerchantName());
        holder.txtMerchantSummary.setText(currentMerchant.getMerchantSummary());

        // For an empty URL, cancel any load still aimed at this recycled image view and clear it,
        // so an earlier row's image neither stays nor arrives late. The URL is never null here
        // because the constructor trims it.
        if (!currentMerchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(currentMerchant.getMerchantImageUrl()).into(holder.imgMerchant);
        } else {
            Picasso.get().cancelRequest(holder.imgMerchant);
            holder.imgMerchant.setImageDrawable(null);
        }

        // A new listener is set on each bind so a recycled row opens the merchant it now shows,
        // not the one it was first built for.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onMerchantSelected(currentMerchant);

            }

        });

        return v;


    }

    private void onMerchantSelected(Merchant m) {

        // Flag value 1 asks for the bill account first; any other value goes straight to payment
        // with whatever account the merchant already holds.
        if (m.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {

            showEnterBillerAccountDialog(m);

        } else {

            payBill(m);
        }

    }


    /**
     * Appends each item not already in the list. contains uses equals, which Merchant does not
     * override here, so only the very same instance counts as a duplicate. A null list adds
     * nothing but still refreshes the view.
     */
    public void setData(List<Merchant> events) {

        if (events != null) {

            for (int i = 0; i < events.size(); i++) {

                Merchant event = events.get(i);
                if (!merchants.contains(event)) {
                    merchants.add(event);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Inserts each new item at index 0 in turn, which reverses their order: adding [A, B] to [C]
     * gives [B, A, C]. Duplicates are skipped as in setData.
     */
    public void setDataAtBeginning(List<Merchant> events) {

        if (events != null) {

            for (int i = 0; i < events.size(); i++) {

                Merchant event = events.get(i);
                if (!merchants.contains(event)) {
                    merchants.add(0, event);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Builds the account-entry dialog for a presentment biller. The OK button, labelled FETCH
     * BILL, checks the entry and fetches the bill; the cancel button, labelled PAY, closes the
     * dialog and goes to payment without a fetch. The dialog is kept in a field so both button
     * handlers can dismiss it.
     */
    private void showEnterBillerAccountDialog(final Merchant merchant) {

        String title = merchant.getMerchantName();
        String msgTxt = "Please enter your Bill " + merchant.getMerchantAccountLabel();

        String txtHint = merchant.getMerchantAccountLabel().toUpperCase();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_view_enter_biller_account, null);
        TextView txtMerchantTitle = (TextView) promptsView.findViewById(R.id.merchant_title);
        TextView txtSummary = (TextView) promptsView.findViewById(R.id.summary);
        final EditText txtBillerAccount = (EditText) promptsView.findViewById(R.id.biller_account);
        final TextView txtBillerAccountLine = (TextView) promptsView.findViewById(R.id.biller_account_line);
        TextView txtActionOk = (TextView) promptsView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) promptsView.findViewById(R.id.action_cancel);

        RelativeLayout linkActionOk = (RelativeLayout) promptsView.findViewById(R.id.link_action_ok);
        RelativeLayout linkActionCancel = (RelativeLayout) promptsView.findViewById(R.id.link_action_cancel);
        BezelImageView imgMerchant = (BezelImageView) promptsView.findViewById(R.id.merchant_image);

        txtMerchantTitle.setText(title);
        txtSummary.setText(msgTxt);
        txtActionOk.setText("FETCH BILL");
        txtActionCancel.setText("PAY");


        linkActionCancel.setVisibility(View.VISIBLE);

        // Only the NUMBER entry type changes the keyboard; other values keep the layout's input
        // type.
        if (merchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER) {
            txtBillerAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }


        if (merchant.getMerchantImageUrl() != null && !merchant.getMerchantImageUrl().equals("")) {
            Picasso.get().load(merchant.getMerchantImageUrl()).into(imgMerchant);
        }

        txtMerchantTitle.setTypeface(tf2);
        txtMerchantTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf);
        txtActionCancel.setTypeface(tf);
        txtSummary.setLineSpacing(0, 1.3f);

        txtBillerAccount.setHint(txtHint);

        alertDialogBuilder.setView(promptsView);

        enterBillerAccountDialog = alertDialogBuilder.create();
        // Centers the dialog and removes the dimmed background behind it.
        Window window = enterBillerAccountDialog.getWindow();
        WindowManager.LayoutParams wlp = enterBillerAccountDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        enterBillerAccountDialog.setCancelable(true);
        enterBillerAccountDialog.setCanceledOnTouchOutside(true);

        linkActionOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String recipientAcc = txtBillerAccount.getText().toString().trim();

                // Blank input and input rejected by Utils.isValidAccountRef both turn the
                // underline red and show a toast while the dialog stays open; the text watcher
                // below resets the colour on the next edit.
                if (recipientAcc.equals("")) {

                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(context, "Please enter the " + merchant.getMerchantAccountLabel(), Toast.LENGTH_SHORT).show();

                } else if (!Utils.isValidAccountRef(recipientAcc)) {

                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(context, "Please enter a valid " + merchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();
                } else {

                    // Dismissed first, so only the task's progress dialog remains on screen during
                    // the fetch.
                    enterBillerAccountDialog.dismiss();
                    fetchAndPayBill(merchant,recipientAcc);

                }

            }
        });

        linkActionCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The PAY path accepts any entry, even a blank one; a blank entry leaves the
                // merchant's stored account unchanged, while the static fields receive the entry
                // as it is.
                enterBillerAccountDialog.dismiss();
                String recipientAcc = txtBillerAccount.getText().toString().trim();

                if(!recipientAcc.equals("")){
                    merchant.setBillerAccount(recipientAcc);
                }

                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = recipientAcc;
                // Here the extra field carries the typed account, whereas the fetch and direct-pay
                // paths set it to empty.
                BillPaymentFragment.merchantExtra = recipientAcc;
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                // The statics above must be set before the activity starts, since the intent
                // carries no extras and they are the only data handed over.
                Intent intent = new Intent(context,
                        BillPaymentActivity.class);
                context.startActivity(intent);

            }
        });

        enterBillerAccountDialog.show();

        // Any edit resets the underline to the theme colour, clearing the red error state set by
        // the OK handler.
        txtBillerAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                txtBillerAccountLine.setBackgroundResource(R.color.theme_color_2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Creates a new task on each call, since an AsyncTask instance can be executed only once.
     */
    public void fetchAndPayBill(Merchant m,String recipientAcc) {

        FetchBillRequestTask fetchBillRequestTask = new FetchBillRequestTask(m,recipientAcc);
        fetchBillRequestTask.execute();

    }

    /**
     * Fetches the bill for one merchant and account. The progress dialog is created with the task,
     * shown in onPreExecute and dismissed in onPostExecute, which then opens the payment screen
     * whether or not the fetch succeeded.
     */
    private class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {

        private ProgressDialog progressDialog = new ProgressDialog(
                context);
        /**
         * 1 means success and 4 marks an exception; any other value is taken from the response.
         */
        private int status;
        private String message;
        private String dialogTitle;
        private Merchant merchant;
        private String recipientAcc;

        public FetchBillRequestTask(Merchant m,String recipientAcc) {
            merchant = m;
            this.recipientAcc = recipientAcc;
        }

        @Override
        protected void onPreExecute() {
            progressDialog
                    .setMessage("Fetching Bill...");

            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            JSONObject outgoingData;
            try {

                // The request carries the user's phone ID, IMSI and number, the default account,
                // the typed account and merchant code, a client stamp built with the same MCrypt
                // instance, the payment method and the phone type.
                MCrypt mcrypt = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mcrypt);
                String beneficiaryMobile = app.getUser_2().getPhoneNumber();

                outgoingData = ServerCommunication
                        .makeBillPaymentServiceRequest(
                                context,
                                mcrypt,
                                app,
                                "BPSFETCH",
                                app.getUser_2().getPhoneID(),
                                app.getUser_2().getImsi(),
                                app.getUser_2().getPhoneNumber(),
                                app.getUser_2()
                                        .getDefaultAccount()
                                        .get(User.ACC_NUM_KEY),
                                app.getUser_2().getPhoneNumber(),
                                recipientAcc, "",
                                0, merchant.getMerchantCode(),
                                1, 0,
                                beneficiaryMobile, 0,
                                "", clientStamp, "", "", "",
                                paymentMethod,
                                phoneType
                        );
                // getInt and getString throw JSONException when a key is missing, which lands in
                // the catch below as status 4.
                status = outgoingData.getInt("status");
                message = outgoingData.getString("message");

                // On failure the server message is replaced by a fixed apology, so onPostExecute
                // cannot parse an amount from it and uses 0.
                if (status == 1) {
                    dialogTitle = "Success";
                } else {
                    dialogTitle = "Failure";
                    message = "Dear customer, we are sorry we could not fetch your bill.\n";
                }


            } catch (Exception e) {
                // Any exception, including a null response or missing user data, ends here; the
                // offline check only changes the wording.
                status = 4;
                dialogTitle = "Failure";
                message = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + e);

                if(!Utils.isOnline(context)){
                    message = "An error occurred. Kindly check your internet connection";
                }
            }

            // The result is ignored; onPostExecute reads the fields set above instead.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean unused) {
            try {
                // Checks isShowing first so dismiss is skipped if the dialog is already gone.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = recipientAcc;
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                // Stores the account on the merchant as well as in the statics.
                merchant.setBillerAccount(recipientAcc);

                // The fetched bill amount comes back in the message; fall back to 0 when it is not a number
                double amt = 0;
                try {
                    // For example, a message of 1234.6 becomes an amount of 1235 once setAmount
                    // rounds it, while the failure or error text fails to parse and leaves 0.
                    amt = Double.parseDouble(message);
                }catch (Exception e){
                    Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>" + e);
                }

                merchant.setAmount(amt);

                Intent intent = new Intent(context, BillPaymentActivity.class);
                context.startActivity(intent);

            } catch (Exception e) {
                Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>" + e);
            }
        }

    }

    /**
     * Used for billers without presentment: hands over the merchant with its stored account, empty
     * by default, and opens the payment screen with no server call.
     */
    private void payBill(final Merchant m) {

        BillPaymentFragment.selectedMerchant = m;
        BillPaymentFragment.recipientAcc = m.getBillerAccount();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;

        Intent intent = new Intent(context, BillPaymentActivity.class);
        context.startActivity(intent);

    }

}
