/*
 * Lists saved mVisa payees, filters them by a typed search term, and deletes one through a server
 * request once the user confirms. The master list lives in the static
 * MvisaFragment.mvisaPayeesOriginal. This fragment keeps its own mvisaPayees list for the
 * RecipientAdapter and refills it from the master list at start, when the search is cleared, and
 * on resume when reloadFragment is set. A delete goes from showUserRecipientOptions to
 * showDeleteDialog to DeleteUserRecipientAccountTask, and on success the task removes the
 * recipient from both lists. onActivityCreated must run before any search or delete, because it
 * builds the adapter and sets app and phoneType.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;

import org.json.JSONObject;

import java.util.ArrayList;

public class MvisaSelectPayeeFragment extends Fragment {
    private static final boolean DEBUG = false;

    /**
     * Static flag that onResume reads and clears. When it is true, the next resume of an instance
     * refills the shown list from MvisaFragment.mvisaPayeesOriginal.
     */
    public static boolean reloadFragment = false;
    private ListView listView;
    /**
     * The filtered list that the adapter shows. It holds references to the same Recipient objects
     * as the master list, so ArrayList.remove in onPostExecute finds the same entries in both
     * lists.
     */
    private ArrayList<Recipient> mvisaPayees = new ArrayList<>();

    private RecipientAdapter recipientAdapter;
    private MyApplication app;

    private Typeface tf, tf2;
    private AlertDialog resultDialog, deleteDialog;

    private EditText txtFilterSearch;
    private ImageView imgCancelFilter, imgSearchIcon;
    private RelativeLayout layoutSearch;
    /**
     * Set at the end of onActivityCreated: 2 when Utils.isHmsAvailable returns true, otherwise 1.
     * It is sent as the last argument of each delete request.
     */
    int phoneType;

    /**
     * Creates the fragment with an empty arguments bundle. The payee data comes from static fields
     * of MvisaFragment, not from arguments.
     */
    public static MvisaSelectPayeeFragment create() {
        MvisaSelectPayeeFragment fragment = new MvisaSelectPayeeFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tf styles dialog body text and tf2 styles dialog titles and buttons. Both are loaded
        // here, before any view exists, so the dialog builders below always find them set.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views here. The adapter needs the application object, so filling the list is
        // left to onActivityCreated.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.mvisa_select_payee_fragment, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        txtFilterSearch = (EditText) view.findViewById(R.id.filter_search_text);
        imgCancelFilter = (ImageView) view.findViewById(R.id.cancel_image);
        imgSearchIcon = (ImageView) view.findViewById(R.id.search_icon);
        layoutSearch = (RelativeLayout) view.findViewById(R.id.filter_search_text_holder);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

        // The adapter gets the filtered list, not the master list, so a search changes what is
        // shown without touching the saved payees.
        recipientAdapter = new RecipientAdapter(this, app, mvisaPayees);
        // The search bar is shown only when the master list has more than five payees: six payees
        // show it, five hide it. The check runs once here and is not repeated after a delete or a
        // reload.
        if (MvisaFragment.mvisaPayeesOriginal.size() > 5) {
            layoutSearch.setVisibility(View.VISIBLE);
        } else {
            layoutSearch.setVisibility(View.GONE);
        }
        listView.setAdapter(recipientAdapter);

        // Listeners are attached before the first fill, then setupMvisaPayees copies the whole
        // master list in.
        setupListeners();
        setupMvisaPayees();

        // phoneType is worked out once per activity creation and is read later by the delete task.
        boolean isHms = Utils.isHmsAvailable(getActivity());

        if (isHms) {
            phoneType = 2;
        } else {
            phoneType = 1;
        }
    }

    private void setupListFooter() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mvisa_select_payee_footer, null, false);

        LinearLayout linkAddPayee = (LinearLayout) view.findViewById(R.id.link_add_payee);
        linkAddPayee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MvisaPayeeActivity.selectedOption = MvisaPayeeActivity.OPTION_ADD_PAYEE;
                    Intent intent = new Intent(getActivity(), MvisaPayeeActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry, a problem occurred while opening...", Toast.LENGTH_LONG).show();
                }
            }
        });

        listView.addFooterView(view);
    }

    private void setupListeners() {
        // On every change, the text is read back from the field rather than from s, and the list
        // is refiltered from the master list, not from the previous result.
        txtFilterSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchTerm = txtFilterSearch.getText().toString();
                imgCancelFilter.setVisibility(View.VISIBLE);
                imgSearchIcon.setVisibility(View.GONE);
                performSearch(searchTerm);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        imgCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires onTextChanged, which shows the cancel icon and filters by the
                // empty term. The two visibility calls must come after setText so that the search
                // icon is the one left showing.
                txtFilterSearch.setText("");
                imgCancelFilter.setVisibility(View.GONE);
                imgSearchIcon.setVisibility(View.VISIBLE);
                performSearch("");

                // Hides the keyboard and clears focus only when some view in the activity has
                // focus, because hiding needs that view's window token.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    getActivity().getCurrentFocus().clearFocus();
                }
            }
        });
    }

    /**
     * Rebuilds mvisaPayees from the master list. An empty term copies every payee; otherwise a
     * payee is kept when its lower-cased name or number contains the lower-cased term. For
     * example, "Ann" becomes "ann" and keeps a payee named "JOANNE".
     */
    public void performSearch(String searchTerm) {
        searchTerm = searchTerm.toLowerCase();

        mvisaPayees.clear();
        if (searchTerm == null || searchTerm.equals("")) {
            mvisaPayees.addAll(MvisaFragment.mvisaPayeesOriginal);
        } else {
            for (Recipient rec : MvisaFragment.mvisaPayeesOriginal) {
                if (rec.getRecipientName().toLowerCase().contains(searchTerm) || rec.getRecipientNumber().toLowerCase().contains(searchTerm)) {
                    mvisaPayees.add(rec);
                }
            }
            mvisaPayees.isEmpty();
        }
        recipientAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the application if app is still unset, so the delete task has it when it builds
        // its request.
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        // The flag is cleared before reloading, so one setting causes a single refill. The refill
        // drops any active filter, but the search text stays in the field.
        if (reloadFragment) {
            reloadFragment = false;
            setupMvisaPayees();
        }
    }

    /**
     * Copies the entire master list into the shown list, ignoring any search term, and redraws it.
     */
    private void setupMvisaPayees() {
        mvisaPayees.clear();
        mvisaPayees.addAll(MvisaFragment.mvisaPayeesOriginal);
        recipientAdapter.notifyDataSetChanged();
    }

    /**Shows a popup with the option to delete a recepient
     * @param userRecepient holds the recepient associated with the current record
     */
    public void showUserRecipientOptions(final Recipient userRecepient) {
        // Builds a menu with one option from a three-option layout. Tapping that option closes the
        // menu and opens the confirmation in showDeleteDialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        View dialogLayoutView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_biller_account_options, null);

        LinearLayout holder1 = (LinearLayout) dialogLayoutView.findViewById(R.id.holder_option_1);
        LinearLayout holder2 = (LinearLayout) dialogLayoutView.findViewById(R.id.holder_option_2);
        LinearLayout holder3 = (LinearLayout) dialogLayoutView.findViewById(R.id.holder_option_3);

        TextView txtTitle1 = (TextView) dialogLayoutView.findViewById(R.id.title_option_1);
        TextView txtTitle2 = (TextView) dialogLayoutView.findViewById(R.id.title_option_2);
        TextView txtTitle3 = (TextView) dialogLayoutView.findViewById(R.id.title_option_3);
        TextView txtSeparator = (TextView) dialogLayoutView.findViewById(R.id.separator_2);
        TextView txtSeparator3 = (TextView) dialogLayoutView.findViewById(R.id.separator_3);

        txtTitle1.setTypeface(tf2);
        txtTitle2.setTypeface(tf2);
        txtTitle3.setTypeface(tf2);

        // Only option 1 (remove) is used here. Options 2 and 3 and the separators are hidden.
        txtTitle1.setText("REMOVE SAVED ACCOUNT");

        holder2.setVisibility(View.GONE);
        holder3.setVisibility(View.GONE);
        txtSeparator.setVisibility(View.GONE);
        txtSeparator3.setVisibility(View.GONE);

        alertBuilder.setView(dialogLayoutView);
        // resultDialog is a field, not a local. The delete task's failure dialog later reassigns
        // it, and the holder1 listener reads the field at tap time.
        resultDialog = alertBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Centers the dialog and turns off dimming behind it. showDeleteDialog sets up its window
        // the same way.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.setTitle("Profile Image");
        resultDialog.show();

        // The listener is attached after show, which works because the view was inflated earlier.
        // It dismisses first, so the menu and the confirmation are never open together.
        holder1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                showDeleteDialog(userRecepient);
            }
        });

    }

    /**Shows a dialog box to confirm the deletion of a recepient
     * @param recipient associated with the account to delete
     */
    private void showDeleteDialog(final Recipient recipient) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        View dialogLayoutView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);
        TextView txtTitle = (TextView) dialogLayoutView.findViewById(R.id.title);
        TextView txtText = (TextView) dialogLayoutView.findViewById(R.id.summary);
        TextView txtOk = (TextView) dialogLayoutView.findViewById(R.id.action_ok);
        TextView txtCnc = (TextView) dialogLayoutView.findViewById(R.id.action_cancel);

        // The wording depends on the type: RECIPIENT_TYPE_MVISA gives "Delete payee: <name> -
        // <number>?", and any other type says "recipient". The text goes through
        // getStyledTextFromHtml before it is set.
        txtText.setText(MyApplication.getStyledTextFromHtml("Delete " + ((recipient.getType() == Recipient.RECIPIENT_TYPE_MVISA) ? "payee" : "recipient") + ": " + recipient.getRecipientName() + " - " + recipient.getRecipientNumber() + "?"));
        txtTitle.setText("Please confirm");
        txtOk.setText("DELETE");
        // CANCEL is hidden, though it is still styled and wired below. Without it, the user leaves
        // without deleting by pressing back or touching outside the dialog; both are enabled
        // further down.
        txtCnc.setVisibility(View.GONE);
        txtTitle.setTypeface(tf2);
        txtText.setTypeface(tf);
        txtOk.setTypeface(tf2);
        txtCnc.setTypeface(tf2);
        txtCnc.setText("CANCEL");
        txtText.setLineSpacing(0, 1.3f);

        alertBuilder.setView(dialogLayoutView);
        deleteDialog = alertBuilder.create();
        Window window = deleteDialog.getWindow();
        WindowManager.LayoutParams wlp = deleteDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before starting the task. The task's progress dialog is built from
                // getActivity() when the task is constructed here on the UI thread.
                deleteDialog.dismiss();
                new DeleteUserRecipientAccountTask(recipient).execute();
            }
        });
        txtCnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * An asynchronous task for deleting a user recipient
     */
    private class DeleteUserRecipientAccountTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Built in the field initializer, so getActivity() is read when the task object is
         * created, not when it runs.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private String statusMessage, dialogTitle;
        private Recipient userRecipient;
        /**
         * Server status: 1 means success, and 4 is set on any exception. onPostExecute branches on
         * this field; any value other than 1 shows the failure dialog.
         */
        private int status;

        /**
         * Initializes the DeleteUserRecipientAccountTask instance
         *
         * @param recipient holds the recepient associated with the corresponding object
         */
        public DeleteUserRecipientAccountTask(Recipient recipient) {
            userRecipient = recipient;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Deleting...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // Runs on a background thread. It builds the cipher helper and a client stamp from
                // it, then picks the request type.
                MCrypt mcrypt = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mcrypt);


                String recipientID = String.valueOf(userRecipient.getUserRecipientID());

                // Type code: MVISADELPAYEE for mVisa payees. For other recipients it depends on
                // the static UserRecipientsActivity.cashTransferType: 7 gives FTDELUSERRECSWFT, 5,
                // 6 or 8 give FTDELUSERRECEFT, and any other value gives FTDELUSERREC. For
                // example, a non-mVisa recipient with cashTransferType 6 sends FTDELUSERRECEFT.
                String type = "";
                if (userRecipient.getType() == Recipient.RECIPIENT_TYPE_MVISA) {
                    type = "MVISADELPAYEE";
                } else {
                    if (UserRecipientsActivity.cashTransferType == 7) {
                        type = "FTDELUSERRECSWFT";
                    } else if ((UserRecipientsActivity.cashTransferType == 5) || (UserRecipientsActivity.cashTransferType == 6) || (UserRecipientsActivity.cashTransferType == 8)) {
                        type = "FTDELUSERRECEFT";
                    } else {
                        type = "FTDELUSERREC";
                    }
                }

                // Arguments are positional and mostly come from app.getUser_2(). The user's phone
                // number fills two positions, the recipient id and name identify the entry to
                // delete, and phoneType goes last. A null response, or one without an integer
                // "status", throws into the catch below.
                JSONObject responseBody = ServerCommunication.makeMvisaServiceRequest(getActivity(), mcrypt, app,
                        type,
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        app.getUser_2().getPhoneNumber(),
                        recipientID,
                        0.0,
                        10,
                        userRecipient.getRecipientName(),
                        "",
                        clientStamp,
                        "",
                        "",
                        phoneType
                );

                status = responseBody.getInt("status");
                if (status == 1) {
                    statusMessage = "Deleted successfully";
                    dialogTitle = "Success";
                } else {
                    statusMessage = "Sorry, we experienced an error while proessing your request";
                    dialogTitle = "Failure";
                }
            } catch (Exception e) {
                // Any exception marks the delete as failed with status 4. When Utils.isOnline
                // reports no connection, the message is replaced with a connection hint.
                status = 4;
                statusMessage = "Sorry, we experienced an error while processing your request";
                dialogTitle = "Failure";
                Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>");
                if (!Utils.isOnline(getActivity())) {
                    statusMessage = "An error occurred. Kindly check your internet connection";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Exceptions while updating the list or showing the result are logged and swallowed,
            // so in that case the user gets no result message.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status == 1) {
                    // On success the recipient is removed from both the master list and the shown
                    // list, so it stays gone after a later search or reload.
                    MvisaFragment.mvisaPayeesOriginal.remove(userRecipient);
                    mvisaPayees.remove(userRecipient);
                    recipientAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_LONG).show();
                } else {
                    // Reassigns the resultDialog field, replacing the reference to the options
                    // menu. The OK listener dismisses whatever the field holds when tapped.
                    resultDialog = new AlertDialog.Builder(getActivity()).create();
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
