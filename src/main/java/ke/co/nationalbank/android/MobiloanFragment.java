/*
 * Shows two loan cards and routes each tap to a screen or a server call. The first card checks
 * loan status, requesting a PIN when none is cached. Its request and repay links open their own
 * activities. The second card opens the Mk module. If the customer is not yet found there, it
 * offers registration with a terms checkbox and retry. Server calls run in AsyncTasks that show a
 * progress dialog, store the reply's status and message in fields, and choose a dialog or activity
 * in onPostExecute. Views are wired only after a background refresh of the application object
 * finishes.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding both loan cards. Shared state lives in fields: pin collects digits, the static
 * status and statusMessage are written by MobiloanTask, and resultDialog holds whichever result or
 * registration dialog was built last.
 */
public class MobiloanFragment extends Fragment {

    private ImageView imgNumberDelete;
    private Typeface tf, tf3, tf2;
    /**
     * Public and static, so every instance and outside code share it. MobiloanTask sets it in
     * doInBackground and reads it in onPostExecute.
     */
    public static int status;
    public static String statusMessage;
    public static boolean showMobiloanCard;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static final boolean DEBUG = false;
    private MyApplication app;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout linkStatus1, linkStatus2;
    private TextView txtLoanTitle1, txtLoanTitle2;
    private TextView linkStatusLabel1, linkStatusLabel2;
    private LinearLayout layoutRequestLoan1, layoutRequestLoan2;
    private TextView txtRequestLoan1, txtRequestLoan2;
    private LinearLayout layoutRepayLoan1, layoutRepayLoan2;
    private TextView txtRepayLoan1, txtRepayLoan2;
    private AlertDialog resultDialog;
    public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
    public static final String MOBILOAN_CREDIT_STATUS_GOOD = "good";
    public static final String MOBILOAN_CREDIT_STATUS_BAD = "bad";
    private int position, downSampleImageWidth;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    protected int RECIPIENTS_LOADER_ID = 1;
    /**
     * Passed as the amount to the status request, the status screen and the analytics report;
     * nothing in this class assigns it, so it keeps the double default of 0.0.
     */
    private double amount, rate, duration;
    private String dialogTitle;
    private boolean fetchedOnline = false;
    private ArrayList<LoanType> loanTypes = new ArrayList<>();
    private Category category;
    private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
    /**
     * Digits typed on the keypad, or the PIN returned from PasscodeActivity or cached on the user.
     * An empty string means no PIN yet, and submitRequest then only shows a toast.
     */
    private String pin = "";
    private String jobCategory;
    /**
     * Sent unchanged as the payment method argument of every status request.
     */
    private int paymentMethod = 1;
    private AlertDialog loanTypesDialog;
    private AlertDialog passCodeDialog;
    private TextView txtNumber0, txtNumber1, txtNumber2, txtNumber3,
            txtNumber4, txtNumber5, txtNumber6, txtNumber7, txtNumber8,
            txtNumber9, txtNumberExtras0, txtNumberExtras1, txtNumberExtras2,
            txtNumberExtras3, txtNumberExtras4, txtNumberExtras5,
            txtNumberExtras6, txtNumberExtras7, txtNumberExtras8,
            txtNumberExtras9, txtPhoneNumber, txtEnterPinLabel;
    private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3,
            layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7,
            layoutNumber8, layoutNumber9, layoutGo, layoutNumber0,
            layoutNumberDelete, layoutPinHolder;
    private Button btnGo;
    /**
     * Pool of dot drawables handed out one per typed digit by pinCircleDrawables; refilled
     * whenever it runs empty.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    /**
     * Passed as the last argument of the status request; onActivityCreated leaves it equal to
     * HomeActivity.PHONE_TYPE.
     */
    int phoneType;
    public static String loanAmount, loanSummary, creditLimit, creditStatus;

    /**
     * Factory with no arguments; the fragment takes no bundle and reads everything from the
     * application object.
     */
    public static MobiloanFragment create() {
        MobiloanFragment fragment = new MobiloanFragment();
        return fragment;
    }

