/*
 * Builds the app's in-memory state from one private SharedPreferences file and writes some of it
 * back. It covers home-card visibility flags, app configuration parsed from stored JSON, and the
 * current User attached to MyApplication, whose stored account lists are decrypted with MCrypt. It
 * also keeps a per-service usage count stored as "key#count" entries joined by "^", and turns the
 * most used entries into TopService objects. For a TopService it sets static fields on the target
 * screen's classes and returns the Intent to open it. Service fees come from a stored
 * comma-separated list of "code*type*value" tariff records.
 */
package ke.co.nationalbank.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlelix.encryption.MCrypt;
import com.renlelix.encryption.RSAEncryptor;
import com.renlelix.utils.Installation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {

	/**
	 * Every flag is read from preferences, and only the fallback used when a flag was never saved
	 * depends on the dialing code, so a saved choice always wins. The two branches differ in four
	 * defaults: for codes 250, 256, 255 and 257, stocks, deals and offers default to off and the
	 * map to on, and any other code gets the reverse for those four.
	 */
	public static HomeCards initializeHomeCards(
			Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		HomeCards homeCards = new HomeCards();

		// With no stored code the fallback "254" is used, which is not one of the four listed
		// codes, so the else branch supplies the defaults.
		String dialingCode = prefs.getString("PS_USER_DIALING_CODE", "254");

		if (dialingCode.equals("250") || dialingCode.equals("256")
				|| dialingCode.equals("255") || dialingCode.equals("257")) {
			homeCards.setShowStocks(prefs.getBoolean("PS_HOME_CARDS_SHOW_STOCKS",
					false));
			homeCards.setShowForex(prefs.getBoolean("PS_HOME_CARDS_SHOW_FOREX", true));
			homeCards.setShowForexCalculator(prefs.getBoolean("PS_HOME_CARDS_SHOW_FOREXCALC",
					false));
			homeCards.setShowMap(prefs.getBoolean("PS_HOME_CARDS_SHOW_MAP", true));
			homeCards.setShowHeadlines(prefs.getBoolean("PS_HOME_CARDS_SHOW_HEADLINES",
					false));
			homeCards.setShowDeals(prefs.getBoolean("PS_HOME_CARDS_SHOW_DEALS", false));
			homeCards.setShowMortgage(prefs.getBoolean("PS_HOME_CARDS_SHOW_MORTGAGE",
					false));
			homeCards.setShowOffers(prefs.getBoolean("PS_HOME_CARDS_SHOW_OFFERS", false));
			homeCards.setShowKCBStock(prefs.getBoolean("PS_HOME_CARDS_SHOW_HF_STOCK",
					false));
		} else {
			homeCards.setShowStocks(prefs.getBoolean("PS_HOME_CARDS_SHOW_STOCKS",
					true));
			homeCards.setShowForex(prefs.getBoolean("PS_HOME_CARDS_SHOW_FOREX", true));
			homeCards.setShowForexCalculator(prefs.getBoolean("PS_HOME_CARDS_SHOW_FOREXCALC",
					false));
			homeCards.setShowMap(prefs.getBoolean("PS_HOME_CARDS_SHOW_MAP", false));
			homeCards.setShowHeadlines(prefs.getBoolean("PS_HOME_CARDS_SHOW_HEADLINES",
					false));
			homeCards.setShowDeals(prefs.getBoolean("PS_HOME_CARDS_SHOW_DEALS", true));
			homeCards.setShowMortgage(prefs.getBoolean("PS_HOME_CARDS_SHOW_MORTGAGE",
					false));
			homeCards.setShowOffers(prefs.getBoolean("PS_HOME_CARDS_SHOW_OFFERS", true));
			homeCards.setShowKCBStock(prefs.getBoolean("PS_HOME_CARDS_SHOW_HF_STOCK", false));
		}

		// The saved selections default to empty strings, except the headline selection, which
		// falls back to Category.DEFAULT_MYHEADLINES.
		homeCards.setMyStocks(prefs.getString("PS_HOME_CARDS_MYSTOCKS", ""));
		homeCards.setMyForex(prefs.getString("PS_HOME_CARDS_MYFOREX", ""));
		homeCards.setMyHeadlines(prefs.getString("PS_HOME_CARDS_MYHEADLINES",  Category.DEFAULT_MYHEADLINES));

		return homeCards;
	}

	/**
	 * A stored empty string is treated the same as a missing key, and both give a freshly
	 * constructed AppConfigs with its own defaults.
	 */
	public static AppConfigs initializeAppConfigs(
			Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		String appConfigs = prefs.getString("PS_APP_CONFIGS", "");

		AppConfigs configs = new AppConfigs();

		if (!appConfigs.equals("")) {
			configs = setAppConfigs(appConfigs);
		}

		return configs;
	}

	/**
	 * Keys are read in order, and the keys read without a has() check throw if absent. The catch
	 * then returns the partly filled object: if "fp" is missing, every field from "w" through "v"
	 * is set and every field from "fp" onward keeps its constructor default.
	 */
	public static AppConfigs setAppConfigs(
			String jsonString) {

		AppConfigs configs = new AppConfigs();

		try {
			JSONObject jsonobject = new JSONObject(jsonString);

			configs.setWebsiteUrl(jsonobject.getString("w"));
			configs.setEmailAddress(jsonobject.getString("e"));
			configs.setPhoneNumber(jsonobject.getString("p"));
			configs.setGooglePlusPage(jsonobject.getString("g"));
			configs.setTwitterHandle(jsonobject.getString("t"));
			configs.setFacebookPage(jsonobject.getString("f"));
			configs.setLinkedInUrl(jsonobject.getString("l"));
			configs.setAppVersion(jsonobject.getString("v"));
			configs.setForexPhoneNumber(jsonobject.getString("fp"));
			configs.setForexEmail(jsonobject.getString("fe"));
			configs.setAirtelPrefixes(jsonobject.getString("airtelPref"));
			configs.setYuPrefixes(jsonobject.getString("yuPref"));
			configs.setAgentCodeLength(jsonobject.getInt("agentcodelength"));
			configs.setInviteImageUrl(jsonobject.getString("inviteimg"));
			configs.setInviteMessage(jsonobject.getString("invitemsg"));
			// Both version values arrive as JSON strings and are parsed to int, so a non-numeric
			// value throws NumberFormatException and ends parsing through the same catch.
			configs.setLatestVersion(Integer.parseInt(jsonobject
					.getString("latest_version_android")));
			configs.setForceUpdateApp(Integer.parseInt(jsonobject
					.getString("force_update_android")));
			// The keys from here on are guarded by has(), so a payload without them still parses
			// completely and leaves those fields at their defaults.
			if (jsonobject.has("redeemairtrate"))
				configs.setRedeemAirtimeRate(jsonobject.getString("redeemairtrate"));
			if (jsonobject.has("redeemcashrate"))
				configs.setRedeemCashRate(jsonobject.getString("redeemcashrate"));
			if (jsonobject.has("redeempaybillrate"))
				configs.setRedeemPayBillRate(jsonobject.getString("redeempaybillrate"));
			if (jsonobject.has("redeem_airtime_options"))
				configs.setRedeemAirtimeOptions(jsonobject.getString("redeem_airtime_options"));
			if (jsonobject.has("fixed_save_periods"))
				configs.setFixedSavingsPeriods(jsonobject.getString("fixed_save_periods"));
			if (jsonobject.has("target_save_periods"))
				configs.setTargetSavingsPeriods(jsonobject.getString("target_save_periods"));
			if (jsonobject.has("areas"))
				configs.setAreas(jsonobject.getString("areas"));
			
		} catch (Exception ex) {
			Log.e("APP ERROR>>>>>>>>>>>>", "APP11143>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}

		return configs;
	}

	/**
	 * Rebuilds the User held by the application from preferences and then runs the key update
	 * calls in Utils. Login modes are checked in priority order: full login first, then the "Mk"
	 * login, then card login, and only the first true flag decides which fields are copied. After
	 * that the fields shared by all modes are set, the user is stored on the application, the key
	 * routine runs according to the synced flag, and for a full login the stored account lists are
	 * decrypted.
	 */
	public static void refreshApplicationObject(
			Context context,
			MyApplication application) {
		SharedPreferences prefs = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// With a null application the context must be an Activity, or the cast throws
		// ClassCastException. That happens before the try block, so the exception reaches the
		// caller.
		if (application == null)
			application = (MyApplication) ((Activity) context).getApplication();

		// The existing User is reused, so any field not written in this pass keeps its earlier
		// value. For example, in the not-logged-in branch the phone number and image URLs are left
		// as they were.
		User user = application.getUser_2();
		if (user == null)
			user = new User();

		try {

			boolean userLoggedIn = prefs.getBoolean("PS_USER_LOGGED_IN",
					false);
			boolean loggedInMk = prefs.getBoolean("PS_USER_LOGGED_IN_MK",
					false);
			boolean loggedInCard = prefs.getBoolean("PS_USER_LOGGED_IN_CARD",
					false);
			String userPhoneNumber = prefs.getString(
					"PS_USER_PHONE_NUMBER", "");
			String userMkAccount = prefs.getString(
					"PS_USER_MK_ACCOUNT_NO", "");
			String userDialingCode = prefs.getString(
					"PS_USER_DIALING_CODE", "254");
			String userName = prefs.getString("PS_USER_NAME",
					User.DEFAULT_USER_NAME);
			String userImageUrl = prefs
					.getString("PS_USER_IMAGE_URL", "");
			String userBackImageUrl = prefs
					.getString("PS_BACK_IMAGE_URL", "");
			String userDob = prefs.getString("PS_USER_DOB",
					"");
			String userGender = prefs.getString("PS_USER_GENDER",
					"");
			String userEmail = prefs
					.getString("PS_USER_EMAIL_ADDRESS", "");
			String userIdNumber = prefs
					.getString("PS_USER_ID_NUMBER", "");

			String encryptedUserAccountsInString = prefs.getString(
					"PS_USER_ACCOUNTS", "");
			String encryptedUserDefaultAccountInString = prefs.getString(
					"PS_DEFAULT_ACCOUNT", "");

			// A stored empty name is treated like a missing one and replaced by
			// User.DEFAULT_USER_NAME.
			if (userName.equals(""))
				userName = User.DEFAULT_USER_NAME;

			boolean userRegisteredOnMobiloan = prefs.getBoolean(
					"PS_USER_REGISTERED_ON_MOBILOAN", false);

			boolean userKeySynced = prefs.getBoolean(
					"PS_USER_KEY_SYNCED", false);

			// imsiAllGood() returns true unconditionally, so this branch and the next depend only
			// on their login flags.
			if ((userLoggedIn) && (imsiAllGood())) {

				user.setLoggedInStatus(userLoggedIn);
				user.setPhoneNumber(userPhoneNumber);
                user.setUserImageUrl(userImageUrl);
                user.setBackImageUrl(userBackImageUrl);
				user.setLoggedInMk(loggedInMk);
				user.setMkAccountNo(userMkAccount);
				user.setUserRegisteredOnMobiloanStatus(userRegisteredOnMobiloan);
				user.setPhoneID(Installation.id(context));
				user.setImsi(Utils.getIMSI(context, application));
				user.setDateOfBirth(userDob);
				user.setGender(userGender);

				Log.e("APP >>>>>>>>>>>>", "APP logged>>>>>>>>>>>mobi");

			} else if ((loggedInMk) && (imsiAllGood())) {

				user.setLoggedInMk(loggedInMk);
				user.setPhoneNumber(userPhoneNumber);
				user.setPhoneID(Installation.id(context));
				user.setImsi(Utils.getIMSI(context, application));
				user.setUserImageUrl(userImageUrl);
				user.setBackImageUrl(userBackImageUrl);

				Log.e("APP >>>>>>>>>>>>", "APP logged>>>>>>>>>>>mk");

			}else if(loggedInCard){

				user.setLoggedInCard(loggedInCard);
        		// A card login with no stored phone number records "0" in place of the empty
        		// string.
        		user.setPhoneNumber(userPhoneNumber.equals("") ? "0" : userPhoneNumber);
		
				user.setPhoneID(Installation.id(context));
				user.setImsi(Utils.getIMSI(context, application));
				user.setUserImageUrl(userImageUrl);
				user.setBackImageUrl(userBackImageUrl);
				// Card users get a placeholder default account with "0" for name, number and type,
				// so code that reads the default account map finds all three keys.
				HashMap<String, String> defaultAcc = new HashMap<String, String>();
				defaultAcc.put(User.ACC_NAME_KEY, "0");
				defaultAcc.put(User.ACC_NUM_KEY, "0");
				defaultAcc.put(User.ACC_TYPE_KEY, "0");
				user.setDefaultAccount(defaultAcc);
				
			} else {
				Log.e("APP >>>>>>>>>>>>", "APP  not logged in");

			}

			user.setUserKeySynced(userKeySynced);
			user.setDialingCode(userDialingCode);
			user.setName(userName);
			user.setEmailAddress(userEmail);
			user.setIdNumber(userIdNumber);
			// The user is attached before key sync because the branches below read it back through
			// application.getUser_2().
			application.setUser(user);

			// For a synced user the default app key is refreshed first and then a local key update
			// is tried. Only if that local update reports failure is updateUserKey called.
			if (user.isUserKeySynced()) {
				Utils.updateDefaultAppKey(context, application, prefs);
				boolean userKeySuccessfullyUpdated = Utils
						.updateUserKeyLocally(context, editor, application, prefs);

				if (userKeySuccessfullyUpdated) {
					Log.e("APP ERROR>>>>>>>>>>>>",
							"APP>>>>>>>>>>user synced");
				} else {
					// local key update failed, so fetch the user key again
					Log.e("APP >>>>>>>>>>>>",
							"APP>>>>>>>>>>user not synced");
					Utils.updateUserKey(context, editor, application, prefs);
					Log.e("APP >>>>>>>>>>>>", "APP>>>>>>>>>>user synced");
				}
			} else {
				// For an unsynced user with neither a full nor an Mk login, both inner branches
				// make the same two calls, so card users and logged-out users are handled alike.
				// An unsynced logged-in user goes through updateUserKey instead.
				if (!application.getUser_2().isUserLoggedIn() && !application.getUser_2().loggedInMk()) {
					if (application.getUser_2().isUserLoggedInWithCard()){
						Utils.updateDefaultAppKey(context, application, prefs);
						Utils.updateUserKeyLocally(context,
								editor, application, prefs);
					}else{
						Utils.updateDefaultAppKey(context, application, prefs);
						Utils.updateUserKeyLocally(context,
								editor, application, prefs);
					}
				} else {
					Log.e("APP >>>>>>>>>>>>",
							"APP>>>>>>>>>>user not synced");
					Utils.updateUserKey(context, editor, application, prefs);
					Log.e("APP ERROR>>>>>>>>>>>>",
							"APP>>>>>>>>>>user synced");
				}
			}

			// Accounts are decrypted only for a full login. Any failure in decrypting or parsing
			// them marks the user logged out, although the other fields set above remain.
			if ((user.isUserLoggedIn()) && (imsiAllGood())) {
				MCrypt mcrypt = new MCrypt(application, true);

				try {
					String encryptedUserAccountsInString2 = new String(
							mcrypt.decrypt(encryptedUserAccountsInString))
                    		.trim();
					String encryptedUserDefaultAccountInString2 = new String(
							mcrypt.decrypt(encryptedUserDefaultAccountInString))
                    		.trim();

					// The account list is expected as one JSON object whose values are account
					// objects, and the default account as a single object with the same three
					// keys.
					application.getUser_2().setUserAccounts(
							getUserAccounts(encryptedUserAccountsInString2));
					application.getUser_2().setDefaultAccount(
							getDefaultAccount(encryptedUserDefaultAccountInString2));
					application.getUser_2().setLoggedInStatus(true);

				} catch (Exception ex) {
					application.getUser_2().setLoggedInStatus(false);
				}
			}

		} catch (Exception ex) {
			Log.e("APP ERROR>>>>>>>>>>>>", "APP11123>>>>>>>>>>>>>>>>>>>>>>>>>>");
			ex.printStackTrace();
		}

	}

	/**
	 * Always returns true, so callers combine it with a login flag without changing the outcome.
	 */
	private static boolean imsiAllGood() {
		boolean good = true;

		return good;
	}

	/**
	 * Each value of the JSON object becomes a map of name, number and type, and the object's own
	 * keys are ignored. List order follows jsonObject.keys(). An empty input gives an empty list.
	 * A JSONException part way through returns the accounts already added.
	 */
	private static ArrayList<HashMap<String, String>> getUserAccounts(
			String userAccounts) {

		ArrayList<HashMap<String, String>> userAccountsList = new ArrayList<HashMap<String, String>>();

		if (!userAccounts.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(userAccounts);
				Iterator<String> iterator = jsonObject.keys();

				while (iterator.hasNext()) {
					HashMap<String, String> userAccount = new HashMap<String, String>();
					JSONObject accountObject = jsonObject.getJSONObject(iterator
							.next());
					userAccount.put(User.ACC_NAME_KEY,
							accountObject.getString(User.ACC_NAME_KEY));
					userAccount.put(User.ACC_NUM_KEY,
							accountObject.getString(User.ACC_NUM_KEY));
					userAccount.put(User.ACC_TYPE_KEY,
							accountObject.getString(User.ACC_TYPE_KEY));
					userAccountsList.add(userAccount);
				}

			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>",
						"APP MAP ERROR 14>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
		}

		return userAccountsList;
	}

	/**
	 * An empty input gives an empty map. If a key is missing, the catch leaves the map holding
	 * only the keys copied before it.
	 */
	private static HashMap<String, String> getDefaultAccount(
			String encryptedUserDefaultAccountInString2) {

		HashMap<String, String> defaultAccount = new HashMap<String, String>();

		if (!encryptedUserDefaultAccountInString2.equals("")) {
			try {

				JSONObject jsonObject = new JSONObject(
						encryptedUserDefaultAccountInString2);

				defaultAccount.put(User.ACC_NAME_KEY,
						jsonObject.getString(User.ACC_NAME_KEY));
				defaultAccount.put(User.ACC_NUM_KEY,
						jsonObject.getString(User.ACC_NUM_KEY));
				defaultAccount.put(User.ACC_TYPE_KEY,
						jsonObject.getString(User.ACC_TYPE_KEY));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return defaultAccount;
	}

	/**
	 * Sorts the usage map by count in descending order and keeps at most four entries. Each key is
	 * split on commas: part 0 is the service code, part 1 the recipient account, and parts 2 to 8
	 * fill extra to extra7. For example "BPS,555,888,Water,A,B,1,2,3" gives code BPS, recipient
	 * 555, extra 888 and extra7 "3". Fields for parts that are absent are never set.
	 */
	public static ArrayList<TopService> fetchUserTopServices(
					Context context) {
		Map<String, Long> topServicesMapTemp = constructTopServicesMap(context);
		Map<String, Long> topServicesMap = sortMapByValue(topServicesMapTemp);

		ArrayList<TopService> topServicesList = new ArrayList<TopService>();

		for (Map.Entry<String, Long> entry : topServicesMap.entrySet()) {
			String serviceCodeString = entry.getKey();
			String[] serviceInfo = serviceCodeString.split(",");
			// The TopService keeps the full comma-joined key alongside the count, in addition to
			// the split fields set below.
			TopService ts = new TopService(entry.getKey(), entry.getValue());
			ts.setServiceCode(serviceInfo[0]);
			if (serviceInfo.length > 1)
				ts.setRecipientAcc(serviceInfo[1]);
			if (serviceInfo.length > 2)
				ts.setExtra(serviceInfo[2]);
			if (serviceInfo.length > 3)
				ts.setExtra2(serviceInfo[3]);
			if (serviceInfo.length > 4)
				ts.setExtra3(serviceInfo[4]);
			if (serviceInfo.length > 5)
				ts.setExtra4(serviceInfo[5]);
			if (serviceInfo.length > 6)
				ts.setExtra5(serviceInfo[6]);
			if (serviceInfo.length > 7)
				ts.setExtra6(serviceInfo[7]);
			if (serviceInfo.length > 8)
				ts.setExtra7(serviceInfo[8]);
			topServicesList.add(ts);

			// The list is capped here rather than after the loop, so sorting the whole map costs
			// no more than before but at most four TopServices are built.
			if (topServicesList.size() == 4)
				break;
		}

		return topServicesList;
	}

	/**
	 * Parses the stored "key#count" entries joined by "^" into a map. For example
	 * "ATS,0712#5^IFT,123#2" gives ATS,0712 → 5 and IFT,123 → 2. An entry without "#" is skipped,
	 * so the empty default string yields an empty map. A repeated key keeps its last count. A
	 * non-numeric count throws, and the catch returns the entries parsed before it.
	 */
	public static HashMap<String, Long> constructTopServicesMap(
			Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);

		HashMap<String, Long> topServicesMap = new HashMap<String, Long>();

		try {

			String persistedTopServices = fetchTopServices(context);

			// The stored value "NBK" is treated as a marker for no data and gives an empty map.
			if (persistedTopServices.equals("NBK"))
				return topServicesMap;

			// Keys must not contain "^" or "#", because those characters separate entries and
			// counts in the stored format.
			String[] persistedEntries = persistedTopServices.split("\\^");
			String topServiceCode;
			long topServiceCount;

			for (String entry : persistedEntries) {
				String[] serviceInfo = entry.split("#");
				if (serviceInfo.length > 1) {
					topServiceCode = serviceInfo[0];
					topServiceCount = Long.parseLong(serviceInfo[1]);
					topServicesMap.put(topServiceCode, topServiceCount);
				}
			}

		} catch (Exception ex) {
			Log.e(">>>>", "Exception: ");
		}

		return topServicesMap;
	}

	/**
	 * Returns a LinkedHashMap whose iteration order is descending by value. Collections.sort is
	 * stable, so entries with equal values keep the order of the input map's entry set, which for
	 * a HashMap is unspecified. A null value would throw NullPointerException in compareTo.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(
			Map<K, V> map) {
		List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
		// descending order of value
		Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
				return (o2.getValue()).compareTo(o1.getValue());
			}
		});

		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Reads, increments and rewrites the whole stored map. A key seen for the first time starts at
	 * 1, and an existing count goes from, say, 2 to 3. Any failure is logged and leaves the stored
	 * value unchanged.
	 */
	public static void addTransactionToTopServiceCount(Context context,
			String selectedServiceCode) {

		try {
			HashMap<String, Long> topServicesMap = constructTopServicesMap(context);

			if (!topServicesMap.containsKey(selectedServiceCode)) {
				topServicesMap.put(selectedServiceCode, 1l);
			} else {
				long currentCount = topServicesMap.get(selectedServiceCode);
				currentCount++;
				topServicesMap.put(selectedServiceCode, currentCount);
			}

			persistTopServicesMap(context, topServicesMap);

		} catch (Exception ex) {
			Log.e(">>>>", ">>>>>>>>>>>>>>>>>>>>>>>>>exception: ");
		}
	}

	/**
	 * Rebuilds the whole "key#count^key#count" string in the map's iteration order, then writes it
	 * with commit(), which writes synchronously. An empty map stores "", which later parses back
	 * to an empty map.
	 */
	public static void persistTopServicesMap(
			Context context, HashMap<String, Long> topServicesMap) {
		SharedPreferences prefs = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		String persistedTopServices = "";

		for (Map.Entry<String, Long> entry : topServicesMap.entrySet()) {

			if (!persistedTopServices.equals("")) {
				persistedTopServices += "^";
			}

			persistedTopServices += entry.getKey() + "#" + entry.getValue();
		}

		editor.putString("PS_USER_TOP_SERVICES", persistedTopServices);
		editor.commit();
	}

	/**
	 * Returns the raw stored string, or "" when nothing has been saved.
	 */
	public static String fetchTopServices(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
		HashMap<String, Long> topServicesMap = new HashMap<String, Long>();
		String persistedTopServices = prefs.getString(
				"PS_USER_TOP_SERVICES", "");

		return persistedTopServices;
	}

	/**
	 * Maps the trimmed service code to an Intent for its screen. Before returning, it resets or
	 * seeds static fields on that screen's classes, so the Intent should be started right away,
	 * before other code changes those fields. An unrecognised code returns null, and so does a
	 * failure inside the guarded bill branches, so callers must handle null.
	 */
	public static Intent getServiceActivityToLoadForTopService(
			Context context, TopService ts) {
		String selectedServiceCode = ts.getServiceCode().trim();
		Intent intent = null;

		// These six codes, together with EFT and RTGS below, open the recipients screen with
		// transfer type 3, while SWIFT uses type 7.
		if (selectedServiceCode.equals("IFT")
				|| selectedServiceCode.equals("IFTMSISDN")
				|| selectedServiceCode.equals("MB2BB")
				|| selectedServiceCode.equals("PLNKA2A")
				|| selectedServiceCode.equals("PLNKA2C")
				|| selectedServiceCode.equals("PLNKA2P")) {

			UserRecipientsActivity.cashTransferType = 3;
			FundsTransferFragment.clientStamp = "";
			UserRecipientsActivity.invokedFromPesalink = false;
			intent = new Intent(context, UserRecipientsActivity.class);

		} else if (selectedServiceCode.equals("BPS")) {
			try {

				
				// The QR object is filled from the stored extras so that the bill screen opens
				// with the biller already chosen.
				InitializeBillersActivity.payViaSimbaPoints = false;
				BillPaymentFragment.clientStamp = "";
				BillPaymentFragment.qrObject = new QR();
				BillPaymentFragment.qrObject.setMerchantNumber(ts.getExtra());
				BillPaymentFragment.qrObject.setMerchantName(ts.getExtra2());
				BillPaymentFragment.qrObject.setMerchantType(QR.MERCHANT_TYPE_PAY_BILL);
				
				// Extras 5 to 7 are parsed as ints, so a TopService built from a key with fewer
				// than nine comma parts, or with non-numeric values there, throws. The catch then
				// leaves intent null, with the static fields above already changed.
				BillPaymentFragment.selectedMerchant = Utils
						.formulatePayBillMerchantObj(ts.getExtra(),
								ts.getExtra2(), ts.getExtra3(), ts.getExtra4(),
								Integer.parseInt(ts.getExtra5()),
								Integer.parseInt(ts.getExtra6()),
								Integer.parseInt(ts.getExtra7()));
				BillPaymentFragment.selectedMerchant.setBillerAccount(ts
						.getRecipientAcc());
				BillPaymentFragment.recipientAcc = ts.getRecipientAcc();
				BillPaymentFragment.merchantExtra = ts.getExtra();
				BillPaymentFragment.scheduledDate = 0;
				BillPaymentFragment.saveAcc = Configs.NO_FLAG;

				intent = new Intent(context, BillPaymentActivity.class);
			} catch (Exception ex) {
				Log.e(">>>>", ">>>>>>>eception:::::" + ex);
			}

		} else if (selectedServiceCode.equals("ESP")) {

			
			InitializeBillersActivity.payViaSimbaPoints = false;
			BillPaymentFragment.clientStamp = "";
			InitializeBillersActivity.pagerPosition = 0;
			InitializeBillersActivity.billerAccountsAlreadyFetched = false;
			InitializeBillersActivity.openHomeOnBackPressed = false;
			InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
			intent = new Intent(context, InitializeBillersActivity.class);

		} else if (selectedServiceCode.equals("MB2BPB")) {
			try {
				

				InitializeBillersActivity.payViaSimbaPoints = false;
				BillPaymentFragment.clientStamp = "";
				BillPaymentFragment.qrObject = new QR();
				BillPaymentFragment.qrObject.setMerchantNumber(ts.getExtra());
				BillPaymentFragment.qrObject.setMerchantName(ts.getExtra2());
				BillPaymentFragment.qrObject.setMerchantType(QR.MERCHANT_TYPE_PAY_BILL);
				
				// This variant builds its merchant from Utils without the stored extras, and takes
				// only the recipient account and the first extra from the TopService.
				BillPaymentFragment.selectedMerchant = Utils
						.formulateMpesaPayBillMerchantObj();

				BillPaymentFragment.recipientAcc = ts.getRecipientAcc();
				BillPaymentFragment.merchantExtra = ts.getExtra();
				BillPaymentFragment.scheduledDate = 0;
				BillPaymentFragment.saveAcc = Configs.NO_FLAG;

				intent = new Intent(context, BillPaymentActivity.class);
			} catch (Exception ex) {
				Log.e(">>>>", ">>>>>>>eception:::::" + ex);
			}

		} else if (selectedServiceCode.equals("MB2BPT")) {
			try {

			
				BillPaymentFragment.qrObject = new QR();
				// For the till variant the merchant number comes from the recipient account rather
				// than from the first extra, and merchantExtra is cleared.
				BillPaymentFragment.qrObject.setMerchantNumber(ts.getRecipientAcc());
				BillPaymentFragment.qrObject.setMerchantName(ts.getExtra2());
				BillPaymentFragment.qrObject.setMerchantType(QR.MERCHANT_TYPE_PAY_TILL);
				
				BillPaymentFragment.selectedMerchant = Utils
						.formulateMpesaPayTillMerchantObj();

				BillPaymentFragment.recipientAcc = ts.getRecipientAcc();
				BillPaymentFragment.merchantExtra = "";
				BillPaymentFragment.scheduledDate = 0;
				BillPaymentFragment.saveAcc = Configs.NO_FLAG;
				
				intent = new Intent(context, BillPaymentActivity.class);
			} catch (Exception ex) {
				Log.e(">>>>", ">>>>>>>eception:::::" + ex);
			}

		}else if (selectedServiceCode.equals("MB2ABW")) {

			WithdrawFragment.clientStamp = "";
			intent = new Intent(context, WithdrawActivity.class);

		} 

		else if (selectedServiceCode.equals("MB2BBAF")) {
			BillPaymentFragment.selectedMerchant = Utils
					.formulateMpesaBuyFloatMerchantObj();
			BillPaymentFragment.recipientAcc = "";
			BillPaymentFragment.merchantExtra = "";
			BillPaymentFragment.scheduledDate = 0;
			// This is the only bill path that sets saveAcc to YES_FLAG; the other bill paths set
			// NO_FLAG.
			BillPaymentFragment.saveAcc = Configs.YES_FLAG;

			intent = new Intent(context, BillPaymentActivity.class);
		}

		else if (selectedServiceCode.equals("EFT")) {
			UserRecipientsActivity.cashTransferType = 3;
			FundsTransferFragment.clientStamp = "";
			UserRecipientsActivity.invokedFromPesalink = false;
			intent = new Intent(context, UserRecipientsActivity.class);
		} else if (selectedServiceCode.equals("RTGS")) {
			UserRecipientsActivity.cashTransferType = 3;
			FundsTransferFragment.clientStamp = "";
			UserRecipientsActivity.invokedFromPesalink = false;
			intent = new Intent(context, UserRecipientsActivity.class);
		} else if (selectedServiceCode.equals("SWIFT")) {
			UserRecipientsActivity.cashTransferType = 7;
			UserRecipientsActivity.invokedFromPesalink = false;
			intent = new Intent(context, UserRecipientsActivity.class);
		} else if (selectedServiceCode.equals("LKARO")) {

			SchoolFeesFragment.clientStamp = "";
			// The shared static list of school accounts is emptied before the screen opens, so it
			// starts with no entries.
			UserSchoolsFragment.userSchoolAccountsList.clear();
			intent = new Intent(context, InitializeSchoolsActivity.class);

		} else if (selectedServiceCode.equals("WUREC")) {
			intent = new Intent(context, WUReceiveActivity.class);
		} else if (selectedServiceCode.equals("ATS")
				|| selectedServiceCode.equals("ATO")) {

			// The TopService itself is handed to the airtime screen, together with cleared
			// recipient fields, so that screen starts from this entry's own values.
			AirtimeFragment.payViaSimbaPoints = false;
			AirtimeFragment.clientStamp = "";
			AirtimeFragment.topService = ts;
			AirtimeFragment.selectedRecipientAcc = "";
			AirtimeFragment.selectedRecipientName = "";
			AirtimeFragment.selectedRecipientPhotoUri = "";
			AirtimeFragment.recipientSelected = false;

			intent = new Intent(context, AirtimeActivity.class);
		} else if (selectedServiceCode.equals("MPS")) {
			MPESAFragment.clientStamp = "";
			// The three wallet codes MPS, B2W and B2MTN open the same screen and differ only in
			// mnoCode; only MPS also passes the TopService.
			MPESAFragment.mnoCode = "2";
			MPESAFragment.selectedRecipientAcc = "";
			MPESAFragment.selectedRecipientName = "";
			MPESAFragment.selectedRecipientPhotoUri = "";
			MPESAFragment.recipientSelected = false;
			MPESAFragment.topService = ts;

			intent = new Intent(context, MPESAActivity.class);
		}

		else if (selectedServiceCode.equals("B2W")) {
			MPESAFragment.clientStamp = "";
			MPESAFragment.mnoCode = "";
			MPESAFragment.selectedRecipientAcc = "";
			MPESAFragment.selectedRecipientName = "";
			MPESAFragment.selectedRecipientPhotoUri = "";
			MPESAFragment.recipientSelected = false;

			intent = new Intent(context, MPESAActivity.class);
		}

		else if (selectedServiceCode.equals("B2MTN")) {
			MPESAFragment.clientStamp = "";
			MPESAFragment.mnoCode = "MTN";
			MPESAFragment.selectedRecipientAcc = "";
			MPESAFragment.selectedRecipientName = "";
			MPESAFragment.selectedRecipientPhotoUri = "";
			MPESAFragment.recipientSelected = false;

			intent = new Intent(context, MPESAActivity.class);
		}

		else if (selectedServiceCode.equals("ABW")) {
			WithdrawFragment.clientStamp = "";
			WithdrawFragment.topService = ts;

			intent = new Intent(context, WithdrawActivity.class);
		} else if (selectedServiceCode.equals("MLRQ")) {
			intent = new Intent(context, RequestMobiloanActivity.class);
		} else if (selectedServiceCode.equals("MLRP")) {
			intent = new Intent(context, RepayMobiloanActivity.class);
		} else if (selectedServiceCode.equals("MKLRS")) {
			MkServicesFragment.serviceCode = "MKLRS";
			intent = new Intent(context, MkServicesActivity.class);
		} else if (selectedServiceCode.equals("MKLPS")) {
			MkServicesFragment.serviceCode = "MKLPS";
			intent = new Intent(context, MkServicesActivity.class);
		}else if (selectedServiceCode.equals("CARDLCASH") ||selectedServiceCode.equals("CRCARDLCASH")) {
			intent = new Intent(context, LoadOtherCardActivity.class);
		}else if (selectedServiceCode.equals("MVISASENDv2")) {
			
			// The mVisa send path goes to a payee screen with a preset option, while the pay and
			// cash-out paths pass the service code itself to a shared service screen.
			MvisaPayeeActivity.selectedOption = MvisaPayeeActivity.OPTION_SELECT_OR_ENTER_PAYEE_AND_SEND_MONEY;
			intent = new Intent(context, MvisaPayeeActivity.class);
		}else if (selectedServiceCode.equals("MVISAPAYv2")) {
			MvisaServiceActivity.selectedServiceCode = "MVISAPAYv2";
			intent = new Intent(context, MvisaServiceActivity.class);
		}else if (selectedServiceCode.equals("MVISACASHOUTv2")) {
			MvisaServiceActivity.selectedServiceCode = "MVISACASHOUTv2";
			intent = new Intent(context, MvisaServiceActivity.class);
		}

		return intent;
	}

	/**
	 * Decrypts with MCrypt, trims, and delegates to the parsing overload. Decryption errors are
	 * not caught here and reach the caller.
	 */
	public static ArrayList<HashMap<String, String>> getUserAccountBalances(
			String encryptedUserAccountsInString, MCrypt mcrypt)
			throws Exception {
		String encryptedUserAccountsInString2 = new String(mcrypt
				.decrypt(encryptedUserAccountsInString)).trim();
		return getUserAccountBalances(encryptedUserAccountsInString2);
	}
	
	/**
	 * Expects a JSON array of account objects and copies six keys from each. When an account
	 * number matches the one in DashboardActivity.selectedUserAccount, that static is replaced by
	 * the new map, so the selection picks up the fresh balances. The selection must be non-null
	 * here, because only JSONException is caught.
	 */
	public static ArrayList<HashMap<String, String>> getUserAccountBalances(
			String encryptedUserAccountsInString) {

		ArrayList<HashMap<String, String>> userAccountsList = new ArrayList<HashMap<String, String>>();

		if (!encryptedUserAccountsInString.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(
						encryptedUserAccountsInString);

				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> userAccount = new HashMap<String, String>();
					JSONObject accountObject = jsonArray.getJSONObject(i);
					userAccount.put(User.ACC_NAME_KEY, accountObject
							.getString(User.ACC_NAME_KEY));
					userAccount.put(User.ACC_NUM_KEY, accountObject
							.getString(User.ACC_NUM_KEY));
					userAccount.put(User.ACC_TYPE_KEY, accountObject
							.getString(User.ACC_TYPE_KEY));
					userAccount.put(User.ACC_AVAILABLE_BALANCE_KEY,
							accountObject
									.getString(User.ACC_AVAILABLE_BALANCE_KEY));
					userAccount.put(User.ACC_LEDGER_BALANCE_KEY, accountObject
							.getString(User.ACC_LEDGER_BALANCE_KEY));
					userAccount.put(User.ACC_CUR_KEY, accountObject
							.getString(User.ACC_CUR_KEY));

					userAccountsList.add(userAccount);
					
					if (userAccount.get(User.ACC_NUM_KEY).equals(DashboardActivity.selectedUserAccount.get(User.ACC_NUM_KEY))){
						DashboardActivity.selectedUserAccount = userAccount;
					}
				}

			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>",
						"APP MAP ERROR>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
		}

		return userAccountsList;
	}

	
	/**
	 * Parses the same six keys as the account version, but drops entries whose type is
	 * "ACCOUNTNUM". It leaves the dashboard selection untouched. An empty decrypted string gives
	 * an empty list.
	 */
	public static ArrayList<HashMap<String, String>> getUserCardBalances(
			String encryptedUserCardsInString, MCrypt mcrypt)
			throws Exception {
		String encryptedUserCardsInString2 = new String(mcrypt
				.decrypt(encryptedUserCardsInString)).trim();

		ArrayList<HashMap<String, String>> userAccountsList = new ArrayList<HashMap<String, String>>();

		if (!encryptedUserCardsInString2.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(
						encryptedUserCardsInString2);

				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> userAccount = new HashMap<String, String>();
					JSONObject accountObject = jsonArray.getJSONObject(i);
					userAccount.put(User.ACC_NAME_KEY, accountObject
							.getString(User.ACC_NAME_KEY));
					userAccount.put(User.ACC_NUM_KEY, accountObject
							.getString(User.ACC_NUM_KEY));
					userAccount.put(User.ACC_TYPE_KEY, accountObject
							.getString(User.ACC_TYPE_KEY));
					userAccount.put(User.ACC_AVAILABLE_BALANCE_KEY,
							accountObject
									.getString(User.ACC_AVAILABLE_BALANCE_KEY));
					userAccount.put(User.ACC_LEDGER_BALANCE_KEY, accountObject
							.getString(User.ACC_LEDGER_BALANCE_KEY));
					userAccount.put(User.ACC_CUR_KEY, accountObject
							.getString(User.ACC_CUR_KEY));

					// The type is read again from the JSON object rather than from the map, and
					// the entry is dropped after its map is built.
					if (!accountObject.getString(User.ACC_TYPE_KEY).equals("ACCOUNTNUM")){
						userAccountsList.add(userAccount);
					}
				}

			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>",
						"APP MAP ERROR>>>>>>>>>>>>>>>>>>>>>>>>>>");
			}
		}

		return userAccountsList;
	}

	/**
	 * Returns the fee for an amount as a string, or "-1" when no tariff matches or anything
	 * throws. Type 2 multiplies: 1000 × 0.01 gives "10.0". Type 3 picks a band from the charge
	 * string. Any other type with value 0 gives "0". Otherwise the value is cut at the decimal
	 * point, so 25.0 gives "25". For type 3, an amount outside every band returns "".
	 */
	public static String getTransactionFee(Context context, String selectedServiceCode,
			String amount) {
		String tariffCharge = "";

		try {

			// The separators come from the default locale. For example, where grouping is "," and
			// the decimal mark is ".", "1,500.50" becomes "1500.50" and parses to 1500.5.
			DecimalFormat myFormatter = new DecimalFormat("#,###");
			double amountTemp = Double.parseDouble(amount.toString()
					.replace(
							String.valueOf(myFormatter.getDecimalFormatSymbols()
									.getGroupingSeparator()), "").replace(String.valueOf(myFormatter.getDecimalFormatSymbols().getDecimalSeparator()), "."));

			Tariff tariffCharges = getTariffChargeForService(context, selectedServiceCode);
			Log.e(">>>>>>>", ">>>>>>>> tariff :::: " + tariffCharges
					+ ">>>>>>>> selectedServiceCode ::: " + selectedServiceCode
					+ ">>>> amount " + amountTemp);
			if (tariffCharges == null) {
				Log.e(">>>>>>>", ">>>>>>>>> got to service 1");
				return "-1";
			} else if (tariffCharges.getType() == 2) {
				tariffCharge = String.valueOf(amountTemp
						* tariffCharges.getValue());
			} else if ((tariffCharges.getType() == 3)
					&& (tariffCharges.getValue() == 0)) {

				Log.e(">>>>>>>", ">>>>>>>>> got to service 3  :::: " + tariffCharges.getCharge());
				String tariffCharge2 = tariffCharges.getCharge();
				// The charge string holds "min-max-fee" bands joined by "#". With
				// "0-1000-30#1001-5000-50", an amount of 1500 falls in the second band and returns
				// "50". Bounds are inclusive, and the first matching band wins.
				String[] tariffs = tariffCharge2.split("#");
				for (int i = 0; i < tariffs.length; i++) {
					String[] tariffIntervals = tariffs[i].split("-");
					double minInterval = Double
							.parseDouble(tariffIntervals[0]);
					double maxInterval = Double
							.parseDouble(tariffIntervals[1]);
					String tariffCharge3 = tariffIntervals[2];

					if ((amountTemp >= minInterval)
							&& (amountTemp <= maxInterval)) {
						tariffCharge = tariffCharge3;
						break;
					}
				}
			} else if (tariffCharges.getValue() == 0) {
				Log.e(">>>>>>>", ">>>>>>>>> got to service 2");
				tariffCharge = "0";
			} else {
				Log.e(">>>>>>>", ">>>>>>>>> got to service 4");
				tariffCharge = String.valueOf(tariffCharges.getValue());

				String[] suppCharges = tariffCharge.split("\\.");
Log.e(">>>>>", ">>>>>>> charge "+suppCharges.length);
				if (suppCharges.length > 1) {
					tariffCharge = suppCharges[0];
				}
			}
		} catch (Exception ex) {
			Log.e(">>>>>>>", ">>>>>>>>> exception ...." + ex);
			ex.printStackTrace();
			return "-1";
		}

		return tariffCharge;
	}

	/**
	 * Reads comma-separated "code*type*value" records and returns the first one whose trimmed code
	 * matches. For type 3 the third field is kept verbatim as the band string and the numeric
	 * value is 0, so getTransactionFee's banded branch applies. Returns null when nothing matches
	 * or any record before the match fails to split or parse.
	 */
	public static Tariff getTariffChargeForService(
			Context context, String serviceCode) {

		try {

			SharedPreferences prefs = context.getSharedPreferences(
					"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
			String servicesTariffs = prefs.getString(
					"PS_SERVICES_TARIFFS", "");
			String[] servicesTariffsList = servicesTariffs.split(",");

			for (String servicesTariff : servicesTariffsList) {
				String[] serviceTariffChargeInfo = servicesTariff.split("\\*");

				String currentServiceCode = serviceTariffChargeInfo[0].trim();

				if (currentServiceCode.equals(serviceCode)) {

					int currentServiceCodeTariffType = Integer
							.parseInt(serviceTariffChargeInfo[1]);
					double currentServiceCodeTariffValue = 0;
					if (currentServiceCodeTariffType == 3)
						currentServiceCodeTariffValue = 0;
					else
						currentServiceCodeTariffValue = Double
								.parseDouble(serviceTariffChargeInfo[2]);

					return new Tariff(currentServiceCode,
							serviceTariffChargeInfo[2].trim(),
							currentServiceCodeTariffValue,
							currentServiceCodeTariffType);

				}
			}

		} catch (Exception ex) {
			Log.e(">>>>", "Exception: " + ex);
		}

		return null;
	}

	/**
	 * Reads a separate preference key in the same "code*type*value" format. The charge string is
	 * always empty and the third field must be numeric, because it is parsed as a double whatever
	 * the type is. Returns null on no match or any parse error.
	 */
	public static Tariff getTariffChargeForCardService(
			Context context, String serviceCode) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
			String servicesTariffs = prefs.getString(
					"PS_CARD_SERVICES_TARIFFS", "");

			String[] servicesTariffsList = servicesTariffs
					.split(",");
			for (String currentServiceTariff : servicesTariffsList) {
				String[] currentServiceTariffDetails = currentServiceTariff
						.split("\\*");

				String currentServiceCode = currentServiceTariffDetails[0]
						.trim();
				if (currentServiceCode.equals(serviceCode)) {
					int currentServiceCodeTariffType = Integer
							.parseInt(currentServiceTariffDetails[1]);
					double currentServiceCodeTariffValue = Double
							.parseDouble(currentServiceTariffDetails[2]);

					return new Tariff(currentServiceCode, "",
							currentServiceCodeTariffValue,
							currentServiceCodeTariffType);
				}
			}

		} catch (Exception ex) {
			Log.e(">>>>", "Exception: ");
		}

		return null;
	}

	/**
	 * The input is decrypted twice, first with MCrypt and then with RSAEncryptor. The plaintext is
	 * split on "*": part 0 is the phone number and an optional part 1 is the name. Both puts are
	 * committed together, so any exception before commit() stores neither.
	 */
	public static void persistUserInfo(
			Context context, MyApplication application,
			String encrypted) {
		try {
			RSAEncryptor rsaencryption = new RSAEncryptor();
			MCrypt mcrypt = new MCrypt(application, true);
			String encrypted2 = new String(mcrypt.decrypt(encrypted)).trim();
			String[] decryptedInfo = new String(rsaencryption.decrypt(encrypted2))
					.trim().split("\\*");
			String userPhoneNumber = decryptedInfo[0];
			SharedPreferences prefs = context.getSharedPreferences(
					"lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PS_USER_PHONE_NUMBER", userPhoneNumber);

			if (decryptedInfo.length > 1) {
				editor.putString("PS_USER_NAME", decryptedInfo[1]);
			}

			editor.commit();

		} catch (Exception ex) {
			Log.e(">>>>", "Exception: ");
		}
	}

	/**
	 * Type 2 returns a fixed phrase for the external payment source. Any other type masks the
	 * default account number, so the user must have a non-null default account map.
	 */
	public static String getAccountSummaryInfo(int paymentSourceType,
			User user) {
		// 2 = paid through Masterpass
		if (paymentSourceType == 2) {
			return "using Masterpass";
		} else
			return "from account "
					+ Utils.maskAccountNumber(user
							.getDefaultAccount().get(
									User.ACC_NUM_KEY));
	}

	/**
	 * Differs from getAccountSummaryInfo only in the type 2 wording, which uses "from" instead of
	 * "using".
	 */
	public static String getAccountSummaryInfoAlt(int paymentSourceType,
			User user) {
		if (paymentSourceType == 2) {
			return "from Masterpass";
		} else
			return "from account "
					+ Utils.maskAccountNumber(user
							.getDefaultAccount().get(
									User.ACC_NUM_KEY));
	}

	/**
	 * Returns "0" whatever the service code or amount; getTariffChargeForCardService is not
	 * consulted here.
	 */
	public static String getTransactionFeeForCardService(
			Context context, String selectedServiceCode,
			String amount) {
		return "0";
	}
}
