package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.List;

import widget.BezelImageView;

public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ArrayList<Event> lstNews = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems_original = new ArrayList<>();
    private ArrayList<Stock> lstStocks = new ArrayList<>();

    /**
     * These static digest lists are shared by all instances. initializeApp copies them in and
     * clears them.
     */
    public static ArrayList<Event> digestNewsList = new ArrayList<>();
    public static ArrayList<ForexItem> digestForexList = new ArrayList<>();
    public static ArrayList<Stock> digestStockList = new ArrayList<>();

    private Typeface tf;
    private Typeface tf2;
    /**
     * Static, so it is shared across instances. okButton and cancelButton in the open-account
     * dialog use it.
     */
    private static Typeface tf3;

    private GoogleMap mMap;
    private LatLng myPosition;
    public static boolean reloadMap = false;

    private LinearLayout layoutNewsCard;
    private LinearLayout layoutLoading;

    private LinearLayout layoutStocks;
    private LinearLayout layoutForex;
    private LinearLayout layoutForexCalculator;

    private RelativeLayout layoutMapFragmentHolder;

    private AlertDialog resultDialog;
    private AlertDialog forexConverterDialog;
    private AlertDialog negotiateDialog;
    private AlertDialog updateAppDialog;

    public static BezelImageView imgProfile;

    private TextView txtViewLocations;
    private TextView txtNearestBankingLocation;
    private TextView txtTimeToNearest;
    private TextView txtSectionNameBills;
    private TextView txtOpenBillers;

    private ForexItemAdapter toForexItemAdapter;

    private SwipeRefreshLayout layoutRefresh;

    private FirebaseAnalytics mFirebaseAnalytics;

    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private HomeCards homeCards;
    private AppConfigs appConfigs;
    private LinearLayout layoutBillers;
    private LinearLayout layoutOpenBillers;

    /**
     * These static biller lists decide which bills card appears, and are shared by all instances.
     */
    public static ArrayList<Recipient> userBillerAccountsList = new ArrayList<Recipient>();
    public static ArrayList<Merchant> billersList = new ArrayList<Merchant>();

    private class PlotDirectionDownloadTask extends AsyncTask<String, Void, String> {
        private int type;

        public PlotDirectionDownloadTask(int type) {
            this.type = type;
        }

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // On failure an empty string is returned, and onPostExecute still passes it to the
            // parser.
            try {
                // Fetching the data from web service
                data = ServerCommunication.downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", ">>>>>exception:");
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The location type goes with the result into the parser task.
                PlotDirectionParserTask parserTask = new PlotDirectionParserTask(type);

                // Invokes the thread for parsing the JSON data
                parserTask.execute(result);

            } catch (Exception e) {
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }

        }
    }

    /**
     * Items are saved from the last to the first, so the head of the list is written last. The
     * result is always null.
     */
    public class PersistNewsEventsTask extends AsyncTask<String, Void, Boolean> {
        ArrayList<Event> eventsToSave = new ArrayList<Event>();

        public PersistNewsEventsTask(ArrayList<Event> eventsToSave) {
            this.eventsToSave = eventsToSave;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // save from the end of the list back to its head
            for (int i = eventsToSave.size() - 1; i >= 0; i--) {
                Event currentItem = eventsToSave.get(i);
                Utils.saveNewsItem(getActivity(), currentItem);
            }
            return null;
        }
    }

    private void initializeApp(boolean forceRefresh) {
        // A fetch is needed when refresh is forced, or when any card that HomeCards turns on has
        // fewer than two items. For headlines, both the digest and the local list must be short.
        if (forceRefresh || (homeCards.showHeadlines() && (digestNewsList.size() < 2) && (lstNews.size() < 2))
                || (homeCards.showStocks() && (lstStocks.size() < 2))
                || (homeCards.showForex() && (lstForexItems.size() < 2))) {
            // call for new data from the server
            new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            // A digest list is used only when it holds more than two items. It is moved into the
            // instance list and then cleared, so each digest is used once.
            if (digestNewsList.size() > 2) {
                lstNews.clear();
                lstNews.addAll(digestNewsList);
                digestNewsList.clear();

                layoutNewsCard.setVisibility(View.VISIBLE);
                buildNewsCard();
            } else if (lstNews.size() > 2) {
                layoutNewsCard.setVisibility(View.VISIBLE);
                buildNewsCard();
            } else {

                // This branch runs only when neither news list holds more than two items.
                // displayMarketsData is called here only when the forex digest is not taken.
                if (digestStockList.size() > 2) {
                    lstStocks.clear();
                    lstStocks.addAll(digestStockList);
                    digestStockList.clear();
                }
                if (digestForexList.size() > 2) {
                    lstForexItems.clear();
                    lstForexItems.addAll(digestForexList);
                    digestForexList.clear();
                } else {
                    // refresh UI !
                    displayMarketsData();
                }

            }

        }
    }


    private void buildBillsCard() {
        // Users with dialing code 256 get no bills card.
        if(app.getUser_2().getDialingCode().equals("256"))
            return;
        txtSectionNameBills.setTypeface(tf);

        // Saved biller accounts take priority over the general billers list. layoutBillers is
        // hidden in all three cases.
        if (!userBillerAccountsList.isEmpty()) {
            layoutBillers.setVisibility(View.GONE);
            buildUserBillsCard(true);
            txtSectionNameBills.setText("MY BILLS");
            txtOpenBillers.setText("MORE BILLS");

        } else if (!billersList.isEmpty()) {
            layoutBillers.setVisibility(View.GONE);
            buildUserBillsCard(false);
            txtSectionNameBills.setText("PAY BILL");
            txtOpenBillers.setText("MORE BILLS");

        } else {
            layoutBillers.setVisibility(View.GONE);
        }

        txtOpenBillers.setTypeface(tf);

        layoutOpenBillers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openBillersPage();
            }
        });

    }


    /**
     * Ends the swipe-refresh spinner and shows only the cards whose lists have data. Any exception
     * is logged and leaves the cards as they are.
     */
    private void displayMarketsData() {
        try {
            // hide loading box
            layoutRefresh.setRefreshing(false);
            layoutLoading.setVisibility(View.GONE);
            imgProfile.setVisibility(View.VISIBLE);
            if (!lstStocks.isEmpty()) {
                buildStocksCard();
                layoutStocks.setVisibility(View.VISIBLE);
            }
            if (!lstForexItems.isEmpty()) {
                buildForexCard();
                layoutForex.setVisibility(View.VISIBLE);
                // The calculator card needs both forex data and the HomeCards setting.
                if (homeCards.showForexCalculator()) {
                    buildForexCalculatorCard();
                    layoutForexCalculator.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.i(">>>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    private void fetchNearbyLocations(double latitude, double longitude) {
        new FetchNearbyLocationsTask(latitude, longitude).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The label follows the location type and falls back to "Nearest location" for other types.
     * When location services are off, the card shows a prompt and the map is hidden.
     */
    private void setNearestBankLocationInfo(BankLocation nearestBranch) {

        if (Utils.isLocationServiceEnabled(getActivity())) {

            String time = "Nearest location";
            if (nearestBranch.getType() == BankLocation.TYPE_BRANCHES) {
                time = "Nearest branch";

            } else if (nearestBranch.getType() == BankLocation.TYPE_ATMS) {
                time = "Nearest ATM";

            } else if (nearestBranch.getType() == BankLocation.TYPE_AGENTS) {
                time = "Nearest Bank Agent";
            }

            txtNearestBankingLocation.setText(nearestBranch.getName());
            txtTimeToNearest.setText(time);

            // draw the route from the current position when it is known
            if (myPosition != null) {
                LatLng pos = new LatLng(nearestBranch.getLatitude(), nearestBranch.getLongitude());
                plotCurrentToDestination(myPosition, pos, nearestBranch.getType());

            }

        } else {
            txtTimeToNearest.setText("Turn on Location");
            txtNearestBankingLocation.setText("To see nearby branches, ATMs and MTAANI agents, turn on location");
            txtViewLocations.setText("Settings");
            txtNearestBankingLocation.setTypeface(tf);
            txtNearestBankingLocation.setLineSpacing(0, 1.3f);
            txtNearestBankingLocation.setTextColor(getResources().getColor(R.color.text_50));
            layoutMapFragmentHolder.setVisibility(View.GONE);

        }

    }

    private void openLocationSettingsActivity() {
        // Set before leaving for the location settings screen. It is a public static flag that
        // other code can check on return.
        reloadMap = true;
        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivity(callGPSSettingIntent);
    }

    private void plotCurrentToDestination(LatLng position, LatLng destination, int type) {
        // Creating a new non-ui thread task to download json data
        PlotDirectionDownloadTask downloadTask = new PlotDirectionDownloadTask(type);
        // Getting URL to the Google Directions API
        String url = ServerCommunication.getDirectionsUrl(position, destination);

        // execute() runs on AsyncTask's serial executor, unlike the data tasks here, which use
        // THREAD_POOL_EXECUTOR.
        downloadTask.execute(url);

    }

    private void adjustZoomToFitPolyLine(PolylineOptions rectLine) {
        List<LatLng> myPolyline = rectLine.getPoints();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : myPolyline) {
            builder.include(latLng);
        }
        // The 50 pixels of padding keep the end points off the map edge.
        // LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
        // an empty polyline fails here.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    protected void saveNewsEventsLocally(ArrayList<Event> eventsToSave) {
        new PersistNewsEventsTask(eventsToSave).execute();
    }

    private void openNewsItem(int currentCategoryEventPosition) {
        try {
            // FullEventActivity reads its data from static fields, so they must be set before
            // startActivity. If the position is out of range, get throws: quickEvents is already
            // replaced, but nothing opens and nothing is logged.
            FullEventActivity.quickEvents = new ArrayList<Event>(lstNews);
            Event currentEvent = lstNews.get(currentCategoryEventPosition);

            FullEventActivity.currentEvent = currentEvent;
            FullEventActivity.currentCategoryEventPosition = currentCategoryEventPosition;
            FullEventActivity.returnHomeOnBackPressed = true;

            Intent showFullItem = new Intent(getActivity(), FullEventActivity.class);
            startActivity(showFullItem);

            // the user just opened a news item from the home page, log it
            Bundle bundle = new Bundle();
            // Analytics is logged only after startActivity returns without throwing.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentEvent.getEventID()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentEvent.getTitle());
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, currentEvent.getCategoryName());
            bundle.putString("item_opened_from", "Home");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        } catch (Exception e) {
            Log.e(">>>>>", ">>>>>>>>>ERROR>>>>");
        }

    }

    private void showForexConverterDialog() {
        // custom dialog
        toForexItemAdapter = new ForexItemAdapter(getActivity(), lstForexItems_original);
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View formElementsView = inflater.inflate(R.layout.select_user_account, null, false);
        ListView list_profile = (ListView) formElementsView.findViewById(R.id.list_profile);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater2.inflate(R.layout.select_forex_dialog_header, null, false);
        TextView title = (TextView) headerView.findViewById(R.id.header);
        title.setTypeface(tf2);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        list_profile.addHeaderView(headerView);

        list_profile.setAdapter(toForexItemAdapter);

        alertDialog.setView(formElementsView);

        forexConverterDialog = alertDialog.create();
        Window window = forexConverterDialog.getWindow();
        WindowManager.LayoutParams wlp = forexConverterDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed. The same setup is
        // used by every dialog here.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        forexConverterDialog.setCancelable(true);
        forexConverterDialog.setCanceledOnTouchOutside(true);
        forexConverterDialog.show();
    }

    private void showNegotiateDialog() {
        // custom dialog
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View formElementsView = inflater.inflate(R.layout.dialog_negotiate, null, false);

        final TextView title = (TextView) formElementsView.findViewById(R.id.title);
        TextView message = (TextView) formElementsView.findViewById(R.id.summary);
        TextView txtCallUs = (TextView) formElementsView.findViewById(R.id.action_call_us);
        TextView txtEmailUs = (TextView) formElementsView.findViewById(R.id.action_email);
        TextView action_cancel = (TextView) formElementsView.findViewById(R.id.action_cancel);

        title.setTypeface(tf2);
        message.setTypeface(tf);
        txtCallUs.setTypeface(tf2);
        txtEmailUs.setTypeface(tf2);
        action_cancel.setTypeface(tf2);
        message.setLineSpacing(0, 1.3f);

        title.setText("Negotiate Forex Exchange Rate");
        message.setText("Please note that this applies for exchanges of more than USD 2000 or equivalent");
        txtCallUs.setText("Call Us");
        txtEmailUs.setText("Email Us");
        action_cancel.setText("No, Thanks");

        alertDialog.setView(formElementsView);

        negotiateDialog = alertDialog.create();
        Window window = negotiateDialog.getWindow();
        WindowManager.LayoutParams wlp = negotiateDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        negotiateDialog.setCancelable(true);
        negotiateDialog.setCanceledOnTouchOutside(true);

        // Call Us button
        txtCallUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the call or email intent starts.
                negotiateDialog.dismiss();
                // call Forex
                callUs(appConfigs.getForexPhoneNumber());
            }
        });

        txtEmailUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                // email Forex
                sendEmail(appConfigs.getForexEmail(), "Negotiate on Forex Exchange Rate", "");

            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();

            }
        });
        negotiateDialog.show();
    }

    /**
     *
     * @return an array list of the saved forex currency codes. If none are
     *         saved, it returns an array list of size 0.
     */
    private ArrayList<String> fetchMyForexList() {

        ArrayList<String> myForexList = new ArrayList<String>();

        // An empty setting gives an empty list. Entries are trimmed, and String.split drops
        // trailing empty entries. Example: "USD, EUR ,GBP," gives [USD, EUR, GBP].
        if (!(homeCards.getMyForex().equals(""))) {
            // fetch forex codes then split them using the comma separator

            String[] forexCodes = homeCards.getMyForex().split(",");

            for (String code : forexCodes) {
                myForexList.add(code.trim());
            }

        }

        return myForexList;
    }

    private void showUpdateAppDialogCheck() {
        // The update dialog is not shown here. The flag is written only when the configured
        // version differs from "1.0.1" and the flag was not already set.
        boolean showUpdateAppDialogBefore = settings.getBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", false) ? true : false;
        if (!appConfigs.getAppVersion().equals("1.0.1")) {
            // remember that the update has been flagged for this user
            if (!showUpdateAppDialogBefore) {
                editor.putBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", true);
                // commit() writes to disk synchronously on the calling thread.
                editor.commit();
            }
        }
    }

    private void showUpdateAppDialog(boolean isMandatoryUpgrade) {
        // custom dialog
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View formElementsView = inflater.inflate(R.layout.dialog_view, null, false);

        final TextView title = (TextView) formElementsView.findViewById(R.id.title);
        TextView message = (TextView) formElementsView.findViewById(R.id.summary);
        TextView okButton = (TextView) formElementsView.findViewById(R.id.action_ok);
        TextView cancelButton = (TextView) formElementsView.findViewById(R.id.action_cancel);

        RelativeLayout linkCancelButton = (RelativeLayout) formElementsView.findViewById(R.id.link_action_cancel);

        title.setTypeface(tf2);
        message.setTypeface(tf);
        okButton.setTypeface(tf2);
        cancelButton.setTypeface(tf2);
        message.setLineSpacing(0, 1.3f);

        title.setText("Update App");
        message.setText("We are happy to announce the latest version of this app. Please update to enjoy all the latest new features.");
        okButton.setText("UPDATE");
        cancelButton.setText("NOT NOW");

        alertDialog.setView(formElementsView);

        updateAppDialog = alertDialog.create();
        Window window = updateAppDialog.getWindow();
        WindowManager.LayoutParams wlp = updateAppDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // A mandatory upgrade can't be dismissed by back, by an outside touch or by a cancel
        // button. Only UPDATE is left.
        if (isMandatoryUpgrade) {
            updateAppDialog.setCancelable(false);
            updateAppDialog.setCanceledOnTouchOutside(false);
            cancelButton.setVisibility(View.GONE);
            linkCancelButton.setVisibility(View.GONE);

        } else {
            updateAppDialog.setCancelable(true);
            updateAppDialog.setCanceledOnTouchOutside(true);
            cancelButton.setVisibility(View.VISIBLE);
            linkCancelButton.setVisibility(View.VISIBLE);

        }

        // OK button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
                // navigate to the download link for the app

                Utils.openAppOnGooglePlayStore(getActivity());

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();

            }
        });
        updateAppDialog.show();
    }

    @Override
    public void onRefresh() {

        // forceRefresh skips the cached-data checks in initializeApp and always fetches.
        initializeTopServices();
        initializeApp(true);
    }

    private void showOpenAccDialog() {

        String message = "Open Account using my mobile number " + app.getUser_2().getPhoneNumber();

        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View formElementsView = inflater.inflate(R.layout.dialog_view_register, null, false);

        final TextView title = (TextView) formElementsView.findViewById(R.id.title);
        TextView summary = (TextView) formElementsView.findViewById(R.id.summary);
        final TextView okButton = (TextView) formElementsView.findViewById(R.id.action_ok);
        TextView cancelButton = (TextView) formElementsView.findViewById(R.id.action_cancel);

        final CheckBox chkTerms = (CheckBox) formElementsView.findViewById(R.id.checkbox_terms);

        // styled text built from the HTML message
        summary.setText(MyApplication.getStyledTextFromHtml(message));
        title.setText("Open Account");
        okButton.setText("OPEN ACCOUNT");
        cancelButton.setText("CANCEL");
        title.setTypeface(tf2);
        summary.setTypeface(tf);
        okButton.setTypeface(tf3);

        cancelButton.setTypeface(tf3);
        chkTerms.setTypeface(tf);
        summary.setLineSpacing(0, 1.3f);

        alertDialog.setView(formElementsView);

        resultDialog = alertDialog.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // Open button
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK does nothing but show a toast until the terms box is ticked.
                if (!chkTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                } else {
                    resultDialog.dismiss();
                    openAcc();
                }

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultDialog.dismiss();

            }
        });

        // The checkbox text and link are set after show(). Any text set in the layout is shown
        // until then.
        resultDialog.show();

        // terms and conditions link
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("I agree to ");
        ssb.append("Terms and Conditions");

        ssb.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                // Set check state to false
                chkTerms.setChecked(false);

                try {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lender.example"));
                    startActivity(i);

                } catch (Exception exception) {
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }

            }

        }, ssb.length() - 20, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)), ssb.length() - 20,
                ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chkTerms.setText(ssb);
        // Without LinkMovementMethod the ClickableSpan gets no taps and the link text is inert.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());

    }

}
