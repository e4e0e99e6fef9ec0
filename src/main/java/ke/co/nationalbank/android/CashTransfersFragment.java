/*
 * Presents a menu of transfer options and sends the user to the matching screen. onCreate loads
 * fonts, onCreateView binds the option rows, and onActivityCreated styles them, wires click
 * handlers, hides rows that do not apply, shows a progress dialog and restarts the recipients
 * loader. When the loader delivers, the dialog is dismissed, saved recipients are cached in
 * recipientsList, and the own-accounts link is shown if the user has more than one account. Each
 * handler passes data to the next screen by writing static fields on the target classes before
 * starting it, since its intents carry no extras.
 */
package ke.co.nationalbank.android;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.renlelix.contacts.ContactsListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the callback for the recipients loader, so loader results arrive as a List
 * of Recipient in onLoadFinished.
 */
public class CashTransfersFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Recipient>> {
	private static final boolean DEBUG = false;

	public static CashTransfersFragment create() {
		return new CashTransfersFragment();
	}

	public static final String ARG_JOB_CATEGORY = "JOBCATEGORY";
	private String jobCategory;
	private Category category;
	private ProgressDialog progressDialog;

	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	private TextView txtSummaryOptions;


	private RelativeLayout linkSavedAccounts;
	private LinearLayout layoutSavedAccounts;
	private TextView txtSavedAccounts;

	private LinearLayout layoutKcbAccount;
	private TextView txtKcbAccount;
	private TextView txtKcbAccountSummary;


	private LinearLayout layoutEft;
	private TextView txtEft;
	private TextView txtEftSummary;


	private LinearLayout layoutRtgs;
	private TextView txtRtgs;
	private TextView txtRtgsSummary;

	private LinearLayout layoutKits;
	private TextView txtKits;
	private TextView txtKitsSummary;

	private LinearLayout layoutSwift;
	private TextView txtSwift;
	private TextView txtSwiftSummary;


	private LinearLayout layoutKcbAccountFetchUsingMsisdsn;
	private TextView txtKcbAccountFetchUsingMsisdsn;
	private TextView txtKcbAccountFetchUsingMsisdsnSummary;

    private RelativeLayout linkMyAccounts;
    private LinearLayout layoutToMyAccounts;
    private TextView txtToMyAccounts;


	private int position;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private MyApplication app;
    public static int cashTranferType;
	public static String recipientName="";
	public static String recipientAcc ="";

	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	/**
	 * restartLoader with this id in onActivityCreated discards any earlier loader under the same
	 * id, so the recipients are requested afresh each time the activity is created.
	 */
	protected int RECIPIENTS_LOADER_ID = 1;
	/**
	 * One list instance is kept for the fragment's life. onLoadFinished refills it in place, and
	 * transferCashToKCBAccount hands on this same reference, so a later load also changes the list
	 * the next screen holds.
	 */
	private  ArrayList<Recipient> recipientsList = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fonts are loaded here, before onActivityCreated, because setTextTypeFaces applies them
		// there; the fragment is already attached, so getActivity() is available.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Medium.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; attaching it here too would give the view a parent too early.
		View v = inflater.inflate(R.layout.cash_transfers_fragment, parent,
				false);
		txtSummaryOptions = (TextView) v.findViewById(R.id.summary_options);

        //layout to transfer to my accounts
        linkMyAccounts=(RelativeLayout) v.findViewById(R.id.link_my_accounts);
        layoutToMyAccounts = (LinearLayout) v.findViewById(R.id.layout_my_accounts);
        txtToMyAccounts = (TextView) v.findViewById(R.id.title_my_accounts);

        //layout to transfer to saved accounts
		linkSavedAccounts = (RelativeLayout) v.findViewById(R.id.link_saved_accounts);
		layoutSavedAccounts = (LinearLayout) v.findViewById(R.id.layout_saved_accounts);
		txtSavedAccounts = (TextView) v.findViewById(R.id.title_saved_accounts);

		//layout to transfer to another kcb account
		layoutKcbAccount = (LinearLayout) v.findViewById(R.id.link_kcb_account);
		txtKcbAccount = (TextView) v.findViewById(R.id.title_kcb_account);
		txtKcbAccountSummary = (TextView) v.findViewById(R.id.summary_kcb_account);

