/*
 * Lets the user mark one of their accounts as the mVisa primary account and submit the change.
 * onActivityCreated builds the account list from the app's user accounts, pre-marking the one
 * whose number ends with MvisaFragment.mvisaPrimaryAcc, and the adapter shows the list as radio
 * rows whose taps move the mark. Save finds the marked account, takes the PIN from the user object
 * or asks PasscodeActivity for it, and then runs ChangePrimaryAccountTask. On status 1, the task
 * stores the new number in MvisaFragment.mvisaPrimaryAcc, caches the PIN and restarts the PIN
 * timer. It shows a result dialog in every case and clears the PIN.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.renlelix.encryption.MCrypt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MvisaPrimaryAccountFragment extends Fragment {
    private static final boolean DEBUG = false;

    /**
     * These fonts are loaded once in onCreate. tf is used for the save text and card numbers, and
     * tf2 for account names.
     */
    private Typeface tf;
    private Typeface tf2;
    private Typeface tf3;
    private ListView listView;
    /**
     * processRequest sets this to the marked account, and it keeps its value between save clicks.
     */
    private MvisaUserAccount selectedPrimaryAccount;
    private MvisaAccountsAdapter mvisaAccountsAdapter;
    /**
     * The adapter's constructor assigns this same field, so the fragment and adapter read and
     * change one list.
     */
    private ArrayList<MvisaUserAccount> mvisaUserAccountsList = new ArrayList<>();
    /**
     * An empty string means no PIN is held. It is filled from the cached user PIN or the passcode
     * screen, and resetPin empties it after every request.
     */
    private String pin = "";
    private MyApplication app;
    private AlertDialog resultDialog;
    private TextView txtSave;
    private LinearLayout linkSave;
    /**
     * This is 2 when Utils.isHmsAvailable returns true and 1 otherwise. It is passed as the last
     * argument of the service request.
     */
    int phoneType;
    public static boolean reloadFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        tf3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    public static MvisaPrimaryAccountFragment create() {
        MvisaPrimaryAccountFragment mvisaPrimaryAccountFragment = new MvisaPrimaryAccountFragment();
        // An empty arguments bundle is set, so getArguments() returns a bundle rather than null.
        mvisaPrimaryAccountFragment.setArguments(new Bundle());
        return mvisaPrimaryAccountFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mvisa_primary_account_fragment, parent, false);
        listView = (ListView) root.findViewById(android.R.id.list);
        txtSave = root.findViewById(R.id.save_text);
        linkSave = root.findViewById(R.id.save_layout);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        // The list is cleared before refilling so that a recreated view does not show each account
        // twice.
        mvisaUserAccountsList.clear();
        initializeAccountsList();
        // The adapter is built only after the list is filled, so the first layout already shows
        // every account.
        mvisaAccountsAdapter = new MvisaAccountsAdapter(getActivity(), app, mvisaUserAccountsList);
        listView.setAdapter(mvisaAccountsAdapter);

        setupListeners();

        txtSave.setTypeface(tf);

        // phoneType is set here, before any save click can start the request that sends it.
        if (Utils.isHmsAvailable(getActivity()))
        {
            phoneType = 2;
        }
        else
        {
            phoneType = 1;
        }


    }

    private void setupListeners() {
        linkSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processRequest();
            }
        });
    }

    private void processRequest() {
        // If several accounts are marked, the last one in the list wins.
        // selectPreferredPrimaryAccount leaves exactly one marked, but the suffix match at load
        // could mark more.
        for (int i = 0; i < mvisaUserAccountsList.size(); i++) {
            MvisaUserAccount mvisaUserAccount = mvisaUserAccountsList.get(i);
            if (mvisaUserAccount.isPrimaryAccount()) {
                selectedPrimaryAccount = mvisaUserAccount;
            }
        }

        // Nothing is sent until some account has been marked.
        if (selectedPrimaryAccount == null) {
            return;
        }

        // An empty cached PIN sends the user to the passcode screen first. Otherwise the cached
        // PIN is reused and the request starts immediately.
        if (app.getUser_2().getPin().equals("")) {
            showPassCodeDialog();
        } else {
            pin = app.getUser_2().getPin();
            changePrimaryAccount();
        }
    }

    private void changePrimaryAccount() {
        // The task runs on the thread pool executor rather than the default serial one, so it does
        // not queue behind other AsyncTasks.
        new ChangePrimaryAccountTask(selectedPrimaryAccount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
    }

    private void initializeAccountsList() {
        for (HashMap<String, String> map : app.getUser_2().getUserAccounts()) {
            String name = map.get(User.ACC_NAME_KEY);
            String number = map.get(User.ACC_NUM_KEY);

            MvisaUserAccount mvisaUserAccount = new MvisaUserAccount(name, number);
            // Matching uses a suffix, not equality. For example, with a stored primary of
            // "123456", the account "0100123456" is pre-marked.
            if (mvisaUserAccount.getNumber().endsWith(MvisaFragment.mvisaPrimaryAcc)) {
                mvisaUserAccount.setPrimaryAccount(true);
            }
            mvisaUserAccountsList.add(mvisaUserAccount);
        }
    }

    /**
     * Every account is cleared first and only the one at index is marked. With three accounts and
     * index 2, only the third ends up checked. notifyDataSetChanged then redraws the radios.
     */
    private void selectPreferredPrimaryAccount(int index) {

        for (int i = 0; i < mvisaUserAccountsList.size(); i++) {
            MvisaUserAccount mvisaUserAccount = mvisaUserAccountsList.get(i);
            mvisaUserAccount.setPrimaryAccount(false);
            if (i == index) {
                mvisaUserAccount.setPrimaryAccount(true);
            }
        }
        mvisaAccountsAdapter.notifyDataSetChanged();
    }

    private void showPassCodeDialog() {
        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
        // Request code 522 must match the case in onActivityResult, which picks up the entered
        // PIN.
        startActivityForResult(intent,522);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // The request goes ahead only when the passcode screen returns RESULT_OK and a
            // non-empty temporary PIN is held in the app. A cancel or an empty PIN sends nothing.
            case 522:
                if (app == null) {
                    app = (MyApplication) getActivity().getApplication();
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (app != null && app.getTempPin() != null && app.getTempPin().length() > 0) {
                        onPinEntered(app.getTempPin());
                    }
                }
                break;
        }
    }

    /**
     * This stores the PIN and starts the change request. processRequest must already have set
     * selectedPrimaryAccount.
     */
    public void onPinEntered(String pin) {
        this.pin = pin;
        changePrimaryAccount();
    }

    private void resetPin() {
        this.pin = "";
    }

    class MvisaAccountsAdapter extends BaseAdapter {

        /**
         * The constructor points the fragment's list field at the given list, which is that same
         * field, so both sides share one list.
         */
        public MvisaAccountsAdapter(Context context, MyApplication app, ArrayList<MvisaUserAccount> userAccounts) {
            mvisaUserAccountsList = userAccounts;
        }

        @Override
        public int getCount() {
            return mvisaUserAccountsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mvisaUserAccountsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {

            ViewHolder holder;

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            MvisaUserAccount mvisaUserAccount = mvisaUserAccountsList.get(index);
            // inflate the layout

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mvisa_user_account_layout, parent, false);

                holder = new ViewHolder();
                holder.txtAccount = (TextView) convertView.findViewById(R.id.user_account);
                holder.radioSelected = (AppCompatRadioButton) convertView.findViewById(R.id.radio_account);
                holder.txtCardNumber = (TextView) convertView.findViewById(R.id.card_number);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtAccount.setTypeface(tf2);
            holder.txtCardNumber.setTypeface(tf);


            holder.txtCardNumber.setText(Utils.maskAccountNumber(mvisaUserAccount.getNumber()));
            holder.txtAccount.setText(mvisaUserAccount.getName().toUpperCase());
            // The radio is set from the model on every bind, so a recycled row never keeps a stale
            // check.
            if (mvisaUserAccount.isPrimaryAccount()) {
                holder.radioSelected.setChecked(true);
            } else {
                holder.radioSelected.setChecked(false);
            }

            // Both the row and its radio route to the same selection by index.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPreferredPrimaryAccount(index);
                }
            });

            holder.radioSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPreferredPrimaryAccount(index);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView txtAccount;
            TextView txtCardNumber;
            AppCompatRadioButton radioSelected;
        }
    }


    private class ChangePrimaryAccountTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * The progress dialog is built when the task is constructed, which happens on the UI
         * thread in changePrimaryAccount.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private String statusMessage;
        /**
         * A status of 1 means success, other server values mean failure, and 4 is set locally when
         * the request throws.
         */
        private int status;
        private String dialogTitle;
        private MvisaUserAccount mvisaUserAccount;

        public ChangePrimaryAccountTask(MvisaUserAccount mvisaUserAccount) {
            this.mvisaUserAccount = mvisaUserAccount;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Changing...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            try {
                // A new MCrypt instance is used both for the client stamp and for the request
                // itself.
                MCrypt mcrypt = new MCrypt(app, true);
                String clientStamp = Utils.generateClientStamp(app, mcrypt);
                // Sends the MVISACHGACC request with the device and user identifiers, the default
                // account, the PIN and the chosen account's number and name.
                JSONObject jsonObject = ServerCommunication.makeMvisaServiceRequest(getActivity(),
                        mcrypt,
                        app,
                        "MVISACHGACC",
                        app.getUser_2().getPhoneID(),
                        app.getUser_2().getImsi(),
                        app.getUser_2().getPhoneNumber(),
                        app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
                        pin,
                        mvisaUserAccount.getNumber(),
                        0.0,
                        10,
                        mvisaUserAccount.getName(),
                        "",
                        clientStamp,
                        "",
                        "",
                        phoneType);

                // getInt and getString throw if the key is missing. That exception lands in the
                // catch below as a failure.
                status = jsonObject.getInt("status");
                statusMessage = jsonObject.getString("message");

                if (status == 1) {
                    // Updating this shared static lets later list builds pre-mark the new primary
                    // account.
                    MvisaFragment.mvisaPrimaryAcc = mvisaUserAccount.getNumber();
                    dialogTitle = "Success";

                } else {
                    dialogTitle = "Failure";
                }
            }catch (Exception ex){

                // Any exception, including a failed connection or malformed response, gives status
                // 4. The message is changed to a connectivity hint when the device is offline.
                status=4;
                dialogTitle = "Failure";
                statusMessage="A problem occurred while processing request";
                Log.e("ERROR>>>",">>>>>>>>>>>>>>>>ERROR>>>");
                if(!Utils.isOnline(getActivity())){
                    statusMessage="An error occurred. Kindly check your internet connection";
                }

            }
            // The result value is not used, because onPostExecute reads the status, title and
            // message fields.
            return null;

        }

        @Override
        protected void onPostExecute(Boolean unused) {

            try {
                // The dialog is dismissed only if it is still showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


                // The PIN is cached on the user only after the server accepts it, so a rejected
                // PIN is never stored.
                if (status == 1) {
                    // update the app pin
                    app.getUser_2().setPin(pin);
                    // reset the passcode timer
                    app.startResetPinTimer();
                }

                // The PIN is cleared whatever the outcome, so each request needs a fresh or cached
                // PIN.
                resetPin();

                // The dialog is built on the fragment's activity. Any exception here is logged and
                // otherwise dropped.
                resultDialog = new AlertDialog.Builder(getActivity()).create();
                resultDialog.setTitle(dialogTitle);
                resultDialog.setMessage(statusMessage);
                resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        resultDialog.dismiss();
                    }
                });
                resultDialog.show();
            }catch (Exception e){
                Log.i(">>>>>>>>>>>>>>>>>>>>>>",">>>>>>>exception>>>>");
            }
        }
    }
}
