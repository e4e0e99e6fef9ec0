/*
 * Runs the app's launch screen: it sets up the window and fonts, listens for an incoming
 * invitation deep link, and routes the user from saved preferences. With PS_WELCOME_SCREEN_SHOWN
 * set it opens the home screen. Otherwise it opens activation when an activation request was
 * already sent, and failing that it shows a three-page teaser pager. A separate path, started by
 * checkCustomerProduct, asks SafetyNet for an attestation, then passes the JWS result through the
 * shared safetyNetAttestationString field to a background task. That task queries the server,
 * stores any returned user and app keys in preferences, and repeats the same routing. The progress
 * dialog and preference editor are shared fields used across both paths.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlelix.views.JazzyViewPager;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.security.Secrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives Google API connection failures, because setupDeepLinkListener
 * registers it with enableAutoManage.
 */
public class LoadingActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "LoadingActivity";

	/**
	 * Created in onCreate. It is shown by checkCustomerProduct and again by the task's
	 * onPreExecute, and hidden only through hideProgressDialog.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Public static value that lives as long as the process, starting at -1.
	 */
	public static int mainActivityPreviousGroup = -1;
	
	public static boolean mainActivityReloadActivityOnResume = false;

	/**
	 * Application object, cast in onCreate; it holds the User objects the background task reads.
	 */
	MyApplication app;

	private JazzyViewPager firstTimePager;

	private FirstTimePagerAdapter firstTimePagerAdapter;
	/**
	 * settings and retrievedsettings open the same private preferences file by the same name, so
	 * values committed through editor are read back through retrievedsettings.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private LinearLayout skip, next;
	private LinearLayout linkSkip, linkNext;
	private LinearLayout dot1, dot2, dot3;
	private TextView txt1, txt2, txt3, txt4;
	private TextView txtskip, txtskip1;
	private Typeface tf, tf2, tf3;
	private AlertDialog resultDialog;
	private RelativeLayout layoutWelcome;
	private RelativeLayout skipback;
	private ImageView imgnext, imgback;
	private TextView txtLinkSkip, txtLinkDone;
	private SharedPreferences retrievedsettings;
	private TextView linkSeparator1, linkSeparator2, linkSeparator3, linkSeparator4;
	/**
	 * title, title1 and summary hold the texts of the current teaser page until onPageSelected
	 * copies them into txt1, txt2 and txt4.
	 */
	private String title, title1;
	private String summary;
	private String firstTimeOpenIndicator = "";
	/**
	 * Millisecond timestamp as a string, refreshed at each SafetyNet request and used in that
	 * request's nonce.
	 */
	private String trxk = String.valueOf(System.currentTimeMillis());
	/**
	 * Built in setupDeepLinkListener with auto-manage, so its connect and disconnect follow this
	 * activity's lifecycle.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Page count for the teaser adapter; the branches in onPageSelected handle positions 0, 1 and
	 * anything higher, which covers these three pages.
	 */
	private static final int NUM_TEASER_PAGES = 3;

	/**
	 * Views are bound before any routing method runs, because displayFirstTimeScreens and the
	 * pager listener use the fields found here.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// setStatusBarColor only takes effect when the window draws system bar backgrounds, so
		// this flag has to be added first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.service_status_tag_header_color));

		// The three typefaces are loaded once and reused for page texts and for the result
		// dialog's title, summary and buttons.
		tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		tf3 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

		// Registered before the layout is set. The invitation result arrives later through a
		// callback and may launch another screen over this one.
		setupDeepLinkListener();

		setContentView(R.layout.loading);

		app = (MyApplication) getApplication();

		// Each launch replaces the application's user with a fresh User object.
		User user = new User();
		app.setUser(user);

		// The progress dialog is only configured here. It is shown when a SafetyNet check starts.
		progressDialog = new ProgressDialog(LoadingActivity.this);
		progressDialog.setMessage("Loading...");

		settings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", MODE_PRIVATE);
		retrievedsettings = getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", MODE_PRIVATE);
		editor = settings.edit();

		firstTimePager = (JazzyViewPager) findViewById(R.id.first_time_pager);
		layoutWelcome = (RelativeLayout) findViewById(R.id.welcome_layout);
		skipback = (RelativeLayout) findViewById(R.id.skipback);
		imgnext = (ImageView) findViewById(R.id.imgnext);
		imgback = (ImageView) findViewById(R.id.imgback);
		txtLinkSkip = (TextView) findViewById(R.id.txt1);
		txtLinkDone = (TextView) findViewById(R.id.txt2);

		txtskip = (TextView) findViewById(R.id.txtskip);
		txtskip1 = (TextView) findViewById(R.id.txtskip1);
		// Only one of the two skip labels is visible at a time. Page 2 swaps them, so that page
		// shows GET STARTED in place of SKIP.
		txtskip1.setVisibility(View.GONE);
		txtskip.setVisibility(View.VISIBLE);

		linkSeparator1 = (TextView) findViewById(R.id.separator_1);
		linkSeparator2 = (TextView) findViewById(R.id.separator_2);
		linkSeparator3 = (TextView) findViewById(R.id.separator_3);
		linkSeparator4 = (TextView) findViewById(R.id.separator_4);

		linkNext = (LinearLayout) findViewById(R.id.next);
		linkSkip = (LinearLayout) findViewById(R.id.skip);

		dot1 = (LinearLayout) findViewById(R.id.dot1);
		dot2 = (LinearLayout) findViewById(R.id.dot2);
		dot3 = (LinearLayout) findViewById(R.id.dot3);

		txt1 = (TextView) findViewById(R.id.txt5);
		txt1.setVisibility(View.GONE);
		txt2 = (TextView) findViewById(R.id.txt6);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);

		skip = (LinearLayout) findViewById(R.id.skip);
		next = (LinearLayout) findViewById(R.id.next);
		// The back link starts hidden on the first page. onPageSelected shows it again from page 1
		// onwards.
		skip.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);

		txt1.setTypeface(tf);
		txt2.setTypeface(tf);
		txt4.setTypeface(tf);

		txt1.setPadding(0, 0, 0, 0);
		txt3.setPadding(0, 0, 0, 0);
		txt4.setPadding(0, 0, 0, 0);

		txt1.setLetterSpacing((float) 0.65);
		txt2.setLetterSpacing((float) 0.45);

		// These locals hide the fields of the same name. They are used only for the two link
		// labels just below.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		txtLinkDone.setTypeface(tf);
		txtLinkSkip.setTypeface(tf);

		// True once the welcome flow has been completed. It selects the home route below and again
		// in onPostExecute.
		boolean alreadyDisplayed = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);

		// Copies the release value into HomeActivity's static field before any screen that may
		// read it is opened.
		HomeActivity.APP_RELEASE = Configs.APP_RELEASE;


		//check app configs
		if (!checks()) {
			// finish() does not return, so the rest of onCreate still runs after it.
			finish();
		}

		//check if app is already opened before
		if (alreadyDisplayed) {
			// Returning users go straight to the home screen; the teaser and activation paths are
			// skipped.
			openHomeActivity();
		} else {
			// Resets ActivationFragment's static flags before any activation screen can read them.
			// The last one is reloaded from preferences.
			ActivationFragment.profileFetchedBySmsReceiver = false;
			ActivationFragment.forceChangePin = false;
			// Reads whether an activation request was already sent. Both the routing just below
			// and the activation screen read this static flag.
			ActivationFragment.activationRequestAlreadySent = retrievedsettings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
			//check if an activation request was already sent
			if (ActivationFragment.activationRequestAlreadySent) {
				openGetStartedActivity();
			} else {
				// First-time users with no pending activation request see the teaser pager.
				displayFirstTimeScreens();
			}
		}

		// Runs on every launch, whichever route was taken above.
		generateSignatures();
	}

	/**
	 * Builds an AppSignatureHelper and asks it for the app's signature strings; the returned list
	 * is not kept.
	 */
	private void generateSignatures() {
		AppSignatureHelper mAppSignatureHelper = new AppSignatureHelper(this);
		ArrayList<String> appCodes = mAppSignatureHelper.getAppSignatures();
		appCodes.isEmpty();
	}

	/**
	 * Runs CheckCustomerProductTask on the shared thread pool executor, so it does not wait behind
	 * other AsyncTasks on the serial executor.
	 */
	public void checkCustomerProduct_post(boolean registrationPending) {
		CheckCustomerProductTask async = new CheckCustomerProductTask(registrationPending);
		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Entry point of the server check. The dialog stays up until a failure listener or the task's
	 * onPostExecute hides it. The registrationPending argument is not passed on, and the success
	 * listener always starts the task with false.
	 */
	public void checkCustomerProduct(boolean registrationPending) {
		progressDialog.show();
		sendSafetyNetRequest();
	}

	/**
	 * Set to empty at the start of each request, and to the JWS string on success. The background
	 * task sends it to the server.
	 */
	private String safetyNetAttestationString;

	/**
	 * Asks SafetyNet for an attestation bound to a new nonce. The result arrives asynchronously on
	 * mSuccessListener or mFailureListener.
	 */
	private void sendSafetyNetRequest() {
		Log.e(">>>>", "Sending SafetyNet API request.");
		safetyNetAttestationString = "";
		// A new timestamp per request keeps the nonce's suffix unique, even though the random
		// prefix already differs.
		trxk = String.valueOf(System.currentTimeMillis());
		// With a 13-digit timestamp the string is "0" plus 13 digits, 14 ASCII bytes, so the nonce
		// is 24 + 14 = 38 bytes.
		byte[] requestNonce = getRequestNonce("0"+trxk);
		Secrets secrets = new Secrets();
		// Listeners are registered with this activity, so the Tasks API removes them when the
		// activity stops and a late result is not delivered to a stopped screen.
		SafetyNet.getClient(this)
				.attest(requestNonce, secrets.getSafeNetKey())
				.addOnSuccessListener(this, mSuccessListener)
				.addOnFailureListener(this, mFailureListener);
	}

	/**
	 * Runs on the main thread. It stores the attestation and then starts the server lookup.
	 */
	private OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener =
			new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
				@Override
				public void onSuccess(SafetyNetApi.AttestationResponse response) {
					// Must be set before the task is started below, because doInBackground reads
					// this field.
					safetyNetAttestationString = response.getJwsResult();
					Log.e(">>>>>>", "Success! SafetyNet result::::: \n" + safetyNetAttestationString + "\n");

					// Always passes false, whatever argument was given to checkCustomerProduct.
					checkCustomerProduct_post(false);

				}
			};

	/**
	 * On failure no server call is made. The dialog is closed and only a toast is shown; an
	 * ApiException's status code is logged as text.
	 */
	private OnFailureListener mFailureListener = new OnFailureListener() {
		@Override
		public void onFailure(Exception e) {
			hideProgressDialog();
			if (e instanceof ApiException) {
				ApiException apiException = (ApiException) e;
				Log.e(">>>>", "Error here : " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode())
						+ ": " + apiException.getStatusMessage());
			} else {
				Log.e(">>>>", "ERROR! ::::  " + e.getMessage());
			}
			// The same generic message is shown for every failure cause.
			Toast.makeText(LoadingActivity.this, "Sorry, a problem occurred while processing request.", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Returns 24 bytes from SecureRandom followed by the bytes of trx. For example "0123" gives 24
	 * + 4 = 28 bytes.
	 */
	private byte[] getRequestNonce(String trx) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The 24 random bytes make the nonce unpredictable, even when two requests share a
		// timestamp.
		byte[] bytes = new byte[24];
		SecureRandom secureRandom = new SecureRandom();
		secureRandom.nextBytes(bytes);
		try {
			stream.write(bytes);
			// getBytes uses the platform default charset. The digits passed in here encode as one
			// byte each in common charsets.
			stream.write(trx.getBytes());
		} catch (IOException e) {
			// A ByteArrayOutputStream does not fail in practice, but the signature requires this
			// catch; callers would get null here.
			return null;
		}

		return stream.toByteArray();
	}

	/**
	 * Logs when either Utils check reports false, and returns true in both cases, so startup goes
	 * on either way.
	 */
	private boolean checks() {
		if (!Utils.checkD(LoadingActivity.this)) {
			Log.i(">>>>", ".......D is false proceed>>>>>>");
		}

		if (!Utils.checkE(LoadingActivity.this)) {
			Log.i(">>>>", ".......E is false proceed>>>>>>");
		}
		return true;
	}

	/**
	 * deep link listener
	 */
	private void setupDeepLinkListener() {
		// enableAutoManage ties the client to this activity and sends connection errors that
		// cannot be resolved to onConnectionFailed below.
		mGoogleApiClient = new GoogleApiClient.Builder(LoadingActivity.this)
				.enableAutoManage(LoadingActivity.this, this)
				.addApi(AppInvite.API)
				.build();

		// With false, the library does not start the invitation intent itself; handleDeeplink
		// decides the target screen instead.
		boolean autoLaunchDeepLink = false;
		AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
				.setResultCallback(
						new ResultCallback<AppInviteInvitationResult>() {
							@Override
							public void onResult(AppInviteInvitationResult result) {
								// A failed status covers the case of no pending invitation; it is
								// only logged.
								if (result.getStatus().isSuccess()) {
									Intent intent = result.getInvitationIntent();
									String deepLink = AppInviteReferral.getDeepLink(intent);
									Log.i(TAG, "Deep link found here>>>>" + deepLink);
									handleDeeplink(deepLink);
								} else {
									Log.i(TAG, "getInvitation: no deep link found.");
								}
							}
						});
	}

	/**
	 * Only logs the failure. Deep link handling is then skipped for this launch, and the rest of
	 * the screen works as usual.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// An unresolvable error has occurred and Google APIs (including App Invite) will not
		// be available.
		Log.w(TAG, "onConnectionFailed:" + connectionResult);
	}

	/**
	 * Matches the link against fixed prefixes in order and opens the first matching screen. Most
	 * branches also log a Firebase event; the social, open account, transact and pay bill branches
	 * log none. Links that match no prefix are ignored.
	 */
	public void handleDeeplink(String deeplink) {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		// The article prefix, with its trailing slash, is tested before the plain news prefix;
		// otherwise article links would open the news list.
		if (deeplink.startsWith("https://bank.example/news/")) {
			String[] linkSplit = deeplink.split("/");
			// The ID is the last path segment. For a link ending "/news/42" the split gives a last
			// element of "42"; a trailing slash gives "news", since split drops trailing empty
			// strings.
			String urlID = linkSplit[linkSplit.length - 1].trim();
			// Set before the article screen starts, so that screen can read the ID from this
			// static field.
			NewsOpenArticleActivity.articleID = urlID;
			handleNewsArticleDeepLink(deeplink);

			// Only the article event carries parameters. The section events below share the same
			// empty bundle.
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, NewsOpenArticleActivity.articleID);
			bundle.putString("item_opened_from", "DeepLink");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		} else if (deeplink.startsWith("https://bank.example/news")) {
			handleNewsDeepLink(deeplink);
			mFirebaseAnalytics.logEvent("open_news_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/properties")) {
			handlePropertiesLink(deeplink);
			mFirebaseAnalytics.logEvent("open_properties_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/stocks")) {
			handleStocksDeepLink(deeplink);
			mFirebaseAnalytics.logEvent("open_stocks_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/forex")) {
			handleForexDeepLink(deeplink);
			mFirebaseAnalytics.logEvent("open_forex_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/social")) {
			handleSocialDeepLink(deeplink);
		} else if (deeplink.startsWith("https://bank.example/videos")) {
			handleVideosDeepLink(deeplink);
			mFirebaseAnalytics.logEvent("open_videos_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/products")) {
			handleProductsDeepLink(deeplink);
			mFirebaseAnalytics.logEvent("open_products_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/loan_calculator")) {
			handleLoanCalculatorDeepLink(deeplink);
			mFirebaseAnalytics.logEvent("open_loan_calculator_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/open_account")) {
			handleOpenAccountDeepLink(deeplink);
		} else if (deeplink.startsWith("https://bank.example/find_us")) {
			handleFindUsDeepLink(deeplink);
			mFirebaseAnalytics.logEvent("open_ban_llocations_section", bundle);
		} else if (deeplink.startsWith("https://bank.example/transact")) {
			handleTransactDeepLink(deeplink);
		} else if (deeplink.startsWith("https://bank.example/pay_bill")) {
			handlePayBillDeepLink(deeplink);
		}
	}

	/**
	 * Each handler below starts its screen inside a try block that swallows any exception, so a
	 * failed launch leaves the user on this screen with no error shown. The deeplink argument is
	 * not read.
	 */
	public void handleNewsArticleDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					NewsOpenArticleActivity.class));
		} catch (Exception e) {
		}
	}

	public void handleNewsDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					NewsActivity.class));
		} catch (Exception e) {
		}
	}

	public void handleStocksDeepLink(String deeplink) {
		try {
			// Static fields of the target screen are set before startActivity, because that screen
			// reads them when it starts.
			StocksActivity.invokedFromStockPortfolio = false;
			startActivity(new Intent(LoadingActivity.this,
					StocksActivity.class));
		} catch (Exception e) {
		}
	}
	public void handleForexDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					ForexActivity.class));
		} catch (Exception e) {
		}
	}
	public void handleFindUsDeepLink(String deeplink) {
		try {
			// Resets the location screen to its default mode with an empty list before it opens.
			FindUsActivity.showNearestLocation = false;
			FindUsActivity.nearestBankLocationsOriginalList = new ArrayList<>();
			startActivity(new Intent(LoadingActivity.this,
					FindUsActivity.class));
		} catch (Exception e) {
		}
	}
	public void handlePropertiesLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					MortgageTabbedActivity.class));
		} catch (Exception e) {
		}
	}
	public void handleSocialDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					SocialEventsActivity.class));
		} catch (Exception e) {
		}
	}
	public void handleVideosDeepLink(String deeplink) {
	}
	public void handleProductsDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					NbkProductsSingleViewActivity.class));
		} catch (Exception e) {
		}
	}
	public void handleLoanCalculatorDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					LoanCalculatorActivity.class));
		} catch (Exception e) {
		}
	}
	public void handleOpenAccountDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					OpenAccountActivity.class));
		} catch (Exception e) {
		}
	}
	public void handleTransactDeepLink(String deeplink) {
		try {
			startActivity(new Intent(LoadingActivity.this,
					BankingActivity.class));
		} catch (Exception e) {
		}
	}
	/**
	 * Resets the biller screen's static state: no points payment, no fetched accounts, and the
	 * request type that fetches all biller accounts.
	 */
	public void handlePayBillDeepLink(String deeplink) {
		try {
			InitializeBillersActivity.payViaSimbaPoints = false;
			BillPaymentFragment.clientStamp = "";
			InitializeBillersActivity.billerAccountsAlreadyFetched = false;
			InitializeBillersActivity.openHomeOnBackPressed = false;
			InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
			startActivity(new Intent(LoadingActivity.this,
					InitializeBillersActivity.class));
		} catch (Exception e) {
		}
	}
	/**
	 * Clears the update-notice flag, then opens the home screen in a new task; this activity is
	 * not finished here.
	 */
	private void openHomeActivity() {
		HomeActivity.notifyUserOfAppUpdate = false;

		Intent intent = new Intent(LoadingActivity.this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Currently delegates straight to activateMobiOption.
	 */
	private void openGetStartedActivity() {
		activateMobiOption();
	}

	/**
	 * Clears ActivationFragment's static inputs, including the stored mobile number, before the
	 * activation screen starts.
	 */
	private void activateMobiOption() {
		ActivationFragment.alreadyUsingApp = false;
		ActivationFragment.initiateCheckCustomerProduct = false;
		ActivationFragment.mobileNumberTemp = "";
		Intent intent = new Intent(LoadingActivity.this, ActivationActivity.class);
		startActivity(intent);
	}

	/**
	 * Sets page 0's look, attaches the three-page adapter and wires the controls. onPageSelected
	 * restyles the screen on each later page change.
	 */
	private void displayFirstTimeScreens() {
		// Hides the welcome layout so the pager and its controls are what the user sees.
		layoutWelcome.setVisibility(View.GONE);
		linkNext.setVisibility(View.VISIBLE);
		txtLinkSkip.setTextColor(getResources().getColor(R.color.color_white));
		txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));

		linkNext.setVisibility(View.VISIBLE);
		txtLinkSkip.setTextColor(getResources().getColor(R.color.color_white));
		txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));
		txtLinkDone.setText("NEXT");
		txtLinkSkip.setText("SKIP");

		title = "CREATE";
		title1 = "CREATE BUDGET";
		summary = "Create Budget and track\n your spending easily.\nWe got you sorted";

		txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
		txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
		txt3.setBackgroundColor(getResources().getColor(R.color.nat_yellow_color));
		txt4.setTextColor(getResources().getColor(R.color.nat_black_color));

		txtskip.setTextColor(getResources().getColor(R.color.nat_yellow_color));

		dot1.setBackgroundResource(R.drawable.rect_purple_alt);

		dot2.setBackgroundResource(R.drawable.rect_grey);
		dot3.setBackgroundResource(R.drawable.rect_grey);

		txt1.setTypeface(tf);
		txt2.setTypeface(tf);
		txt4.setTypeface(tf);

		imgnext.setColorFilter(getResources().getColor(R.color.nat_yellow_color));
		imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));

		imgback.setVisibility(View.GONE);

		txt1.setPadding(0, 0, 0, 0);
		txt3.setPadding(0, 0, 0, 0);
		txt4.setPadding(0, 0, 0, 0);

		txt1.setLetterSpacing((float) 0.65);
		txt2.setLetterSpacing((float) 0.45);
		txt1.setText(title);
		txt2.setText(title1);
		txt4.setText(summary);

		// FragmentStatePagerAdapter may destroy pages that are off screen and build them again
		// through getItem.
		firstTimePagerAdapter = new FirstTimePagerAdapter(getSupportFragmentManager());
		firstTimePager.setAdapter(firstTimePagerAdapter);
		// Accordion is one of JazzyViewPager's transition effects and applies to swipes as well as
		// programmatic moves.
		firstTimePager.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);

		// Both skip labels lead to activation; only one is visible at a time.
		txtskip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGetStartedActivity();
			}
		});

		txtskip1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGetStartedActivity();
			}
		});

		linkNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page forward. ViewPager clamps the index, so on the last page this has
				// no effect.
				firstTimePager.setCurrentItem(firstTimePager.getCurrentItem() + 1);
			}
		});

		linkSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against moving below page 0.
				if (firstTimePager.getCurrentItem() > 0) {
					firstTimePager.setCurrentItem(firstTimePager.getCurrentItem() - 1);
				}
			}
		});

		// Each selected page overwrites all the styling the other pages set, so leaving out a
		// property in one branch would keep the previous page's value.
		firstTimePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The last page uses the alternate separator drawables; pages 0 and 1 use the
				// default ones.
				if (position >= 2) {
					linkSeparator1.setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
					linkSeparator2.setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
					linkSeparator3.setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
					linkSeparator4.setBackgroundResource(R.drawable.circle_pager_indicator_inactive_alt);
				} else {
					linkSeparator1.setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
					linkSeparator2.setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
					linkSeparator3.setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
					linkSeparator4.setBackgroundResource(R.drawable.circle_pager_indicator_inactive);
				}

				// Page 0 matches the state set up in displayFirstTimeScreens, except its summary
				// text and the settings applied after the branches.
				if (position == 0) {
					linkNext.setVisibility(View.VISIBLE);
					txtLinkSkip.setTextColor(getResources().getColor(R.color.color_white));
					txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));
					txtLinkDone.setText("NEXT");
					txtLinkSkip.setText("SKIP");
					txtskip.setVisibility(View.VISIBLE);
					txtskip1.setVisibility(View.GONE);
					title = "CREATE";
					title1 = "CREATE BUDGET";
					summary = "Track your expenses";
					txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
					txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
					txt3.setBackgroundColor(getResources().getColor(R.color.nat_yellow_color));
					txt4.setTextColor(getResources().getColor(R.color.nat_black_color));
					txtskip.setTextColor(getResources().getColor(R.color.nat_yellow_color));
					txtskip.setText("SKIP");
					dot1.setBackgroundResource(R.drawable.rect_purple_alt);
					dot2.setBackgroundResource(R.drawable.rect_grey);
					dot3.setBackgroundResource(R.drawable.rect_grey);
					imgnext.setColorFilter(getResources().getColor(R.color.nat_yellow_color));
					imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));
					imgback.setVisibility(View.GONE);
					skip.setVisibility(View.GONE);
					next.setVisibility(View.VISIBLE);

				} else if (position == 1) {
					// Page 1 shows the back arrow and back link and keeps the next link visible.
					linkNext.setVisibility(View.VISIBLE);
					txtLinkSkip.setTextColor(getResources().getColor(R.color.theme_color_5));
					txtLinkDone.setTextColor(getResources().getColor(R.color.client_default_color));
					txtLinkDone.setText("NEXT");
					txtLinkSkip.setText("SKIP");
					txtskip1.setVisibility(View.GONE);
					txtskip.setVisibility(View.VISIBLE);
					txtskip.setTextColor(getResources().getColor(R.color.nat_teal));
					txtskip.setText("SKIP");
					title = "BUY";
					title1 = "BUY GOODS";
					summary = "Manage and Pay\nyour bills conveniently.";
					txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
					txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
					txt3.setBackgroundColor(getResources().getColor(R.color.nat_teal));
					txt4.setTextColor(getResources().getColor(R.color.nat_black_color));
					dot1.setBackgroundResource(R.drawable.rect_grey);
					dot2.setBackgroundResource(R.drawable.rect_teal);
					dot3.setBackgroundResource(R.drawable.rect_grey);
					imgnext.setColorFilter(getResources().getColor(R.color.nat_teal));
					imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));
					imgback.setVisibility(View.VISIBLE);
					skip.setVisibility(View.VISIBLE);
					next.setVisibility(View.VISIBLE);

				} else {
					// Any position from 2 up is treated as the last page: the next controls are
					// hidden and GET STARTED replaces the skip label.
					linkNext.setVisibility(View.GONE);
					txtLinkSkip.setTextColor(getResources().getColor(R.color.theme_color_5));
					txtLinkDone.setTextColor(getResources().getColor(R.color.theme_color_5));
					txtLinkSkip.setText("FINISH");
					txtskip1.setVisibility(View.VISIBLE);
					txtskip.setVisibility(View.GONE);
					txtskip1.setTextColor(getResources().getColor(R.color.pink));
					txtskip1.setText("GET STARTED");
					title = "SEND";
					title1 = "SEND MONEY";
					summary = "Send money anywhere, anytime";
					txt1.setTextColor(getResources().getColor(R.color.nat_black_color));
					txt2.setTextColor(getResources().getColor(R.color.nat_black_color));
					txt3.setBackgroundColor(getResources().getColor(R.color.pink));
					txt4.setTextColor(getResources().getColor(R.color.nat_black_color));
					dot1.setBackgroundResource(R.drawable.rect_grey);
					dot2.setBackgroundResource(R.drawable.rect_grey);
					dot3.setBackgroundResource(R.drawable.rect_pink);
					imgnext.setColorFilter(getResources().getColor(R.color.pink));
					imgback.setColorFilter(getResources().getColor(R.color.nat_light_grey_color));
					imgback.setVisibility(View.VISIBLE);
					skip.setVisibility(View.VISIBLE);
					next.setVisibility(View.GONE);
				}
				// These run for every page after the branch-specific styling.
				txt1.setTypeface(tf);
				txt2.setTypeface(tf);
				txt4.setTypeface(tf);

				txt1.setPadding(0, 0, 0, 0);
				txt3.setPadding(0, 0, 0, 0);
				txt4.setPadding(0, 0, 0, 0);

				txt1.setLetterSpacing((float) 0.65);
				// Page changes set txt2's spacing to 0.25, not the 0.45 set in onCreate and
				// displayFirstTimeScreens.
				txt2.setLetterSpacing((float) 0.25);
				txt1.setText(title);
				// txt1 is filled with the title but stays hidden.
				txt1.setVisibility(View.GONE);
				txt2.setText(title1);
				txt4.setText(summary);
			}

		});
	}

	/**
	 * While the pager is on page 1 or 2, back steps one page toward the start. On page 0 the
	 * default back action runs.
	 */
	@Override
	public void onBackPressed() {
		firstTimePager.setVisibility(View.VISIBLE);
		if (firstTimePager != null && firstTimePager.getVisibility() == View.VISIBLE) {
			if (firstTimePager.getCurrentItem() == 3) {
				firstTimePager.setCurrentItem(2);
			} else if (firstTimePager.getCurrentItem() == 2) {
				firstTimePager.setCurrentItem(1);
			} else if (firstTimePager.getCurrentItem() == 1) {
				firstTimePager.setCurrentItem(0);
			} else {
				super.onBackPressed();
			}
		} else {

			moveTaskToBack(true);
		}
	}

	/**
	 * Supplies one TeaserFragment per position through TeaserFragment.create; the page count is
	 * NUM_TEASER_PAGES.
	 */
	private class FirstTimePagerAdapter extends FragmentStatePagerAdapter {
		public FirstTimePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return TeaserFragment.create(position);
		}

		@Override
		public int getCount() {
			return NUM_TEASER_PAGES;
		}

	}

	/**
	 * Checks the customer product with the server and routes to the next screen
	 */

	private class CheckCustomerProductTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * message and status are written on the background thread and read in onPostExecute.
		 * AsyncTask makes those writes visible to the main thread.
		 */
		private String message = "";
		private int status;
		private boolean registrationPending;

		/**
		 * registrationPending is stored but not read by the task's methods.
		 */
		public CheckCustomerProductTask(boolean registrationPending) {
			this.registrationPending = registrationPending;
		}

		@Override
		protected void onPreExecute() {
			// Shows the same dialog checkCustomerProduct may already have shown; showing a dialog
			// that is already visible has no visible effect.
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// Sets the phone number on the second user object to "0" before the lookup.
			app.getUser_2().setPhoneNumber("0");

			//imsi
			String imsi = Utils.getIMSI(LoadingActivity.this, app);

			try {

				// Blocking server call made off the main thread. It sends the IMSI and the
				// attestation string saved by mSuccessListener.
				JSONObject jsonObject = ServerCommunication.checkCustomerProduct(LoadingActivity.this,
						"0", imsi, "0", "0", "254", safetyNetAttestationString);

				// getInt and getString throw JSONException when a key is missing, and that leads
				// to the error path below.
				status = jsonObject.getInt("status");
				message = jsonObject.getString("status_desc");
				// A "message" field, when present, replaces status_desc as the text shown to the
				// user.
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}

				//extract user key and app key
				String userKey = null;
				String appKey = null;
				// Keys are taken only when both are present, so a response with just one of them
				// leaves the stored keys as they are.
				if (jsonObject.has("userk") && jsonObject.has("appk")) {
					userKey = jsonObject.getString("userk");
					appKey = jsonObject.getString("appk");
				}

				//save user key and app key
				if (userKey != null && appKey != null) {
					// Whitespace is trimmed before saving, so stray padding from the server is not
					// stored with the keys.
					userKey = userKey.trim();
					appKey = appKey.trim();

					// Both keys and the synced flag are written in one commit, so they are saved
					// together.
					editor.putString("PS_USER_KEY", userKey);
					editor.putString("PS_APP_KEY", appKey);
					editor.putBoolean("PS_USER_KEY_SYNCED", true);
					// commit writes synchronously. That is acceptable here because this runs on
					// the background thread.
					editor.commit();
				}


			} catch (IOException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e);
				// Each catch sets status 5 and a retry message. The text mentions network
				// connectivity only when Utils.isOnline reports false.
				status = 5;
				message = "An error occurred while processing your request. Please try again.";
				if (!Utils.isOnline(LoadingActivity.this)) {
					message = "An error occurred while processing your request. " +
							"Please check network connectivity and try again";
				}
				// Null, not false, is the failure signal that onPostExecute checks for.
				return null;
			} catch (JSONException e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e);
				status = 5;
				message = "An error occurred while processing your request. Please try again.";
				if (!Utils.isOnline(LoadingActivity.this)) {
					message = "An error occurred while processing your request. " +
							"Please check network connectivity and try again";
				}
				return null;
			} catch (Exception e) {
				Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>> a::" + e);
				status = 5;
				message = "An error occurred while processing your request. Please try again.";
				if (!Utils.isOnline(LoadingActivity.this)) {
					message = "An error occurred while processing your request. " +
							"Please check network connectivity and try again";
				}
				return null;
			}

			// True means the response was parsed; status and message still hold the server's
			// result.
			return true;
		}

		/**
		 * Runs on the main thread. It closes the dialog, reports errors, then routes the user with
		 * the same rules as onCreate.
		 */
		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// The dialog is hidden before anything else, so it never stays up over the error
				// dialog or over a newly opened screen.
				hideProgressDialog();

				// Null comes from one of the catch blocks in doInBackground, so message holds the
				// retry text.
				if (success == null) {
					showResultDialog("Error", message, "OK");
					return;
				}

				Log.i(">>>>>", ">>>>" + status + ">>>>>>>>>>>" + message);

				// Both branches below read the same preferences and route the same way, so the
				// status value does not change which screen opens.
				if (status == 1) {
					boolean alreadyDisplayed = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);

					if (alreadyDisplayed) {
						openHomeActivity();
					} else {
						ActivationFragment.profileFetchedBySmsReceiver = false;
						ActivationFragment.forceChangePin = false;
						ActivationFragment.activationRequestAlreadySent = retrievedsettings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);

						if (ActivationFragment.activationRequestAlreadySent) {
							openGetStartedActivity();
						} else {
							displayFirstTimeScreens();
						}
					}
				} else {
					// A status other than 1 takes the same path: home for returning users,
					// otherwise activation or the teaser pager.
					boolean alreadyDisplayed = retrievedsettings.getBoolean("PS_WELCOME_SCREEN_SHOWN", false);

					if (alreadyDisplayed) {
						openHomeActivity();
					} else {
						ActivationFragment.profileFetchedBySmsReceiver = false;
						ActivationFragment.forceChangePin = false;
						ActivationFragment.activationRequestAlreadySent = retrievedsettings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);

						if (ActivationFragment.activationRequestAlreadySent) {
							openGetStartedActivity();
						} else {
							displayFirstTimeScreens();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Recolors this activity's status bar at runtime, for example with "#FF0000".
	 */
	public void updateStatusBarColor(String color) {// Color must be a string accepted by Color.parseColor

		Window window = LoadingActivity.this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		window.setStatusBarColor(Color.parseColor(color));
	}

	/**
	 * Builds a one-button result dialog from a custom layout, styled with the shared typefaces.
	 */
	private void showResultDialog(String title, String summary, String actionOk) {
		ContextThemeWrapper themedContext;

		// The Holo light dialog theme without an action bar sets the dialog window's style.
		themedContext = new ContextThemeWrapper(LoadingActivity.this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		LayoutInflater inflater = LoadingActivity.this.getLayoutInflater();

		View dialogView = inflater.inflate(R.layout.dialog_view_results, null);

		TextView txtTitle = (TextView) dialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) dialogView.findViewById(R.id.summary);
		TextView txtActionOk = (TextView) dialogView.findViewById(R.id.action_ok);
		TextView txtActionCancel = (TextView) dialogView.findViewById(R.id.action_cancel);

		// The summary goes through MyApplication.getStyledTextFromHtml rather than being set as
		// plain text.
		txtSummary.setText(MyApplication.getStyledTextFromHtml(summary));
		txtTitle.setText(title);
		txtActionOk.setText(actionOk);
		// Only the OK action is offered; the cancel view is hidden.
		txtActionCancel.setVisibility(View.GONE);

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtActionOk.setTypeface(tf3);
		txtActionCancel.setTypeface(tf3);
		txtSummary.setLineSpacing(0, 1.3f);

		builder.setView(dialogView);
		// Kept in a field so the OK listener can dismiss it.
		resultDialog = builder.create();

		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		// Clearing the dim flag leaves the screen behind the dialog at full brightness.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back does not close the dialog, but a touch outside it or the OK action does.
		resultDialog.setCancelable(false);
		resultDialog.setCanceledOnTouchOutside(true);

		txtActionOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultDialog.dismiss();
			}
		});

		resultDialog.show();
	}

	/**
	 * Hides the progress dialog only when it is showing. Any exception is caught and logged, so a
	 * dialog whose window is already gone does not crash the caller.
	 */
	private void hideProgressDialog() {
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();

			}
		} catch (Exception e) {
			Log.e(">>>", ">>>>>>exception while hiding progress dialog:::" + e);
		}
	}

}
