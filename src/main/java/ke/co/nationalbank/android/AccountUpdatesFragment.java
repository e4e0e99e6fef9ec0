/*
 * Builds an account dashboard with three cards: a loan summary, up to three recent transactions,
 * and bill reminders. The bill reminders come from a JSON array stored in shared preferences under
 * PS_MERCHANTS. That list is rebuilt when the activity is created, and again on resume whenever
 * the static reloadBillRemindersCard flag is set. The host pushes data in through
 * setupRecentTransactions and loadMobiloanCard, which need the views from onCreateView and the
 * formatter from onActivityCreated to exist first. Taps hand the chosen transaction, category or
 * merchant to the next screen through static fields on the target classes, then start that
 * activity.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

public class AccountUpdatesFragment extends Fragment {

    private static final boolean DEBUG = false;
    /**
     * Set to true from outside to ask for a rebuild of the bill reminders card on the next
     * onResume; onResume clears it after one reload. Being static, it is shared by every instance
     * of this fragment.
     */
    public static boolean reloadBillRemindersCard = false;
    private MyApplication app;
    private ArrayList<AccountActivity> lstAccountActivities = new ArrayList<>();
    /**
     * Holds only merchants that carry reminder data; it is cleared and refilled on each
     * initializeBillReminders call, so repeated reloads do not duplicate rows.
     */
    private ArrayList<Merchant> billRemindersMerchantList = new ArrayList<>();
    private Typeface tf, tf2, tfTitle;
    private int downSampleImageHeight;
    /**
     * US-locale number format with ',' grouping, used for transaction amounts; it is created in
     * onActivityCreated, so transaction rows cannot be added before then.
     */
    private DecimalFormat formatter;

    private LinearLayout layoutRecentTransactions, layoutBillReminders;
    private TextView txtMobiloanHeader, txtMobiloanSummary, txtAccessMobiloan,
            txtRecentTransactionsHeader, txtLinkAllTransactions, txtAllTransactionsSeparator, txtBillRemindersHeader;
    private LinearLayout layoutCardMobiloan, layoutCardTransactions, layoutBillRemindersCard;
    private RelativeLayout linkAccessMobiloan;

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    public static AccountUpdatesFragment create() {
        return new AccountUpdatesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment manager adds the returned
        // root itself. The findViewById calls only cache views; no styling or listeners are
        // applied until onActivityCreated.
        View rootView = inflater.inflate(R.layout.pay_multiple_bills, container,
                false);
        txtMobiloanHeader = (TextView) rootView.findViewById(R.id.mobiloan_header);
        txtMobiloanSummary = (TextView) rootView.findViewById(R.id.mobiloan_summary);
        txtAccessMobiloan = (TextView) rootView.findViewById(R.id.link_text_access_mobiloan);
        linkAccessMobiloan = (RelativeLayout) rootView.findViewById(R.id.link_access_mobiloan);
        txtRecentTransactionsHeader = (TextView) rootView.findViewById(R.id.recent_transactions_header);
        layoutRecentTransactions = (LinearLayout) rootView.findViewById(R.id.layout_recent_transactions);
        layoutCardMobiloan = (LinearLayout) rootView.findViewById(R.id.card_mobiloan);
        layoutCardTransactions = (LinearLayout) rootView.findViewById(R.id.card_transactions);
        txtLinkAllTransactions = (TextView) rootView.findViewById(R.id.all_transactions_link);
        txtAllTransactionsSeparator = (TextView) rootView.findViewById(R.id.all_transactions_separator);
        layoutBillRemindersCard = (LinearLayout) rootView.findViewById(R.id.card_bill_reminders);
        layoutBillReminders = (LinearLayout) rootView.findViewById(R.id.layout_bill_reminders);
        txtBillRemindersHeader = (TextView) rootView.findViewById(R.id.bill_reminders_header);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        downSampleImageHeight = getResources().getInteger(
                R.integer.down_sample_headline_image_width);
        settings = getActivity().getSharedPreferences(
                "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        // NumberFormat.getInstance for Locale.US returns a DecimalFormat with grouping on and up
        // to three fraction digits, so 1234567.5 formats as "1,234,567.5". getDecimalFormatSymbols
        // returns a copy, so the changed symbols must be written back with
        // setDecimalFormatSymbols.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        setTextTypeFaces();
        setClickListeners();
        initializeBillReminders();
    }

    private void setTextTypeFaces() {
        txtMobiloanHeader.setTypeface(tfTitle);
        txtRecentTransactionsHeader.setTypeface(tfTitle);
        txtBillRemindersHeader.setTypeface(tfTitle);
        txtLinkAllTransactions.setTypeface(tfTitle);
        txtMobiloanSummary.setTypeface(tf);
        txtAccessMobiloan.setTypeface(tf2);
        txtMobiloanSummary.setLineSpacing(0, 1.3f);
    }

    private void setClickListeners() {

        txtLinkAllTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionsList();
            }
        });
        txtAllTransactionsSeparator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionsList();
            }
        });
        linkAccessMobiloan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(),
                        MobiloanActivity.class);
                startActivity(i);
            }
        });
    }

    private void showTransactionsList() {
        // The list screen receives its category through a static field rather than the Intent, so
        // the field must be assigned before startActivity. This call always passes zeros, an empty
        // string and the default client colours.
        AccountActivityListFragment.transactionCategory = new TransactionCategory(0, 0, 0, "",
                R.color.client_default_color, R.color.client_default_color_darker,
                R.drawable.circle_outline_acc_acivity_list);
        startActivity(new Intent(getActivity(), AccountActivityListActivity.class));
    }

    /**
     * Called by the host with transactions grouped by key. Only the list under the first key in
     * the TreeMap's ascending key order is shown, capped at three rows. The card is hidden when
     * the map is empty or when that first list is empty.
     */
    public void setupRecentTransactions(TreeMap<String, ArrayList<AccountActivity>> transMap) {

        if (transMap.size() > 0) {
            layoutCardTransactions.setVisibility(View.VISIBLE);
            // Old rows are removed before the count is checked, so an empty first list leaves the
            // container empty as well as hidden.
            layoutRecentTransactions.removeAllViews();
            List<String> transactionDates = new ArrayList<String>(transMap.keySet());
            int limit = transMap.get(transactionDates.get(0)).size();
            // Example: five entries under the first key give a limit of 3 and three rows; two
            // entries give two rows.
            if (limit > 3) limit = 3;
            if (limit == 0) {
                layoutCardTransactions.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < limit; i++) {
                    addRecentTransaction(transMap.get(transactionDates.get(0)).get(i));
                }
            }
        } else {
            layoutCardTransactions.setVisibility(View.GONE);
        }
    }

    private void addRecentTransaction(AccountActivity accountActivity) {
        // Inflating with the container as parent but attachToRoot false gives the views
        // LinearLayout layout params, while they are still added explicitly at the end.
        LayoutInflater accountActivityLayoutInflator = LayoutInflater.from(getActivity());
        View accountActivityListItem = accountActivityLayoutInflator.inflate(
                R.layout.account_activity_layout, layoutRecentTransactions, false);
        View accountActivitySeparator = accountActivityLayoutInflator.inflate(
                R.layout.recent_account_activity_separator_layout, layoutRecentTransactions, false);

        TextView txtNarration = (TextView) accountActivityListItem
                .findViewById(R.id.narration);
        TextView txtAmount = (TextView) accountActivityListItem
                .findViewById(R.id.amount);

        TextView txtTitle = (TextView) accountActivityListItem
                .findViewById(R.id.title);
        TextView txtDate = (TextView) accountActivityListItem
                .findViewById(R.id.date);

        txtNarration.setTypeface(tf);
        txtDate.setTypeface(tf);
        txtAmount.setTypeface(tf2);
        txtTitle.setTypeface(tf2);

        String activityTitle = Utils.getTransactionServiceLabel(
                accountActivity.getServiceCode(), accountActivity.getExtra());
        txtTitle.setText(activityTitle);
        // The narration is the account label for the service code joined directly to the
        // destination, with no separator added here.
        String activityNarrationAndDate = Utils.getUserAccountLabel(accountActivity.getServiceCode())
                + accountActivity.getDestination();
        txtNarration.setText(activityNarrationAndDate);
        String activityDate = "" + Utils.formatDate(accountActivity.getDate());
        txtDate.setText(activityDate);
        // The amount text is the currency, a space, then the formatted number; for example,
        // currency KES and 1500.25 give "KES 1,500.25".
        txtAmount.setText(accountActivity.getCurrency() + " "
                + formatter.format(accountActivity.getAmount()));

        accountActivityListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped transaction is passed to the details screen through a static field
                // that is set just before the activity starts.
                TransactionDetailsFragment.accountActivity = accountActivity;
                startActivity(new Intent(getActivity(), TransactionDetailsActivity.class));
            }
        });
        // Each row is preceded by its own separator, so n rows add 2n child views.
        layoutRecentTransactions.addView(accountActivitySeparator);
        layoutRecentTransactions.addView(accountActivityListItem);
    }

    /**
     * Shows the loan card with the given message. Nothing in this class hides the card again, so
     * once shown it stays visible for this view.
     */
    public void loadMobiloanCard(String infoMsg) {

        txtMobiloanSummary.setText(infoMsg);
        layoutCardMobiloan.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null)
            app = (MyApplication) getActivity().getApplication();
        // The flag is cleared before reloading, so one request triggers a single rebuild rather
        // than one on every resume.
        if (reloadBillRemindersCard) {
            reloadBillRemindersCard = false;
            initializeBillReminders();
        }
    }

    /**
     * Rebuilds the card from preferences on each call: the list is refilled and the old rows are
     * removed. The card is then shown with one row per reminder, or hidden when no reminder was
     * parsed.
     */
    private void initializeBillReminders() {
        setupBillRemindersMerchants();
        layoutBillReminders.removeAllViews();
        if (!billRemindersMerchantList.isEmpty()) {
            layoutBillRemindersCard.setVisibility(View.VISIBLE);
            for (final Merchant merchant : billRemindersMerchantList) {
                addBillReminderItem(merchant);
            }
        } else {
            layoutBillRemindersCard.setVisibility(View.GONE);
        }
    }

    private void addBillReminderItem(final Merchant merchant) {
        LayoutInflater accountActivityLayoutInflator = LayoutInflater.from(getActivity());
        View merchantListItem = accountActivityLayoutInflator.inflate(
                R.layout.bill_reminder_merchant_item_layout, layoutBillReminders, false);
        View accountActivitySeparator = accountActivityLayoutInflator.inflate(
                R.layout.recent_account_activity_separator_layout, layoutRecentTransactions, false);

        BezelImageView merchantImage = (BezelImageView) merchantListItem
                .findViewById(R.id.merchant_image);
        TextView txtMerchantName = (TextView) merchantListItem
                .findViewById(R.id.merchant_name);
        TextView txtMerchantSummary = (TextView) merchantListItem
                .findViewById(R.id.merchant_summary);
        TextView txtMerchantPayAmount = (TextView) merchantListItem
                .findViewById(R.id.amount);

        txtMerchantName.setTypeface(tf2);
        txtMerchantSummary.setTypeface(tf);
        txtMerchantPayAmount.setTypeface(tf2);

        String merchantName = merchant.getMerchantName();
        txtMerchantName.setText(merchantName);
        String merchannAccount = "Acc: " + merchant.getBillerAccount();
        txtMerchantSummary.setText(merchannAccount);
        // The amount is appended raw rather than through formatter, so 1500.0 shows as "KES
        // 1500.0", and the currency text is always the literal KES.
        String merchantAmount = "KES " + merchant.getAmount();
        txtMerchantPayAmount.setText(merchantAmount);
        // Picasso is called only for a non-null, non-empty URL; otherwise the image view keeps
        // whatever its layout defines.
        if (!(merchant.getMerchantImageUrl() == null || merchant.getMerchantImageUrl().equals(""))) {
            Picasso.get().load(merchant.getMerchantImageUrl())
                    .into(merchantImage);
        }
        merchantListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payBill(merchant);
            }
        });
        layoutBillReminders.addView(accountActivitySeparator);
        layoutBillReminders.addView(merchantListItem);
    }

    private void setupBillRemindersMerchants() {
        // The list is a field reused across reloads, so it is emptied first. When the key is
        // absent, getString returns the "" default and the list stays empty.
        billRemindersMerchantList.clear();
        String merchantsSharedPrefs = settings
                .getString("PS_MERCHANTS", "");
        if (!merchantsSharedPrefs.equals("")) {
            // Every item needs BID, "1" to "6" and "8". A missing or mistyped key throws, and
            // that item is logged and skipped. The other items are still read.
            try {
                // If the stored string is not a JSON array, the outer catch logs the error and the
                // list stays empty, which hides the card.
                JSONArray merchants = new JSONArray(merchantsSharedPrefs);
                for (int i = 0; i < merchants.length(); i++) {
                    try {
                    JSONObject item = merchants.getJSONObject(i);
                    long id = item.getLong("BID");
                    String merchantName = item.getString(
                            "1").trim();
                    String merchantImage = item.getString(
                            "2").trim();
                    String merchantMobile = item.getString(
                            "3").trim();
                    String merchantDescription = item.getString(
                            "4").trim();
                    String merchantCategory = item.getString(
                            "5").trim();
                    int payNo = item.getInt("6");
                    // Key "8" is read here as a double and, for reminders, again below as the
                    // account string. It must be a number or a numeric string, or the item is skipped.
                    double payAmount = item.getDouble("8");
                    Merchant merchant = new Merchant(id, merchantName,
                            merchantImage, merchantMobile, merchantDescription,
                            merchantCategory, payNo, 1, payAmount, 0);
                    // Only merchants carrying reminder id, account and amount are bill reminders
                    if (item.has("7") &&
                            item.has("8") && item.has("9")) {
                        long reminderID = item.getLong("7");
                        String account = item.getString("8");
                        double amount = item.getDouble("9");
                        merchant.setBillReminderID(reminderID);
                        merchant.setBillerAccount(account);
                        merchant.setAmount(amount);
                        billRemindersMerchantList.add(merchant);
                    }
                    } catch (JSONException e) {
                        Log.w("AccountUpdatesFragment", "Skipping stored merchant " + i, e);
                    }
                }
            } catch (JSONException e) {
                Log.w("AccountUpdatesFragment", "Could not read stored merchants", e);
            }
        }
    }

    private void payBill(Merchant merchant) {
        // The payment screen's inputs travel through static fields. Recipient, extra and scheduled
        // date are reset so that values from an earlier payment do not carry over into this one.
        BillPaymentFragment.selectedMerchant = merchant;
        BillPaymentFragment.recipientAcc = "";
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        Intent intent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(intent);
    }
}
