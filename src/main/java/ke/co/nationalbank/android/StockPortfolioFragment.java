/*
 * Shows the user's stock trades in an expandable list, with a header that sums up the portfolio
 * and a footer row that opens StocksActivity to pick a stock. onActivityCreated builds the number
 * formatter, adapter, header and footer, loads the saved my-stocks codes, and starts
 * FetchStockPortfolioTask, which clears lstStocks, fetches trades on a worker thread, refills the
 * list and then redraws the header totals. After a stock is picked, onResume sees the static
 * stockItemSelected and selectedStockItem fields and opens the trade-details dialog in insert
 * mode. SAVE validates the fields, copies them into selectedStockItem and runs
 * PushMyStockPortfolioTask; the delete confirmation runs the same task with the delete type. A
 * push that returns status 1 triggers a fresh fetch.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class StockPortfolioFragment extends Fragment {

	/**
	 * Header and footer views, assigned in setupListHeader and setupListFooter;
	 * initializeHeaderViews uses them, so it may only run after both of those methods.
	 */
	private TextView
			txtStockPortfolioHeader,
			txtStockPortfolioChange,
			txtStockPortfolioChangeLabel,
			txtStockPortfolioInitialTrade,
			txtStockPortfolioInitialTradeLabel,
			txtSeparatorFooter,
			txtSeparatorHeader;
	private MyApplication
			app;
	/**
	 * Built from the activity in onActivityCreated; it supplies the saved my-stocks codes and is
	 * passed back when that list is persisted.
	 */
	private HomeCards homeCards;
	/**
	 * Hidden while a fetch is running and shown again when the fetch finishes, so totals from a
	 * stale list are never shown over an empty list.
	 */
	private RelativeLayout layoutHeader;
	private AlertDialog resultDialog;
	/**
	 * Codes of the user's stocks, loaded from homeCards; the add and remove methods keep at most
	 * one copy of each code and persist the list only when it changes.
	 */
	private ArrayList<String>
			myStocksList = new ArrayList<>();

	private int
			ONLINE_LOADER_ID = 1;

	private ImageView
			imgStockPortfolioChange;

	private AlertDialog
			stockPortfolioItemDetailsDialog;
	/**
	 * Shared static slot for the stock being edited: the details dialog reads its code and writes
	 * the entered shares, cost and date into it, and the delete confirmation sets it before
	 * pushing.
	 */
	public static Stock
			selectedStockItem;
    public static int
            previousGroup = -1;
    private static final boolean
            DEBUG = false;
	/**
	 * Checked in onResume together with selectedStockItem; it is cleared before the dialog opens,
	 * so each selection opens the insert dialog at most once.
	 */
	public static boolean
			stockItemSelected = false;
	/**
	 * Request codes passed to ServerCommunication.stockPortfolioRequest; FETCH loads the list, and
	 * the push task uses DELETE to choose its success message.
	 */
	public static int
			STOCK_PORTFOLIO_REQ_TYPE_INSERT_NEW = 1,
			STOCK_PORTFOLIO_REQ_TYPE_UPDATE = 2,
			STOCK_PORTFOLIO_REQ_TYPE_DELETE = 3,
			STOCK_PORTFOLIO_REQ_TYPE_FETCH = 4;

	/**
	 * tf is the light font, tf2 and tf3 both load the medium font, and tfTitle loads the regular
	 * font.
	 */
	private Typeface 
			tf,
			tf2,
			tf3,
			tfTitle;

	private SharedPreferences
			settings;
	private SharedPreferences.Editor
			editor;
	/**
	 * US-locale DecimalFormat with ',' grouping, set up in onActivityCreated and shared with the
	 * adapter so rows and header format amounts the same way.
	 */
	private DecimalFormat
			formatter;

	private ExpandableListView listView;
    private StockPortfolioAdapter stockPortfolioAdapter;
	/**
	 * Passed to the adapter at construction and changed in place; each clear or addAll is followed
	 * by notifyDataSetChanged so the list view redraws.
	 */
	protected ArrayList<Stock>
			lstStocks = new ArrayList<>();

	private LoaderManager.LoaderCallbacks<Cursor>
			mCallbacks;

	/**
	 * Returns a new instance with an empty arguments bundle; no values are read from it here.
	 */
	public static StockPortfolioFragment create() {
		StockPortfolioFragment fragment = new StockPortfolioFragment();
		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;

	}
	/**
	 * Loads the fonts from the app assets once per fragment; getActivity() is non-null here
	 * because onCreate runs after the fragment is attached.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	        
        
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.stock_portfolio_fragment, container, false);
		
		listView = (ExpandableListView) rootView.findViewById(R.id.stock_portfolio_list);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// NumberFormat.getInstance(Locale.US) returns a DecimalFormat whose default is at most
		// three fraction digits, so 1234567.5 formats as "1,234,567.5" and 1500 as "1,500".
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
	    symbols.setGroupingSeparator(',');
	    formatter.setDecimalFormatSymbols(symbols);

		settings = getActivity().getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();

		app = (MyApplication) getActivity().getApplication();
		homeCards = UserUtils.initializeHomeCards(getActivity());
		
		// The adapter must exist before initializeStocks, because the fetch task's onPreExecute
		// calls notifyDataSetChanged on it.
		stockPortfolioAdapter = new StockPortfolioAdapter(getActivity(), app, lstStocks, formatter);

		// Header and footer are added before setAdapter, which ListView requires on platform
		// versions before KitKat.
		setupListHeader();
		setupListFooter();
		initializeMyStocks();
		// Runs the fetch asynchronously; lstStocks stays empty until onPostExecute, so setAdapter
		// below binds to the list that is filled later.
		initializeStocks();
		setupExpandableList();
		listView.setAdapter(stockPortfolioAdapter);
		setListItemClickListener();
	}

	/**
	 * Handles group clicks itself by toggling expand and collapse; returning true marks the click
	 * as consumed so the default handling is skipped.
	 */
	private void setupExpandableList() {
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
                Stock item = lstStocks.get(groupPosition);

	            if(parent.isGroupExpanded(groupPosition)) {
					listView.collapseGroup(groupPosition);
	            } else {
		            listView.expandGroup(groupPosition);	
	            }
	            
	            // make sure to return TRUE
	            return true;
			}

		});
	}
	
	/**
	 * Inflates the summary header without a parent, keeps its views in fields for
	 * initializeHeaderViews, and applies the light and medium fonts before adding it to the list.
	 */
	private void setupListHeader() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mLayout = inflater.inflate(R.layout.stock_portfolio_header, null, false);

		layoutHeader = (RelativeLayout) mLayout
				.findViewById(R.id.stats_fragment_holder);
		txtSeparatorHeader = (TextView) mLayout.findViewById(R.id.separator);
		txtStockPortfolioHeader = (TextView) mLayout.findViewById(R.id.stock_portfolio_header);
		txtStockPortfolioChange = (TextView) mLayout.findViewById(R.id.change_text);
		imgStockPortfolioChange = (ImageView) mLayout.findViewById(R.id.change_image);
		txtStockPortfolioInitialTrade = (TextView) mLayout.findViewById(R.id.initial_trade);
		txtStockPortfolioChangeLabel = (TextView) mLayout.findViewById(R.id.change_text_label);
		TextView txtStockPortfolioHeaderLabel = (TextView) mLayout.findViewById(R.id.stock_portfolio_header_label);
		txtStockPortfolioInitialTradeLabel = (TextView) mLayout.findViewById(R.id.initial_trade_label);

		txtStockPortfolioHeader.setTypeface(tf);
		txtStockPortfolioChange.setTypeface(tf2);
		txtStockPortfolioInitialTrade.setTypeface(tf2);
		txtStockPortfolioHeaderLabel.setTypeface(tf);
		txtStockPortfolioInitialTradeLabel.setTypeface(tf);
		
		listView.addHeaderView(mLayout);
	}
	
	/**
	 * Inflates the "add" footer; a tap sets StocksActivity.invokedFromStockPortfolio and starts
	 * StocksActivity, and the chosen stock is picked up in onResume.
	 */
	private void setupListFooter() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mLayout = inflater.inflate(R.layout.stock_portfolio_list_footer, null, false);

		RelativeLayout layoutAddItem = (RelativeLayout) mLayout.findViewById(R.id.layout_add_item);
		TextView txtAddText = (TextView) mLayout.findViewById(R.id.add_text);
		txtSeparatorFooter = (TextView) mLayout.findViewById(R.id.separator);
		
		txtAddText.setTypeface(tf);
		
		layoutAddItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StocksActivity.invokedFromStockPortfolio = true;
				Intent intent = new Intent(getActivity(), StocksActivity.class);
				startActivity(intent);
			}
		});
		
		listView.addFooterView(mLayout);
	}
	
	/**
	 * Computes totals through StockPortfolio over lstStocks. The sign of getPercentageChange picks
	 * the color, the APPR or DEPR label and the arrow, and a change of exactly zero hides both
	 * arrow and label. The change line is built as currency, the formatted change, then the
	 * percentage with two decimals in brackets: a change of 1500 at 2.5 percent reads "<currency>
	 * 1,500 (2.50%)".
	 */
	private void initializeHeaderViews() {
		
		StockPortfolio sp = new StockPortfolio(lstStocks);
		Log.i(">>>", ">>>>>>>>>>>>>>>>>>>>>>.."+lstStocks.size());
		if(!lstStocks.isEmpty()) {
			txtSeparatorHeader.setVisibility(View.VISIBLE);
	    	txtSeparatorFooter.setVisibility(View.VISIBLE);
	    	txtStockPortfolioChange.setVisibility(View.VISIBLE);
	    	txtStockPortfolioInitialTrade.setVisibility(View.VISIBLE);
	    	txtStockPortfolioInitialTradeLabel.setVisibility(View.VISIBLE);
	    	
	    	if(sp.getPercentageChange() > 0) {
	    		txtStockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_positive));
	    		txtStockPortfolioChangeLabel.setTextColor(getResources().getColor(R.color.stock_positive));
	    		txtStockPortfolioChangeLabel.setText("APPR");
	    		txtStockPortfolioChangeLabel.setVisibility(View.VISIBLE);
	    		imgStockPortfolioChange.setImageResource(R.drawable.stock_stats_positive);
	    		imgStockPortfolioChange.setVisibility(View.VISIBLE);
	    	} else if(sp.getPercentageChange() < 0) {
	    		txtStockPortfolioChange.setTextColor(getResources().getColor(R.color.stock_negative));
	    		txtStockPortfolioChangeLabel.setTextColor(getResources().getColor(R.color.stock_negative));
	    		imgStockPortfolioChange.setImageResource(R.drawable.stock_stats_negative);
	    		imgStockPortfolioChange.setVisibility(View.VISIBLE);
	    		txtStockPortfolioChangeLabel.setText("DEPR");
	    		txtStockPortfolioChangeLabel.setVisibility(View.VISIBLE);
	    	} else {
	    		txtStockPortfolioChange.setTextColor(getResources().getColor(R.color.theme_color_2));
	    		imgStockPortfolioChange.setVisibility(View.INVISIBLE);
	    		imgStockPortfolioChange.setVisibility(View.GONE);
				txtStockPortfolioChangeLabel.setVisibility(View.GONE);
	    	}
	    	
	    	txtStockPortfolioHeader.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(sp.getTotalCurrent()));
	    	txtStockPortfolioChange.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(sp.getChange()) + " (" + String.format("%.2f", sp.getPercentageChange()) + "%)");
	    	txtStockPortfolioInitialTrade.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(sp.getTotalBought()));
		} else {
			txtSeparatorHeader.setVisibility(View.GONE);
	    	txtSeparatorFooter.setVisibility(View.GONE);
	    	txtStockPortfolioChange.setVisibility(View.GONE);
	    	txtStockPortfolioInitialTrade.setVisibility(View.GONE);
	    	txtStockPortfolioInitialTradeLabel.setVisibility(View.GONE);
	    	
	    	txtStockPortfolioHeader.setText(Utils.getDefaultCurrency(app) + " 0.00");
	    	txtStockPortfolioChange.setText(Utils.getDefaultCurrency(app) + " 0.00");
	    	txtStockPortfolioInitialTrade.setText(Utils.getDefaultCurrency(app) + " 0.00");
		}
	}
	
	/**
	 * Re-reads the application object if it is missing, then opens the insert dialog when a stock
	 * has been selected while this fragment was in the background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(app==null) {
			app = (MyApplication) getActivity().getApplication();
		}
		
    	if(stockItemSelected) {
	      	if(selectedStockItem != null) {
				stockItemSelected = false;
	        	showEnterStockPortfolioDetails(STOCK_PORTFOLIO_REQ_TYPE_INSERT_NEW);
	      	}
	    }
	}
	
	/**
	 * Uses the thread pool executor so the fetch can run alongside other AsyncTasks instead of
	 * queueing on the serial default; runs on start and after each successful push.
	 */
	private void initializeStocks() {
		FetchStockPortfolioTask fetchStockPortfolioTask = new FetchStockPortfolioTask();
		fetchStockPortfolioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Copies the stock's fields into the task at creation, so the request carries the values the
	 * Stock held at that moment; uses the default serial executor.
	 */
	private void pushStockPortfolioItem(Stock stock, int requestType) {
		PushMyStockPortfolioTask pushMyStockPortfolioTask = new PushMyStockPortfolioTask(stock.getStockCode(), stock.getStockID(), stock.getStockPortfolioID(), stock.getNumberShares(), stock.getCostPerShare(), stock.getTradeDate(), requestType);
		pushMyStockPortfolioTask.execute();
	}
	
	/**
	 * Asks for confirmation first; only the Delete button stores the stock in selectedStockItem
	 * and sends it with the delete type, using the values it already holds.
	 */
	public void deleteStockPortfolioItem(final Stock stock) {
        resultDialog = new AlertDialog.Builder(getActivity()).create();  
        resultDialog.setTitle("Please confirm");  
        resultDialog.setMessage("Delete the trades for " +  stock.getStockCode() + "?");  
        resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	 resultDialog.dismiss();
            	 selectedStockItem = stock;
            	 PushMyStockPortfolioTask pushMyStockPortfolioTask = new PushMyStockPortfolioTask(stock.getStockCode(), stock.getStockID(), stock.getStockPortfolioID(), stock.getNumberShares(), stock.getCostPerShare(), stock.getTradeDate(), STOCK_PORTFOLIO_REQ_TYPE_DELETE);
            	 pushMyStockPortfolioTask.execute();
             } });    
        resultDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
               	 resultDialog.dismiss();
                } });    
         resultDialog.show();
	}

	/**
	 * Reads selectedStockItem's code before anything else, so callers set selectedStockItem first.
	 * Insert mode opens with empty fields; other modes prefill the shares, cost and trade date
	 * from the item.
	 */
	public void showEnterStockPortfolioDetails(final int requestType) {
		final String stockCode = selectedStockItem.getStockCode();
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar); 
		AlertDialog.Builder optionDialog = new AlertDialog.Builder(ctw);

		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View lay = mInflater.inflate(R.layout.dialog_enter_stock_portfolio_details, null);

		TextView txtTitle = (TextView) lay.findViewById(R.id.title);
		TextView txtSummary = (TextView) lay.findViewById(R.id.summary);
		TextView txtDateLabel = (TextView) lay.findViewById(R.id.date_label);
		final EditText txtNumberShares = (EditText) lay.findViewById(R.id.num_shares);
		final EditText txtCostPerShare = (EditText) lay.findViewById(R.id.cost_per_share);
		final EditText txtDD = (EditText) lay.findViewById(R.id.date_dd);
		final EditText txtMM = (EditText) lay.findViewById(R.id.date_mm);
		final EditText txtYYYY = (EditText) lay.findViewById(R.id.date_yyyy);
		TextView txtActionOK = (TextView) lay.findViewById(R.id.action_ok);
		TextView txtActionCancel = (TextView) lay.findViewById(R.id.action_cancel);
	    
	    txtTitle.setText(stockCode);
	    txtSummary.setText("Please enter the number of shares and cost per share");
	    txtActionOK.setText("SAVE");
	    txtActionCancel.setText("CANCEL");
	    
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtDateLabel.setTypeface(tf);
		txtActionOK.setTypeface(tf3);
		txtActionCancel.setTypeface(tf3);
	    
	    if(selectedStockItem != null) {
	    	if(requestType == STOCK_PORTFOLIO_REQ_TYPE_INSERT_NEW) {
				txtNumberShares.setText("");
				txtCostPerShare.setText("");
				txtDD.setText("");
				txtMM.setText("");
				txtYYYY.setText("");
	    	} else {
				txtNumberShares.setText("" + selectedStockItem.getNumberShares());
				txtCostPerShare.setText("" + selectedStockItem.getCostPerShare());
				// An empty or "null" trade date leaves the date fields blank; a date that does not
				// parse as "yyyy-MM-dd HH:mm:ss" also leaves them blank, because the exception is
				// caught without any action.
				if(selectedStockItem.getTradeDate().equals("") || selectedStockItem.getTradeDate().equals("null")) {
					
				} else {
					try {
					    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					    Date date = formatter.parse(selectedStockItem.getTradeDate());
					    
					    Calendar c = Calendar.getInstance();
						c.setTime(date);

						int day = c.get(Calendar.DAY_OF_MONTH);
						// Calendar.MONTH counts from zero, so one is added; day and month are then
						// zero-padded to two digits, so month 3 shows as "03".
						int month = c.get(Calendar.MONTH) + 1;
					    int year = c.get(Calendar.YEAR);

					    txtDD.setText(String.format("%02d", day));
					    txtMM.setText(String.format("%02d", month));
					    txtYYYY.setText("" + year);
					} catch (Exception e) {
						
					}
					
				}
	    		
	    	}
	    } else {
			txtNumberShares.setText("");
			txtCostPerShare.setText("");
			txtDD.setText("");
			txtMM.setText("");
			txtYYYY.setText("");
	    }
	    
		txtSummary.setLineSpacing(0, 1.3f);
		
		optionDialog.setView(lay);

	    // The dialog is created before the window is changed: it is centered and the dim behind it
	    // is cleared, and a tap outside or Back closes it without saving.
	    stockPortfolioItemDetailsDialog = optionDialog.create();    
	    Window window = stockPortfolioItemDetailsDialog.getWindow();
	    WindowManager.LayoutParams layoutParams = stockPortfolioItemDetailsDialog.getWindow().getAttributes();
	    layoutParams.gravity = Gravity.CENTER;
	    window.setAttributes(layoutParams);
	    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    
	    stockPortfolioItemDetailsDialog.setCancelable(true);
		stockPortfolioItemDetailsDialog.setCanceledOnTouchOutside(true);
	    
		// Checks the fields in a fixed order and stops at the first problem, giving the invalid
		// background to the empty fields. Shares and cost are both required. All three date fields
		// empty means no trade date, stored as "". Otherwise day and month must be filled and the
		// year must be exactly four characters.
		txtActionOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strNumberShares = txtNumberShares.getText().toString().trim();
				String strCostPerShare = txtCostPerShare.getText().toString().trim();
				String strDD = txtDD.getText().toString().trim();
				String strMM = txtMM.getText().toString().trim();
				String strYYYY = txtYYYY.getText().toString().trim();
				
				if(strNumberShares.equals("") && strCostPerShare.equals("")) {

					txtNumberShares.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
					txtCostPerShare.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
					return;
				}
				
				if(strNumberShares.equals("")) {

					txtNumberShares.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
					return;
				}
				
				if(strCostPerShare.equals("")) {

					txtCostPerShare.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
					return;
				}

				if(strDD.equals("") && strMM.equals("") && strYYYY.equals("")) {
					selectedStockItem.setTradeDate("");
				} else {
					if(strDD.equals("") && strMM.equals("")) {

						txtDD.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						txtMM.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						return;
					}
					if(strDD.equals("") && strYYYY.equals("")) {

						txtDD.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						txtYYYY.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						return;
					}
					if(strMM.equals("") && strYYYY.equals("")) {

						txtMM.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						txtYYYY.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						return;
					}
					if(strDD.equals("")) {

						txtDD.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						return;
					}
					if(strMM.equals("")) {

						txtMM.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						return;
					}
					if(strYYYY.length() != 4) {

						txtYYYY.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades_invalid);
						return;
					}
					
					
					// Builds year-month-day with month and day zero-padded, so day "7", month "3"
					// and a four-digit year give "<year>-03-07"; the time part used when loading
					// is not added.
					String tradeDate = strYYYY + "-" + String.format("%02d", Integer.parseInt(strMM)) + "-" + String.format("%02d", Integer.parseInt(strDD));
					selectedStockItem.setTradeDate(tradeDate);
				}
				
				// The trade date is already written to selectedStockItem above; shares and cost
				// are written after the dialog closes, and then the whole item is pushed with the
				// caller's request type.
				stockPortfolioItemDetailsDialog.dismiss();
				selectedStockItem.setNumberShares(Long.parseLong(strNumberShares));
				selectedStockItem.setCostPerShare(Double.parseDouble(strCostPerShare));
				pushStockPortfolioItem(selectedStockItem, requestType);
			}
		});
		
		txtActionCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stockPortfolioItemDetailsDialog.dismiss();
			}
		});
		
		
	    // The watchers are attached after show. Any edit restores a field's normal background, so
	    // a field marked invalid clears as soon as the user types, and two characters in day or
	    // month move focus to the next field.
	    stockPortfolioItemDetailsDialog.show();

	    txtNumberShares.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	txtNumberShares.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {

	        }
	    });
	    
	    txtCostPerShare.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	txtCostPerShare.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {

	        }
	    });
	    
	    txtDD.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	txtDD.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        	if(s.length()>=2) {
	        		txtMM.requestFocus();
	        	}
	        }
	    });
	    
	    txtMM.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	txtMM.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        	if(s.length()>=2) {
	        		txtYYYY.requestFocus();
	        	}
	        }
	    });
	    
	    txtYYYY.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,int count) {
	        	txtYYYY.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {

	        }
	    });
	}
	
	/**
	 * Collects server results in its own list on the worker thread and changes lstStocks only in
	 * onPreExecute and onPostExecute, which run on the main thread next to the adapter.
	 */
	private class FetchStockPortfolioTask extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog progressDialog;
		private ArrayList<Stock> fetchedStocks = new ArrayList<>();
		private boolean failed;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			
			layoutHeader.setVisibility(View.GONE);
			lstStocks.clear();
			stockPortfolioAdapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			
			try {
				// pull data from server...

				JSONObject serverResponse =	ServerCommunication.stockPortfolioRequest(getActivity(), app, STOCK_PORTFOLIO_REQ_TYPE_FETCH, "", 0, 0, 0, "");
				// Only status 1 fills the list from the "stocks" JSON string; any other status
				// leaves the list empty with no message, while an exception sets failed.
				int status = serverResponse.getInt("status");
				
				if(status==1) {
					String jsonStocks = serverResponse.getString("stocks");
					
					fetchedStocks.addAll(Utils.formulateStockPortfolioItems(jsonStocks, true));
				}
			} catch (Exception e) {
				Log.e("APP ERROR5>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				failed = true;
				
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dismiss is wrapped because dismissing a dialog whose window is already gone can
			// throw; the list update below still runs in that case.
			try {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch(Exception e) {
				
			}
			layoutHeader.setVisibility(View.VISIBLE);
			lstStocks.addAll(fetchedStocks);
			stockPortfolioAdapter.notifyDataSetChanged();
			// Header totals are recomputed only after lstStocks holds the fetched stocks, so they
			// match the rows; on failure they show the empty-state zeros.
			initializeHeaderViews();
			if(failed) {
				Toast.makeText(getActivity(), "Could not load stock portfolio", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Sends one insert, update or delete request with values captured in the constructor; the
	 * progress dialog is created when the task is constructed, so it is built while the fragment
	 * is attached.
	 */
	private class PushMyStockPortfolioTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog = new ProgressDialog(getActivity());
		private String stockCode;
		private long stockID;
		private long stockPortfolioID;
		private long numberShares;
		private double costPerShare;
		private String tradeDate;
		private int requestType;
		/**
		 * Starts at 0 and stays 0 if the request throws, so a failed push shows no success toast
		 * and triggers no refresh.
		 */
		private int status;
		private boolean failed;
		
		public PushMyStockPortfolioTask(String stockCode, long stockID, long stockPortfolioID, long numberShares, double costPerShare, String tradeDate, int requestType) {
			this.stockCode = stockCode;
			this.stockID = stockID;
			this.stockPortfolioID = stockPortfolioID;
			this.numberShares = numberShares;
			this.costPerShare = costPerShare;
			this.tradeDate = tradeDate;
			this.requestType = requestType;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Saving...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			
			try {
				// push data to server...

				JSONObject serverResponse =	ServerCommunication.stockPortfolioRequest(getActivity(), app, requestType, stockCode, stockPortfolioID, numberShares, costPerShare, tradeDate);
				status = serverResponse.getInt("status");
			} catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
				failed = true;
				
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch(Exception e) {
				
			}

			// Success means the server returned status 1: a message matching the request type is
			// shown, HomeFragment.REBUILD_STOCKS_CARD is raised and the list is fetched again so
			// rows and totals include the change. A status other than 1 without an exception shows
			// nothing.
			if(status==1) {
				if(requestType == STOCK_PORTFOLIO_REQ_TYPE_DELETE) {
					Toast.makeText(getActivity(), "Stock trade deleted successfully", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "Stock trade saved successfully", Toast.LENGTH_LONG).show();
				}
				HomeFragment.REBUILD_STOCKS_CARD = true;
				initializeStocks();
			} else if(failed) {
				Toast.makeText(getActivity(), "Stock trade could not be saved", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Adds the code only if it is not already there, so duplicates are never stored and the list
	 * is persisted only when it actually changes.
	 */
	private void addStockToMyStocksList(String stockCode) {
		if(!myStocksList.contains(stockCode)) {
			myStocksList.add(stockCode);
			Utils.persistMyStocks(getActivity(), myStocksList, homeCards);
		}
	}
	
	/**
	 * Removes the code only if present and persists the list only then; a code that is not in the
	 * list leaves it unchanged.
	 */
	public void removeStock(String stockCode) {
		if(myStocksList.contains(stockCode)) {
			myStocksList.remove(stockCode);
			Utils.persistMyStocks(getActivity(), myStocksList, homeCards);
		}
	}
	
	/**
	 * Clears the list first, so calling this again replaces the contents rather than adding
	 * duplicates.
	 */
	private void initializeMyStocks() {
		myStocksList.clear();
		myStocksList.addAll(Utils.initializeMyStocksList(homeCards.getMyStocks()));
	}

	public void setListItemClickListener() {
	}
	
}
