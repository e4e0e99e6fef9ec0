/*
 * Shows each currency as a row with a flag image, code, name and checkbox, and keeps the user's
 * chosen currency codes in step with those checkboxes. `getView` binds a `ForexItem` to a recycled
 * row and attaches a click listener. A tick or untick updates the item's selected flag, adds or
 * removes its code in `myForexList`, and then `persistMyForex` saves the whole list. Both lists
 * are the caller's own objects, so the caller's later refills and its reads of the selection go
 * through the same instances.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PersonalizeForexAdapter extends BaseAdapter
{
	/**
	 * Item count taken once at construction; `getCount` reads the list's current size instead, so
	 * this field does not follow later refills.
	 */
	protected int size;
	protected static final long ANIM_DEFAULT_SPEED = 1000L;
	private Context context;
	private HomeCards homeCards;
	private MyApplication app;
	private Typeface tf, tf2;
	private int layoutID;
	private int downSampleImageWidth = 300;
	private int downSampleImageHeight = 300;
	/**
	 * Same list object the fragment passes in and refills after the fetch, which is why
	 * `notifyDataSetChanged` alone shows new rows.
	 */
	protected ArrayList<ForexItem> forexItems = new ArrayList<ForexItem>();
	/**
	 * Selected currency codes, shared with the fragment that parsed them from the saved home-card
	 * setting; edits here change that list too.
	 */
	private ArrayList<String> myForexList = new ArrayList<>();

	public PersonalizeForexAdapter(Context context, MyApplication app, ArrayList<ForexItem> forexItems, ArrayList<String> myForexList)
	{
		this.context = context;
		this.forexItems = forexItems;
		this.myForexList = myForexList;
		this.app = app;

		// A separate `HomeCards` instance; `persistMyForex` writes the joined selection into it.
		homeCards = UserUtils.initializeHomeCards(context);

		layoutID = R.layout.customize_forex_item_layout;

		Resources resources = context.getResources();

		downSampleImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);
		downSampleImageHeight = resources.getInteger(R.integer.down_sample_headline_image_width);

		tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

		tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

		if (this.forexItems != null)
			size = this.forexItems.size();
	}

	public int getCount()
	{
		return this.forexItems.size();
	}

	public Object getItem(int position)
	{
		return this.forexItems.get(position);
	}

	public long getItemId(int pos)
	{
		return pos;
	}

	/**
	 * Reuses the row view and its cached `ViewHolder` when one is passed in, so `findViewById`
	 * runs only for newly inflated rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.context).inflate(layoutID, parent, false);

			holder = new ViewHolder();

			holder.imgCurrency = ((ImageView) convertView.findViewById(R.id.forex_image));
			holder.txtCurrencyCode = ((TextView) convertView.findViewById(R.id.currency_code));
			holder.txtCurrencyName = ((TextView) convertView.findViewById(R.id.currency_name));
			holder.chkForex = ((CheckBox) convertView.findViewById(R.id.forex_checkbox));

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtCurrencyCode.setTypeface(tf2);
		holder.txtCurrencyName.setTypeface(tf);

		final ForexItem currentForexItem = this.forexItems.get(position);

		holder.txtCurrencyCode.setText(currentForexItem.getCurrencyCode());
		holder.txtCurrencyName.setText(currentForexItem.getCurrencyName());

		holder.imgCurrency.setImageResource(currentForexItem.getForexItemImageResource());

		// Set on every bind because a recycled row's checkbox still shows the previous item's
		// state.
		if (currentForexItem.isSelected())
		{
			holder.chkForex.setChecked(true);
		}
		else
		{
			holder.chkForex.setChecked(false);
		}

		// Replaced on every bind so a recycled checkbox acts on the item now shown; by the time
		// `onClick` runs, `isChecked` already reports the new state.
		holder.chkForex.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (holder.chkForex.isChecked())
				{
					currentForexItem.setSelected(true);
					addForex(currentForexItem.getCurrencyCode());
				}
				else
				{
					currentForexItem.setSelected(false);
					removeForex(currentForexItem.getCurrencyCode());
				}
			}
		});

		return convertView;
	}

	/**
	 * Skips a code already present so the list holds no duplicates, but still saves every time.
	 */
	private void addForex(String forexCode)
	{
		if (!myForexList.contains(forexCode))
		{
			myForexList.add(forexCode);
		}

		persistMyForex();
	}

	/**
	 * Removes the first match only, which is the sole copy given `addForex` avoids duplicates.
	 */
	private void removeForex(String forexCode)
	{
		if (myForexList.contains(forexCode))
		{
			myForexList.remove(forexCode);
		}

		persistMyForex();
	}

	/**
	 * Joins the codes with commas in list order and stores the result. For example, [USD, EUR]
	 * becomes "USD,EUR" and an empty list becomes "". It also raises the `updateCards` flag and
	 * updates `homeCards`.
	 */
	private void persistMyForex()
	{
		SharedPreferences settings = this.context.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		String myForex = "";
		for (String forexCode : myForexList)
		{
			if (myForex.equals(""))
			{
				myForex += forexCode;
			}
			else
			{
				myForex += "," + forexCode;
			}
		}

		PersonalizeActivity.updateCards = true;

		homeCards.setMyForex(myForex);

		editor.putString("PS_HOME_CARDS_MYFOREX", myForex);

		// `commit` writes synchronously and returns only once the preference file is saved.
		editor.commit();
	}

	public ArrayList<ForexItem> getEvents()
	{
		return this.forexItems;
	}

	/**
	 * Caches a row's child views in the row's tag so rebinding skips the view lookups.
	 */
	private class ViewHolder
	{
		ImageView imgCurrency;
		TextView txtCurrencyCode;
		TextView txtCurrencyName;
		CheckBox chkForex;
	}
}
