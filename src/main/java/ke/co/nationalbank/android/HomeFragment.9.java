package ke.co.nationalbank.android;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.BezelImageView;

/**
 * Home screen fragment. It loads initial app data, offers, bills and markets, and plots directions
 * to the nearest bank location on the map.
 */
public class HomeFragment extends Fragment
    implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {


  public static BezelImageView imgProfile;
  public static String offersCardTitle = "You may like...";
  public static ArrayList<Offer> offers = new ArrayList<>();
  public static ArrayList<Deal> deals = new ArrayList<>();
  public static ArrayList<Recipient> userBillerAccountsList = new ArrayList<>();
  public static ArrayList<Merchant> billersList = new ArrayList<>();
  private GoogleMap mMap;
  private AppConfigs appConfigs;
  private MyApplication app;
  private SharedPreferences settings;
  private SharedPreferences.Editor editor;
  private LatLng myPosition;
  private String userTopServices = "";
  private ArrayList<TopService> userTopServicesArray = new ArrayList<>();
  private ArrayList<Mortgage> mortgageProperties = new ArrayList<>();
  private ArrayList<Event> lstNews = new ArrayList<>();
  private ArrayList<ForexItem> lstForexItems = new ArrayList<>();
  private ArrayList<ForexItem> lstForexItems_original = new ArrayList<>();
  private ArrayList<Stock> lstStocks = new ArrayList<>();
  private boolean loadPromobanner = true;
  private LinearLayout layoutPromo, layoutLoading;
  private RelativeLayout layoutMortgage;
  private LinearLayout layoutNewsCard, layoutDeals;
  private LinearLayout notransactions, linearLatest;
  private TextView txtTimeToNearest;
  private HomeCards homeCards;
  private SwipeRefreshLayout layoutRefresh;


  /**
   * Turns a directions response into route lists and draws the last route, with its duration, to
   * the nearest branch, ATM or location.
   */
  private class PlotDirectionParserTask
      extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
    private int type;

    public PlotDirectionParserTask(int type) {
      this.type = type;
    }

    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String... args) {
      try {
        new JSONObject(args[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
      try {
        new MarkerOptions();
        String duration = "";
        if (routes.size() < 1) {
          return;
        }
        PolylineOptions lineOptions = null;
        // Each pass replaces lineOptions and duration, so only the last route is drawn and timed.
        for (int i = 0; i < routes.size(); i++) {
          ArrayList<LatLng> points = new ArrayList<>();
          lineOptions = new PolylineOptions();
          List<HashMap<String, String>> path = routes.get(i);
          // first entry holds the distance, second the duration, the rest the points
          for (int j = 0; j < path.size(); j++) {
            HashMap<String, String> point = path.get(j);
            if (j == 0) {
              String distance = point.get("distance");
            } else if (j == 1) {
              duration = point.get("duration");
            } else {
              double lat = Double.parseDouble(point.get("lat"));
              double lng = Double.parseDouble(point.get("lng"));
              points.add(new LatLng(lat, lng));
            }
          }
          lineOptions.addAll(points);
          lineOptions.width(getResources().getInteger(R.integer.plot_direction_line_width));
          lineOptions.color(getResources().getColor(R.color.plot_direction_color));
        }
        // Any type other than branches or ATMs is labelled "location".
        String locationName = type == BankLocation.TYPE_BRANCHES ? "branch"
            : type == BankLocation.TYPE_ATMS ? "ATM" : "location";
        txtTimeToNearest.setText(Utils.formatPointsDuration(duration) + " to nearest " + locationName);
        mMap.addPolyline(lineOptions);
        adjustZoomToFitPolyLine(lineOptions);
      } catch (Exception e) {
        Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
      }
    }
  }

  /**
   * Downloads the directions response off the UI thread, then hands it to PlotDirectionParserTask.
   */
  private class PlotDirectionDownloadTask extends AsyncTask<String, Void, String> {
    private int type;

    public PlotDirectionDownloadTask(int type) {
      this.type = type;
    }

    @Override
    protected String doInBackground(String... urls) {
      String data;
      try {
        data = ServerCommunication.downloadUrl(urls[0]);
      } catch (Exception e) {
        Log.d("Background Task", ">>>>>exception:");
        data = "";
      }
      return data;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      try {
        // Parsing starts as a second task from the UI thread. A failed download hands the parser
        // an empty string.
        new PlotDirectionParserTask(type).execute(result);
      } catch (Exception e) {
        Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
      }
    }
  }

  /**
   * Saves the given news events on a background thread.
   */
  public class PersistNewsEventsTask extends AsyncTask<String, Void, Boolean> {
    ArrayList<Event> eventsToSave = new ArrayList<>();

    public PersistNewsEventsTask(ArrayList<Event> eventsToSave) {
      this.eventsToSave = eventsToSave;
    }

    @Override
    protected Boolean doInBackground(String... args) {
      // Items are saved from the last to the first.
      for (int i = eventsToSave.size() - 1; i >= 0; i--) {
        Event event = eventsToSave.get(i);
        Utils.saveNewsItem(HomeFragment.this.getActivity(), event);
      }
      return null;
    }
  }

  /**
   * Sends a customer registration request for the current user. On success it marks the user as
   * holding a verified account and rebuilds the account card.
   */
  private class OpenAccTask extends AsyncTask<String, Void, Boolean> {
    private String serverStatusMessage;
    private int status;
    /**
     * Built when the task is constructed, so the task must be created while the fragment is
     * attached to an activity.
     */
    private ProgressDialog progressAlertDialog = new ProgressDialog(HomeFragment.this.getActivity());

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressAlertDialog.setMessage("Processing...");
      progressAlertDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
      try {
        String installationId = Installation.id(HomeFragment.this.getActivity());
        String imsi = Utils.getIMSI(HomeFragment.this.getActivity(), app);
        JSONObject json = ServerCommunication.registerCustomerRequest(HomeFragment.this.getActivity(),
            new MCrypt(app, true), app, 2, "REGCUS", installationId, imsi,
            app.getUser_2().getPhoneNumber(),
            app.getUser_2().getPhoneNumber(),
            app.getUser_2().getPhoneNumber(),
            app.getUser_2().getDialingCode());
        status = json.getInt("status");
        serverStatusMessage = json.getString("message");
        // status keeps its default of 0 when any exception is caught, so failures always reach the
        // retry dialog in onPostExecute.
        if (status == 1) {
          persistUserHasAccountFlag(Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG);
        }
      } catch (IOException e) {
        Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
        serverStatusMessage = "An error occurred during processing of your request";
      } catch (JSONException e) {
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
      try {
        // The dialog is dismissed before either outcome dialog is shown.
        progressAlertDialog.dismiss();
        if (status == 1) {
          buildOpenAccCard();
          showResultDialog_Account_Created(app.getUser_2().getPhoneNumber(), "Success",
              serverStatusMessage);
        } else {
          showResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY", "SKIP FOR NOW");
        }
      } catch (Exception e) {
      }
    }
  }

  private class OffersAdapter extends FragmentStatePagerAdapter {
    public OffersAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public Fragment getItem(int position) {
      return OfferHomeFragment.create(position);
    }

    @Override
    public int getCount() {
      // The page count follows the static offers list.
      return offers.size();
    }

    @Override
    public float getPageWidth(int position) {
      // Each offer page takes the full pager width.
      return 1.0f;
    }
  }

  /**
   * Fetches the initial app data on a background thread, then builds the home cards from it on the
   * UI thread.
   */
  private class LoadInitialAppDataTask extends AsyncTask<String, Void, Boolean> {
    private ArrayList<ForexItem> lstForexItems_Fetched = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems_Original_Fetched = new ArrayList<>();
    private ArrayList<Stock> lstStocks_Fetched = new ArrayList<>();
    private ArrayList<AccountActivity> lstAccountActivities = new ArrayList<>();


    @Override
    protected void onPreExecute() {
      layoutLoading.setVisibility(View.GONE);
      imgProfile.setVisibility(View.GONE);
      layoutRefresh.setRefreshing(true);

      // These static lists are emptied on the UI thread before doInBackground refills them, so a
      // reload does not duplicate entries.
      offers.clear();
      deals.clear();
      lstAccountActivities.clear();
      userBillerAccountsList.clear();
      billersList.clear();
    }

    @Override
    protected Boolean doInBackground(final String... args) {
      try {
        // fall back to a default position when the device location is unknown
        LatLng latlng = (myPosition != null) ? myPosition : new LatLng(0.40000000, 37.85000000);
        // "1" asks the server to send top services, and is used only while none are held locally.
        String sendTopServices = userTopServicesArray.isEmpty() ? "1" : "0";

        JSONObject json = ServerCommunication.loadInitialAppData(
            HomeFragment.this.getActivity(), app, userTopServices,
            latlng.latitude, latlng.longitude, homeCards, sendTopServices);

        int status = json.getInt("status");

        if (status == 1) {

          String serverMessage = json.getString("message");

          // "psk" is optional, and the stored flag is untouched when it is absent.
          if (json.has("psk")) {
            String mPesaLinkRegisteredString =
                json.getString("psk");
            // A non-numeric value throws NumberFormatException, which the outer catch takes,
            // skipping everything after it. Only 1 maps to true.
            int mPesaLinkRegisteredInt = Integer.parseInt(mPesaLinkRegisteredString);
            boolean mPesaLinkRegisteredBoolean = mPesaLinkRegisteredInt == 1;
            editor
                .putBoolean("PS_USER_PESALINK_REGISTERED", mPesaLinkRegisteredBoolean)
            ;
          }


          // Splits on the literal "^^". Tokens 0 to 2 are required, and a shorter reply throws and
          // abandons the rest of the load. Java drops trailing empty tokens, so
          // "cfg^^about^^codes^^^^" yields three tokens and no biller accounts.
          String[] tokensEncoded = serverMessage.split("\\^\\^");

          String strAppConfigs = tokensEncoded[0];
          String aboutText = tokensEncoded[1];
          String strSupportedChannelCodes = tokensEncoded[2];

          if (tokensEncoded.length > 3) {
            String strUserBillerAccounts = tokensEncoded[3];
            userBillerAccountsList.addAll(Utils.populateUserBillerAccounts(strUserBillerAccounts));
          }

          if (tokensEncoded.length > 4) {
            String strBillers = tokensEncoded[4];
            billersList.addAll(Utils.populateBillers(strBillers));
          }

          String strUserTopServices = "";
          if (tokensEncoded.length > 5) {
            strUserTopServices = tokensEncoded[5];
          }

          // set app configs before any use
          appConfigs = UserUtils.setAppConfigs(strAppConfigs);

          Utils.persistAppConfigs(
              editor, strAppConfigs, aboutText, strSupportedChannelCodes,
              strUserTopServices);

          String encodedOffers = json.getString("offers");
          offers.addAll(Utils.formulateOffers(encodedOffers));
          // The raw encoded offers are stored, not the parsed list.
          Utils.persistOffers(editor, encodedOffers);

          // fetch offer card title
          try {
            // getString throws when "offers_header" is absent, so the previous static title stays
            // in place.
            offersCardTitle = json.getString("offers_header");
          } catch (Exception e) {
            // there is a possibility that no offer card title exists, its ok.
          }

          String encodedDeals = json.getString("deals");
          deals.addAll(Utils.formulateDeals(encodedDeals));

          //statements
          if (json.has("statement_array")) {
            JSONArray jsonStatementsArray = json.getJSONArray("statement_array");
            // Walks the statements from last to first, so lstAccountActivities holds them in
            // reverse of the server order.
            for (int i = jsonStatementsArray.length() - 1; i >= 0; i--) {
              JSONObject tmp = jsonStatementsArray.getJSONObject(i);

              // use the debit amount when present, otherwise the credit amount
              double debit = tmp.getDouble("2");
              double credit = tmp.getDouble("3");
              // A debit above zero wins, otherwise the credit is used, so debit 0.0 and credit
              // 250.0 give 250.0. The amount carries no sign for direction.
              double act_amount = debit > 0 ? debit : credit;

              String description = tmp.getString("7").trim();
              String narration = tmp.getString("7").trim();
              String statement_source_type = tmp.getString("8");
              String statement_id = tmp.getString("1");

              String txn_date = tmp.getString("9").trim();
              String currency = Utils.getDefaultCurrency(app);

              Utils.getMonthFromMysqlDate(txn_date).trim();

              AccountActivity itm = new AccountActivity(1L, 1, act_amount,
                  "", description, narration, statement_source_type, statement_id, txn_date,
                  currency
              );
              lstAccountActivities.add(itm);
            }
          }


          //markets
          Utils.persistMarketsData(editor, "", "", "");

        }
      } catch (final IOException e1) {
        Log.e("APP ERROR4>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
        e1.printStackTrace();
      } catch (final JSONException e2) {
        Log.e("APP ERROR5>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e2);
        e2.printStackTrace();
      } catch (final Exception e) {
        Log.e("APP ERROR6>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
      try {
        HomeActivity.backimg_2.setVisibility(View.GONE);

        // build bills card
        buildBillsCard();
        //reset exit
        HomeActivity.checkExit = 0;

        // build mortgage card
        if (mortgageProperties.size() > 2) {
          layoutMortgage.setVisibility(View.VISIBLE);
          buildMortgageCard();
        }

        // build news card
        if (lstNews.size() > 2) {
          layoutNewsCard.setVisibility(View.VISIBLE);
          buildNewsCard();
        }

        // update markets
        if (!lstStocks_Fetched.isEmpty()) {
          lstStocks.clear();
          lstStocks.addAll(lstStocks_Fetched);
        }

        if (!lstForexItems_Fetched.isEmpty()) {
          lstForexItems.clear();
          lstForexItems.addAll(lstForexItems_Fetched);
        }

        if (!lstForexItems_Original_Fetched.isEmpty()) {
          lstForexItems_original.clear();
          lstForexItems_original.addAll(lstForexItems_Original_Fetched);
        }
        displayMarketsData();

        // render home items, default to offers
        loadPromobanner = settings.getBoolean("PS_LOAD_PROMO_BANNER", true);
        // The banner setting defaults to true when never stored. Offers take priority over the
        // other home cards.
        if (loadPromobanner && !offers.isEmpty()) {
          buildOffersCard();
          layoutPromo.setVisibility(View.VISIBLE);
          notransactions.setVisibility(View.GONE);
          linearLatest.setVisibility(View.GONE);
        } else { // choose next card
          // Latest transactions appear only when the user has no top services and at least one
          // statement was fetched.
          if (userTopServicesArray.isEmpty() && !lstAccountActivities.isEmpty()) {
            layoutPromo.setVisibility(View.GONE);
            notransactions.setVisibility(View.GONE);
            linearLatest.setVisibility(View.VISIBLE);
            renderLatestTransactions(lstAccountActivities);
          } else {
            layoutPromo.setVisibility(View.GONE);
            notransactions.setVisibility(View.VISIBLE);
            linearLatest.setVisibility(View.GONE);
          }
        }
        layoutDeals.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).showLoadedBills();

        // suggest an update if available.
        int releaseVersion = appConfigs.getLatestVersion();
        int codeVersion = Configs.APP_RELEASE;
        // The update dialog shows only when the server release is newer, for example 42 against an
        // APP_RELEASE of 41.
        if (releaseVersion > codeVersion) {
          boolean forceUpdate = appConfigs.forceUpdateApp();
          showUpdateAppDialog(forceUpdate);
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

}
