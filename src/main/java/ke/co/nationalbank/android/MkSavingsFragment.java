package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;

import org.json.JSONObject;

/**
 * Opens or tops up an MK savings account. The service comes from the static serviceCode, set by
 * SaveFragment before MkSavingsActivity starts: MKTSA opens target savings (target amount and
 * months to reach it), MKFSA opens fixed savings (amount and term in months), MKTST and MKFST top
 * up target and fixed savings. The money comes from M-PESA or the MK account. The request is
 * confirmed, then sent with the user's PIN.
 */
public class MkSavingsFragment extends Fragment {

    public static String serviceCode = "";

    private static final int PASSCODE_RESULT_CODE = 522;

    private MyApplication app;
    private Typeface tf, tf2, tf3;
    private TextView txtSummary;
    private EditText txtAmount;
    private EditText txtDuration;
    private RadioButton radioMpesa;
    private RadioButton radioMk;
    private RelativeLayout linkSubmit;
    private TextView txtLinkSubmit;
    private AlertDialog confirmationDialog;

    private String pin = "";
    private double amount;
    private int duration = 0;
    /**
     * 2 is M-PESA and 1 the MK account, as in MkServicesFragment.
     */
    private int amountSrc = 2;

    public static MkSavingsFragment create() {
        return new MkSavingsFragment();
    }

    private static boolean isOpeningAccount() {
        return serviceCode.equals("MKTSA") || serviceCode.equals("MKFSA");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(isOpeningAccount()
                ? R.layout.mk_savings_fragment : R.layout.mk_savings_topup_fragment, container, false);
        txtSummary = (TextView) rootView.findViewById(R.id.summary);
        txtAmount = (EditText) rootView.findViewById(R.id.amount);
        if (isOpeningAccount()) {
            txtDuration = (EditText) rootView.findViewById(R.id.duration);
        }
        radioMpesa = (RadioButton) rootView.findViewById(R.id.radio_source_mpesa);
        radioMk = (RadioButton) rootView.findViewById(R.id.radio_source_mk);
        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();

        txtSummary.setTypeface(tf);
        txtAmount.setTypeface(tf);
        radioMpesa.setTypeface(tf);
        radioMk.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf2);

        if (serviceCode.equals("MKTSA")) {
            txtSummary.setText("Set the amount you want to save and the number of months to reach it.");
            txtAmount.setHint("TARGET AMOUNT");
        } else if (serviceCode.equals("MKFSA")) {
            txtSummary.setText("Lock an amount away for the number of months you choose.");
            txtAmount.setHint("AMOUNT");
        } else if (serviceCode.equals("MKTST")) {
            txtSummary.setText("Add money to your target savings.");
            txtAmount.setHint("AMOUNT");
        } else {
            txtSummary.setText("Add money to your fixed savings.");
            txtAmount.setHint("AMOUNT");
        }
        if (isOpeningAccount()) {
            txtDuration.setTypeface(tf);
            txtDuration.setHint("MONTHS");
        }

