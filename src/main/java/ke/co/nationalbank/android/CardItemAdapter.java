/*
 * Binds a list of card records to card views in a list widget. Each record is a map of string
 * fields keyed by User constants. getView inflates card_fragment once per recycled row and caches
 * its subviews in a ViewHolder stored as the view tag. It then fills text, balance, fonts and
 * colors from the map at that position. Three links on each row open a statement screen, open a
 * cash-load screen, or ask the hosting CardsActivity to confirm blocking the card, handing the
 * card over through static fields.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

public class CardItemAdapter extends BaseAdapter{

	/**
	 * Used for inflating, resolving colors and starting activities. The click handlers also cast
	 * it to Activity and to CardsActivity, so the block link only works when the adapter is built
	 * with a CardsActivity.
	 */
	private Context context;
	/**
	 * The constructor assigns the caller's list by reference, so later changes to that list show
	 * up on the next getCount or getView.
	 */
	protected ArrayList<HashMap<String,String>> listCards = new ArrayList<HashMap<String,String>>();
	private int layoutID;

	protected static final long ANIM_DEFAULT_SPEED = 1000l;
	private Typeface tf,tfThin,tf2,tf3;
	private MyApplication app;
	protected int size;
	/**
	 * US-style formatter with ',' as the grouping separator. With NumberFormat's default of up to
	 * three fraction digits, a balance of 12345.5 prints as 12,345.5 and 1000 prints as 1,000.
	 */
	private DecimalFormat formatter;
	private Stack<Integer> stackCircleDrawables = new Stack<Integer>();
	 
	
	public CardItemAdapter(Context ctx, MyApplication myApp,ArrayList<HashMap<String,String>> aList){ 

		context = ctx;
		listCards = aList;
		this.app=myApp;
		layoutID = R.layout.merchant_item_layout;  

		// Fonts are loaded from assets once here, so each bind in getView only applies the cached
		// Typeface objects.
		tfThin = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Thin.ttf");
		tf2 = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
		tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
		tf3 = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
		
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		// getDecimalFormatSymbols returns a copy, so the edited symbols must be set back on the
		// formatter to take effect.
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);
		
		if (listCards != null) {
			size = aList.size();
		}


	}
	@Override					  
	public int getCount() {
		return listCards.size();
	}

	@Override
	public Object getItem(int position) {
		return listCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different card once the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		LayoutInflater inflater = LayoutInflater.from(context);

		ViewHolder holder;

		// A null convertView means there is no recycled row to reuse. Inflating with attachToRoot
		// false leaves adding the view to the list widget.
		if (arg1 == null) {
			arg1 = inflater.inflate(R.layout.card_fragment, arg2, false);
			holder = new ViewHolder();
			holder.txtCardPan = (TextView) arg1.findViewById(R.id.card_pan);
			holder.txtCardNumber = (TextView) arg1.findViewById(R.id.card_number);
			holder.txtAmount = (TextView) arg1.findViewById(R.id.amount);
			holder.txtAmountLabel = (TextView) arg1.findViewById(R.id.amount_label);
			holder.txtCurrency = (TextView) arg1.findViewById(R.id.currency);
			holder.txtCardName = (TextView) arg1.findViewById(R.id.card_name);
			holder.txtCardNameLabel = (TextView) arg1.findViewById(R.id.card_name_label);
			holder.txtCardNumberLabel = (TextView) arg1.findViewById(R.id.card_number_label);
			holder.linkStatement = (LinearLayout) arg1.findViewById(R.id.link_statement);
			holder.linkLoadCard = (LinearLayout) arg1.findViewById(R.id.link_load_card);
			holder.linkRemove = (LinearLayout) arg1.findViewById(R.id.link_remove);
			holder.txtLinkLoadCard = (TextView)arg1.findViewById(R.id.label_load_card);
			holder.txtLinkRemove = (TextView)arg1.findViewById(R.id.label_remove);
			holder.txtLinkStatement = (TextView)arg1.findViewById(R.id.label_statement);
			holder.imgCard = (ImageView)arg1.findViewById(R.id.card_image);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}

		// Every step below runs on each bind, new or recycled, because a recycled row still shows
		// the previous card's text, visibility and handlers until they are overwritten.
		final HashMap<String,String> mapCard = listCards.get(position);
		
		holder.imgCard.setImageResource(CardUtils.determineCardImageResource(mapCard.get(User.ACC_NUM_KEY)));
		
		int client_default_color = R.color.client_default_color;
		String cardNumber = CardUtils.formatCardNumber(mapCard.get(User.ACC_NUM_KEY));
		holder.txtCardPan.setText(cardNumber);
		holder.txtCardNumber.setText(cardNumber);
		holder.txtCardName.setText(mapCard.get(User.ACC_NAME_KEY));
		// A missing or empty balance hides the currency, label and amount with INVISIBLE, which
		// keeps their space in the layout. Otherwise the amount is shown and its label is removed
		// with GONE. A non-numeric balance string makes Double.parseDouble throw
		// NumberFormatException.
		if(mapCard.get(User.ACC_AVAILABLE_BALANCE_KEY)!=null && !mapCard.get(User.ACC_AVAILABLE_BALANCE_KEY).equals("") ){		  
			holder.txtAmount.setText(formatter.format(Double.parseDouble(mapCard.get(User.ACC_AVAILABLE_BALANCE_KEY))));
			holder.txtCurrency.setText(Utils.getDefaultCurrency(app));
			holder.txtCurrency.setVisibility(View.VISIBLE);
			holder.txtAmountLabel.setVisibility(View.GONE);
			holder.txtAmount.setVisibility(View.VISIBLE);
		}else{
			holder.txtCurrency.setVisibility(View.INVISIBLE);
			holder.txtAmountLabel.setVisibility(View.INVISIBLE);
			holder.txtAmount.setVisibility(View.INVISIBLE);
		}

		// client_default_color is a resource id; ContextCompat.getColor resolves it to the color
		// value each view needs.
		holder.txtAmountLabel.setTextColor(ContextCompat.getColor(context, client_default_color));
		holder.txtCurrency.setTextColor(ContextCompat.getColor(context, client_default_color));
		holder.txtAmount.setTextColor(ContextCompat.getColor(context, client_default_color));
		holder.txtCardNameLabel.setTextColor(ContextCompat.getColor(context, client_default_color));
		holder.txtCardNumberLabel.setTextColor(ContextCompat.getColor(context, client_default_color));
		holder.txtCardName.setTextColor(ContextCompat.getColor(context, client_default_color));
		holder.txtCardNumber.setTextColor(ContextCompat.getColor(context, client_default_color));
		
		holder.txtCurrency.setTypeface(tfThin);
		holder.txtAmount.setTypeface(tf);
		holder.txtCardPan.setTypeface(tf3);
		holder.txtCardNumber.setTypeface(tf);
		holder.txtCardName.setTypeface(tf);
		holder.txtAmountLabel.setTypeface(tf2);
		holder.txtCardNameLabel.setTypeface(tf2);
		holder.txtCardNumberLabel.setTypeface(tf2);
		holder.txtLinkLoadCard.setTypeface(tf);
		holder.txtLinkStatement.setTypeface(tf);
		holder.txtLinkRemove.setTypeface(tf);
		
		// Each handler captures this bind's final mapCard, so replacing the handlers on every bind
		// ties a recycled row's links to its current card.
		holder.linkStatement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Intent carries no extras. The title, category and selected card are handed
				// over only through these static fields, set before the activity starts.
				AccountActivityListActivity.actionBarTitle = "Card Statement";
				AccountActivityListFragment.transactionCategory = new TransactionCategory(-1, 0, 0, "", R.color.client_default_color, R.color.client_default_color_darker, R.drawable.circle_outline_acc_acivity_list);
				AccountActivityListFragment.selectedCardMap = mapCard;
				Intent intent = new Intent(context,AccountActivityListActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(
						R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});
		
		holder.linkLoadCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the static client stamp, then passes the card number and name through
				// static fields before launching the cash-load screen.
				CardLoadCashFragment.clientStamp = "";
				CardLoadCashActivity.cardNumber = mapCard.get(User.ACC_NUM_KEY);
				CardLoadCashActivity.cardAlias = mapCard.get(User.ACC_NAME_KEY);
				Intent intent = new Intent(context, CardLoadCashActivity.class);
				context.startActivity(intent);
			}
		});
		
		holder.linkRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the card for the dialog's follow-up, then casts the context to
				// CardsActivity to show the confirmation; any other context type throws
				// ClassCastException.
				CardsActivity.selectedCardMap = mapCard;
				String message = "Block Card - "+mapCard.get(User.ACC_NUM_KEY)+" ?";
				((CardsActivity)context).showConfirmationDialog("BLOCK CARD", message, "BLOCK");
			}
		});
		return arg1;
	}
	
	/**
	 * Holds one row's subviews so a recycled view is rebound without repeating the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView txtCardPan;
		TextView txtCardNumber;
		TextView txtAmount;
		TextView txtAmountLabel;
		TextView txtCurrency;
		TextView txtCardName;
		TextView txtCardNameLabel;
		TextView txtCardNumberLabel;
		LinearLayout linkStatement;
		LinearLayout linkLoadCard;
		LinearLayout linkRemove;
		TextView txtLinkLoadCard;
		TextView txtLinkRemove;
		TextView txtLinkStatement;
		ImageView imgCard;
	}
	
	private void setContactImageAlt(TextView contactTV,String name){
		if(name!=null && !name.equals("")){	
			contactTV.setText(name.substring(0, 1).toUpperCase());
		}
	}

	private int contactCircleDrawables(){

		if(stackCircleDrawables.isEmpty()){

			stackCircleDrawables.add(R.drawable.contact_image_circle_2);
			stackCircleDrawables.add(R.drawable.contact_image_circle_7);
			stackCircleDrawables.add(R.drawable.contact_image_circle_4);
			stackCircleDrawables.add(R.drawable.contact_image_circle_5);
			stackCircleDrawables.add(R.drawable.contact_image_circle_6);
			stackCircleDrawables.add(R.drawable.contact_image_circle_3);
			stackCircleDrawables.add(R.drawable.contact_image_circle_10);
			stackCircleDrawables.add(R.drawable.contact_image_circle_11);
			stackCircleDrawables.add(R.drawable.contact_image_circle_8);
			stackCircleDrawables.add(R.drawable.contact_image_circle_9);

		}

		return stackCircleDrawables.pop();

	}
}
