/*
 * Lists a user's accounts in a spinner and ticks, in the open list, the entry whose trimmed number
 * equals the selectedMvisaAccount string given at construction. getView fills the collapsed
 * spinner_account_view row, and getDropDownView fills user_account_layout rows. Each stores a
 * holder in the view tag so recycled rows are rebound without lookups. In two-line mode, the
 * collapsed row ends with a fixed "CHANGE PRIMARY ACCOUNT" label over the masked number of the
 * chosen entry.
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

public class UserAccountsAdapterMvisa extends BaseAdapter {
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
     * Stores the caller's list reference and the selected number exactly as passed. The number is
     * not trimmed here, so it has to match a trimmed entry exactly for that row to be ticked. Both
     * fonts load from assets once.
     */
    public UserAccountsAdapterMvisa(Context context, MyApplication app, ArrayList<HashMap<String, String>> userAccounts,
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
        // Reads the shared list on every call, so the list passed in must not be null.
        return userAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return userAccounts.get(position);
    }

    @Override
    public long getItemId(int location) {
        // The position doubles as the id, so an id is tied to list order.
        return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        UserAccountsAdapterMvisa.ViewHolder viewHolder;

        // A recycled row is expected to carry a ViewHolder tag set by this branch. Otherwise, the
        // cast below fails.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.spinner_account_view, parent, false);
            viewHolder = new UserAccountsAdapterMvisa.ViewHolder();
            viewHolder.txtUserAccount = (TextView) v.findViewById(R.id.user_account);
            viewHolder.txtUserAccountSummary = (TextView) v.findViewById(R.id.user_account_summary);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAdapterMvisa.ViewHolder) convertView.getTag();
            v = convertView;
        }

        // Each map needs a type value in one-line mode, because equals is called on it.
        HashMap<String, String> hashMap = userAccounts.get(position);
        if (diplayAccountInfoOnTwoLines) {
            // Two-line mode uses the Regular font for both lines.
            viewHolder.txtUserAccountSummary.setVisibility(View.VISIBLE);
            viewHolder.txtUserAccount.setTypeface(tf2);
            viewHolder.txtUserAccountSummary.setTypeface(tf2);

            viewHolder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));

            // The name written here is replaced two lines below, so the first line shows the fixed
            // label. The summary shows the masked number in the color_white resource.
            viewHolder.txtUserAccount.setText(hashMap.get(User.ACC_NAME_KEY));
            viewHolder.txtUserAccountSummary.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));

            viewHolder.txtUserAccountSummary.setTextColor(context.getResources().getColor(R.color.color_white));
            viewHolder.txtUserAccount.setText("CHANGE PRIMARY ACCOUNT" );
        } else {
            // One-line mode hides the summary, so only the first view carries text.
            viewHolder.txtUserAccountSummary.setVisibility(View.GONE);
            viewHolder.txtUserAccount.setTypeface(tf2);
            viewHolder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));

            // Example: a "SIMBAPOINTS" or "CARDNUM" entry shows its name. Any other type shows
            // only its masked number, with no name.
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
        UserAccountsAdapterMvisa.DropdownViewHolder viewHolder;

        // Same tag-based recycling as getView, with DropdownViewHolder as the tag type.
        if (v == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.user_account_layout, parent, false);
            viewHolder = new UserAccountsAdapterMvisa.DropdownViewHolder();
            viewHolder.txtAccName = (TextView) v.findViewById(R.id.title);
            viewHolder.txtAccNum = (TextView) v.findViewById(R.id.summary);
            viewHolder.chkAccount = (CheckBox) v.findViewById(R.id.checkbox);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAdapterMvisa.DropdownViewHolder) v.getTag();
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

        // This overwrites the upper-cased name set above, so the title ends up with the masked
        // number. The next line hides the summary whatever the branches set.
        viewHolder.txtAccName.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));
        viewHolder.txtAccNum.setVisibility(View.GONE);

        // Only the entry's number is trimmed. An entry "1234 " matches a selected "1234", but a
        // selected " 1234" matches nothing. A null selection leaves every row unticked.
        if (hashMap.get(User.ACC_NUM_KEY).trim().equals(selectedMvisaAccount)) {
            viewHolder.chkAccount.setChecked(true);
        } else {
            viewHolder.chkAccount.setChecked(false);
        }

        // The checkbox is display-only. Turning off focus and clicks on it and the row lets the
        // spinner handle the tap.
        viewHolder.chkAccount.setFocusable(false);
        viewHolder.chkAccount.setClickable(false);
        v.setFocusable(false);

        return v;
    }

    /**
     * Holds the collapsed row's two text views between binds.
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
