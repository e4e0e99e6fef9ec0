/*
 * Collects a standing order's amount, day of month and duration, asks the user to confirm it, gets
 * a PIN, and sends the request on a background task before handing the result to
 * TransactionStatusActivity. Control runs from the submit button to validateRequest, then
 * showConfirmationDialog, then proceeedWithRequest. That step either reuses the PIN stored on the
 * user or opens the passcode keypad, whose Go button sends the request. The fields amount, date,
 * duration, pin and status carry values between these steps and the task. The views bound in
 * onCreateView and the typefaces loaded in onCreate must both exist before onActivityCreated
 * configures them.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

import widget.BezelImageView;

public class MkStandingOrdersFragment extends Fragment {
	private MyApplication app;

	private Category category;

	private Typeface tf;
	private Typeface tf2;

	private Typeface tf3;
	private String jobCategory;
	private boolean fetchedOnline = false;
	/**
	 * Written by the background task and read afterwards on the UI thread; 1 means the server
	 * accepted the request, and 4 is set when the call threw.
	 */
	private int status;
	private int position;

	private int profileImageWidth;
	private int downSampleImageWidth;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private int profileImageHeight;

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

	private static final boolean DEBUG = false;
	private RelativeLayout layoutDurationInfoHolder, layoutDurationHeader;
	private int amountSrc = 2;
	/**
	 * Parsed from the formatted amount text in validateRequest, then sent to the server and shown
	 * on the status screen.
	 */
	private double amount;
	private EditText txtAmount, txtDate, txtDuration;
	/**
	 * Holds the id of the chosen duration row, and 0 means nothing is chosen yet, which makes
	 * validateRequest stop with a toast.
	 */
	private int duration = 0;
	private String durationLabel = "";
	/**
	 * Day of month, parsed from txtDate only after the text is checked to be non-empty.
	 */
	private int date;
	// PassCode
	private TextView txtDurationSeparator, txtSeparator2, txtPhoneNumber, txtEnterPinLabel,
			txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5,
			txtNumber6, txtNumber7, txtNumber8, txtNumber9, txtNumber0,
			txtNumberExtras1, txtNumberExtras2, txtNumberExtras3,
			txtNumberExtras4, txtNumberExtras5, txtNumberExtras6,
			txtNumberExtras7, txtNumberExtras8, txtNumberExtras9,
			txtNumberExtras0;

	/**
	 * PIN digits, built key by key on the keypad or copied from the stored user PIN; resetPin
	 * empties it after each request.
	 */
	private String pin = "";

	private LinearLayout layoutPinHolder;
	/**
	 * Supplies one dot drawable per typed digit and is refilled when empty; resetPin does not
	 * clear it, so the sequence carries on across dialogs.
	 */
	private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
	private ImageView imgNumberDelete, imgDefaultProfile;
	private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3,
			layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7,
			layoutNumber8, layoutNumber9, layoutNumber0, layoutGo,
			layoutNumberDelete;

	private Button btnGo, btnSubmit;

	private AlertDialog confirmationDialog, profileDialog, resultDialog,
			passCodeDialog, durationsDialog;

	public static MkStandingOrdersFragment create() {
		return new MkStandingOrdersFragment();
	}

	/**
	 * Loads the three typefaces from assets here, because setTextTypeFaces and every dialog built
	 * later apply them and would otherwise get null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Resources resources = getResources();
		downSampleImageWidth = resources
				.getInteger(R.integer.down_sample_image_width_news_slider);

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	/**
	 * Only inflates the layout and binds views; configuring them waits for onActivityCreated,
	 * which first needs the application object and the user it holds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.mk_standing_order, container, false);
		layoutDurationInfoHolder = (RelativeLayout) rootView.findViewById(R.id.duration_info_holder);
		layoutDurationHeader = (RelativeLayout) rootView.findViewById(R.id.duration_header_holder);
		txtDurationSeparator = (TextView) rootView.findViewById(R.id.separator_1);
		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtDate = (EditText) rootView.findViewById(R.id.date);
		txtDuration = (EditText) rootView.findViewById(R.id.duration);
		txtUserAccountName = (TextView) rootView
				.findViewById(R.id.user_account_name);
		txtUserAccountNumber = (TextView) rootView
				.findViewById(R.id.user_account_num);
		layoutProfileAccount = (RelativeLayout) rootView
				.findViewById(R.id.profile_account_header);
		imgDefaultProfile = (ImageView) rootView
				.findViewById(R.id.default_profile_image);
		imgProfile = (BezelImageView) rootView
				.findViewById(R.id.profile_image);
		layoutProfileImage = (RelativeLayout) rootView
				.findViewById(R.id.profile_image_holder);
		txtMeLabel = (TextView) rootView.findViewById(R.id.me_label);
		btnSubmit = (Button) rootView.findViewById(R.id.submit_button);

		return rootView;
	}

	private BezelImageView imgProfile;
	private RelativeLayout layoutProfileImage, layoutProfileAccount;
	private TextView txtMeLabel, txtUserAccountName, txtUserAccountNumber;

	/**
	 * Order matters here: app and settings are set first because initializeViews reads the user
	 * from app, and the editor is kept for persistDefaultAccount.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		settings = getActivity().getSharedPreferences(
				"sampleOwnerNationalBankMeBankPrefs",
				Context.MODE_PRIVATE);
		editor = settings.edit();
		
		Resources resources = getResources();
		profileImageWidth = resources
				.getInteger(R.integer.down_sample_profile_image_width);
		profileImageHeight = resources
				.getInteger(R.integer.down_sample_profile_image_height);

		setTextTypeFaces();
		initializeViews();

		// Submitting only starts validation; nothing is sent until the confirmation dialog and PIN
		// steps have run.
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				validateRequest();
			}
		});

		setAmountTextWatcher();
	}

	/**
	 * Reformats the amount as the user types, adding grouping separators and keeping up to two
	 * fraction digits, then moves the cursor by however much the text grew or shrank.
	 */
	private void setAmountTextWatcher() {
		txtAmount.addTextChangedListener(new TextWatcher() {

			// Two formatters are used: one for whole amounts, and one whose minimum fraction
			// digits is changed on each edit to match what the user typed.
			private DecimalFormat decimalFormatter = new DecimalFormat(
					"#,###");
			private DecimalFormat decimalFormatterFractionalPart = new DecimalFormat(
					"#,###.##");
			// Both flags are set in onTextChanged, which TextWatcher calls before
			// afterTextChanged, so afterTextChanged always sees flags for the current text.
			private boolean hasFractionalPart = false;
			private boolean endsWithDecimal = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text such as "12." ends with the separator, so afterTextChanged leaves it
				// untouched; formatting it would drop the trailing separator and stop the user
				// from typing a fraction.
				if (s.toString()
						.endsWith(
								String.valueOf(decimalFormatterFractionalPart
										.getDecimalFormatSymbols()
										.getDecimalSeparator()))) {
					endsWithDecimal = true;
					hasFractionalPart = true;
				} else if (s.toString()
						.contains(
								String.valueOf(decimalFormatterFractionalPart
										.getDecimalFormatSymbols()
										.getDecimalSeparator()))) {
					hasFractionalPart = true;
					endsWithDecimal = false;
				} else {
					hasFractionalPart = false;
					endsWithDecimal = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText below would fire this watcher again and loop, so it is detached during
				// reformatting and re-attached at the end.
				txtAmount.removeTextChangedListener(this);
				try {

					int inilen, endlen;
					// Length before reformatting, compared with the length afterwards to shift the
					// cursor.
					inilen = txtAmount.getText().length();

					// Strips grouping separators so the formatter parses a plain number, e.g.
					// "1,234.5" becomes "1234.5".
					String v = s.toString().replace(
							String.valueOf(decimalFormatterFractionalPart
									.getDecimalFormatSymbols()
									.getGroupingSeparator()), "");
					// Empty text cannot be parsed and raises ParseException, which is caught below
					// and leaves the field as it is.
					Number n = decimalFormatterFractionalPart.parse(v);
					int cp = txtAmount.getSelectionStart();

					// A trailing separator means the text is left exactly as typed.
					if (endsWithDecimal == true)
						;
					else {
						// Example: "1234.5" has one fraction digit and becomes "1,234.5";
						// "1234.567" sets the minimum to 2, and the two-digit maximum rounds it to
						// "1,234.57".
						if (hasFractionalPart) {
							// Typed fraction digits, trailing zeros included, are kept up to two.
							decimalFormatterFractionalPart.setMinimumFractionDigits(Math.min(2,
									v.length() - 1 - v.indexOf(decimalFormatterFractionalPart
											.getDecimalFormatSymbols().getDecimalSeparator())));
							txtAmount
									.setText(decimalFormatterFractionalPart
											.format(n));
						} else
							txtAmount.setText(decimalFormatter.format(n));
					}

					endlen = txtAmount.getText().length();
					// Example: with the cursor at 4 in "1234", the text becomes "1,234" (length
					// 5), so the cursor moves to 5 and stays after the last digit.
					int sel = (cp + (endlen - inilen));

					// When the shifted position falls outside the text, the cursor goes before the
					// last character instead.
					if (sel > 0
							&& sel <= txtAmount.getText().length()) {

						txtAmount.setSelection(sel);
					} else {
						txtAmount.setSelection(txtAmount
								.getText().length() - 1);
					}
				} catch (NumberFormatException nfe) {
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
				} catch (ParseException e) {
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
				}
				// Outside the try block, so the watcher is re-attached even when parsing failed.
				txtAmount.addTextChangedListener(this);
			}
		});
	}

	private void setTextTypeFaces() {
		txtAmount.setTypeface(tf);
		txtDate.setTypeface(tf);
		txtDuration.setTypeface(tf2);
		btnSubmit.setTypeface(tf);
	}

	/**
	 * Fills the "From" header from the current user, then wires the header and duration fields to
	 * open their selection dialogs.
	 */
	private void initializeViews() {

		txtMeLabel.setText("Me - " + app.getUser_2().getPhoneNumber());
		txtMeLabel.setText("From");
		txtUserAccountName.setText(app.getUser_2().getName());
		txtUserAccountNumber
				.setText(app.getUser_2().getPhoneNumber());

		// An empty image URL shows the default profile image; otherwise a bitmap is built at the
		// downsampled profile size read in onActivityCreated.
		if (!app.getUser_2().getUserImageUrl().equals("")) {
			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app
					.getUser_2().getUserImageUrl(), profileImageWidth,
					profileImageHeight));
			imgProfile.setVisibility(View.VISIBLE);
			imgDefaultProfile.setVisibility(View.GONE);
		} else {
			imgProfile.setVisibility(View.GONE);
			imgDefaultProfile.setVisibility(View.VISIBLE);
		}

		// Handling the listeners
		layoutProfileAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupUserAccountsProfileDialog();
			}
		});

		layoutDurationInfoHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDurationDialog();
			}
		});

		txtDuration.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDurationDialog();
			}
		});
	}

	/**
	 * Does nothing when no view has focus; otherwise hides the soft keyboard for that view and
	 * clears its focus.
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (getActivity().getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(), 0);
			getActivity().getCurrentFocus().clearFocus();
		}
	}

	/**
	 * Static and not assigned in this class; it picks the confirmation wording and is sent with
	 * the request.
	 */
	public static int standingOrderType;

	/**
	 * Checks amount, then date, then duration, and stops at the first missing value with a toast,
	 * so at most one message shows per tap.
	 */
	private void validateRequest() {
		DecimalFormat decimalFormatterFractionalPart = new DecimalFormat(
				"#,###");
		String str_amount = txtAmount.getText().toString();

		// Only digits count here, so text that holds just a separator, such as ",", is treated as
		// no amount.
		if (str_amount.replaceAll("[^0-9]", "").equals("")) {
			Toast.makeText(getActivity(), "Please enter amount",
					Toast.LENGTH_LONG).show();
			return;
		}

		String str_date = txtDate.getText().toString();
		if (str_date.equals("")) {
			Toast.makeText(getActivity(), "Please enter the day of month",
					Toast.LENGTH_LONG).show();
			return;
		}

		date = Integer.parseInt(str_date);

		if (duration == 0) {
			Toast.makeText(getActivity(), "Please enter duration",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Turns the displayed text into a double by removing grouping separators and changing the
		// locale decimal separator to '.', e.g. "1,234.50" becomes 1234.5.
		amount = Double.parseDouble(str_amount.toString().replace(
				String.valueOf(decimalFormatterFractionalPart
						.getDecimalFormatSymbols().getGroupingSeparator()), "").replace(String.valueOf(decimalFormatterFractionalPart.getDecimalFormatSymbols().getDecimalSeparator()), "."));

		String info = "";

		// Any type other than the two checked constants gets the third wording.
		if (standingOrderType == StandingOrderUtils.STANDING_ORDER_TYPE_MPESA_TO_TARGET)
			info = "from MPESA to your target savings account";
		else if (standingOrderType == StandingOrderUtils.STANDING_ORDER_TYPE_MPESA_TO_MK)
			info = "from MPESA to your KCB M-PESA account";
		else
			info = "from KCB M-PESA account to your target savings account";

		// The amount is joined in as a double, so 1000 appears as "1000.0" and 1234.5 as "1234.5".
		showConfirmationDialog("Setup a standing order "
				+ Utils.getDefaultCurrency(app) + " " + amount + " " + info);
	}

	/**
	 * A non-empty stored PIN is reused and the keypad is skipped; otherwise the passcode dialog
	 * collects one.
	 */
	private void proceeedWithRequest() {
		if (!app.getUser_2().getPin().equals("")) {
			pin = app.getUser_2().getPin();
			makeServiceRequest();
		} else
			showPassCodeDialog();
	}

	/**
	 * The task gets the PIN at construction and keeps its own reference, so the resetPin call
	 * after it finishes does not change the value it sent.
	 */
	private void makeServiceRequest() {
		new MakeServiceRequestTask(pin).execute();
	}

	/**
	 * Shows a progress dialog, calls the server off the UI thread, then updates the UI; the
	 * outcome is passed through the fields status and statusMessage, not through the Boolean
	 * result.
	 */
	private class MakeServiceRequestTask extends
			AsyncTask<Integer, Void, Boolean> {
		/**
		 * Created when the task is constructed, which happens on the thread that calls
		 * makeServiceRequest.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(getActivity());
		private String statusMessage;
		private String dialogTitle;
		private String pin;

		public MakeServiceRequestTask(String i_pin) {
			pin = i_pin;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Processing...");
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			try {
				// Builds the request from the user's device and phone details, the PIN, and the
				// form values amount, date, duration and standingOrderType.
				JSONObject jsonObj = ServerCommunication.setupStandingOrder(
						getActivity(),
						new MCrypt(app, true),
						app,
						"MKSSO",
						app.getUser_2().getPhoneID(),
						app.getUser_2().getImsi(),
						app.getUser_2()
								.getPhoneNumber(), pin, amount, date,
						duration, standingOrderType);

				// A response without "status" or "message" throws, and the catch below handles it
				// like any other failure.
				status = jsonObj.getInt("status");
				statusMessage = jsonObj.getString("message");

				if (status != 1)
					dialogTitle = "Failure";

			} catch (Exception e) {
				status = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
				if (!Utils.isOnline(getActivity()))
					statusMessage = "An error occurred. Kindly check your internet connection";

			}
			// The return value is not used; onPostExecute reads the shared fields.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean statusActivation) {
			try {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				hideKeyboard();
				// Only a successful request saves the PIN on the user, so a PIN typed on the
				// keypad is reused next time through proceeedWithRequest.
				if (status == 1) {
					app.getUser_2().setPin(pin);
					app.startResetPinTimer();
				}

				// The fragment's PIN is cleared whatever the outcome.
				resetPin();
				showServiceStatusDialog(statusMessage, amount, "");
			} catch (Exception e) {
				Log.i(">>>", ">>>>>>>exception>>>>");
			}
		}

	}

	/**
	 * Passes the result to TransactionStatusActivity through its static fields before starting it;
	 * on success it also flags MKFragment to reload and finishes the host activity.
	 */
	private void showServiceStatusDialog(String message, double amount,
			String walletLabel) {
		TransactionStatusActivity.serviceStatus = status;
		TransactionStatusActivity.statusMessage = message;
		TransactionStatusActivity.serviceNarration = message;
		TransactionStatusActivity.transactionID = "";
		TransactionStatusActivity.serviceLabel = "REQUEST RECEIVED";
		TransactionStatusActivity.amount = amount;
		TransactionStatusActivity.serviceCode = "MKSSO";
		TransactionStatusActivity.transactionCategoryID = 1;

		startActivity(new Intent(getActivity(), TransactionStatusActivity.class));

		if (status == 1) {
			MKFragment.reloadFragment = true;
			getActivity().finish();
		}
	}

	/**
	 * Digit keys grow the PIN, delete shrinks it, and Go closes the keypad and sends the PIN as it
	 * stands at that moment.
	 */
	private void setPassCodeClickListners() {

		layoutNumber1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(1);
			}
		});
		layoutNumber2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(2);
			}
		});
		layoutNumber3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(3);
			}
		});
		layoutNumber4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(4);
			}
		});
		layoutNumber5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(5);
			}
		});
		layoutNumber6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(6);
			}
		});
		layoutNumber7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(7);
			}
		});
		layoutNumber8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(8);
			}
		});
		layoutNumber9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(9);
			}
		});
		layoutNumber0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appendNumberToPIN(0);
			}
		});
		layoutNumberDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeNumbeFromPIN();
			}
		});

		btnGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passCodeDialog.dismiss();
				makeServiceRequest();
			}
		});

	}

	/**
	 * Each digit also adds one dot view to the holder, so the holder's child count follows the PIN
	 * length.
	 */
	private void appendNumberToPIN(int number) {
		pin = pin + String.valueOf(number);
		View child = getActivity().getLayoutInflater().inflate(
				R.layout.passcode_pin_entry, layoutPinHolder, false);

		((ImageView) child.findViewById(R.id.pin_entry))
				.setImageResource(pinCircleDrawables());
		layoutPinHolder.addView(child);
	}

	/**
	 * Both steps are guarded, so delete on an empty PIN or empty holder does nothing.
	 */
	private void removeNumbeFromPIN() {
		if (pin.length() > 0)
			pin = pin.substring(0, pin.length() - 1);
		if (layoutPinHolder.getChildCount() > 0) {
			View lastView = layoutPinHolder.getChildAt(layoutPinHolder
					.getChildCount() - 1);

			ViewManager vg = (ViewManager) lastView.getParent();
			vg.removeView(lastView);
		}
	}

	/**
	 * This method shows the passcode dialog
	 * */
	private void showPassCodeDialog() {
		// Clearing first means the keypad always starts from an empty PIN; the holder is freshly
		// inflated below, so it also starts with no dots.
		resetPin();

		Resources resources = getResources();
		resources.getInteger(R.integer.down_sample_headline_image_width);
		ContextThemeWrapper styledContext = new ContextThemeWrapper(
				getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);

		View content = getActivity().getLayoutInflater().inflate(
				R.layout.passcode_layout, null);

		txtPhoneNumber = (TextView) content
				.findViewById(R.id.phone_number);
		txtEnterPinLabel = (TextView) content
				.findViewById(R.id.enter_pin_label);
		txtPhoneNumber.setLineSpacing(0.0f, 1.1f);

		layoutPinHolder = (LinearLayout) content
				.findViewById(R.id.pin_holder);

		txtNumber1 = (TextView) content
				.findViewById(R.id.number_1);

		txtNumber2 = (TextView) content
				.findViewById(R.id.number_2);

		txtNumber3 = (TextView) content
				.findViewById(R.id.number_3);

		txtNumber4 = (TextView) content
				.findViewById(R.id.number_4);

		txtNumber5 = (TextView) content
				.findViewById(R.id.number_5);

		txtNumber6 = (TextView) content
				.findViewById(R.id.number_6);

		txtNumber7 = (TextView) content
				.findViewById(R.id.number_7);

		txtNumber8 = (TextView) content
				.findViewById(R.id.number_8);

		txtNumber9 = (TextView) content
				.findViewById(R.id.number_9);

		txtNumber0 = (TextView) content
				.findViewById(R.id.number_0);

		imgNumberDelete = (ImageView) content
				.findViewById(R.id.number_delete_image);

		txtNumberExtras1 = (TextView) content
				.findViewById(R.id.number_extras_1);
		txtNumberExtras2 = (TextView) content
				.findViewById(R.id.number_extras_2);
		txtNumberExtras3 = (TextView) content
				.findViewById(R.id.number_extras_3);
		txtNumberExtras4 = (TextView) content
				.findViewById(R.id.number_extras_4);
		txtNumberExtras5 = (TextView) content
				.findViewById(R.id.number_extras_5);
		txtNumberExtras6 = (TextView) content
				.findViewById(R.id.number_extras_6);
		txtNumberExtras7 = (TextView) content
				.findViewById(R.id.number_extras_7);
		txtNumberExtras8 = (TextView) content
				.findViewById(R.id.number_extras_8);
		txtNumberExtras9 = (TextView) content
				.findViewById(R.id.number_extras_9);
		txtNumberExtras0 = (TextView) content
				.findViewById(R.id.number_extras_0);

		layoutNumber1 = (LinearLayout) content
				.findViewById(R.id.number_1_holder);
		layoutNumber2 = (LinearLayout) content
				.findViewById(R.id.number_2_holder);
		layoutNumber3 = (LinearLayout) content
				.findViewById(R.id.number_3_holder);
		layoutNumber4 = (LinearLayout) content
				.findViewById(R.id.number_4_holder);
		layoutNumber5 = (LinearLayout) content
				.findViewById(R.id.number_5_holder);
		layoutNumber6 = (LinearLayout) content
				.findViewById(R.id.number_6_holder);
		layoutNumber7 = (LinearLayout) content
				.findViewById(R.id.number_7_holder);
		layoutNumber8 = (LinearLayout) content
				.findViewById(R.id.number_8_holder);
		layoutNumber9 = (LinearLayout) content
				.findViewById(R.id.number_9_holder);

		layoutGo = (LinearLayout) content
				.findViewById(R.id.go_holder);
		layoutNumber0 = (LinearLayout) content
				.findViewById(R.id.number_0_holder);
		layoutNumberDelete = (LinearLayout) content
				.findViewById(R.id.number_delete_holder);

		btnGo = (Button) content.findViewById(R.id.go_button);

		setPassCodeViews();

		builder.setView(content);

		passCodeDialog = builder.create();
		Window window = passCodeDialog.getWindow();
		WindowManager.LayoutParams wlp = passCodeDialog.getWindow()
				.getAttributes();
		// Dims what is behind the keypad and asks for a full-screen window.
		passCodeDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		passCodeDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setAttributes(wlp);
		passCodeDialog.show();

	}

	/**
	 * Must run after showPassCodeDialog has looked up every keypad view, since it styles them and
	 * attaches the key listeners.
	 */
	private void setPassCodeViews() {
		txtNumber1.setTypeface(tf3);
		txtNumber2.setTypeface(tf3);
		txtNumber3.setTypeface(tf3);
		txtNumber4.setTypeface(tf3);
		txtNumber5.setTypeface(tf3);
		txtNumber6.setTypeface(tf3);
		txtNumber7.setTypeface(tf3);
		txtNumber8.setTypeface(tf3);
		txtNumber9.setTypeface(tf3);
		txtNumber0.setTypeface(tf3);

		txtNumberExtras1.setTypeface(tf);
		txtNumberExtras2.setTypeface(tf);
		txtNumberExtras3.setTypeface(tf);
		txtNumberExtras4.setTypeface(tf);
		txtNumberExtras5.setTypeface(tf);
		txtNumberExtras6.setTypeface(tf);
		txtNumberExtras7.setTypeface(tf);
		txtNumberExtras8.setTypeface(tf);
		txtNumberExtras9.setTypeface(tf);
		txtNumberExtras0.setTypeface(tf);
		txtPhoneNumber.setTypeface(tf);

		txtEnterPinLabel.setTypeface(tf2);
		txtEnterPinLabel.setText(Utils.getEnterPinLabel(app));

		setPassCodeClickListners();
	}

	/**
	 * @return a resource id from one of the drawables provided for pin entry
	 */
	private int pinCircleDrawables() {
		if (stackPinCircleDrawables.isEmpty()) {
			stackPinCircleDrawables.add(R.drawable.dot6);
			stackPinCircleDrawables.add(R.drawable.dot4);
			stackPinCircleDrawables.add(R.drawable.dot3);
			stackPinCircleDrawables.add(R.drawable.dot2);
			stackPinCircleDrawables.add(R.drawable.dot1);
			stackPinCircleDrawables.add(R.drawable.dot7);
		}
		int pinCircleDrawables = stackPinCircleDrawables.pop();
		return pinCircleDrawables;
	}

	/**
	 * Gets the application object again if it is missing when the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Getting the mApp instance
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}
	}

	/**
	 * This method shows the confirmation dialog for the standing order request
	 * */
	private void showConfirmationDialog(String summary_label) {

		ContextThemeWrapper styledContext = new ContextThemeWrapper(
				getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);

		View content = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_view_confirmation, null);
		TextView txtTitle = (TextView) content.findViewById(R.id.title);
		TextView txtSummary = (TextView) content
				.findViewById(R.id.summary);

		TextView txtOK = (TextView) content
				.findViewById(R.id.action_ok);

		TextView txtCancel = (TextView) content
				.findViewById(R.id.action_cancel);

		// The summary is passed through getStyledTextFromHtml before it is shown.
		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary_label));
		txtTitle.setText("Setup Standing Order");
		txtOK.setText("PROCEED");
		txtCancel.setVisibility(View.GONE);
		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOK.setTypeface(tf3);
		txtCancel.setTypeface(tf3);
		txtCancel.setVisibility(View.GONE);
		txtSummary.setLineSpacing(0.0f, 1.3f);

		builder.setView(content);

		confirmationDialog = builder.create();
		Window window = confirmationDialog.getWindow();
		WindowManager.LayoutParams wlp = confirmationDialog.getWindow()
				.getAttributes();
		wlp.gravity = Gravity.CENTER;

		window.setAttributes(wlp);
		// Unlike the keypad, this dialog leaves the screen behind undimmed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		confirmationDialog.setCancelable(true);
		confirmationDialog.setCanceledOnTouchOutside(true);

		txtOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				proceeedWithRequest();
			}
		});

		confirmationDialog.show();
	}

	/**
	 * This method is used to reload the application
	 * */
	public void reloadApplication() {
		Intent i = new Intent(getActivity(), HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	/**
	 * Lists the entries of MKFragment.mkStandingOrderPeriodsMap under a "Select Duration" header;
	 * picking a row sets duration and closes the dialog.
	 */
	private void showSelectDurationDialog() {
		Resources resources = getResources();
		resources.getInteger(R.integer.down_sample_headline_image_width);

		DurationAdapter adapter = new DurationAdapter();

		ContextThemeWrapper styledContext = new ContextThemeWrapper(
				getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);

		View content = getActivity().getLayoutInflater().inflate(
				R.layout.select_user_account, null);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.user_accounts_header, null,
				false);
		ListView lstVw = (ListView) content.findViewById(R.id.list_profile);
		// The header is added before setAdapter, which older Android versions require.
		lstVw.addHeaderView(headerView);

		lstVw.setAdapter(adapter);

		TextView txtAccountProfileSummary = (TextView) headerView
				.findViewById(R.id.user_account_profile_summary);
		txtAccountProfileSummary.setText("Select Duration");
		txtAccountProfileSummary.setTypeface(tf2);
		builder.setView(content);

		durationsDialog = builder.create();
		Window window = durationsDialog.getWindow();
		WindowManager.LayoutParams wlp = durationsDialog.getWindow()
				.getAttributes();
		wlp.gravity = Gravity.CENTER;

		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		durationsDialog.setCancelable(true);
		durationsDialog.setCanceledOnTouchOutside(true);

		durationsDialog.show();
	}

	/**
	 * Builds the same list dialog over the user's accounts, titled "Select Account"; picking a row
	 * makes it the default account.
	 */
	private void setupUserAccountsProfileDialog() {
		Resources resources = getResources();
		resources.getInteger(R.integer.down_sample_headline_image_width);

		UserAccountsAdapter adapter = new UserAccountsAdapter(getActivity(),
				app.getUser_2().getUserAccounts());

		ContextThemeWrapper styledContext = new ContextThemeWrapper(
				getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(styledContext);

		View content = getActivity().getLayoutInflater().inflate(
				R.layout.select_user_account, null);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.user_accounts_header, null,
				false);
		ListView lstVw = (ListView) content.findViewById(R.id.list_profile);
		lstVw.addHeaderView(headerView);

		lstVw.setAdapter(adapter);

		TextView txtAccountProfileSummary = (TextView) headerView
				.findViewById(R.id.user_account_profile_summary);
		txtAccountProfileSummary.setText("Select Account");
		txtAccountProfileSummary.setTypeface(tf2);
		builder.setView(content);

		profileDialog = builder.create();
		Window window = profileDialog.getWindow();
		WindowManager.LayoutParams wlp = profileDialog.getWindow()
				.getAttributes();
		wlp.gravity = Gravity.CENTER;

		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		profileDialog.setCancelable(true);
		profileDialog.setCanceledOnTouchOutside(true);

		profileDialog.show();
	}

	/**
	 * Reads the shared period entries on each call, so the list reflects their current contents
	 * whenever the dialog is built.
	 */
	private class DurationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = MKFragment.mkStandingOrderPeriodsMap.size();
			return size;
		}

		@Override
		public Object getItem(int position) {
			return MKFragment.mkStandingOrderPeriodsMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ViewGroup getViewGroup(View v, ViewGroup vg) {
			LayoutInflater inflater = LayoutInflater.from(vg.getContext());
			vg = (ViewGroup) inflater
					.inflate(R.layout.user_account_layout, null);

			return vg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater
					.from(getActivity());
			final ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.duration_item, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.txtDurationLabel = (TextView) convertView
						.findViewById(R.id.duration_label);

				viewHolder.chkDuration = (CheckBox) convertView
						.findViewById(R.id.checkbox);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final HashMap<String, String> currentDurationMap = MKFragment.mkStandingOrderPeriodsMap
					.get(position);

			final int id = Integer.parseInt(currentDurationMap
					.get(Configs.DURATION_MAP_ID_KEY));
			final String label = currentDurationMap
					.get(Configs.DURATION_MAP_LABEL_KEY);

			// Rows are recycled, so the checkbox is set on both branches; otherwise a reused row
			// could keep an old checked state.
			if (id == duration) {
				viewHolder.chkDuration.setChecked(true);
			} else {
				viewHolder.chkDuration.setChecked(false);
			}

			viewHolder.txtDurationLabel.setTypeface(tf2);
			viewHolder.txtDurationLabel.setText(label);
			convertView.setTag(viewHolder);

			// The same handler is set on the row and on its checkbox, so a tap on either selects
			// the duration and shows its label in the form.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					duration = id;
					durationLabel = label;
					txtDuration.setText(label);
					durationsDialog.dismiss();
				}
			});

			viewHolder.chkDuration.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					duration = id;
					durationLabel = label;
					txtDuration.setText(label);
					durationsDialog.dismiss();
				}
			});

			return convertView;
		}
	}

	/**
	 * This adapter populates the user accounts list
	 * */
	private class UserAccountsAdapter extends BaseAdapter {
		private Context context;
		private List<HashMap<String, String>> userAccounts = new ArrayList<HashMap<String, String>>();

		public UserAccountsAdapter(Context context,
				List<HashMap<String, String>> userAccounts) {
			this.context = context;
			this.userAccounts = userAccounts;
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
			return position;
		}

		private ViewGroup getViewGroup(View v, ViewGroup vg) {
			LayoutInflater inflater = LayoutInflater.from(vg.getContext());
			vg = (ViewGroup) inflater
					.inflate(R.layout.user_account_layout, null);

			return vg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(context);
			final AccountsViewHolder viewHolder;

			// check if the view already exists
			// if so, no need to inflate and findViewById again!
			if (convertView == null) {
				// Inflate the custom view
				convertView = inflater.inflate(R.layout.user_account_layout,
						parent, false);
				viewHolder = new AccountsViewHolder();
				viewHolder.txtAccName = (TextView) convertView
						.findViewById(R.id.user_account_name);

				viewHolder.txtAccNum = (TextView) convertView
						.findViewById(R.id.user_account_number);

				viewHolder.chkAccount = (CheckBox) convertView
						.findViewById(R.id.checkbox_account);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AccountsViewHolder) convertView.getTag();
			}

			viewHolder.txtAccName.setTypeface(tf);
			viewHolder.txtAccNum.setTypeface(tf);
			final HashMap<String, String> currentAccountMap = userAccounts
					.get(position);
			// Comparison is by ACC_NUM_KEY only, so two maps with the same number both show as
			// checked.
			if (currentAccountMap.get(User.ACC_NUM_KEY).equals(
					app.getUser_2().getDefaultAccount()
							.get(User.ACC_NUM_KEY))) {
				viewHolder.chkAccount.setChecked(true);
			} else {
				viewHolder.chkAccount.setChecked(false);
			}

			convertView.setTag(viewHolder);

			// Choosing an account updates the header, the user object and stored preferences, then
			// closes the dialog.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setDefaultAccount(currentAccountMap);

					profileDialog.dismiss();
				}
			});

			return convertView;
		}
	}

	/**
	 * This method is used to set a default user account
	 * 
	 * @param defaultAccountMap
	 */

	private void setDefaultAccount(final HashMap<String, String> defaultAccountMap) {
		txtUserAccountName.setText(defaultAccountMap
				.get(User.ACC_NAME_KEY));
		txtUserAccountNumber.setText(Utils
				.maskAccountNumber(defaultAccountMap.get(User.ACC_NUM_KEY)));

		app.getUser_2().setDefaultAccount(defaultAccountMap);

		JSONObject accountJSONObj = new JSONObject(defaultAccountMap);
		String accountInfo = accountJSONObj.toString();
		persistDefaultAccount(accountInfo);
	}

	/**
	 * Encrypts the JSON with MCrypt, hex-encodes the bytes and commits them under
	 * PS_DEFAULT_ACCOUNT; commit writes synchronously, and a failure is only logged.
	 */
	private void persistDefaultAccount(String str_jsonUserInfo) {
		try {
			MCrypt mCrypt = new MCrypt(app, true);
			String encrypted = MCrypt.bytesToHex(mCrypt
					.encrypt(str_jsonUserInfo));
			editor.putString("PS_DEFAULT_ACCOUNT", encrypted);
			editor.commit();
		} catch (Exception e) {
			Log.i(">>>>>ACC>>>>", ">>>>>>failed to persit default account");
		}
	}

	private class AccountsViewHolder {
		TextView txtAccName;
		TextView txtAccNum;
		CheckBox chkAccount;
	}

	private class ViewHolder {
		TextView txtDurationLabel;
		CheckBox chkDuration;
	}

	/**
	 * Only empties the PIN string; the dot views stay until the keypad dialog is inflated again.
	 */
	private void resetPin() {
		pin = "";
	}

}
