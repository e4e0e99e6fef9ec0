/*
 * Shows a pull-to-refresh list of tariffs for the tariff type held in the static
 * TariffDetailsActivity.tariffTypeID. Each tariff has a service name and a charge.
 * onActivityCreated attaches the adapter to the fragment's own `tariffs` list and starts the first
 * fetch, and every swipe starts another one. FetchTariffsTask empties the list on the UI thread
 * and parses the server's DATA array into a private list off the UI thread. Back on the UI thread
 * it appends that list when STATUS is 1 and otherwise toasts the status message. Because the
 * adapter holds the same ArrayList instance, each change must be followed by notifyDataSetChanged.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TariffDetailsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener 
{
	/*layout to pop up with loading indicator*/															
	private SwipeRefreshLayout layoutRefresh; 
	private AlertDialog resultDialog;
	/**
	 * This exact instance is passed to TariffsAdapter, so every change to it must be followed by
	 * notifyDataSetChanged on that adapter.
	 */
	protected ArrayList<Tariff> tariffs = new ArrayList<Tariff>();
	private TariffsAdapter tariffsAdapter;
	private ListView listView;
	private LinearLayout layoutFooter;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private MyApplication app;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	
	private String serviceCode;
	
	public TariffDetailsFragment(){}
	
	public static TariffDetailsFragment create()
	{
		TariffDetailsFragment tdFragment = new TariffDetailsFragment();
		return tdFragment;
	}
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		this.tf2 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
		this.tf3 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// The layout must contain a ListView with android.R.id.list and the SwipeRefreshLayout
		// list_swipe, because onActivityCreated uses both without null checks.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tariff_details,container,false);  
		this.listView = (ListView) rootView.findViewById(android.R.id.list);
		this.layoutRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);
		return rootView;
	}
	
	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		/*prepare list and layout to pop up*/
		this.layoutRefresh.setColorSchemeResources(R.color.swipe_1,R.color.swipe_2,R.color.swipe_3,R.color.swipe_4);
		// A swipe-down gesture calls onRefresh, which starts a fresh fetch.
		this.layoutRefresh.setOnRefreshListener(this);

		this.app = (MyApplication) getActivity().getApplication();
		this.settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",Context.MODE_PRIVATE);
		this.editor = settings.edit();
		
		// The adapter keeps a reference to `tariffs` itself, so rows appear as soon as the task
		// fills the list and notifies.
		this.tariffsAdapter = new TariffsAdapter(getActivity(),app,tariffs);
		this.listView.setAdapter(tariffsAdapter);
		
		// This runs after onCreateView, which has already assigned layoutRefresh.
		initializeSwipeRefreshLayout();
		
		// Initial load; the task's onPreExecute shows the spinner.
		fetchTariffs();
	}
	
	private void initializeSwipeRefreshLayout()
	{
		/*set offset for the refresh action bar*/
		TypedValue typedValue = new TypedValue();
		// Resolves the theme's action bar height attribute into a dimension resource id.
		getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize,typedValue,true); 
		// The spinner slides from the top edge down to one action-bar height, so it is not hidden
		// behind the bar.
		this.layoutRefresh.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Restores the application reference if it has been lost; the background fetch reads the
		// user's phone number and dialing code through it.
		if(this.app == null)this.app = (MyApplication) getActivity().getApplication();
	}
	
	/**
	 * Runs one tariff request. The UI-thread steps bracket the network work: spinner on and list
	 * cleared, then spinner off with either the rows or an error toast.
	 */
	private class FetchTariffsTask extends AsyncTask<String,Void,Boolean>
	{
		private int status;
		private String statusMessage;
		/**
		 * Filled only on the worker thread and copied into `tariffs` only in onPostExecute, so the
		 * adapter's list is never changed off the UI thread.
		 */
		private ArrayList<Tariff> loaded = new ArrayList<Tariff>();
	
		@Override protected void onPreExecute()
		{
			layoutRefresh.setRefreshing(true);
			// The list is cleared before the request, so a failed fetch leaves an empty list
			// rather than stale rows.
			tariffs.clear();
			tariffsAdapter.notifyDataSetChanged();
		}//end onPreExecute()

		@Override protected Boolean doInBackground(String... arg0) 
		{
			try
			{
				JSONObject jobj = ServerCommunication.fetchTariffs(getActivity(),app,app.getUser_2().getPhoneNumber(),app.getUser_2().getDialingCode(),TariffDetailsActivity.tariffTypeID,"");
				
				this.status = jobj.getInt("STATUS");
				this.statusMessage = jobj.getString("STATUS_MESSAGE");

				// Only STATUS 1 counts as success. Any other value leaves `loaded` empty, and
				// STATUS_MESSAGE from the server is toasted.
				if(status == 1)
				{
					JSONArray jsonArr = jobj.getJSONArray("DATA");

					// With DATA [A,B,C], inserting at index 0 while walking backwards gives [C],
					// then [B,C], then [A,B,C], so the server's order is kept.
					for(int indx = jsonArr.length()-1;indx >= 0;indx--)
					{
						JSONObject job = jsonArr.getJSONObject(indx);

						String id = job.getString("service");
						String charge = job.getString("charge");

						Tariff tf = new Tariff(id,charge);

						loaded.add(0,tf);//add to top, we are iterating backwards
					}
				}
			}
			catch(JSONException je)
			{
				Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				// If the failure happens before STATUS is read, status stays 0, and onPostExecute
				// toasts this generic text.
				this.statusMessage = "An error occurred while fetching tariff guide";
			}
			catch(IOException ie)
			{
				Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				this.statusMessage = "An error occurred while fetching tariff guide";
			}
			catch(Exception e)
			{
				Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				this.statusMessage = "An error occurred while fetching tariff guide";
			}

			return null;
		}//end doInBackground()

		@Override protected void onPostExecute(Boolean result)
		{
			try
			{
				layoutRefresh.setRefreshing(false);
				// On success the parsed rows are appended to the list that onPreExecute emptied.
				if(status == 1){tariffs.addAll(loaded);tariffsAdapter.notifyDataSetChanged();}
				else Toast.makeText(getActivity(),statusMessage,Toast.LENGTH_LONG).show();
			}
			catch(Exception e){Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>");}

		}//end onPostExecute
	}//end class FetchTariffsTask	
	
	private void fetchTariffs()
	{
		//==run the fetch task in the background
		FetchTariffsTask fft = new FetchTariffsTask();
		// Runs on the shared thread pool rather than the default serial executor, so this fetch
		// does not wait behind other queued AsyncTasks.
		fft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}//end fetchTariffs()
	
	@Override public void onRefresh()
	{
		// Each swipe creates a new task, since an AsyncTask instance can be executed only once.
		fetchTariffs();
	}//end onRefresh()
}
