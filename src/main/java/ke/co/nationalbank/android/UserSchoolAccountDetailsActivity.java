/*
 * Shows one school account and lets the user delete it. The account arrives through the static
 * field userSchoolAccount, which must be set before the activity starts, because onCreate reads it
 * at once through setUserSchoolAccount. The delete menu item opens a confirmation dialog, and
 * confirming runs DeleteUserSchoolAccountTask. That task calls ServerCommunication off the UI
 * thread. On success it removes the account from UserSchoolsFragment's static list, raises that
 * fragment's updateListView flag and finishes the activity; otherwise it shows an alert with the
 * failure message.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.util.Stack;

public class UserSchoolAccountDetailsActivity extends AppCompatActivity {

	private ActionBar actionBar;
	private MyApplication app;
	private Typeface tf, tf2, tf3, tfTitle;
	private TextView txtStudentRegNo, txtSchoolName, txtSchoolImgAlt, txtStudeRegLabel;
	private ImageView imgSchool;
	private AlertDialog resultDialog;
	private AlertDialog deleteDialog;
	/**
	 * Read in onCreate with no null check, so starting the activity while this is null throws a
	 * NullPointerException.
	 */
	public static School userSchoolAccount;
	private int downSampleImageWidth;
	/**
	 * Pool of circle background drawable ids. It is refilled when empty and popped
	 * last-in-first-out, so the first pop after a refill yields contact_image_circle_3. Because
	 * this activity pops only once per onCreate, the placeholder here is always
	 * contact_image_circle_3.
	 */
	private Stack<Integer> stackCircleDrawables = new Stack<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
		// this flag must be set first.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.button_color_2_darker));

		setContentView(R.layout.user_school_account_details);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("School Details");

		app = (MyApplication) getApplication();

		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		tfTitle = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

		imgSchool = (ImageView) findViewById(R.id.school_image);

		txtStudentRegNo = (TextView) findViewById(R.id.student_reg_no);
		txtSchoolImgAlt = (TextView) findViewById(R.id.school_image_alt);
		txtSchoolName = (TextView) findViewById(R.id.school_name);
		txtStudeRegLabel = (TextView) findViewById(R.id.student_reg_label);

		// Must run after the typefaces above are loaded, or null typefaces would be applied.
		initializeTextViews();

		setUserSchoolAccount();
	}

	private void initializeTextViews() {
		txtStudentRegNo.setTypeface(tf2);
		txtStudeRegLabel.setTypeface(tf);
		txtSchoolName.setTypeface(tf);
	}

	private void setUserSchoolAccount() {

		// A logo equal to "" or to the literal text "null" both count as no logo. A null reference
		// itself would throw here.
		if (!userSchoolAccount.getSchoolLogo().equals("") && !userSchoolAccount.getSchoolLogo().equals("null")) {
			imgSchool.setVisibility(ImageView.VISIBLE);
			txtSchoolImgAlt.setVisibility(TextView.GONE);
			Picasso.get().load(userSchoolAccount.getSchoolLogo()).into(imgSchool);
		} else {
			imgSchool.setVisibility(ImageView.GONE);
			txtSchoolImgAlt.setVisibility(TextView.VISIBLE);
			txtSchoolImgAlt.setBackgroundResource(contactCircleDrawables());
		}

		// The initial is set even when the logo image is shown; in that case the letter view is
		// simply hidden.
		setSchoolImageAlt(txtSchoolImgAlt, userSchoolAccount.getSchoolName());

		txtStudentRegNo.setText(userSchoolAccount.getStudentRegNo());
		txtStudeRegLabel.setText(userSchoolAccount.getSchoolAccountLabel());
		txtSchoolName.setText(userSchoolAccount.getSchoolName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_biller_account_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_delete) {
			showDeleteDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDeleteDialog() {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_view_confirmation, null);

		TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogLayout.findViewById(R.id.summary);
		TextView txtOK = (TextView) dialogLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.action_cancel);

		txtSummary.setText(
				MyApplication.getStyledTextFromHtml("Delete " + userSchoolAccount.getSchoolName() +
						" account " + userSchoolAccount.getStudentRegNo() + "?"));

		txtTitle.setText("Please confirm");
		txtOK.setText("DELETE");
		// With the cancel text hidden, the dialog is dismissed by back or by an outside touch, as
		// enabled below. The cancel listener is still attached.
		txtCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOK.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setText("CANCEL");
		txtSummary.setLineSpacing(0, 1.3f);

		builder.setView(dialogLayout);
		deleteDialog = builder.create();
		final Window dialogWindow = deleteDialog.getWindow();
		// Reads the window's current attributes, changes only the gravity and writes them back, so
		// the dialog centres without losing its other settings.
		WindowManager.LayoutParams layoutParams = deleteDialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;

		dialogWindow.setAttributes(layoutParams);
		// Remove background dimming
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);
		txtOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteDialog.dismiss();
				// An AsyncTask instance can execute only once, so each confirmation builds a new
				// task.
				new DeleteUserSchoolAccountTask().execute();
			}
		});
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();
	}

	/**
	 * Takes no real input and returns null; the outcome travels through status, statusMessage and
	 * dialogTitle. These are written in doInBackground and read in onPostExecute, which AsyncTask
	 * runs on the UI thread afterwards.
	 */
	private class DeleteUserSchoolAccountTask extends AsyncTask<Integer, Void, Boolean> {
		private ProgressDialog progressDialog;
		private String statusMessage, dialogTitle;
		private int status;

		public DeleteUserSchoolAccountTask() {
			// Built in the constructor, which runs on the UI thread where the task is created, so
			// the dialog is tied to this activity.
			progressDialog = new ProgressDialog(UserSchoolAccountDetailsActivity.this);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Deleting...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... page) {
			try {
				status = ServerCommunication.deleteUserSchoolAccount(UserSchoolAccountDetailsActivity.this,
						app, userSchoolAccount.getStudentRegNo());

				// Only a returned code of 1 counts as success; any other code gets the generic
				// failure text.
				if (status == 1) {
					statusMessage = "Deleted successfully";
					dialogTitle = "Success";
				} else {
					statusMessage = "Sorry, we experienced an error while proessing your request";
					dialogTitle = "Failure";
				}

			} catch (Exception e) {
				// Any exception sets status to 4, which is not 1, so onPostExecute takes the
				// failure branch. If the device is offline, the message below is replaced with the
				// connectivity hint.
				status = 4;
				statusMessage = "Sorry, we experienced an error while processing your request";
				dialogTitle = "Failure";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

				if (!Utils.isOnline(UserSchoolAccountDetailsActivity.this)) {
					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any exception raised while dismissing or showing dialogs here is logged and
			// swallowed.
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (status == 1) {
					// deleted successfully, close activity
					Toast toast = Toast.makeText(UserSchoolAccountDetailsActivity.this, statusMessage, Toast.LENGTH_LONG);
					toast.show();
					// Raising the flag and removing the item from the shared static list lets the
					// list screen drop the deleted account. The removal relies on
					// List.remove(Object), so it matches by School.equals.
					UserSchoolsFragment.updateListView = true;

					UserSchoolsFragment.userSchoolAccountsList.remove(userSchoolAccount);
					finish();
				} else {
					// Held in a field so that the button listener can dismiss it.
					resultDialog = new AlertDialog.Builder(UserSchoolAccountDetailsActivity.this).create();
					resultDialog.setTitle(dialogTitle);
					resultDialog.setMessage(statusMessage);
					resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							resultDialog.dismiss();
						}

					});
					resultDialog.show();
				}
			} catch (Exception e) {
				Log.e(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
			}
		}
	}

	/**
	 * Refills seven ids when empty and pops one. Successive calls on the same instance return
	 * circle 3, 6, 5, 4, 7, 2, 1, then start over.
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
	 * Shows the first character upper-cased, so "greenfield" gives "G". For a null or empty name
	 * the text view keeps whatever text it had.
	 */
	private void setSchoolImageAlt(TextView textView, String recipientName) {
		if (recipientName != null && !recipientName.equals("")) {
			textView.setText(recipientName.substring(0, 1).toUpperCase());
		}
	}
}
