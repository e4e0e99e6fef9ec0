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

public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {
	private MyApplication app;
	public static boolean displayStockPortfolio;
	int phoneType;

	/*The deals*/
	public static ArrayList<Deal> deals = new ArrayList<Deal>();

	public static ArrayList<Merchant> billersList = new ArrayList<Merchant>();

	private static float pageWidthDeals = 0.4f;
	private static float pageWidthBillers = 0.3f;

	private ArrayList<String> myForexList = new ArrayList<String>();
	private AlertDialog forexConverterDialog;
	private ArrayList<ForexItem> lstForexItems = new ArrayList<ForexItem>();
	private ArrayList<ForexItem> lstForexItems_original = new ArrayList<ForexItem>();
	private ArrayList<Stock> lstStocks = new ArrayList<Stock>();
	private ArrayList<BankLocation> bankLocations = new ArrayList<>();

	private EditText txtFromAmount, txtToAmount;
	private ForexFromTextWatcher forexTextWatcherFrom;
	private ForexToTextWatcher forexTextWatcherTo;
	private DecimalFormat formatter;
	private SharedPreferences settings;
	private Typeface tf, tf2;
	private GoogleMap mMap;
	private ForexItem selectedForexItem;
	private FirebaseAnalytics mFirebaseAnalytics;
	private int position;

	private class ViewHolder {
		TextView txtCurrencyCode, txtCurrencyName;
		ImageView imgCurrency;
	}

	/*Loads the cached stock, portfolio and forex cards, then starts the initial data load*/
	private class InitializeTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// The lists are cleared on the UI thread before doInBackground appends to them.
			lstStocks.clear();
			lstForexItems.clear();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String stocks = settings.getString("PS_HOME_CARDS_STOCKS", "");
				String forex = settings.getString("PS_HOME_CARDS_FOREX", "");
				String portfolio = settings.getString("PS_HOME_CARDS_STOCK_PORTFOLIO", "");

				// The portfolio takes precedence, and the plain stock list is read only when no
				// portfolio is cached. displayStockPortfolio tells later code which of the two
				// filled lstStocks.
				displayStockPortfolio = false;
				if (!portfolio.equals("")) {
					displayStockPortfolio = true;
					lstStocks.addAll(Utils.formulateStockPortfolioItems(portfolio, false));
				} else if (!stocks.equals("")) {
					// Fields are keyed by position, "1" to "7", and are read in the order of the
					// Stock constructor's parameters.
					JSONArray stockItems = new JSONArray(stocks);
					for (int i = 0; i < stockItems.length(); ++i) {
						JSONObject object = stockItems.getJSONObject(i);
						long id = object.getLong("1");
						String name = object.getString("2");
						String symbol = object.getString("3");
						double open = object.getDouble("4");
						double high = object.getDouble("5");
						double low = object.getDouble("6");
						String date = object.getString("7");
						Stock stock = new Stock(id, name, symbol, open, high, low, date);
						lstStocks.add(stock);
					}
				}
				if (!forex.equals("")) {
					JSONArray forexItems = new JSONArray(forex);
					for (int i = 0; i < forexItems.length(); ++i) {
						JSONObject object = forexItems.getJSONObject(i);
						long id = object.getLong("1");
						String code = object.getString("2").trim();
						String name = object.getString("3");
						double buy = object.getDouble("4");
						double sell = object.getDouble("5");
						String flag = object.getString("6");
						ForexItem forexItem = new ForexItem(id, code, name, buy, sell, flag);

						// With no user currency list, only EUR, USD and GBP are shown. Otherwise
						// only codes in myForexList are shown. Every parsed item still goes into
						// lstForexItems_original, whether or not it is shown.
						if (myForexList.isEmpty()) {
							//USD, EUR, GBP
							if (forexItem.getCurrencyCode().equals("EUR") || forexItem.getCurrencyCode().equals("USD") || forexItem.getCurrencyCode().equals("GBP")) {
								lstForexItems.add(forexItem);
							}
						} else if (myForexList.contains(forexItem.getCurrencyCode())) {
							lstForexItems.add(forexItem);
						}

						lstForexItems_original.add(forexItem);
					}
				}
			} catch (JSONException e) {
				Log.e("APP ERROR3>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			displayMarketsData();
			// The thread pool executor is used so the follow-up load is not queued behind other
			// tasks on the default serial executor.
			new LoadInitialAppDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}

	class ForexToTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// Both watchers are detached before writing to the other field, because setText would
			// otherwise fire that field's watcher, which would write back here and recurse without
			// end. They are re-attached at the end even when nothing is written.
			txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
			txtToAmount.removeTextChangedListener(forexTextWatcherTo);
			String amountText = txtToAmount.getText().toString();
			if (!amountText.equals("") && selectedForexItem != null) {
				double rate = selectedForexItem.getSelling();
				// An empty field, or no selected currency, leaves the other field as it is.
				double amountAfterConversion = Double.parseDouble(amountText) / rate;
				txtFromAmount.setText("" + formatter.format(amountAfterConversion));
			}
			txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
			txtToAmount.addTextChangedListener(forexTextWatcherTo);
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

	class ForexFromTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// Same detach and re-attach as in ForexToTextWatcher, so the two fields never update
			// each other in a loop.
			txtToAmount.removeTextChangedListener(forexTextWatcherTo);
			txtFromAmount.removeTextChangedListener(forexTextWatcherFrom);
			String amountText = txtFromAmount.getText().toString();
			if (!amountText.equals("") && selectedForexItem != null) {
				double rate = selectedForexItem.getBuying();
				// The "from" side multiplies by the buying rate, while the "to" side divides by
				// the selling rate. For example, 100 at a buying rate of 110 gives 11000, but
				// 11000 entered on the other side at a selling rate of 112 gives about 98.21. So
				// the two directions do not round-trip.
				double amountAfterConversion = Double.parseDouble(amountText) * rate;
				txtToAmount.setText("" + formatter.format(amountAfterConversion));

				// An analytics event is logged on every change to a non-empty "from" amount, not
				// once per conversion. The "to" direction logs nothing.
				Bundle bundle = new Bundle();
				bundle.putString("from_currency", selectedForexItem.getCurrencyCode());
				bundle.putString("to_currency", Utils.getDefaultCurrency(app));
				mFirebaseAnalytics.logEvent("convert_forex", bundle);
			}
			txtToAmount.addTextChangedListener(forexTextWatcherTo);
			txtFromAmount.addTextChangedListener(forexTextWatcherFrom);
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

	class ForexItemAdapter extends BaseAdapter {
		private Context context;
		private List<ForexItem> forexItems = new ArrayList<>();

		public ForexItemAdapter(Context context, List<ForexItem> list) {
			this.context = context;
			this.forexItems = list;
		}

		@Override
		public int getCount() {
			return this.forexItems.size();
		}

		@Override
		public Object getItem(int i) {
			return this.forexItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Builds the row for the forex item at the given position; clicking it selects that currency
		 *
		 * @param position    the index of the forex item
		 * @param convertView the recycled row view, if any
		 * @param parent      the item's parent view that its added to
		 * @return the row view
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewHolder holder;
			final ForexItem currentForexItem = forexItems.get(position);

			// Recycled rows reuse the holder stored in their tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_forex_item, parent, false);
				holder = new ViewHolder();
				holder.imgCurrency = (ImageView) convertView.findViewById(R.id.forex_item_image);
				holder.txtCurrencyCode = (TextView) convertView.findViewById(R.id.currency_code);
				holder.txtCurrencyName = (TextView) convertView.findViewById(R.id.currency_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtCurrencyCode.setTypeface(tf2);
			holder.txtCurrencyName.setTypeface(tf);

			//Set the values of the spinner item
			holder.txtCurrencyCode.setText(currentForexItem.getCurrencyCode());
			holder.txtCurrencyName.setText(currentForexItem.getCurrencyName());
			holder.imgCurrency.setImageResource(currentForexItem.getForexItemImageResource());

			// The listener is set on every bind, so a recycled row selects its current item and
			// not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The dialog is dismissed only after the selection is applied. If
						// setSelectedForexItem throws, the dialog stays open.
						selectedForexItem = currentForexItem;
						setSelectedForexItem();
						forexConverterDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});

			return convertView;
		}
	}

	private class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * The dialog is built when the task is constructed, so the task must be created while the
		 * fragment is attached to an activity.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());
		private String message, dialogTitle;
		private int status;
		private Merchant merchant;
		private String recipientAcc;

		public FetchBillRequestTask(Merchant merchant, String recipientAcc) {
			this.merchant = merchant;
			this.recipientAcc = recipientAcc;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Fetching Bill...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				MCrypt mCrypt2 = new MCrypt(app, true);
				// The client stamp is made with the same MCrypt instance that is passed to the
				// request.
				String clientStamp = Utils.generateClientStamp(app, mCrypt2);
				String username = app.getUser_2().getPhoneNumber();
				JSONObject result  = ServerCommunication.makeBillPaymentServiceRequest(getActivity(),
                        mCrypt2, app, "BPSFETCH", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), (String) app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        app.getUser_2().getPhoneNumber(), recipientAcc, "", 0.0, merchant.getMerchantCode(),
                        1, 0L, username, 0L, "", clientStamp, "", "", "", 1, phoneType);

				status = result.getInt("status");
				message = result.getString("message");
				// Only status 1 keeps the server message. Any other status replaces it with a
				// fixed text, and an exception sets status 4.
				if (status == 1) { //the bill fetch operation succeeded
					dialogTitle = "Success";
				}
				else {
					dialogTitle = "Failure";
					message = "Dear customer, we are sorry we could not fetch your bill.\n";
				}
			}
			catch (Exception e) {
				status = 4;
				dialogTitle = "Failure";
				message = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>"+e);
				if (!Utils.isOnline(getActivity())) {
					message = "An error occurred. Kindly check your internet connection";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// These static fields are read by the bill payment screen, so they must be set
				// before the activity starts. The activity starts whatever the fetch status was.
				BillPaymentFragment.selectedMerchant = merchant;
				BillPaymentFragment.recipientAcc = recipientAcc;
				BillPaymentFragment.merchantExtra = "";
				BillPaymentFragment.scheduledDate = 0;
				BillPaymentFragment.saveAcc = Configs.YES_FLAG;

				merchant.setBillerAccount(recipientAcc);
				// On success the message is expected to hold the bill amount. Failure texts or
				// non-numeric messages fail to parse, and the amount stays 0.
				double amount = 0;
				try {
					amount = Double.parseDouble(message);
				}
				catch (Exception e){
					Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>"+e);
				}	//it may happen that because we have been getting the amount as a message we may not have it
				merchant.setAmount(amount);

				Intent myIntent = new Intent(getActivity(), BillPaymentActivity.class);
				getActivity().startActivity(myIntent);
			}
			catch(Exception e){
				Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>"+e);
			}
		}
	}


	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private class DealsAdapter extends FragmentStatePagerAdapter {

		public DealsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			return (pageWidthDeals);
		}

		@Override
		public Fragment getItem(int position) {
			return DealsHomeFragment.create(position);
		}

		@Override
		public int getCount() {
			// The page count follows the shared static list, so the adapter has to be notified
			// when that list changes.
			return deals.size();
		}
	}


	private class BillerAdapter extends FragmentStatePagerAdapter {
		public BillerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			return (pageWidthBillers);
		}

		@Override
		public Fragment getItem(int position) {
			return BillerHomeFragment.create(position);
		}

		@Override
		public int getCount() {
			return billersList.size();
		}
	}

	private class FetchNearbyLocationsTask extends AsyncTask<String, Void, Boolean> {
		private double currentLatitude, currentLongitude;

		public FetchNearbyLocationsTask(double currentLatitude, double currentLongitude) {
			this.currentLatitude = currentLatitude;
			this.currentLongitude = currentLongitude;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				int locationType = app.getUser_2().isUserLoggedIn() ? BankLocation.TYPE_NEAREST_BANK_LOCATION : BankLocation.TYPE_NEAREST_BANK_LOCATION;
				JSONObject result = ServerCommunication.fetchNearbyBankLocations(getActivity(), app, this.currentLatitude, this.currentLongitude, locationType);
				int status = result.getInt("status");

				if (status == 1) {
					JSONArray array = result.getJSONArray("data");
					for (int i = 0; i < array.length(); ++i) {
						JSONObject object = array.getJSONObject(i);
						long id = object.getLong("1");
						int type = object.getInt("2");
						String name = object.getString("3");
						String address = object.getString("4");
						double latitude = object.getDouble("5");
						double longitude = object.getDouble("6");
						String phone = object.getString("7");
						String email = object.getString("8");
						String fax = object.getString("9");
						BankLocation location = new BankLocation(id, type, name, address, latitude, longitude, phone, email, fax);
						bankLocations.add(location);
					}
				}
			} catch (Exception e) {
				Log.e("APP ERROR7>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only the first returned location is marked on the map. ATMs use map_tag_2, agents
			// use map_tag_3, and every other type uses map_tag_1.
			if (bankLocations.size() > 0) {
				final BankLocation location = bankLocations.get(0);
				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				int markerRes = location.getType() == BankLocation.TYPE_ATMS ? R.drawable.map_tag_2 : location.getType() == BankLocation.TYPE_AGENTS ? R.drawable.map_tag_3 : R.drawable.map_tag_1;
				try {
					mMap.addMarker(new MarkerOptions().position(latlng).title(location.getName()).icon(BitmapDescriptorFactory.fromResource(markerRes)));
					setNearestBankLocationInfo(location);
				} catch (Exception e) {
					Log.e(">>>>>>>ERROR>>>>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>exception>>>>>>>>>>>>>>");
				}
			}
		}
	}

}
