/*
 * Shows the price history of the stock in StockDetailsActivity.currentStock, as a line chart in
 * the list header and as rows in the list below it. onActivityCreated builds the adapter over
 * lstStockItems, adds the chart header and starts FetchStockItemsTask. The task parses the
 * server's JSON off the main thread into its own lists and copies them into the fragment's lists
 * in onPostExecute. The chart draws every returned row, while the list keeps only rows whose day
 * number is not 1 or 7. An empty list ends in a dialog that closes the activity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockDetailsFragment extends ListFragment {

	public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private static final boolean DEBUG = false;

	private StockDetailItemAdapter stockDetailItemAdapter;

	/**
	 * Backs the list adapter; it is filled only in onPostExecute, on the main thread, and the
	 * adapter is notified afterwards.
	 */
	protected ArrayList<Stock> lstStockItems = new ArrayList<Stock>();

	/**
	 * Rows for the chart, held in the reverse of the server's order; setData maps index i here to
	 * chart x index i.
	 */
	protected ArrayList<Stock> stockItemsToPlot = new ArrayList<Stock>();

	private String pin = "";

	private View headerView;

	private LineChart chart;

	private MyApplication app;

	private TextView txtUserAccountInfo;

	private SharedPreferences settings;

	private SharedPreferences.Editor editor;

	// standard constructor
	public StockDetailsFragment() {
	}

	public static StockDetailsFragment create() {
		StockDetailsFragment f = new StockDetailsFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");

		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");

	}

	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	private AlertDialog resultDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating the layout for this fragment
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.stock_details_fragment, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		app = ((MyApplication) getActivity().getApplication());

		settings = getActivity().getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();

		stockDetailItemAdapter = new StockDetailItemAdapter(getActivity(), app,
				lstStockItems);
		// Runs before setListAdapter because older ListView versions accept header views only
		// before an adapter is set. getListView needs the inflated layout to hold a ListView with
		// the android list id.
		setupListHeader();

		setListAdapter(stockDetailItemAdapter);

		// Needs the adapter and the header set up first, since onPostExecute notifies the adapter
		// and redraws the chart in the header.
		fetchStockItems();

	}

	private void setupListHeader() {
		LayoutInflater inflater = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		headerView = inflater.inflate(R.layout.stock_details_header, null,
				false);

		chart = (LineChart) headerView.findViewById(R.id.chart);

		chart.getAxisLeft().setEnabled(true);
		chart.getAxisRight().setEnabled(false);
		chart.getXAxis().setEnabled(true);

		chart.setBackgroundColor(Color.TRANSPARENT);
		chart.setDrawGridBackground(false);

		chart.getXAxis().setAxisLineColor(Color.WHITE);
		chart.getXAxis().setTextColor(Color.WHITE);
		chart.getAxisLeft().setAxisLineColor(Color.WHITE);
		chart.getAxisLeft().setTextColor(Color.WHITE);
		chart.getAxisLeft().setGridColor(Color.WHITE);
		chart.getXAxis().setDrawGridLines(false);

		// no description text
		chart.setDescription("");
		chart.setNoDataTextDescription("No data");

		chart.setDrawMarkerViews(false);
		chart.getXAxis().setDrawLabels(true);
		chart.getXAxis().setDrawAxisLine(true);
		chart.getXAxis().setAxisLineColor(
				ContextCompat.getColor(getActivity(), android.R.color.white));
		chart.getXAxis().setAxisLineColor(
				ContextCompat.getColor(getActivity(), android.R.color.white));
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setPinchZoom(true);

		// Lets the left axis range fit the plotted prices instead of always including zero.
		chart.getAxisLeft().setStartAtZero(false);

		// hide the legend
		Legend l = chart.getLegend();
		l.setEnabled(false);

		getListView().addHeaderView(headerView);
	}

	/**
	 * Hides the chart header while loading; GONE also removes its space from the list.
	 */
	private void showHeaderViews(boolean show) {
		if (show) {
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}

	// redraws the chart with new data
	private void displayStats() {
		// show header views with data
		showHeaderViews(true);

		// setData builds the points from stockItemsToPlot alone.
		setData(45, 100);

		// Replays the line from left to right over 2500 ms on an ease-in-out curve.
		chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

		Legend l = chart.getLegend();

		l.setEnabled(false);

		// refresh the drawing
		chart.invalidate();

	}

	private void setData(int count, float range) {

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		String xValue = "";
		float yValue;

		// Each stock gives one x label, its formatted date, and one y value at the same index, so
		// labels and points stay aligned. For example, three stocks give labels 0 to 2 and entries
		// with x index 0, 1 and 2.
		for (int i = 0; i < stockItemsToPlot.size(); i++) {
			xValue = Utils
					.formatChartDate(stockItemsToPlot.get(i).getDate());
			yValue = (float) stockItemsToPlot.get(i).getValue();
			xVals.add(xValue);
			yVals1.add(new Entry(yValue, i));
		}

		// Draws one white line with small circles and no value text; the label never appears
		// because the legend is disabled.
		LineDataSet set1 = new LineDataSet(yVals1, "Stock price (Ksh)");
		set1.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		set1.setCircleColor(ContextCompat.getColor(getActivity(), android.R.color.white));
		set1.setLineWidth(.5f);
		set1.setCircleSize(2f);
		set1.setFillAlpha(65);
		set1.setFillColor(Color.BLACK);
		set1.setDrawValues(false);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// set data
		chart.setData(data);
	}

	private void fetchStockItems() {

		new FetchStockItemsTask().execute();

	}

	private class FetchStockItemsTask extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * Created with the fragment's activity when the task is constructed, so the fragment must
		 * be attached when fetchStockItems runs.
		 */
		ProgressDialog progressDialog = new ProgressDialog(getActivity());

		/**
		 * Filled on the background thread and handed to the fragment's lists only in
		 * onPostExecute, so the adapter's list is never changed off the main thread.
		 */
		private final ArrayList<Stock> fetchedToPlot = new ArrayList<Stock>();

		private final ArrayList<Stock> fetchedStockItems = new ArrayList<Stock>();

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Processing...");
			progressDialog.show();

			showHeaderViews(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			JSONObject stockItems, stockItem;
			JSONArray jsonArray = null;

			try {
				stockItems = ServerCommunication.fetchStockHistory(
						getActivity(), StockDetailsActivity.currentStock
								.getStockCode());

				// Rows are read only when status is 1; any other status leaves both lists empty,
				// which ends in the error dialog.
				if (stockItems.getInt("status") == 1) {

					jsonArray = stockItems.getJSONArray("data");

					for (int x = 0; x < jsonArray.length(); x++) {

						stockItem = jsonArray.getJSONObject(x);

						// Each row is a JSON object keyed by the strings "1" to "7". A missing key
						// throws JSONException and stops the loop, but rows parsed before it are
						// kept and still shown.
						long stockId = stockItem.getLong("1");
						String stockCode = stockItem.getString("2");
						String stockName = stockItem.getString("3");
						double openPrice = stockItem.getDouble("4");
						double currentPrice = stockItem.getDouble("5");
						double priceChange = stockItem.getDouble("6");
						String date = stockItem.getString("7");

						Stock stock = new Stock(stockId, stockCode, stockName,
								openPrice, currentPrice, priceChange, date);
						// Inserting at index 0 reverses the order: server rows A, B, C become C,
						// B, A for the chart, while the list keeps A, B, C.
						fetchedToPlot.add(0, stock);
						// Display only weekdays
						int dayOfWeek = Utils
								.getDayOfWeekFromDate(date);
						// Every row is charted, but rows whose day number is 1 or 7 stay out of
						// the list, so a reply made only of such rows still shows the error
						// dialog.
						if (dayOfWeek != 7 && dayOfWeek != 1) {
							fetchedStockItems.add(stock);
						}
						Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>ADDED"+ stock.getValue());
					}
				}
			} catch (IOException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"
						+ e);

			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"
						+ e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread; addAll at index 0 puts the new rows ahead of any rows
			// already plotted.
			stockItemsToPlot.addAll(0, fetchedToPlot);
			lstStockItems.addAll(fetchedStockItems);
			try {
				// Dismiss dialog if showing

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// The choice rests on the filtered list, not on the chart rows.
				if (!lstStockItems.isEmpty()) {

					displayStats();
					stockDetailItemAdapter.notifyDataSetChanged();
				} else {

					// Display error dialog
					resultDialog = new AlertDialog.Builder(getActivity())
							.create();
					resultDialog.setTitle("Sorry");
					resultDialog
							.setMessage("We experienced a problem while fetching stock history");
					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									resultDialog.dismiss();
									// OK dismisses the dialog and finishes the hosting activity.
									getActivity().finish();
								}
							});

					resultDialog.show();
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (app == null) {
			app = ((MyApplication) getActivity().getApplication());
		}

	}

}
