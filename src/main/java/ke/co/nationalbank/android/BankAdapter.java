/*
 * Supplies list rows for a list of Bank objects, each showing the bank name as a title plus either
 * a logo image or a coloured circle holding the name's first letter. getView reuses recycled rows
 * through a ViewHolder stored in the view's tag and picks one of three image cases for each row.
 * The circle backgrounds come from a stack that all rows share. Fonts and the downsampling sizes
 * are loaded once in the constructor from assets and integer resources.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Stack;

public class BankAdapter extends BaseAdapter {

    protected static final long ANIM_DEFAULT_SPEED = 1000L;
    protected Interpolator interpolator;
    protected ArrayList<Bank> banks = new ArrayList<Bank>();
    private Context context;
    private int layoutID;
    private Typeface tf;
    private Typeface tf2;
    private int downSampleImageWidth = 300;
    private int downSampleImageHeight = 300;
    private MyApplication app;
    private AlertDialog intentChooserDialog;

    public BankAdapter(Context context, MyApplication app, ArrayList<Bank> banks) {
        this.context = context;
        // The caller's list reference is kept, not copied, so getCount and getItem read whatever
        // that list holds at the time the list view asks.
        this.banks = banks;
        this.app = app;
        layoutID = R.layout.bank_item_layout;
        Resources resources = context.getResources();
        downSampleImageWidth = resources.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = resources.getInteger(R.integer.down_sample_headline_image_width);
        // Both typefaces are created once here rather than per row; Regular goes to titles and
        // Light to summaries in getView.
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        defineInterpolator();
    }

    @Override
    public int getCount() {
        return this.banks.size();
    }

    @Override
    public Object getItem(int position) {
        return this.banks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so a row's id changes when items are inserted or
        // removed before it.
        return position;
    }

    protected void defineInterpolator() {
        this.interpolator = new DecelerateInterpolator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        //Only inflate a new view when it is needed
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.txtImageAlt = (TextView) convertView.findViewById(R.id.image_alt);
            holder.txtSeparator = (TextView) convertView.findViewById(R.id.separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fonts are applied on every bind, so newly inflated and recycled rows end up with the
        // same styling.
        holder.txtTitle.setTypeface(tf2);
        holder.txtSummary.setTypeface(tf);

        Bank bank = banks.get(position);
        // Three cases: the first row, when it has the bank code constant checked here, shows the
        // bundled launcher icon and the separator; otherwise a URL that is non-null, non-empty and
        // not the literal text "null" is loaded into the image; otherwise the image is hidden and
        // the letter circle is shown.
        if (bank.getBankCode().equals(Bank.BANK_CODE_KCB) && position == 0) {
            holder.image.setVisibility(View.VISIBLE);
            holder.txtImageAlt.setVisibility(View.GONE);
            // Cancels any pending download aimed at this recycled ImageView, so a late result from
            // an earlier binding cannot replace the local icon.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_launcher);
            holder.txtSeparator.setVisibility(View.VISIBLE);
        } else if (bank.getImageUrl() != null && !bank.getImageUrl().equals("") && !bank.getImageUrl().equals("null")) {
            holder.image.setVisibility(View.VISIBLE);
            holder.txtImageAlt.setVisibility(View.GONE);
            // The load runs asynchronously; the separator is hidden because only the first-row
            // case shows it.
            Picasso.get().load(bank.getImageUrl()).into(holder.image);
            holder.txtSeparator.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.txtImageAlt.setVisibility(View.VISIBLE);
            // Each call pops the next drawable, so the circle colour depends on the order in which
            // rows are bound, not on the bank, and a recycled row bound again can get a different
            // colour.
            holder.txtImageAlt.setBackgroundResource(contactCircleDrawables());
            holder.txtSeparator.setVisibility(View.GONE);
        }

        // The letter is set in every case, even when the circle view is hidden, so a row that
        // later switches to the circle case has no stale letter from an earlier bank.
        setImageAlt(holder.txtImageAlt, bank.getBankName());
        holder.txtTitle.setText(bank.getBankName());

        return convertView;
    }

    /**
     * Shared by all rows and refilled with seven drawables whenever it is empty, so the colours
     * repeat every seven pops.
     */
    private Stack<Integer> stackCircleDrawables = new Stack<>();

    /**
     * Pops from the top, so after a refill the order is circle_3, circle_6, circle_5, circle_4,
     * circle_7, circle_2, circle_1, and the next call refills the stack.
     */
    private int contactCircleDrawables() {
        if (stackCircleDrawables.isEmpty()) {
            stackCircleDrawables.add(R.drawable.contact_image_circle_1);
            stackCircleDrawables.add(R.drawable.contact_image_circle_2);
            stackCircleDrawables.add(R.drawable.contact_image_circle_7);
            stackCircleDrawables.add(R.drawable.contact_image_circle_4);
            stackCircleDrawables.add(R.drawable.contact_image_circle_5);
            stackCircleDrawables.add(R.drawable.contact_image_circle_6);
            stackCircleDrawables.add(R.drawable.contact_image_circle_3);
        }

        return stackCircleDrawables.pop();
    }

    /**
     * A class that wraps up the various Views that will be used on the list, so that we do not have to
     * keep looking up each view on every getView() call.
     */
    private class ViewHolder {
        public ImageView image;
        public TextView txtTitle;
        public TextView txtSummary;
        public TextView txtImageAlt;
        public TextView txtSeparator;
    }

    /**
     * Shows the first character of the name in upper case, e.g. "abc bank" gives "A"; for a null
     * or empty name the view keeps its previous text, which on a recycled row is the letter of an
     * earlier bank.
     */
    private void setImageAlt(TextView txtView, String summary) {
        if (summary != null && !summary.equals("")) {
            txtView.setText(summary.substring(0, 1).toUpperCase());
        }
    }

}
