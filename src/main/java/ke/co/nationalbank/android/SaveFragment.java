/*
 * Presents the savings menu and runs the server requests behind it. Open and top-up links write a
 * code into MkSavingsFragment.serviceCode and start MkSavingsActivity. Unlock links ask for
 * confirmation first, and status links go straight to processRequest. processRequest either uses
 * the PIN cached on the user or launches PasscodeActivity, whose result returns through
 * onActivityResult and onPinEntered. submitServiceRequest then picks a background task by the
 * shared serviceCode field, and each task hands its outcome to TransactionStatusActivity through
 * static fields. A separate openMk path checks the customer with the server, can register them,
 * and persists flags in shared preferences.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity's application must be a MyApplication: onActivityCreated casts it, and every
 * request reads the user, PIN and phone number from it.
 */
public class SaveFragment extends Fragment {
    private static final boolean DEBUG = false;
    public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
    private int position;
    private String jobCategory;
    private MyApplication app;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private int downSampleImageWidth;
    private String dialogTitle;

    private TextView txtTitle1, txtTitle2, txtLinkTargetOpenTitle, txtLinkTargetUnlockTitle, txtLinkFixedOpenTitle, txtLinkFixedUnlockTitle, linkTargetTopupLabel, linkTargetStatusLabel,
            linkFixedStatusLabel;
    private Typeface tf, tf2, tf3;

    private LinearLayout layoutPinHolder;
    private LinearLayout layoutNumber1, layoutNumber2, layoutNumber3, layoutNumber4, layoutNumber5, layoutNumber6, layoutNumber7, layoutNumber8,
            layoutNumber9, layoutNumber0, layoutNumberDelete, layoutGo, linkTargetUnlock, linkFixedUnlock, linkTargetOpen, linkFixedOpen;
    private RelativeLayout linkTargetTopup, linkTargetStatus, linkFixedStatus;

    private TextView txtPhoneNumber, txtNumberExtras1, txtNumberExtras2, txtNumberExtras3, txtNumberExtras4, txtNumberExtras5, txtNumberExtras6,
    txtNumberExtras7, txtNumberExtras8, txtNumberExtras9, txtNumberExtras0, txtNumber1, txtNumber2, txtNumber3, txtNumber4, txtNumber5, txtNumber6,
    txtNumber7, txtNumber8, txtNumber9, txtNumber0, txtEnterPinLabel;
    private ImageView imgNumberDelete;
    private Button btnGo;
    /**
     * resultDialog is shared by every dialog builder below, and each one overwrites it. Each OK
     * listener therefore dismisses whichever dialog was built most recently, read at click time.
     */
    private AlertDialog resultDialog, passCodeDialog, loanTypesDialog;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    private int paymentMethod = 1;
    private Category category;
    /**
     * Shared request selector. Click handlers overwrite it before processRequest,
     * submitServiceRequest branches on it, the tasks read it on their worker threads, and
     * showServiceStatusDialog copies it out. The initial value matches neither status code, so a
     * request sent before any link sets it goes to the redeem task.
     */
    private String serviceCode = "MKPOS";
    protected int RECIPIENTS_LOADER_ID = 1;
    private boolean fetchedOnline = false;
    private double amount, rate, duration;
    private ArrayList<LoanType> loanTypes = new ArrayList<>();

    private String recipientName = Recipient.RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER;
    /**
     * PIN sent with every request. It is filled from the PIN cached on the user, from
     * PasscodeActivity through onPinEntered, or digit by digit by the keypad helpers. An empty
     * string means nothing has been entered yet.
     */
    private String pin = "";
    /**
     * Pool of dot drawables, one popped per keypad digit. pinCircleDrawables refills it whenever
     * it runs dry, so the dots repeat in a cycle of six.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<>();

    /**
     * Inside the background tasks, these static fields are hidden by the tasks' own fields of the
     * same names. Assignments in the tasks therefore never reach these.
     */
    public static int status;
    public static String statusMessage;

    /**
     * Takes no arguments and sets none, so the fragment starts with the default serviceCode and an
     * empty PIN.
     */
    public static SaveFragment create() {
        SaveFragment fragment = new SaveFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_image_width_news_slider);

        // The three typefaces are loaded once and reused by every label and dialog. tf (light) is
        // used for body text, tf2 (regular) for titles and tf3 (medium) for buttons and keypad
        // digits. They must exist before setTextViewOptions or any dialog builder runs.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, leaving that to the fragment
        // manager. Only the menu links and their labels are bound here; listeners come later in
        // initializeViews, after the application object has been refreshed.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.save_fragment_alt, container, false);

