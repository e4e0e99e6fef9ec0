/*
 * Shows the outcome of one transaction from static fields that callers set before starting the
 * activity, including serviceStatus, amount, serviceLabel, statusMessage, transactionID and
 * transactionCurrency. The status code picks the label, colors, icon and whether the amount shows.
 * For statuses 1, 901 and 80001 with a non-empty transactionID, a proceed button opens
 * TagTransactionActivity, and the two screens share the category, narration and service code
 * through TagTransactionFragment's static fields. If pushTagToServer is true, onResume calls
 * tagTransaction, which runs TagTransactionTask to send a TRXTAG request. On status 1 the tag
 * header updates and an analytics event is logged; on any other status a retry dialog appears.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renlelix.encryption.MCrypt;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class TransactionStatusActivity extends AppCompatActivity{
	private MyApplication app;
	private ImageView imgStatus, imgProceed, imgCancel;
	private TextView txtStatusLabel, txtStatusAmount, txtStatusSummary, txtStatusAction, txtStatusAmountSeparator, txtTagHeader;
	private RelativeLayout layoutStatus, layoutTagTransaction, layoutTagImageHolder;
	private ImageView tagImageView;
	/**
	 * serviceStatus picks the layout: 1 and 80001 show success with the amount, 70001 shows
	 * success without it, 901 shows the in-progress icon, and any other value shows failure.
	 * transactionCategoryID selects the default tag category and starts at 1.
	 */
	public static int serviceStatus, transactionCategoryID = 1;
	public static double amount;
	/**
	 * These are read in onCreate, so they must be set before the activity starts; transactionID
	 * must not be null, because it is compared with equals.
	 */
	public static String serviceLabel = "", serviceCode, statusMessage, transactionID = "";
	/**
	 * An empty value means the default currency from Utils is used; a non-empty value is used once
	 * and then reset to "".
	 */
	public static String transactionCurrency = "";
	/**
	 * The next onResume clears this flag before it submits the tag, so the tag is sent only once
	 * per setting.
	 */
	public static boolean pushTagToServer;
	private Typeface tf, tf2, tf3;
	public static String TRANSACTION_FAILED_LABEL = "FAILED";
	/**
	 * One-shot flag: onCreate clears it before wiping the stored pending-response values.
	 */
	public static boolean clearPreferences;
	public static String serviceNarration;
	private FirebaseAnalytics mFirebaseAnalytics;
	private AlertDialog resultDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int colorPrimaryDark;
		// Every status except 901 resolves to the same client default color.
		switch(serviceStatus) {
		case 1:
		case 80001:
			colorPrimaryDark = R.color.client_default_color_darker;
			break;
		case 70001:
			colorPrimaryDark = R.color.client_default_color_darker;
			break;
		case 901:
			colorPrimaryDark = R.color.theme_color_2_darker;
			break;
		default:
			colorPrimaryDark = R.color.client_default_color_darker;
		}
		int statusBarColor = R.color.nat_status_bar_color;
		
		// This flag must be added before setStatusBarColor, or the window will not draw the status
		// bar background color.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(statusBarColor));
		setContentView(R.layout.transaction_status_activity);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		app = (MyApplication) getApplication();

		layoutStatus = (RelativeLayout) findViewById(R.id.status_layout);
		imgStatus = (ImageView) findViewById(R.id.status_image);
		imgProceed = (ImageView) findViewById(R.id.proceed);
		imgCancel = (ImageView) findViewById(R.id.cancel);
		txtStatusLabel = (TextView) findViewById(R.id.status_label);
		txtStatusAmount = (TextView) findViewById(R.id.status_amount);
		txtStatusSummary = (TextView) findViewById(R.id.status_summary);
		txtStatusAction = (TextView) findViewById(R.id.status_action);
		txtStatusAmountSeparator = (TextView) findViewById(R.id.status_amount_separator);

		layoutTagTransaction = (RelativeLayout) findViewById(R.id.tag_transaction_layout);
		tagImageView = (ImageView) findViewById(R.id.tag_image);
		layoutTagImageHolder = (RelativeLayout) findViewById(R.id.tag_circle_holder);
		txtTagHeader = (TextView) findViewById(R.id.tag_header);
		// The tag header starts hidden; setTaggedCategory changes only its text and the tag icon.
		txtTagHeader.setVisibility(View.GONE);

		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

		txtStatusAmount.setTypeface(tf2);
		txtStatusLabel.setTypeface(tf2);
		txtStatusSummary.setTypeface(tf);
		txtStatusAction.setTypeface(tf);
		txtTagHeader.setTypeface(tf);

		txtStatusSummary.setLineSpacing(0, 1.4f);

		handlePostTransaction();
		if(clearPreferences){
			clearPreferences = false;
			// The flag is reset first, so a later instance wipes the preferences only if a caller
			// sets the flag again.
			resetPendingResponse();
		}
	}

	private void resetPendingResponse() {
		// Each pending-response key is overwritten with false or "" rather than removed; commit
		// writes to storage synchronously.
		SharedPreferences pref = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("GCM_SHOWTRXRESP", false);
		editor.putString("GCM_MESSAGE", "");
		editor.putString("GCM_SVCCODE", "");
		editor.putString("GCM_TRXID", "");
		editor.putString("GCM_TRXSTATUS", "");
		editor.putString("GCM_TRXAMT", "");
		editor.putString("GCM_TRXCUR", "");
		editor.commit();
	}

	/**
	 * Called only after the server returns status 1; the event carries the service code and the
	 * category name.
	 */
	private void sendTagTransactionReport(TransactionCategory taggedCategory) {
		Bundle params = new Bundle();
		params.putString("service", serviceCode);
		params.putString("expense_category", taggedCategory.getName());
		mFirebaseAnalytics.logEvent("tag_transaction", params);
	}

	private void handlePostTransaction() {
		showServiceStatusDialog(statusMessage, amount, serviceLabel);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showServiceStatusDialog(String message, double amount, String title) {
		// The US locale fixes '.' as the decimal point, and grouping uses ','; with the default
		// fraction digits, 12500.5 formats as "12,500.5".
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);

		// Stored so that showTagTransactionLayout and tagTransaction can use the message as the
		// default narration.
		serviceNarration = message;
		// Tagging is offered only for statuses 1, 901 and 80001 with a transaction ID; for
		// example, status 70001 or an empty ID hides the proceed button.
		if(serviceStatus == 1 && !transactionID.equals("")) {
			showTagTransactionLayout(true);
		}else if(serviceStatus == 901 && !transactionID.equals("")) {
			showTagTransactionLayout(true);
		}else if(serviceStatus == 80001 && !transactionID.equals("")) {
			showTagTransactionLayout(true);
		}
		else{
			showTagTransactionLayout(false);
		}
		// The three success-style cases show the upper-cased service label, and the default case
		// replaces it with TRANSACTION_FAILED_LABEL in red.
		switch(serviceStatus) {
		case 1:
			txtStatusLabel.setText(title.toUpperCase());
			txtStatusLabel.setTextColor(getResources().getColor(R.color.color_green));
			layoutStatus.setBackgroundResource(R.color.green_tint);
			imgStatus.setImageResource(R.drawable.nat_success_icon);
			txtStatusAmount.setVisibility(View.VISIBLE);
			break;
			case 80001:
			txtStatusLabel.setText(title.toUpperCase());
			txtStatusLabel.setTextColor(getResources().getColor(R.color.color_green));
			layoutStatus.setBackgroundResource(R.color.green_tint);
			imgStatus.setImageResource(R.drawable.nat_success_icon);
			txtStatusAmount.setVisibility(View.VISIBLE);
			break;
			case 70001:
			txtStatusLabel.setText(title.toUpperCase());
			txtStatusLabel.setTextColor(getResources().getColor(R.color.color_green));
			txtStatusAmount.setVisibility(View.GONE);
			layoutStatus.setBackgroundResource(R.color.green_tint);
			imgStatus.setImageResource(R.drawable.nat_success_icon);
			break;
			case 901:
			txtStatusLabel.setText(title.toUpperCase());
			txtStatusLabel.setTextColor(getResources().getColor(R.color.color_green));
			txtStatusAmount.setVisibility(View.VISIBLE);
			layoutStatus.setBackgroundResource(R.color.green_tint);
			txtStatusAmountSeparator.setBackgroundResource(R.color.green_tint);
			imgStatus.setImageResource(R.drawable.transaction_in_progress);
			break;
		default: 
			txtStatusAmount.setVisibility(View.GONE);
			txtStatusLabel.setText(TRANSACTION_FAILED_LABEL);
			txtStatusLabel.setTextColor(getResources().getColor(R.color.red_text_color));			
			layoutStatus.setBackgroundResource(R.color.red_tint);
			txtStatusAmountSeparator.setBackgroundResource(R.color.red_text_color);
			imgStatus.setImageResource(R.drawable.nat_failure_icon);
		}

		// For example, an empty currency and an amount of 1500 produce the default currency, a
		// space and "1,500".
		if(transactionCurrency.equals("")) {
			txtStatusAmount.setText(Utils.getDefaultCurrency(app) + " " + formatter.format(amount));
		}else {
			txtStatusAmount.setText(transactionCurrency + " " + formatter.format(amount));
			transactionCurrency = "";
		}

		txtStatusSummary.setText(message);

		// The action text, the status icon and the cancel icon all close the screen the same way.
		txtStatusAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeView();
			}
		});

		imgStatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeView();
			}
		});

		imgCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeView();
			}
		});
	}

	private void closeView() {
		if(serviceStatus == 1) {
			finish();
		}else {
			finish();
		}
	}

	private void showTagTransactionLayout(boolean show) {
		if(show) {
			// Seeds the shared fields the tag screen reads, which replaces any earlier selection
			// each time the status screen is built.
			TagTransactionFragment.taggedCategory = Utils.getDefaultTransactionCategory(transactionCategoryID);
			TagTransactionFragment.narration = serviceNarration;
			TagTransactionFragment.serviceCode = serviceCode;
			// Passing false makes the header read "Tag Expense" unless the status is 80001.
			setTaggedCategory(false);
			imgProceed.setVisibility(View.VISIBLE);

			imgProceed.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TransactionStatusActivity.this, TagTransactionActivity.class);
					startActivity(intent);
				}
			});
		}else {
			imgProceed.setVisibility(View.GONE);
		}
	}
	
	private void setTaggedCategory(boolean shouldPlay) {
		// The header shows the category name after a successful tag or for status 80001; the icon
		// always comes from the category's alternate image.
		if(shouldPlay || serviceStatus == 80001) {
			txtTagHeader.setText(TagTransactionFragment.taggedCategory.getName());
		}else{
			txtTagHeader.setText("Tag Expense");
		}
		tagImageView.setImageResource(TagTransactionFragment.taggedCategory.getImageResourceAlt());
	}
	
	/**
	 * Falls back to the status message when no narration was entered. Nothing is sent unless there
	 * is a transaction ID and a selected category.
	 */
	public void tagTransaction() {
		if(TagTransactionFragment.narration.equals("")) {
			TagTransactionFragment.narration = serviceNarration;
		}
		
		if(!transactionID.equals("") && TagTransactionFragment.taggedCategory != null) {
			new TagTransactionTask().execute();
		}
	}
	
	/**
	 * Sends the tag off the main thread and keeps the server result in the status field rather
	 * than in the returned value.
	 */
	private class TagTransactionTask extends AsyncTask<Integer, Void, Boolean>{

		private ProgressDialog progressDialog;
		private int status;
		
		/**
		 * The progress dialog is built with the activity as its context, so it is shown over this
		 * screen.
		 */
		public TagTransactionTask() {
			progressDialog = new ProgressDialog(TransactionStatusActivity.this);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Tagging...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// The category is read when the task runs, so it reflects the selection made on
				// the tag screen.
				String categoryID = String.valueOf(TagTransactionFragment.taggedCategory.getCategoryID());
				MCrypt mCrypt = new MCrypt(app ,true);
				// The user's phone number fills three argument positions, and the account number
				// comes from the default account's ACC_NUM_KEY entry.
				JSONObject jsonObject = ServerCommunication.tagTransaction(TransactionStatusActivity.this, mCrypt, app, "TRXTAG", app.getUser_2().getPhoneID(), app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), app.getUser_2().getPhoneNumber(), app.getUser_2().getPhoneNumber(), transactionID, categoryID, TagTransactionFragment.narration, "");

				// Status 1 means the tag was saved; a missing status key throws and is handled by
				// the catch below.
				status = jsonObject.getInt("status");
				if(status != 1) {
					Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>failure while tagging");
				}
			}catch(Exception e) {
				// Any exception, whether from the network, JSON parsing or missing user data, sets
				// status 4 so that onPostExecute shows the retry dialog.
				status = 4;
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed only if it is still showing, because dismissing it
				// otherwise could fail after a configuration change.
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				if(status == 1) {
					setTaggedCategory(true);
					Toast.makeText(TransactionStatusActivity.this, "Changes saved successfully", Toast.LENGTH_LONG).show();
					// For status 80001 with a selected account activity, the expense tracker and
					// account list are marked for reload, and the selected entry takes the new
					// category so both views match the server.
					if(serviceStatus == 80001 && AccountActivityListFragment.selectedAccountActivity != null) {
						ExpenseTrackerFragment.reloadOnResume = true;
						AccountActivityListFragment.updateListView = true;
						AccountActivityListFragment.selectedAccountActivity.setCategoryID(TagTransactionFragment.taggedCategory.getCategoryID());
					}
					sendTagTransactionReport(TagTransactionFragment.taggedCategory);
				}else {
					showFailedToTagResultDialog();
				}
			}catch(Exception ex) {
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
			}
		}	
	}

	/**
	 * Builds a retry dialog; its message adds an internet hint when Utils.isOnline reports no
	 * connection.
	 */
	private void showFailedToTagResultDialog() {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_view_results, null);

		TextView dialogTitleLabel = (TextView) dialogView.findViewById(R.id.title);
		TextView dialogSummaryText = (TextView) dialogView.findViewById(R.id.summary);
		TextView actionOK = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView actionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

		String msg;
		if(!Utils.isOnline(this)) {
			msg = "An error occurred while tagging transaction. Kindly check your internet connection.";
		}else {
			msg = "An error occurred while tagging transaction.";
		}

		dialogSummaryText.setText(MyApplication.getStyledTextFromHtml(msg));
		dialogTitleLabel.setText("Sorry");
		actionOK.setText("RETRY");
		actionCancel.setText("CANCEL");

		dialogTitleLabel.setTypeface(tf2);
		dialogSummaryText.setTypeface(tf);
		actionOK.setTypeface(tf3);
		actionCancel.setTypeface(tf3);
		dialogSummaryText.setLineSpacing(0, 1.3f);
		
		alert.setView(dialogView);
		resultDialog = alert.create();
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		// Removes the dim layer so the status screen stays fully visible behind the dialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
		
		actionOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before retrying so the new progress dialog is not
				// stacked under it; tagTransaction checks the ID and category again.
				resultDialog.dismiss();
				tagTransaction();
			}
		});
		
		actionCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});
		resultDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reassigns app if it is null, because tagTransaction's task reads the user details from
		// it.
		if(app == null) {
			app = (MyApplication) getApplication();
		}
		if(pushTagToServer) {
			pushTagToServer = false;
			tagTransaction();
		}
	}
}
