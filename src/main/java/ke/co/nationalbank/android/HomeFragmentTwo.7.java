package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

/**
 * Home screen fragment. It shows the nearest bank location with a route on the map, opens news
 * items, and shows the forex, update and open-account dialogs.
 */
public class HomeFragmentTwo extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener{

    private FirebaseAnalytics mFirebaseAnalytics;

    private TextView txtNearestBankingLocation;
    private LatLng myPosition;
    private TextView txtViewLocations;
    private TextView txtTimeToNearest;

    private ArrayList<Event> lstNews = new ArrayList<>();
    private ArrayList<ForexItem> lstForexItems_original = new ArrayList<>();

    private RelativeLayout layoutMapFragmentHolder;

    private Typeface tf2;
    private Typeface tf;
    private AppConfigs appConfigs;

    private HomeCards homeCards;

    private AlertDialog forexConverterDialog;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private AlertDialog updateAppDialog;

    private AlertDialog resultDialog;
    private MyApplication app;


    private static Typeface tf3;

    private GoogleMap mMap;
    public static boolean reloadMap = false;



    private ForexItemAdapter toForexItemAdapter;

    private AlertDialog negotiateDialog;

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
            try{
                // This chains the parsing to a second task and passes the location type through
                // unchanged. It is started from the UI thread, as AsyncTask.execute requires.
                new PlotDirectionParserTask(type).execute(result);
            }catch(Exception e){
                Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>an error has occurred>>>>>>>>>>>>>>");
            }

        }
    }


    public class PersistNewsEventsTask extends AsyncTask<String, Void, Boolean> {

        ArrayList<Event> eventsToSave;

        public PersistNewsEventsTask(ArrayList<Event> eventsToSave) {
            this.eventsToSave = new ArrayList<>();
            // The task keeps the caller's list itself rather than a copy. Changes the caller makes
            // before the loop runs are therefore saved too.
            this.eventsToSave = eventsToSave;
        }

        // Saves the items in reverse order
        @Override
        protected Boolean doInBackground(String... args) {
            // Items are saved from the last to the first, so the item at index 0 is saved last.
            for(int i = eventsToSave.size() - 1; i >= 0; i--) {
                Event event = eventsToSave.get(i);
                Utils.saveNewsItem(getActivity(), event);
            }

            // No result is reported, so callers cannot tell whether saving succeeded.
            return null;
        }
    }



    private void setNearestBankLocationInfo(BankLocation nearestLocation){
        if(Utils.isLocationServiceEnabled(getActivity())){
            String locationName = nearestLocation.getName();

            String message;
            // An unknown type falls back to the generic "Nearest location" label.
            if(nearestLocation.getType() == BankLocation.TYPE_BRANCHES){
                message = "Nearest branch";
            }else if(nearestLocation.getType() == BankLocation.TYPE_ATMS){
                message = "Nearest ATM";
            }else if(nearestLocation.getType() == BankLocation.TYPE_AGENTS){
                message = "Nearest Bank Agent";
            }else{
                message = "Nearest location";
            }

            txtNearestBankingLocation.setText(locationName);
            txtTimeToNearest.setText(message);

            // A route is requested only once the current position is known. Otherwise only the
            // name and label are shown.
            if(myPosition != null){
                LatLng destinationPostion = new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude());
                plotCurrentToDestination(myPosition, destinationPostion, nearestLocation.getType());
            }
        }else{
            // This branch changes the typeface, colour and line spacing and hides the map. The
            // enabled branch above does not restore any of them.
            txtTimeToNearest.setText("Turn on Location");
            txtNearestBankingLocation.setText("To see nearby branches, ATMs and MTAANI agents, turn on location");
            txtViewLocations.setText("Settings");

            txtNearestBankingLocation.setTypeface(tf);
            txtNearestBankingLocation.setLineSpacing(0f, 1.3f);
            txtNearestBankingLocation.setTextColor(getResources().getColor(R.color.text_50));
            layoutMapFragmentHolder.setVisibility(View.GONE);
        }
    }

    private void openLocationSettingsActivity(){
        // This static flag is set before leaving for the settings screen, and nothing here sets it
        // back to false.
        reloadMap = true;
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getActivity().startActivity(settingsIntent);
    }

    private void plotCurrentToDestination(LatLng currentPosition, LatLng destination, int type) {
        // Getting URL to the Google Directions API
        String url = ServerCommunication.getDirectionsUrl(currentPosition, destination);
        new PlotDirectionDownloadTask(type).execute(url);
    }

    private void adjustZoomToFitPolyLine(PolylineOptions polyLineOptions){
        List<LatLng> points = polyLineOptions.getPoints();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(LatLng point : points){
            builder.include(point);
        }

        // The padding is in pixels and keeps the route away from the map edges.
        int padding = 50;

        // build() throws IllegalStateException when no point was included, so a polyline without
        // points fails here. moveCamera with bounds also needs the map to have been laid out.
        LatLngBounds bounds = builder.build();

        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }


    protected void saveNewsEventsLocally(ArrayList<Event> eventsToSave) {
        new PersistNewsEventsTask(eventsToSave).execute();
    }

    private void openNewsItem(int position) {
        try {
            // FullEventActivity reads these static fields when it starts, so they must be set
            // before startActivity. The news list is copied as it stands at this moment.
            FullEventActivity.quickEvents = new ArrayList<Event>(lstNews);
            // An out-of-range position throws here and is swallowed by the catch. quickEvents has
            // already been replaced by then, no activity opens and no analytics event is logged.
            Event event = lstNews.get(position);
            FullEventActivity.currentEvent = event;
            FullEventActivity.currentCategoryEventPosition = position;
            FullEventActivity.returnHomeOnBackPressed = true;
            startActivity(new Intent(getActivity(), FullEventActivity.class));

            Bundle firebaseAnalyticsBundle = new Bundle();
            firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(event.getEventID()));
            firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.getTitle());
            firebaseAnalyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, event.getCategoryName());
            firebaseAnalyticsBundle.putString("item_opened_from", "Home");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseAnalyticsBundle);
        }catch(Exception e){
            Log.e(">>>>>", ">>>>>>>>>ERROR>>>>");
        }
    }


    private void showForexConverterDialog(){
        toForexItemAdapter = new ForexItemAdapter(getActivity(), lstForexItems_original);

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_user_account, null);
        ListView lstTransactions = (ListView)view.findViewById(R.id.list_profile);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupMenuHeader = null;

        popupMenuHeader = inflater.inflate(R.layout.select_forex_dialog_header, null, false);
        TextView textView = (TextView)popupMenuHeader.findViewById(R.id.header);
        textView.setTypeface(tf2);
        // The header is added before setAdapter, which older ListView versions require. It also
        // takes list position 0, so row positions are one ahead of adapter positions.
        lstTransactions.addHeaderView(popupMenuHeader);
        lstTransactions.setAdapter(toForexItemAdapter);

        builder.setView(view);

        forexConverterDialog = builder.create();
        Window window = forexConverterDialog.getWindow();
        WindowManager.LayoutParams wlp = forexConverterDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // FLAG_DIM_BEHIND is cleared so the screen behind the dialog is not darkened. The same
        // setup is repeated for every dialog in this class.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        forexConverterDialog.setCancelable(true);
        forexConverterDialog.setCanceledOnTouchOutside(true);

        forexConverterDialog.show();
    }


    private void showNegotiateDialog(){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_negotiate, null);
        TextView txtTitle = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_call_us);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_email);
        TextView txtAction3 = (TextView)view.findViewById(R.id.action_cancel);
        txtTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf2);
        txtAction2.setTypeface(tf2);
        txtAction3.setTypeface(tf2);

        txtMessage.setLineSpacing(0f, 1.3f);

        txtTitle.setText("Negotiate Forex Exchange Rate");
        txtMessage.setText("Please note that this applies for exchanges of more than USD 2000 or equivalent");
        txtAction1.setText("Call Us");
        txtAction2.setText("Email Us");
        txtAction3.setText("No, Thanks");

        builder.setView(view);

        negotiateDialog = builder.create();
        Window window = negotiateDialog.getWindow();
        WindowManager.LayoutParams wlp = negotiateDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        negotiateDialog.setCancelable(true);
        negotiateDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                // The dialog is dismissed before the call is placed, so it is gone when the user
                // returns.
                callUs(appConfigs.getForexPhoneNumber());
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
                sendEmail(appConfigs.getForexEmail(), "Negotiate on Forex Exchange Rate","");
            }
        });

        txtAction3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                negotiateDialog.dismiss();
            }
        });

        negotiateDialog.show();
    }

    private ArrayList<String> fetchMyForexList(){
        ArrayList<String> listMyForex = new ArrayList<>();
        // An empty preference gives an empty list. For example, "USD, EUR" yields ["USD", "EUR"],
        // and "USD,,EUR" yields an empty middle entry.
        if (!homeCards.getMyForex().equals("")) {
            String[] forexItems = homeCards.getMyForex().split(",");
            for (String cardItem : forexItems) {
                listMyForex.add(cardItem.trim());
            }
        }

        return listMyForex;
    }

    private void showUpdateAppDialogCheck() {

        boolean userShownUpdateAppDialog = settings.getBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", false);

        // The dialog appears for any configured version other than "1.0.1", and at most once. The
        // flag is stored as soon as the dialog is shown, whichever button the user then presses.
        if(!appConfigs.getAppVersion().equals("1.0.1") && !userShownUpdateAppDialog){

            showUpdateAppDialog();
            editor.putBoolean("PS_USER_SHOWN_UPDATE_APP_DIALOG", true);
            // commit() writes the preferences synchronously, so the flag is on disk before this
            // method returns.
            editor.commit();
        }
    }

    private void showUpdateAppDialog(){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);
        txtTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf2);
        txtAction2.setTypeface(tf2);

        txtMessage.setLineSpacing(0f, 1.3f);

        txtTitle.setText("Update App");
        txtMessage.setText("We are happy to announce the latest version of this app. Please update to enjoy all the latest new features.");
        txtAction1.setText("UPDATE");
        txtAction2.setText("NOT NOW");

        builder.setView(view);

        updateAppDialog = builder.create();
        Window window = updateAppDialog.getWindow();
        WindowManager.LayoutParams wlp = updateAppDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        updateAppDialog.setCancelable(true);
        updateAppDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
                Utils.openAppOnGooglePlayStore(getActivity());
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
            }
        });

        updateAppDialog.show();
    }

    private void showOpenAccDialog(){
        // The user's phone number is placed in the message text, which is then rendered as HTML.
        String message = "Open Account using my mobile number " + app.getUser_2().getPhoneNumber();

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = null;
        LayoutInflater li = LayoutInflater.from(getActivity());
        view = li.inflate(R.layout.dialog_view_register, null);

        TextView txtTitle = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        final TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = (CheckBox)view.findViewById(R.id.checkbox_terms);

        Spanned spanned = MyApplication.getStyledTextFromHtml(message);
        txtMessage.setText(spanned);

        txtTitle.setText("Open Account");
        txtAction1.setText("OPEN ACCOUNT");
        txtAction2.setText("CANCEL");

        txtTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf3);
        txtAction2.setTypeface(tf3);
        chkTerms.setTypeface(tf);
        txtMessage.setLineSpacing(0f, 1.3f);

        builder.setView(view);

        // resultDialog is shared by the open-account, retry and account-created dialogs. Every
        // listener dismisses whichever dialog the field holds at click time, and each new dialog
        // replaces the previous one.
        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog stays open and openAcc() is not called until the terms box is ticked.
                if(chkTerms.isChecked()){
                    resultDialog.dismiss();
                    openAcc();
                }else{
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                }
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();

        SpannableStringBuilder spn = new SpannableStringBuilder();
        spn.append("I agree to ");
        spn.append("Terms and Conditions");
        spn.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Following the terms link unticks the box, so the user has to tick it again after
                // returning before OPEN ACCOUNT proceeds.
                chkTerms.setChecked(false);
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lender.example"));
                    startActivity(browserIntent);
                }catch(Exception e){
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        }, spn.length() - 20, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)), spn.length() - 20 , spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chkTerms.setText(spn);
        // ClickableSpan only receives taps when the text view has LinkMovementMethod, so without
        // this line the terms link would be inert.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void openAcc(){
        OpenAccTask task = new OpenAccTask();
        // This runs on the thread pool rather than the default serial executor, so account opening
        // does not wait behind other AsyncTasks such as the directions download.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showResultDialog_Retry(boolean accountCreated, String header, String message, String actionString_Retry, String actionString_cancel){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = null;
        LayoutInflater li = LayoutInflater.from(getActivity());
        view = li.inflate(R.layout.dialog_view, null);

        // A final copy is taken so the click listener below can read it.
        final boolean accCreated = accountCreated;

        TextView txtHeader = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);

        Spanned spanned = MyApplication.getStyledTextFromHtml(message);
        txtMessage.setText(spanned);

        txtHeader.setText(header);
        txtAction1.setText(actionString_Retry);
        txtAction2.setText(actionString_cancel);

        txtHeader.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf3);
        txtAction2.setTypeface(tf3);

        // After a successful creation only the first button remains, and it just dismisses the
        // dialog. On failure it retries openAcc().
        if(accountCreated){
            txtAction2.setVisibility(View.GONE);
        }

        txtMessage.setLineSpacing(0f, 1.3f);

        builder.setView(view);

        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if(!accCreated){
                    openAcc();
                }
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    private void showResultDialog_Account_Created(final String mobileNumber, String header, String message){
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View view = null;
        LayoutInflater li = LayoutInflater.from(getActivity());
        view = li.inflate(R.layout.dialog_view, null);

        TextView txtHeader = (TextView)view.findViewById(R.id.title);
        TextView txtMessage = (TextView)view.findViewById(R.id.summary);
        TextView txtAction1 = (TextView)view.findViewById(R.id.action_ok);
        TextView txtAction2 = (TextView)view.findViewById(R.id.action_cancel);

        Spanned spanned = MyApplication.getStyledTextFromHtml(message);
        txtMessage.setText(spanned);

        txtHeader.setText(header);
        txtAction1.setText("ACTIVATE APP");

        txtHeader.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtAction1.setTypeface(tf3);
        txtAction2.setTypeface(tf3);

        txtAction2.setVisibility(View.GONE);

        txtMessage.setLineSpacing(0f, 1.3f);

        builder.setView(view);

        resultDialog = builder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // This dialog cannot be cancelled by back or an outside tap, and its second button is
        // hidden. "ACTIVATE APP" is therefore the only way out.
        resultDialog.setCancelable(false);
        resultDialog.setCanceledOnTouchOutside(false);

        txtAction1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                activateProfileOnAccountCreation(mobileNumber);
            }
        });

        txtAction2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    private void persistUserHasAccountFlag(int hasAccount){
        editor.putInt("PS_USER_HAS_ACC_KEY", hasAccount);
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 11 leads to a call to appConfigs.getPhoneNumber(), not to the forex
            // number. Only the first grant result is checked.
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callUs(appConfigs.getPhoneNumber());
                }
            }
        }
    }



}
