/*
 * Shows one card from CardsActivity.listCards as a single page, picked by a position kept in the
 * fragment's arguments. create stores the position, and onCreate reads it back. onCreateView
 * inflates card_fragment and looks up its subviews. onActivityCreated then loads fonts, builds the
 * formatter and fills the views, relying on the fields set by the earlier steps. The links open a
 * statement screen, open a cash-load screen, or ask the hosting CardsActivity to confirm blocking
 * the card; with no cards, the host activity is finished instead.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class CardItemFragment extends Fragment{
	
	/**
	 * Index into CardsActivity.listCards, read from the arguments in onCreate.
	 */
	protected int fragmentPosition;
	private String title, summary;
	private int imageResourceID; 
	private HashMap<String,String> mapCard;
	/**
	 * Bundle key under which create stores the page position.
	 */
	public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";
	
	private TextView txtCardPan;
	private TextView txtCardNumber;
	private TextView txtAmount;
	private TextView txtAmountLabel;
	private TextView txtCurrency;
	private TextView txtCardName;
	private TextView txtCardNameLabel;
	private TextView txtCardNumberLabel;
	private LinearLayout linkStatement;
	private LinearLayout linkLoadCard;
	private LinearLayout linkRemove;
	private TextView txtLinkLoadCard;
	private TextView txtLinkRemove;
	private TextView txtLinkStatement;
	private MyApplication app;
	private ImageView imgCard;
	private Typeface tf,tfThin,tf2,tf3;
	private DecimalFormat formatter;
	
	/**
	 * The position goes into the arguments Bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static CardItemFragment create(int position) {
		
        CardItemFragment f = new CardItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_POSITION, position);
        f.setArguments(args);        
        return f;
    }

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was built through create, so a fragment made
        // any other way throws here.
        fragmentPosition = getArguments().getInt(ARG_FRAGMENT_POSITION);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       
    	// Only inflates the layout and looks up views. onActivityCreated binds the data later and
    	// uses these fields, so this must run first. attachToRoot is false because the fragment
    	// manager attaches the view itself.
    	ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.card_fragment, container, false);
    	
    	txtCardPan = (TextView) rootView.findViewById(R.id.card_pan);
    	txtCardNumber = (TextView) rootView.findViewById(R.id.card_number);
		txtAmount = (TextView) rootView.findViewById(R.id.amount);
		txtAmountLabel = (TextView) rootView.findViewById(R.id.amount_label);
		txtCurrency = (TextView) rootView.findViewById(R.id.currency);
		txtCardName = (TextView) rootView.findViewById(R.id.card_name);
		txtCardNameLabel = (TextView) rootView.findViewById(R.id.card_name_label);
		txtCardNumberLabel = (TextView) rootView.findViewById(R.id.card_number_label);
		linkStatement = (LinearLayout) rootView.findViewById(R.id.link_statement);
		linkLoadCard = (LinearLayout) rootView.findViewById(R.id.link_load_card);
		linkRemove = (LinearLayout) rootView.findViewById(R.id.link_remove);
		txtLinkLoadCard = (TextView)rootView.findViewById(R.id.label_load_card);
		txtLinkRemove = (TextView)rootView.findViewById(R.id.label_remove);
		txtLinkStatement = (TextView)rootView.findViewById(R.id.label_statement);
		imgCard = (ImageView)rootView.findViewById(R.id.card_image);
		
		return rootView;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Fonts must be loaded before setTextViewOptions, which applies them to the views.
		tfThin = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Thin.ttf");
		tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
		
		app = (MyApplication) getActivity().getApplication();
		
		// Groups with ','. With NumberFormat's default of up to three fraction digits, 1234567.891
		// prints as 1,234,567.891.
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);
		
		setTextViewOptions();
		
		// fragmentPosition must be below the list size or get throws IndexOutOfBoundsException. A
		// null or empty list finishes the host activity and leaves the views unfilled.
		if(CardsActivity.listCards!=null && !CardsActivity.listCards.isEmpty()){
			mapCard = CardsActivity.listCards.get(fragmentPosition);
			
			imgCard.setImageResource(CardUtils.determineCardImageResource(mapCard.get(User.ACC_NUM_KEY)));
			
			int client_default_color = R.color.client_default_color;
			String cardNumber = CardUtils.formatCardNumber(mapCard.get(User.ACC_NUM_KEY));
			txtCardPan.setText(cardNumber);
			txtCardNumber.setText(cardNumber);
			txtCardName.setText(mapCard.get(User.ACC_NAME_KEY));
			// When a balance is present, the label is shown along with the amount and currency. A
			// missing or empty balance hides all three with INVISIBLE, keeping their space. A
			// non-numeric string makes parseDouble throw NumberFormatException.
			if(mapCard.get(User.ACC_AVAILABLE_BALANCE_KEY)!=null && !mapCard.get(User.ACC_AVAILABLE_BALANCE_KEY).equals("") ){		  
				txtAmount.setText(formatter.format(Double.parseDouble(mapCard.get(User.ACC_AVAILABLE_BALANCE_KEY))));
				txtCurrency.setText(Utils.getDefaultCurrency(app));
				txtCurrency.setVisibility(View.VISIBLE);
				txtAmountLabel.setVisibility(View.VISIBLE);
				txtAmount.setVisibility(View.VISIBLE);
			}else{
				txtCurrency.setVisibility(View.INVISIBLE);
				txtAmountLabel.setVisibility(View.INVISIBLE);
				txtAmount.setVisibility(View.INVISIBLE);
			}
			
			// client_default_color is a resource id, resolved to a color value against the
			// activity.
			txtAmountLabel.setTextColor(ContextCompat.getColor(getActivity(), client_default_color));
			txtCurrency.setTextColor(ContextCompat.getColor(getActivity(), client_default_color));
			txtAmount.setTextColor(ContextCompat.getColor(getActivity(), client_default_color));
			txtCardNameLabel.setTextColor(ContextCompat.getColor(getActivity(), client_default_color));
			txtCardNumberLabel.setTextColor(ContextCompat.getColor(getActivity(), client_default_color));
			txtCardName.setTextColor(ContextCompat.getColor(getActivity(), client_default_color));
			txtCardNumber.setTextColor(ContextCompat.getColor(getActivity(), client_default_color));
			
			// Listeners are attached only after mapCard is found, since every handler reads it.
			setLinkListeners();
		}
		else{
			getActivity().finish();
		}
	}
    
    /**
     * Uses the thin font for the currency, medium for the pan, regular for the labels, and light
     * for the amount, name, number and link texts.
     */
    private void setTextViewOptions(){
    	txtCurrency.setTypeface(tfThin);
		txtAmount.setTypeface(tf);
		txtCardPan.setTypeface(tf3);
		txtCardNumber.setTypeface(tf);
		txtCardName.setTypeface(tf);
		txtAmountLabel.setTypeface(tf2);
		txtCardNameLabel.setTypeface(tf2);
		txtCardNumberLabel.setTypeface(tf2);
		txtLinkLoadCard.setTypeface(tf);
		txtLinkStatement.setTypeface(tf);
		txtLinkRemove.setTypeface(tf);
    }
    
    private void setLinkListeners(){
    	linkStatement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Intent carries no extras, so the title, category and card reach the
				// statement screen only through these static fields, set before startActivity.
				AccountActivityListActivity.actionBarTitle = "Card Statement";
				AccountActivityListFragment.transactionCategory = new TransactionCategory(-1, 0, 0, "", R.color.client_default_color, R.color.client_default_color_darker, R.drawable.circle_outline_acc_acivity_list);
				AccountActivityListFragment.selectedCardMap = mapCard;
				Intent intent = new Intent(getActivity(),AccountActivityListActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});
		
		linkLoadCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the static client stamp, then passes the card number and name through
				// static fields before launching the cash-load screen.
				CardLoadCashFragment.clientStamp = "";
				CardLoadCashActivity.cardNumber = mapCard.get(User.ACC_NUM_KEY);
				CardLoadCashActivity.cardAlias = mapCard.get(User.ACC_NAME_KEY);
				Intent intent = new Intent(getActivity(),CardLoadCashActivity.class);
				startActivity(intent);
			}
		});
		
		linkRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the card for the dialog's follow-up, then casts the host to
				// CardsActivity; any other host activity throws ClassCastException.
				CardsActivity.selectedCardMap = mapCard;
				String message = "Block Card - "+mapCard.get(User.ACC_NUM_KEY)+" ?";
				((CardsActivity)getActivity()).showConfirmationDialog("BLOCK CARD", message, "BLOCK");
			}
		});
    }
    
    
}