        radioMpesa.setChecked(true);
        radioMk.setChecked(false);
        radioMpesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountSrc = 2;
                radioMpesa.setChecked(true);
                radioMk.setChecked(false);
            }
        });
        radioMk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountSrc = 1;
                radioMk.setChecked(true);
                radioMpesa.setChecked(false);
            }
        });

        linkSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateRequest();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    private void validateRequest() {
        String amnt = txtAmount.getText().toString().replace(",", "").trim();
        if (amnt.equals("")) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            amount = Double.parseDouble(amnt);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Please enter a valid amount", Toast.LENGTH_LONG).show();
            return;
        }

        String source = amountSrc == 2 ? "M-PESA" : "NAT M-PESA account";
        String currency = Utils.getDefaultCurrency(app);
        String title;
        String message;
        if (isOpeningAccount()) {
            String months = txtDuration.getText().toString().trim();
            duration = months.equals("") ? 0 : Integer.parseInt(months);
            if (duration <= 0) {
                Toast.makeText(getActivity(), "Please enter the number of months", Toast.LENGTH_LONG).show();
                return;
            }
            if (serviceCode.equals("MKTSA")) {
                title = "Open Target Savings";
                message = "Save towards " + currency + " " + amnt + " in " + duration + " months, paying in from your " + source + ".";
            } else {
                title = "Open Fixed Savings";
                message = "Save " + currency + " " + amnt + " for " + duration + " months from your " + source + ".";
            }
        } else {
            duration = 0;
            title = "Top Up Savings";
            message = "Add " + currency + " " + amnt + " to your " + (serviceCode.equals("MKTST") ? "target" : "fixed")
                    + " savings from your " + source + ".";
        }
        showConfirmationDialog(title, message);
    }

    private void showConfirmationDialog(String dialogTitle, String message) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder adb = new AlertDialog.Builder(ctw);
        View adbLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);

        TextView txtDialogTitle = (TextView) adbLayout.findViewById(R.id.title);
        TextView txtMessage = (TextView) adbLayout.findViewById(R.id.summary);
        TextView txtActionOK = (TextView) adbLayout.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) adbLayout.findViewById(R.id.action_cancel);

        txtDialogTitle.setText(dialogTitle);
        txtMessage.setText(MyApplication.getStyledTextFromHtml(message));
        txtActionOK.setText("PROCEED");
        txtActionCancel.setVisibility(View.GONE);
        txtDialogTitle.setTypeface(tf2);
        txtMessage.setTypeface(tf);
        txtActionOK.setTypeface(tf3);
        txtMessage.setLineSpacing(0, 1.3f);

        adb.setView(adbLayout);
        confirmationDialog = adb.create();
        confirmationDialog.setCancelable(true);
        confirmationDialog.setCanceledOnTouchOutside(true);
        txtActionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                proceedWithRequest();
            }
        });
        confirmationDialog.show();
    }

    /**
     * A PIN still held on the user is reused; otherwise PasscodeActivity asks for it and the
     * request continues in onActivityResult.
     */
    private void proceedWithRequest() {
        if (!app.getUser_2().getPin().equals("")) {
            pin = app.getUser_2().getPin();
            new MakeServiceRequestTask().execute();
        } else {
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), PASSCODE_RESULT_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PASSCODE_RESULT_CODE && resultCode == Activity.RESULT_OK
                && app.getTempPin() != null && app.getTempPin().length() > 0) {
            pin = app.getTempPin();
            new MakeServiceRequestTask().execute();
        }
    }

    private class MakeServiceRequestTask extends AsyncTask<Integer, Void, Boolean> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private int status;
        private String statusMessage;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                JSONObject jsonResponse = ServerCommunication.makeMkServiceRequest(getActivity(), new MCrypt(app, true), app,
                        serviceCode, app.getUser_2().getPhoneID(), app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(), pin, amount, duration, amountSrc);
                status = jsonResponse.getInt("status");
                statusMessage = jsonResponse.getString("message");
            } catch (Exception e) {
                status = 4;
                statusMessage = "An error occurred.";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                if (!Utils.isOnline(getActivity())) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The PIN is kept for later requests only when the bank accepted it.
            if (status == 1) {
                app.getUser_2().setPin(pin);
                app.startResetPinTimer();
            }
            pin = "";

            TransactionStatusActivity.serviceStatus = status;
            TransactionStatusActivity.statusMessage = statusMessage;
            TransactionStatusActivity.serviceNarration = statusMessage;
            TransactionStatusActivity.transactionID = "";
            TransactionStatusActivity.serviceLabel = "REQUEST RECEIVED";
            TransactionStatusActivity.amount = amount;
            TransactionStatusActivity.serviceCode = serviceCode;
            TransactionStatusActivity.transactionCategoryID = 1;
            startActivity(new Intent(getActivity(), TransactionStatusActivity.class));

            if (status == 1) {
                getActivity().finish();
            }
        }
    }
}
