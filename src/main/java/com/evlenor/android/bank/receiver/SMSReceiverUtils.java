/*
 * Parses incoming bank SMS text and rebroadcasts any code it finds to receivers inside the same
 * app. retrieveAndSendSmsBroadcast is the entry point: it strips an optional "<#>" framing, then
 * tests the text against identifier phrases in a fixed order. For the first message family that
 * matches, it extracts the code and sends an Intent restricted to this package. Authorization-code
 * messages go through getServiceAuthCode, which picks a broadcast action by keyword pairs and
 * returns it with the code in a ServiceAuthSms. All matching is case-sensitive substring search,
 * so the order of the checks decides which family or category wins when several phrases appear.
 */
package com.evlenor.android.bank.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SMSReceiverUtils {


	/**
	 * Matched as a substring anywhere in the trimmed message, case-sensitively, like the other
	 * identifier strings below.
	 */
	public static String ACTIVATE_MOBI_CODE_SMS_IDENTIFIER_STRING_1 = "You have initiated a request to activate your HF Account. Authorization code:";
	/**
	 * A message containing this phrase is accepted with no broadcast. retrieveMobiOneTimePin
	 * expects the message to start with exactly this text, because it skips this string's length
	 * in characters.
	 */
	public static String CUSTOMER_REGISTERED_ON_MOBI_IDENTIFIER_STRING_1 = "Welcome to KCB Mobile Banking. Your secret PIN is";
	/**
	 * Used as the split pattern in retrieveMkRegistrationVerificationCode, so the code is whatever
	 * follows its last occurrence.
	 */
	public static String MK_REGISTRATION_VERIFICATION_CODE_SMS_IDENTIFIER_STRING_1 = "KCB M-PESA Verification Code:";
	/**
	 * Either of these two phrases routes a message to retrieveActivationCode.
	 */
	public static String ACTIVATION_CODE_SMS_IDENTIFIER_STRING_1 = "NatMobile App activation reference:";
	public static String ACTIVATION_CODE_SMS_IDENTIFIER_STRING_2 = "NatMobile App activation reference:";
	/**
	 * A single space, so any code taken with it is the last space-separated token of a section.
	 */
	public static String ACTIVATION_CODE_SMS_PARTS_DELIMITTER = " ";
	/**
	 * String.split treats this as a regex. An unescaped "." would match every character, leave
	 * only empty pieces and return an empty array, so the index 0 and index 1 lookups would fail.
	 */
	public static String ACTIVATION_CODE_SMS_SECTIONS_DELIMITTER = "\\."; //remember to scape



	/**
	 * Both words must appear somewhere in the message, in any order, for it to be treated as a
	 * service authorization SMS.
	 */
	public static String AUTH_CODE_SMS_IDENTIFIER_STRING_1 = "Authorization";
	public static String AUTH_CODE_SMS_IDENTIFIER_STRING_2 = "code";
	public static String AUTH_CODE_SMS_PARTS_DELIMITTER = " ";
	/**
	 * Unlike the paired categories, this one needs only this single phrase to match.
	 */
	public static String AUTH_CODE_SMS_OPEN_ACCOUNT_IDENTIFIER = "open account";
	/**
	 * getServiceAuthCode tests these keyword pairs in its own order, not in declaration order.
	 * Containment is by substring, so "pay" also matches inside "payment" or "repayment".
	 */
	public static String AUTH_CODE_SMS_MVISA_PAY_IDENTIFIER_1 = "Visa";
	public static String AUTH_CODE_SMS_MVISA_PAY_IDENTIFIER_2 = "payment";
	public static String AUTH_CODE_SMS_MVISA_PAY_IDENTIFIER_3 = "cash out";
	public static String AUTH_CODE_SMS_MVISA_SEND_IDENTIFIER_1 = "Visa";
	public static String AUTH_CODE_SMS_MVISA_SEND_IDENTIFIER_2 = "send";
	public static String AUTH_CODE_SMS_BPS_IDENTIFIER_1 = "pay";
	public static String AUTH_CODE_SMS_BPS_IDENTIFIER_2 = "merchant";
	public static String AUTH_CODE_SMS_CARDLCASH_IDENTIFIER_1 = "load";
	public static String AUTH_CODE_SMS_CARDLCASH_IDENTIFIER_2 = "card";
	public static String AUTH_CODE_SMS_FT_IDENTIFIER_1 = "transfer";
	public static String AUTH_CODE_SMS_FT_IDENTIFIER_2 = "funds";
	public static String AUTH_CODE_SMS_FT_IDENTIFIER_3 = "EFT";
	public static String AUTH_CODE_SMS_FT_IDENTIFIER_4 = "RTGS";
	public static String AUTH_CODE_SMS_FT_IDENTIFIER_5 = "SWIFT";
	public static String AUTH_CODE_SMS_FT_IDENTIFIER_6 = "bank";
	public static String AUTH_CODE_SMS_MPS_IDENTIFIER_1 = "transfer";
	public static String AUTH_CODE_SMS_MPS_IDENTIFIER_2 = "MPESA";
	public static String AUTH_CODE_SMS_B2W_IDENTIFIER_1 = "transfer";
	public static String AUTH_CODE_SMS_B2W_IDENTIFIER_2 = "mobile";
	public static String AUTH_CODE_SMS_B2MTN_MONEY_IDENTIFIER_1 = "transfer";
	public static String AUTH_CODE_SMS_B2MTN_MONEY_IDENTIFIER_2 = "MTN";
	public static String AUTH_CODE_SMS_AIRT_IDENTIFIER_1 = "airtime";
	public static String AUTH_CODE_SMS_AIRT_IDENTIFIER_2 = "top-up";
	public static String AUTH_CODE_SMS_RRA_IDENTIFIER_1 = "RRA";
	public static String AUTH_CODE_SMS_RRA_IDENTIFIER_2 = "pay";
	public static String AUTH_CODE_SMS_LKARO_IDENTIFIER_1 = "pay";
	public static String AUTH_CODE_SMS_LKARO_IDENTIFIER_2 = "fees";
	public static String AUTH_CODE_SMS_WU_IDENTIFIER_1 = "receive";
	public static String AUTH_CODE_SMS_WU_IDENTIFIER_2 = "Western Union";
	public static String AUTH_CODE_SMS_PCP_IDENTIFIER_1 = "change";
	public static String AUTH_CODE_SMS_PCP_IDENTIFIER_2 = "pin";
	public static String AUTH_CODE_SMS_LRAIRT_IDENTIFIER_1 = "redeem";
	public static String AUTH_CODE_SMS_LRAIRT_IDENTIFIER_2 = "airtime";
	public static String AUTH_CODE_SMS_LRBP_IDENTIFIER_1 = "redeem";
	public static String AUTH_CODE_SMS_LRBP_IDENTIFIER_2 = "bill";
	public static String AUTH_CODE_SMS_LRCSH_IDENTIFIER_1 = "redeem";
	public static String AUTH_CODE_SMS_LRCSH_IDENTIFIER_2 = "points for";
	public static String AUTH_CODE_SMS_BALENQ_IDENTIFIER_1 = "check";
	public static String AUTH_CODE_SMS_BALENQ_IDENTIFIER_2 = "balance";
	public static String AUTH_CODE_SMS_MLRQ_IDENTIFIER_1 = "loan";
	public static String AUTH_CODE_SMS_MLRQ_IDENTIFIER_2 = "request";
	public static String AUTH_CODE_SMS_MLRP_IDENTIFIER_1 = "loan";
	public static String AUTH_CODE_SMS_MLRP_IDENTIFIER_2 = "repayment";
	public static String AUTH_CODE_SMS_MB2ABW_IDENTIFIER_1 = "M-PESA";
	public static String AUTH_CODE_SMS_MB2ABW_IDENTIFIER_2 = "withdrawal";
	public static String AUTH_CODE_SMS_MB2BBAF_IDENTIFIER_1 = "M-PESA";
	public static String AUTH_CODE_SMS_MB2BBAF_IDENTIFIER_2 = "float";
	public static String AUTH_CODE_SMS_MB2BPB_IDENTIFIER_1 = "M-PESA";
	public static String AUTH_CODE_SMS_MB2BPB_IDENTIFIER_2 = "Pay Bill";
	public static String AUTH_CODE_SMS_MB2BPT_IDENTIFIER_1 = "M-PESA";
	public static String AUTH_CODE_SMS_MB2BPT_IDENTIFIER_2 = "buy goods";
	public static String AUTH_CODE_SMS_ABW_IDENTIFIER_1 = "withdraw";
	public static String AUTH_CODE_SMS_ABW_IDENTIFIER_2 = "agent";
	public static String AUTH_CODE_SMS_MB2BB_IDENTIFIER_1 = "bank";
	public static String AUTH_CODE_SMS_MB2BB_IDENTIFIER_2 = "transfer";
	public static String AUTH_CODE_SMS_ATW_IDENTIFIER_1 = "withdrawal";
	public static String AUTH_CODE_SMS_ATW_IDENTIFIER_2 = "ATM";


	/* Broadcast actions sent for each kind of SMS */
	public static final String ACT_SMS_ACTION = "KCBActMessage.intent.MAIN";
	public static final String ACTIVATE_MOBI_SMS_ACTION = "KCBPACTVPREMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_AIRT_INTENT_ACTION = "KCBAirtMessage.intent.MAIN";
	/**
	 * Shared by the agent/ATM withdrawal branch and the mobile-money withdrawal branch in
	 * getServiceAuthCode.
	 */
	public static final String AUTH_CODE_SMS_ATW_INTENT_ACTION = "KCBAbwMessage.intent.MAIN"; //ABW
	public static final String AUTH_CODE_SMS_MPS_INTENT_ACTION = "KCBMpsMessage.intent.MAIN";
	/**
	 * Has the same value as the two neighbouring transfer actions, so one receiver gets all three
	 * kinds.
	 */
	public static final String AUTH_CODE_SMS_B2MTN_MONEY_INTENT_ACTION = "KCBMpsMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_B2W_INTENT_ACTION = "KCBMpsMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_BALENQ_INTENT_ACTION = "KCBBalenqMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_BPS_INTENT_ACTION = "KCBBpsMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_CARDLCASH_INTENT_ACTION = "KCBCardLCashMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_FT_INTENT_ACTION = "KCBFtMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_LKARO_INTENT_ACTION = "KCBLkaroMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_LRCSH_INTENT_ACTION = "KCBLredeemMessage.intent.MAIN"; //Redeem cash
	public static final String AUTH_CODE_SMS_MLRQ_INTENT_ACTION = "KCBMlrqMessage.intent.MAIN"; //Mpesa loan request
	public static final String AUTH_CODE_SMS_MLRP_INTENT_ACTION = "KCBMlrpMessage.intent.MAIN"; //Mpesa loan repayment
	public static final String AUTH_CODE_SMS_MVISA_PAY_INTENT_ACTION = "KCBMvisaPayMessage.intent.MAIN"; //Visa pay
	public static final String AUTH_CODE_SMS_MVISA_SEND_INTENT_ACTION = "KCBMvisaSendMessage.intent.MAIN"; //Visa send
	public static final String AUTH_CODE_SMS_OPEN_ACCOUNT_INTENT_ACTION = "KCBOpenAccMessage.intent.MAIN"; //Open Account
	public static final String AUTH_CODE_SMS_PCP_INTENT_ACTION = "KCBPcpMessage.intent.MAIN"; //Change PIN
	public static final String AUTH_CODE_SMS_RRA_INTENT_ACTION = "KCBRraMessage.intent.MAIN";
	public static final String AUTH_CODE_SMS_WU_INTENT_ACTION = "KCBWuMessage.intent.MAIN"; //WU




	/**
	 * Takes the text before the first period, splits it on colons and returns the last piece. For
	 * example, "prefix: 12345. Thanks" gives the sections "prefix: 12345" and " Thanks", then the
	 * pieces "prefix" and " 12345", so the result is "12345".
	 */
	public static String retrieveActivationCode(final String message){
		final String messageParts [] = message.split(ACTIVATION_CODE_SMS_SECTIONS_DELIMITTER);
		final String subParts [] = messageParts[0].split(":");
		return subParts[subParts.length - 1].trim();
	}

	/**
	 * Returns the last space-separated word of the second period-delimited section. The message
	 * needs at least one period; otherwise index 1 does not exist and the call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String retrieveActivationCode_Legacy(final String message){
		final String messageParts [] = message.split(ACTIVATION_CODE_SMS_SECTIONS_DELIMITTER);
		final String subParts [] = messageParts[1].split(ACTIVATION_CODE_SMS_PARTS_DELIMITTER);
		return subParts[subParts.length - 1].trim();
	}

	/**
	 * Returns true when the message matched a known family, including the registration family,
	 * which sends nothing. Returns false for null input, unmatched text, or an authorization
	 * message with no recognised category.
	 */
	public static boolean retrieveAndSendSmsBroadcast(final Context context , String smsBody){

		if(smsBody == null){
			return false;
		}

		final String msgPreFix = "<#>";
		// When the text is framed with "<#>", the 3 prefix characters and the final 11 characters
		// are removed before matching. For example, a 40-character body becomes substring(3, 29).
		if (smsBody.trim().startsWith(msgPreFix)){
			final int msgId = 11;
			final int start = msgPreFix.length();
			final int end = smsBody.length() - msgId;
			smsBody = smsBody.substring(start, end);
		}

		// Trimmed again after stripping, so surrounding whitespace does not reach the parsers,
		// which take the last token.
		final String message = smsBody.trim();
		//Process activation sms

		if(message.contains(ACTIVATION_CODE_SMS_IDENTIFIER_STRING_1) || message.contains(ACTIVATION_CODE_SMS_IDENTIFIER_STRING_2) ){
			final String activationCode = retrieveActivationCode(message);
			final Intent mIntent = new Intent(ACT_SMS_ACTION);
			// Receivers of ACT_SMS_ACTION read three extras: a fixed sender label, the parsed code
			// and the action number 1.
			mIntent.putExtra("KCBMSISDN", "NBK");
			mIntent.putExtra("KCBACTCODE", activationCode);
			mIntent.putExtra("KCBACTION", 1);
			// setPackage limits delivery to this app's own receivers, so the code is not broadcast
			// to other apps.
			mIntent.setPackage(context.getPackageName());
			context.sendBroadcast(mIntent);
			Log.e(">>>>>>>>>>> ::: Sms", "number: NBK; message:" + ">>>>>>>>>>>>>>>>>>>>>>>> message>>>>ACT>>>");
		}
		else if (message.contains(ACTIVATE_MOBI_CODE_SMS_IDENTIFIER_STRING_1)){

			// This branch must stay ahead of the generic authorization branch. This message text
			// itself contains both "Authorization" and "code", so moving the branch later would
			// route it through getServiceAuthCode instead.
			final ServiceAuthSms mobiAuth = getServiceAuthCode_MobiActivate_Preauth(message);
			final Intent pActivationIntent = new Intent(mobiAuth.getServiceAuthIntentAction());
			pActivationIntent.putExtra("KCBSVCAUTHCODE" , mobiAuth.getServiceAuthCode());
			pActivationIntent.setPackage(context.getPackageName());
			context.sendBroadcast(pActivationIntent);
		}
		else if(message.contains(CUSTOMER_REGISTERED_ON_MOBI_IDENTIFIER_STRING_1)){
			//do what once mobi bank is registered.
		}
		else if(message.contains(AUTH_CODE_SMS_IDENTIFIER_STRING_1) && message.contains(AUTH_CODE_SMS_IDENTIFIER_STRING_2)){
			// The code comes from the last word of the message and the action from keyword
			// matching; both arrive in the returned holder.
			final ServiceAuthSms serviceAuth = getServiceAuthCode(message);
			final String intentStr = serviceAuth.getServiceAuthIntentAction();

			// getServiceAuthCode assigns the empty literal when no category matches. Identical
			// literals are the same interned object, so this reference comparison detects that
			// case.
			if(intentStr ==  ""){
				Log.i("Sms", "no action to perform>>>message ");
				return false;
			}

			final Intent intent = new Intent(intentStr);
			intent.putExtra("KCBSVCAUTHCODE", serviceAuth.getServiceAuthCode());
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}

		else{
			// Any message outside the four families is left alone and reported as not handled.
			Log.i("Sms", "ignore>>>" );
			return false;
		}


		return true;
	}


	/**
	 * Takes the last space-separated word of the second period-delimited section, and the action
	 * is always ACTIVATE_MOBI_SMS_ACTION. For example, "...your account. Authorization code: 4821"
	 * gives the section " Authorization code: 4821" and the code "4821". The message needs at
	 * least one period.
	 */
	public static ServiceAuthSms getServiceAuthCode_MobiActivate_Preauth(final String s){ //Parse the KCBPActVPRE request id
		final String messageParts [] = s.split(ACTIVATION_CODE_SMS_SECTIONS_DELIMITTER);
		final String subParts [] = messageParts[1].split(ACTIVATION_CODE_SMS_PARTS_DELIMITTER);
		final String s2 = subParts[subParts.length - 1].trim();
		return new ServiceAuthSms(s2 ,ACTIVATE_MOBI_SMS_ACTION  );
	}

	/**
	 * Splits on the identifier phrase and returns what follows its last occurrence, trimmed. If
	 * the phrase is absent, split returns the whole message, which comes back trimmed.
	 */
	public static String retrieveMkRegistrationVerificationCode(final String message){
		final String subParts [] = message.split(MK_REGISTRATION_VERIFICATION_CODE_SMS_IDENTIFIER_STRING_1);
		return subParts[subParts.length - 1].trim();
	}

	/**
	 * Assumes the message begins with the registration phrase: it skips that many characters, then
	 * returns the text up to the first period. For example, "...PIN is 1234. Keep it" gives
	 * "1234". With no period after the phrase, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String retrieveMobiOneTimePin(final String message){
		final String filteredMsg = message.substring(CUSTOMER_REGISTERED_ON_MOBI_IDENTIFIER_STRING_1.length());
		return filteredMsg.substring(0,filteredMsg.indexOf(".")).trim();

	}

	public static ServiceAuthSms getServiceAuthCode(final String s){
		// The code is the last space-separated token taken as is, so a trailing period or other
		// punctuation stays part of it.
		final String subParts [] = s.split(AUTH_CODE_SMS_PARTS_DELIMITTER);
		final String authCode = subParts[subParts.length - 1].trim();

		// Branches are tried top to bottom and the first match wins. For example, a message with
		// "loan", "repayment" and "request" is routed as a loan request. One with "transfer" and
		// "bank" hits the funds-transfer branch before any later transfer pair is tried.
		String serviceAuthIntent ;
        /*Let's look for keywords*/

		if(s.contains(AUTH_CODE_SMS_MVISA_PAY_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MVISA_PAY_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_MVISA_PAY_INTENT_ACTION;
		}
		else if(s.contains(AUTH_CODE_SMS_MVISA_PAY_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MVISA_PAY_IDENTIFIER_3)){
			serviceAuthIntent = AUTH_CODE_SMS_MVISA_PAY_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_MVISA_SEND_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MVISA_SEND_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_MVISA_SEND_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_BPS_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_BPS_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_BPS_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_CARDLCASH_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_CARDLCASH_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_CARDLCASH_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_FT_IDENTIFIER_1)
				&& (s.contains(AUTH_CODE_SMS_FT_IDENTIFIER_2)
				|| s.contains(AUTH_CODE_SMS_FT_IDENTIFIER_3)
				|| s.contains(AUTH_CODE_SMS_FT_IDENTIFIER_4)
				|| s.contains(AUTH_CODE_SMS_FT_IDENTIFIER_5)
				|| s.contains(AUTH_CODE_SMS_FT_IDENTIFIER_6))){
			serviceAuthIntent = AUTH_CODE_SMS_FT_INTENT_ACTION;
		}

		else if (s.contains(AUTH_CODE_SMS_MPS_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MPS_IDENTIFIER_2)){
			// This branch and the next two all resolve to the same action value.
			serviceAuthIntent = AUTH_CODE_SMS_MPS_INTENT_ACTION;
		}

		else if (s.contains(AUTH_CODE_SMS_B2W_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_B2W_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_B2W_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_B2MTN_MONEY_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_B2MTN_MONEY_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_B2MTN_MONEY_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_AIRT_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_AIRT_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_AIRT_INTENT_ACTION;

		}

		else if(s.contains(AUTH_CODE_SMS_RRA_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_RRA_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_RRA_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_LKARO_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_LKARO_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_LKARO_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_WU_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_WU_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_WU_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_PCP_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_PCP_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_PCP_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_OPEN_ACCOUNT_IDENTIFIER)){
			serviceAuthIntent = AUTH_CODE_SMS_OPEN_ACCOUNT_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_LRAIRT_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_LRAIRT_IDENTIFIER_2)){
			// Redeem-airtime and redeem-bill reuse the airtime and bill-payment actions rather
			// than having their own.
			serviceAuthIntent = AUTH_CODE_SMS_AIRT_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_LRBP_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_LRBP_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_BPS_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_BALENQ_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_BALENQ_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_BALENQ_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_MLRQ_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MLRQ_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_MLRQ_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_MLRP_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MLRP_IDENTIFIER_2)){
			serviceAuthIntent = AUTH_CODE_SMS_MLRP_INTENT_ACTION;
		}


		else if(s.contains(AUTH_CODE_SMS_MB2ABW_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MB2ABW_IDENTIFIER_2)){
			// Checked before the agent/ATM branch, and maps to the same withdrawal action.
			serviceAuthIntent = AUTH_CODE_SMS_ATW_INTENT_ACTION;
		}

		else if((s.contains(AUTH_CODE_SMS_MB2BBAF_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MB2BBAF_IDENTIFIER_2))
				|| s.contains(AUTH_CODE_SMS_MB2BPB_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MB2BPB_IDENTIFIER_2)
				|| s.contains(AUTH_CODE_SMS_MB2BPT_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_MB2BPT_IDENTIFIER_2)){
			// && binds tighter than ||, so this is three independent keyword pairs, any one of
			// which selects the bill-payment action.
			serviceAuthIntent = AUTH_CODE_SMS_BPS_INTENT_ACTION ;
		}

		else if((s.contains(AUTH_CODE_SMS_ABW_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_ABW_IDENTIFIER_2))
				|| s.contains(AUTH_CODE_SMS_ATW_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_ATW_IDENTIFIER_2) ){
			serviceAuthIntent = AUTH_CODE_SMS_ATW_INTENT_ACTION;
		}

		else if(s.contains(AUTH_CODE_SMS_LRCSH_IDENTIFIER_1) && s.contains(AUTH_CODE_SMS_LRCSH_IDENTIFIER_2)){
			// Tested last, so a message that also contains "redeem" with "airtime" or "bill" is
			// already taken by those earlier branches.
			serviceAuthIntent = AUTH_CODE_SMS_LRCSH_INTENT_ACTION;
		}

		else{
			// The empty action signals that no category matched; retrieveAndSendSmsBroadcast then
			// returns false without broadcasting.
			serviceAuthIntent = "";
		}

		return new ServiceAuthSms(authCode ,serviceAuthIntent );

	}





}
