/*
 * Binds a list of saved biller accounts (Recipient objects) to list rows and routes taps to the
 * bill payment screen. getView fills each row's icon, title, summary, amount and reminder text,
 * and also records the phone type that a later bill fetch sends. A row tap either opens
 * BillPaymentActivity at once through openBillPaymentFragment, which hands the chosen account over
 * in static fields of BillPaymentFragment, or, for merchants with presentment, first runs
 * FetchBillRequestTask to ask the server for the bill amount and then opens the same screen. The
 * options link hands the account back to the owning fragment.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelix.encryption.MCrypt;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserBillerAccountAdapter extends BaseAdapter {
    private UserBillerAccountsFragment userBillerAccountsFragment;
    protected ArrayList<Recipient> userBillerAccounts;


	
    protected static final long ANIM_DEFAULT_SPEED = 1000;

    protected Interpolator interpolator;
	private MyApplication app;
	private AlertDialog intentChooserDialog;
	private DecimalFormat formatter;
	private int layoutID;
	private Typeface tf;
	private Typeface tf2;
	private Context context;

	/**
	 * Sent unchanged as the payment method of every bill fetch request; nothing in this class
	 * changes it.
	 */
	private int paymentMethod = 1;
	/**
	 * Set on every getView call to 2 when HMS is available and 1 otherwise, and read by
	 * FetchBillRequestTask, so a fetch sends the value from the most recent row binding.
	 */
	int phoneType;
	 
	public UserBillerAccountAdapter(UserBillerAccountsFragment userBillerAccountsFragment,MyApplication app,ArrayList<Recipient> userBillerAccounts,DecimalFormat formatter) {
		this.userBillerAccounts = new ArrayList<Recipient>();
		this.userBillerAccountsFragment = userBillerAccountsFragment;
		this.userBillerAccounts=userBillerAccounts;
		this.formatter = formatter;
		this.app=app;
		this.layoutID = R.layout.user_biller_account_item_layout;
		// Both fonts are loaded once per adapter from the fragment's assets instead of once per
		// row: the regular face is used for titles, the light face for summaries and reminder
		// dates.
		this.tf2 = Typeface.createFromAsset(userBillerAccountsFragment.getResources().getAssets(),  "fonts/Roboto-Regular.ttf");	
		this.tf = Typeface.createFromAsset(userBillerAccountsFragment.getResources().getAssets(),  "fonts/Roboto-Light.ttf");	
		defineInterpolator();		
	}
	
	
	@Override
    public int getCount() {
        return userBillerAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return userBillerAccounts.get(position);
    }

	@Override

    public long getItemId(int position) {
        // The id is only the position, so it does not follow an account if the list is reordered.
        return position;
    }

    protected void defineInterpolator() {
        this.interpolator = new DecelerateInterpolator();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        context = parent.getContext(); // Set context from parent

        // Use context from parent
        if (Utils.isHmsAvailable(context)) {
            phoneType = 2; // HMS
        } else {
            phoneType = 1;
        }

        // Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
        // reuse it. Because a recycled row still shows its previous account, every branch below
        // sets both the visibility and the content of each view it touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.userBillerAccountsFragment.getActivity()).inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.imgBiller = (ImageView) convertView.findViewById(R.id.biller_image);
            holder.txtAmount = (TextView) convertView.findViewById(R.id.amount);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtSummary = (TextView) convertView.findViewById(R.id.summary);
            holder.linkOptions = (LinearLayout) convertView.findViewById(R.id.options_link);
            holder.txtScheduledDate =(TextView) convertView.findViewById(R.id.schedule_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		holder.txtTitle.setTypeface(tf2);
		holder.txtSummary.setTypeface(tf);
		holder.txtScheduledDate.setTypeface(tf);
        final Recipient userBillerAccount = userBillerAccounts.get(position);


		// For M-Pesa billers the title is the paybill number plus the text after the first hyphen
		// of the merchant name, e.g. "KCB - Water Co" splits into "KCB " and " Water Co", giving
		// "<paybill> - WATER CO". "ABC-" splits into just "ABC" because split drops trailing empty
		// parts, so the label stays "ABC-".
		if(userBillerAccount.getMerchant().getMerchantType() == Merchant.BILLER_TYPE_KCB_MPESA_BILLER){
			holder.imgBiller.setVisibility(View.VISIBLE);
			holder.imgBiller.setImageResource(R.drawable.mpesa_biller_icon);
			String label=userBillerAccount.getMerchant().getMerchantName();

			if(label.contains("-")){
				String[] labelarray=label.split("-");
				label=labelarray.length>1? labelarray[1].trim():label;
			}

			holder.txtTitle.setText(userBillerAccount.getMerchant().getMpesaPayBill() + " - " + label.toUpperCase());
		}else if(userBillerAccount.getMerchant().getMerchantImageUrl()!=null && !userBillerAccount.getMerchant().getMerchantImageUrl().equals("")&& !userBillerAccount.getMerchant().getMerchantImageUrl().equals("null")){
			 holder.imgBiller.setVisibility(View.VISIBLE);
			 Picasso.get().load(userBillerAccount.getMerchant().getMerchantImageUrl()).into(holder.imgBiller);
			 holder.txtTitle.setText(userBillerAccount.getMerchant().getMerchantName().toUpperCase());										
		 }else{

			holder.imgBiller.setVisibility(View.VISIBLE);
			holder.imgBiller.setImageResource(R.drawable.transaction_details_merchant_blue);
			holder.txtTitle.setText(userBillerAccount.getMerchant().getMerchantName().toUpperCase());
		}

		if(userBillerAccount.getMerchant().getMerchantType() == Merchant.BILLER_TYPE_KCB_MPESA_BILLER){
			holder.txtSummary.setText("Acc: " +userBillerAccount.getRecipientNumber());
		}else{
			 // A recipient name that is empty or the literal text "null" falls back to the same
			 // "Acc: number" summary that M-Pesa billers use.
			 if(!userBillerAccount.getRecipientName().equals("") && !userBillerAccount.getRecipientName().equals("null")){
				holder.txtSummary.setText(userBillerAccount.getRecipientName()+" - "+ userBillerAccount.getRecipientNumber());
			 }else{
				holder.txtSummary.setText("Acc: " +userBillerAccount.getRecipientNumber());
			 }		 
		} 

		// A zero amount hides the field; any other amount is shown after the default currency and
		// passed through the supplied formatter.
		if(userBillerAccount.getAmount()!=0.0){
			holder.txtAmount.setVisibility(View.VISIBLE);
			holder.txtAmount.setText(Utils.getDefaultCurrency(app)+" "+formatter.format(userBillerAccount.getAmount()));		 
		}else{
			holder.txtAmount.setVisibility(View.GONE);
		}
		
		// The scheduled date is a day number: for 5 the text is "REMINDER ON 5" followed by the
		// upper-cased suffix that Utils.getDate_th returns for 5. Zero or less hides it.
		if(userBillerAccount.getScheduledDate()>0){
			holder.txtScheduledDate.setVisibility(View.VISIBLE);
			holder.txtScheduledDate.setText("REMINDER ON "+userBillerAccount.getScheduledDate()+Utils.getDate_th(userBillerAccount.getScheduledDate()).toUpperCase());		 
		}else{
			holder.txtScheduledDate.setVisibility(View.GONE);
		}
		

        // A new listener is attached on each binding and captures this position's account, so a
        // recycled row never opens the account it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check comes first, so M-Pesa billers always skip the bill fetch, even when
                // their merchant is marked as having presentment.
                if (userBillerAccount.getMerchant().getMerchantType() == Merchant.BILLER_TYPE_KCB_MPESA_BILLER) {
                    // Open BillPaymentFragment for KCB M-Pesa Biller
                    openBillPaymentFragment(userBillerAccount);
                }else if(userBillerAccount.getMerchant().getHasPresentment()==Merchant.MERCHANT_HAS_PRESENTMENT_YES){
					fetchAndPayBill(userBillerAccount);
				}else{
					openBillPaymentFragment(userBillerAccount);
				}
            }
        });


		holder.linkOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userBillerAccountsFragment.showUserBillerOptions(userBillerAccount);
			}
		});
        return convertView;
    }

    // Helper method to open BillPaymentFragment
    private void openBillPaymentFragment(Recipient selectedUserBillerAccount) {


		// The Intent carries no extras; the static fields of BillPaymentFragment are the only data
		// this method hands to the started activity, so they are all set before startActivity.
		BillPaymentFragment.selectedUserBillerAccount = selectedUserBillerAccount;


				BillPaymentFragment.selectedMerchant = selectedUserBillerAccount.getMerchant();


				BillPaymentFragment.selectedMerchant.setBillerAccount(selectedUserBillerAccount.getRecipientNumber());
				// A zero amount or zero reminder ID leaves the merchant's existing value in place
				// instead of overwriting it.
				if (selectedUserBillerAccount.getAmount() != 0.0) {
					BillPaymentFragment.selectedMerchant.setAmount(selectedUserBillerAccount.getAmount());
				}
				if (selectedUserBillerAccount.getBillReminderID() != 0) {
					BillPaymentFragment.selectedMerchant.setBillReminderID(selectedUserBillerAccount.getBillReminderID());
				}
				if (selectedUserBillerAccount.getScheduledDate() > 0) {
					BillPaymentFragment.scheduledDate = selectedUserBillerAccount.getScheduledDate();
				} else {
					// -1 marks an account with no reminder, so a date left from an earlier
					// selection is not reused.
					BillPaymentFragment.scheduledDate = -1;
				}
				BillPaymentFragment.recipientAcc = selectedUserBillerAccount.getRecipientNumber();
				// These two fields are reset on every call so values from an earlier payment do
				// not carry over into this one.
				BillPaymentFragment.merchantExtra="";
				BillPaymentFragment.saveAcc = Configs.NO_FLAG;

				Intent intent = new Intent(userBillerAccountsFragment.getActivity(), BillPaymentActivity.class);
				userBillerAccountsFragment.getActivity().startActivity(intent);

    }
	public void fetchAndPayBill(Recipient recipient) {
		new FetchBillRequestTask(recipient).execute();
	}
	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground sends the fetch
	 * request and stores status, title and message in fields, and onPostExecute reads those fields
	 * to decide what to open.
	 */
	private class FetchBillRequestTask extends AsyncTask<Integer, Void, Boolean> {
		private ProgressDialog progressDialog;
		private Recipient userBillerAccount;

		private int status;
		private String dialogTitle;
		private String message;

		public FetchBillRequestTask(Recipient userBillerAccount) {
			this.progressDialog = new ProgressDialog(userBillerAccountsFragment.getActivity());
			this.userBillerAccount = userBillerAccount;
		}

		@Override
		protected void onPreExecute() {
			this.progressDialog.setMessage("Processing...");
			this.progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				MCrypt mcrypt = new MCrypt(app, true);
				String clientStamp = Utils.generateClientStamp(app, mcrypt);
				String customerPhone = app.getUser_2().getPhoneNumber();
				// The request uses action "BPSFETCH" with a zero amount, the saved account number
				// and the merchant code. The user's phone number is passed in several positions,
				// including as the customer phone.
				JSONObject response = ServerCommunication.makeBillPaymentServiceRequest(
						userBillerAccountsFragment.getActivity(),
						mcrypt,
						app,
						"BPSFETCH",
						app.getUser_2().getPhoneID(),
						app.getUser_2().getImsi(),
						app.getUser_2().getPhoneNumber(),
						app.getUser_2().getDefaultAccount().get(User.ACC_NUM_KEY),
						app.getUser_2().getPhoneNumber(),
						userBillerAccount.getRecipientNumber(),
						"",
						0.0,
						userBillerAccount.getMerchant().getMerchantCode(),
						1,
						0L,
						customerPhone,
						0L,
						"",
						clientStamp,
						"",
						"",
						"",
						paymentMethod,
						phoneType
				);

				// On status 1 the message holds the bill amount as text. Any other status replaces
				// it with a fixed apology, and status 4 marks an exception. The offline check
				// below only changes the wording of the message.
				status = response.getInt("status");
				message = response.getString("message");

				if (status == 1) {
					dialogTitle = "Success";
				} else {
					dialogTitle = "Failure";
					message = "Dear customer, we are sorry we could not fetch your bill.\n";
				}
			} catch (Exception e) {
				status = 4;
				dialogTitle = "Failure";
				message = "An error occurred.";
				Log.e("ERROR>>>", ">>>>>>>>>>>>>>>>ERROR>>>" + e);
				if (!Utils.isOnline(userBillerAccountsFragment.getActivity())) {
					message = "An error occurred. Kindly check your internet connection";
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Boolean response) {
			try {
				// The dialog is dismissed only if it is still showing.
				if (this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}

				// For example, a message of "2450.00" parses to 2450.0, which is set as the
				// merchant's amount. Any other status still opens the payment screen without a
				// fetched amount, so the user can pay after a failed fetch.
				if (status == 1) {
					// If message is not a number, parseDouble throws. The catch below logs it
					// and opens the payment screen without a fetched amount.
					double amount = java.lang.Double.parseDouble(message);
					openBillPaymentFragment(userBillerAccount);
					userBillerAccount.getMerchant().setAmount(amount);
				} else {
					openBillPaymentFragment(userBillerAccount);
				}

			} catch (Exception e) {
				Log.i(">>>>>>>>>>>>>>>>>>>>>>", ">>>>>>>exception>>>>");
				// The fallback opens the payment screen only while the fragment is still attached
				// to an activity.
				if (userBillerAccountsFragment.getActivity() != null) {
					openBillPaymentFragment(userBillerAccount);
				}
			}
		}
	}
	/**
	 * Holds a row's child views so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
        ImageView imgBiller;
        TextView txtAmount;
        TextView txtTitle;
        TextView txtSummary;
		TextView txtScheduledDate;
		LinearLayout linkOptions;
    }

}
