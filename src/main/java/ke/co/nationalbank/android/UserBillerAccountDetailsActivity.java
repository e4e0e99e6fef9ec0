/*
 * Shows one saved biller account, held in the static userBillerAccount field, and lets the user
 * edit or delete it. onCreate binds the views and calls setUserBillerAccount to fill them. The
 * edit link opens an edit dialog, and the delete menu item opens a confirmation dialog. Both
 * dialogs pass the work to SaveUserBillerAccountChangesTask, which calls ServerCommunication off
 * the main thread. Back on the main thread it either refreshes the screen, or removes the entry
 * from UserBillerAccountsFragment's list and closes, or restores the earlier values and shows an
 * error. An edit writes the new values into the shared object before the request starts, because
 * the task reads them from there.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

public class UserBillerAccountDetailsActivity extends AppCompatActivity {

    private ImageView imgBiller;
    private TextView txtBiller;
    private TextView txtBillerAcc;
    private TextView txtBillerAccName;
    private TextView txtScheduledDate;
    private TextView txtScheduleSeparator;
    private TextView txtScheduledDate_th;
    private TextView txtLinkReminder;

    /**
     * Must be set by the caller before this activity starts, since onCreate reads it at once.
     * Every method here and the task read it, and an edit changes it in place. On delete the same
     * object is removed from UserBillerAccountsFragment.userBillerAccountsList, so removal depends
     * on it matching an entry of that list.
     */
    public static Recipient userBillerAccount;
    private MyApplication app;
    private int downSampleImageWidth;

    /**
     * tf is Roboto Light, tf2 Regular and tf3 Medium, all loaded in onCreate. The dialog methods
     * apply them, so they assume onCreate has already run.
     */
    private Typeface tf, tf2, tf3, tfTitle;

    /**
     * The dialogs are kept in fields so that click listeners created inside the show methods can
     * dismiss them later.
     */
    private AlertDialog resultDialog;
    private AlertDialog editDialog;
    private AlertDialog deleteDialog;
    private ActionBar actionBar;
    private LinearLayout linkEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.button_color_2_darker));

        setContentView(R.layout.user_biller_account_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(userBillerAccount.getMerchant().getMerchantName());

        app = (MyApplication) getApplication();
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        tfTitle = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Resources res = getResources();
        downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);

        imgBiller = (ImageView) findViewById(R.id.biller_image);
        txtLinkReminder = (TextView) findViewById(R.id.link_edit_text);
        linkEdit = (LinearLayout) findViewById(R.id.link_edit);
        txtBiller = (TextView) findViewById(R.id.biller);
        txtScheduledDate = (TextView) findViewById(R.id.schedule_date);
        txtScheduledDate_th = (TextView) findViewById(R.id.schedule_date_th);
        txtBillerAcc = (TextView) findViewById(R.id.biller_acc);
        txtBillerAccName = (TextView) findViewById(R.id.biller_acc_name);
        txtScheduleSeparator = (TextView) findViewById(R.id.schedule_date_separator);

        // Must come after the typefaces are loaded above, because initializeTextViews applies tf
        // and tf2.
        initializeTextViews();

        // Also called again from the task after a successful update, so the screen always reflects
        // the current contents of userBillerAccount.
        setUserBillerAccount();

        linkEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditUserBillerAccountDialog();
            }
        });
    }

    /**
     * Uses Regular for the account number and biller name, and Light for the saved name and both
     * reminder lines.
     */
    private void initializeTextViews() {
        txtBillerAcc.setTypeface(tf2);
        txtBillerAccName.setTypeface(tf);
        txtScheduledDate.setTypeface(tf);
        txtScheduledDate_th.setTypeface(tf);
        txtBiller.setTypeface(tf2);
    }

    /**
     * Copies userBillerAccount into the views. Optional parts are shown or hidden each time, so a
     * rerun after an edit can hide a reminder that was removed.
     */
    private void setUserBillerAccount() {
        // The literal text "null" counts as a missing URL here. When there is no URL the image
        // view keeps whatever visibility the layout gave it.
        if (userBillerAccount.getMerchant().getMerchantImageUrl() != null && !userBillerAccount.getMerchant().getMerchantImageUrl().equals("") && !userBillerAccount.getMerchant().getMerchantImageUrl().equals("null")) {
            imgBiller.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(userBillerAccount.getMerchant().getMerchantImageUrl())
                    .into(imgBiller);
        }

        txtBiller.setText(userBillerAccount.getMerchant().getMerchantName());

        txtBillerAcc.setText("Acc: " + userBillerAccount.getRecipientNumber());

        // Uses the same empty-or-"null" rule as the image URL. Without a name the line is hidden
        // entirely, so no bare "Saved as: " label appears.
        if (!userBillerAccount.getRecipientName().equals("") && !userBillerAccount.getRecipientName().equals("null")) {
            txtBillerAccName.setVisibility(View.VISIBLE);
            txtBillerAccName.setText("Saved as: " + userBillerAccount.getRecipientName());
        } else {
            txtBillerAccName.setVisibility(View.GONE);
        }

        // The scheduled date is a day number, and 0 or less means no reminder, which hides all
        // three schedule views. For example, day 5 shows "Reminder on 5" with Utils.getDate_th(5)
        // in the companion view.
        if (userBillerAccount.getScheduledDate() > 0) {
            txtScheduledDate.setVisibility(View.VISIBLE);
            txtScheduledDate_th.setVisibility(View.VISIBLE);
            txtScheduleSeparator.setVisibility(View.VISIBLE);
            txtScheduledDate.setText("Reminder on " + userBillerAccount.getScheduledDate());
            txtScheduledDate_th.setText(Utils.getDate_th(userBillerAccount.getScheduledDate()));
        } else {
            txtScheduledDate.setVisibility(View.GONE);
            txtScheduledDate_th.setVisibility(View.GONE);
            txtScheduleSeparator.setVisibility(View.GONE);
        }
    }


    /**
     * The inflated menu supplies R.id.action_delete, which onOptionsItemSelected maps to the
     * delete confirmation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_biller_account_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the up arrow and delete are handled here. Any other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_delete) {
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the edit dialog prefilled from userBillerAccount. SAVE validates the input and keeps
     * the dialog open on any error. On success it dismisses the dialog, snapshots the old values
     * into the task, writes the new values and starts the task.
     */
    public void showEditUserBillerAccountDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because setView below attaches the view to the dialog.
        View alertDialogView = inflater.inflate(R.layout.dialog_edit_user_biller_account, null);

        TextView title = (TextView) alertDialogView.findViewById(R.id.title);
        TextView txtBillerAccountLabel = (TextView) alertDialogView.findViewById(R.id.biller_acc_label);
        TextView txtBillerAccountNameLabel = (TextView) alertDialogView.findViewById(R.id.biller_acc_name_label);
        TextView txtScheduledDateLabel = (TextView) alertDialogView.findViewById(R.id.scheduled_date_prefix);
        TextView txtScheduledDateLabel_2 = (TextView) alertDialogView.findViewById(R.id.scheduled_date_suffix);

        // Declared final so the day field's TextWatcher can update this preview.
        final TextView txtScheduledDate_th = (TextView) alertDialogView.findViewById(R.id.schedule_date_th);

        final EditText billerAccText = (EditText) alertDialogView.findViewById(R.id.biller_acc);
        final EditText billerAccNameText = (EditText) alertDialogView.findViewById(R.id.biller_acc_name);
        final EditText scheduledDateText = (EditText) alertDialogView.findViewById(R.id.scheduled_date);
        TextView actionOk = (TextView) alertDialogView.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) alertDialogView.findViewById(R.id.action_cancel);

        title.setText("Edit");
        actionOk.setText("SAVE");
        actionCancel.setText("CANCEL");

        title.setTypeface(tf2);
        txtBillerAccountLabel.setTypeface(tf);
        txtBillerAccountNameLabel.setTypeface(tf);
        txtScheduledDateLabel.setTypeface(tf);
        txtScheduledDateLabel_2.setTypeface(tf);
        actionOk.setTypeface(tf3);
        actionCancel.setTypeface(tf3);

        billerAccText.setText(userBillerAccount.getRecipientNumber());
        // With no saved name the field starts empty, so SAVE will then require the user to type
        // one.
        if (!userBillerAccount.getRecipientName().equals("") && !userBillerAccount.getRecipientName().equals("null")) {
            billerAccNameText.setText(userBillerAccount.getRecipientName());
        }

        // With no reminder the day field starts blank, and saving it blank stores 0.
        if (userBillerAccount.getScheduledDate() > 0) {
            scheduledDateText.setText(String.valueOf(userBillerAccount.getScheduledDate()));
            txtScheduledDate_th.setText(Utils.getDate_th(userBillerAccount.getScheduledDate()));
        }

        alertDialogBuilder.setView(alertDialogView);

        editDialog = alertDialogBuilder.create();
        Window window = editDialog.getWindow();
        WindowManager.LayoutParams wlp = editDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND leaves the activity behind the centred dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        editDialog.setCancelable(true);
        editDialog.setCanceledOnTouchOutside(true);

        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty in the checks
                // below.
                String billerAcc = billerAccText.getText().toString().trim();
                String billerAccName = billerAccNameText.getText().toString().trim();
                String scheduledDate = scheduledDateText.getText().toString().trim();

                // Checks run in order, and the first failure returns with the dialog still open.
                // They test both fields empty, then account empty, then name empty, then
                // Utils.isValidName, then the day. For example, account "123", name "Home" and day
                // "32" pass the first four and stop at the day check with a toast.
                if (billerAcc.equals("") && billerAccName.equals("")) {
                    billerAccText.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
                    billerAccNameText.setBackgroundResource(R.drawable.card_bg_edit_text_invalid_msisdn);
                    return;
                } else if (billerAcc.equals("")) {
                    billerAccText.setBackgroundResource(R.drawable.card_bg_add_card_invalid);
                    return;
                } else if (billerAccName.equals("")) {
                    billerAccNameText.setBackgroundResource(R.drawable.card_bg_add_card_invalid);
                    return;
                } else if (!Utils.isValidName(billerAccName)) {
                    billerAccNameText.setBackgroundResource(R.drawable.card_bg_add_card_invalid);
                    Toast.makeText(UserBillerAccountDetailsActivity.this, "Please enter a valid name", Toast.LENGTH_LONG).show();
                    return;
                } else if (!scheduledDate.equals("") && Integer.parseInt(scheduledDate) > 31) {
                    Toast.makeText(UserBillerAccountDetailsActivity.this, "Please enter a valid day", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    editDialog.dismiss();

                    // Keep the previous values so they can be restored if saving fails
                    SaveUserBillerAccountChangesTask saveChangesTask = new SaveUserBillerAccountChangesTask(UserBillerAccountsFragment.SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_UPDATE,
                            userBillerAccount.getRecipientNumber(), userBillerAccount.getRecipientName(), userBillerAccount.getScheduledDate());
                    // These setters run only after the task constructor above has captured the old
                    // values. doInBackground reads the new values back from userBillerAccount, so
                    // they must be written before execute().
                    userBillerAccount.setRecipientNumber(billerAcc);
                    userBillerAccount.setRecipientName(billerAccName);
                    // A blank day is stored as 0, the value setUserBillerAccount treats as no
                    // reminder.
                    if (!scheduledDate.equals("")) {
                        userBillerAccount.setScheduledDate(Integer.parseInt(scheduledDate));
                    } else {
                        userBillerAccount.setScheduledDate(0);
                    }

                    saveChangesTask.execute();
                }
            }
        });
        // Nothing has been written to userBillerAccount before SAVE succeeds, so cancelling only
        // needs to dismiss.
        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

        // The watchers below are attached after show() and react to every later edit of these
        // fields.
        editDialog.show();

        // Any typing puts back the normal background, clearing an invalid mark that SAVE set on
        // this field.
        billerAccText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                billerAccText.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same as the account field: any edit clears an invalid mark on the name field.
        billerAccNameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                billerAccNameText.setBackgroundResource(R.drawable.card_bg_add_edit_stock_trades);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Recomputes the day preview after every change, and clears it when the field is blank.
        scheduledDateText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String scheduleDate = scheduledDateText.getText().toString();
                if (!scheduleDate.equals("")) {
                    int scheduleDateInInt = Integer.parseInt(scheduleDate);
                    txtScheduledDate_th.setText(Utils.getDate_th(scheduleDateInInt));
                } else {
                    txtScheduledDate_th.setText("");
                }
            }
        });
    }

    /**
     * Asks the user to confirm deletion of the current account. DELETE starts the task in delete
     * mode, and the activity closes only after the server reports success.
     */
    private void showDeleteDialog() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_view_confirmation, null);

        TextView title = (TextView) alertDialogView.findViewById(R.id.title);
        TextView summary = (TextView) alertDialogView.findViewById(R.id.summary);
        TextView actionOk = (TextView) alertDialogView.findViewById(R.id.action_ok);
        TextView actionCancel = (TextView) alertDialogView.findViewById(R.id.action_cancel);

        String message = "Delete " + userBillerAccount.getMerchant().getMerchantName() + " account " + userBillerAccount.getRecipientNumber() + "?";
        // The message goes through getStyledTextFromHtml, so its text is read as HTML markup
        // rather than shown literally.
        summary.setText(MyApplication.getStyledTextFromHtml(message));

        title.setText("Please confirm");
        actionOk.setText("DELETE");
        // The cancel button is hidden. The dialog can still be closed with back or an outside
        // touch, as set below.
        actionCancel.setVisibility(View.GONE);

        title.setTypeface(tf2);
        summary.setTypeface(tf);
        actionOk.setTypeface(tf3);
        actionCancel.setTypeface(tf3);
        actionCancel.setText("CANCEL");
        summary.setLineSpacing(0, 1.3f);


        alertDialogBuilder.setView(alertDialogView);

        deleteDialog = alertDialogBuilder.create();
        Window window = deleteDialog.getWindow();
        WindowManager.LayoutParams wlp = deleteDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);

        actionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

                // A delete sends only the account ID. The current values are still passed, so the
                // failure path writes back the same values and leaves the object unchanged.
                SaveUserBillerAccountChangesTask deleteUserBillerAccountTask = new SaveUserBillerAccountChangesTask(UserBillerAccountsFragment.SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE,
                        userBillerAccount.getRecipientNumber(), userBillerAccount.getRecipientName(), userBillerAccount.getScheduledDate());
                deleteUserBillerAccountTask.execute();
            }
        });
        actionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * Runs one save or delete, chosen by requestType. doInBackground leaves its outcome in status,
     * statusMessage and dialogTitle, and onPostExecute reads those fields rather than the returned
     * Boolean. Status 1 is success, and any other value, including 4 from an exception, takes the
     * failure path.
     */
    private class SaveUserBillerAccountChangesTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Created when the task is constructed, which happens inside a click handler on the main
         * thread, using the activity as its context.
         */
        private ProgressDialog progressDialog = new ProgressDialog(UserBillerAccountDetailsActivity.this);
        private int status;
        private String statusMessage;
        private int requestType;
        private String dialogTitle;

        /**
         * A snapshot of the account's values from before the edit, written back to
         * userBillerAccount if the request fails.
         */
        private String currentUserBillerAcc;
        private String currentUserBillerAccName;
        private int currentScheduledDate;

        public SaveUserBillerAccountChangesTask(int requestType, String currentUserBillerAcc,
                                                String currentUserBillerAccName, int currentScheduledDate) {
            super();
            this.currentUserBillerAcc = currentUserBillerAcc;
            this.currentUserBillerAccName = currentUserBillerAccName;
            this.currentScheduledDate = currentScheduledDate;
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            // The message depends on requestType, so any request that is not a delete shows
            // "Saving...".
            if (requestType == UserBillerAccountsFragment.SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE) {
                progressDialog.setMessage("Deleting...");
            } else {
                progressDialog.setMessage("Saving...");
            }
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... arg0) {
            try {

                // A delete sends only the ID. An update sends the ID, number, name and day, all
                // read from the already-modified shared object.
                if (requestType == UserBillerAccountsFragment.SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE) {
                    status = ServerCommunication.deleteUserBillerAccount(UserBillerAccountDetailsActivity.this,
                            app, userBillerAccount.getUserBillerAccountID());
                } else {
                    status = ServerCommunication.saveUserBillerAccount(UserBillerAccountDetailsActivity.this,
                            app, userBillerAccount.getUserBillerAccountID(), userBillerAccount.getRecipientNumber(),
                            userBillerAccount.getRecipientName(), userBillerAccount.getScheduledDate());
                }

                // Only status 1 counts as success, and the same success text is used for both
                // request types. Every other status shares one failure message.
                if (status == 1) {
                    statusMessage = "Saved successfully";
                    dialogTitle = "Success";
                } else {
                    statusMessage = "Sorry, we experienced an error while proessing your request";
                    dialogTitle = "Failure";
                }

            } catch (Exception e) {
                // Any exception is mapped to status 4, which onPostExecute treats like any other
                // non-1 status.
                status = 4;
                statusMessage = "Sorry, we experienced an error while proessing your request";
                dialogTitle = "Failure";

                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                // Connectivity is checked only after a failure, and only to choose a more specific
                // message.
                if (!Utils.isOnline(UserBillerAccountDetailsActivity.this)) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread. The try block means an exception here is logged and does
            // not reach the caller.
            try {
                // Dismissed only while still showing, so the dialog is not dismissed twice.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (status == 1) {
                    Toast.makeText(UserBillerAccountDetailsActivity.this, statusMessage, Toast.LENGTH_LONG).show();
                    // Raises the static flag on UserBillerAccountsFragment after any successful
                    // request, whether update or delete.
                    UserBillerAccountsFragment.updateListView = true;

                    if (requestType == UserBillerAccountsFragment.SAVE_USER_BILLER_ACCOUNT_REQUEST_TYPE_DELETE) {
                        // Removes the shared object from the fragment's static list with
                        // remove(Object), then closes this screen.
                        UserBillerAccountsFragment.userBillerAccountsList.remove(userBillerAccount);
                        UserBillerAccountDetailsActivity.this.finish();
                    } else {
                        // Redraws the screen with the new values, which the edit handler already
                        // wrote into userBillerAccount.
                        setUserBillerAccount();
                    }
                } else {
                    // Restore the previous values after a failed request
                    userBillerAccount.setRecipientNumber(currentUserBillerAcc);
                    // The screen was never redrawn with the new values, so restoring them here
                    // makes the shared object match what is still displayed.
                    userBillerAccount.setRecipientName(currentUserBillerAccName);
                    userBillerAccount.setScheduledDate(currentScheduledDate);

                    // Kept in a field so its OK button listener can dismiss it.
                    resultDialog = new AlertDialog.Builder(UserBillerAccountDetailsActivity.this).create();
                    resultDialog.setTitle(dialogTitle);
                    resultDialog.setMessage(statusMessage);
                    resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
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
