package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlelix.encryption.MCrypt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentTwo extends Fragment implements CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static boolean displayStockPortfolio;
    private static float pageWidthDeals = 0.4F;
    private static float pageWidthBillers = 0.3F;

    private MyApplication app;
    private SwipeRefreshLayout layoutRefresh;
    private SharedPreferences settings;
    private Typeface tf;
    private Typeface tf2;
    private int position;
    private ArrayList<String> myForexList = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems_original = new ArrayList<>();
    private AlertDialog forexConverterDialog;
    private DecimalFormat formatter;
    private ForexItem selectedForexItem;
    private ForexFromTextWatcher forexTextWatcherFrom;
    private ForexToTextWatcher forexTextWatcherTo;
    private EditText txtFromAmount;
    private EditText txtToAmount;

    private GoogleMap mMap;

    // stocks data array list
    private ArrayList<Stock> lstStocks = new ArrayList<>();


    // bank locations
    private ArrayList<BankLocation> bankLocations = new ArrayList<>();


    private FirebaseAnalytics mFirebaseAnalytics;
    public static ArrayList<Deal> deals = new ArrayList<>();

    private class ViewHolder {
        ImageView imgCurrency;
        TextView txtCurrencyCode;
        TextView txtCurrencyName;
    }




    //loads stuff displayed on the home page
    private class InitializeTask extends AsyncTask<String, Void, Boolean> {
        protected void onPreExecute(){
            // The lists are cleared on the UI thread before doInBackground refills them.
            lstStocks.clear();
            lstForexItems.clear();
        }

        protected Boolean doInBackground(String... args) {
            try{
                //get the list of stocks
                String homeCardStocks = settings.getString("PS_HOME_CARDS_STOCKS","");
                String homeCardForex = settings.getString("PS_HOME_CARDS_FOREX","");
                String portfolioStocks = settings.getString("PS_HOME_CARDS_STOCK_PORTFOLIO","");
                displayStockPortfolio = false;
                //check if has any stock portfolio entries
                if(!portfolioStocks.equals("")){
                    displayStockPortfolio = true;
                    ArrayList<Stock> temp = Utils.formulateStockPortfolioItems(portfolioStocks, false);
                    lstStocks.addAll(temp);
                }
                //no stock portfolio entries, check other defined top stocks
                else{
                    if(!homeCardStocks.equals("")){
                        displayStockPortfolio = false;
                        JSONArray jsonArray = new JSONArray(homeCardStocks);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject stockDetails = jsonArray.getJSONObject(i);
                            // Fields are read by positional string keys "1" to "7". A missing key
                            // throws JSONException and ends the whole parse.
                            long stockId = stockDetails.getLong("1");
                            String stockCode = stockDetails.getString("2");
                            String stockName = stockDetails.getString("3");
                            double stockPrice = stockDetails.getDouble("4");
                            double stockMovement = stockDetails.getDouble("5");
                            double volume = stockDetails.getDouble("6");
                            String lastDate = stockDetails.getString("7");
                            Stock stock = new Stock(stockId, stockCode, stockName,
                                    stockPrice, stockMovement,volume, lastDate);
                            lstStocks.add(stock);
                        }
                    }
                }

                //get the list of forex currencies
                if(!homeCardForex.equals("")){
                    JSONArray jsonArray = new JSONArray(homeCardForex);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject forexItemDetails = jsonArray.getJSONObject(i);
                        long forexId = forexItemDetails.getLong("1");
                        String currencyCode = forexItemDetails.getString("2").trim();
                        String currencyName = forexItemDetails.getString("3");
                        double buying = forexItemDetails.getDouble("4");
                        double selling = forexItemDetails.getDouble("5");
                        String forexItemImageDrawable = forexItemDetails.getString("6");
                        ForexItem forexItem = new ForexItem(forexId,currencyCode,currencyName,buying,selling,forexItemImageDrawable);
                        //add to the forex items
                        if(myForexList.isEmpty()){
                            if(forexItem.getCurrencyCode().equals("EUR") ||
                                    forexItem.getCurrencyCode().equals("USD") ||
                                    forexItem.getCurrencyCode().equals("GBP")){
                                lstForexItems.add(forexItem);
                            }
                        }
                        else{
                            if(myForexList.contains(forexItem.getCurrencyCode())){
                                lstForexItems.add(forexItem);
                            }
                        }
                        //add to the original list of forex currencies
                        lstForexItems_original.add(forexItem);
                    }
                }
            }
            catch(JSONException ex){
                Log.e("APP ERROR3>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }

            return null;
        }
        protected void onPostExecute(Boolean result) {
            displayMarketsData();
            // The refresh indicator state is set after the market cards are drawn from the
            // refilled lists.
            layoutRefresh.setRefreshing(true);

        }
    }



    //text watchers used to detect change in edit texts for converting amounts
    class ForexFromTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both watchers are detached before setText and attached again at the end, so writing
            // the result into the other field does not fire that field's watcher and start an
            // endless back-and-forth of conversions.
            txtToAmount.removeTextChangedListener(forexTextWatcherTo);
            txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
            String forexAmount = txtFromAmount.getText().toString();
            if(!forexAmount.equals("") && selectedForexItem != null){
                double factor = selectedForexItem.getBuying();//get the buying factor
                // The from amount is multiplied by the buying rate. For example, 100 with buying
                // 130.5 gives 13050 before formatting.
                double resultAmount = Double.parseDouble(forexAmount) * factor;
                txtToAmount.setText("" + formatter.format(resultAmount));

                //log the fact that the customer converted forex
                Bundle bundle = new Bundle();
                bundle.putString("from_currency", selectedForexItem.getCurrencyCode());
                bundle.putString("to_currency", Utils.getDefaultCurrency(app));
                mFirebaseAnalytics.logEvent("convert_forex", bundle);
            }
            txtToAmount.addTextChangedListener(forexTextWatcherTo);
            txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    class ForexToTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same detach and re-attach as the other watcher, so that setting the from amount here
            // does not trigger a conversion back.
            txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
            txtToAmount.removeTextChangedListener(forexTextWatcherTo);
            String forexAmount = txtToAmount.getText().toString();
            if(!forexAmount.equals("") && selectedForexItem != null){
                double factor = selectedForexItem.getSelling();//get the selling factor
                // This is the reverse of the from watcher and uses the selling rate. For example,
                // 13050 with selling 130.5 gives 100. Because this is double division, a selling
                // rate of 0 gives Infinity rather than throwing.
                double resultAmount = Double.parseDouble(forexAmount) / factor;
                txtFromAmount.setText("" + formatter.format(resultAmount));
            }
            txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
            txtToAmount.addTextChangedListener(forexTextWatcherTo);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //Forex item adapter
    class ForexItemAdapter extends BaseAdapter{
        private Context context;
        private List<ForexItem> forexItems;
        public ForexItemAdapter(Context context,List<ForexItem> forexItems){
            this.context = context;
            this.forexItems = forexItems;
        }
        public int getCount() {
            return forexItems.size();
        }

        public Object getItem(int position) {
            return forexItems.get(position);
        }

        public long getItemId(int position) {
            // Ids are just positions, so they are not stable when the list changes.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final ForexItem currentForexItem = forexItems.get(position);
            ViewHolder holder;
            // The child views are looked up only when a row is first inflated. Recycled rows reuse
            // the holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_forex_item, parent, false);
                // Lookup view for data population
                holder = new ViewHolder();
                holder.imgCurrency = (ImageView) convertView.findViewById(R.id.forex_item_image);
                holder.txtCurrencyCode = (TextView) convertView.findViewById(R.id.currency_code);
                holder.txtCurrencyName = (TextView) convertView.findViewById(R.id.currency_name);

                // Cache the viewHolder object inside the fresh view
                convertView.setTag(holder);
            } else {
                //view exists, get viewHolder object from the view
                holder = (ViewHolder) convertView.getTag();
            }
            //set font
            holder.txtCurrencyCode.setTypeface(tf2);
            holder.txtCurrencyName.setTypeface(tf);

            holder.txtCurrencyCode.setText(currentForexItem.getCurrencyCode());
            holder.txtCurrencyName.setText(currentForexItem.getCurrencyName());

            //get forex image
            holder.imgCurrency.setImageResource(currentForexItem.getForexItemImageResource());

            //add on click listener for the item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The selection is stored before setSelectedForexItem runs so that method
                        // can use it. Any exception during selection or dismissal is swallowed.
                        selectedForexItem = currentForexItem;
                        setSelectedForexItem();
                        forexConverterDialog.dismiss();
                    }
                    catch(Exception ex){

                    }
                }
            });
            return convertView;
        }
    }


    //pager adapter for the deals
    private class DealsAdapter extends FragmentStatePagerAdapter {

        public DealsAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return DealsHomeFragment.create(position);
        }
        @Override
        public float getPageWidth(int position) {
            // The width is a fraction of the pager width, so 0.4 shows about two and a half deal
            // pages at once.
            return(pageWidthDeals);
        }
        @Override
        public int getCount() {
            // The page count follows the static deals list, so the adapter must be notified after
            // that list changes.
            return deals.size();
        }
    }
    //pager adapter for the billers
    private class BillerAdapter extends FragmentStatePagerAdapter {
        public BillerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return BillerHomeFragment.create(position);
        }
        @Override
        public float getPageWidth(int position) {
            // At 0.3, about three and a third biller pages fit on screen.
            return(pageWidthBillers);
        }
        @Override
        public int getCount() {
            // The count is read from HomeFragment's static billers list.
            return HomeFragment.billersList.size();
        }
    }


    //asynchronously fetch bank locations
    private class FetchNearbyLocationsTask extends AsyncTask<String, Void, Boolean> {
        private double currentLatitude;
        private double currentLongitude;
        public FetchNearbyLocationsTask(double currentLatitude, double currentLongitude){
            this.currentLatitude = currentLatitude;
            this.currentLongitude = currentLongitude;
        }
        protected Boolean doInBackground(String... args) {
            try{
                int locationType;
                if(app.getUser_2().isUserLoggedIn()){
                    locationType = BankLocation.TYPE_NEAREST_BANK_LOCATION;
                }
                else{
                    locationType = BankLocation.TYPE_NEAREST_BANK_LOCATION;
                }
                //fetch the locations
                JSONObject jsonResponse = ServerCommunication.fetchNearbyBankLocations(getActivity(),app, currentLatitude, currentLongitude, locationType);
                int status = jsonResponse.getInt("status");
                // Only status 1 is read as success. Any other status leaves the list unchanged.
                if(status ==1){
                    JSONArray jsonArray = jsonResponse.getJSONArray("data");
                    //extract the arrays and add them to the array list
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject locationDetails = jsonArray.getJSONObject(i);
                        long  locationId = locationDetails.getLong("1");
                        int type = locationDetails.getInt("2");
                        String name = locationDetails.getString("3");
                        String address = locationDetails.getString("4");
                        double latitude = locationDetails.getDouble("5");
                        double longitude = locationDetails.getDouble("6");
                        String city = locationDetails.getString("7");
                        String phone = locationDetails.getString("8");
                        String hours = locationDetails.getString("9");
                        BankLocation bankBranche = new BankLocation(locationId, type, name, address, latitude, longitude, city, phone,hours);
                        bankLocations.add(bankBranche);
                    }
                }
            }
            catch(Exception ex){
                Log.e("APP ERROR7>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }
        protected void onPostExecute(Boolean result) {
            if(bankLocations.size() > 0){
                //take the first item, display it in the map and then show details
                BankLocation bankLocation = bankLocations.get(0);
                final LatLng eventLatLng = new LatLng(bankLocation.getLatitude(), bankLocation.getLongitude());

                //determine the image resource based on the type of the bank location
                int markerResourceId = 0;
                // The marker icon is chosen by location type: ATMs and agents get their own tags,
                // and every other type gets map_tag_1.
                if(bankLocation.getType() == BankLocation.TYPE_ATMS){
                    markerResourceId = R.drawable.map_tag_2;
                }
                else if(bankLocation.getType() == BankLocation.TYPE_AGENTS){
                    markerResourceId = R.drawable.map_tag_3;
                }
                else{
                    markerResourceId = R.drawable.map_tag_1;
                }

                // addMarker and setNearestBankLocationInfo share one try, so if the marker call
                // fails the info panel is not filled either.
                try{
                    mMap.addMarker(new MarkerOptions().position(eventLatLng).title(bankLocation.getName()).icon(BitmapDescriptorFactory.fromResource(markerResourceId)));
                    //set the location directly
                    setNearestBankLocationInfo(bankLocation);
                }
                catch(Exception ex){
                    Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>exception>>>>>>>>>>>>>>");
                }


            }
        }
    }


    /**
     * phoneType is sent with the bill fetch request.
     */
    int phoneType;

    private class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * The dialog is built when the task is constructed, using the activity current at that
         * moment.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        private int status;
        private String dialogTitle;
        private String message;

        //pass the data to this state
        private Merchant merchant;
        private String recipientAcc;


        public FetchBillRequestTask(Merchant merchant, String recipientAcc){
            this.merchant = merchant; this.recipientAcc = recipientAcc;
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Fetching Bill...");
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Integer... params) {
            try{
                MCrypt mCrypt = new MCrypt(app,true);
                //generate client stamp
                String clientStamp = Utils.generateClientStamp(app, mCrypt);

                int planId = 1;
                String klaneId = app.getUser_2().getPhoneNumber();

                // This is a fetch request, so the amount and the numeric ids are passed as 0, and
                // the phone number is used as both sender and klaneId.
                JSONObject jsonObject = ServerCommunication.makeBillPaymentServiceRequest(getActivity(), mCrypt, app,
                        "BPSFETCH",  app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), (String)app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), app.getUser_2().getPhoneNumber(),
                        recipientAcc, "", (double)0, this.merchant.getMerchantCode(), 1, (long)0,
                        klaneId, (long)0, "", clientStamp,
                        "","","",planId, phoneType);
                status = jsonObject.getInt("status");
                message = jsonObject.getString("message");
                if (status == 1) {
                    dialogTitle = "Success";

                } else {
                    dialogTitle = "Failure";
                    message = "Dear customer," +
                            " we are sorry we could not fetch your bill." + "\n";
                }


            }
            catch(Exception ex){
                // Status 4 marks a local exception, separate from the server's own status values.
                // The generic message is replaced when the device is offline.
                status = 4;
                dialogTitle = "Failure";
                message = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                if(!Utils.isOnline(getActivity())){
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
                //bill fetched, store details in global variables so we can later on pass to the next fragment
                BillPaymentFragment.selectedMerchant = this.merchant;
                BillPaymentFragment.recipientAcc = this.recipientAcc;
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;
                merchant.setBillerAccount(recipientAcc);
                double billAmount = 0;
                try{
                    // On success the server message carries the bill amount. Text that does not
                    // parse, such as the failure messages set above, leaves the amount at 0.
                    billAmount = Double.parseDouble(message);
                }
                catch(Exception ex){
                    Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
                }
                merchant.setAmount(billAmount);
                Intent intent = new Intent(getActivity(), BillPaymentActivity.class);
                getActivity().startActivity(intent);


            }
            catch(Exception ex){
                Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
            }

        }
    }


}
