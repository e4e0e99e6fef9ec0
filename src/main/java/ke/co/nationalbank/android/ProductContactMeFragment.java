/*
 * Collects a contact request (name, phone, email, optional product, optional amount and a note)
 * and sends it to the server on a background task. onActivityCreated sets fonts, prefills fields
 * from the application's user and puts a "select product" placeholder at the top of the product
 * spinner. The submit link calls registerMobileBanking, which validates the inputs and copies them
 * into static fields that RegisterTask then reads off the UI thread. On a server status of 1, the
 * email and name are cached in shared preferences and on the user object, a success dialog is
 * shown and an analytics event is logged. The static applyNow flag and
 * ProductContactMeActivity.showAmount must be set before the activity is created, because they
 * decide which fields appear.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductContactMeFragment extends Fragment {

    private RelativeLayout linkSubmit;
    private AlertDialog resultDialog;
    private Typeface tf;
    private Typeface tf2;
    private MyApplication app;

    private EditText txtNames;
    private EditText txtPhoneNumber;
    private EditText txtEmailAddress;
    private EditText txtNarration;
    private EditText txtAmount;
    private TextView txtAmountLine;
    private TextView txtLinkSubmit;
    private LinearLayout layoutSelectProduct;
    private Spinner spinnerProducts;

    /**
     * These are static, so they outlive any one fragment instance and keep their last values
     * across screens. registerMobileBanking writes them and RegisterTask reads them in
     * doInBackground instead of reading the views.
     */
    public static String phoneNumber = "", emailAddress = "", names = "";
    public static String narration = "", selectedProduct = "";

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private ApplyNowProductAdapter applyNowProductAdapter;
    /**
     * This is a static list shared with the spinner adapter. onActivityCreated inserts a
     * placeholder with product ID 0 at index 0, and registerMobileBanking treats that ID as "no
     * product chosen".
     */
    public static ArrayList<Product> lstProducts = new ArrayList<>();
    /**
     * When true, the product selector is shown and a product must be picked before submitting.
     * When false, selectedProduct is not updated on submit.
     */
    public static boolean applyNow = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Takes no arguments: all of the fragment's configuration comes from the static fields above
     * and from ProductContactMeActivity.
     */
    public static ProductContactMeFragment create() {
        ProductContactMeFragment mProductContactMeFragment = new ProductContactMeFragment();
        return mProductContactMeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate because setTextViewOptions, called later from onActivityCreated,
        // applies tf to every input and to the submit label.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.product_contact_me, container, false);
        txtNames = (EditText) rootView.findViewById(R.id.names);
        txtPhoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
        txtEmailAddress = (EditText) rootView.findViewById(R.id.email_address);
        txtAmount = (EditText) rootView.findViewById(R.id.amount);
        txtAmountLine = (TextView) rootView.findViewById(R.id.amount_line);
        layoutSelectProduct = (LinearLayout) rootView.findViewById(R.id.select_product_layout);
        spinnerProducts = (Spinner) rootView.findViewById(R.id.spinner_products);
        txtNarration = (EditText) rootView.findViewById(R.id.narration);
        txtLinkSubmit = (TextView) rootView.findViewById(R.id.link_submit_label);
        linkSubmit = (RelativeLayout) rootView.findViewById(R.id.link_submit);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        app = (MyApplication) getActivity().getApplication();
        // editor is kept for persistUserEntry, which writes the cached email and name under this
        // preferences file after a successful request.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Placeholder entry: ID 0 marks it as "not a product", and its title is what the spinner
        // shows before the user picks one.
        Product productObj = new Product(0L, "select product", "", "",
                "", "", "");
        // Inserted at index 0 so the placeholder is the spinner's first and default item.
        lstProducts.add(0, productObj);
        applyNowProductAdapter = new ApplyNowProductAdapter(getActivity(),
                app, lstProducts, false, true);
        spinnerProducts.setAdapter(applyNowProductAdapter);
        applyNowProductAdapter.notifyDataSetChanged();

        // This order matters: both helpers use the views from onCreateView and the fonts from
        // onCreate, and initializeTextViews also needs app, which is assigned just above.
        setTextViewOptions();
        initializeTextViews();

        linkSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registerMobileBanking();

            }
        });

        // Keeps the soft keyboard closed when the screen opens, so the user sees the whole form
        // first.
        getActivity().getWindow().setSoftInputMode(

                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setTextViewOptions() {
        txtNames.setTypeface(tf);
        txtEmailAddress.setTypeface(tf);
        txtPhoneNumber.setTypeface(tf);
        txtAmount.setTypeface(tf);
        txtNarration.setTypeface(tf);
        txtLinkSubmit.setTypeface(tf);
    }

    /**
     * Sets the static phoneNumber from the logged-in user, shows the product and amount fields
     * according to the static flags, then prefills the inputs from the user object. The name is
     * filled only when it differs from User.DEFAULT_USER_NAME, so the default placeholder name is
     * never shown as if the user had entered it.
     */
    private void initializeTextViews() {
        if (app.getUser_2() != null && app.getUser_2().isUserLoggedIn())
            phoneNumber = app.getUser_2().getPhoneNumber();
        if (applyNow)
        {
            layoutSelectProduct.setVisibility(View.VISIBLE);
            setProductSpinnerListener();
        }
        else
            layoutSelectProduct.setVisibility(View.GONE);

        if (ProductContactMeActivity.showAmount) {
            showAmount(true);
            // The grouping formatter is attached only when the amount field starts out visible.
            setAmountTextWatcher();
        } else
            showAmount(false);

        if (!app.getUser_2().getName().equals(User.DEFAULT_USER_NAME))
            txtNames.setText(app.getUser_2().getName());
        txtEmailAddress.setText(app.getUser_2().getEmailAddress());
        txtPhoneNumber.setText(app.getUser_2().getPhoneNumber());

        // The button caption comes from the hosting activity's static label and is shown in upper
        // case.
        txtLinkSubmit.setText(ProductContactMeActivity.SEND_BUTTON_LABEL.toUpperCase());

    }

    private void setProductSpinnerListener() {
        spinnerProducts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Each selection shows or hides the amount field according to the chosen product's
                // own flag.
                if (((Product) spinnerProducts.getSelectedItem()).showAmountOnInterestedForm())
                    showAmount(true);
                else
                    showAmount(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    private void showAmount(boolean showAmount) {
        if (showAmount) {
            txtAmountLine.setVisibility(View.VISIBLE);
            txtAmount.setVisibility(View.VISIBLE);
        } else {
            txtAmountLine.setVisibility(View.GONE);
            txtAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Validation runs in this order: name, email, product (only when applyNow), amount (only when
     * it is required), and finally the check that a phone or an email is present. Each failure
     * shows a toast and returns without sending anything, so RegisterTask starts only when every
     * check passes.
     */
    private void registerMobileBanking() {
        names = txtNames.getText().toString();
        phoneNumber = txtPhoneNumber.getText().toString();
        emailAddress = txtEmailAddress.getText().toString();
        if (!Utils.isValidName(names)) {
            Toast.makeText(getActivity(),
                    "Please enter a valid name", Toast.LENGTH_LONG).show();
            return;
        }
        if (!Utils.isValidEmail(emailAddress)) {
            Toast.makeText(getActivity(),
                    "Please enter a valid email address", Toast.LENGTH_LONG).show();
            return;
        }

        if (applyNow) {
            Product selectedProductObj = (Product) spinnerProducts
                    .getSelectedItem();
            // Writes the chosen product's flag into the shared static so the amount check below
            // follows the selected product, not the flag the screen opened with.
            ProductContactMeActivity.showAmount = selectedProductObj
                    .showAmountOnInterestedForm();

            // ID 0 is the placeholder inserted in onActivityCreated.
            if (selectedProductObj.getProductID() == 0) {
                Toast.makeText(getActivity(),
                        "Please select a product", Toast.LENGTH_LONG).show();
                return;
            }else
                selectedProduct = selectedProductObj.getTitle();
        }
        // narration is rebuilt on every submit. For example, amount "1,500" and note "call me"
        // give "Amount: 1,500call me"; the two parts are joined with no separator.
        narration = "";
        if (ProductContactMeActivity.showAmount) {
            if (txtAmount.getText().toString().equals("")) {
                Toast.makeText(getActivity(),
                        "Please enter amount", Toast.LENGTH_LONG).show();
                return;
            }

            narration = "Amount: " + txtAmount.getText().toString();
        }

        narration += txtNarration.getText().toString();

        // The phone number may be blank, but the request is sent only if at least one of phone and
        // email is non-empty.
        if (phoneNumber.equals("") && emailAddress.equals("")) {
            Toast.makeText(getActivity(),
                    "Please enter either your mobile number or email address",
                    Toast.LENGTH_LONG).show();
        } else {
            // A new task is created for every submit, because an AsyncTask instance can be
            // executed only once.
            new RegisterTask().execute();
        }
    }

    /**
     * Sends the request off the UI thread. status is 1 for success; 4 is set locally on I/O or
     * JSON failure; any value other than 1 leads to the "Sorry" dialog showing statusMessage.
     */
    private class RegisterTask extends AsyncTask<String, Void, Boolean> {
        private int status = 0;
        private String statusMessage;
        /**
         * Built when the task is constructed, on the UI thread, using the fragment's current
         * activity.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Sending Request...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {

            try {
                // All values come from the static fields set in registerMobileBanking.
                // selectedProduct is updated only when applyNow is true; otherwise it keeps
                // whatever value the static last held, which starts out empty.
                JSONObject messageObj = ServerCommunication.registerCustomer(
                        getActivity(), Configs.REGISTRATION_TYPE_PRODUCT_CONTACT_ME,
                        phoneNumber,
                        names,
                        emailAddress,
                        selectedProduct,
                        narration
                );
                // A missing STATUS or STATUS_MESSAGE key throws JSONException, which the catch
                // below turns into status 4.
                status = messageObj.getInt("STATUS");
                statusMessage = messageObj.getString("STATUS_MESSAGE");

                if (status == 1) {
                    // Runs on the background thread, so the preferences write and the user-object
                    // update happen before onPostExecute shows the dialog.
                    persistUserEntry();
                }

            } catch (IOException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + e);
                // 4 is a local failure code; it only needs to differ from 1 so that onPostExecute
                // takes the "Sorry" branch.
                status = 4;
                statusMessage = "We experienced a problem while sending request";
            } catch (JSONException e) {
                Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>"
                        + e);
                status = 4;
                statusMessage = "We experienced a problem while sending request";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The progress dialog is closed before the result dialog appears, so the two never
                // overlap.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On success, OK closes the whole hosting activity, and an "apply_now" analytics
                // event records the product title, which is empty when no product was selected.
                if (status == 1) {
                    resultDialog = new AlertDialog.Builder(getActivity())
                            .create();
                    resultDialog.setTitle("Success");
                    resultDialog.setMessage(statusMessage);
                    resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    resultDialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                    resultDialog.show();

                    Bundle params = new Bundle();

                    params.putString("product", selectedProduct);

                    mFirebaseAnalytics.logEvent("apply_now", params);

                } else {

                    resultDialog = new AlertDialog.Builder(getActivity())
                            .create();
                    resultDialog.setTitle("Sorry");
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

    /**
     * Reformats the amount with grouping separators as the user types. onTextChanged records
     * whether the text ends with, or contains, the locale's decimal separator. afterTextChanged
     * then strips grouping separators, parses the number, rewrites it and shifts the cursor.
     * TextWatcher calls onTextChanged before afterTextChanged, so the flags always describe the
     * current text.
     */
    private void setAmountTextWatcher() {
        txtAmount.addTextChangedListener(new TextWatcher() {

            // "#,###" formats whole numbers, and "#,###.##" allows up to two fraction digits. Both
            // use the default locale's separator symbols.
            DecimalFormat decimalFormatter = new DecimalFormat("#,###");
            DecimalFormat decimalFormatterFractionalPart = new DecimalFormat(
                    "#,###.##");
            boolean hasFractionalPart = false;
            boolean endsWithDecimal = false;

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // A trailing separator (for example "12.") sets both flags, so afterTextChanged
                // leaves the text alone and the user can keep typing fraction digits.
                if (s.toString().endsWith(String
                        .valueOf(decimalFormatterFractionalPart
                                .getDecimalFormatSymbols()
                                .getDecimalSeparator()))) {
                    endsWithDecimal = true;
                    hasFractionalPart = true;

                } else {
                    if (s.toString().contains(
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
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Detach while reformatting so setText does not re-trigger this watcher
                txtAmount.removeTextChangedListener(this);

                try {
                    int inilen, endlen;
                    inilen = txtAmount.getText().length();

                    // Example with ',' as grouping and '.' as decimal: the user types "12345", v
                    // is "12345", parse gives 12345, and no fractional part means the text becomes
                    // "12,345".
                    String v = arg0.toString().replace(
                            String.valueOf(decimalFormatterFractionalPart
                                    .getDecimalFormatSymbols()
                                    .getGroupingSeparator()), "");
                    // An empty field (everything deleted) makes parse throw ParseException, which
                    // is caught below and leaves the text unchanged.
                    Number n = decimalFormatterFractionalPart.parse(v);
                    int cp = txtAmount.getSelectionStart();
                    // Reformatting "12." would drop the trailing separator, so text ending with
                    // one is not rewritten.
                    if (!endsWithDecimal) {
                        if (hasFractionalPart) {
                            // Minimum fraction digits is the number of digits typed after the
                            // separator, capped at 2. So "1234.5" becomes "1,234.5" and "1234.50"
                            // keeps its zero as "1,234.50". The value is recomputed every time
                            // this branch runs.
                            decimalFormatterFractionalPart.setMinimumFractionDigits(Math.min(2,
                                    v.length() - v.indexOf(decimalFormatterFractionalPart
                                            .getDecimalFormatSymbols()
                                            .getDecimalSeparator()) - 1));
                            txtAmount.setText(decimalFormatterFractionalPart
                                    .format(n));
                        } else
                            txtAmount
                                    .setText(decimalFormatter.format(n));
                    }
                    endlen = txtAmount.getText().length();
                    // The cursor moves by the change in length so it stays after the same digit.
                    // For "12345" to "12,345", with cp 5, inilen 5 and endlen 6, sel is 6.
                    int sel = (cp + (endlen - inilen));
                    if (sel > 0 && sel <= txtAmount.getText().length()) {
                        txtAmount.setSelection(sel);
                    } else {
                        txtAmount.setSelection(txtAmount
                                .getText().length() - 1);
                    }
                } catch (NumberFormatException nfe) {
                    // Text that cannot be parsed is left exactly as typed; only a log line is
                    // written.
                    Log.i("ERROR>>>",
                            ">>>>>>>>>>>>>>>>exception -"
                                    + nfe);
                } catch (ParseException e) {
                    Log.i("ERROR>>>",
                            ">>>>>>>>>>>>>>>>exception -"
                                    + e);
                }
                // Reattached even after a parse failure, so formatting continues on the next edit.
                txtAmount.addTextChangedListener(this);

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // app is restored here in case the fragment resumes without onActivityCreated having
        // assigned it.
        if (app == null)
            app = (MyApplication) getActivity().getApplication();
    }


    /**
     * Cache data entered by user
     */
    private void persistUserEntry() {
        // The email is cached whenever it is non-empty. The name is cached only for users who are
        // not logged in. commit writes the preferences synchronously, which is acceptable here
        // because this runs on RegisterTask's background thread.
        if (!emailAddress.equals("")) {
            editor.putString("PS_USER_EMAIL_ADDRESS", emailAddress);
            app.getUser_2().setEmailAddress(emailAddress);
        }
        if (!app.getUser_2().isUserLoggedIn() && !names.equals("")) {

            editor.putString("PS_USER_NAME", names);
            app.getUser_2().setName(names);

        }
        editor.commit();

    }
}
