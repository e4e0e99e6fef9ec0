/*
 * Shows the alerts saved on the device as a list. Once the host activity exists, it binds an
 * AlertEventAdapter, shows the progress bar and reads the JSON stored under PS_ALERT_EVENTS_JSON
 * in the same preferences file the activity opens. It then decodes that JSON with Gson, hands the
 * events to the adapter, shows the list again, and reveals the no-alerts layout when nothing was
 * stored.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlertsFragment extends ListFragment {

	public static final String ARG_ALERT_EVENT_TITLE = "ALERTEVENTTITLE";
	public static final String ARG_ALERT_EVENT_SUMMARY = "ALERTEVENTSUMMARY";
	public static final String ARG_ALERT_EVENT_URL = "ALERTEVENTURL";
	public static final String ARG_ALERT_EVENT_DATE = "ALERTEVENTDATE";
	
	private static final boolean DEBUG = false;
	private MyApplication app;
	
	private RelativeLayout layoutNoAlerts;

	private int position;
	
	private int downSampleImageWidth;
	
	private Typeface tf, tf2;
	
	private int ONLINE_LOADER_ID = 1;
	
	private boolean fetchedOnline = false;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	
	protected ArrayList<AlertEvent> alertEvents = new ArrayList<>();
	private AlertEventAdapter eventAdapter;	

	/**
	 * Always attaches an empty arguments bundle, so getArguments does not return null for
	 * fragments made here.
	 */
	public static AlertsFragment create() {
		AlertsFragment fragment = new AlertsFragment(); 
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
		tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.alerts_fragment, container, false);
		layoutNoAlerts = (RelativeLayout) root.findViewById(R.id.no_alerts);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (MyApplication) getActivity().getApplication();
		
		settings = this.getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();
		
		// The adapter keeps a reference to this first list. The field is reassigned below, so from
		// then on the adapter's rows and the alertEvents field are different lists.
		eventAdapter = new AlertEventAdapter(getActivity(), app,R.layout.alert_headline_layout, alertEvents);
		this.getListView().setScrollingCacheEnabled(false);
		this.setListAdapter(eventAdapter);
		
		showList(false);
				
		//We will try to load the cached ALERTS
		alertEvents = this.retrievePersistedAlertEvents();
		eventAdapter.setDataAtBeginning(alertEvents);
		
		//We remove the progress bar
		showList(true);

		// The check uses the decoded list, so a stored empty array also shows the no-alerts
		// layout.
		if (alertEvents.size() == 0) {
			layoutNoAlerts.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Passing true shows the list and hides the progress bar, and false does the reverse. Any
	 * exception, for instance one raised before the view exists, is caught and ignored.
	 */
	private void showList(boolean hide) {
		try {
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progressBar);
			if(hide){
				getListView().setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
			}
			else {
				getListView().setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);				
			}
		}
		catch(Exception ex) {
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (app == null)
			app = (MyApplication) getActivity().getApplication();
	}
	
	private ArrayList<AlertEvent> retrievePersistedAlertEvents() {
		ArrayList<AlertEvent> alertEventsInner = new ArrayList<>();
		String jsonSavedEvents = settings.getString("PS_ALERT_EVENTS_JSON", "");
		
		try {
			if(!jsonSavedEvents.trim().equals("")) {

				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type ArrayList<AlertEvent>,
				// which erasure would otherwise lose, so Gson builds AlertEvent objects rather
				// than plain maps.
				Type listType = new TypeToken<ArrayList<AlertEvent>>() {
				}.getType();
				
				alertEventsInner = gson.fromJson(jsonSavedEvents, listType);
			}
		}
	    catch (Exception ex) {
	    	// Malformed JSON lands here, and the method returns the empty list made at the start.
	    	// A blank or missing preference skips parsing altogether.
	    	ex.printStackTrace(); 
	    }
		
		return alertEventsInner;
	}	
}
