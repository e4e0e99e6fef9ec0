/*
 * Binds a user's account maps to a spinner whose collapsed row uses spinner_account_view_alt and
 * whose open rows use user_account_layout, with both recycled through holders kept in the view
 * tags. Names are upper-cased. "CARDNUM" and "SIMBAPOINTS" entries show their number as stored,
 * and other types show the value from Utils.maskAccountNumber. In the open list, each row shows
 * name and number in the textColor resource, and the checkbox marks the entry matching the
 * application's default account number.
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

public class UserAccountsAltAdapter extends BaseAdapter {
    protected static final long ANIM_DEFAULT_SPEED = 1000L;

    private Context context;
    private MyApplication app;
    protected int size;
    private Typeface tf2, tf;
    private boolean diplayAccountInfoOnTwoLines;
    private int textColor;
    private List<HashMap<String, String>> userAccounts = new ArrayList<HashMap<String, String>>();

    /**
     * Keeps the caller's list reference, so later changes show after notifyDataSetChanged.
     * textColor must be a color resource id, since it is passed to ContextCompat.getColor. Both
     * fonts load from assets once.
     */
    public UserAccountsAltAdapter(Context context, MyApplication app, ArrayList<HashMap<String, String>> userAccounts, int textColor, boolean diplayAccountInfoOnTwoLines) {
        super();

        this.context = context;
        this.userAccounts = userAccounts;
        this.app = app;
        this.diplayAccountInfoOnTwoLines = diplayAccountInfoOnTwoLines;
        this.textColor = textColor;

        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        if (userAccounts != null) {
            size = userAccounts.size();
        }
    }

    @Override
    public int getCount() {
        return userAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return userAccounts.get(position);
    }

    /**
     * The position is returned as the id, so an id only holds while the order is unchanged.
     */
    @Override
    public long getItemId(int location) {
        return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        UserAccountsAltAdapter.ViewHolder viewHolder;

        // Only a null convertView inflates a new row. A recycled row must carry the ViewHolder tag
        // stored here, or the cast fails.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.spinner_account_view_alt, parent, false);
            viewHolder = new UserAccountsAltAdapter.ViewHolder();
            viewHolder.txtUserAccount = (TextView) v.findViewById(R.id.user_account);
            viewHolder.txtUserAccountSummary = (TextView) v.findViewById(R.id.user_account_summary);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAltAdapter.ViewHolder) convertView.getTag();
            v = convertView;
        }

        // The raw map needs String casts, and the type value must be present for equals.
        HashMap hashMap = userAccounts.get(position);
        // Two-line mode puts the name in the Regular font over the number in the Light font. No
        // text color is set in getView, so the layout's color applies.
        if (diplayAccountInfoOnTwoLines) {
            viewHolder.txtUserAccountSummary.setVisibility(View.VISIBLE);
            viewHolder.txtUserAccount.setTypeface(tf2);
            viewHolder.txtUserAccountSummary.setTypeface(tf);

            if (((String)hashMap.get(User.ACC_TYPE_KEY)).equals("SIMBAPOINTS") || ((String)hashMap.get(User.ACC_TYPE_KEY)).equals("CARDNUM")) {
                viewHolder.txtUserAccount.setText(((String)hashMap.get(User.ACC_NAME_KEY)).toUpperCase());
                viewHolder.txtUserAccountSummary.setText((String)hashMap.get(User.ACC_NUM_KEY));
            } else {
                viewHolder.txtUserAccount.setText(((String)hashMap.get(User.ACC_NAME_KEY)).toUpperCase());
                viewHolder.txtUserAccountSummary.setText(Utils.maskAccountNumber(((String)hashMap.get(User.ACC_NUM_KEY))));
            }
        } else {
            // One-line mode hides the summary and uses the Light font for the single line.
            viewHolder.txtUserAccountSummary.setVisibility(View.GONE);
            viewHolder.txtUserAccount.setTypeface(tf);

            if (((String)hashMap.get(User.ACC_TYPE_KEY)).equals("SIMBAPOINTS") || ((String)hashMap.get(User.ACC_TYPE_KEY)).equals("CARDNUM")) {
                viewHolder.txtUserAccount.setText(((String)hashMap.get(User.ACC_NAME_KEY)).toUpperCase());
            } else {
                // Example: a type other than card or points, named "Savings", reads "SAVINGS", a
                // space, and then the masked number.
                viewHolder.txtUserAccount.setText(((String)hashMap.get(User.ACC_NAME_KEY)).toUpperCase() + " " + Utils.maskAccountNumber(((String)hashMap.get(User.ACC_NUM_KEY))));
            }
        }

        return v;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        UserAccountsAltAdapter.DropdownViewHolder viewHolder;

        // Recycled rows reuse their DropdownViewHolder tag. New rows are inflated and tagged.
        if (v == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.user_account_layout, parent, false);
            viewHolder = new UserAccountsAltAdapter.DropdownViewHolder();
            viewHolder.txtAccName = (TextView) v.findViewById(R.id.title);
            viewHolder.txtAccNum = (TextView) v.findViewById(R.id.summary);
            viewHolder.chkAccount = (CheckBox) v.findViewById(R.id.checkbox);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAltAdapter.DropdownViewHolder) v.getTag();
        }

        HashMap<String, String> hashMap = userAccounts.get(position);

        viewHolder.txtAccName.setTypeface(tf2);
        viewHolder.txtAccNum.setTypeface(tf);

        // Both lines take the textColor resource on each bind, so recycled rows never keep an
        // older color.
        viewHolder.txtAccName.setTextColor(ContextCompat.getColor(context, textColor));
        viewHolder.txtAccNum.setTextColor(ContextCompat.getColor(context, textColor));
        viewHolder.txtAccName.setText(hashMap.get(User.ACC_NAME_KEY).toUpperCase());

        // Both branches make the summary visible and differ only in whether the number is masked.
        if (hashMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS") || hashMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            viewHolder.txtAccNum.setVisibility(View.VISIBLE);
            viewHolder.txtAccNum.setText(hashMap.get(User.ACC_NUM_KEY));
        } else {
            viewHolder.txtAccNum.setVisibility(View.VISIBLE);
            viewHolder.txtAccNum.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));
        }

        // The tick follows an exact match with the default account's number, so getUser_2() and
        // getDefaultAccount() must return non-null values.
        if (hashMap.get(User.ACC_NUM_KEY).equals((app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)))) {
            viewHolder.chkAccount.setChecked(true);
        } else {
            viewHolder.chkAccount.setChecked(false);
        }

        // The checkbox only shows state. Disabling focus and clicks on it and the row leaves
        // selection to the spinner.
        viewHolder.chkAccount.setFocusable(false);
        viewHolder.chkAccount.setClickable(false);
        v.setFocusable(false);

        return v;
    }

    /**
     * Caches the collapsed row's text views between binds.
     */
    private class ViewHolder {
        TextView txtUserAccount;
        TextView txtUserAccountSummary;
    }


    private class DropdownViewHolder {
        TextView txtAccName, txtAccNum;
        CheckBox chkAccount;
    }
}
