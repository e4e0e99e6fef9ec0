package ke.co.nationalbank.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.HashMap;

import widget.BezelImageView;

public class HomeFragment extends Fragment implements
		CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {

	private RelativeLayout layoutProfile;
	private LinearLayout layoutPromo;
	private TextView txtAccessMobileBanking, txtAccessAnalytics,
			txtSectionNameKCBCard, txtKCBStockName, txtKCBStockValue,
			txtKCBStockGain;
	private LinearLayout linkAccessMobileBanking, linkAccessAnalytics;

	private MyApplication app;
	private Stock kcbStock;
	private LinearLayout layoutKCBStockCard;
	private ImageView imgKCBStockStats;

	private static Typeface tfTitle;
	private int profileImageHeight, profileImageWidth;
	public static BezelImageView imgProfile;
	public static ImageView backimg;

	private RelativeLayout relViewMore;
	private LinearLayout linearLatest, notransactions;
	private LinearLayout latesttransactions, frequenttransactions;
	private ArrayList<TopService> userTopServicesArray = new ArrayList<>();
	private HorizontalScrollView horizontalScrollView;
	private HashMap<String, String> commonServicesList = new HashMap<String, String>();

	private RelativeLayout linkTopService1, linkTopService2, linkTopService3,
			linkTopService4, linkTopService22, linkTopService33,
			linkTopService44, linkTopService7;

	private SharedPreferences settings;
	private String userTopServices = "";
	private AlertDialog resultDialog;
	private Typeface tf, tf2;
	String msisdn = "";

	private void topServices_() {

		linkTopService2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Every shortcut checks msisdn at click time. A number containing the demo phone
				// opens the demo profile instead of the real flow.
				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else if (!app.getUser_2().getUserAccounts().isEmpty()
						&& app.getUser_2().isUserLoggedIn()) {

					// initialize properties of BillersActivity
					InitializeBillersActivity.payViaSimbaPoints = false;
					// These are static fields, so values from an earlier visit persist. They are
					// reset each time before the activity is started.
					BillPaymentFragment.clientStamp = "";
					InitializeBillersActivity.pagerPosition = 0;
					InitializeBillersActivity.billerAccountsAlreadyFetched = false;
					InitializeBillersActivity.openHomeOnBackPressed = false;
					InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

					Intent initializeBillerflow = new Intent(getActivity(),
							InitializeBillersActivity.class);
					startActivity(initializeBillerflow);

				} else {
					Utils.showNotActivatedDialog(getActivity());
				}
			}
		});

		linkTopService3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);

				} else {
					Intent initializeFTflow = new Intent(getActivity(),
							FundsTransferActivity.class);

					// These statics are set before startActivity, so they hold these values by the
					// time UserRecipientsActivity is created.
					UserRecipientsActivity.cashTransferType = 3;
					FundsTransferFragment.clientStamp = "";
					UserRecipientsActivity.invokedFromPesalink = false;

					initializeFTflow = new Intent(
							getActivity(),
							UserRecipientsActivity.class);

					startActivity(initializeFTflow);

				}
			}
		});

		linkTopService4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {
					openMpesaActivity("2");
				}
			}
		});

		linkTopService22.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {

					displayDepositActivity();

				}
			}
		});

		linkTopService33.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {

					((HomeActivity) getActivity()).scanQrCode();

				}
			}
		});

		linkTopService44.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {
					openAirtimeActivity();
				}
			}
		});

		linkTopService7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (msisdn.contains(Configs.demoPhone)) {
					Utils.demoProfile(getActivity(), app);
				} else {
					openSchoolFeesActivity();
				}
			}
		});
	}

	/**
	 * Builds and shows a one-off "coming soon" dialog for productTitle. The terms checkbox is
	 * hidden and both buttons only dismiss it.
	 */
	private void showComingsoonDialog(String productTitle) {
		// custom dialog
		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);

		LayoutInflater inflater = getLayoutInflater();
		View alertDialogView = inflater.inflate(R.layout.dialog_view_register,
				null);

		TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.title);
		TextView txtSummary = (TextView) alertDialogView
				.findViewById(R.id.summary);
		TextView txtActionOk = (TextView) alertDialogView
				.findViewById(R.id.action_ok);
		TextView txtActionCancel = (TextView) alertDialogView
				.findViewById(R.id.action_cancel);
		CheckBox chkBxTerms = (CheckBox) alertDialogView
				.findViewById(R.id.checkbox_terms);

		chkBxTerms.setVisibility(View.GONE);

		txtSummary.setText(MyApplication
				.getStyledTextFromHtml("Service coming soon"));
		txtTitle.setText(productTitle);
		txtActionOk.setText("OK");
		txtActionCancel.setText("CANCEL");

		txtTitle.setTypeface(tf2);
		txtSummary.setTypeface(tf);
		txtActionOk.setTypeface(tf2);
		txtActionCancel.setTypeface(tf2);
		chkBxTerms.setTypeface(tf);
		txtSummary.setLineSpacing(0, 1.3f);

		alertDialog.setView(alertDialogView);
		resultDialog = alertDialog.create();
		Window window = resultDialog.getWindow();
		WindowManager.LayoutParams wlp = resultDialog.getWindow()
				.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		// The dim flag is cleared so the screen behind the dialog is not darkened. The dialog
		// closes on back and on touches outside it.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);

		txtActionOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This dismisses whatever dialog the resultDialog field holds when clicked, which
				// is the latest one shown.
				resultDialog.dismiss();
			}
		});

		txtActionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resultDialog.dismiss();
			}
		});
		resultDialog.show();
	}

	private void topServices_Ke() {

		userTopServicesArray = UserUtils.fetchUserTopServices(getActivity());
		// With no top services the promo layout is hidden as well. Otherwise layoutPromo keeps its
		// current visibility.
		if (userTopServicesArray.isEmpty()) {
			linearLatest.setVisibility(View.GONE);
			notransactions.setVisibility(View.GONE);
			layoutPromo.setVisibility(View.GONE);
		} else {
			linearLatest.setVisibility(View.GONE);
			notransactions.setVisibility(View.GONE);

			horizontalScrollView.setVisibility(View.VISIBLE);
			latesttransactions.setVisibility(View.GONE);
			relViewMore.setVisibility(View.GONE);

			renderTopServices();
		}
	}

	private void renderTopServices() {

		userTopServices = "";
		// Old rows are cleared first so a second render does not duplicate them.
		frequenttransactions.removeAllViews();
		// At most four entries are shown, whatever the size of the fetched list.
		int userTopServicesDisplayCount = 4;
		int size = userTopServicesArray.size();
		if (size > userTopServicesDisplayCount) {
			// limit to four records
			size = userTopServicesDisplayCount;
		}

		commonServicesList = Utils.getCommonServicesList();
		for (int i = 0; i < size; i++) {

			// A failure on one entry is logged and skips only the rest of that entry. The
			// remaining rows still render.
			try {

				TopService topService = userTopServicesArray.get(i);
				View itemLatestTransaction = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_latest_transaction,
								frequenttransactions, false);

				BezelImageView image = (BezelImageView) itemLatestTransaction
						.findViewById(R.id.img);
				TextView txtImageAlt = (TextView) itemLatestTransaction
						.findViewById(R.id.image_alt);
				TextView txtTitle = (TextView) itemLatestTransaction
						.findViewById(R.id.title);
				TextView txtSummary = (TextView) itemLatestTransaction
						.findViewById(R.id.summary);

				// add view
				frequenttransactions.addView(itemLatestTransaction);

				setupTopServiceView(topService, itemLatestTransaction, image,
						txtTitle, txtSummary, txtImageAlt);

				if (i == 0) {
					// Each shown entry adds "params#count" to userTopServices, joined by "^". The
					// count is 4 for the first entry, 3 for the second and 2 for every later one.
					// Params A, B, C give "A#4^B#3^C#2".
					userTopServices = topService.getServiceParams() + "#"
							+ userTopServicesDisplayCount;
				} else if (i == 1) {
					userTopServices = userTopServices + "^"
							+ topService.getServiceParams() + "#"
							+ (userTopServicesDisplayCount - 1);
				} else {
					userTopServices = userTopServices + "^"
							+ topService.getServiceParams() + "#"
							+ (userTopServicesDisplayCount - 2);
				}

			} catch (Exception ex) {
				Log.e(">>>>>", ">>>>>exception:::::" + ex);
			}
		}

		// This is reached only after a non-empty list has been fetched, so linkTopService1 gets
		// its QR listener only in that case.
		setupQrView();

	}

	private void setupTopServiceView(final TopService topService,
			View latestTransactionView, ImageView image, TextView txtTitle,
			TextView txtSummary, TextView txtImageAlt) {

		String serviceName = topService.getServiceCode();
		try {

			// HashMap.get returns null for a code missing from the map, so the service code is
			// kept only if the lookup throws.
			serviceName = commonServicesList.get(topService.getServiceCode());
		} catch (Exception ex) {
			Log.e(">>>", ">>>>>>eception::" + ex);

		}
		txtImageAlt.setText(serviceName);

		txtImageAlt.setTextColor(getResources().getColor(R.color.color_white));

		txtTitle.setTextColor(getResources()
				.getColor(R.color.nat_yellow_color));

		txtImageAlt.setTypeface(tf2);
		txtTitle.setTypeface(tf);

		image.setImageResource(topService.getImage());
		boolean haveImage = false;

		String recipientAcc = topService.getRecipientAcc();
		recipientAcc.substring(0, 2);
		String summary = "";
		// The image starts hidden with the initials shown. showTopServiceImage below sets the
		// final state once the branches have decided haveImage.
		image.setVisibility(View.GONE);
		txtImageAlt.setVisibility(View.VISIBLE);

		latestTransactionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadTopServiceActivity(topService);
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadTopServiceActivity(topService);
			}
		});

		recipientAcc = topService.getRecipientAcc();

		// This branch must stay ahead of the ATO/MPS branch. An MPS entry sent to the user's own
		// phone number is shown as SELF here and never reaches the contact lookup below.
		if (topService.getServiceCode().equals("ATS")
				|| (topService.getServiceCode().equals("MPS") && topService
						.getRecipientAcc().equals(
								app.getUser_2().getPhoneNumber()))) {

			recipientAcc = "SELF";
			txtTitle.setText("SELF");

			if (app.getUser_2().getUserImageUrl().equals("")) {

				summary = Utils.determineTopServiceRecipientImageAlt(app
						.getUser_2().getName(), app.getUser_2().getName());

			} else {

				image.setImageBitmap(Utils.generateProfileImageBitmap(app
						.getUser_2().getUserImageUrl(), profileImageWidth,
						profileImageHeight));
				haveImage = true;

			}

		} else if (topService.getServiceCode().equals("ATO")
				|| topService.getServiceCode().equals("MPS")) {

			// The contact photo is loaded only when extra3 is non-empty and READ_CONTACTS is
			// granted. Otherwise the row shows initials built from extra2.
			if (!topService.getExtra3().equals("")
					&& ContextCompat
							.checkSelfPermission(getActivity(),
									Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

				// let's load the image if we have permission
				loadSelectedRecipientImage(topService.getExtra3(), image);
				haveImage = true;
			} else {

				haveImage = false;
				summary = Utils.determineTopServiceRecipientImageAlt(
						topService.getExtra2(), topService.getServiceCode());

			}
			if (!topService.getExtra2().equals("")) {
				// we are displaying name
				recipientAcc = topService.getExtra2();
			}

		} else if (topService.getServiceCode().equals("BPS")) {

			if (!topService.getExtra3().equals("")) {

				// Picasso loads the URL in extra3 into the view asynchronously. haveImage is set
				// before the picture has arrived.
				Picasso.get().load(topService.getExtra3()).into(image);
				haveImage = true;
			} else {

				haveImage = false;
				summary = Utils.determineTopServiceRecipientImageAlt(
						topService.getExtra(), topService.getExtra());

			}
			recipientAcc = topService.getExtra();

		} else if (topService.getServiceCode().equals("MB2BPB")) {

			haveImage = false;
			summary = "PB";
			recipientAcc = topService.getExtra();

		} else if (topService.getServiceCode().equals("MB2BPT")) {

			haveImage = false;
			summary = "BG";
			recipientAcc = topService.getRecipientAcc();

		} else if (topService.getServiceCode().equals("ABW")) {

			haveImage = false;
			summary = "WD";
			recipientAcc = topService.getRecipientAcc();

		} else if (topService.getServiceCode().equals("IFT")
				|| topService.getServiceCode().equals("MB2BB")
				|| topService.getServiceCode().equals("PLNKA2C")
				|| topService.getServiceCode().equals("PLNKA2P")
				|| topService.getServiceCode().equals("PLNKA2A")) {

			haveImage = false;
			summary = "FT";
			recipientAcc = topService.getExtra2();

		}

		showTopServiceImage(image, txtImageAlt, haveImage);

		recipientAcc = recipientAcc.toUpperCase();

		// An empty recipientAcc leaves the title set earlier, for example "SELF". A value such as
		// "abc" is shown as "(ABC)".
		if (recipientAcc != null && !recipientAcc.equals("")) {

			txtTitle.setText("(" + recipientAcc + ")");
		}
		txtSummary.setText(summary);

	}

	private void showTopServiceImage(ImageView image, TextView txtImageAlt,
			boolean haveImage) {

		if (haveImage) {

			// Display image
			image.setVisibility(View.VISIBLE);
			txtImageAlt.setVisibility(View.GONE);
		} else {

			// Display background color and place initials
			image.setVisibility(View.GONE);
			txtImageAlt.setVisibility(View.VISIBLE);
		}
	}

	private void loadTopServiceActivity(TopService topService) {

		Intent activity = UserUtils.getServiceActivityToLoadForTopService(
				getActivity(), topService);
		if (activity != null) {
			// start selected Activity
			startActivity(activity);
		}

	}

	private void setupQrView() {

		linkTopService1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((HomeActivity) getActivity()).scanQrCode();
			}
		});
	}

	private void activateProfileOnAccountCreation(String mobileNumber) {

		// initialize activation properties
		ActivationFragment.profileFetchedBySmsReceiver = false;
		ActivationFragment.forceChangePin = false;
		ActivationFragment.alreadyUsingApp = false;
		ActivationFragment.initiateCheckCustomerProduct = true;
		ActivationFragment.mobileNumberTemp = mobileNumber;
		// start activation
		Intent activation = new Intent(getActivity(), ActivationActivity.class);
		startActivity(activation);
	}

	/**
	 * Three cases: a verified account activates with the stored phone number, an unverified one
	 * shows an info dialog, and anything else depends on loggedInMk.
	 */
	private void handleOpenAccLink(final int hasOpenedAccount) {

		// 1. check if user is logged in or guest -> attempt to first log in
		// 2. check if they have verified initated account
		int hasVerifiedAcc = Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG;
		int hasUverifiedAcc = Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG;

		if (hasOpenedAccount == hasVerifiedAcc) {
			// activate profile
			String mobileNumber = settings.getString("PS_USER_PHONE_NUMBER",
					"");
			activateProfileOnAccountCreation(mobileNumber);

		} else if (hasOpenedAccount == hasUverifiedAcc) {
			// show dialog
			final AlertDialog resultDialog = new AlertDialog.Builder(
					getActivity()).create();
			resultDialog.setTitle(Configs.OPEN_ACCOUNT_DIALOG_HEADER_2);
			resultDialog.setMessage(Html
					.fromHtml(Configs.OPEN_ACCOUNT_DIALOG_SUMMARY_2));
			resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							resultDialog.dismiss();
						}
					});
			resultDialog.show();

		} else {

			if (app.getUser_2().loggedInMk()) {
				// show info dialog
				showOpenAccDialog();
			} else {
				// forward to activation
				openActivationActivity();
			}
		}
	}

	private void openActivationActivity() {

		// initialize activation properties
		ActivationFragment.profileFetchedBySmsReceiver = false;
		ActivationFragment.forceChangePin = false;
		// These flags differ from activateProfileOnAccountCreation: alreadyUsingApp is true, no
		// customer-product check is started and no mobile number is carried over.
		ActivationFragment.alreadyUsingApp = true;
		ActivationFragment.initiateCheckCustomerProduct = false;
		ActivationFragment.mobileNumberTemp = "";

		ActivationFragment.activationRequestAlreadySent = settings
				.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);

		// start activation
		Intent activation = new Intent(getActivity(), ActivationActivity.class);
		startActivity(activation);
	}

	public void reloadApplication() {
		// reload the application
		Intent intent = new Intent(getActivity(), LoadingActivity.class);
		getActivity().overridePendingTransition(0, 0);
		// CLEAR_TASK together with NEW_TASK empties the back stack, so LoadingActivity becomes the
		// only activity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	private void buildProfileCard() {

		txtAccessMobileBanking.setTypeface(tf2);
		txtAccessAnalytics.setTypeface(tf);

		txtAccessMobileBanking.setLetterSpacing(0.1f);
		txtAccessAnalytics.setLetterSpacing(.2f);

		// The profile and background images are replaced only when their URLs are non-empty.
		// Otherwise the layout's defaults stay.
		if (!app.getUser_2().getUserImageUrl().equals("")) {

			Log.e(">>>", ">>>>>>>>>>>>>>here::::setting image :: ");

			imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app
					.getUser_2().getUserImageUrl(), profileImageWidth,
					profileImageHeight));

			imgProfile.setPadding(0, 0, 0, 0);
		}

		if (!app.getUser_2().getBackImageUrl().equals("")) {

			backimg.setImageBitmap(Utils.generateProfileImageBitmap(app
					.getUser_2().getBackImageUrl(), profileImageWidth,
					profileImageHeight));

			backimg.setPadding(0, 0, 0, 0);
		}

		linkAccessAnalytics.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((HomeActivity) getActivity()).displayExpenseTrackerActivity();
			}
		});

		linkAccessMobileBanking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((HomeActivity) getActivity()).displayBankingActivity(0);
			}
		});

		imgProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((HomeActivity) getActivity()).goToUserProfile();
			}
		});

		// The profile layout is hidden whatever the user data holds.
		layoutProfile.setVisibility(View.GONE);

		// The label reads TRANSACT only for dialing codes 250, 257, 255 and 256, and MYKASH for
		// every other code.
		if (!app.getUser_2().getDialingCode().equals("250")
				&& !app.getUser_2().getDialingCode().equals("257")
				&& !app.getUser_2().getDialingCode().equals("255")
				&& !app.getUser_2().getDialingCode().equals("256")) {

			// dialing code other than 250, 257, 255 and 256
			txtAccessMobileBanking.setText("MYKASH");

		} else {

			// dialing code 250, 257, 255 or 256
			txtAccessMobileBanking.setText("TRANSACT");
		}

	}

	private void buildKCBStockCard() {

		txtSectionNameKCBCard.setTypeface(tfTitle);
		txtKCBStockName.setText(kcbStock.getStockCode());
		txtKCBStockValue.setText(kcbStock.getValue() + "");

		txtKCBStockName.setTypeface(tf2);
		txtKCBStockValue.setTypeface(tf2);
		txtKCBStockGain.setTypeface(tf2);

		double percentageGain = kcbStock.getPercentageGain();

		if (percentageGain > 0) {

			txtKCBStockGain
					.setTextColor(getResources().getColor(R.color.stock_positive));
			imgKCBStockStats.setImageResource(R.drawable.stock_stats_positive);

		} else if (percentageGain < 0) {

			txtKCBStockGain
					.setTextColor(getResources().getColor(R.color.stock_negative));
			imgKCBStockStats.setImageResource(R.drawable.stock_stats_negative);

		} else {

			txtKCBStockGain
					.setTextColor(getResources().getColor(R.color.theme_color_2));
			// INVISIBLE keeps the image's space in the layout. The positive and negative branches
			// do not set visibility back.
			imgKCBStockStats.setVisibility(View.INVISIBLE);
		}

		// One decimal with the default locale, so a gain of 1.26 shows as "1.3%".
		txtKCBStockGain.setText(String.format("%.1f", percentageGain) + "%");

		layoutKCBStockCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// The stock is handed over through a static field set before the activity
					// starts.
					StockDetailsActivity.currentStock = kcbStock;
					Intent businessActivity = new Intent(getActivity(),
							StockDetailsActivity.class);
					startActivity(businessActivity);
				} catch (Exception ex) {
					Log.e(">>>>>", ">>>>>>>>>>");
				}
			}
		});

	}

}
