/*
 * Shows the budget categories as an editable list and sends the budgets to the server. Once the
 * activity is created, a background task refreshes the shared application object. Back on the main
 * thread, the adapter is built over lstTransactionCategories, renderBudgets fills that list from
 * DashboardActivity.lstCategoryBudgets, and the save and cancel buttons are wired. Saving turns
 * each category's ID and amount into a string map and posts the maps in a second background task.
 * A status of 1 reports success; any other outcome opens a dialog whose retry button starts the
 * save again.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BudgetDetailsFragment extends Fragment {

    public static final String ARG_CATEGORY_NAME = "CATNAME";
    public static final String ARG_CATEGORY_IMG = "CATIMG";
    public static final String ARG_CATEGORY_ID = "CATID";
    public static boolean showKeyboard;
    private static final boolean DEBUG = false;
    private MyApplication app;
    private ExpandableListView listView;
    private ListView listview;
    private LinearLayout layoutLoading;


    private Typeface tf, tfTitle, tf2, tf3;
    private AlertDialog resultDialog;
    /**
     * Returns a new fragment with an empty arguments Bundle, so none of the ARG_ keys above are
     * set by this path.
     */
    public static BudgetDetailsFragment create() {
        BudgetDetailsFragment fgF = new BudgetDetailsFragment();
        Bundle args = new Bundle();
        fgF.setArguments(args);
        return fgF;
    }
    private RelativeLayout saveBudget;
    private RelativeLayout cancel;
    private DecimalFormat formatter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() must be non-null here, so the fragment has to be attached before onCreate
        // runs; these faces style the failure dialog built in showFailedToPushBudgetsResultDialog.
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

        tfTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.budget_details_fragment, container, false);

        listView = (ExpandableListView) rootView.findViewById(R.id.budgets_list);
        // Both list widgets are looked up: setupExpandableList hides the expandable one and binds
        // the adapter to the plain ListView, while expandGroup still acts on the expandable one.
        listview = (ListView) rootView.findViewById(R.id.listview);

        layoutLoading = (LinearLayout) rootView.findViewById(R.id.loading_layout);

        saveBudget = (RelativeLayout)rootView.findViewById(R.id.saveBudget);
        cancel = (RelativeLayout)rootView.findViewById(R.id.cancel);

        return rootView;
    }
    /**
     * One list instance is shared by renderBudgets, the adapter and the push task, so its order is
     * both the display order and the upload order.
     */
    private ArrayList<TransactionCategory> lstTransactionCategories = new ArrayList<TransactionCategory>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        // US number format with ',' as the grouping separator, e.g. 12500.5 becomes "12,500.5";
        // getDecimalFormatSymbols returns a copy, so the changed symbols only take effect through
        // setDecimalFormatSymbols.
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols formatSymbols = formatter.getDecimalFormatSymbols();
        formatSymbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(formatSymbols);


        layoutLoading.setVisibility(View.GONE);
        // Must come after app and formatter are set, because the adapter built when the task
        // finishes is handed both.
        initializeFragment();
    }




    private BudgetsAdapterAlt budgetAdapteralt;

    private void initializeFragment() {
        // The thread-pool executor keeps this task from queuing behind other AsyncTasks on the
        // default serial executor.
        new InitializeFragmentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread from InitializeFragmentTask.onPostExecute; the adapter is created
     * first and handed the list, and renderBudgets then fills it.
     */
    private void initializeTasks() {
        setupExpandableList();
        renderBudgets(1);
        setClickLsteners();
    }

    public void showLoading() {
        if (layoutLoading != null)
            layoutLoading.setVisibility(View.GONE);
    }


    /**
     * Only mode 1 does anything. The list is rebuilt on each call.
     */
    public void renderBudgets(int displayMode) {
        // Entries are visited in the SparseArray's key order. An entry whose amount exceeds
        // runningTotal is put at the front, and runningTotal becomes that entry's total expense;
        // otherwise the entry is appended. Example with amounts 500, 200, 800 and expenses 100,
        // 50, 300: 500>0 goes first and the total becomes 100, 200>100 goes first and the total
        // becomes 50, 800>50 goes first, giving 800, 200, 500.
        if (displayMode == 1) {
            lstTransactionCategories.clear();

            double runningTotal = 0;
            for (int i = 0; i < DashboardActivity.lstCategoryBudgets.size(); i++) {
                int key = DashboardActivity.lstCategoryBudgets.keyAt(i);
                TransactionCategory obj = DashboardActivity.lstCategoryBudgets.get(key);
                if (obj.getAmount() > runningTotal) {
                    lstTransactionCategories.add(0, obj);
                    runningTotal = obj.getTotalExpense();
                } else {
                    lstTransactionCategories.add(obj);
                }
            }
        }
    }

    private void setupExpandableList() {
        // The adapter gets this fragment so its rows can call back into expandGroup.
        budgetAdapteralt = new BudgetsAdapterAlt( this, app,  lstTransactionCategories, formatter, getActivity());
        listView.setVisibility(View.GONE);
        listview.setAdapter(budgetAdapteralt);
        budgetAdapteralt.notifyDataSetChanged();

    }

    /**
     * -1 means no group has been expanded through expandGroup yet.
     */
    private int previousGroupPosition = -1;

    /**
     * Keeps at most one group open: true collapses the previously recorded group before expanding
     * and recording the new one. false collapses only the given group and leaves
     * previousGroupPosition unchanged.
     */
    public void expandGroup(int groupPosition, boolean state) {
        if (state) {
            if (this.previousGroupPosition != -1) {
                this.listView.collapseGroup(previousGroupPosition);
            }
            this.previousGroupPosition = groupPosition;
            this.listView.expandGroup(groupPosition);
        } else {
            this.listView.collapseGroup(groupPosition);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null)
            app = (MyApplication) getActivity().getApplication();

    }

    public void pushBudgetsToServer() {
        // Each call builds a new task with its own progress dialog and runs it on the default
        // serial executor.
        new PushBudgetToServerTransactionTask().execute();
    }

    private class PushBudgetToServerTransactionTask extends AsyncTask<Integer, Void, Boolean> {


        private ProgressDialog pushProgressDialog;
        private boolean syncComplete = true;
        /**
         * Stays 0 when the request throws, which onPostExecute treats as failure.
         */
        private int status;


        public PushBudgetToServerTransactionTask() {
            // The dialog needs the activity, so the task must be constructed while the fragment is
            // attached.
            this.pushProgressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pushProgressDialog.setMessage("Saving budget...");
            pushProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            ArrayList<HashMap<String, String>> lstBudgets = new ArrayList<HashMap<String, String>>();
            // Each category becomes {"cat": id, "amt": amount}, with the double amount as text,
            // e.g. 1500.0 becomes "1500.0".
            for (int i = 0; i < lstTransactionCategories.size(); i++) {
                HashMap<String, String> budget = new HashMap<String, String>();
                TransactionCategory category = lstTransactionCategories.get(i);
                budget.put("cat", String.valueOf(category.getCategoryID()));
                budget.put("amt", String.valueOf(category.getAmount()));
                lstBudgets.add(budget);
            }
            try {
                MCrypt mCrypt = new MCrypt(app, true);
                // Sends the action code with the user's phone ID, IMSI, phone number, default
                // account number, "0" and the phone number again. Any exception, including a reply
                // without "status", leaves status at 0.
                JSONObject values = ServerCommunication.setBudget(getActivity(), mCrypt, app, "EXPENSESETBUDGET", app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(), app.getUser_2().getPhoneNumber(), app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        "0", app.getUser_2().getPhoneNumber(), lstBudgets);
                status = values.getInt("status");
            } catch (Exception e) {
                syncComplete = false;
            }

            // The return value is always null; the outcome is carried to onPostExecute through the
            // status field.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            try {
                if (pushProgressDialog.isShowing()) {
                    pushProgressDialog.dismiss();
                }
                // Only status 1 counts as success; the adapter is refreshed and the static
                // reloadOnResume flag on ExpenseTrackerFragment is raised.
                if (status == 1) {
                    Toast.makeText(getActivity(), "Budget saved successfully", Toast.LENGTH_LONG).show();
                    budgetAdapteralt.notifyDataSetChanged();
                    ExpenseTrackerFragment.reloadOnResume = true;
                    // Inside the dashboard's pager the dashboard stays open.
                    if (getActivity() instanceof SetBudgetsActivity) {
                        getActivity().finish();
                    }

                } else {

                    // Any status other than 1, including the 0 left by a failed request, opens the
                    // retry dialog.
                    showFailedToPushBudgetsResultDialog();

                }


            } catch (Exception ex) {
            }

        }

    }

    private class InitializeFragmentTask extends AsyncTask<String, Void, Boolean> {


        private ProgressDialog initializeProgressDialog;


        public InitializeFragmentTask() {
            this.initializeProgressDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            initializeProgressDialog.setMessage("Loading...");
            initializeProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Always null; onPostExecute ignores it and runs initializeTasks regardless.
            Boolean result = null;
            // Runs off the main thread, so initializeTasks only builds the list after the refresh
            // has returned.
            UserUtils.refreshApplicationObject(getActivity(), app);
            return result;
        }


        @Override
        protected void onPostExecute(final Boolean success) {


            try {
                if (initializeProgressDialog.isShowing()) {
                    initializeProgressDialog.dismiss();
                }
                // View work has to happen here on the main thread, after the loading dialog is
                // gone.
                initializeTasks();
            } catch (Exception ex) {
            }

        }

    }

    private void showFailedToPushBudgetsResultDialog() {

        // The themed wrapper gives the builder a light Holo dialog style for the custom layout.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_view_results, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        TextView action_ok = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView action_cancel = (TextView) dialogView.findViewById(R.id.action_cancel);
        title.setTypeface(tf2);
        summary.setTypeface(tf);

        action_ok.setTypeface(tf3);
        action_cancel.setTypeface(tf3);
        String summaryText;
        // The summary text is chosen by whether Utils.isOnline reports a connection.
        if (Utils.isOnline(getActivity())) {
            summaryText = "An error occurred while saving budgets....";
        } else {
            summaryText = "An error occurred while saving budgets.";
        }

        summary.setText(MyApplication.getStyledTextFromHtml(summaryText));
        title.setText("Sorry");
        action_ok.setText("RETRY");
        action_cancel.setText("CANCEL");

        // A line-spacing multiplier of 1.3 with no extra spacing.
        summary.setLineSpacing(0, (float) 1.3);
        alertDialogBuilder.setView(dialogView);
        // resultDialog is overwritten each time, so the button listeners dismiss the dialog most
        // recently built.
        resultDialog = alertDialogBuilder.create();
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // The dialog is centred and the background behind it is not dimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                // Retry dismisses first and then starts a new push task, which shows its own
                // progress dialog.
                pushBudgetsToServer();
            }
        });
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

    private void setClickLsteners() {
        // Save sends every category in lstTransactionCategories, not only edited ones.
        saveBudget.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                pushBudgetsToServer();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Cancel closes the hosting activity without sending anything.
                getActivity().finish();
            }
        });
    }
}