		//Kcb account fetch using mobile number
		layoutKcbAccountFetchUsingMsisdsn = (LinearLayout) v.findViewById(R.id.link_kcb_account_fetch_using_msisdn);
		txtKcbAccountFetchUsingMsisdsn = (TextView) v.findViewById(R.id.title_kcb_account_fetch_using_msisdn);
		txtKcbAccountFetchUsingMsisdsnSummary = (TextView) v.findViewById(R.id.summary_kcb_account_fetch_using_msisdn);

		//layout to transfer to a eft
		layoutEft = (LinearLayout) v.findViewById(R.id.link_eft);
		txtEft = (TextView) v.findViewById(R.id.title_eft);
		txtEftSummary = (TextView) v.findViewById(R.id.summary_eft);

		//layout to transfer to a rtgs
		layoutRtgs = (LinearLayout) v.findViewById(R.id.link_rtgs);
		txtRtgs = (TextView) v.findViewById(R.id.title_rtgs);
		txtRtgsSummary = (TextView) v.findViewById(R.id.summary_rtgs);


		//layout to transfer to a kits
		layoutKits = (LinearLayout) v.findViewById(R.id.link_kits);
		txtKits = (TextView) v.findViewById(R.id.title_kits);
		txtKitsSummary = (TextView) v.findViewById(R.id.summary_kits);

		//layout to transfer to a swift
		layoutSwift = (LinearLayout) v.findViewById(R.id.link_swift);
		txtSwift = (TextView) v.findViewById(R.id.title_swift);
		txtSwiftSummary = (TextView) v.findViewById(R.id.summary_swift);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// app and settings are obtained once the activity exists; the handlers and setupContent
		// later read the user through app.
		app = (MyApplication) getActivity().getApplication();
		settings = getActivity().getSharedPreferences(
                "lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		editor = settings.edit();

		// Styling and listeners must come after onCreateView has bound the view fields, because
		// both methods dereference every one of them.
		setTextTypeFaces();
		setClickListeners();

        // The dialog is created before restartLoader so that onLoadFinished finds it and can
        // dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // These three rows start hidden; setupContent makes linkMyAccounts visible again when the
        // user has more than one account.
        linkMyAccounts.setVisibility(View.GONE);
        linkSavedAccounts.setVisibility(View.GONE);
        layoutKits.setVisibility(View.GONE);

        // When the user's dialing code equals any of these four values, the mobile-number lookup,
        // EFT, RTGS and SWIFT rows are hidden; for any other code they stay visible. A null
        // dialing code would throw a NullPointerException here.
        if(app.getUser_2().getDialingCode().equals("250")||app.getUser_2().getDialingCode().equals("256")||app.getUser_2().getDialingCode().equals("255")||app.getUser_2().getDialingCode().equals("257")){
            layoutKcbAccountFetchUsingMsisdsn.setVisibility(View.GONE);
            layoutEft.setVisibility(View.GONE);
            layoutRtgs.setVisibility(View.GONE);
            layoutSwift.setVisibility(View.GONE);
        }

		getLoaderManager().restartLoader(RECIPIENTS_LOADER_ID,null,this);
	}

	/**
	 * Titles get the regular face tf2 and the one-line summaries get the light face tf.
	 */
	private void setTextTypeFaces() {
        txtToMyAccounts.setTypeface(tf2);
		txtSavedAccounts.setTypeface(tf2);
		txtKcbAccount.setTypeface(tf2);
		txtEft.setTypeface(tf2);
		txtRtgs.setTypeface(tf2);
		txtKits.setTypeface(tf2);
		txtSwift.setTypeface(tf2);
		txtKcbAccountFetchUsingMsisdsn.setTypeface(tf2);
		txtKcbAccountFetchUsingMsisdsnSummary.setTypeface(tf);
		txtKcbAccountSummary.setTypeface(tf);
		txtEftSummary.setTypeface(tf);
		txtRtgsSummary.setTypeface(tf);
		txtKitsSummary.setTypeface(tf);
		txtSwiftSummary.setTypeface(tf);

		txtSummaryOptions.setTypeface(tf);
	}