    /**
     * Loads the three Roboto weights once per fragment. tf is light for labels and keypad letters,
     * tf2 regular for titles, tf3 medium for digits and dialog buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Only inflates the layout and looks up the card views. Fonts and click listeners are applied
     * later by initializeViews, once InitializeFragmentTask has refreshed the application object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.mobiloan_fragment_alt, container, false);

        linkStatus1 = (RelativeLayout) rootView
                .findViewById(R.id.link_status_1);
        linkStatus2 = (RelativeLayout) rootView
                .findViewById(R.id.link_status_2);
        txtLoanTitle1 = (TextView) rootView.findViewById(R.id.title_1);
        txtLoanTitle2 = (TextView) rootView.findViewById(R.id.title_2);
        linkStatusLabel1 = (TextView) rootView
                .findViewById(R.id.link_status_label_1);
        linkStatusLabel2 = (TextView) rootView
                .findViewById(R.id.link_status_label_2);

        layoutRequestLoan1 = (LinearLayout) rootView
                .findViewById(R.id.link_request_1);
        layoutRequestLoan2 = (LinearLayout) rootView
                .findViewById(R.id.link_request_2);
        txtRequestLoan1 = (TextView) rootView.findViewById(R.id.label_request_1);
        txtRequestLoan2 = (TextView) rootView.findViewById(R.id.label_request_2);

        txtRepayLoan1 = (TextView) rootView.findViewById(R.id.label_repay_1);
        txtRepayLoan2 = (TextView) rootView.findViewById(R.id.label_repay_2);
        layoutRepayLoan1 = (LinearLayout) rootView.findViewById(R.id.link_repay_1);
        layoutRepayLoan2 = (LinearLayout) rootView.findViewById(R.id.link_repay_2);

        return rootView;
    }


    /**
     * app, analytics, settings and editor must be set before initializeFragment, because the
     * background task and every click handler read them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        initializeFragment();
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType = HomeActivity.PHONE_TYPE;
        } else {
            phoneType = 1;
        }
        // Whatever the branch above picked, phoneType ends as HomeActivity.PHONE_TYPE.
        phoneType = HomeActivity.PHONE_TYPE;
    }

    /**
     * Uses the thread pool executor, so this refresh runs alongside other AsyncTasks instead of
     * queuing behind them on the serial executor.
     */
    private void initializeFragment() {
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Applies fonts, then wires both cards. Card one needs at least one user account, and card two
     * goes through openMk. Runs on the UI thread from InitializeFragmentTask.onPostExecute.
     */
    private void initializeViews() {
        setTextViewOptions();
        linkStatus1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // A user with no accounts only gets the not-activated dialog; no request is sent.
                if (app.getUser_2().getUserAccounts().isEmpty()) {
                    Utils.showNotActivatedDialog(getActivity());
                } else {
                    // A PIN cached after an earlier successful status check is reused at once.
                    // Otherwise PasscodeActivity collects one and onActivityResult sends the
                    // request.
                    if (!app.getUser_2().getPin().equals("")) {
                        pin = app.getUser_2().getPin();
                        submitRequest();
                    } else {
                        showPassCodeDialog();
                    }
                }
            }
        });


        layoutRequestLoan1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the request screen's static client stamp before each launch, so every
                // opening starts with an empty stamp.
                RequestMobiloanFragment.clientStamp = "";
                if (app.getUser_2().getUserAccounts().isEmpty()) {
                    Utils.showNotActivatedDialog(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), RequestMobiloanActivity.class);
                    startActivity(intent);
                }
            }
        });

        layoutRepayLoan1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the request link, applied to the repay screen's static stamp.
                RepayMobiloanFragment.clientStamp = "";
                if (app.getUser_2().getUserAccounts().isEmpty()) {
                    Utils.showNotActivatedDialog(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), RepayMobiloanActivity.class);
                    startActivity(intent);
                }
            }
        });


        linkStatus2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openMk();
            }
        });


        layoutRequestLoan2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service code goes to MkServicesActivity through a static field, so it is set
                // before startActivity. The repay link below uses the same screen with a different
                // code.
                MkServicesFragment.serviceCode = "MKLRS";
                Intent intent = new Intent(getActivity(), MkServicesActivity.class);
                startActivity(intent);
            }
        });

        layoutRepayLoan2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MkServicesFragment.serviceCode = "MKLPS";
                Intent intent = new Intent(getActivity(), MkServicesActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the status request with service code MLS and the current pin. An empty pin only shows
     * a toast. passCodeDialog is null unless the in-fragment keypad dialog was built, hence the
     * null check before dismissing.
     */
    private void submitRequest() {
        if (pin.equals("")) {
            Toast.makeText(getActivity(), "Please enter pin", Toast.LENGTH_LONG).show();
        } else {
            if (passCodeDialog != null)
                passCodeDialog.dismiss();
            // Plain execute() puts MobiloanTask on the serial executor, unlike the other tasks
            // here.
            new MobiloanTask("MLS", pin)
                    .execute();
        }
    }

    /**
     * Letter spacing is in ems: titles get 0.2 em extra tracking and link labels 0.1 em.
     */
    private void setTextViewOptions() {
        txtRequestLoan1.setTypeface(tf);
        txtRepayLoan1.setTypeface(tf);
        txtRequestLoan2.setTypeface(tf);
        txtRepayLoan2.setTypeface(tf);
        linkStatusLabel1.setTypeface(tf);
        linkStatusLabel2.setTypeface(tf);
        txtLoanTitle1.setTypeface(tf2);
        txtLoanTitle2.setTypeface(tf2);


        txtLoanTitle1.setLetterSpacing(.20f);
        txtLoanTitle2.setLetterSpacing(.20f);
        txtRequestLoan1.setLetterSpacing(.1f);
        txtRepayLoan1.setLetterSpacing(.1f);
        txtRequestLoan2.setLetterSpacing(.1f);
        txtRepayLoan2.setLetterSpacing(.1f);
        linkStatusLabel1.setLetterSpacing(.1f);
        linkStatusLabel2.setLetterSpacing(.1f);
    }

    /**
     * Hands the result to TransactionStatusActivity through its static fields, so all of them are
     * set before startActivity. Service code, label and category are fixed for the status check,
     * and the transaction ID is left blank.
     */
    private void showServiceStatusDialog(int serviceStatus,
                                         String statusMessage, double amount, String narration) {
        TransactionStatusActivity.serviceStatus = serviceStatus;
        TransactionStatusActivity.statusMessage = statusMessage;
        TransactionStatusActivity.serviceNarration = statusMessage;
        TransactionStatusActivity.transactionID = "";
        TransactionStatusActivity.serviceLabel = "LOAN";
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = "MLS";
        TransactionStatusActivity.transactionCategoryID = 1;

        Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
        startActivity(intent);

    }

    /**
     * getCurrentFocus can be null when nothing has focus. The guard skips both hiding and clearing
     * in that case.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(),
                    0);
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    /**
     * Restores app if it is null when the fragment resumes, since click handlers use it directly.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (app == null)
            app = (MyApplication) getActivity().getApplication();
    }

    /**
     * Single-button notice. The description is rendered as styled HTML and Cancel is hidden. The
     * dialog is stored in the shared resultDialog field, and OK dismisses whatever that field
     * holds at click time, so only one such dialog should be open at once.
     */
    private void showResultDialog(String title, String description, String okText) {
        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_view_results, null);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);

        TextView tvColDate = (TextView) dialogView.findViewById(R.id.summary);


        TextView tvOk = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        tvColDate.setText(MyApplication.getStyledTextFromHtml(description));

        tvTitle.setText(title);

        tvOk.setText(okText);
        tvCancel.setVisibility(View.GONE);


        tvTitle.setTypeface(tf2);
        tvColDate.setTypeface(tf);
        tvOk.setTypeface(tf3);
        tvCancel.setTypeface(tf3);


        // Adds no fixed extra space and multiplies line height by 1.3.
        tvColDate.setLineSpacing(0, (float) 1.3);


        dialogBuilder.setView(dialogView);
        resultDialog = dialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // Disable dim
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();
            }
        });


        resultDialog.show();

    }

    /**
     * Each digit key appends its own digit and delete removes the last one. Go dismisses the
     * keypad dialog and submits. The views used here exist only after showPassCodeDialog_bkp has
     * bound them.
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
                submitRequest();
            }
        });
    }

    /**
     * Adds one digit to pin and one dot to the holder, so their lengths move together. Example:
     * tapping 4 then 7 gives pin "47" and two dots. No length limit is enforced here.
     */
    private void appendNumberToPIN(int number) {
        pin += String.valueOf(number);
        View pinElement = getActivity().getLayoutInflater()
                .inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinEntry = ((ImageView) pinElement
                .findViewById(R.id.pin_entry));
        imgPinEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(pinElement);
    }

    /**
     * Removes the last digit and the last dot separately. Each is guarded, so pressing delete on
     * an empty entry changes nothing. Example: "47" becomes "4".
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }
        if (layoutPinHolder.getChildCount() > 0) {
            View lastPinElement = layoutPinHolder.getChildAt(layoutPinHolder
                    .getChildCount() - 1);
            ((ViewManager) lastPinElement.getParent()).removeView(lastPinElement);
        }
    }

    /**
     * Builds a keypad dialog inside the fragment. It binds every keypad view, then calls
     * setPassCodeViews, which styles them and attaches listeners. resetPin runs first so the new
     * dialog starts with an empty pin.
     */
    @SuppressWarnings("unused")
    private void showPassCodeDialog_bkp() {
        resetPin();
        getResources()
                .getInteger(R.integer.down_sample_headline_image_width);

        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.passcode_layout, null);

        txtPhoneNumber = (TextView) dialogView
                .findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) dialogView
                .findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) dialogView
                .findViewById(R.id.pin_holder);

        txtNumber1 = (TextView) dialogView
                .findViewById(R.id.number_1);
        txtNumber2 = (TextView) dialogView
                .findViewById(R.id.number_2);
        txtNumber3 = (TextView) dialogView
                .findViewById(R.id.number_3);
        txtNumber4 = (TextView) dialogView
                .findViewById(R.id.number_4);
        txtNumber5 = (TextView) dialogView
                .findViewById(R.id.number_5);
        txtNumber6 = (TextView) dialogView
                .findViewById(R.id.number_6);
        txtNumber7 = (TextView) dialogView
                .findViewById(R.id.number_7);
        txtNumber8 = (TextView) dialogView
                .findViewById(R.id.number_8);
        txtNumber9 = (TextView) dialogView
                .findViewById(R.id.number_9);
        txtNumber0 = (TextView) dialogView
                .findViewById(R.id.number_0);

        imgNumberDelete = (ImageView) dialogView
                .findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView) dialogView
                .findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) dialogView
                .findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) dialogView
                .findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) dialogView
                .findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) dialogView
                .findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) dialogView
                .findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) dialogView
                .findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) dialogView
                .findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) dialogView
                .findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) dialogView
                .findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout) dialogView
                .findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) dialogView
                .findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) dialogView
                .findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) dialogView
                .findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) dialogView
                .findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) dialogView
                .findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) dialogView
                .findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) dialogView
                .findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) dialogView
                .findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) dialogView
                .findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) dialogView
                .findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) dialogView
                .findViewById(R.id.number_delete_holder);

        btnGo = (Button) dialogView
                .findViewById(R.id.go_button);

        // Must follow the lookups above; setPassCodeViews dereferences each of these fields.
        setPassCodeViews();

        dialogBuilder.setView(dialogView);
        passCodeDialog = dialogBuilder.create();
        // Reads the window attributes and writes the same object back after adding the dim and
        // fullscreen flags.
        WindowManager.LayoutParams lp = passCodeDialog.getWindow()
                .getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(lp);
        passCodeDialog.show();
    }

    /**
     * Styles the keypad digits medium and the letters light, sets the labels, then attaches the
     * key listeners. The header finally shows the fixed text "Check Loan Status".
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
        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());
        txtEnterPinLabel.setText("Enter Mobi PIN");
        txtPhoneNumber.setText("Check Loan Status");

        setPassCodeClickListners();

    }

    /**
     * Refills with six ids when empty and pops the last one pushed. Successive digits get dot7,
     * dot1, dot2, dot3, dot4, dot6, and the seventh digit triggers a refill and gets dot7 again.
     * resetPin does not touch the stack, so a new entry continues from where the last one stopped.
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

        return stackPinCircleDrawables.pop();
    }

    /**
     * Status 1 logs mobiloan_status with the amount as text and the default currency. Any other
     * status logs transaction_failed carrying only the service code. MobiloanTask passes 0, so the
     * value is logged as "0.0".
     */
    private void sendFirebaseAnalyticsReport(int status, double amount, String serviceCode) {
        if (status == 1) {
            Bundle params = new Bundle();
            params.putString("value", String.valueOf(amount));
            params.putString("currency", Utils.getDefaultCurrency(app));
            mFirebaseAnalytics.logEvent("mobiloan_status", params);
        } else {
            Bundle params = new Bundle();
            params.putString("service", serviceCode);
            mFirebaseAnalytics.logEvent("transaction_failed", params);
        }
    }

    // Mk Integration
    private void checkAndOpenMkModule() {
        // Thread pool executor, like the other Mk tasks, so the check does not wait behind a
        // running MobiloanTask.
        new CheckAndOpenMkModuleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerOnMk() {
        new RegisterOnMkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * commit() writes synchronously. That is acceptable because it is only called from
     * RegisterOnMkTask.doInBackground, off the UI thread.
     */
    private void persistMkRegistrationPending() {
        editor.putBoolean("PS_MK_REGISTRATION_PENDING", true);
        editor.commit();
    }

    /**
     * Registration prompt with the user's phone number. REGISTER proceeds only when the terms box
     * is ticked and then starts RegisterOnMkTask; CANCEL just closes. The checkbox text is built
     * after show() and includes a tappable terms link.
     */
    private void showRegisterOnMkDialog() {
        String dialogMessage;
        dialogMessage = "Register my mobile number " + app.getUser_2().getPhoneNumber();

        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_view_register, null);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);

        TextView tvColDate = (TextView) dialogView.findViewById(R.id.summary);


        TextView tvOk = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        final CheckBox chkTerms = (CheckBox) dialogView.findViewById(R.id.checkbox_terms);


        tvColDate.setText(MyApplication.getStyledTextFromHtml(dialogMessage));

        tvTitle.setText("Register for KCB M-PESA");

        tvOk.setText("REGISTER");
        tvCancel.setText("CANCEL");


        tvTitle.setTypeface(tf2);
        tvColDate.setTypeface(tf);
        tvOk.setTypeface(tf3);
        tvCancel.setTypeface(tf3);
        chkTerms.setTypeface(tf);


        tvColDate.setLineSpacing(0, (float) 1.3);


        dialogBuilder.setView(dialogView);
        resultDialog = dialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // Disable dim
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning early keeps the dialog open so the user can tick the box and try
                // again.
                if (!chkTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                resultDialog.dismiss();
                registerOnMk();
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();

        // Show terms and conditions
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder();
        String simpleText = "I agree to ";
        ssbuilder.append(simpleText);
        String complexText = "Terms and Conditions";
        ssbuilder.append(complexText);
        ClickableSpan ss = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link unticks the box, so opening the terms never counts as accepting
                // them.
                chkTerms.setChecked(false);
                // If no app can handle the view intent, startActivity throws; the generic catch
                // turns that into a toast.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bank.example"));
                    startActivity(browserIntent);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        };


        int ssbuilderLength = ssbuilder.length();
        int complexLength = complexText.length();
        ssbuilder.setSpan(ss, ssbuilderLength - complexLength, ssbuilderLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)), ssbuilderLength - complexLength, ssbuilderLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(ssbuilder);
        // Without LinkMovementMethod the ClickableSpan would get no taps, and the whole label
        // would only toggle the checkbox.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * After success only OK shows, and it just closes. After failure OK retries registerOnMk and
     * Cancel skips, so the user can retry any number of times.
     */
    private void showMkRegistrationResultDialog_Retry(final boolean success, String title, String dialogMessage, String okText, String cancelText) {
        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                themedContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_view, null);


        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);

        TextView tvColDate = (TextView) dialogView.findViewById(R.id.summary);


        TextView tvOk = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        tvColDate.setText(MyApplication.getStyledTextFromHtml(dialogMessage));

        tvTitle.setText(title);
        tvOk.setText(okText);
        tvCancel.setText(cancelText);


        tvTitle.setTypeface(tf2);
        tvColDate.setTypeface(tf);
        tvOk.setTypeface(tf3);
        tvCancel.setTypeface(tf3);

        if (success)
            tvCancel.setVisibility(View.GONE);


        tvColDate.setLineSpacing(0, (float) 1.3);


        dialogBuilder.setView(dialogView);
        resultDialog = dialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams layoutParams = resultDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // Disable dim
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                resultDialog.dismiss();
                if (!success) {
                    registerOnMk();
                }
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();

    }

    /**
     * Checks whether the user already exists on Mk. The result returned is always null; the
     * decision uses the task's own status and statusMessage, which hide the fragment's static
     * fields of the same names. The progress dialog is built when the task is constructed, which
     * needs getActivity() at that point.
     */
    private class CheckAndOpenMkModuleTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private int status;
        private String statusMessage;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            try {
                JSONObject serverResponse;
                MCrypt mCrypt = new MCrypt(app, true);
                String deviceID, imsi;
                deviceID = Installation.id(getActivity());
                imsi = Utils.getIMSI(getActivity(), app);

                // The user's phone number is passed for two separate parameters.
                serverResponse = ServerCommunication.checkMkCustomerExists(
                        getActivity(),
                        mCrypt,
                        app,
                        deviceID,
                        imsi,
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDialingCode());

                // A reply missing "status" or "message" throws JSONException. status then keeps
                // its default 0 and onPostExecute shows the error dialog.
                status = serverResponse.getInt("status");
                statusMessage = serverResponse.getString("message");

                if (status == 1) {
                    JSONObject customInfo = serverResponse.getJSONObject("cust_info");

                    // Takes the server's name when the user is not logged in, has an empty name,
                    // or still has the default name. Otherwise the local name is kept.
                    String customerName = ((!app.getUser_2().isUserLoggedIn()) || app.getUser_2().getName().equals("") || app.getUser_2().getName().equals(User.DEFAULT_USER_NAME))
                            ? customInfo.getString("name") : app.getUser_2().getName();

                    // The profile is saved to preferences first, then the in-memory user is marked
                    // as logged in to Mk, so the next openMk goes straight to MKActivity.
                    persistMkProfile(customerName);
                    app.getUser_2().setLoggedInMk(true);
                }
            } catch (IOException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP4>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + ex);
                statusMessage = "An error occurred during processing of your request";
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP5>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + ex);
                statusMessage = "An error occurred during processing of your request";
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP6>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + ex);
                statusMessage = "An error occurred during processing of your request";
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // 1 opens Mk and 601 prompts for registration. Anything else, including 0 left by
                // an exception, shows the message in a single-button dialog.
                if (status == 1) {
                    // User already registered on Mk, show Mk main view
                    displayMKActivity();
                } else if (status == 601) {
                    // User is not registered on Mk, prompt for registration
                    showRegisterOnMkDialog();
                } else {
                    // Other error responses
                    showResultDialog("Sorry", statusMessage, "OKAY");
                }
            } catch (Exception ex) {
            }


        }
    }

    /**
     * Saves the Mk login flag and the chosen name together with one synchronous commit; it is
     * called from the background thread.
     */
    private void persistMkProfile(String profileName) throws JSONException,
            Exception {
        editor.putBoolean("PS_USER_LOGGED_IN_MK", true);
        editor.putString("PS_USER_NAME", profileName);
        editor.commit();
    }

    /**
     * An Mk-logged-in user opens directly, a logged-in user is checked with the server first, and
     * anyone else gets the not-activated dialog.
     */
    public void openMk() {
        if (app.getUser_2().loggedInMk()) {
            displayMKActivity();
        } else if (app.getUser_2().isUserLoggedIn()) {
            checkAndOpenMkModule();
        } else {
            Utils.showNotActivatedDialog(getActivity());
        }
    }

    public void displayMKActivity() {
        Intent i = new Intent(getActivity(), MKActivity.class);
        startActivity(i);
    }

    /**
     * Registers the user's number on Mk. The arguments 2 and "MKREG" are passed as they stand, and
     * the phone number fills three parameters. Like the check task, it keeps its own status and
     * message, defaulting to 0 so any exception leads to the retry dialog.
     */
    private class RegisterOnMkTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressAlertDialog = new ProgressDialog(getActivity());
        private int status;
        private String statusMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Registering...");
            progressAlertDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            try {
                JSONObject serverResponse;
                MCrypt mCrypt = new MCrypt(app, true);
                String deviceID, imsi;
                deviceID = Installation.id(getActivity());
                imsi = Utils.getIMSI(getActivity(), app);

                serverResponse = ServerCommunication.registerOnMk(
                        getActivity(),
                        mCrypt,
                        app,
                        2,
                        "MKREG",
                        deviceID,
                        imsi,
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDialingCode());

                status = serverResponse.getInt("status");
                statusMessage = serverResponse.getString("message");

                // Only status 1 writes the pending-registration flag. Failures leave preferences
                // untouched.
                if (status == 1)
                    persistMkRegistrationPending();
            } catch (IOException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + ex);
                statusMessage = "An error occurred during processing of your request";
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + ex);
                statusMessage = "An error occurred during processing of your request";
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + ex);
                statusMessage = "An error occurred during processing of your request";
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            try {
                progressAlertDialog.dismiss();

                if (status == 1) {
                    // Registered successfully
                    showMkRegistrationResultDialog_Retry(true, "Success", statusMessage, "Okay", "");
                } else {
                    showMkRegistrationResultDialog_Retry(false, "Oops", statusMessage, "RETRY", "SKIP FOR NOW");
                }
            } catch (Exception ex) {
            }


        }
    }

    /**
     * Status request task. It copies pin and serviceCode at construction, so resetPin on the
     * fragment after submission does not change what is sent. The unqualified status and
     * statusMessage here are the fragment's static fields.
     */
    private class MobiloanTask extends AsyncTask<Integer, Void, Boolean> {
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private String pin;
        private String serviceCode;


        public MobiloanTask(String serviceCode, String pin) {
            this.pin = pin;
            this.serviceCode = serviceCode;
        }

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... index) {

            try {
                MCrypt mcrypt0 = new MCrypt(app, true);
                String mobFederalTransactionSignature = "";
                // A new client stamp is made for every request.
                String clientStamp = Utils.generateClientStamp(app, mcrypt0);

                JSONObject serverResponse = ServerCommunication.makeServiceRequest(
                        getActivity(),
                        mcrypt0,
                        app,
                        serviceCode,
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin,
                        app.getUser_2().getPhoneNumber(),
                        amount, "", 1,
                        clientStamp, mobFederalTransactionSignature, "", "", paymentMethod, phoneType
                );
                status = serverResponse.getInt("status");
                statusMessage = serverResponse.getString("message");
                // The status reply carries the loan durations the request screen offers.
                if (serverResponse.has("durations")) {
                    editor.putString("PS_MOBILOAN_DURATIONS_STR", serverResponse.getString("durations")).commit();
                }

                // The two status codes in this condition leave dialogTitle as it is. Every other
                // reply sets it to "Failure".
                if (status == User.MOBILOAN_STATUS_SUCCESS_NO_LOANS ||
                        status == User.MOBILOAN_STATUS_SUCCESS_USER_HAS_LOAN) {

                } else {
                    dialogTitle = "Failure";
                }

            } catch (Exception ex) {
                // On any exception the status becomes 4, so onPostExecute shows the failure
                // screen. The message names the internet connection only when the device reports
                // itself offline.
                status = 4;
                dialogTitle = "Failure";
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>",
                        ">>>>>>>>>>>>>>>>ERROR>>>");
                if (!Utils.isOnline(getActivity()))
                    statusMessage = "An error occurred. Kindly check your internet connection";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The keyboard is hidden and the fragment's pin is cleared whatever the outcome.
                // The task still holds its own copy for the success branch.
                hideKeyboard();
                resetPin();
                // 404 opens the profile reset dialog. Status 1 and the two success codes cache the
                // PIN on the user, so the next status tap skips the prompt, start the app's
                // reset-pin timer, and open the status screen with 70001. Everything else opens it
                // with 4.
                if (status == 404) {
                    Utils.showProfileResetDialog(getActivity());
                } else if (status == 1
                        || status == User.MOBILOAN_STATUS_SUCCESS_NO_LOANS
                        || status == User.MOBILOAN_STATUS_SUCCESS_USER_HAS_LOAN) {
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();
                    showServiceStatusDialog(70001, statusMessage, amount, "");
                } else
                    showServiceStatusDialog(4, statusMessage, amount, "");

                // Reported with amount 0 and this task's service code, whatever the outcome.
                sendFirebaseAnalyticsReport(status, 0, serviceCode);
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Request code 522 links this launch to onActivityResult. The slide animation is applied right
     * after starting it.
     */
    private void showPassCodeDialog() {
        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(intent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 522) {
            if (app == null)
                app = (MyApplication) getActivity().getApplication();
            // Only RESULT_OK with a non-empty temporary PIN sends the request. A cancelled or
            // empty entry does nothing.
            if (resultCode == Activity.RESULT_OK && app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                onPinEntered(app.getTempPin());
            }
        }
    }

    /**
     * Public entry point that sets the PIN and submits, with the same empty-PIN check as the card
     * tap.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitRequest();
    }

    /**
     * Refreshes the application object off the UI thread, then wires the views on the UI thread.
     * If initializeViews throws, the empty catch hides it, and the listeners it had not yet set
     * stay unset.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            UserUtils.refreshApplicationObject(getActivity(), app);

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                initializeViews();

            } catch (Exception ex) {
            }
        }
    }


    /**
     * Clears only the digit string; the dots already in layoutPinHolder and the drawable stack
     * stay as they are.
     */
    private void resetPin() {
        pin = "";
    }
}
