/*
 * Backs a list of stocks, showing each stock's code and name with a checkbox for whether it is in
 * the user's chosen set. The caller supplies the Stock objects and the list of chosen stock codes.
 * getView fills rows, reusing them through a ViewHolder, and attaches fresh listeners on each
 * bind. Each toggle updates the Stock's selected flag and the shared code list, then passes the
 * whole list to Utils.persistMyStocks together with the home-cards object. setData and
 * setDataAtBeginning merge in further stocks, skipping any already present.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PersonalizeStockAdapter extends BaseAdapter {

	protected static final long ANIM_DEFAULT_SPEED = 1000L;

	private Context context;
	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	private int layoutID;
	private MyApplication app;

	protected ArrayList<Stock> stocks = new ArrayList<Stock>();

	/**
	 * Replaced in the constructor by the caller's list object itself, so additions and removals
	 * made here also appear in the caller's reference.
	 */
	private ArrayList<String> myStocksList = new ArrayList<String>();
	/**
	 * Set once in the constructor and not updated by setData; getCount reads stocks.size()
	 * instead.
	 */
	protected int size;

	private Typeface tf2,tf;

	private HomeCards homeCards;

	public PersonalizeStockAdapter(Context context, MyApplication app,
			ArrayList<Stock> events, ArrayList<String> myStocks) {

		this.context = context;
		this.stocks = events;
		this.myStocksList = myStocks;
		this.app = app;
		this.homeCards = UserUtils.initializeHomeCards(context);

		this.layoutID = R.layout.customize_stock_item_layout;
		Resources resources = context.getResources();
		downSampleImageWidth = resources
				.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = resources
				.getInteger(R.integer.down_sample_headline_image_width);

		 tf2 = Typeface.createFromAsset(context
				.getAssets(), "fonts/Roboto-Regular.ttf");
		 tf = Typeface.createFromAsset(context
				.getAssets(), "fonts/Roboto-Light.ttf");

		// Guards only this size read; getCount and getView still dereference stocks.
		if (stocks != null) {
			size = stocks.size();
		}
	}

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
		return stocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated with attachToRoot false so the ListView can attach the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutID,
					parent, false);
			holder = new ViewHolder();
			holder.txtStockCode = (TextView) convertView
					.findViewById(R.id.stock_name_1);
			holder.txtStockCompany = (TextView) convertView
					.findViewById(R.id.stock_company_1);
			holder.chkStock = (CheckBox) convertView
					.findViewById(R.id.checkbox_stock);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Typefaces are set on every bind, not only on inflation, so reused rows get them too.
		holder.txtStockCode.setTypeface(tf2);
		holder.txtStockCompany.setTypeface(tf);
		final Stock stock = stocks.get(position);
		holder.txtStockCode.setText(stock.getStockCode());
		holder.txtStockCompany.setText(""+stock.getStockName());
		// The checkbox state comes from the Stock's selected flag, not from myStocksList. It must
		// be set on every bind because a reused row keeps the previous stock's state.
		if (stock.isSelected()) {
			holder.chkStock.setChecked(true);
		} else {
			holder.chkStock.setChecked(false);
		}

		// Listeners are replaced on each bind so they act on the stock now shown, not on the one
		// the row last held.
		holder.chkStock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox has already flipped itself by the time this runs.
				final boolean isChecked = holder.chkStock.isChecked();

				if (isChecked) {
					stock.setSelected(true);
					addStock(stock.getStockCode());
				} else {
					stock.setSelected(false);
					removeStock(stock.getStockCode());
				}

			}
		});

		// Tapping the row toggles the checkbox
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row tap flips the box by hand. setChecked does not trigger the checkbox's
				// click listener, so the stock is added or removed only once.
				final boolean isChecked = !holder.chkStock.isChecked();
				holder.chkStock.setChecked(isChecked);
				stock.setSelected(isChecked);
				if (isChecked) {
					addStock(stock.getStockCode());
				} else {
					removeStock(stock.getStockCode());
				}
			}
		});

		return convertView;
	}

	public void setData(List<Stock> stockList) {
		if (stockList != null) {
			for (int i = 0; i < stockList.size(); i++) {
				Stock news = stockList.get(i);
				// contains relies on Stock.equals; without an override this is identity
				// comparison.
				if (!stocks.contains(news)) {
					stocks.add(news);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void setDataAtBeginning(List<Stock> stockList) {
		if (stockList != null) {
			for (int i = 0; i < stockList.size(); i++) {
				Stock news = stockList.get(i);
				if (!stocks.contains(news)) {
					// Each new stock goes to index 0, so the input order is reversed. For example,
					// adding [A,B] to [X] gives [B,A,X].
					stocks.add(0, news);
				}
			}
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView txtStockCode,  txtStockCompany;
		CheckBox chkStock;
	}

	private void addStock(String stockCode) {
		// Keeps codes unique; the whole list is persisted on every call, even when nothing
		// changed.
		if (!myStocksList.contains(stockCode)) {
			myStocksList.add(stockCode);
		}
		Utils.persistMyStocks(context, myStocksList, homeCards);
	}

	private void removeStock(String stockCode) {
		if (myStocksList.contains(stockCode)) {
			myStocksList.remove(stockCode);
		}

		Utils.persistMyStocks(context, myStocksList, homeCards);
	}

	public ArrayList<Stock> getEvents() {
		return stocks;
	}

	
}