    /**
     * Opens FundsTransferActivity with cashTransferType 3, saveAcc YES_FLAG and the loaded
     * recipientsList as the choices. Bank selections and recipient fields are reset first, so
     * values left in these shared statics by an earlier action, such as a row click in
     * addMyAccount, do not carry into this transfer. Any exception, including one from
     * startActivity, is only logged, and the user stays on this screen.
     */
    private void transferCashToKCBAccount(){

        try {
            FundsTransferFragment.selectedBank = null;
            FundsTransferFragment.selectedIntermediaryBank = null;
            FundsTransferFragment.selectedBank = null;
            FundsTransferActivity.saveAcc=Configs.YES_FLAG;
            FundsTransferFragment.recipientsList =recipientsList;
            FundsTransferActivity.cashTransferType=3;
            FundsTransferFragment.recipientName="";
            FundsTransferFragment.recipientAcc="";
            FundsTransferFragment.selectedRecipientExtra1="";
            FundsTransferFragment.selectedRecipientExtra2="";

            Intent k = new Intent(getActivity(), FundsTransferActivity.class);
            startActivity(k);
        } catch (Exception e) {
            Log.e(">>>>>", ">>>>>>>>>>");
        }
    }
	/**
	 * Builds the choices from the user's own accounts, skipping any whose number equals the
	 * default account's number. Example: accounts A (default), B and C give recipients B and C,
	 * with type 1 and saveAcc NO_FLAG. A map with a null account number throws before any static
	 * field is written.
	 */
	private void transferCashToMyccount(){



        ArrayList<Recipient> myAccounts = new ArrayList<>();
        Iterator<HashMap<String,String>> it = app.getUser_2().getUserAccounts().iterator();
        while (it.hasNext()){
            HashMap<String,String> myAcc=it.next();
            if(!myAcc.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))){
                myAccounts.add(new Recipient(Recipient.RECIPIENT_TYPE_ACCOUNT_NUMBER,  myAcc.get(User.ACC_NAME_KEY),myAcc.get(User.ACC_NUM_KEY)));
            }
        }
        // With only the default account the list is empty, and the method returns without opening
        // a screen or touching the hand-off statics.
        if(myAccounts.isEmpty()){
            return;
        }
		try {
            FundsTransferFragment.selectedBank = null;
            FundsTransferFragment.selectedIntermediaryBank = null;
            FundsTransferFragment.selectedBank = null;
            FundsTransferActivity.saveAcc= Configs.NO_FLAG;
            FundsTransferFragment.recipientsList =myAccounts;
            FundsTransferActivity.cashTransferType=1;
            FundsTransferFragment.recipientName="";
            FundsTransferFragment.recipientAcc="";
            FundsTransferFragment.selectedRecipientExtra1="";
            FundsTransferFragment.selectedRecipientExtra2="";

			Intent k = new Intent(getActivity(), FundsTransferActivity.class);
			startActivity(k);
		} catch (Exception e) {
			Log.e(">>>>>", ">>>>>>>>>>");
		}

	}

	/**
	 * Checks READ_CONTACTS each time the row is tapped. If it is missing, the fragment's own
	 * requestPermissions is used, so the answer returns to onRequestPermissionsResult here under
	 * code 7, which then opens contacts. If it is already granted, contacts open at once.
	 */
	private void transferCashToKCBAccountFetchUsingMsisdn() {
		int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_CONTACTS);

		if ( permissionCheck!= PackageManager.PERMISSION_GRANTED) {
			requestPermissions(
					new String[]{Manifest.permission.READ_CONTACTS},
					PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE);
		}else{
			openContacts();
		}
	}
	/**
	 * The ContactsListActivity flags are written on every call, before it starts, so values left
	 * by another caller of those statics do not carry over.
	 */
	private void openContacts(){
		try {
			ContactsListActivity.invokingActivity =ContactsListActivity.INVOKING_ACTIVITY_FUNDS_TRANSFER;
			ContactsListActivity. OPEN_FUNDS_TRANSFER_ACTIVITY_ON_ITEM_CLICK = true;
            ContactsListActivity.EXIT_ON_RESUME =false;

			Intent k = new Intent(getActivity(), ContactsListActivity.class);
			startActivity(k);
		} catch (Exception e) {
			Log.e(">>>>>", ">>>>>>>>>>");
		}
	}

	/**
	 * Opens UserRecipientsActivity with the given transfer type and its other static flag set to
	 * false; in this class only the SWIFT row calls it, passing 7.
	 */
	private void externalTransfers(int type){
        try {
            UserRecipientsActivity.cashTransferType=type;
            UserRecipientsActivity.invokedFromPesalink=false;

			Intent k = new Intent(getActivity(), UserRecipientsActivity.class);
			startActivity(k);
		} catch (Exception e) {
			Log.e(">>>>>", ">>>>>>>>>>");
		}
	}

	/**
	 * Binds each row to its handler; the kits row reuses the mobile-number contacts flow. A row
	 * missing from the layout would leave its field null and throw here.
	 */
	private void setClickListeners() {
		layoutKcbAccount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        transferCashToKCBAccount();
                    }
                });
		linkMyAccounts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transferCashToMyccount();
			}
		});

		layoutKcbAccountFetchUsingMsisdsn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						transferCashToKCBAccountFetchUsingMsisdn();
					}
				});

		layoutEft.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                         }
                                     });

		layoutRtgs.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		layoutKits.setOnClickListener(new View.OnClickListener() {

                                          @Override
										  public void onClick(View v) {
											  transferCashToKCBAccountFetchUsingMsisdn();
                                          }
                                      });

		layoutSwift.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               externalTransfers(7);
                                           }
                                       });

	}

	/**
	 * Dismisses the dialog, then replaces recipientsList only when the result has entries, so an
	 * empty result leaves earlier recipients in place. A null result throws inside the try and is
	 * only logged. setupContent runs after the try in every case, so the own-accounts link is
	 * still updated when loading fails.
	 */
	@Override
	public void onLoadFinished(Loader<List<Recipient>> cursorLoader, List<Recipient> cursor) {
		try {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (cursor.size()>0) {

                recipientsList.clear();
                recipientsList.addAll(cursor);

			} else {

                Log.i("TAG>>>>>>>>>>>>>>>>", "+++>>>>>>>>>no recipients");

			}

		} catch (Exception e) {

            Log.i("TAG>>>>>>>>>>>>>>>>", "+++>>>>>>>>>exception>>");
		}

        setupContent();


	}


	/**
	 * Shows the own-accounts link only for users with two or more accounts. It never hides the
	 * link; it relies on onActivityCreated having set it to GONE.
	 */
	private void setupContent(){

        if(app.getUser_2().getUserAccounts().size()>1){
            linkMyAccounts.setVisibility(View.VISIBLE);

        }


	}

	/**
	 * Shows the saved-accounts link and adds one row for each recipient whose trimmed number is
	 * neither 16 nor 19 characters long. For example, a 10-character number gets a row and a
	 * 16-character one does not. An empty list hides the link. Rows are appended without clearing
	 * layoutSavedAccounts, so each call adds another full set.
	 */
	private void setupSavedAccounts() {
        if(!recipientsList.isEmpty()){
                linkSavedAccounts.setVisibility(View.VISIBLE);
				Iterator<Recipient> it = recipientsList.iterator();
				while (it.hasNext()){
					Recipient rec=it.next();
					String acc=rec.getRecipientNumber().trim();
					if(acc.length()==16||acc.length()==19){
						//card number, not listed
					}else{
						addSavedAccount(rec);
					}
				}
        }else{
            linkSavedAccounts.setVisibility(View.GONE);

		}
	}

	/**
	 * Adds a row for each account whose number differs from the default account's, but only when
	 * the user has at least two accounts; otherwise it hides the link. Like setupSavedAccounts, it
	 * appends without clearing, so repeated calls duplicate rows.
	 */
	private void setupMyAccounts() {
        if(app.getUser_2().getUserAccounts().size()>1){
            linkMyAccounts.setVisibility(View.VISIBLE);

            Iterator<HashMap<String,String>> it = app.getUser_2().getUserAccounts().iterator();
            while (it.hasNext()){
                HashMap<String,String> myAcc=it.next();
                if(!myAcc.get(User.ACC_NUM_KEY).equals(app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY))){
                    addMyAccount(myAcc);
                }
            }
        }else{
            linkMyAccounts.setVisibility(View.GONE);
        }

	}
    /**
     * Inflates a row against layoutToMyAccounts with attachToRoot false, then adds it at the end,
     * so rows appear in iteration order. Name and number are trimmed and captured for the click
     * handler. That handler sets type 1 and the recipient fields, but unlike the menu handlers it
     * leaves the bank and recipientsList statics as they were.
     */
    private void addMyAccount(final HashMap<String,String> myAcc){
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflate a row for this account
        View rowLayout = inflater.inflate(
                R.layout.cash_transfers_recipient_item_layout,
                layoutToMyAccounts, false);

        TextView txtRecipientName;
        TextView txtRecipientAccount;

        txtRecipientName = (TextView) rowLayout
				.findViewById(R.id.recipient_name);
        txtRecipientAccount = (TextView) rowLayout
				.findViewById(R.id.recipient_account_number);
		final String name=myAcc.get(User.ACC_NAME_KEY).trim();
        final String accountNumber = myAcc.get(User.ACC_NUM_KEY).trim();

		txtRecipientName.setTypeface(tf2);
		txtRecipientAccount.setTypeface(tf);


		txtRecipientName.setText(name);
		txtRecipientAccount.setText(accountNumber);

		rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
                    FundsTransferActivity.cashTransferType=1;
					FundsTransferFragment.recipientName=name;
					FundsTransferFragment.recipientAcc =accountNumber;

					Intent k = new Intent(getActivity(), FundsTransferActivity.class);
					startActivity(k);
				} catch (Exception e) {
					Log.e(">>>>>", ">>>>>>>>>>");
				}

			}
		});

        layoutToMyAccounts.addView(rowLayout);
	}
	/**
	 * Uses the same row layout as addMyAccount but for a saved recipient and with type 2. Name and
	 * number are shown and passed on as stored, without trimming.
	 */
	private void addSavedAccount(final Recipient rec){
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// Inflate a row for this recipient
		View rowLayout = inflater.inflate(
				R.layout.cash_transfers_recipient_item_layout,
				layoutSavedAccounts, false);

		TextView txtRecipientName;
		TextView txtRecipientAccount;

		txtRecipientName = (TextView) rowLayout
				.findViewById(R.id.recipient_name);
		txtRecipientAccount = (TextView) rowLayout
				.findViewById(R.id.recipient_account_number);
		final String name=rec.getRecipientName();
		final String accountNumber = rec.getRecipientNumber();

		txtRecipientName.setTypeface(tf2);
		txtRecipientAccount.setTypeface(tf);


		txtRecipientName.setText(name);
		txtRecipientAccount.setText(accountNumber);

		rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
                    FundsTransferActivity.cashTransferType=2;
					FundsTransferFragment.recipientName=name;
					FundsTransferFragment.recipientAcc =accountNumber;

					Intent k = new Intent(getActivity(), FundsTransferActivity.class);
					startActivity(k);
				} catch (Exception e) {
					Log.e(">>>>>", ">>>>>>>>>>");
				}

			}
		});

		layoutSavedAccounts.addView(rowLayout);
	}

	/**
	 * Obtains app again if it is null when the fragment resumes; otherwise the existing reference
	 * is kept.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(app==null){

			app = (MyApplication) getActivity().getApplication();
		}

	}
	/**
	 * NEW_TASK combined with CLEAR_TASK removes every activity in the current task, this one
	 * included, so HomeActivity becomes the new root; NO_ANIMATION suppresses the transition.
	 */
	public void reloadApplication(){
		Intent i = new Intent(getActivity(),HomeActivity.class);
		getActivity().overridePendingTransition(0, 0);

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	/**
	 * Sent with the contacts permission request and matched in onRequestPermissionsResult.
	 */
	public static final int PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE = 7;

	/**
	 * Only the contacts request code is acted on, and only a granted first result opens contacts.
	 * A denial or a cancelled request does nothing, and any other code falls through the switch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_ACCESS_CONTACTS_REQUEST_CODE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				openContacts();
			}
			return;
		}

		}
	}

	@Override
	public Loader<List<Recipient>> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoaderReset(Loader<List<Recipient>> loader) {

	}
}
