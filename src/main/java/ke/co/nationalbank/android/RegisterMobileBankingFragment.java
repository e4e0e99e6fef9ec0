/*
 * Collects a customer's name, ID number, phone number and email, and submits them for mobile
 * banking registration on a background task once none of them is empty. The entered values live in
 * static fields, so a later instance of the fragment refills the form with them. The lifecycle
 * sets things up in order: onCreate loads fonts, onCreateView binds views, and onActivityCreated
 * opens preferences, styles and fills the fields, then wires listeners. A status of 1 from the
 * server stores the email and ID number in shared preferences and shows a success dialog. Its OK
 * button marks the welcome screen as shown and starts HomeActivity in a fresh task. Any other
 * status shows a dialog with the returned or fallback message.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMobileBankingFragment extends Fragment {


    /**
     * tf is the light face used on the inputs and submit label; tf2 and tf3 both load the medium
     * face and are used only by showResultDialog.
     */
    private Typeface tf, tf2, tf3;
    private RelativeLayout linkSubmit, linkCancel;
    private EditText txtNames, txtIdNumber, txtPhoneNumber, txtEmailAddress;
    private TextView txtLinkSubmit, txtLineName, txtLineIdNumber, txtLinePhoneNumber, txtLineEmail;
    private AlertDialog resultDialog;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * Static, so these values outlive any one fragment instance for the life of the process.
     * registerMobileBanking writes them, initializeTextViews reads them back into the form, and
     * RegisterTask sends them.
     */
    public static String names = "", phoneNumber = "", idNumber = "", emailAddress = "";


    /**
     * No arguments are set on the new fragment, so all its state comes from the static fields and
     * preferences.
     */
    public static RegisterMobileBankingFragment create() {
        RegisterMobileBankingFragment fragment = new RegisterMobileBankingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to be attached, because getActivity supplies the asset manager.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.open_account, container, false);


        txtNames = (EditText) rootView.findViewById(R.id.name);
        txtPhoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
        txtIdNumber = (EditText) rootView.findViewById(R.id.id_number);
        txtEmailAddress = (EditText) rootView.findViewById(R.id.email);

        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        linkCancel = (RelativeLayout) rootView.findViewById(R.id.link_cancel);

        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);

        txtLineName = (TextView) rootView.findViewById(R.id.name_line);
        txtLineIdNumber = (TextView) rootView.findViewById(R.id.id_number_line);
        txtLinePhoneNumber = (TextView) rootView.findViewById(R.id.phone_number_line);
        txtLineEmail = (TextView) rootView.findViewById(R.id.email_line);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // persistUserEntry and saveWelcomeShownToPreferences both use the
        // editor created here, so this must run first.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();

        // These three calls need the views bound in onCreateView. The watchers are added after the
        // fields are prefilled, so the setText calls in initializeTextViews do not trigger them.
        setTextViewOptions();
        initializeTextViews();
        setTextWatchers();

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                registerMobileBanking();
            }
        });


        linkCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes the whole hosting activity rather than only removing this fragment.
                getActivity().finish();
            }
        });


        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    private void setTextViewOptions() {
        txtNames.setTypeface(tf);
        txtIdNumber.setTypeface(tf);
        txtPhoneNumber.setTypeface(tf);
        txtEmailAddress.setTypeface(tf);

        txtLinkSubmit.setTypeface(tf);
    }


    private void initializeTextViews() {
        txtNames.setText(names);
        txtPhoneNumber.setText(phoneNumber);
        txtEmailAddress.setText(emailAddress);
        txtIdNumber.setText(idNumber);

        // The email input and its underline are made visible whatever the layout's default
        // visibility is.
        txtEmailAddress.setVisibility(View.VISIBLE);
        txtLineEmail.setVisibility(View.VISIBLE);


    }


    private void setTextWatchers() {
        txtNames.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the field resets its underline background to white; the other three
                // watchers do the same for their own fields.
                txtLineName.setBackgroundResource(android.R.color.white);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        txtIdNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLineIdNumber.setBackgroundResource(android.R.color.white);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        txtPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLinePhoneNumber.setBackgroundResource(android.R.color.white);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        txtEmailAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLineEmail.setBackgroundResource(android.R.color.white);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


    }


    private void registerMobileBanking() {

        // The values are copied into the static fields before validation, so they are kept even
        // when the check fails.
        names = txtNames.getText().toString();
        phoneNumber = txtPhoneNumber.getText().toString();
        idNumber = txtIdNumber.getText().toString();
        emailAddress = txtEmailAddress.getText().toString();

        // Only exactly empty strings fail this check; input of only spaces such as " " passes and
        // is sent.
        if (names.equals("") || phoneNumber.equals("") || idNumber.equals("") || emailAddress.equals("")) {
            Toast.makeText(getActivity(), "Please enter all the fields", Toast.LENGTH_LONG).show();
        } else {

            // A new task is created on every valid click, because an AsyncTask instance can be
            // executed only once.
            new RegisterTask().execute();
        }
    }


    private class RegisterTask extends AsyncTask<String, Void, Boolean> {

        private int status;
        private String statusMessage;

        /**
         * The progress dialog is built when the task is constructed on the UI thread, using the
         * activity attached at that moment.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            try {

                // This runs off the UI thread and reads the static fields set just before execute;
                // the final argument is an empty string.
                JSONObject jsonResult = ServerCommunication.registerCustomer(getActivity(), Configs.REGISTRATION_TYPE_REGISTER_ON_MOBI, phoneNumber, names, emailAddress, idNumber, "");

                // A missing STATUS or STATUS_MESSAGE key throws JSONException, which falls through
                // to the generic failure below.
                status = jsonResult.getInt("STATUS");
                statusMessage = jsonResult.getString("STATUS_MESSAGE");
                if (status == 1) {
                    // Runs on the background thread, where the synchronous commit in
                    // persistUserEntry does not block the UI.
                    persistUserEntry();
                }


            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                // Status 4 with a fixed message is used for both network and parse failures.
                // onPostExecute treats every status other than 1 as failure.
                status = 4;
                statusMessage = "We experienced a problem while registering";
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e);
                status = 4;
                statusMessage = "We experienced a problem while registering";
            }
            // The returned value is ignored; onPostExecute decides the outcome from the status
            // field instead.
            return null;
        }


        @Override
        protected void onPostExecute(Boolean success) {

            try {

                // Dismissed only if still showing, for example after a configuration change or an
                // earlier dismissal.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Only status 1 counts as success; for example, a response of 0 or the fallback 4
                // takes the "Sorry" branch.
                if (status == 1) {

                    resultDialog = new AlertDialog.Builder(getActivity()).create();
                    resultDialog.setTitle("Success");
                    resultDialog.setMessage(statusMessage);
                    resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            resultDialog.dismiss();
                            // The OK button on the success dialog is the only path from this
                            // fragment to HomeActivity.
                            openHomeActivity();
                        }
                    });
                    resultDialog.show();
                } else {

                    resultDialog = new AlertDialog.Builder(getActivity()).create();
                    resultDialog.setTitle("Sorry");
                    resultDialog.setMessage(statusMessage);
                    resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            resultDialog.dismiss();
                        }
                    });
                    resultDialog.show();

                }
            } catch (final Exception e) {
            }
        }
    }


    private void openHomeActivity() {

        // mark first time has runned.
        persistWelcomeShown();

        // NEW_TASK together with CLEAR_TASK makes HomeActivity the root of a fresh task, so Back
        // does not return to registration.
        Intent home = new Intent(getActivity(), HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(home);
    }


    private void persistWelcomeShown() {
        // Uses the thread pool executor so the write runs in parallel rather than queued behind
        // other serial AsyncTasks. openHomeActivity does not wait for it to finish.
        new PersistWelcomeShownReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public class PersistWelcomeShownReadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final String... args) {
            saveWelcomeShownToPreferences();
            return null;
        }
    }


    private void saveWelcomeShownToPreferences() {

        editor.putBoolean("PS_WELCOME_SCREEN_SHOWN", true);
        // commit writes synchronously, which is acceptable here because this runs on a background
        // thread. It uses the editor created in onActivityCreated.
        editor.commit();
    }


    /**
     * Builds a custom dialog from R.layout.dialog_view, using a Holo light dialog theme wrapper,
     * and replaces the resultDialog field with it. The summary is rendered as styled HTML, and
     * only the OK label has a click handler, which dismisses the dialog.
     */
    private void showResultDialog(String title, String summary, String actionOk, String actionCancel) {
        final ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(newContext);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_view, null);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
        TextView txtActionOk = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));

        txtTitle.setText(title);
        txtActionOk.setText(actionOk);
        txtActionCancel.setText(actionCancel);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOk.setTypeface(tf3);
        txtActionCancel.setTypeface(tf3);


        // Adds 30% extra line spacing to the summary; the 0.0f means no fixed extra pixels.
        txtSummary.setLineSpacing(0.0f, 1.3f);

        dialogBuilder.setView(dialogView);

        resultDialog = dialogBuilder.create();
        Window wm = resultDialog.getWindow();
        WindowManager.LayoutParams a = resultDialog.getWindow().getAttributes();
        // Both operands are the same flag, so this simply centres the dialog window.
        a.gravity = Gravity.CENTER | Gravity.CENTER;
        wm.setAttributes(a);
        // Removes the usual dimming of the screen behind the dialog.
        wm.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The dialog can also be closed with Back or by tapping outside it.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        txtActionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();

            }
        });

        resultDialog.show();
    }


    /**
     * Stores only the email address and ID number; the name and phone number stay in the static
     * fields alone. It is called from the background thread and only when status is 1.
     */
    private void persistUserEntry() {
        editor.putString("PS_USER_EMAIL_ADDRESS", emailAddress);
        editor.putString("PS_USER_ID_NUMBER", idNumber);
        editor.commit();
    }


}
