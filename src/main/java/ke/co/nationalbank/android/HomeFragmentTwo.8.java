package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Home screen fragment. It lists saved bill accounts or billers and hands the chosen bill to
 * BillPaymentActivity through static fields on BillPaymentFragment. It also runs background tasks
 * for route plotting, saving news items and opening an account.
 */
public class HomeFragmentTwo extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

    private MyApplication app;

    private TextView txtTimeToNearest;

    private LinearLayout
            layoutUserBills;


    private Typeface tf2;
    private Typeface tf;
    private Typeface tfThin;

    private DecimalFormat formatter;

    public static ArrayList<Offer> offers = new ArrayList<Offer>();


    private LinearLayout latesttransactions;

    private AlertDialog enterBillerAccountDialog;


    /**
     * Sorts the shared HomeFragment.userBillerAccountsList in place, clears layoutUserBills, then
     * adds up to two items. When showUserBillers is true the items are saved accounts; otherwise
     * they are billers from HomeFragment.billersList.
     */
    private void buildUserBillsCard(boolean showUserBillers) {




        // Must run before the loop because addUserBillItem looks entries up by position, so index
        // i refers to the sorted order. The reordering stays visible to every other reader of this
        // static list.
        Collections.sort(HomeFragment.userBillerAccountsList, UserBillerAccountsComparator);

        layoutUserBills.removeAllViews();


        // at most two items are shown on the card
        int numBillerItemsToShow = 2;
        if (showUserBillers) {

            // Caps the count at the list size. One saved account shows one item and five show two.
            // An empty list adds nothing, leaving the card empty after removeAllViews.
            if (HomeFragment.userBillerAccountsList.size() <= numBillerItemsToShow)
                numBillerItemsToShow = HomeFragment.userBillerAccountsList.size();

            for (int i = 0; i < numBillerItemsToShow; i++) {

                addUserBillItem(i);
            }
        } else {

            if (HomeFragment.billersList.size() <= numBillerItemsToShow)
                numBillerItemsToShow = HomeFragment.billersList.size();

            for (int i = 0; i < numBillerItemsToShow; i++) {

                addBillerItem(i);
            }

        }



    }

    /**
     * Builds one row for the i-th sorted saved account. It returns without adding anything while
     * the fragment has no activity, because the inflater needs one.
     */
    private void addUserBillItem(int i) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.home_section_layout_user_bill_item, layoutUserBills, false);

        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtSummary = (TextView) v.findViewById(R.id.summary);
        TextView txtDate = (TextView) v.findViewById(R.id.date);
        TextView txtAmount = (TextView) v.findViewById(R.id.amount);
        TextView txtLinkPayLabel = (TextView) v.findViewById(R.id.link_pay_label);

        LinearLayout loutLinkPay = (LinearLayout) v.findViewById(R.id.link_pay);


        txtTitle.setTypeface(tf);
        txtSummary.setTypeface(tfThin);
        txtLinkPayLabel.setTypeface(tf);
        txtDate.setTypeface(tf);
        txtAmount.setTypeface(tf);


        final Recipient userBillerAccount = HomeFragment.userBillerAccountsList.get(i);


        txtTitle.setText(userBillerAccount.getMerchant().getMerchantName().toUpperCase());

        String summaryInfo = "";

        // The name is used only when it is neither empty nor the literal text "null"; otherwise
        // the row reads "Acc " plus the number, e.g. "Acc 12345". getRecipientName() must not
        // return null, or the equals call throws.
        if (userBillerAccount.getRecipientName().equals("") == false && userBillerAccount.getRecipientName().equals("null") == false)
            summaryInfo += userBillerAccount.getRecipientName() + " ";
        else
            summaryInfo += "Acc ";

        summaryInfo += userBillerAccount.getRecipientNumber();


        // A positive scheduled day is shown with the suffix from Utils.getDate_th, uppercased. It
        // appears on the date label and is also appended to the summary after " - ".
        if (userBillerAccount.getScheduledDate() > 0) {
            txtDate.setVisibility(View.VISIBLE);


            txtDate.setText((userBillerAccount.getScheduledDate() + Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase());

            summaryInfo += " - " + (userBillerAccount.getScheduledDate() + Utils.getDate_th(userBillerAccount.getScheduledDate())).toUpperCase();


        } else

            txtDate.setVisibility(View.GONE);


        txtSummary.setText(summaryInfo);


        // A zero amount hides the label with INVISIBLE, so it keeps its space. The date label uses
        // GONE and collapses.
        if (userBillerAccount.getAmount() != 0) {

            txtAmount.setVisibility(View.VISIBLE);
            txtAmount.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(userBillerAccount.getAmount()));
        } else
            txtAmount.setVisibility(View.INVISIBLE);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the amount onto the merchant even when it is zero.
                // openBillPaymentFragment copies it only when nonzero, so this line is what clears
                // an older amount.
                userBillerAccount.getMerchant().setAmount(userBillerAccount.getAmount());
                openBillPaymentFragment(userBillerAccount);

            }
        });

        layoutUserBills.addView(v);

    }




    /**
     * Builds a tile for the i-th biller in latesttransactions. getMerchantImageUrl() must be
     * non-null here, since this check only compares against the empty string.
     */
    private void addBillerItem(int i) {
        if (getActivity() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.item_latest_transaction, latesttransactions, false);


        BezelImageView imageView = (BezelImageView) v.findViewById(R.id.img);

        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        txtTitle.setTypeface(tf2);

        final Merchant merchant = HomeFragment.billersList.get(i);

        txtTitle.setText(merchant.getMerchantName().toUpperCase());

        if (!merchant.getMerchantImageUrl().equals(""))
            Picasso.get().load(merchant.getMerchantImageUrl()).into(imageView);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Merchants with presentment first ask for an account number so the bill can be
                // fetched; all others go straight to payment.
                if (merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {
                    showEnterBillerAccountDialog(merchant);
                } else {
                    payBill(merchant);
                }

            }
        });
        // Same routing as the row, so a tap on the image behaves exactly like a tap on the tile.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES) {
                    showEnterBillerAccountDialog(merchant);
                } else {
                    payBill(merchant);
                }
            }
        });

        latesttransactions.addView(v);

    }

























    /**
     * The Intent carries no extras; these static fields are the only data passed to
     * BillPaymentActivity, so all of them must be set before startActivity. A saved account
     * without a schedule gets scheduledDate -1, whereas the PAY button and payBill use 0.
     */
    private void openBillPaymentFragment(Recipient selUserBillerAcc) {


        BillPaymentFragment.selectedUserBillerAccount = selUserBillerAcc;
        BillPaymentFragment.selectedMerchant = selUserBillerAcc.getMerchant();
        // This changes the Merchant object owned by the account itself, so the account number
        // stays on it after this method returns.
        BillPaymentFragment.selectedMerchant.setBillerAccount(selUserBillerAcc.getRecipientNumber());
        if (selUserBillerAcc.getAmount() != 0)
            BillPaymentFragment.selectedMerchant.setAmount(selUserBillerAcc.getAmount());

        // Reminder id and amount only overwrite when nonzero, so any earlier value on the merchant
        // otherwise survives.
        if (selUserBillerAcc.getBillReminderID() != 0)
            BillPaymentFragment.selectedMerchant.setBillReminderID(selUserBillerAcc.getBillReminderID());
        if (selUserBillerAcc.getScheduledDate() > 0)
            BillPaymentFragment.scheduledDate = selUserBillerAcc.getScheduledDate();
        else
            BillPaymentFragment.scheduledDate = -1;
        BillPaymentFragment.recipientAcc = selUserBillerAcc.getRecipientNumber();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.saveAcc = Configs.NO_FLAG;


        Intent mainActivityIntent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(mainActivityIntent);

    }



    /**
     * Asks for the bill account reference. FETCH BILL validates the input and fetches the bill.
     * The second button, labelled PAY, skips fetching and opens payment with whatever was typed,
     * even if empty.
     */
    private void showEnterBillerAccountDialog(final Merchant merchant) {


        String merchantTitle = merchant.getMerchantName();
        String summaryInfo = "Please enter your Bill ";
        summaryInfo += merchant.getMerchantAccountLabel();
        final String hint = merchant.getMerchantAccountLabel().toUpperCase();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view_enter_biller_account, null);

        TextView txtTitle = (TextView) promptsView.findViewById(R.id.merchant_title);
        TextView txtSummary = (TextView) promptsView.findViewById(R.id.summary);
        final EditText etxtBillerAccount = (EditText) promptsView.findViewById(R.id.biller_account);
        final TextView txtBillerAccountLine = (TextView) promptsView.findViewById(R.id.biller_account_line);
        TextView txtActionOk = (TextView) promptsView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) promptsView.findViewById(R.id.action_cancel);

        RelativeLayout loutActionOk = (RelativeLayout) promptsView.findViewById(R.id.link_action_ok);
        RelativeLayout loutActionCancel = (RelativeLayout) promptsView.findViewById(R.id.link_action_cancel);

        BezelImageView merchantImageView = (BezelImageView) promptsView.findViewById(R.id.merchant_image);


        txtTitle.setText(merchantTitle);
        txtSummary.setText(summaryInfo);
        txtActionOk.setText("FETCH BILL");
        txtActionCancel.setText("PAY");
        loutActionCancel.setVisibility(View.VISIBLE);


        // The numeric keyboard is used only for number entry types; other types keep the layout's
        // input type.
        if (merchant.getMerchantAccEntryType() == Merchant.BILLER_ACC_ENTRY_TYPE_NUMBER) {
            etxtBillerAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        if (merchant.getMerchantImageUrl() != null && merchant.getMerchantImageUrl().equals("") == false) {
            Picasso.get().load(merchant.getMerchantImageUrl()).into(merchantImageView);
        }

        txtTitle.setTypeface(tf2);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf);
        txtActionCancel.setTypeface(tf);
        txtSummary.setLineSpacing(0, 1.3f);


        etxtBillerAccount.setHint(hint);

        alertDialogBuilder.setView(promptsView);

        enterBillerAccountDialog = alertDialogBuilder.create();

        // Centres the dialog and removes the dimming behind it.
        Window window = enterBillerAccountDialog.getWindow();
        WindowManager.LayoutParams wlp = enterBillerAccountDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        enterBillerAccountDialog.setCancelable(true);
        enterBillerAccountDialog.setCanceledOnTouchOutside(true);

        loutActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks emptiness first, then Utils.isValidAccountRef. Both failures turn the
                // underline red and keep the dialog open. Only valid input dismisses it and starts
                // the fetch.
                String billAcc = etxtBillerAccount.getText().toString().trim();
                if (billAcc.equals("")) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter the " + merchant.getMerchantAccountLabel(), Toast.LENGTH_SHORT).show();
                } else if (Utils.isValidAccountRef(billAcc) == false) {
                    txtBillerAccountLine.setBackgroundResource(R.color.red_text_color);
                    Toast.makeText(getActivity(), "Please enter a valid " + merchant.getMerchantAccountLabel(), Toast.LENGTH_LONG).show();

                } else {
                    enterBillerAccountDialog.dismiss();
                    fetchAndPayBill(merchant, billAcc);
                }

            }
        });


        // Stores the typed account on the merchant only when it is nonempty. recipientAcc and
        // merchantExtra still receive the trimmed text even when it is empty.
        loutActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                enterBillerAccountDialog.dismiss();

                String billAcc = etxtBillerAccount.getText().toString().trim();
                if (!billAcc.equals("")) {

                    merchant.setBillerAccount(billAcc);
                }

                BillPaymentFragment.selectedMerchant = merchant;
                BillPaymentFragment.recipientAcc = billAcc;
                BillPaymentFragment.merchantExtra = billAcc;
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;


                Intent mainActivityIntent = new Intent(getActivity(), BillPaymentActivity.class);
                getActivity().startActivity(mainActivityIntent);
            }
        });

        // The watcher is added after show(). Any edit resets the underline to the theme colour,
        // clearing the red error mark.
        enterBillerAccountDialog.show();


        etxtBillerAccount.addTextChangedListener(new TextWatcher() {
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
     * execute() runs the fetch off the UI thread; results are handled by FetchBillRequestTask.
     */
    public void fetchAndPayBill(Merchant billMoreMerchant, String billerAccount) {


        new FetchBillRequestTask(billMoreMerchant, billerAccount).execute();
    }





    /**
     * Pays using the account already stored on the merchant, with no schedule (0) and no extra.
     */
    private void payBill(Merchant selectedMerchant) {
        BillPaymentFragment.selectedMerchant = selectedMerchant;
        BillPaymentFragment.recipientAcc = selectedMerchant.getBillerAccount();
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;


        Intent buyAirtimeActivityIntent = new Intent(getActivity(), BillPaymentActivity.class);
        getActivity().startActivity(buyAirtimeActivityIntent);

    }

    private class ViewHolder {
        TextView txtCurrencyCode;
        TextView txtCurrencyName;
        ImageView imgCurrency;
    }


    private GoogleMap mMap;








    /**
     * The type only chooses the label: branch, ATM or location.
     */
    private class PlotDirectionParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        private int type;

        public PlotDirectionParserTask(int type) {

            this.type = type;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jsonObject = new JSONObject(jsonData[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            PolylineOptions polyLineOptions = null;
            try {
                MarkerOptions markerOptions = new MarkerOptions();

                String distance = "";
                String duration = "";

                if (result.size() < 1) {

                    return;
                }

                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {

                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    polyLineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // The first two entries of each path hold distance and duration, not
                        // coordinates, so points start at index 2. A path of 5 entries gives 3
                        // LatLng points.
                        if (j == 0) { // Get distance from the list
                            distance = (String) point.get("distance");
                            continue;
                        } else if (j == 1) { // Get duration from the list
                            duration = (String) point.get("duration");
                            continue;
                        }

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // polyLineOptions is replaced on every pass, so only the last route is drawn
                    // and zoomed to. The duration shown also comes from that route.
                    polyLineOptions.addAll(points);
                    polyLineOptions.width(getResources().getInteger(R.integer.plot_direction_line_width));
                    polyLineOptions.color(getResources().getColor(R.color.plot_direction_color));



                }

                String locationName;
                if (type == BankLocation.TYPE_BRANCHES)
                    locationName = "branch";
                else if (type == BankLocation.TYPE_ATMS)
                    locationName = "ATM";
                else
                    locationName = "location";

                duration = Utils.formatPointsDuration(duration);

                txtTimeToNearest.setText(duration + " to nearest " + locationName);


                // Drawing polyLineOptions in the map

                mMap.addPolyline(polyLineOptions);



                adjustZoomToFitPolyLine(polyLineOptions);



            } catch (Exception e) {
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }

        }
    }

    /**
     * A failed download returns "" and the parser is still started with it. Both the parse start
     * and the parser's onPostExecute run on the UI thread.
     */
    private class PlotDirectionDownloadTask extends AsyncTask<String, Void, String> {
        private int type;

        public PlotDirectionDownloadTask(int type) {

            this.type = type;

        }

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = ServerCommunication.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", ">>>>>exception:");
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {


                PlotDirectionParserTask plotDirectionParserTask = new PlotDirectionParserTask(type);
                plotDirectionParserTask.execute(result);


            } catch (Exception e) {
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }



    @Override
    public void onRefresh() {
    }





    /**
     * Saves the events from last to first, and always returns null.
     */
    public class PersistNewsEventsTask extends AsyncTask<String, Void, Boolean> {
        ArrayList<Event> eventsToSave = new ArrayList<>();


        public PersistNewsEventsTask(ArrayList<Event> eventsToSave) {
            this.eventsToSave = eventsToSave;
        }




        @Override
        protected Boolean doInBackground(String... params) {
            for (int i = eventsToSave.size() - 1; i >= 0; i--) {

                Event ne = eventsToSave.get(i);
                Utils.saveNewsItem(getActivity(), ne);
            }


            return null;
        }
    }

    /**
     * The ProgressDialog is built from getActivity() when the task is constructed, so the task
     * must be created while the fragment is attached. status starts at 0, so any failure leads to
     * the retry dialog.
     */
    private class OpenAccTask extends AsyncTask<String, Void, Boolean> {

        private String serverStatusMessage;
        private ProgressDialog progressAlertDialog = new ProgressDialog(getActivity());

        private int status;






        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Processing...");
            progressAlertDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                MCrypt mc = new MCrypt(app, true);

                String IMEI = Installation.id(getActivity());
                String IMSI = Utils.getIMSI(getActivity(), app);

                // The phone number is sent as subHeader, title and message alike.
                String subHeader = app.getUser_2().getPhoneNumber();
                String title = app.getUser_2().getPhoneNumber();
                String message = app.getUser_2().getPhoneNumber();

                String phoneNumberPrefix = app.getUser_2().getDialingCode();



                JSONObject jsonObject = ServerCommunication.registerCustomerRequest(getActivity(), mc, app,
                        2, "REGCUS",IMEI,
                        IMSI, subHeader, title, message, phoneNumberPrefix);



                // A missing key throws JSONException, which is handled below. If "status" parses
                // but "message" does not, status keeps its value while the message becomes the
                // generic error text.
                status = jsonObject.getInt("status");
                serverStatusMessage = jsonObject.getString("message");

                // The verified-account flag is saved on the background thread, and only for status
                // 1.
                if (status == 1){

                    persistUserHasAccountFlag(Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG);

                }

            } catch (IOException ignored) {

                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";
            } catch (JSONException ignored) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";

            } catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
                serverStatusMessage = "An error occurred during processing of your request";


            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Exceptions here are swallowed, so a failure while building the card or a dialog
            // shows nothing.
            try {


                progressAlertDialog.dismiss();

                if (status == 1) {

                    buildOpenAccCard();

                   showResultDialog_Account_Created( app.getUser_2().getPhoneNumber(), "Success", serverStatusMessage);
                } else {
                    showResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY", "SKIP FOR NOW");


                }


            } catch (Exception e) {

            }
        }

    }






    //inner class OffersAdapter
    private class OffersAdapter extends FragmentStatePagerAdapter {

        /**
         * The page count follows the static offers list, and every page fills the full width (1f).
         */
        public OffersAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return OfferHomeFragment.create(position);
        }

        @Override
        public int getCount() {
            return offers.size();
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }
    }

}
