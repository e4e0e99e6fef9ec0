/*
 * Loan and savings calculator screen: the position argument picks loan mode (0) or savings mode
 * (any other value), which sets the hints, the result captions and the products in the spinner.
 * Edits to amount, rate or period run validateAndCalculate, which parses the three fields, saves
 * them to shared preferences as one joined string and calls showLoanResults to compute and display
 * the figures. On start, initializeLoanParams reads that string back, so the last inputs and
 * results reappear. The chosen product and the current amount and duration go into static fields
 * of the loan request classes, which the apply link then opens.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class CalculatorFragment extends Fragment {

	/**
	 * Bundle key under which create stores the position and onCreate reads it back.
	 */
	public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";

	private MyApplication app;
	private static final boolean DEBUG = false;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Last parsed inputs, shared by validateAndCalculate, initializeLoanParams and calculateLoan;
	 * rate is a yearly percentage and duration is in months.
	 */
	private double amount, duration, rate;

	/**
	 * Light face, used for inputs, labels, results and the dialog summary.
	 */
	private Typeface tf;

	/**
	 * Regular face, used only for the dialog title.
	 */
	private Typeface tf2;

	/**
	 * Medium face, used for the dialog's OK and cancel views.
	 */
	private Typeface tf3;

	/**
	 * Shared by showResultDialog and MakeRequestTask; each OK handler dismisses whatever dialog
	 * this field holds at that moment.
	 */
	private AlertDialog resultDialog;

	/**
	 * calculateLoan uses the personal loan formula only for LOAN_TYPE_PERSONAL_LOAN; any other
	 * loan type ID takes the home loan formula.
	 */
	public static final int LOAN_TYPE_MORTGAGE = 1;
	public static final int LOAN_TYPE_PERSONAL_LOAN = 2;

	public static final String LOAN_TYPE_NARRATION_HOME = "Home Loan";
	public static final String LOAN_TYPE_NARRATION_PERSONAL = "Personal Loan";

	public static final String SAVINGS_TYPE_NARRATION_SAVINGS_ACCOUNT = "Savings Account";
	/**
	 * Has the same value as LOAN_TYPE_MORTGAGE, but calculateLoan does not read loanTypeID in
	 * savings mode.
	 */
	public static final int SAVINGS_TYPE_SAVINGS_ACCOUNT = 1;

	public static final String SUMMARY_MORTGAGE_CALC = "Calculate Home Loan";
	public static final String SUMMARY_PERSONAL_LOAN_CALC = "Calculate Personal Loan";

	public static final String LOAN_TYPE_NARRATION_MORTGAGE = "Home Loan";

	/**
	 * The position of this fragment, read from the fragment arguments.
	 */
	protected int fragmentPosition;

	/**
	 * Returns a new instance of this fragment for the given position.
	 */
	public static CalculatorFragment create(int position) {

		CalculatorFragment fragment = new CalculatorFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_FRAGMENT_POSITION, position);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The three result fields serve as display only: they hold captions until showLoanResults
	 * writes figures into them.
	 */
	private EditText txtAmount, txtDuration, txtRate, txtMonthlyAmount,
			txtTotalPayments, txtTotalInterest;
	/**
	 * US-locale format with ',' grouping; it formats the results and gives the separator that is
	 * stripped from the amount before parsing.
	 */
	private DecimalFormat formatter;

	private TextView txtAmountLabel, txtRateLabel, txtDurationLabel,
			txtLinkApplyNow;
	private LinearLayout linkApplyNow;
	private ApplyNowProductAdapter applyNowProductAdapter;
	private RelativeLayout spinnerHolder;
	private Spinner spinnerLoanTypes;
	/**
	 * Filled from the "amount" preference; static, so it is shared by every instance.
	 */
	public static String enterAmount = "0";
	public static String loanAmount = "";
	private String jobCategory;
	private Category category;
	protected int RECIPIENTS_LOADER_ID = 1;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	private boolean fetchedOnline = false;
	private AlertDialog loanTypesDialog;
	private ArrayList<LoanType> loanTypes = new ArrayList<LoanType>();
	private int downSampleImageWidth;

	/**
	 * Per-month repayment for loans, or per-month interest for savings.
	 */
	private double monthlyAmount;
	/**
	 * Total paid over the term for loans, or principal plus interest for savings.
	 */
	private double repaymentAmount;
	private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
	/**
	 * Overwritten by the spinner selection and by restored parameters.
	 */
	private long loanTypeID = LOAN_TYPE_PERSONAL_LOAN;
	private int position;
	/**
	 * Stays null until the spinner reports a selection.
	 */
	private String loanTypeNarration;
	private ArrayList<Product> lstProducts = new ArrayList<Product>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// fragment position will determine the kind of calculator to show
		fragmentPosition = getArguments().getInt(ARG_FRAGMENT_POSITION);
		downSampleImageWidth = CalculatorFragment.this.getResources()
				.getInteger(R.integer.down_sample_image_width_news_slider);

		// Fonts are loaded from assets once per fragment creation, before any view exists to use
		// them.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.loan_calculator_fragment, container, false);

		txtAmount = (EditText) rootView.findViewById(R.id.amount);
		txtDuration = (EditText) rootView.findViewById(R.id.duration);
		txtRate = (EditText) rootView.findViewById(R.id.rate);
		txtAmountLabel = (TextView) rootView.findViewById(R.id.amount_label);
		txtRateLabel = (TextView) rootView.findViewById(R.id.rate_label);
		txtDurationLabel = (TextView) rootView.findViewById(R.id.duration_label);

		txtAmountLabel.setVisibility(View.GONE);
		txtRateLabel.setVisibility(View.GONE);
		txtDurationLabel.setVisibility(View.GONE);

		txtMonthlyAmount = (EditText) rootView
				.findViewById(R.id.monthly_amount);
		txtTotalPayments = (EditText) rootView
				.findViewById(R.id.total_payments);
		txtTotalInterest = (EditText) rootView
				.findViewById(R.id.total_interest);

		spinnerLoanTypes = (Spinner) rootView.findViewById(R.id.spinner_loan_types);
		
		spinnerHolder = (RelativeLayout) rootView.findViewById(R.id.spinner_holder);
				
		txtLinkApplyNow = (TextView) rootView.findViewById(R.id.link_apply_label);
		linkApplyNow = (LinearLayout) rootView.findViewById(R.id.link_apply_now);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (MyApplication) getActivity().getApplication();

		settings = getActivity().getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();

		// Defaults to an empty field when nothing was saved. Because the amount watcher is only
		// attached later, setting this text triggers no formatting or calculation.
		enterAmount = settings.getString("amount", "");

		// The cast relies on getInstance returning a DecimalFormat for Locale.US.
		formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

		txtAmount.setText(enterAmount);

		// getDecimalFormatSymbols returns a copy, so the changed symbols take effect only once
		// they are set back.
		symbols.setGroupingSeparator(',');
		formatter.setDecimalFormatSymbols(symbols);

		lstProducts.clear();
		if (fragmentPosition == 0) {
			// for loans we list the personal loan and the home loan

			lstProducts.add(new Product(LOAN_TYPE_PERSONAL_LOAN, LOAN_TYPE_NARRATION_PERSONAL, "", "", "", "", ""));
			lstProducts.add(new Product(LOAN_TYPE_MORTGAGE, LOAN_TYPE_NARRATION_HOME, "", "", "", "", ""));

			txtAmount.setHint("LOAN AMOUNT");
			txtDuration.setHint("PERIOD(Months)");
			txtRate.setHint("INTEREST RATE");

			txtAmountLabel.setText("AMOUNT");
			txtRateLabel.setText("RATE");
			txtDurationLabel.setText("PERIOD");

			// Captions that stay shown until the first valid result replaces them.
			txtMonthlyAmount.setText("REPAYMENT(pm)");
			txtTotalPayments.setText("PAYMENTS OVER TERM");
			txtTotalInterest.setText("INTEREST OVER TERM");

		} else {
			// for savings we have savings account now

			lstProducts.add(new Product(SAVINGS_TYPE_SAVINGS_ACCOUNT, SAVINGS_TYPE_NARRATION_SAVINGS_ACCOUNT, "", "", "", "", ""));
			
			txtAmount.setHint("AMOUNT");
			txtDuration.setHint("PERIOD(Months)");
			txtRate.setHint("INTEREST RATE");

			txtAmountLabel.setText("AMOUNT");
			txtRateLabel.setText("RATE");
			txtDurationLabel.setText("PERIOD");

			txtMonthlyAmount.setText("INTEREST(pm)");
			txtTotalPayments.setText("TOTAL OVER TERM");
			txtTotalInterest.setText("INTEREST OVER TERM");
		}
		
		// Both modes share one adapter type over lstProducts; the listener below copies the picked
		// product's ID and title.
		applyNowProductAdapter = new ApplyNowProductAdapter(getActivity(), app, lstProducts, true, false);
		spinnerLoanTypes.setAdapter(applyNowProductAdapter);
		applyNowProductAdapter.notifyDataSetChanged();
		
		// initially, we hide this link
		linkApplyNow.setVisibility(View.GONE);

		setTextTypeFaces();

		initializeTextViews();

		// Runs before the watchers are attached, so the text restored here does not trigger
		// formatting or a second save.
		initializeLoanParams();

		setTextWatcher(txtDuration);
		setTextWatcher(txtRate);

		setAmountTextWatcher();

		// open the loan request screen for the selected loan type
		linkApplyNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the selection through static fields, which the loan request screen reads
				// when it starts.
				RequestLoanActivity.LOAN_TYPE_NARRATION = loanTypeNarration;
				RequestLoanFragment.loanTypeID = loanTypeID;

				Intent apply = new Intent(getActivity(), RequestLoanActivity.class);
				startActivity(apply);
				
			}
		});

		// Lets a tap anywhere in the holder open the spinner's dropdown.
		spinnerHolder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				spinnerLoanTypes.performClick();
				
			}
		});
		
		spinnerLoanTypes.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				Product selectedProduct = (Product)spinnerLoanTypes.getSelectedItem();
				loanTypeID = selectedProduct.getProductID();
				loanTypeNarration = selectedProduct.getTitle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		
	}

	/**
	 * Restores the inputs from the saved string, whose parts are type ID, amount, rate and
	 * duration separated by '*'. For example, "2*100000.0*12.0*12.0" gives a personal loan of
	 * 100000 at 12% over 12 months. If a part fails to parse or is missing, the exception ends the
	 * restore at that step, and fields already set keep their values.
	 */
	private void initializeLoanParams() {

		String loanParams = settings.getString("PS_LOAN_CALCULATOR_STR",
				"");

		if (!loanParams.equals("")) {

			String loansParamsArray[] = loanParams.split("\\*");

			try {

				loanTypeID = Integer.parseInt(loansParamsArray[0]);
				amount = Double.parseDouble(loansParamsArray[1]);
				rate = Double.parseDouble(loansParamsArray[2]);
				// The cast to long truncates to whole months: 12.7 becomes 12.
				duration = (long) Double.parseDouble(loansParamsArray[3]);

				// Shows two decimals without grouping, e.g. 100000 becomes "100000.00"; the
				// watcher is not attached yet, so no commas are added here.
				txtAmount.setText(String.format(Locale.US, "%.2f", amount));

				txtRate.setText(String.valueOf(rate));
				// A double prints with a decimal part, so 12 shows as "12.0".
				txtDuration.setText(String.valueOf(duration));

				txtDuration.append("");

				// Computes from the restored fields directly, without reparsing the text.
				showLoanResults();
				Log.i(">>>>", ">>>>>>>>>>>>>amt: " + amount);

			} catch (Exception e) {

			}

		} else {

			// Nothing saved, so the cursor starts in the amount field.
			txtAmount.requestFocus();

		}

	}

	private void initializeTextViews() {

		txtAmountLabel.setVisibility(View.GONE);
		txtRateLabel.setVisibility(View.GONE);
		txtDurationLabel.setVisibility(View.GONE);

	}

	private void setTextTypeFaces() {

		txtAmount.setTypeface(tf);
		txtDuration.setTypeface(tf);
		txtRate.setTypeface(tf);

		txtAmountLabel.setTypeface(tf);
		txtRateLabel.setTypeface(tf);
		txtDurationLabel.setTypeface(tf);

		txtMonthlyAmount.setTypeface(tf);
		txtTotalPayments.setTypeface(tf);
		txtTotalInterest.setTypeface(tf);
		txtLinkApplyNow.setTypeface(tf);
	}

	/**
	 * Regroups the amount while the user types. onTextChanged notes whether the text has a decimal
	 * point and whether it ends with one. afterTextChanged strips the commas, parses the number,
	 * reformats it and moves the cursor by the change in length.
	 */
	private void setAmountTextWatcher() {

		txtAmount.addTextChangedListener(new TextWatcher() {
			// Whole numbers only: "1234567" becomes "1,234,567".
			private DecimalFormat decimalFormatter = new DecimalFormat("#,###",
					new DecimalFormatSymbols(Locale.US));
			// Keeps at most two decimals.
			private DecimalFormat decimalFormatterFractionalPart = new DecimalFormat(
					"#,###.##", new DecimalFormatSymbols(Locale.US));
			private boolean hasFractionalPart = false;
			private boolean endsWithDecimal = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A trailing point is flagged so the text is left as it is; formatting "12." would
				// drop the point and the user could not type decimals.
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
				// Detached while the text is rewritten, because setText would call this watcher
				// again.
				txtAmount.removeTextChangedListener(this);
				try {
					int inilen, endlen;
					inilen = txtAmount.getText().length();

					// Removes the grouping commas, so "1,234.5" becomes "1234.5".
					String v = s.toString().replace(
							String.valueOf(decimalFormatterFractionalPart
									.getDecimalFormatSymbols()
									.getGroupingSeparator()), "");
					// An empty or unparsable field throws ParseException, which skips the
					// reformatting; the calculation below still runs.
					Number n = decimalFormatterFractionalPart.parse(v);
					int cp = txtAmount.getSelectionStart();
					if (endsWithDecimal) {
						// do nothing
					} else {
						if (hasFractionalPart) {

							// The minimum number of decimals is the number typed, capped at 2, so
							// typed zeros survive: "1234.50" gives "1,234.50" and "1234.5" gives
							// "1,234.5". A third decimal is rounded away, so "1234.567" gives
							// "1,234.57".
							decimalFormatterFractionalPart.setMinimumFractionDigits(Math.min(2,
									v.length() - 1 - v.indexOf(decimalFormatterFractionalPart
											.getDecimalFormatSymbols().getDecimalSeparator())));
							txtAmount
									.setText(decimalFormatterFractionalPart
											.format(n));
						} else {

							txtAmount.setText(decimalFormatter.format(n));
						}
					}
					endlen = txtAmount.getText().length();
					// Moves the cursor by the growth in length: with the cursor at 4 in "1234",
					// the text becomes "1,234" and the cursor goes to 4 + 1 = 5, which stays after
					// the typed digit.
					int sel = cp + (endlen - inilen);
					if (sel > 0 && sel <= txtAmount.getText().length()) {

						txtAmount.setSelection(sel);
					} else {

						txtAmount.setSelection(txtAmount.getText().length() - 1);
					}
				} catch (NumberFormatException nfe) {
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
				} catch (ParseException e) {
					Log.i("ERROR>>>", ">>>>>>>>>>>>>>>>exception -");
				}

				// Recalculates with the new text, then reattaches the watcher so the next
				// keystroke is formatted.
				validateAndCalculate();
				txtAmount.addTextChangedListener(this);
				txtAmount.requestFocus();
			}
		});

	}

	/**
	 * Used for duration and rate. Every change recalculates, with the watcher detached during the
	 * call, and the Done action hides the keyboard.
	 */
	private void setTextWatcher(final EditText editText) {

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				editText.removeTextChangedListener(this);

				validateAndCalculate();

				editText.addTextChangedListener(this);
				editText.requestFocus();

			}
		});

		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only Done is consumed; other actions return false and get the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();

					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Hiding needs the focused view's window token, so nothing happens when no view has focus.
	 */
	private void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null) {

			mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);
			getActivity().getCurrentFocus().clearFocus();
		}

	}

	/**
	 * Acts only when all three fields are non-empty. A field that fails to parse, such as "."
	 * alone, returns early and leaves the previous results and saved string in place.
	 */
	private void validateAndCalculate() {

		String strAmount = txtAmount.getText().toString();
		String strDuration = txtDuration.getText().toString();
		String strRate = txtRate.getText().toString();

		strAmount = strAmount.toString().replace(
				String.valueOf(formatter.getDecimalFormatSymbols()
						.getGroupingSeparator()), "");
		if (!strAmount.equals("")) {

			if (!strDuration.equals("")) {
				if (!strRate.equals("")) {

					try {
						amount = Double.parseDouble(strAmount);
						duration = Double.parseDouble(strDuration);
						rate = Double.parseDouble(strRate);
					} catch (NumberFormatException e) {
						return;
					}

					// The parts are joined in the order type, amount, rate, duration, the same
					// order initializeLoanParams reads back. For example, type 2, amount 50000,
					// rate 12 and 24 months give the values "2", "50000.0", "12.0" and "24.0".
					String loan_calculator_params = loanTypeID
							+ Configs.PARAMS_SEPARATOR
							+ this.amount
							+ Configs.PARAMS_SEPARATOR
							+ this.rate
							+ Configs.PARAMS_SEPARATOR
							+ this.duration;

					editor.putString("PS_LOAN_CALCULATOR_STR",
							loan_calculator_params);
					// commit writes synchronously, so the string is stored before the results are
					// drawn.
					editor.commit();

					showLoanResults();
				}
			}
		}
	}

	/**
	 * Recomputes, hands amount and duration to the request screen, then updates the display only
	 * when both figures are non-zero and the monthly figure is a number. A zero rate makes either
	 * loan formula 0/0 = NaN, and a savings rate of zero gives 0; in both cases the previous text
	 * stays.
	 */
	private void showLoanResults() {

		calculateLoan();

		RequestLoanFragment.loanAmount = String.valueOf(this.amount);
		RequestLoanFragment.loanDuration = String.valueOf(this.duration);

		if (this.repaymentAmount != 0 && this.monthlyAmount != 0
				&& !Double.isNaN(this.monthlyAmount)) {

			String strRepaymentAmount = formatter.format(this.repaymentAmount);
			String strMonthlyAmount = formatter.format(this.monthlyAmount);
			// Interest is the total minus the principal; for savings this equals monthly interest
			// times the number of months.
			String strInterestAmount = formatter.format(this.repaymentAmount
					- this.amount);

			txtMonthlyAmount.setText("MONTHLY: " + strMonthlyAmount);
			txtTotalPayments.setText("TOTAL: " + strRepaymentAmount);
			txtTotalInterest.setText("INTEREST: " + strInterestAmount);

			// The apply link becomes visible after the first shown result and is not hidden again
			// here.
			linkApplyNow.setVisibility(View.VISIBLE);

			txtAmountLabel.setVisibility(View.GONE);
			txtRateLabel.setVisibility(View.GONE);
			txtDurationLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a dialog from a custom layout: the summary is rendered from HTML and the fonts are
	 * applied per view. The dialog is centered, does not dim what is behind it and can be
	 * dismissed by touching outside; the OK view dismisses it.
	 */
	private void showResultDialog(String title, String summary, String ok,
			String cancel) {

		final ContextThemeWrapper themedContext;

		themedContext = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				themedContext);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// A null parent is passed because the dialog supplies the window that the view goes into.
		final View dialogLayout = inflater.inflate(R.layout.dialog_view, null);

		TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogLayout
				.findViewById(R.id.summary);
		TextView txtOk = (TextView) dialogLayout.findViewById(R.id.action_ok);
		TextView txtCancel = (TextView) dialogLayout
				.findViewById(R.id.action_cancel);

		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
		txtTitle.setText(title);

		txtOk.setText(ok);
		txtCancel.setText(cancel);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtOk.setTypeface(tf3);
		txtCancel.setTypeface(tf3);

		txtSummary.setLineSpacing(0, 1.3f);

		builder.setView(dialogLayout);

		resultDialog = builder.create();

		// Window attributes are changed after create and before show.
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow()
				.getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtOk.setOnClickListener(new OnClickListener() {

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

		// Gets app again when the fragment resumes without it set.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
		}

	}

	// calculates loan parameters
	private void calculateLoan() {

		// Example loan: 100000 at 12% over 12 months gives a monthly rate of 0.01 and 1000 / (1 −
		// 1.01^−12) ≈ 8884.88 per month, for a total of about 106618.55. Savings: 100000 at 12%
		// gives 1000 per month and 112000 in total, as simple interest.
		if (fragmentPosition == 0) {

			// for loans

			double loanAmount = this.amount;
			double duration = this.duration;

			if (loanTypeID == LOAN_TYPE_PERSONAL_LOAN) {

				double rate = this.rate / 100;

				// PMT returns a negative payment, so the sign is flipped. It gives the same figure
				// as the home loan formula: 1000 × 1.126825 / (−0.126825) ≈ −8884.88.
				monthlyAmount = -1
						* (PMT((rate / 12.0), duration,
								loanAmount));
			} else {

				// home loan calculator

				double monthlyRate = this.rate / 100 / 12.0;

				// monthly pmt = (monthly_rate*PV)/(1-(1+monthly_rate)^-Term
				monthlyAmount = ((monthlyRate * loanAmount) / (1 - Math.pow(
						(1 + monthlyRate), -duration)));
			}

			repaymentAmount = monthlyAmount * this.duration;

		} else {

			// for saving accounts

			double saveAmout = this.amount;
			double duration = this.duration;

			monthlyAmount = saveAmout * this.rate / 100 / 12.0;
			repaymentAmount = saveAmout + monthlyAmount * duration;

		}
	}

	/**
	 * Payment formula with a sign: for positive i and p, (1+i)^n > 1 makes the denominator
	 * negative, so the result is negative. With i = 0 it gives 0/0 = NaN.
	 */
	private double PMT(double i, double n, double p) {
		return i * p * Math.pow((1 + i), n) / (1 - Math.pow((1 + i), n));
	}

	/**
	 * Asks the server to compute the figures, using values captured at construction. These fields
	 * shadow the fragment's own. With status 1 it stores the server's totals into the fragment and
	 * calls showLoanResults; otherwise it shows an alert with the title and message set in the
	 * background step.
	 */
	private class MakeRequestTask extends AsyncTask<Integer, Void, Boolean> {

		private int status;
		private String statusMessage;
		private String dialogTitle;
		private ProgressDialog progressDialog;
		private long loanTypeID;
		private double amount, duration, rate;

		public MakeRequestTask(long loanTypeID, double amount, double duration,
				double rate) {
			// Created in the constructor, so the task must be built while the fragment has an
			// activity.
			this.progressDialog = new ProgressDialog(getActivity());

			this.loanTypeID = loanTypeID;
			this.amount = amount;
			this.duration = duration;
			this.rate = rate;
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setMessage("Processing...");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... param) {

			try {

				JSONObject result = ServerCommunication
						.pushCalculateLoanRequest(getActivity(), loanTypeID,
								amount, duration, rate);

				status = result.getInt("STATUS");
				statusMessage = result.getString("STATUS_MESSAGE");

				// Any other status shows "Failure" with the server's message.
				if (status == 1) {

					// on success store the calculated amounts
					repaymentAmount = result.getDouble("REPAYMENTAMT");
					monthlyAmount = result.getDouble("MONTHLYAMT");

				} else {

					dialogTitle = "Failure";
				}

			} catch (Exception e) {

				// Any exception, including a missing key, sets status 4 and a generic message,
				// which mentions connectivity when the device is offline.
				status = 4;
				dialogTitle = "Failure";
				statusMessage = "An error occurred.";

				if (!Utils.isOnline(getActivity())) {

					statusMessage = "An error occurred. Kindly check your internet connection";
				}
			}

			// onPostExecute reads the status field, not this return value.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean result) {

			try {

				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (status == 1) {

					showLoanResults();

				}

				// error
				else {

					// Replaces the reference in resultDialog, so this OK button dismisses this new
					// alert.
					resultDialog = new AlertDialog.Builder(getActivity())
							.create();

					resultDialog.setTitle(dialogTitle);
					resultDialog.setMessage(statusMessage);
					resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									resultDialog.dismiss();

								}
							});
					resultDialog.show();
				}

			} catch (Exception e) {

			}
		}

	}

}
