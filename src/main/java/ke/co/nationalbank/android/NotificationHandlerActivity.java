/*
 * Runs when the app is opened from a push notification. It reads the category stored in shared
 * preferences and clears it so it is acted on once, then routes to the home screen. Feature,
 * update, activation and bill-reminder categories go straight to openHomeActivity. Every other
 * value, including the default and an empty string, first parses stored market and headline JSON
 * into HomeFragment's static lists. openHomeActivity then sets static fields on HomeActivity,
 * HomeFragment and InitializeBillersActivity to pick the screen and layout, starts HomeActivity in
 * a fresh task and logs the category to analytics.
 */
package ke.co.nationalbank.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class NotificationHandlerActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so the application reference outlives this activity instance; it is reassigned on
     * every onCreate.
     */
    private static MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        setContentView(R.layout.full_event_layout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(NotificationHandlerActivity.this);

        SharedPreferences prefs = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Defaults to digest when no category was stored. After the clearing write below, a later
        // launch reads the empty string, which also takes the digest path.
        String notificationCat = prefs.getString("GCM_NOTIFICATION_TYPE", "digest");
        editor.putString("GCM_NOTIFICATION_TYPE", "").commit();

        // For a value such as feature_transfers_new, splitting on underscores gives parts[1] as
        // transfers, so only the text up to the second underscore is highlighted. The bare prefix
        // feature_ is excluded here because its split yields one element and parts[1] would throw;
        // it is handled by its own branch below.
        if(notificationCat.startsWith("feature_") && !notificationCat.equals("feature_")){

            String[] parts = notificationCat.split("_");

            HomeActivity.featureToHighlight = parts[1];

            openHomeActivity(notificationCat);
        }
        else if(notificationCat.equals("updateapp")){
            openHomeActivity(notificationCat);
        }
        else if(notificationCat.equals("activateapp")){
            openHomeActivity(notificationCat);
        }
        else if(notificationCat.equals("feature_")){
            openHomeActivity(notificationCat);
        }
        else if(notificationCat.equals(Configs.GCM_NOTIFICATION_TYPE_BILL_REMINDER)
                || notificationCat.equals("billremindermulti")){
            openHomeActivity(notificationCat);
        }
        else{


            // Parse errors are caught once for the whole block. Items added to the static lists
            // before a failure stay there, and the home screen is still opened.
            try{

            String mkJSON = prefs.getString("GCM_DIGEST_MARKETS_JSON", "");
            editor.putString("GCM_DIGEST_MARKETS_JSON", "");

            String hdnJSON = prefs.getString("GCM_DIGEST_HEADLINES_JSON", "");
            editor.putString("GCM_DIGEST_HEADLINES_JSON", "");

            // One write clears both stored payloads, so a stored
            // payload is used only once.
            editor.commit();

            // An empty payload skips market parsing, and a STATUS other than 1 adds nothing.
            if (!mkJSON.equals("")) {

                JSONObject jsonItem;

                JSONObject responseJSON = new JSONObject(mkJSON);

                int status = responseJSON.getInt("STATUS");

                if (status == 1) {

                    String portText = "";
                    JSONArray fxJsonArray = responseJSON.getJSONArray("FOREX");

                    JSONArray stkJsonArray = responseJSON.getJSONArray("STOCKS");

                    // With no STOCKPORTFOLIO key, the general STOCKS array fills the list item by
                    // item. With the key, Utils converts the portfolio text and the STOCKS array
                    // is left out of the list, though it is still persisted below.
                    if(!responseJSON.has( "STOCKPORTFOLIO")){
                        //No portfolio: use general stock data

                        HomeFragment.displayStockPortfolio = false;

                        for(int i = 0; i < stkJsonArray.length(); i++) {
                            jsonItem = stkJsonArray.getJSONObject(i);

                            long id = jsonItem.getLong("1");
                            String company = jsonItem.getString("2");
                            String symbol = jsonItem.getString("3");
                            double sprice = jsonItem.getDouble("4");
                            double change = jsonItem.getDouble("5");
                            double changePer = jsonItem.getDouble("6");
                            String country = jsonItem.getString("7");
                            Stock st = new Stock(id, company, symbol, sprice, change,
                                    changePer, country);

                            // Items are appended to a static list; this code does not clear it
                            // first.
                            HomeFragment.digestStockList.add(st);
                        }
                    }
                    else{

                        HomeFragment.displayStockPortfolio = true;
                        portText = responseJSON.getString("STOCKPORTFOLIO");

                        List<Stock> dataList = Utils.formulateStockPortfolioItems(portText, true);

                        HomeFragment.digestStockList.addAll(dataList);
                    }

                    // At most three forex entries are added. With five pairs in FOREX, only
                    // indices 0 to 2 are read, while the full array is still passed to
                    // persistMarketsData.
                    int iterator = fxJsonArray.length();
                    if(iterator > 3)
                    {
                        iterator = 3;
                    }

                    for(int i = 0; i < iterator; i++) {
                        jsonItem = fxJsonArray.getJSONObject(i);
                        long id = jsonItem.getLong("1");
                        String pair = jsonItem.getString("2");
                        String symbol = jsonItem.getString("3");
                        double value = jsonItem.getDouble("4");
                        double change = jsonItem.getDouble("5");
                        String date = jsonItem.getString("6");
                        ForexItem fx = new ForexItem(id, pair, symbol, value, change,
                                date);

                        HomeFragment.digestForexList.add(fx);
                    }

                    // portText stays empty when no portfolio was sent, so the empty string is what
                    // gets persisted in that case.
                    Utils.persistMarketsData(editor, portText, stkJsonArray.toString(), fxJsonArray.toString());
                }
            }


            if (!hdnJSON.equals("")) {

                String pubTime = "";

                //Load headlines
                JSONObject jsonItem;

                // Headlines arrive as a bare array, unlike the market payload, which is an object
                // wrapped with a status.
                JSONArray responseJSON = new JSONArray(hdnJSON);

                for (int i = 0; i < responseJSON.length(); i++) {
                    jsonItem = responseJSON.getJSONObject(i);

                    long id = jsonItem.getLong("1");
                    int type = jsonItem.getInt("2");
                    String category = jsonItem.getString("3");
                    String source = jsonItem.getString("4");
                    String summary = jsonItem.getString("5");
                    String articleUrl = jsonItem.getString("6");
                    // The publication time is passed to Event twice, in the fifth and tenth
                    // positions.
                    pubTime = jsonItem.getString("7");
                    // Both image URLs go through MyApplication.cleanFileNameString before they are
                    // stored in the event.
                    String imageUrl = MyApplication.cleanFileNameString(jsonItem.getString("8"));
                    String smlImage = MyApplication.cleanFileNameString(jsonItem.getString("9"));
                    String articleSource = jsonItem.getString("10");

                    Event tempEvent = new Event(id,  type,  category,  source,  pubTime,  summary, articleUrl, imageUrl, smlImage, pubTime, articleSource);
                    HomeFragment.digestNewsList.add(tempEvent);
                }
            }

            }
            catch (Exception e){
                Log.i(">>", "FULL>>>>>>>>ERROR" + e);
            }

            // Runs whether or not parsing succeeded, so the digest opens even with empty lists.
            openHomeActivity(notificationCat);
        }
    }

    /**
     * The chosen screen and layout go into static fields rather than intent extras; the intent
     * below carries only flags.
     */
    private void openHomeActivity(String nfType){

        Log.i(">>>>>", ">>>>>>>>>>>>" + nfType);


        // Any value starting with feature_, the bare prefix included, takes this branch.
        if(nfType.startsWith("feature_")){
            HomeActivity.activity_To_Open = HomeActivity.ACTIVITY_TO_OPEN_HOME;
            HomeFragment.HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
            HomeActivity.notifyUserOfFeature = true;
        }
        else if(nfType.equals("updateapp")){
            HomeActivity.activity_To_Open = HomeActivity.ACTIVITY_TO_OPEN_HOME;
            HomeFragment.HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
            HomeActivity.notifyUserOfAppUpdate = true;
        }
        else if(nfType.equals("activateapp")){
            HomeActivity.activity_To_Open = HomeActivity.ACTIVITY_TO_OPEN_HOME;
            HomeFragment.HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment;
            HomeActivity.notifyUserOfActivateOption = true;
        }
        else if(nfType.equals(Configs.GCM_NOTIFICATION_TYPE_BILL_REMINDER) || nfType.equals("billremindermulti")){

            if(nfType.equals("billremindermulti")){
                InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT;
            }
            else{
                InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS;
            }

            HomeActivity.activity_To_Open = HomeActivity.ACTIVITY_TO_OPEN_BILLS_TO_PAY;
        }
        else{

            // Any other value lands here, including the digest default and the empty string; only
            // stockportfolio gets the stocks layout.
            if(nfType.equals("stockportfolio")){
                HomeActivity.activity_To_Open = HomeActivity.ACTIVITY_TO_OPEN_HOME;
                HomeFragment.HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment_stocks;
            }
            else{
                HomeActivity.activity_To_Open = HomeActivity.ACTIVITY_TO_OPEN_HOME;
                HomeFragment.HOME_FRAGMENT_LAYOUT_RESOURCE = R.layout.home_fragment_digest;
                HomeFragment.HOME_FRAGMENT_HEADLINES_TITLE = "Business Digest";
            }
        }


        // start Home activity
        Intent action = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing task's activities, including this one, and
        // makes HomeActivity the root; NO_ANIMATION suppresses the transition.
        action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(action);

        // Log the notification category
        Bundle params = new Bundle();
        params.putString("category", nfType);
        // Logged after startActivity returns, with the raw category string as the parameter.
        mFirebaseAnalytics.logEvent("received_notification", params);
    }
    /**
     * Starts the intent and returns true, or returns false when no activity can handle it, instead
     * of letting ActivityNotFoundException escape.
     */
    private boolean invokeActivity(Intent i) {
        try {
            this.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
