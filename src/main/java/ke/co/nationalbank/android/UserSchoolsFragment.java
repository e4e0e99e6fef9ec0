/*
 * Shows the user's saved school accounts with a live search filter and removes an account after
 * the user confirms it. The static userSchoolAccountsList is the source list, and the private
 * userSchoolAccounts holds the filtered copy that the adapter draws. performSearch rebuilds that
 * copy from the source each time the search text changes, and again on resume when updateListView
 * is set. showUserSchoolOptions leads either to the fee payment screen or through showDeleteDialog
 * to DeleteUserSchoolAccountTask. When the server answers status 1, that task removes the account
 * from both lists and refreshes the adapter.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The "saved" tab of UserSchoolsActivity: the user's school accounts, filled into
 * userSchoolAccountsList by InitializeSchoolsActivity. A row opens the fee payment; its options
 * offer payment or removal. Screens that change the list set updateListView so it is redrawn on
 * resume.
 */
public class UserSchoolsFragment extends Fragment {

    /**
     * Static, so it outlives this fragment and is shared with other classes. performSearch only
     * reads it, and a successful delete removes from it.
     */
    public static ArrayList<School> userSchoolAccountsList = new ArrayList<School>();
    /**
     * onResume reads this flag and clears it, so each time it is set it causes exactly one
     * re-filter.
     */
    public static boolean updateListView;

    /**
     * The adapter holds this same instance, so it is always cleared and refilled in place and
     * never reassigned; otherwise notifyDataSetChanged would redraw a stale list.
     */
    private ArrayList<School> userSchoolAccounts = new ArrayList<School>();
    private MyApplication app;
    private Typeface tf, tf2;
    private ListView listView;
    private EditText txtFilterSearch;
    private ImageView imgCancelFilter;
    private RelativeLayout layoutSearchResults;
    private UserSchoolAdapter userSchoolAdapter;
    /**
     * Kept as fields so the anonymous listeners can dismiss them. Each new dialog overwrites the
     * previous reference.
     */
    private AlertDialog optionsDialog, deleteDialog, resultDialog;

