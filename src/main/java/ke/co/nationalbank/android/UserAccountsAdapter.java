/*
 * Feeds a spinner with user accounts, each a string map read through the User key constants.
 * getView fills the collapsed row from spinner_account_view, and getDropDownView fills each
 * open-list row from user_account_layout. Both reuse recycled rows through a holder stored in the
 * view tag, so every bind resets visibility, typeface and text. "CARDNUM" and "SIMBAPOINTS"
 * entries show their number as stored, while other types show the value from
 * Utils.maskAccountNumber.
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

public class UserAccountsAdapter extends BaseAdapter {
    protected static final long ANIM_DEFAULT_SPEED = 1000L;

    private Context context;
    private MyApplication app;
    protected int size;
    private Typeface tf2, tf;
    private boolean diplayAccountInfoOnTwoLines;
    private int textColor;
    private List<HashMap<String, String>> userAccounts = new ArrayList<HashMap<String, String>>();

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * after notifyDataSetChanged. textColor is a color resource id, resolved with
     * ContextCompat.getColor on each bind. Both fonts load from assets once here instead of once
     * per row.
     */
    public UserAccountsAdapter(Context context, MyApplication app, ArrayList<HashMap<String, String>> userAccounts, int textColor, boolean diplayAccountInfoOnTwoLines) {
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

    public UserAccountsAdapter(Context context, MyApplication app, ArrayList<HashMap<String, String>> userAccounts, int textColor) {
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
    public long getItemId(int location) {
        // The position serves as the id, so an id names the same account only while the list order
        // is unchanged.
        return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        UserAccountsAdapter.ViewHolder viewHolder;

        // With no recycled row, a new one is inflated and its holder is stored in the tag. A
        // recycled row must come from this method, because its tag is cast back to ViewHolder.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.spinner_account_view, parent, false);
            viewHolder = new UserAccountsAdapter.ViewHolder();
            viewHolder.txtUserAccount = (TextView) v.findViewById(R.id.user_account);
            viewHolder.txtUserAccountSummary = (TextView) v.findViewById(R.id.user_account_summary);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAdapter.ViewHolder) convertView.getTag();
            v = convertView;
        }

        // The raw map forces casts to String. The type value must be present, because equals is
        // called on it.
        HashMap hashMap = userAccounts.get(position);
        if (diplayAccountInfoOnTwoLines) {
            viewHolder.txtUserAccountSummary.setVisibility(View.VISIBLE);
            viewHolder.txtUserAccount.setTypeface(tf);
            viewHolder.txtUserAccountSummary.setTypeface(tf);

            viewHolder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));

            // Example: a "CARDNUM" entry shows its name above its number unchanged. Any other type
            // shows its name above the value returned by Utils.maskAccountNumber.
            if (((String)hashMap.get(User.ACC_TYPE_KEY)).equals("SIMBAPOINTS") || ((String)hashMap.get(User.ACC_TYPE_KEY)).equals("CARDNUM")) {
                viewHolder.txtUserAccount.setText((String)hashMap.get(User.ACC_NAME_KEY));
                viewHolder.txtUserAccountSummary.setText((String)hashMap.get(User.ACC_NUM_KEY));
            } else {
                viewHolder.txtUserAccount.setText(((String)hashMap.get(User.ACC_NAME_KEY)));
                viewHolder.txtUserAccountSummary.setText(Utils.maskAccountNumber(((String)hashMap.get(User.ACC_NUM_KEY))));
            }
        } else {
            // One-line mode hides the summary and puts all text into the first view.
            viewHolder.txtUserAccountSummary.setVisibility(View.GONE);
            viewHolder.txtUserAccount.setTypeface(tf);
            viewHolder.txtUserAccount.setTextColor(ContextCompat.getColor(context, textColor));

            if (((String)hashMap.get(User.ACC_TYPE_KEY)).equals("SIMBAPOINTS") || ((String)hashMap.get(User.ACC_TYPE_KEY)).equals("CARDNUM")) {
                viewHolder.txtUserAccount.setText((String)hashMap.get(User.ACC_NAME_KEY));
            } else {
                // Other types read "SOURCE", then three spaces, then the masked number, and the
                // name is left out.
                viewHolder.txtUserAccount.setText("SOURCE" + "   " + Utils.maskAccountNumber(((String)hashMap.get(User.ACC_NUM_KEY))));
            }
        }

        return v;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        UserAccountsAdapter.DropdownViewHolder viewHolder;

        // Uses the same recycling as getView, but with DropdownViewHolder, so a recycled row must
        // carry that holder type in its tag.
        if (v == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            v = mInflater.inflate(R.layout.user_account_layout, parent, false);
            viewHolder = new UserAccountsAdapter.DropdownViewHolder();
            viewHolder.txtAccName = (TextView) v.findViewById(R.id.title);
            viewHolder.txtAccNum = (TextView) v.findViewById(R.id.summary);
            viewHolder.chkAccount = (CheckBox) v.findViewById(R.id.checkbox);
            v.setTag(viewHolder);
        } else {
            viewHolder = (UserAccountsAdapter.DropdownViewHolder) v.getTag();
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

        // This replaces the upper-cased name set earlier, so the title shows the masked number.
        // The next line then hides the summary, whichever branch above filled it.
        viewHolder.txtAccName.setText(Utils.maskAccountNumber(hashMap.get(User.ACC_NUM_KEY)));
        viewHolder.txtAccNum.setVisibility(View.GONE);

        // The check mark follows an exact number match with the application's default account, so
        // getUser_2() and its getDefaultAccount() map must be non-null whenever the list opens.
        if (hashMap.get(User.ACC_NUM_KEY).equals((app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY)))) {
            viewHolder.chkAccount.setChecked(true);
        } else {
            viewHolder.chkAccount.setChecked(false);
        }

        // The checkbox only shows state. Keeping it and the row non-focusable and non-clickable
        // leaves taps to the spinner's own item selection.
        viewHolder.chkAccount.setFocusable(false);
        viewHolder.chkAccount.setClickable(false);
        v.setFocusable(false);

        return v;
    }

    /**
     * Caches the collapsed row's two text views so that rebinding skips findViewById.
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
