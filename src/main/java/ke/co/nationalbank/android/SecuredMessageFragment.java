/*
 * A fragment that lets a signed-in user type a free-text message and send it to the server under
 * the "INBX" service, guarded by a confirmation dialog and a PIN. The text flows from the EditText
 * into the static message field, then through showConfirmationDialog and proceeedWithRequest to
 * SendMessageTask. That task reads the pin field, which holds either the user's stored PIN or
 * digits typed on a custom keypad dialog. The server's status picks the result dialog, and on
 * success its OK button opens HomeActivity in a fresh task after recording a welcome flag in
 * shared preferences.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class SecuredMessageFragment extends Fragment {

    private EditText txtMessage;
    private TextView txtSummary;
    private Button btnSend;
    private FirebaseAnalytics mFirebaseAnalytics;

    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;

    /**
     * Colour ids for the PIN dots. pinCircleDrawables pops from this stack and refills it when it
     * is empty. It is never cleared between keypad dialogs, so the colour sequence carries on from
     * one dialog to the next.
     */
    private Stack<Integer> stackPinCircleDrawables = new Stack<Integer>();
    private LayoutInflater inflater;
    /**
     * Holds the PIN that SendMessageTask sends. proceeedWithRequest fills it from the stored user
     * PIN, or appendNumberToPIN builds it one digit at a time, and removeNumbeFromPIN drops the
     * last digit.
     */
    private String pin = "";

    /**
     * Static, so it is shared by every instance. toggleButtonState writes the raw text here on
     * each edit, sendMessage writes the trimmed text, and SendMessageTask reads it as the body to
     * send.
     */
    public static String message = "";

    private AlertDialog passCodeDialog;
    private AlertDialog resultDialog;
    private AlertDialog confirmationDialog;

    private LinearLayout layoutPinHolder;
    private TextView txtPhoneNumber;
    private TextView txtEnterPinLabel;
    private TextView txtNumber1;
    private TextView txtNumber2;
    private TextView txtNumber3;
    private TextView txtNumber4;
    private TextView txtNumber5;
    private TextView txtNumber6;
    private TextView txtNumber7;
    private TextView txtNumber8;
    private TextView txtNumber9;
    private TextView txtNumber0;
    private ImageView imgNumberDelete;
    private TextView txtNumberExtras1;
    private TextView txtNumberExtras2;
    private TextView txtNumberExtras3;
    private TextView txtNumberExtras4;
    private TextView txtNumberExtras5;
    private TextView txtNumberExtras6;
    private TextView txtNumberExtras7;
    private TextView txtNumberExtras8;
    private TextView txtNumberExtras9;
    private TextView txtNumberExtras0;
    /**
     * Read only by the OK button of showServiceStatusDialog, where the value 1 finishes the host
     * activity.
     */
    private int serviceStatus;
    private Button btnGo;
    private LinearLayout layoutNumber1;
    private LinearLayout layoutNumber2;
    private LinearLayout layoutNumber3;
    private LinearLayout layoutNumber4;
    private LinearLayout layoutNumber5;
    private LinearLayout layoutNumber6;
    private LinearLayout layoutNumber7;
    private LinearLayout layoutNumber8;
    private LinearLayout layoutNumber9;
    private LinearLayout layoutGo;
    private LinearLayout layoutNumber0;
    private LinearLayout layoutNumberDelete;

    /**
     * Static factory that returns a new fragment with no arguments; the fragment keeps no Bundle
     * state.
     */
    public static SecuredMessageFragment create() {
        SecuredMessageFragment secureMessageFragment = new SecuredMessageFragment();
        return secureMessageFragment;
    }

    public SecuredMessageFragment() {
    }

    /**
     * Loads the three Roboto weights from assets before any view exists. Later code uses tf for
     * body text, tf2 for titles and tf3 for buttons and keypad digits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Only binds the message field, summary label and send button. Their listeners are attached in
     * onActivityCreated, after the activity and application are reachable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.secured_messaging, container, false);
        txtMessage = (EditText) rootView.findViewById(R.id.message);
        txtSummary = (TextView) rootView.findViewById(R.id.summary_options);
        btnSend = (Button) rootView.findViewById(R.id.send_button);
        return rootView;
    }

    /**
     * Needs onCreateView to have run first, because it uses btnSend and txtSummary, and
     * setTextViewOptions relies on tf from onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        app = (MyApplication) getActivity().getApplication();
        // The preferences file is opened in private mode. The editor kept here is reused by
        // saveWelcomeShownToPreferences and persistProfile.
        settings = getActivity().getSharedPreferences(
                "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        setTextViewOptions();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Keep the soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Only afterTextChanged does any work, so the send button's look is recomputed once per edit,
     * after the text has changed.
     */
    private void setTextViewOptions() {
        txtSummary.setTypeface(tf);
        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                toggleButtonState();
            }

        });
    }

    // Show the send button as disabled while the message is empty
    private void toggleButtonState() {
        // The text is not trimmed here. Text made only of spaces still gets the enabled
        // background, but sendMessage rejects it.
        message = txtMessage.getText().toString();
        if (message.equals("")) {
            btnSend.setBackgroundResource(R.drawable.card_bg_disabled);
        } else {
            btnSend.setBackgroundResource(R.drawable.card_bg_1);
        }
    }

    private void sendMessage() {
            message = txtMessage.getText().toString().trim();
            // The text is trimmed before this check, so whitespace-only text is treated as empty.
            if (!message.equals("")) {
                message = message.trim();
                // The trimmed text is shown back to the user in the confirmation dialog, rendered
                // as styled HTML.
                showConfirmationDialog(message);
            } else {
                Toast.makeText(getActivity(), "Please enter the message", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * A new task is built on each call because an AsyncTask instance can run only once. Its
     * constructor also creates the progress dialog on the calling thread.
     */
    private void submitRequest() {
        (new SendMessageTask()).execute();
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes HomeActivity the only activity in a new task, so
     * Back cannot return here. The welcome flag is written on a background thread, and the launch
     * does not wait for that write to finish.
     */
    private void openHomeActivity() {
        persistWelcomeShown();
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void persistWelcomeShown() {
        new PersistWelcomeShownReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * commit writes synchronously. It is only reached from
     * PersistWelcomeShownReadTask.doInBackground, so the disk write stays off the main thread.
     */
    private void saveWelcomeShownToPreferences() {
        editor.putBoolean("PS_WELCOME_SCREEN_SHOWN", true);
        editor.commit();
    }

    /**
     * goBackHome decides whether OK navigates away. The success path in SendMessageTask passes
     * true, and the failure path passes false so the user stays on the form.
     */
    private void showResultDialog(String title, String message,
                                  String actionText, boolean goBackHome) {
        final boolean success = goBackHome;
        Context mContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogLayout.findViewById(R.id.summary);
        TextView txtOk = (TextView) dialogLayout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.action_cancel);

        // The message is rendered as HTML, so server text with markup shows styled.
        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText(actionText);
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        txtSummary.setLineSpacing(0, 1.3f);

        dialogBuilder.setView(dialogLayout);
        resultDialog = dialogBuilder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow()
                .getAttributes();

        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog can be dismissed with Back or by touching outside it; neither runs the OK
        // handler, so dismissing it that way never opens HomeActivity.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                if (success) {
                    openHomeActivity();
                }
            }

        });
        resultDialog.show();
    }

    /**
     * Stores a login profile. The accounts value is saved exactly as passed, while the default
     * account is derived from its decrypted form. Exceptions from decryption, JSON parsing or
     * encryption reach the caller before anything is committed.
     */
    private void persistProfile(String phoneNumber, String accounts, String iMSI)
            throws Exception {
        MCrypt mCrypt = new MCrypt(app, true);
        // The accounts string is decrypted and trimmed before parsing, so any padding left by
        // decryption does not reach the JSON parser.
        String accountsWithoutStatus = new String(mCrypt.decrypt(accounts)).trim();
        // The default account from Utils is encrypted again and stored as a hex string under
        // PS_DEFAULT_ACCOUNT.
        String defaultAccount = MCrypt.bytesToHex(mCrypt
                .encrypt(Utils.getDefaultUserAccount(new JSONObject(accountsWithoutStatus))));
        editor.putBoolean("PS_USER_LOGGED_IN", true);
        editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
        editor.putString("PS_USER_ACCOUNTS", accounts);
        editor.putString("PS_DEFAULT_ACCOUNT", defaultAccount);
        editor.putString("PS_SIMCARD_IMSI", iMSI);
        editor.commit();
    }

    /**
     * Uses the same layout and the same resultDialog field as showResultDialog, so whichever of
     * the two ran last owns that field.
     */
    private void showServiceStatusDialog(String title, String message) {
        Context mContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_view_results, null);
        TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogLayout.findViewById(R.id.summary);
        TextView txtOk = (TextView) dialogLayout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) dialogLayout.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText(title);
        txtOk.setText("OK");
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        txtSummary.setLineSpacing(0, 1.3f);

        dialogBuilder.setView(dialogLayout);
        resultDialog = dialogBuilder.create();

        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow()
                .getAttributes();

        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // Any serviceStatus other than 1 only closes the dialog.
                if (serviceStatus == 1) {
                    getActivity().finish();
                }
            }

        });
        resultDialog.show();
    }

    /**
     * Must run after showPassCodeDialog has looked up the keypad views, or these layout fields are
     * still null. setPassCodeViews calls it as its last step for that reason.
     */
    private void setPassCodeClickListners() {

        layoutNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(1);
            }
        });

        layoutNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(2);
            }
        });

        layoutNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(3);
            }
        });
        layoutNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(4);
            }
        });

        layoutNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(5);
            }
        });

        layoutNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(6);
            }
        });

        layoutNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(7);
            }
        });

        layoutNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(8);
            }
        });

        layoutNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(9);
            }
        });

        layoutNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNumberToPIN(0);
            }
        });

        layoutNumberDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNumbeFromPIN();
            }
        });

        // The dialog is dismissed before the request starts. The pin is sent as it stands,
        // whatever its length.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCodeDialog.dismiss();
                submitRequest();
            }
        });

    }

    /**
     * Each digit adds one dot view to layoutPinHolder, so the number of dots matches pin.length().
     * For example, pressing 4 and then 7 gives the pin "47" with two dots.
     */
    private void appendNumberToPIN(int number) {
        pin += String.valueOf(number);
        View pin_entry = getActivity().getLayoutInflater().inflate(R.layout.passcode_pin_entry, layoutPinHolder, false);
        ImageView imgPinEntry = (ImageView) pin_entry.findViewById(R.id.pin_entry);
        imgPinEntry.setImageResource(pinCircleDrawables());
        layoutPinHolder.addView(pin_entry);
    }

    /**
     * Both checks are guarded, so pressing delete on an empty PIN does nothing. When the PIN is
     * not empty, the last digit and the last dot are removed together, which keeps the two counts
     * in step.
     */
    private void removeNumbeFromPIN() {
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
        }
        if (layoutPinHolder.getChildCount() > 0) {
            View view = layoutPinHolder.getChildAt(layoutPinHolder.getChildCount() - 1);
            ((ViewManager) view.getParent()).removeView(view);
        }
    }

    /**
     * A fresh passcode layout is inflated on each call, so layoutPinHolder starts with no dots.
     * That matches the PIN cleared by resetPin.
     */
    private void showPassCodeDialog() {
        resetPin();
        getResources().getInteger(R.integer.down_sample_headline_image_width);
        Context mContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.passcode_layout, null);
        txtPhoneNumber = (TextView) dialogLayout.findViewById(R.id.phone_number);
        txtEnterPinLabel = (TextView) dialogLayout.findViewById(R.id.enter_pin_label);
        txtPhoneNumber.setLineSpacing(0, 1.1f);

        layoutPinHolder = (LinearLayout) dialogLayout.findViewById(R.id.pin_holder);
        txtNumber1 = (TextView) dialogLayout.findViewById(R.id.number_1);
        txtNumber2 = (TextView) dialogLayout.findViewById(R.id.number_2);
        txtNumber3 = (TextView) dialogLayout.findViewById(R.id.number_3);
        txtNumber4 = (TextView) dialogLayout.findViewById(R.id.number_4);
        txtNumber5 = (TextView) dialogLayout.findViewById(R.id.number_5);
        txtNumber6 = (TextView) dialogLayout.findViewById(R.id.number_6);
        txtNumber7 = (TextView) dialogLayout.findViewById(R.id.number_7);
        txtNumber8 = (TextView) dialogLayout.findViewById(R.id.number_8);
        txtNumber9 = (TextView) dialogLayout.findViewById(R.id.number_9);
        txtNumber0 = (TextView) dialogLayout.findViewById(R.id.number_0);

        imgNumberDelete = (ImageView) dialogLayout.findViewById(R.id.number_delete_image);
        txtNumberExtras1 = (TextView) dialogLayout.findViewById(R.id.number_extras_1);
        txtNumberExtras2 = (TextView) dialogLayout.findViewById(R.id.number_extras_2);
        txtNumberExtras3 = (TextView) dialogLayout.findViewById(R.id.number_extras_3);
        txtNumberExtras4 = (TextView) dialogLayout.findViewById(R.id.number_extras_4);
        txtNumberExtras5 = (TextView) dialogLayout.findViewById(R.id.number_extras_5);
        txtNumberExtras6 = (TextView) dialogLayout.findViewById(R.id.number_extras_6);
        txtNumberExtras7 = (TextView) dialogLayout.findViewById(R.id.number_extras_7);
        txtNumberExtras8 = (TextView) dialogLayout.findViewById(R.id.number_extras_8);
        txtNumberExtras9 = (TextView) dialogLayout.findViewById(R.id.number_extras_9);
        txtNumberExtras0 = (TextView) dialogLayout.findViewById(R.id.number_extras_0);
        layoutNumber1 = (LinearLayout) dialogLayout.findViewById(R.id.number_1_holder);
        layoutNumber2 = (LinearLayout) dialogLayout.findViewById(R.id.number_2_holder);
        layoutNumber3 = (LinearLayout) dialogLayout.findViewById(R.id.number_3_holder);
        layoutNumber4 = (LinearLayout) dialogLayout.findViewById(R.id.number_4_holder);
        layoutNumber5 = (LinearLayout) dialogLayout.findViewById(R.id.number_5_holder);
        layoutNumber6 = (LinearLayout) dialogLayout.findViewById(R.id.number_6_holder);
        layoutNumber7 = (LinearLayout) dialogLayout.findViewById(R.id.number_7_holder);
        layoutNumber8 = (LinearLayout) dialogLayout.findViewById(R.id.number_8_holder);
        layoutNumber9 = (LinearLayout) dialogLayout.findViewById(R.id.number_9_holder);
        layoutGo = (LinearLayout) dialogLayout.findViewById(R.id.go_holder);
        layoutNumber0 = (LinearLayout) dialogLayout.findViewById(R.id.number_0_holder);
        layoutNumberDelete = (LinearLayout) dialogLayout.findViewById(R.id.number_delete_holder);
        btnGo = (Button) dialogLayout.findViewById(R.id.go_button);
        // Typefaces and click listeners are set up here, after every view lookup above, because
        // setPassCodeViews and setPassCodeClickListners read those fields.
        setPassCodeViews();
        dialogBuilder.setView(dialogLayout);
        passCodeDialog = dialogBuilder.create();
        WindowManager.LayoutParams wlp = passCodeDialog.getWindow()
                .getAttributes();
        // Unlike the other dialogs, this one dims the screen behind it and asks for fullscreen.
        // The window attributes are read and written back unchanged.
        passCodeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        passCodeDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        passCodeDialog.getWindow().setAttributes(wlp);
        passCodeDialog.show();

    }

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
        // This label is set in code on each showing, replacing whatever text the layout holds.
        txtEnterPinLabel.setText("Enter Mobi PIN");
        setPassCodeClickListners();
    }

    /**
     * Clears only the digits; the dot views belong to the old dialog layout, which
     * showPassCodeDialog replaces.
     */
    private void resetPin() {
        pin = "";

    }

    /**
     * When the stack is empty it is refilled with six ids, and pop returns the most recently added
     * one. The first digit gets dot7, then dot1, dot2, dot3, dot4 and dot6 follow. The seventh
     * digit triggers a refill and gets dot7 again.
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
     * Shows the text about to be sent. Only the PROCEED button continues; Back or an outside touch
     * dismisses the dialog, and nothing is sent.
     */
    private void showConfirmationDialog(String message) {
        Context mContext = new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(
                R.layout.dialog_view_confirmation, null);
        TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogLayout
                .findViewById(R.id.summary);
        TextView txtOk = (TextView) dialogLayout.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) dialogLayout
                .findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(message));
        txtTitle.setText("Send Message");
        txtOk.setText("PROCEED");
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOk.setTypeface(tf3);
        txtCancel.setTypeface(tf3);
        txtCancel.setVisibility(View.GONE);

        txtSummary.setLineSpacing(0, 1.3f);

        dialogBuilder.setView(dialogLayout);
        confirmationDialog = dialogBuilder.create();

        Window window = confirmationDialog.getWindow();
        WindowManager.LayoutParams wlp = confirmationDialog.getWindow()
                .getAttributes();

        wlp.gravity = Gravity.CENTER;

        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                // The confirmation dialog is dismissed before either the request or the keypad
                // dialog appears.
                proceeedWithRequest();
            }
        });
        confirmationDialog.show();
    }

    /**
     * Runs the send request off the main thread. It reports back through the status and
     * statusMessage fields, not through its Boolean result.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Boolean> {
        private int status;
        private String statusMessage;
        /**
         * Created when the task is constructed, which happens on the main thread in submitRequest,
         * using the current activity as its context.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Sending...");
            progressDialog.show();
        }

        /**
         * Calls getActivity() from the background thread for the installation id and IMSI. The
         * server response must carry an int status and a string message.
         */
        @Override
        protected Boolean doInBackground(String... param) {
            JSONObject response;
            try {
                String uuid = Installation.id(getActivity());
                String iMSI = Utils.getIMSI(getActivity(), app);
                // The default account number fills two argument positions. The PIN and the body
                // come from the fragment's pin field and the static message field as they stand at
                // this moment.
                response = ServerCommunication.sendSecuredMessage(getActivity(), new MCrypt(app, true), app, "INBX",
                        uuid, iMSI, app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), pin,
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY), message);

                status = response.getInt("status");
                statusMessage = response.getString("message");
            } catch (JSONException ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                status = 4;
                statusMessage = "We experienced a problem while sending request";
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
                status = 4;
                statusMessage = "We experienced a problem while registering";
            }
            // The Boolean result is always null; onPostExecute only uses the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Any exception in this block is logged, and neither the dialog nor the analytics
            // event follows it.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Bundle params = new Bundle();
                params.putString("service", "INBX");
                // Only a status equal to User.USER_STATUS_ACTIVATED counts as success. Any other
                // value, including the 4 set in doInBackground, shows "Oops" and logs a
                // transaction_failed event.
                if (status == User.USER_STATUS_ACTIVATED) {
                    showResultDialog("Success", statusMessage, "OK", true);
                    mFirebaseAnalytics.logEvent("secure_message_sent", params);
                } else {
                    showResultDialog("Oops", statusMessage, "OK", false);
                    mFirebaseAnalytics.logEvent("transaction_failed", params);
                }
            } catch (Exception ex) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + ex);
            }
        }
    }

    /**
     * Its only job is to move saveWelcomeShownToPreferences onto a worker thread. It shows no
     * progress and has no onPostExecute.
     */
    public class PersistWelcomeShownReadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            saveWelcomeShownToPreferences();
            return null;
        }
    }

    /**
     * When the user already has a stored PIN, it is used directly and the keypad is skipped. An
     * empty stored PIN opens the keypad dialog, whose Go button submits instead.
     */
    private void proceeedWithRequest() {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            submitRequest();
        } else {
            showPassCodeDialog();
        }
    }

    /**
     * Fills in app again if it is null, so proceeedWithRequest and SendMessageTask can reach the
     * user data once the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app == null) app = (MyApplication) getActivity().getApplication();
    }


}