    public static UserSchoolsFragment create() {
        UserSchoolsFragment fragment = new UserSchoolsFragment();
        // The fragment is given an empty argument bundle; it reads nothing from it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.user_school_accounts_fragment, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        txtFilterSearch = (EditText) rootView.findViewById(R.id.filter_search_text);
        imgCancelFilter = (ImageView) rootView.findViewById(R.id.cancel_image);
        layoutSearchResults = (RelativeLayout) rootView.findViewById(R.id.search_results_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, not in onCreateView, because the host activity is needed for the application,
        // the assets and the adapter.
        app = (MyApplication) getActivity().getApplication();
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // A US number format with "," as the grouping separator, so 1500000 shows as "1,500,000".
        // It is handed to the adapter for the rows.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // The shown list is a filtered copy of the shared one.
        userSchoolAccounts.clear();
        // This is a snapshot; later changes to the shared list show only after performSearch runs.
        userSchoolAccounts.addAll(userSchoolAccountsList);
        userSchoolAdapter = new UserSchoolAdapter(this, app, userSchoolAccounts, formatter);
        listView.setAdapter(userSchoolAdapter);

        layoutSearchResults.setVisibility(View.GONE);
        txtFilterSearch.setTypeface(tf);
        txtFilterSearch.setHint("SEARCH SCHOOL");
        txtFilterSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires after every edit, including the setText("") of the cancel
                // icon. The icon therefore shows only while text is present, and clearing the
                // field also brings back the full list.
                imgCancelFilter.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                performSearch(s.toString());
            }
        });
        imgCancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher above, which hides the icon and refills the
                // list with every account.
                txtFilterSearch.setText("");
                hideKeyboard();
            }
        });
    }

    /**
     * Matches school name, student name or registration number, ignoring case. An empty key
     * shows every saved account.
     */
    private void performSearch(String searchKey) {
        userSchoolAccounts.clear();
        // The key is trimmed and lower-cased, so " Hill " matches "Green Hill School" and a key of
        // only spaces counts as empty.
        String lowerKey = searchKey.trim().toLowerCase();
        for (School school : userSchoolAccountsList) {
            if (lowerKey.equals("")
                    || school.getSchoolName().toLowerCase().contains(lowerKey)
                    || school.getStudentName().toLowerCase().contains(lowerKey)
                    || school.getStudentRegNo().toLowerCase().contains(lowerKey)) {
                userSchoolAccounts.add(school);
            }
        }
        // The adapter must be told after the in-place refill, because it shares the list object.
        userSchoolAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        // The flag is cleared before filtering so that it runs once. Filtering with the current
        // search text keeps what the user typed while showing the changed list.
        if (updateListView) {
            updateListView = false;
            performSearch(txtFilterSearch.getText().toString());
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // hide the keyboard with. clearFocus also takes the cursor out of the search field.
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    /**
     * Options of a saved school account: pay its fees or remove it from the saved list.
     */
    public void showUserSchoolOptions(final School userSchoolAccount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This reuses a three-option layout: options 1 and 2 become pay and remove, and the third
        // option and its separator are hidden.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_biller_account_options, null);

        LinearLayout option1Holder = (LinearLayout) dialogView.findViewById(R.id.holder_option_1);
        LinearLayout option2Holder = (LinearLayout) dialogView.findViewById(R.id.holder_option_2);
        LinearLayout option3Holder = (LinearLayout) dialogView.findViewById(R.id.holder_option_3);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title_option_1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title_option_2);
        TextView separator3 = (TextView) dialogView.findViewById(R.id.separator_3);

        title1.setTypeface(tf2);
        title2.setTypeface(tf2);
        title1.setText("PAY FEES");
        title2.setText("REMOVE");
        option3Holder.setVisibility(View.GONE);
        separator3.setVisibility(View.GONE);

        builder.setView(dialogView);
        optionsDialog = builder.create();
        Window window = optionsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // The dialog is centred, and the dimming behind it is removed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        optionsDialog.setCancelable(true);
        optionsDialog.setCanceledOnTouchOutside(true);
        optionsDialog.show();

        option1Holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                // The school is handed over through a static field, which must be set before
                // SchoolFeesActivity starts.
                SchoolFeesFragment.selectedSchool = userSchoolAccount;
                startActivity(new Intent(getActivity(), SchoolFeesActivity.class));
            }
        });
        option2Holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                // The options dialog closes before the confirmation opens, so only one dialog is
                // on screen at a time.
                showDeleteDialog(userSchoolAccount);
            }
        });
    }

    private void showDeleteDialog(final School userSchoolAccount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_view_confirmation, null);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
        TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
        TextView txtActionOK = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView txtActionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

        txtTitle.setText("Please confirm");
        // The summary is passed through getStyledTextFromHtml; for example, it reads "Remove Hill
        // School - ADM12 from your schools?"
        txtSummary.setText(MyApplication.getStyledTextFromHtml("Remove " + userSchoolAccount.getSchoolName()
                + " - " + userSchoolAccount.getStudentRegNo() + " from your schools?"));
        txtActionOK.setText("REMOVE");
        txtActionCancel.setText("CANCEL");
        txtActionCancel.setVisibility(View.VISIBLE);
        txtTitle.setTypeface(tf2);
        txtSummary.setTypeface(tf);
        txtActionOK.setTypeface(tf2);
        txtActionCancel.setTypeface(tf2);
        txtSummary.setLineSpacing(0, 1.3f);

        builder.setView(dialogView);
        deleteDialog = builder.create();
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);

        txtActionOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // A new task is built for each confirmation, since one AsyncTask instance can be
                // executed only once.
                new DeleteUserSchoolAccountTask(userSchoolAccount).execute();
            }
        });
        txtActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Asks the server to drop the account; on status 1 it leaves the shared and shown lists.
     */
    private class DeleteUserSchoolAccountTask extends AsyncTask<Integer, Void, Boolean> {
        private final School userSchoolAccount;
        private final ProgressDialog progressDialog;
        /**
         * 1 means the server removed the account, and 4 is set when the call threw. onPostExecute
         * handles every value other than 1 the same way.
         */
        private int status;
        private String statusMessage;

        DeleteUserSchoolAccountTask(School userSchoolAccount) {
            this.userSchoolAccount = userSchoolAccount;
            // Built in the constructor, on the main thread, with the activity as the context for
            // the dialog.
            progressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Deleting...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // The student's registration number is what tells the server which account to
                // drop.
                status = ServerCommunication.deleteUserSchoolAccount(getActivity(), app, userSchoolAccount.getStudentRegNo());
                statusMessage = status == 1 ? "Deleted successfully"
                        : "Sorry, we experienced an error while processing your request";
            } catch (Exception e) {
                // When the call throws and the device is offline, the generic message is replaced
                // by one about the connection.
                status = 4;
                statusMessage = "Sorry, we experienced an error while processing your request";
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
            // On success the same School instance is removed from both the shared and the shown
            // list, so the screen and the source stay in step. The lists change even if the
            // fragment has left its activity; only the toast needs the activity.
            if (status == 1) {
                userSchoolAccountsList.remove(userSchoolAccount);
                userSchoolAccounts.remove(userSchoolAccount);
                userSchoolAdapter.notifyDataSetChanged();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_LONG).show();
                }
            } else if (getActivity() != null) {
                resultDialog = new AlertDialog.Builder(getActivity()).create();
                resultDialog.setTitle("Failure");
                resultDialog.setMessage(statusMessage);
                resultDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener dismisses through the field that holds this dialog.
                        resultDialog.dismiss();
                    }
                });
                resultDialog.show();
            }
        }
    }
}