        txtTitle1 = (TextView) viewGroup.findViewById(R.id.title_1);
        txtTitle2 = (TextView) viewGroup.findViewById(R.id.title_2);

        linkTargetOpen = (LinearLayout) viewGroup.findViewById(R.id.link_target_savings_open);
        linkTargetUnlock = (LinearLayout) viewGroup.findViewById(R.id.link_target_savings_unlock);
        linkTargetTopup = (RelativeLayout) viewGroup.findViewById(R.id.link_target_savings_topup);
        linkTargetStatus = (RelativeLayout) viewGroup.findViewById(R.id.link_target_savings_status);
        linkFixedStatus = (RelativeLayout) viewGroup.findViewById(R.id.link_fixed_savings_status);

        linkTargetStatusLabel = (TextView) viewGroup.findViewById(R.id.link_target_savings_status_label);
        linkFixedStatusLabel = (TextView) viewGroup.findViewById(R.id.link_fixed_savings_status_label);
        linkTargetTopupLabel = (TextView) viewGroup.findViewById(R.id.link_target_savings_topup_label);

        linkFixedOpen = (LinearLayout) viewGroup.findViewById(R.id.link_fixed_savings_open);
        linkFixedUnlock = (LinearLayout) viewGroup.findViewById(R.id.link_fixed_savings_unlock);

        txtLinkTargetOpenTitle = (TextView) viewGroup.findViewById(R.id.link_target_savings_open_label);
        txtLinkTargetUnlockTitle = (TextView) viewGroup.findViewById(R.id.link_target_savings_unlock_label);
        txtLinkFixedOpenTitle = (TextView) viewGroup.findViewById(R.id.link_fixed_savings_open_label);
        txtLinkFixedUnlockTitle = (TextView) viewGroup.findViewById(R.id.link_fixed_savings_unlock_label);

