/*
 * Handles incoming SMS broadcasts itself only when Google Play services is missing or has a
 * version code below 10200000; otherwise it returns at once. It decodes each PDU and passes text
 * from the expected sender to SMSReceiverUtils. For registration messages it extracts the code and
 * rebroadcasts it within the app's own package. When a verification SMS was found, it aborts the
 * broadcast. The helpers read and write one private preferences file, and FetchCustomerTask uses
 * them to fetch and store a profile. All of them use the context field, so onReceive must have run
 * first.
 */
package com.evlenor.android.bank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.renlelix.encryption.MCrypt;
import com.renlelix.utils.Installation;

import java.io.IOException;

import ke.co.nationalbank.android.ActivationActivity;
import ke.co.nationalbank.android.ActivationFragment;
import ke.co.nationalbank.android.ChangePinActivity;
import ke.co.nationalbank.android.ChangePinFragment;
import ke.co.nationalbank.android.MyApplication;
import ke.co.nationalbank.android.ServerCommunication;
import ke.co.nationalbank.android.User;
import ke.co.nationalbank.android.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingSms extends BroadcastReceiver {

    /**
     * Set on each onReceive and read by every helper below; it stays null until the first
     * broadcast arrives.
     */
    Context context;  
    final SmsManager sms = SmsManager.getDefault(); 
  

    /**
     * Values for the KCBACTION extra; 2 marks a registration code.
     */
    public static final int INTENT_EXTRA_ACTION_FETCH_MOBI_PROFILE = 1;
    public static final int INTENT_EXTRA_ACTION_REGISTER_ON_MK = 2;
    private String verificationCodCode ;
    private MyApplication app;
    
    @Override
    public void onReceive(Context context, Intent intent) {  
    	
    	this.context = context;
    	
    	// Stays 0 when Play services is not installed, so the check below falls through to parsing
    	// the SMS here.
    	long googlePlayServicesCode = 0;
    	try {
    	    PackageInfo gInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
    	    googlePlayServicesCode = gInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		// google play services is missing
    	}
    	// Check version equals or greater than 10.2
        if (googlePlayServicesCode >= 10200000) {
    	  Log.e("Sms","sms will be handled by sms retrieval api::return");
    	  return;
    	}
    	
    	Bundle bundle = intent.getExtras();
        if(bundle != null) {
		    try {  
		        // A missing pdus extra leaves this null, and the loop then throws; the catch below
		        // logs that and swallows it.
		        Object[] pdusObj = (Object[]) bundle.get("pdus");  
		        boolean foundVerificationSms = false;
		        
		        // Each PDU is decoded on its own, so a message split into parts is checked part by
		        // part, not as one joined text.
		        for(int i=0; i<pdusObj.length; i++) {  
		        	SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdusObj[i]);
		            String phoneNumber = currentMessage.getDisplayOriginatingAddress().trim();  
		        
		            String smsText = currentMessage.getDisplayMessageBody().trim();
		            
		            if(phoneNumber.equals("NBK") || phoneNumber.equals("NBK")){
		        		// The result overwrites the flag for each PDU from the sender, so a later
		        		// part can clear what an earlier part set; the registration check below
		        		// can set it again.
		        		foundVerificationSms = SMSReceiverUtils.retrieveAndSendSmsBroadcast(context, smsText);
		        	}
		            
		            if( (phoneNumber.equals("NBK")||phoneNumber.equals("NBK")) && smsText.contains(SMSReceiverUtils.MK_REGISTRATION_VERIFICATION_CODE_SMS_IDENTIFIER_STRING_1) ){
		            	String verificationCode = SMSReceiverUtils.retrieveMkRegistrationVerificationCode(smsText);
		            	
		            	// setPackage limits the rebroadcast to receivers in this app.
		            	Intent intentSMSMessage = new Intent("KCBActMessage.intent.MAIN");
		            	intentSMSMessage.setPackage(context.getPackageName());
		            	intentSMSMessage.putExtra("KCBMSISDN", phoneNumber);
		            	intentSMSMessage.putExtra("KCBACTCODE", verificationCode);
		            	intentSMSMessage.putExtra("KCBACTION", INTENT_EXTRA_ACTION_REGISTER_ON_MK);
		            	context.sendBroadcast(intentSMSMessage);
		            	
		            	foundVerificationSms = true;
		            }
		            
		        }
		        
		        // Stops lower-priority receivers from getting the ordered broadcast once a
		        // verification SMS was handled.
		        if( foundVerificationSms ){
		        	abortBroadcast();
		        }
		        
		    } catch(Exception e) {
		        Log.e("SmsReceiver", "Exception smsReceiver" +e);
		          
		    }
        }  
    }
    
    /**
     * execute runs doInBackground off the main thread; the task reads the stored phone number,
     * dialing code and product when it is constructed.
     */
    private void fetchCustomer(String activationCode) {
		new FetchCustomerTask(activationCode).execute();
	}

	/**
	 * Marks the user as logged in for product 2 and stores the name, phone, account number and
	 * IMSI; commit writes synchronously.
	 */
	private void persistMkProfile(String phoneNumber, String mkAccountNo,
			String userName, String simCardImsi ) throws JSONException, Exception {
		
		SharedPreferences settings = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("PS_USER_LOGGED_IN_MK", true);
		editor.putString("PS_USER_NAME", userName);
		editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
		editor.putString("PS_USER_MK_ACCOUNT_NO", mkAccountNo);
		editor.putString("PS_SIMCARD_IMSI", simCardImsi);
		
		editor.commit();

	}

	/**
	 * The accounts string arrives encrypted and is stored unchanged. A decrypted copy is parsed as
	 * JSON to pick the default account, which is re-encrypted and stored as hex.
	 */
	private void persistProfile(String phoneNumber, String accounts,
			String userName, String topServices, MCrypt mcrpt)
			throws JSONException, Exception {

		SharedPreferences settings = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Get default account
		String decryptedAccounts =  new String(mcrpt.decrypt(accounts)).trim();
		JSONObject profile = new JSONObject(decryptedAccounts);
		String defaultAccount = MCrypt.bytesToHex(mcrpt.encrypt(Utils.getDefaultUserAccount(profile)));
		editor.putBoolean("PS_USER_LOGGED_IN", true);
		editor.putString("PS_USER_NAME", userName);
		editor.putString("PS_USER_PHONE_NUMBER", phoneNumber);
		editor.putString("PS_USER_ACCOUNTS", accounts);
		editor.putString("PS_DEFAULT_ACCOUNT", defaultAccount);
		editor.putString("PS_USER_TOP_SERVICES", topServices);
		
		editor.commit();

	}

	/**
	 * A missing key yields an empty string, here and in retrieveDialingCode.
	 */
	private String retrieveActivationMSISDN() {
		SharedPreferences settings = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		return settings.getString("PS_USER_PHONE_NUMBER_TEMP", "");
	}

	private String retrieveDialingCode() {
		SharedPreferences settings = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		return settings.getString("PS_USER_DIALING_CODE", "");
	}

	private int retrieveProfilePinStatus() {
		SharedPreferences settings = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		// Defaults to activated when no status is stored.
		return settings.getInt("PS_USER_PROFILE_PIN_STATUS",
				User.USER_STATUS_ACTIVATED);
	}

	private int retrieveCustomerProduct() {
		SharedPreferences settings = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		// Defaults to product 1; product 2 selects the first branch in FetchCustomerTask.
		return settings.getInt("PS_USER_CUSTOMER_PRODUCT", 1);
	}

	/**
	 * The change-PIN screen is configured through static fields on ChangePinFragment, which are
	 * all set before the activity starts. The customer product is fixed at 1 here, not read from
	 * preferences.
	 */
	private void invokeChangePinActivity(String currentPin) {
		String phoneNumber = retrieveActivationMSISDN();
		String dialingCode = retrieveDialingCode();
		ChangePinFragment.customerProduct = 1;
		ChangePinFragment.dialingCode = dialingCode;
		ChangePinFragment.phoneNumber = phoneNumber;
		ChangePinFragment.currentPinHint = ChangePinFragment.ONE_TIME_PIN_HINT;
		ChangePinFragment.wrongCurrentPinMessage = ChangePinFragment.WRONG_ONE_TIME_PIN_MESSAGE;
		ChangePinFragment.CHANGE_PIN_TITLE = "Set New Pin";
		ChangePinFragment.CURRENT_PIN = currentPin;
		Intent intent = new Intent(context, ChangePinActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context such as a
		// receiver; CLEAR_TASK clears the task before the new screen starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	/**
	 * The context parameter shadows the field, but retrieveActivationMSISDN still reads the field.
	 */
	private void activateProfileOnAccountCreation(Context context) {
		String phoneNumber = retrieveActivationMSISDN();
		ActivationFragment.profileFetchedBySmsReceiver = false;
		ActivationFragment.forceChangePin = false;
		ActivationFragment.alreadyUsingApp = false;
		ActivationFragment.initiateCheckCustomerProduct = true;
		ActivationFragment.mobileNumberTemp = phoneNumber;
		context.startActivity(new Intent(context, ActivationActivity.class));
	}
    

	/**
	 * Fetches the profile for an activation code, stores it, and leaves flags in static
	 * ActivationFragment fields. params are ignored and the Boolean result is always null.
	 */
	private class FetchCustomerTask extends
			AsyncTask<String, Void, Boolean> {
		private String phoneNumber, activationCode, dialingCode;
		private String serverStatusMessage;
		private int status, customerProduct;

		/**
		 * Preference values are read here, on the calling thread, so later changes do not reach a
		 * running task.
		 */
		public FetchCustomerTask(String actCode) {
			this.phoneNumber = retrieveActivationMSISDN();
			this.dialingCode = retrieveDialingCode();
			this.customerProduct = retrieveCustomerProduct();
			this.activationCode = actCode;
		}
 
		@SuppressWarnings("resource")
		@Override
		protected Boolean doInBackground(String... params) {

			try {				
				
					
				SharedPreferences settings = context.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = settings.edit();

				String imei = Installation.id(context);
				MyApplication myApp = (MyApplication) (context).getApplicationContext();
				// A fresh User holding the stored phone number replaces the app's current one, and
				// both key updates run before MCrypt is built from the app.
				myApp.setUser(new User());

				MCrypt mcrpt;
				myApp.getUser_2().setPhoneNumber(phoneNumber);
				Utils.updateDefaultAppKey( context, myApp, settings );
				Utils.updateUserKeyLocally( context, editor, myApp, settings );
				mcrpt = new MCrypt(myApp, true);
				
				
				// The phone number is passed in two positions, with an empty string in another. A
				// response without status or message throws JSONException and ends the task.
				JSONObject serverJSONResponse = ServerCommunication.fetchProfileAccounts(context, mcrpt, myApp, customerProduct,imei, "", phoneNumber, phoneNumber, this.activationCode, dialingCode);
				
				status = serverJSONResponse.getInt("status");
				
				serverStatusMessage = serverJSONResponse.getString("message");

				if (status == User.USER_STATUS_ACTIVATED) {

					// Product 2 reads the name and account number from cust_info and stores an
					// empty IMSI. Other products store the accounts and top services and take the
					// name as the text before the first asterisk of message, so "ABC*Welcome"
					// gives "ABC".
					if( customerProduct == 2 ) {
						JSONObject cust_info_json = serverJSONResponse.getJSONObject("cust_info");
						String name = cust_info_json.getString("name");
						String mkaccno = cust_info_json.getString("mkaccno");
						persistMkProfile(phoneNumber, mkaccno, name, "");
					}else{
						String accounts = serverJSONResponse.getString("accounts");
						String top_services = serverJSONResponse.getString("top");
						String name = serverJSONResponse.getString("message").split("\\*")[0];						
						persistProfile(phoneNumber, accounts, name,top_services, mcrpt);
					}		
					
					int profileAccountStatus = retrieveProfilePinStatus();
					// A stored PIN status of 505 forces a PIN change; any other status calls
					// saveWelcomeShownToPreferences.
					if( profileAccountStatus == 505 ){
						ActivationFragment.forceChangePin = true;
					}else{
						Utils.saveWelcomeShownToPreferences(context);
					}
					
					// Set only when the status is activated, so a failed fetch leaves these
					// statics as they were.
					ActivationFragment.profileFetchedBySmsReceiver = true;
					ActivationFragment.customerProduct_sms = customerProduct;
					ActivationFragment.customerDialCode_sms = dialingCode;
				}

			} catch (IOException e) {
				// All three handlers log the same text and set the same message, so the kind of
				// failure is not kept.
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" );
				serverStatusMessage = "We were unable to verify your phone number";
			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" );

				serverStatusMessage = "We were unable to verify your phone number";
			} catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" );

				serverStatusMessage = "We were unable to verify your phone number";
			}

			return null;
		}

	}

}
