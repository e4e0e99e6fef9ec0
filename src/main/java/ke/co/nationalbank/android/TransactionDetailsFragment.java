/*
 * Shows the details of one account transaction and lets the user change its category and
 * narration, then sends that tag to the server. The transaction, its service label, amount and
 * narration all come from the static accountActivity. On setup, TagTransactionFragment's static
 * taggedCategory, narration and serviceCode are seeded from accountActivity, and tapping the tag
 * row opens TagTransactionActivity. When pushTagToServer is true on resume, tagTransaction
 * encrypts the transaction id and runs TagTransactionTask. On status 1 the task copies the new
 * category and narration back into accountActivity and redraws the views; any other status shows a
 * retry/cancel dialog.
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class TransactionDetailsFragment extends Fragment {
    /**
     * Static flag checked and cleared on every resume; while true, the next resume sends the tag
     * to the server once.
     */
    public static boolean pushTagToServer;
    /**
     * Source of the transaction on screen, read during view setup and by the task, so it must be
     * assigned before this fragment's activity is created; it is updated in place after a
     * successful tag.
     */
    public static AccountActivity accountActivity;
    private MyApplication app;
    private SharedPreferences.Editor editor;
    /**
     * Filled by tagTransaction just before the task starts and passed as the pin argument of the
     * server call.
     */
    private String pin = "";
    private RelativeLayout layoutTagImageHolder;
    private RelativeLayout layoutTagTransaction;
    /**
     * Kept so the retry and cancel listeners can dismiss it; replaced each time
     * showFailedToTagResultDialog runs.
     */
    private AlertDialog resultDialog;
    private SharedPreferences settings;
    private ImageView tagImageView;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    /**
     * Hex text of the encrypted transaction id, set by tagTransaction; if encryption throws it
     * keeps its old value and no task is started.
     */
    private String transactionID = "";
    private TextView txtStatus;
    private TextView txtStatusAction;
    private TextView txtStatusAmount;
    private TextView txtStatusAmountLabel;
    private TextView txtStatusAmountSeparator;
    private TextView txtStatusSummary;
    private TextView txtTagHeader;
    private TextView txtTagSeparator;

    /**
     * The tag screen's choices come back through TagTransactionFragment's static fields and
     * pushTagToServer, which onResume checks.
     */
    class OpenTagScreenListener implements View.OnClickListener {
        OpenTagScreenListener() {
        }

        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), TagTransactionActivity.class);
            startActivity(intent);
        }
    }

    class FinishClickListener implements View.OnClickListener {
        FinishClickListener() {
        }

        public void onClick(View view) {
            getActivity().finish();
        }
    }

    /**
     * Runs the whole tagging path again, including re-encrypting the transaction id.
     */
    class RetryClickListener implements View.OnClickListener {
        RetryClickListener() {
        }

        public void onClick(View view) {
            resultDialog.dismiss();
            tagTransaction();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        CancelClickListener() {
        }

        public void onClick(View view) {
            resultDialog.dismiss();
        }
    }

    /**
     * Runs the tag request off the main thread; status carries the outcome from doInBackground to
     * onPostExecute, where 1 means success and 4 marks an exception. The Boolean result is not
     * used.
     */
    private class TagTransactionTask extends AsyncTask<Integer, Void, Boolean> {
        private int status;
        private ProgressDialog progressDialog;

        private TagTransactionTask() {
            // Built with the current activity, so the task must be created while the fragment is
            // attached.
            this.progressDialog = new ProgressDialog(getActivity());
        }

        protected void onPreExecute() {
            this.progressDialog.setMessage("Tagging...");
            this.progressDialog.show();
        }

        protected Boolean doInBackground(Integer... params) {
            try {
                // An empty narration from the tag screen falls back to the transaction's current
                // narration before sending.
                if (TagTransactionFragment.narration.equals("")) {
                    TagTransactionFragment.narration = TransactionDetailsFragment.accountActivity.getNarration();
                }
                String categoryID = String.valueOf(TagTransactionFragment.taggedCategory.getCategoryID());
                // Sends a "TRXTAG" request with the user's device and account values, the
                // encrypted transaction id, the category id as text and the narration; the reply's
                // "status" field decides the outcome.
                this.status = ServerCommunication.tagTransaction(getActivity(), new MCrypt(app, true), app, "TRXTAG", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin, app.getUser_2().getPhoneNumber(), transactionID, categoryID, TagTransactionFragment.narration, "").getInt("status");
                if (this.status != 1) {
                    Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>failure while tagging transaction");
                }
            } catch (Exception e) {
                // Any exception, from the request or from reading the reply, becomes status 4, so
                // onPostExecute shows the retry dialog.
                this.status = 4;
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + e);
            }
            return null;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                // Only on status 1 is the local transaction changed; an empty narration leaves the
                // old one in place while the category is always replaced.
                if (this.status == 1) {
                    if (!TagTransactionFragment.narration.equals("")) {
                        TransactionDetailsFragment.accountActivity.setNarration(TagTransactionFragment.narration);
                    }
                    TransactionDetailsFragment.accountActivity.setCategoryID(TagTransactionFragment.taggedCategory.getCategoryID());
                    setTaggedCategory();
                    Toast.makeText(getActivity(), "Changes saved successfully", Toast.LENGTH_LONG).show();
                    return;
                }
                showFailedToTagResultDialog();
            } catch (Exception e) {
                // Errors while updating the screen are only logged; no toast or dialog appears.
                this.status = 4;
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + e);
            }
        }
    }

    /**
     * Takes no arguments because all input comes from static fields.
     */
    public static TransactionDetailsFragment create() {
        return new TransactionDetailsFragment();
    }

    /**
     * Fonts are loaded once per instance: tf light for body text, tf2 regular for headers and
     * amounts, tf3 medium for action labels.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        this.tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        this.tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ViewGroup viewGroup2 = (ViewGroup) layoutInflater.inflate(R.layout.transaction_details_layout, viewGroup, false);
        this.txtStatus = (TextView) viewGroup2.findViewById(R.id.status_transaction_status);
        this.txtStatusAmountLabel = (TextView) viewGroup2.findViewById(R.id.status_amount_label);
        this.txtStatusAmount = (TextView) viewGroup2.findViewById(R.id.status_amount);
        this.txtStatusSummary = (TextView) viewGroup2.findViewById(R.id.status_summary);
        this.txtStatusAction = (TextView) viewGroup2.findViewById(R.id.status_action);
        this.txtStatusAmountSeparator = (TextView) viewGroup2.findViewById(R.id.status_amount_separator);
        this.layoutTagTransaction = (RelativeLayout) viewGroup2.findViewById(R.id.tag_transaction_layout);
        this.tagImageView = (ImageView) viewGroup2.findViewById(R.id.tag_image);
        this.layoutTagImageHolder = (RelativeLayout) viewGroup2.findViewById(R.id.tag_circle_holder);
        this.txtTagHeader = (TextView) viewGroup2.findViewById(R.id.tag_header);
        this.txtTagSeparator = (TextView) viewGroup2.findViewById(R.id.tag_transaction_separator);
        return viewGroup2;
    }

    /**
     * app must be set before initializeViews, which reads the default currency from it;
     * showTagTransactionLayout then runs initializeViews a second time through setTaggedCategory.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.app = (MyApplication) getActivity().getApplication();
        this.settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        this.editor = this.settings.edit();
        setTextTypeFaces();
        initializeViews();
        showTagTransactionLayout();
    }

    private void showTagTransactionLayout() {
        // Seeds the tag screen's shared static state from this transaction, so it opens with the
        // current category and narration.
        TagTransactionFragment.taggedCategory = Utils.getDefaultTransactionCategory(accountActivity.getCategoryID());
        TagTransactionFragment.narration = accountActivity.getNarration();
        TagTransactionFragment.serviceCode = ServiceUtils.SERVICE_CODE_TRANSACTION_DETAILS;
        this.txtTagHeader.setTypeface(this.tf2);
        setTaggedCategory();
        this.layoutTagTransaction.setVisibility(View.VISIBLE);
        this.txtTagSeparator.setVisibility(View.VISIBLE);
        this.layoutTagTransaction.setOnClickListener(new OpenTagScreenListener());
    }

    /**
     * Also raises refresh flags on the account list, spending and dashboard screens so they redraw
     * with the new category, then refreshes this screen so a changed narration shows.
     */
    private void setTaggedCategory() {
        this.txtTagHeader.setText(TagTransactionFragment.taggedCategory.getName() + " Category");
        this.tagImageView.setImageResource(TagTransactionFragment.taggedCategory.getImageResourceAlt());
        AccountActivityListFragment.updateListView = true;
        SpendingActivity.updateSpendingViews = true;
        DashboardActivity.updateSpendingChart = true;
        initializeViews();
    }

    /**
     * Needs app to be set. An encryption failure is only logged and returns without a progress or
     * error dialog.
     */
    public void tagTransaction() {
        this.pin = this.app.getUser_2().getPhoneNumber();
        try {
            // The numeric id is turned into text, encrypted and hex-encoded; for example id 1234
            // is encrypted as the string "1234" and sent as hex.
            this.transactionID = MCrypt.bytesToHex(new MCrypt(this.app, true).encrypt(String.valueOf(accountActivity.getTransactionID())));
        } catch (Exception e) {
            Log.i(">>>>>>", ">>>>>>>>>>exception>>>>>>>>>" + e);
            return;
        }
        new TagTransactionTask().execute(new Integer[0]);
    }

    private void setTextTypeFaces() {
        this.txtStatus.setTypeface(this.tf);
        this.txtStatusAmount.setTypeface(this.tf2);
        this.txtStatusAmountLabel.setTypeface(this.tf);
        this.txtStatus.setTypeface(this.tf);
        this.txtStatusSummary.setTypeface(this.tf);
        this.txtStatusAction.setTypeface(this.tf3);
        this.txtStatusSummary.setLineSpacing(0.0f, 1.3f);
    }

    private void initializeViews() {
        // A US-locale format with ',' grouping makes amounts look the same on any device; for
        // example 1234567.891 becomes "1,234,567.891" after the currency text and a space.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator(',');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        this.txtStatusAmountLabel.setText("Amount");
        this.txtStatusAmountSeparator.setVisibility(View.VISIBLE);
        this.txtStatusAmount.setVisibility(View.VISIBLE);
        this.txtStatusAmountLabel.setVisibility(View.VISIBLE);
        // The same status background is used for every transaction here.
        this.txtStatus.setBackgroundResource(R.drawable.background_credit_status_good);
        this.txtStatus.setText(Utils.getTransactionServiceLabel(accountActivity.getServiceCode(), accountActivity.getExtra()));
        this.txtStatusAmount.setText(Utils.getDefaultCurrency(this.app) + " " + decimalFormat.format(accountActivity.getAmount()));
        this.txtStatusSummary.setText(accountActivity.getNarration());
        this.txtStatusAction.setOnClickListener(new FinishClickListener());
    }

    public void onResume() {
        super.onResume();
        // tagTransaction below reads app, so it is restored here if not yet set.
        if (this.app == null) {
            this.app = (MyApplication) getActivity().getApplication();
        }
        if (pushTagToServer) {
            // Cleared before sending so a later resume does not send the same tag again.
            pushTagToServer = false;
            tagTransaction();
        }
    }

    /**
     * Restarts at HomeActivity with a cleared task and no animation; nothing in this fragment
     * calls it.
     */
    public void reloadApplication() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void showFailedToTagResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_results, null);
        TextView textView = (TextView) inflate.findViewById(R.id.title);
        TextView textView2 = (TextView) inflate.findViewById(R.id.summary);
        TextView textView3 = (TextView) inflate.findViewById(R.id.action_ok);
        TextView textView4 = (TextView) inflate.findViewById(R.id.action_cancel);
        // Offline devices get an extra prompt to check the internet connection; otherwise only the
        // generic error text is shown.
        textView2.setText(MyApplication.getStyledTextFromHtml(!Utils.isOnline(getActivity()) ? "An error occurred while tagging transaction. Kindly check your internet connection." : "An error occurred while tagging transaction."));
        textView.setText("Sorry");
        textView3.setText("RETRY");
        textView4.setText("CANCEL");
        textView.setTypeface(this.tf2);
        textView2.setTypeface(this.tf);
        textView3.setTypeface(this.tf3);
        textView4.setTypeface(this.tf3);
        textView2.setLineSpacing(0.0f, 1.3f);
        builder.setView(inflate);
        this.resultDialog = builder.create();
        Window window = this.resultDialog.getWindow();
        WindowManager.LayoutParams attributes = this.resultDialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        // The dialog is centred without dimming the screen, and back or an outside tap closes it
        // just like CANCEL.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.resultDialog.setCancelable(true);
        this.resultDialog.setCanceledOnTouchOutside(true);
        textView3.setOnClickListener(new RetryClickListener());
        textView4.setOnClickListener(new CancelClickListener());
        this.resultDialog.show();
    }
}
