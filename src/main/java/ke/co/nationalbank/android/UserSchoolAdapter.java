/*
 * List adapter that turns a list of School accounts into rows showing a logo or a coloured
 * initial, the school name, a student summary and an optional amount. It keeps the caller's list
 * reference rather than copying it, so changes the fragment makes to that list appear when the
 * list redraws. getView recycles row views through a ViewHolder stored in the view tag and rebinds
 * every field and listener on each call. Tapping a row passes the school through the static
 * SchoolFeesFragment.selectedSchool field and starts SchoolFeesActivity; tapping the options link
 * hands the school to the fragment's showUserSchoolOptions.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Stack;

public class UserSchoolAdapter extends BaseAdapter {

	protected static final long ANIM_DEFAULT_SPEED = 1000L;
	/**
	 * The empty initial list is replaced by the constructor argument.
	 */
	protected ArrayList<School> userSchools = new ArrayList<School>();
	private UserSchoolsFragment userSchoolsFragment;
	private int layoutID;
	private Typeface tf, tf2;
	protected Interpolator interpolator;
	private MyApplication app;
	private AlertDialog intentChooserDialog;
	private DecimalFormat formatter;
	/**
	 * Popped once for each row bound without a logo, so the colours cycle 3, 6, 5, 4, 7, 2, 1 in
	 * binding order. A row may change colour when it is rebound during scrolling.
	 */
	private Stack<Integer> stackCircleDrawables = new Stack<>();

	public UserSchoolAdapter(UserSchoolsFragment userSchoolsFragment, MyApplication app,
										 ArrayList<School> userSchools, DecimalFormat formatter) {
		this.userSchoolsFragment = userSchoolsFragment;
		this.userSchools = userSchools;
		this.formatter = formatter;
		this.app = app;
		this.layoutID = R.layout.user_school_item_layout;
		this.tf2 = Typeface.createFromAsset(userSchoolsFragment.getResources().getAssets(),
				"fonts/Roboto-Regular.ttf");
		this.tf = Typeface.createFromAsset(userSchoolsFragment.getResources().getAssets(),
				"fonts/Roboto-Light.ttf");
		defineInterpolator();
	}


	@Override
	public int getCount() {
		return userSchools.size();
	}

	@Override
	public Object getItem(int pos) {
		return userSchools.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids are not stable when items are removed.
		return pos;
	}

	protected void defineInterpolator() {
		interpolator = new DecelerateInterpolator();
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;

		// Inflates and looks up child views only when no recycled view is supplied; a recycled
		// view reuses the holder kept in its tag.
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(userSchoolsFragment
					.getActivity());
			view = vi.inflate(layoutID, group, false);

			holder = new ViewHolder();

			holder.imgBiller = (ImageView) view.findViewById(R.id.biller_image);
			holder.txtAmount = (TextView) view.findViewById(R.id.amount);
			holder.txtTitle = (TextView) view.findViewById(R.id.title);
			holder.txtSummary = (TextView) view.findViewById(R.id.summary);
			holder.linkOptions = (LinearLayout) view.findViewById(R.id.options_link);
			holder.txtImageAlt = (TextView) view.findViewById(R.id.school_image_alt);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.txtTitle.setTypeface(tf2);
		holder.txtSummary.setTypeface(tf);

		// Declared final so that the click listeners below capture this row's school.
		final School userSchoolAccount = userSchools.get(pos);
		if (!userSchoolAccount.getSchoolLogo().equals("") &&
				!userSchoolAccount.getSchoolLogo().equals("null")) {
			holder.imgBiller.setVisibility(ImageView.VISIBLE);
			holder.txtImageAlt.setVisibility(TextView.GONE);

			Picasso.get().load(userSchoolAccount.getSchoolLogo()).into(holder.imgBiller);
		} else {
			holder.imgBiller.setVisibility(ImageView.GONE);
			holder.txtImageAlt.setVisibility(TextView.VISIBLE);

			holder.txtImageAlt.setBackgroundResource(contactCircleDrawables());
		}

		setSchoolImageAlt(holder.txtImageAlt, userSchoolAccount.getSchoolName());

		holder.txtTitle.setText(userSchoolAccount.getSchoolName());

		// A student name of "" or "null" falls back to label, space, reg no on one line, for
		// example "Adm No 1234". Otherwise the name and reg no go on two lines.
		if (userSchoolAccount.getStudentName().equals("") || userSchoolAccount.getStudentName().equals("null"))
			holder.txtSummary.setText(
					userSchoolAccount.getSchoolAccountLabel() + " " + userSchoolAccount.getStudentRegNo());
		else
			holder.txtSummary.setText(
					userSchoolAccount.getStudentName() + "\n" + userSchoolAccount.getStudentRegNo());

		// A zero amount hides the view. Any other value is shown as the default currency, a space
		// and the formatter's output.
		if (userSchoolAccount.getAmount() != 0) {
			holder.txtAmount.setVisibility(TextView.VISIBLE);
			holder.txtAmount.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(
					userSchoolAccount.getAmount()));
		} else {
			holder.txtAmount.setVisibility(TextView.GONE);
		}
		holder.txtSummary.setLineSpacing(0, 1.3f);

		// Listeners are replaced on every bind so that a recycled row acts on its current school,
		// not on the one it first showed.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The school is handed over through this static field rather than through the
				// intent, so it must be set before startActivity.
				SchoolFeesFragment.selectedSchool = userSchoolAccount;
				Intent intent = new Intent(userSchoolsFragment.getActivity(), SchoolFeesActivity.class);
				userSchoolsFragment.getActivity().startActivity(intent);
			}
		});

		holder.linkOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				userSchoolsFragment.showUserSchoolOptions(userSchoolAccount);
			}
		});

		return view;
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

	private void setSchoolImageAlt(TextView textView, String schoolName) {
		if (schoolName != null && !schoolName.equals("")) {
			textView.setText(schoolName.substring(0, 1).toUpperCase());
		}
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView imgBiller;
		TextView txtAmount;
		TextView txtTitle;
		TextView txtSummary;
		TextView txtImageAlt;
		LinearLayout linkOptions;
	}
}
