/*
 * Supplies rows for an account spinner from a list of maps keyed by the User.ACC_* constants.
 * getView draws the closed spinner on one or two lines, depending on the constructor flag.
 * getDropDownView draws each list row and ticks the account whose number matches the user's
 * default account. In the closed spinner, SIMBAPOINTS and CARDNUM accounts keep their raw number
 * and other types go through Utils.maskAccountNumber. Both views reuse recycled rows through
 * holder objects stored as view tags.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepositsAccountsAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String, String>> userAccounts;
    protected int size;
    private MyApplication app;
    private int textColor;
    private boolean diplayAccountInfoOnTwoLines;

    protected static final long ANIM_DEFAULT_SPEED = 1000L;

    private Typeface typefaceRegular, typefaceLight;

    /**
     * Both typefaces are loaded once here, rather than on every row bind.
     */
    public DepositsAccountsAdapter(Context context, MyApplication app, ArrayList<HashMap<String, String>> userAccounts, int textColor, boolean diplayAccountInfoOnTwoLines) {
        super();
        this.context=context;
        this.userAccounts=userAccounts;
        this.app = app;
        this.diplayAccountInfoOnTwoLines = diplayAccountInfoOnTwoLines;
        this.textColor = textColor;
        typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        // size is a snapshot taken at construction; getCount reads the live list instead.
        if(this.userAccounts!=null)
            size = userAccounts.size();
    }

    /**
     * Defaults to the single-line layout of the closed spinner.
     */
    public DepositsAccountsAdapter(Context context, MyApplication app, ArrayList<HashMap<String, String>> userAccounts, int textColor) {
       this(context, app, userAccounts, textColor, false);
    }

	@Override
	public int getCount() {
		return userAccounts.size();
	}

	@Override
	public Object getItem(int position) {
		return userAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the account itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // A new row gets its views looked up once and its holder stored as the tag; a recycled row
        // takes the holder from its tag and skips the lookups.
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(R.layout.spinner_account_view, parent, false);
        	holder = new ViewHolder();
        	holder.txtUserAccount = (TextView) convertView.findViewById(R.id.user_account);
        	holder.txtUserAccountSummary = (TextView) convertView.findViewById(R.id.user_account_summary);
            convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) convertView.getTag();
        }

            HashMap<String, String> account = userAccounts.get(position);
            // Two-line mode puts the account name on the first line and the number on the second.
            if(diplayAccountInfoOnTwoLines) {
                holder.txtUserAccountSummary.setVisibility(View.VISIBLE);
                holder.txtUserAccount.setTypeface(typefaceLight);
                holder.txtUserAccountSummary.setTypeface(typefaceLight);

                holder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));
                // Each map must contain the type key, since equals is called on its value; a
                // missing type throws here.
                if ( account.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS") || account.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
                    holder.txtUserAccount.setText(account.get(User.ACC_NAME_KEY));
                    holder.txtUserAccountSummary.setText(account.get(User.ACC_NUM_KEY));
                } else {
                    holder.txtUserAccount.setText(account.get(User.ACC_NAME_KEY));
                    holder.txtUserAccountSummary.setText(Utils.maskAccountNumber(account.get(User.ACC_NUM_KEY)));
                }
            }
            else {
                // One-line mode hides the second line. Points and card accounts show their name,
                // while others show "TO   " followed by the masked number.
                holder.txtUserAccountSummary.setVisibility(View.GONE);
                    holder.txtUserAccount.setTypeface(typefaceLight);
                    holder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));
                    if (account.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS") || account.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
                        holder.txtUserAccount.setText(account.get(User.ACC_NAME_KEY));
                    } else {
                        holder.txtUserAccount.setText("TO   " + Utils.maskAccountNumber(account.get(User.ACC_NUM_KEY)));
                    }
            }


        return convertView;
	}
	
	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {

		DropdownViewHolder dropdownViewHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.user_account_layout, parent, false);
			dropdownViewHolder = new DropdownViewHolder();
			dropdownViewHolder.txtAccName = (TextView) convertView.findViewById(R.id.title);
			dropdownViewHolder.txtAccNum = (TextView) convertView.findViewById(R.id.summary);
			dropdownViewHolder.chkAccount = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(dropdownViewHolder);
		}else{
			dropdownViewHolder = (DropdownViewHolder) convertView.getTag();
		}

		HashMap<String, String> account = userAccounts.get(position);
		dropdownViewHolder.txtAccName.setTypeface(typefaceRegular);
		dropdownViewHolder.txtAccNum.setTypeface(typefaceLight);
		 // The name is upper-cased here, so each map must also contain the name key.
		 dropdownViewHolder.txtAccName.setText(account.get(User.ACC_NAME_KEY).toUpperCase());

		if(account.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS") || account.get(User.ACC_TYPE_KEY).equals("CARDNUM")){
            dropdownViewHolder.txtAccNum.setVisibility(View.VISIBLE);
            dropdownViewHolder.txtAccNum.setText(account.get(User.ACC_NUM_KEY));
		}else{
            dropdownViewHolder.txtAccNum.setVisibility(View.VISIBLE);
			dropdownViewHolder.txtAccNum.setText(Utils.maskAccountNumber(account.get(User.ACC_NUM_KEY)));
		}

          // For every account type the title view ends up with the masked number and the summary
          // view is hidden.
          dropdownViewHolder.txtAccName.setText(Utils.maskAccountNumber(account.get(User.ACC_NUM_KEY)));
            dropdownViewHolder.txtAccNum.setVisibility(View.GONE);
		// Each branch sets the check state explicitly, because a recycled row would otherwise keep
		// the tick from the account it showed before.
		if(account.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))){
			dropdownViewHolder.chkAccount.setChecked(true);
		}else{
			dropdownViewHolder.chkAccount.setChecked(false);
		}
		
		// The checkbox only shows state; making it and the row non-focusable and non-clickable
		// leaves taps to the spinner's own selection handling.
		dropdownViewHolder.chkAccount.setFocusable(false);
		dropdownViewHolder.chkAccount.setClickable(false);
		convertView.setFocusable(false);
		
		return convertView;
	}
	
	/**
	 * Caches the two text views of the closed-spinner layout so getView avoids repeated
	 * findViewById calls.
	 */
	private class ViewHolder {
		TextView txtUserAccount, txtUserAccountSummary;
	}
	
	/**
	 * Caches the title, summary and checkbox of a dropdown row, kept separate from ViewHolder
	 * because that row uses a different layout.
	 */
	private class DropdownViewHolder {
		TextView txtAccName, txtAccNum;
		CheckBox chkAccount;
	}
}