        return viewGroup;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All four fields must be set before initializeFragment. The refresh task reads app, and
        // the module tasks later write through editor. The preferences file is opened in private
        // mode.
        app = (MyApplication) getActivity().getApplication();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        initializeFragment();
    }

    //refresh the application object, then initialize views
    private void initializeFragment() {
        // executeOnExecutor with the thread pool lets this task run in parallel, rather than
        // queueing behind other AsyncTasks on the default serial executor.
        InitializeFragmentTask initializeFragmentTask = new InitializeFragmentTask();
        initializeFragmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refreshes the user on a worker thread, then wires the menu on the UI thread. Until
     * onPostExecute runs, the links have no listeners, so taps on them do nothing. doInBackground
     * returns null, so the Boolean result carries no information.
     */
    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            UserUtils.refreshApplicationObject(getActivity(), app);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            initializeViews();
        }
    }

    /**
     * Attaches one listener per link. Open and top-up links only choose a code for
     * MkSavingsFragment and leave this fragment's serviceCode unchanged. Unlock and status links
     * set serviceCode and enter the PIN flow through processRequest.
     */
    private void initializeViews() {
        setTextViewOptions();
        linkTargetOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code goes into a static field before startActivity, because no extra is put
                // on the Intent. Any reader sees whichever value was set last.
                MkSavingsFragment.serviceCode = "MKTSA";
                Intent intent = new Intent(getActivity(), MkSavingsActivity.class);
                startActivity(intent);
            }
        });

        linkTargetUnlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the dialog opens: PROCEED calls processRequest, and serviceCode is
                // read only later, inside the task.
                serviceCode = "MKRTS";
                showRedeemConfirmationDialog("Please confirm", "Unlock Target Savings");
            }
        });

        linkTargetTopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-up uses its own code but opens the same savings activity as the open links.
                MkSavingsFragment.serviceCode = "MKTST";
                Intent intent = new Intent(getActivity(), MkSavingsActivity.class);
                startActivity(intent);
            }
        });

        linkTargetStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status code routes submitServiceRequest to FetchMkCustomerProfileTask instead
                // of the redeem task. There is no confirmation dialog on this path.
                serviceCode = "MKPOSTARGET";
                processRequest();
            }
        });


        linkFixedOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MkSavingsFragment.serviceCode = "MKFSA";
                Intent intent = new Intent(getActivity(), MkSavingsActivity.class);
                startActivity(intent);
            }
        });

        linkFixedUnlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed-savings unlock follows the same confirm-then-processRequest path as target
                // unlock, differing only in the code.
                serviceCode = "MKRFS";
                showRedeemConfirmationDialog("Please confirm", "Unlock Fixed Savings");
            }
        });

        linkFixedStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceCode = "MKPOSFIXED";
                processRequest();
            }
        });

    }

    /**
     * Needs onCreate and onCreateView to have run first, so every typeface and label field is
     * non-null. Letter spacing is in ems: .2f adds a fifth of the text size between title
     * characters, and .1f adds a tenth between link-label characters.
     */
    private void setTextViewOptions() {
        txtLinkFixedOpenTitle.setTypeface(tf);
        txtLinkFixedUnlockTitle.setTypeface(tf);
        txtLinkTargetOpenTitle.setTypeface(tf);
        txtLinkTargetUnlockTitle.setTypeface(tf);
        linkTargetTopupLabel.setTypeface(tf);
        linkTargetStatusLabel.setTypeface(tf);
        linkFixedStatusLabel.setTypeface(tf);

        txtTitle1.setTypeface(tf2);
        txtTitle2.setTypeface(tf2);

        txtTitle1.setLetterSpacing(.2f);
        txtTitle2.setLetterSpacing(.2f);

        txtLinkFixedOpenTitle.setLetterSpacing(.1f);
        txtLinkFixedUnlockTitle.setLetterSpacing(.1f);
        txtLinkTargetOpenTitle.setLetterSpacing(.1f);
        txtLinkTargetUnlockTitle.setLetterSpacing(.1f);

        linkTargetTopupLabel.setLetterSpacing(.1f);
        linkTargetStatusLabel.setLetterSpacing(.1f);
        linkFixedStatusLabel.setLetterSpacing(.1f);

    }

    /**
     * Does nothing when no view in the activity holds focus. Otherwise it hides the soft keyboard
     * for that view's window and then clears the focus. getCurrentFocus is called afresh for each
     * step.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills app if it is still null, so handlers that run after resuming can read the user
        // from it.
        if (app == null)
            app = (MyApplication) getActivity().getApplication();
    }

    /**
     * Builds a single-button dialog. The cancel view is hidden, the message is rendered from HTML
     * through MyApplication.getStyledTextFromHtml, and OK only dismisses the dialog.
     */
    private void showResultDialog(String actionTitle, String message, String actionOkay) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) alertDialogView.findViewById(R.id.summary);
        TextView txtActionOK = (TextView) alertDialogView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) alertDialogView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(actionTitle);
        txtActionOK.setText(actionOkay);
        txtActionCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOK.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);

        // Adds 0 pixels and multiplies by 1.3, so summary lines sit 30% further apart than the
        // font default.
        txtSummary.setLineSpacing(0, 1.3f);

        builder.setView(alertDialogView);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        // Centers the dialog and removes the dim, so the screen behind stays at full brightness.
        // Back or a touch outside closes the dialog.
        WindowManager.LayoutParams attr = resultDialog.getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtActionOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * Requires the keypad views to have been found in the passcode layout first. Each digit holder
     * appends its own digit and delete drops the last one. Go closes the dialog and sends the
     * request with whatever PIN was typed, of any length.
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
                submitServiceRequest();
            }
        });
    }

    /**
     * Grows the PIN string and adds one dot view to layoutPinHolder, so the dot count follows the
     * PIN length. For example, pressing 4 then 7 gives pin "47" and two dots. The dot is inflated
     * against the holder for layout params but attached only by addView.
     */
    private void appendNumberToPIN(int number) {
        pin = pin + String.valueOf(number);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View pinEntryView = inflater.inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinEntry = (ImageView) pinEntryView.findViewById(R.id.pin_entry);
        // Each dot takes the next drawable from the cycling stack.
        imgPinEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(pinEntryView);
    }
    /**
     * Both steps are guarded, so extra presses on an empty PIN do nothing. For example, "472"
     * becomes "47" and the last dot view is removed. The drawable of a removed dot is not pushed
     * back, so the next dot continues the cycle.
     */
    private void removeNumbeFromPIN() {
        if(pin.length()>0) {
            pin = pin.substring(0,pin.length()-1);
        }
        if(layoutPinHolder.getChildCount()>0) {
            View pinEntryView = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount()-1);
            ((ViewManager)pinEntryView.getParent()).removeView(pinEntryView);
        }
    }


    /**
     * Inflates the keypad dialog, binds every key view, then styles and wires it through
     * setPassCodeViews before showing it. resetPin runs first, and the dots layout is freshly
     * inflated, so entry starts empty.
     */
    private void showPassCodeDialog_bkp() {
        resetPin();
        getResources().getInteger(R.integer.down_sample_headline_image_width);

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View alertDialogView = inflater.inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView) alertDialogView.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) alertDialogView.findViewById(R.id.enter_pin_label);
        layoutPinHolder = (LinearLayout) alertDialogView.findViewById(R.id.pin_holder);

        txtNumber1 = (TextView) alertDialogView.findViewById(R.id.number_1);
        txtNumber2 = (TextView) alertDialogView.findViewById(R.id.number_2);
        txtNumber3 = (TextView) alertDialogView.findViewById(R.id.number_3);
        txtNumber4 = (TextView) alertDialogView.findViewById(R.id.number_4);
        txtNumber5 = (TextView) alertDialogView.findViewById(R.id.number_5);
        txtNumber6 = (TextView) alertDialogView.findViewById(R.id.number_6);
        txtNumber7 = (TextView) alertDialogView.findViewById(R.id.number_7);
        txtNumber8 = (TextView) alertDialogView.findViewById(R.id.number_8);
        txtNumber9 = (TextView) alertDialogView.findViewById(R.id.number_9);
        txtNumber0 = (TextView) alertDialogView.findViewById(R.id.number_0);
        imgNumberDelete = (ImageView) alertDialogView.findViewById(R.id.number_delete_image);

        txtNumberExtras1 = (TextView) alertDialogView.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) alertDialogView.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) alertDialogView.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) alertDialogView.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) alertDialogView.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) alertDialogView.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) alertDialogView.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) alertDialogView.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) alertDialogView.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) alertDialogView.findViewById(R.id.number_extras_0);

        layoutNumber1 = (LinearLayout) alertDialogView.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) alertDialogView.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) alertDialogView.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) alertDialogView.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) alertDialogView.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) alertDialogView.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) alertDialogView.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) alertDialogView.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) alertDialogView.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) alertDialogView.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) alertDialogView.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) alertDialogView.findViewById(R.id.number_delete_holder);

        btnGo = (Button) alertDialogView.findViewById(R.id.go_button);

        setPassCodeViews();

        builder.setView(alertDialogView);
        passCodeDialog = builder.create();

        // Adds dimming behind the dialog and requests full-screen on its window. The attributes
        // read beforehand are written back unchanged.
        WindowManager.LayoutParams attr = passCodeDialog.getWindow().getAttributes();
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(attr);
        passCodeDialog.show();
    }

    /**
     * Applies typefaces to the keypad digits (medium), their extra letters (light) and the labels,
     * sets the label texts, then attaches the key listeners. It reads app.getUser_2(), so app must
     * already be set.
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
     * Returns the next dot drawable and refills the stack with six entries whenever it is empty.
     * Because pop takes the last item added, the order handed out is dot7, dot1, dot2, dot3, dot4,
     * dot6, and then the cycle restarts.
     */
    private int pinCircleDrawables() {
        if(stackPinCircleDrawables.isEmpty()) {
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
     * Status 1 logs a mobiloan_status event with the value and the default currency. Any other
     * status logs transaction_failed with the description as the service. Values go in as strings,
     * so 250.0 is sent as "250.0".
     */
    private void sendFirebaseAnalyticsReport(int status, double value, String description) {
        if(status == 1) {
            Bundle params = new Bundle();
            params.putString("value", String.valueOf(value));
            params.putString("currency", Utils.getDefaultCurrency(app));
            mFirebaseAnalytics.logEvent("mobiloan_status", params);
        } else {
            Bundle params = new Bundle();
            params.putString("service", description);
            mFirebaseAnalytics.logEvent("transaction_failed", params);
        }
    }

    private void checkAndOpenMkModule() {
        CheckAndOpenMkModuleTask checkAndOpenMkModuleTask = new CheckAndOpenMkModuleTask();
        checkAndOpenMkModuleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the server whether this phone number is already a customer and routes on the reply.
     * Status 1 opens MKActivity, 601 offers registration, and any other status shows the server's
     * message in a result dialog.
     */
    private class CheckAndOpenMkModuleTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String statusMessage;
        /**
         * The progress dialog is built when the task object is constructed, so the task must be
         * created while the fragment is attached to an activity.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {

            try {
                String installationId = Installation.id(getActivity());
                String imsi = Utils.getIMSI(getActivity(), app);
                // The same phone number fills two argument positions of checkMkCustomerExists.
                JSONObject jsonObject = ServerCommunication.checkMkCustomerExists(getActivity(), new MCrypt(app, true), app, installationId, imsi,
                        app.getUser_2().getPhoneNumber(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDialingCode());
                // getInt and getString throw JSONException when a key is missing. That lands in
                // the catch below, with status still 0 from field initialisation.
                status = jsonObject.getInt("status");
                statusMessage = jsonObject.getString("message");
                if(status == 1) {
                    JSONObject jsonObjectCustReg = jsonObject.getJSONObject("cust_info");
                    // The locally known name wins when the user is logged in and that name is
                    // neither empty nor User.DEFAULT_USER_NAME. Otherwise the name comes from the
                    // reply's cust_info object.
                    String customerName = app.getUser_2().isUserLoggedIn() && !app.getUser_2().getName().equals("") && !app.getUser_2().getName().equals(User.DEFAULT_USER_NAME)?
                            app.getUser_2().getName() : jsonObjectCustReg.getString("name");
                    persistMkProfile(customerName);
                    // persistMkProfile runs first, so if it throws, setLoggedInMk is skipped.
                    app.getUser_2().setLoggedInMk(true);
                }

            }
            catch (IOException io) {
                // Every catch sets the same generic message, so the user cannot tell network
                // failures from parsing failures. The log tags APP4 to APP6 tell them apart.
                statusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP4>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (JSONException e) {
                statusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP5>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                statusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP6>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // isShowing guards against dismissing a dialog that is already closed. The
                // surrounding try swallows any exception raised while updating the UI.
                if(progressDialog.isShowing()) progressDialog.dismiss();
                if(status == 1) {
                    displayMKActivity();
                } else if (status == 601){
                    showRegisterOnMkDialog();
                } else {
                    showResultDialog("Sorry", statusMessage, "OKAY");
                }
            }
            catch (Exception e) {
            }
        }
    }


    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once; the
     * RETRY button depends on this.
     */
    private void registerOnMk() {
        RegisterOnMkTask registerOnMkTask = new RegisterOnMkTask();
        registerOnMkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Sends a registration request with service code MKREG. On status 1 it marks registration as
     * pending in preferences and shows a success dialog. Otherwise it shows a dialog offering
     * RETRY, which runs a new task, or SKIP FOR NOW.
     */
    private class RegisterOnMkTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String serverStatusMessage;
        private ProgressDialog progressAlertDialog = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressAlertDialog.setMessage("Registering...");
            progressAlertDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {

            try {
                String installationId = Installation.id(getActivity());
                String imsi = Utils.getIMSI(getActivity(), app);
                // The phone number fills three argument positions of registerOnMk.
                JSONObject jsonNode = ServerCommunication.registerOnMk(getActivity(), new MCrypt(app, true), app, 2,
                        "MKREG", installationId, imsi, app.getUser_2().getPhoneNumber(), app.getUser_2().getPhoneNumber(), app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDialingCode());
                status = jsonNode.getInt("status");
                serverStatusMessage = jsonNode.getString("message");
                if(status == 1) {
                    // Only a successful reply writes the pending flag; failures leave preferences
                    // untouched.
                    persistMkRegistrationPending();
                }
            }
            catch (IOException io) {
                // The log tags APP7 to APP9 separate the failure kinds, while the user sees one
                // generic message. status stays 0 unless the reply was already read, so the retry
                // dialog follows.
                serverStatusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP7>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (JSONException e) {
                serverStatusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP8>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                serverStatusMessage = "An error occurred during processing of your request";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP9>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                progressAlertDialog.dismiss();
                if(status == 1) {
                    // Empty cancel text is passed because the success variant hides the cancel
                    // view.
                    showMkRegistrationResultDialog_Retry(true, "Success", serverStatusMessage, "Okay","");
                } else {
                    showMkRegistrationResultDialog_Retry(false, "Oops", serverStatusMessage, "RETRY",
                            "SKIP FOR NOW");
                }
            }
            catch (Exception e) {
            }
        }
    }


    /**
     * Shared dialog for both registration outcomes. The success flag decides whether the cancel
     * view shows and whether OK only closes the dialog or also restarts registration. It is final
     * so the click listener can capture it.
     */
    private void showMkRegistrationResultDialog_Retry(final boolean success, String actionTitle, String message, String actionOkay,
                                                      String cancelText) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_view, null);
        TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) alertDialogView.findViewById(R.id.summary);
        TextView txtActionOK = (TextView) alertDialogView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) alertDialogView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(actionTitle);
        txtActionOK.setText(actionOkay);
        txtActionCancel.setText(cancelText);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOK.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);

        if(success) txtActionCancel.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0, 1.3f);

        builder.setView(alertDialogView);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams attr = resultDialog.getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtActionOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // On failure, OK acts as RETRY: the dialog closes and a fresh registration task
                // starts, which builds its own result dialog when it finishes.
                if(!success) registerOnMk();
            }
        });

        txtActionCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }


    /**
     * Marks the MK registration as pending confirmation
     */
    private void persistMkRegistrationPending() {
        // commit writes synchronously. It is called from RegisterOnMkTask's background thread, so
        // the disk write does not hold the UI thread.
        editor.putBoolean("PS_MK_REGISTRATION_PENDING", true);
        editor.commit();
    }

    /**
     * Saves the MK login state and the customer name
     */
    private void persistMkProfile(String customerName) throws JSONException, Exception {
        // Called from CheckAndOpenMkModuleTask's background thread, so the synchronous commit does
        // not block the UI. Both values are written in one commit.
        editor.putBoolean("PS_USER_LOGGED_IN_MK", true);
        editor.putString("PS_USER_NAME", customerName);
        editor.commit();
    }


    public void displayMKActivity() {
        Intent intent = new Intent(getActivity(), MKActivity.class);
        startActivity(intent);
    }

    /**
     * Handles three cases in order. A user already flagged as logged in to the module opens it
     * immediately, with no server call. A user logged in to the app is checked against the server
     * first. Anyone else gets the not-activated dialog.
     */
    public void openMk() {
        if(app.getUser_2().loggedInMk()) {
            displayMKActivity();
        } else if (app.getUser_2().isUserLoggedIn()){
            checkAndOpenMkModule();
        } else {
            Utils.showNotActivatedDialog(getActivity());
        }
    }

    /**
     * Asks for consent before registering the user's phone number. REGISTER refuses with a toast
     * while the terms box is unchecked, leaving the dialog open. Once the box is checked, REGISTER
     * closes the dialog and starts RegisterOnMkTask.
     */
    private void showRegisterOnMkDialog() {
        String message = "Register my mobile number "+app.getUser_2().getPhoneNumber();
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_view_register, null);
        TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) alertDialogView.findViewById(R.id.summary);
        TextView txtActionOK = (TextView) alertDialogView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) alertDialogView.findViewById(R.id.action_cancel);
        final CheckBox chkTerms = (CheckBox) alertDialogView.findViewById(R.id.checkbox_terms);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText("Register for KCB M-PESA");
        txtActionOK.setText("REGISTER");
        txtActionCancel.setText("CANCEL");

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOK.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);
        chkTerms.setTypeface(tf);

        txtSummary.setLineSpacing(0, 1.3f);

        builder.setView(alertDialogView);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams attr = resultDialog.getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtActionOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!chkTerms.isChecked()) {
                    Toast.makeText(getActivity(), "Please accept terms and conditions to proceed", Toast.LENGTH_LONG).show();
                    return;
                }
                resultDialog.dismiss();
                registerOnMk();
            }
        });

        txtActionCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        // The checkbox label is built after show(). chkTerms is a reference into the shown view,
        // so setting its text now still updates the visible dialog.
        resultDialog.show();

        SpannableStringBuilder builderCheckbox = new SpannableStringBuilder();
        String termsPreText = "I agree to ";
        String termsText = "Terms and Conditions";
        builderCheckbox.append(termsPreText);
        builderCheckbox.append(termsText);

        ClickableSpan spanText = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opening the terms clears the checkbox, so the user must tick it again after
                // coming back.
                chkTerms.setChecked(false);
                try {
                    String url = "http://bank.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e){
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening.", Toast.LENGTH_LONG).show();
                }
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span. The colour
        // span covers the same range, so the clickable part stands out.
        builderCheckbox.setSpan(spanText, builderCheckbox.length() - termsText.length(), builderCheckbox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builderCheckbox.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_color_1)), builderCheckbox.length() - termsText.length(),
                builderCheckbox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkTerms.setText(builderCheckbox);
        // LinkMovementMethod routes taps on the text to the ClickableSpan's onClick; without it
        // the span would not react.
        chkTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * One-button confirmation: PROCEED closes the dialog and calls processRequest with the
     * serviceCode the caller already set. Closing the dialog with back or an outside touch sends
     * nothing.
     */
    private void showRedeemConfirmationDialog(String title, String message) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);
        TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) alertDialogView.findViewById(R.id.summary);
        TextView txtActionOK = (TextView) alertDialogView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) alertDialogView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtActionOK.setText("PROCEED");
        txtActionCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOK.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);
        txtActionCancel.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0, 1.3f);

        builder.setView(alertDialogView);
        resultDialog = builder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams attr = resultDialog.getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtActionOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                processRequest();
            }
        });

        resultDialog.show();
    }

    /**
     * A non-empty cached PIN skips the PIN screen and is sent at once. Otherwise PasscodeActivity
     * opens and the request waits for onActivityResult. For example, a cached "1234" with
     * serviceCode MKRTS starts RedeemSavingsTask immediately.
     */
    private void processRequest() {
        if(!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            submitServiceRequest();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * The two status codes fetch the customer position. Every other code, including the unlock
     * codes MKRTS and MKRFS, goes to the redeem task.
     */
    private void submitServiceRequest() {
        if(serviceCode.equals("MKPOSTARGET") || serviceCode.equals("MKPOSFIXED")) {
            submitFetchMkCustomerProfileRequest();
        } else {
            submitRedeemSavingsRequest();
        }
    }

    private void submitRedeemSavingsRequest() {
        RedeemSavingsTask redeemSavingsTask = new RedeemSavingsTask();
        redeemSavingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Sends serviceCode and pin to redeemSavings. Status 1 caches the PIN on the user, starts the
     * app's reset timer and shows an IN PROGRESS status screen. Any other status, including the 4
     * set on exceptions, shows FAILURE.
     */
    private class RedeemSavingsTask extends AsyncTask<String, Void, Boolean> {
        private String dialogTitle, statusMessage;
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private int status;
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String installationId = Installation.id(getActivity());
                String imsi = Utils.getIMSI(getActivity(), app);
                // serviceCode and pin are read from the fragment's fields when the worker thread
                // reaches this line, not when the task was created.
                JSONObject jsonNode = ServerCommunication.redeemSavings(getActivity(), new MCrypt(app, true), app, serviceCode,
                        installationId, imsi, app.getUser_2().getPhoneNumber(), pin);
                status = jsonNode.getInt("status");
                statusMessage = jsonNode.getString("message");
                if(status == 1) {
                    dialogTitle = "Success";
                }  else  {
                    dialogTitle = "Failure";
                }
            }
            catch (IOException io) {
                // 4 is the local failure status. onPostExecute treats anything but 1 as failure,
                // so the exact value only reaches the status screen through the FAILURE branch.
                status = 4;
                statusMessage = "An error occurred";
                dialogTitle = "Failure";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (JSONException e) {
                status = 4;
                statusMessage = "An error occurred";
                dialogTitle = "Failure";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                status = 4;
                statusMessage = "An error occurred";
                dialogTitle = "Failure";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if(progressDialog.isShowing()) progressDialog.dismiss();
                if(progressDialog.isShowing()) progressDialog.dismiss();
                hideKeyboard();

                if(status == 1) {
                    // The PIN is cached only after the server reports success, so a PIN from a
                    // failed request is never stored on the user.
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();
                    // 70001 or 4 becomes TransactionStatusActivity.serviceStatus, and the amount
                    // is passed as 0.
                    showServiceStatusDialog(70001, statusMessage, 0, "IN PROGRESS");
                } else {
                    showServiceStatusDialog(4, statusMessage, 0, "FAILURE");
                }
            }
            catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
        }
    }

    private void submitFetchMkCustomerProfileRequest() {
        FetchMkCustomerProfileTask fetchMkCustomerProfileTask = new FetchMkCustomerProfileTask();
        fetchMkCustomerProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the customer's savings position and keeps only the first fixed and first target
     * savings account from the reply. Empty strings mean no account was found. onPostExecute uses
     * them to choose between a balance message and a no-account message for the code in
     * serviceCode.
     */
    private class FetchMkCustomerProfileTask extends AsyncTask<String, Void, Boolean> {
        private String statusMessage;
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private int status;
        String fixedSavingBalance = "", targetSavingBalance = "", targetSavingAmount = "", targetSavingMaturityDate = "";
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            // A touch outside does not close the progress dialog while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String installationId = Installation.id(getActivity());
                String imsi = Utils.getIMSI(getActivity(), app);
                JSONObject jsonNode = ServerCommunication.fetchCustomerPosition(getActivity(), new MCrypt(app, true), app,
                        installationId, imsi, app.getUser_2().getPhoneNumber(), pin, app.getUser_2().getDialingCode());
                // Any exception, here or while reading the accounts below, sets status 4. That
                // falls through to the failure dialog.
                status = jsonNode.getInt("status");
                statusMessage = jsonNode.getString("message");
                if(status == 1) {

                    // The has() checks leave a reply without the array at the empty default
                    // instead of throwing. Only index 0 is read, so any further accounts are
                    // ignored.
                    if(jsonNode.has("mkfixedsavingaccs")) {
                        JSONArray jsonFixed = jsonNode.getJSONArray("mkfixedsavingaccs");
                        if(jsonFixed.length()>0){
                            JSONObject jsonObject = jsonFixed.getJSONObject(0);
                            fixedSavingBalance = jsonObject.getString(MkUtils.CUSTOMER_MK_BALANCE_KEY);
                        }
                    }

                    if(jsonNode.has("mktargetsavingaccs")) {
                        JSONArray jsonArray = jsonNode.getJSONArray("mktargetsavingaccs");
                        if(jsonArray.length()>0) {
                            // Three values are read here, but only the balance and the maturity
                            // date are used in the message. An empty balance alone selects the
                            // no-account text.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            targetSavingBalance = jsonObject.getString(MkUtils.CUSTOMER_MK_BALANCE_KEY);
                            targetSavingAmount = jsonObject.getString(MkUtils.CUSTOMER_MK_AMOUNT_KEY);
                            targetSavingMaturityDate = jsonObject.getString(MkUtils.CUSTOMER_MK_MATURITY_DATE_KEY);
                        }
                    }

                }
            }
            catch (JSONException io) {
                status = 4;
                statusMessage = "An error occurred";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (IOException io) {
                status = 4;
                statusMessage = "An error occurred";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            } catch (Exception e) {
                status = 4;
                statusMessage = "An error occurred";
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            return null;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if(progressDialog.isShowing()) progressDialog.dismiss();
                // 404 is checked before success and shows the profile reset dialog instead of a
                // status screen.
                if(status == 404) {
                    Utils.showProfileResetDialog(getActivity());
                } else if (status == 1){
                    // As in the redeem task, the PIN is cached and the reset timer started only on
                    // success.
                    app.getUser_2().setPin(pin);
                    app.startResetPinTimer();

                    if(serviceCode.equals("MKPOSTARGET")) {
                        if(!targetSavingBalance.equals("")) {
                            // For a user named N with balance 5000, the text reads "Dear N, your
                            // target savings account balance is", followed by the default
                            // currency, 5000, "due to mature on" and the date as formatted by
                            // Utils.formatMkDate.
                            statusMessage = "Dear "+app.getUser_2().getName()+", your target savings account balance is "
                                    +Utils.getDefaultCurrency(app)+" "+targetSavingBalance+" due to mature on "+Utils.formatMkDate(targetSavingMaturityDate);
                        } else {
                            statusMessage = "Dear "+app.getUser_2().getName()+", you do not have a target savings account";
                        }
                        showServiceStatusDialog(70001, statusMessage, 0, "TARGET SAVINGS");
                    } else if (serviceCode.equals("MKPOSFIXED")) {
                        if(!fixedSavingBalance.equals("")) {
                            statusMessage = "Dear "+app.getUser_2().getName()+", your fixed savings account balance is "+Utils.getDefaultCurrency(app)+" "+fixedSavingBalance;
                        } else {
                            statusMessage = "Dear "+app.getUser_2().getName()+", you do not have a fixed savings account";
                        }
                        showServiceStatusDialog(70001, statusMessage, 0, "FIXED SAVINGS");
                    }
                } else {
                    showServiceStatusDialog(4, statusMessage, 0, "FAILURE");
                }
            }
            catch (Exception e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
        }
    }

    /**
     * Passes the result through static fields of TransactionStatusActivity rather than Intent
     * extras, so they must be set before startActivity, and a later call overwrites them. The
     * message fills both status and narration, the transaction id is blank, and the category is
     * fixed at 1.
     */
    private void showServiceStatusDialog(int status, String message, double amount, String description) {
        TransactionStatusActivity.serviceStatus = status;
        TransactionStatusActivity.statusMessage = message;
        TransactionStatusActivity.serviceNarration = message;

        TransactionStatusActivity.transactionID = "";
        TransactionStatusActivity.serviceLabel = description;
        TransactionStatusActivity.amount = amount;
        TransactionStatusActivity.serviceCode = serviceCode;
        TransactionStatusActivity.transactionCategoryID = 1;

        Intent intent = new Intent(getActivity(), TransactionStatusActivity.class);
        startActivity(intent);
    }

    /**
     * Request code 522 ties the result to the branch in onActivityResult. The slide animation
     * applies to the transition just started.
     */
    private void showPassCodeDialog() {
        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
        startActivityForResult(intent, 522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * The PIN comes back through app.getTempPin, not through the returned Intent. Only RESULT_OK
     * with a non-empty temp PIN continues, so cancelling the PIN screen leaves the request unsent.
     * Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent returnedIntent) {
        switch (requestCode) {
            case 522:
                if (app == null) app = (MyApplication) getActivity().getApplication();
                if (resultCode == Activity.RESULT_OK) {
                    if(app != null && app.getTempPin() != null && app.getTempPin().length()>0) {
                        onPinEntered(app.getTempPin());
                    }
                }
                break;
        }
    }
    /**
     * Stores the PIN and sends the request for the current serviceCode. It does not cache the PIN
     * on the user; that happens only after a successful reply.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        submitServiceRequest();
    }

    /**
     * Called before the keypad dialog is built, so the freshly inflated, empty dots layout matches
     * an empty PIN.
     */
    private void resetPin() {
        this.pin = "";
    }
}
