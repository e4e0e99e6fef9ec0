/*
 * Lists a user's accounts in a spinner and ticks, in the open list, the row whose trimmed number
 * equals the selectedMvisaAccount string passed in. getView fills the collapsed row from
 * spinner_account_view, and getDropDownView fills the open rows from user_account_layout. Recycled
 * rows keep their holder in the view tag, and each bind resets text, typeface and visibility. In
 * two-line mode, the collapsed row shows a fixed "PRIMARY ACCOUNT" label above the masked number.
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

public class UserAccountsAdapterMvisaLink extends BaseAdapter {
    protected static final long ANIM_DEFAULT_SPEED = 1000L;

    private Context context;
    private MyApplication app;
    protected int size;
    private Typeface tf2, tf;
    private boolean diplayAccountInfoOnTwoLines;
    private int textColor;
    private List<HashMap<String, String>> userAccounts = new ArrayList<HashMap<String, String>>();
    private String selectedMvisaAccount;

    /**
     * Keeps the caller's list reference and the selected number untouched. The selection is
     * compared against trimmed entry numbers, so it should carry no padding. Both fonts load from
     * assets once, not per row.
     */
    public UserAccountsAdapterMvisaLink(Context context, MyApplication app, ArrayList<HashMap<String, String>> userAccounts,
                                        int textColor, boolean diplayAccountInfoOnTwoLines,String selectedMvisaAccount) {
        super();

        this.context = context;
        this.userAccounts = userAccounts;
        this.selectedMvisaAccount = selectedMvisaAccount;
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
        // Depends on the list passed to the constructor being non-null.
        return userAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return userAccounts.get(position);
    }

    @Override
    public long getItemId(int location) {
        // Uses the position as the id, so ids follow list order.
        return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        UserAccountsAdapterMvisaLink.ViewHolder viewHolder;

        // Inflates and tags a holder only when no row is recycled. A recycled row is assumed to
        // carry a ViewHolder tag from this branch.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.spinner_account_view, parent, false);
            viewHolder = new UserAccountsAdapterMvisaLink.ViewHolder();
            viewHolder.txtUserAccount = (TextView) v.findViewById(R.id.user_account);
            viewHolder.txtUserAccountSummary = (TextView) v.findViewById(R.id.user_account_summary);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAdapterMvisaLink.ViewHolder) convertView.getTag();
            v = convertView;
        }

        // In one-line mode the type value must exist, since equals is called on it.
        HashMap<String, String> hashMap = userAccounts.get(position);
        // Two-line mode sets the Regular font on both lines and makes the summary visible.
        if (diplayAccountInfoOnTwoLines) {
            viewHolder.txtUserAccountSummary.setVisibility(View.VISIBLE);
            viewHolder.txtUserAccount.setTypeface(tf2);
            viewHolder.txtUserAccountSummary.setTypeface(tf2);

            viewHolder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));

            // The name is overwritten four lines down, so the top line shows the fixed label. The
            // summary holds the masked number in the color_white resource.
            viewHolder.txtUserAccount.setText(hashMap.get(User.ACC_NAME_KEY));
            viewHolder.txtUserAccountSummary.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));

            viewHolder.txtUserAccountSummary.setTextColor(context.getResources().getColor(R.color.color_white));
            viewHolder.txtUserAccount.setText("PRIMARY ACCOUNT" );
        } else {
            // The summary is hidden, so only the first view is filled.
            viewHolder.txtUserAccountSummary.setVisibility(View.GONE);
            viewHolder.txtUserAccount.setTypeface(tf2);
            viewHolder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));

            // Example: a "CARDNUM" row shows its name. A row of any other type shows its masked
            // number and no name.
            if (hashMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS") || hashMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
                viewHolder.txtUserAccount.setText(hashMap.get(User.ACC_NAME_KEY));
            } else {
                viewHolder.txtUserAccount.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));
            }
        }

        return v;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        UserAccountsAdapterMvisaLink.DropdownViewHolder viewHolder;

        // Recycles rows the same way as getView, using DropdownViewHolder in the tag.
        if (v == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.user_account_layout, parent, false);
            viewHolder = new UserAccountsAdapterMvisaLink.DropdownViewHolder();
            viewHolder.txtAccName = (TextView) v.findViewById(R.id.title);
            viewHolder.txtAccNum = (TextView) v.findViewById(R.id.summary);
            viewHolder.chkAccount = (CheckBox) v.findViewById(R.id.checkbox);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAdapterMvisaLink.DropdownViewHolder) v.getTag();
        }

        HashMap<String, String> hashMap = userAccounts.get(position);

        viewHolder.txtAccName.setTypeface(tf2);
        viewHolder.txtAccNum.setTypeface(tf);
        viewHolder.txtAccName.setText(hashMap.get(User.ACC_NAME_KEY).toUpperCase());

        if (hashMap.get(User.ACC_TYPE_KEY).equals("SIMBAPOINTS") || hashMap.get(User.ACC_TYPE_KEY).equals("CARDNUM")) {
            viewHolder.txtAccNum.setVisibility(View.VISIBLE);
            viewHolder.txtAccNum.setText(hashMap.get(User.ACC_NUM_KEY));
        } else {
            viewHolder.txtAccNum.setVisibility(View.VISIBLE);
            viewHolder.txtAccNum.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));
        }

        // This replaces the upper-cased name set above, so the title shows the masked number. The
        // following line hides the summary regardless of the branch taken.
        viewHolder.txtAccName.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));
        viewHolder.txtAccNum.setVisibility(View.GONE);

        // Trims only the entry's number before comparing. For example, "5678 " matches a selected
        // "5678". A null selection ticks no row.
        if (hashMap.get(User.ACC_NUM_KEY).trim().equals(selectedMvisaAccount)) {
            viewHolder.chkAccount.setChecked(true);
        } else {
            viewHolder.chkAccount.setChecked(false);
        }

        // The checkbox only displays state. With focus and clicks off for it and the row, the
        // spinner handles row taps itself.
        viewHolder.chkAccount.setFocusable(false);
        viewHolder.chkAccount.setClickable(false);
        v.setFocusable(false);

        return v;
    }

    /**
     * Caches the collapsed row's views so rebinding avoids lookups.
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
