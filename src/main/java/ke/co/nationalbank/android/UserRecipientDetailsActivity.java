/*
 * Shows one saved transfer recipient or mVisa payee, taken from the static userRecipient field,
 * and lets the user delete it. onCreate picks the delete service code and title from the
 * recipient's type and UserRecipientsActivity.cashTransferType, binds and styles the views, fills
 * them, and records whether HMS is available. The toolbar's delete action opens a confirmation
 * dialog whose DELETE button starts DeleteUserRecipientAccountTask. That task sends the service
 * code and recipient id to the server; on success it removes the recipient from the shared lists
 * of the screens that listed it, flags them for refresh and closes this screen.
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

import com.renlelix.encryption.MCrypt;

import org.json.JSONObject;

import java.util.Stack;

public class UserRecipientDetailsActivity extends AppCompatActivity {

    /**
     * Must be set by the launching screen before this activity starts; onCreate and every later
     * step read it without a null check.
     */
    public static Recipient userRecipient;
    private ImageView imgRecipient;
    private ActionBar actionBar;
    private TextView txtRecipientNumber;
    private TextView txtRecipientName;
    private TextView txtRecipientSummary;
    private TextView txtRecipientImgAlt;
    private TextView txtRecipientNumberLabel;
    private MyApplication app;
    private Stack<Integer> stackCircleDrawables = new Stack<Integer>();
    private int downSampleImageWidth;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private Typeface tfTitle;
    private AlertDialog resultDialog;
    private AlertDialog deleteDialog;
    private String serviceCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // status bar color
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence
        // the flag is added first.
        getWindow().setStatusBarColor(getResources().getColor(R.color.button_color_2_darker));

        setContentView(R.layout.user_recipient_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order
        // must hold.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // serviceCode decides what the delete task asks the server to remove. mVisa payees use
        // MVISADELPAYEE; other recipients go by cashTransferType, with 7 giving the SWIFT code, 5,
        // 6 or 8 the EFT code, and any other value FTDELUSERREC. E.g. a bank recipient with
        // cashTransferType 6 gets FTDELUSERRECEFT.
        if (userRecipient.getType() == Recipient.RECIPIENT_TYPE_MVISA) {

            serviceCode = "MVISADELPAYEE";
            actionBar.setTitle("Payee Details");
        } else {

            if (UserRecipientsActivity.cashTransferType == 7) {

                serviceCode = "FTDELUSERRECSWFT"; // Swift
                actionBar.setTitle("Recipient Details");
            } else if (UserRecipientsActivity.cashTransferType == 5 || UserRecipientsActivity.cashTransferType == 6 || UserRecipientsActivity.cashTransferType == 8) {

                serviceCode = "FTDELUSERRECEFT"; // EFTs all
                actionBar.setTitle("Recipient Details");
            } else {

                serviceCode = "FTDELUSERREC";
                actionBar.setTitle("Recipient Details");
            }
        }

        app = (MyApplication) getApplication();

        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        tfTitle = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);

        imgRecipient = (ImageView) findViewById(R.id.recipient_image);
        txtRecipientNumber = (TextView) findViewById(R.id.recipient_number);
        txtRecipientImgAlt = (TextView) findViewById(R.id.recipient_image_alt);
        txtRecipientName = (TextView) findViewById(R.id.recipient_name);
        txtRecipientNumberLabel = (TextView) findViewById(R.id.recipient_number_label);
        txtRecipientSummary = (TextView) findViewById(R.id.recipient_summary);

        // Runs after the typefaces are loaded and the views are found, since it applies tf and tf2
        // to them.
        initializeTextViews();

        setRecipientAccount();

        // phoneType is 2 when HMS is available and 1 otherwise; it is sent as the last argument of
        // the delete request.
        if (Utils.isHmsAvailable(UserRecipientDetailsActivity.this)) {

            phoneType = 2;
        } else {

            phoneType = 1;
        }
    }

    int phoneType;

    private void initializeTextViews() {

        txtRecipientNumber.setTypeface(tf2);
        txtRecipientNumberLabel.setTypeface(tf);
        txtRecipientName.setTypeface(tf);
        txtRecipientSummary.setTypeface(tf);
    }

    /**
     * Shows the recipient's details. The image is always replaced by a circled
     * initial for uniformity sake
     */
    private void setRecipientAccount() {

        imgRecipient.setVisibility(View.GONE);
        txtRecipientImgAlt.setVisibility(View.VISIBLE);
        // Each activity starts with an empty stack, so this single call refills it and pops the
        // last item added, contact_image_circle_3.
        txtRecipientImgAlt.setBackgroundResource(contactCircleDrawables());
        setImageAlt(txtRecipientImgAlt, userRecipient.getRecipientName());

        // The number is shown through Utils.maskAccountNumber, while the delete dialog shows it
        // unmasked.
        txtRecipientNumber.setText(Utils.maskAccountNumber(userRecipient.getRecipientNumber()));
        txtRecipientName.setText(userRecipient.getRecipientName());

        if (userRecipient.getType() == Recipient.RECIPIENT_TYPE_MVISA) {
            txtRecipientNumberLabel.setText("MVISA NUMBER");
        } else {
            txtRecipientNumberLabel.setText("ACCOUNT NUMBER");
            // With a bank set, an external recipient shows the bank name and an international one
            // shows the bank name and country; when both flags hold, the second setText wins. With
            // no bank, or with neither flag set, the summary keeps its layout text.
            if (userRecipient.getBank() != null) {
                if (userRecipient.isExternalRecipient())
                    txtRecipientSummary.setText(userRecipient.getBank().getBankName());

                if (userRecipient.isInternationalRecipient())
                    txtRecipientSummary.setText(userRecipient.getBank().getBankName() + " - " + userRecipient.getBank().getCountry());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu holding the delete action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.user_biller_account_details, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {

            showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show delete recipient dialog
     */
    private void showDeleteDialog() {

        ContextThemeWrapper cw = new ContextThemeWrapper(UserRecipientDetailsActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(cw);

        LayoutInflater inflater = getLayoutInflater();
        View deleteDialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);

        TextView txtTitle = (TextView) deleteDialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) deleteDialogView.findViewById(R.id.summary);
        TextView txtOK = (TextView) deleteDialogView.findViewById(R.id.action_ok);
        TextView txtCancel = (TextView) deleteDialogView.findViewById(R.id.action_cancel);

        if (userRecipient.getType() == Recipient.RECIPIENT_TYPE_MVISA) {
            txtSummary.setText(MyApplication.getStyledTextFromHtml("Delete payee: " + userRecipient.getRecipientName() + " - " + userRecipient.getRecipientNumber() + "?"));
        } else {

            txtSummary.setText(MyApplication.getStyledTextFromHtml("Delete recipient: " + userRecipient.getRecipientName() + " - " + userRecipient.getRecipientNumber() + "?"));
        }

        txtTitle.setText("Please confirm");
        txtOK.setText("DELETE");

        // The cancel button is hidden, so the dialog closes without deleting only by a back press
        // or a touch outside, both enabled below.
        txtCancel.setVisibility(View.GONE);

        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtOK.setTypeface(tf3);
        txtCancel.setTypeface(tf3);

        txtCancel.setText("CANCEL");

        txtSummary.setLineSpacing(0, 1.3f);

        deleteDialogBuilder.setView(deleteDialogView);
        deleteDialog = deleteDialogBuilder.create();

        Window window = deleteDialog.getWindow();
        // Centres the dialog and removes the dim behind it.
        WindowManager.LayoutParams windowlayoutparams = deleteDialog
                .getWindow().getAttributes();
        windowlayoutparams.gravity = Gravity.CENTER;
        window.setAttributes(windowlayoutparams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);

        txtOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The confirmation closes before the task starts, so only the task's progress
                // dialog stays on screen.
                deleteDialog.dismiss();
                new DeleteUserRecipientAccountTask().execute();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * Returns the next circle background, refilling the stack when it is empty
     *
     * @return drawable resource id
     */
    private int contactCircleDrawables() {

        // Refills when empty; since pop takes the last element added, calls return circle_3, 6, 5,
        // 4, 7, 2 and 1 in that order before the next refill.
        if (stackCircleDrawables.isEmpty()) {

            stackCircleDrawables.add(Integer.valueOf(R.drawable.contact_image_circle_1));
            stackCircleDrawables.add(Integer.valueOf(R.drawable.contact_image_circle_2));
            stackCircleDrawables.add(Integer.valueOf(R.drawable.contact_image_circle_7));
            stackCircleDrawables.add(Integer.valueOf(R.drawable.contact_image_circle_4));
            stackCircleDrawables.add(Integer.valueOf(R.drawable.contact_image_circle_5));
            stackCircleDrawables.add(Integer.valueOf(R.drawable.contact_image_circle_6));
            stackCircleDrawables.add(Integer.valueOf(R.drawable.contact_image_circle_3));
        }

        return stackCircleDrawables.pop();
    }

    /**
     * This sets the first letter of the name, capitalized,
     * to be displayed in place of the image
     */
    private void setImageAlt(TextView txtImgAlt, String strName) {

        // Null or empty names leave the view's text unchanged; otherwise only the first character
        // is shown, upper-cased, e.g. "alpha" gives "A".
        if (strName != null && !strName.equals("")) {

            String strImgAlt = strName.substring(0, 1);
            txtImgAlt.setText(strImgAlt.toUpperCase());
        }
    }

    /**
     * Delete user recipient account
     */
    private class DeleteUserRecipientAccountTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Created along with the task, which happens on the UI thread inside the DELETE click
         * handler.
         */
        private ProgressDialog progressDialog = new ProgressDialog(UserRecipientDetailsActivity.this);
        /**
         * Outcome code read by onPostExecute: 1 for success, the server's status otherwise, and 4
         * when the request throws; it is 0 until doInBackground sets it.
         */
        private int success;
        private String dialogTitle;
        private String statusMessage;

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage("Deleting...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {
                // The MCrypt instance is passed to the request along with the client stamp
                // generated from it.
                MCrypt mcrypt = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mcrypt);
                // The recipient's id as a string, sent alongside the service code chosen in
                // onCreate.
                String id = String.valueOf(userRecipient.getUserRecipientID());

                JSONObject jObj = ServerCommunication.makeMvisaServiceRequest(UserRecipientDetailsActivity.this,
                        mcrypt,
                        app,
                        serviceCode,
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        app.getUser_2().getPhoneNumber(),
                        id,
                        0.0,
                        10,
                        userRecipient.getRecipientName(),
                        "",
                        clientStamp,
                        "",
                        "", phoneType);

                // getInt throws when status is missing, and a null response throws too; either
                // case lands in the catch below with success 4.
                success = jObj.getInt("status");

                if (success == 1) {

                    statusMessage = "Deleted successfully";
                    dialogTitle = "Success";
                } else {

                    statusMessage = "Sorry, we experienced an error while proessing your request";
                    dialogTitle = "Failure";
                }
            } catch (Exception e) {

                success = 4;
                statusMessage = "Sorry, we experienced an error while processing your request";
                dialogTitle = "Failure";

                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");

                // When the device is offline, the generic failure text is replaced by a connection
                // hint.
                if (!Utils.isOnline(UserRecipientDetailsActivity.this)) {

                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }

            // The result value is unused; success, statusMessage and dialogTitle carry the outcome
            // to onPostExecute, and AsyncTask makes fields set here visible there.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {

                // Dismisses the progress dialog before either outcome is shown.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (success == 1) {

                    Toast.makeText(UserRecipientDetailsActivity.this, statusMessage, Toast.LENGTH_LONG).show();
                    // The static lists of the listing screens lose this recipient, and their flags
                    // ask them to refresh; remove drops the first entry equal to userRecipient and
                    // does nothing when none matches.
                    if (userRecipient.getType() == Recipient.RECIPIENT_TYPE_MVISA) {
                        // update payees fragment
                        MvisaSelectPayeeFragment.reloadFragment = true;
                        MvisaFragment.mvisaPayeesOriginal.remove(userRecipient);
                    } else {

                        // update recipients fragment
                        UserRecipientsFragment.updateListView = true;
                        UserRecipientsFragment.userRecipientAccounts.remove(userRecipient);
                        UserRecipientsFragment.userRecipientAccountsOriginal.remove(userRecipient);
                    }

                    finish();
                } else {

                    // Any status other than 1, including the exception code 4, shows the title and
                    // message set in doInBackground, e.g. "Failure" with the connection hint when
                    // offline.
                    resultDialog = new AlertDialog.Builder(UserRecipientDetailsActivity.this).create();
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
}
