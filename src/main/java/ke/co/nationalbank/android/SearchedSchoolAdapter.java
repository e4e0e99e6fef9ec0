/*
 * Builds list rows from a school list that the adapter shares with its caller. Changing that list
 * in place and then calling notifyDataSetChanged refreshes the rows. Each row shows the logo
 * loaded by Picasso, or, when the logo is empty or "null", a colored circle with the name's first
 * letter. The title shows the school name and the summary shows the student details. Tapping a row
 * stores the school in SchoolFeesFragment.selectedSchool and opens SchoolFeesActivity.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Stack;

public class SearchedSchoolAdapter extends BaseAdapter {

    protected static final long ANIM_DEFAULT_SPEED = 1000;
    private Context context;
    private int layoutID, downSampleImageWidth = 300, downSampleImageHeight = 300;
    private Typeface tf, tf2;

    protected ArrayList<School> userSchools = new ArrayList<>();
    /**
     * Refilled with seven circle drawables whenever it runs empty, so the background colors cycle
     * through all seven before repeating.
     */
    private Stack<Integer> stackCircleDrawables = new Stack<Integer>();
    private DecimalFormat formatter;
    private AlertDialog intentChooserDialog;
    private MyApplication app;
    protected Interpolator interpolator;

    public SearchedSchoolAdapter(Context context, MyApplication app, ArrayList<School> userSchools, DecimalFormat formatter) {
        super();
        this.context = context;
        // The reference is kept, not copied, so later edits the caller makes to its list show up
        // after notifyDataSetChanged.
        this.userSchools = userSchools;
        this.formatter = formatter;
        this.app = app;

        layoutID = R.layout.searched_school_item_layout;

        Resources res = context.getResources();
        downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);

        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        defineInterpolator();
    }

    @Override
    public int getCount() {
        return userSchools.size();
    }

    @Override
    public Object getItem(int i) {
        return userSchools.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    protected void defineInterpolator() {
        interpolator = new DecelerateInterpolator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows look up their child views once and store them in a ViewHolder tag. Recycled
        // rows reuse the holder instead of calling findViewById again.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.imgBiller = (ImageView) convertView.findViewById(R.id.biller_image);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.txtImageAlt = (TextView) convertView.findViewById(R.id.school_image_alt);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtTitle.setTypeface(tf2);
        holder.txtSummary.setTypeface(tf);
        final School userSchoolAccount = userSchools.get(position);


        // Both branches set visibility on the image and on the letter view, so a recycled row
        // never keeps the previous school's state. Both an empty logo and the literal text "null"
        // count as no logo.
        if (userSchoolAccount.getSchoolLogo().equals("") || userSchoolAccount.getSchoolLogo().equals("null")) {
            holder.imgBiller.setVisibility(View.GONE);
            holder.txtImageAlt.setVisibility(View.VISIBLE);
            // Every bind pops a new color, so a row can change color as it scrolls back into view.
            // Items are pushed in the order 1,2,7,4,5,6,3, so pops return 3,6,5,4,7,2,1 before the
            // stack refills.
            holder.txtImageAlt.setBackgroundResource(contactCircleDrawables());
        } else {
            holder.imgBiller.setVisibility(View.VISIBLE);
            holder.txtImageAlt.setVisibility(View.GONE);
            Picasso.get().load(userSchoolAccount.getSchoolLogo()).into(holder.imgBiller);
        }
        // The letter is set even when the logo is shown; it is simply hidden in that case.
        setSchoolImageAlt(holder.txtImageAlt, userSchoolAccount.getSchoolName());

        holder.txtTitle.setText(userSchoolAccount.getSchoolName());

        // An empty or "null" student name gives a summary such as "Acc: 123". Otherwise it gives
        // "<name> - 123".
        if (userSchoolAccount.getStudentName().equals("") || userSchoolAccount.getStudentName().equals("null")) {
            holder.txtSummary.setText("Acc: " + userSchoolAccount.getStudentRegNo());
        } else {
            holder.txtSummary.setText(userSchoolAccount.getStudentName() + " - " + userSchoolAccount.getStudentRegNo());
        }

        // A new listener on every bind captures this position's school, so a recycled row always
        // acts on the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchoolFeesFragment.selectedSchool = userSchoolAccount;

                // No FLAG_ACTIVITY_NEW_TASK is added. SchoolsFragment passes its Activity as the
                // context, and starting an activity from an Activity context works without that
                // flag.
                Intent schoolFeesIntent = new Intent(context, SchoolFeesActivity.class);
                context.startActivity(schoolFeesIntent);
            }
        });


        return convertView;
    }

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

    private void setSchoolImageAlt(TextView imgAlt, String name) {
        if (name != null && !name.equals("")) {
            String alt = name;
            // Takes the first character and uppercases it, so "kenya high" becomes "K". A null or
            // empty name leaves the text as it was, which on a recycled row is the previous
            // school's letter.
            imgAlt.setText(alt.substring(0, 1).toUpperCase());
        }
    }

    private class ViewHolder {
        TextView txtTitle, txtSummary, txtImageAlt;
        ImageView imgBiller;
    }
}
