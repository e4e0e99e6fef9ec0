package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.ArrayList;
import java.util.HashMap;

import widget.BezelImageView;

/**
 * Home screen showing the profile card, stock cards and top service shortcuts. It implements the
 * map-ready and swipe-refresh callbacks.
 */
public class HomeFragmentTwo extends Fragment implements
        CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener {

    // Activity UI elements
    private TextView txtKCBStockName, txtKCBStockGain, txtKCBStockValue,
            txtSectionNameKCBCard, txtAccessMobileBanking,
            txtAccessAnalytics, txtTopService2, txtTopService3, txtTopService4;
    private ImageView imgKCBStockStats, imgTopService2, imgTopService3, imgTopService4;
    /**
     * Static, so these views are shared by all instances of this fragment and outlive its view.
     */
    public static BezelImageView imgProfile;
    public static ImageView backimg;

    private RelativeLayout layoutProfile;
    private LinearLayout layoutKCBStockCard, layoutStocks, layoutTopServices, linkAccessMobileBanking,
            linkAccessAnalytics;
    private RelativeLayout linkTopService1, linkTopService2, linkTopService3, linkTopService4,
            linkTopService22, linkTopService33, linkTopService44;

    private AlertDialog resultDialog;

    // Custom objects
    private Stock kcbStock;
    private ArrayList<Stock> lstStocks = new ArrayList<Stock>();
    public static boolean displayStockPortfolio = false;

    // Typeface objects
    private Typeface tf, tfThin, tf2;
    private static Typeface tfTitle;

    // Dimension variables
    private int profileImageHeight, profileImageWidth;

    private ArrayList<TopService> userTopServicesArray = new ArrayList<TopService>();
    private String userTopServices = "";

    private SharedPreferences settings;

    private MyApplication app;

    private void topServices_() {
        layoutTopServices.setVisibility(View.GONE);

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bill payment needs both a logged-in user and at least one account. Otherwise the
                // not-activated dialog is shown instead.
                if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {

                    // These InitializeBillersActivity statics outlive earlier launches. They are
                    // reset here so a new billers screen starts on page 0 with accounts refetched.
                    InitializeBillersActivity.payViaSimbaPoints = false;
                    BillPaymentFragment.clientStamp = "";
                    InitializeBillersActivity.pagerPosition = 0;
                    InitializeBillersActivity.billerAccountsAlreadyFetched = false;
                    InitializeBillersActivity.openHomeOnBackPressed = false;
                    InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
                    Intent intent = new Intent(getActivity(), InitializeBillersActivity.class);
                    startActivity(intent);

                } else {
                    Utils.showNotActivatedDialog(getActivity());
                }
            }

        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), FundsTransferActivity.class);
                // The UserRecipientsActivity statics must be set before startActivity, since the
                // started screen reads them.
                UserRecipientsActivity.cashTransferType = 3;
                FundsTransferFragment.clientStamp = "";
                UserRecipientsActivity.invokedFromPesalink = false;
                intent = new Intent(getActivity(), UserRecipientsActivity.class);
                startActivity(intent);
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RequestMobiloanActivity.class);
                startActivity(intent);
            }
        });

        linkTopService22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayBuyGoodsActivity();
            }
        });

        linkTopService33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("2");
            }
        });

        linkTopService44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });

    }

    private void topServices_Ke() {

        userTopServicesArray = UserUtils.fetchUserTopServices(getActivity());
        layoutTopServices.setVisibility(View.GONE);
        ArrayList<String> availableTopServices_ = new ArrayList<String>();

        availableTopServices_.add("MB2BPT");
        availableTopServices_.add("ATS");
        availableTopServices_.add("MPS");
        availableTopServices_.add("MB2ABW");
        availableTopServices_.add("MLRQ");
        availableTopServices_.add("IFT");
        availableTopServices_.add("LKARO");
        availableTopServices_.add("CARDLCASH");
        availableTopServices_.add("MB2BBAF");

        HashMap<String, Integer> imagesMap = new HashMap<String, Integer>();
        imagesMap.put("IFT", R.drawable.service_eft_white);
        imagesMap.put("IFTMSISDN", R.drawable.service_eft_white);
        imagesMap.put("BPS", R.drawable.service_mpesa_pay_bill_white);
        imagesMap.put("ESP", R.drawable.service_pay_bill_white);
        imagesMap.put("MB2BPB", R.drawable.service_mpesa_pay_bill_white);
        imagesMap.put("MB2BPT", R.drawable.service_mpesa_pay_till_white);
        imagesMap.put("MB2BB", R.drawable.service_eft_white);
        imagesMap.put("MB2ABW", R.drawable.service_withdraw_agent_white);
        imagesMap.put("MB2BBAF", R.drawable.service_buy_float_white);
        imagesMap.put("EFT", R.drawable.service_eft_white);
        imagesMap.put("RTGS", R.drawable.avatar);
        imagesMap.put("SWIFT", R.drawable.service_swift_white);
        imagesMap.put("LKARO", R.drawable.service_lipakaro_white);
        imagesMap.put("WUREC", R.drawable.service_western_union);
        imagesMap.put("ATS", R.drawable.service_buy_airtime_white);
        imagesMap.put("ATO", R.drawable.service_buy_airtime_white);
        imagesMap.put("MPS", R.drawable.service_mpesa_white);
        imagesMap.put("B2W", R.drawable.avatar);
        imagesMap.put("B2MTN", R.drawable.avatar);
        imagesMap.put("ABW", R.drawable.service_withdraw_agent_white);
        imagesMap.put("RRA", R.drawable.service_pay_bill_white);
        imagesMap.put("MLRQ", R.drawable.mobiloan_request_white);
        imagesMap.put("MLRP", R.drawable.mobiloan_repay_white);
        imagesMap.put("MKLRS", R.drawable.mobiloan_request_white);
        imagesMap.put("MKLPS", R.drawable.mobiloan_repay_white);
        imagesMap.put("CARDLCASH", R.drawable.service_load_card_white);
        imagesMap.put("CRCARDLCASH", R.drawable.service_load_card_white);
        imagesMap.put("MVISASENDv2", R.drawable.service_ift_white);
        imagesMap.put("MVISAPAYv2", R.drawable.service_pay_bill_white);
        imagesMap.put("MVISACASHOUTv2", R.drawable.service_withdraw_agent_white);

        HashMap<String, String> titlesMap = new HashMap<String, String>();
        titlesMap.put("IFT", "TRANSFER");
        titlesMap.put("IFTMSISDN", "TRANSFER");
        titlesMap.put("BPS", "PAY BILL");
        titlesMap.put("ESP", "PAY BILL");
        titlesMap.put("MB2BPB", "PAY BILL");
        titlesMap.put("MB2BPT", "BUY GOODS");
        titlesMap.put("MB2BB", "TRANSFER");
        titlesMap.put("MB2ABW", "WITHDRAW");
        titlesMap.put("MB2BBAF", "BUY FLOAT");
        titlesMap.put("EFT", "EFT");
        titlesMap.put("RTGS", "RTGS");
        titlesMap.put("SWIFT", "SWIFT");
        titlesMap.put("LKARO", "PAY FEES");
        titlesMap.put("WUREC", "WESTERN UNION");
        titlesMap.put("ATS", "AIRTIME");
        titlesMap.put("ATO", "AIRTIME");
        titlesMap.put("MPS", "SEND M-PESA");
        titlesMap.put("B2W", "MOBILE MONEY");
        titlesMap.put("B2MTN", "MTN");
        titlesMap.put("ABW", "WITHDRAW");
        titlesMap.put("RRA", "RRA");
        titlesMap.put("MLRQ", "BORROW");
        titlesMap.put("MLRP", "REPAY");
        titlesMap.put("MKLRS", "NBK MPESA");
        titlesMap.put("MKLPS", "REPAY");
        titlesMap.put("CARDLCASH", "LOAD CARD");
        titlesMap.put("CRCARDLCASH", "LOAD CARD");
        titlesMap.put("MVISASENDv2", "SEND");
        titlesMap.put("MVISAPAYv2", "PAY");
        titlesMap.put("MVISACASHOUTv2", "CASH OUT");

        // Drops defaults the user already has, so the merged list never shows the same code twice.
        // ArrayList.remove(Object) removes only the first match, and the defaults list holds each
        // code once.
        for (TopService topService : userTopServicesArray) {
            availableTopServices_.remove(topService.getServiceCode());
        }

        // Defaults go after the user's own entries with a count of 1, so the user's services fill
        // the visible slots first.
        for (String serviceCode : availableTopServices_) {
            userTopServicesArray.add(new TopService(serviceCode, 1L));
        }

        userTopServices = "";

        // userTopServicesArray always holds at least nine entries here: every default code it
        // lacks was appended above, so get(0) to get(2) cannot run past the end.
        for (int i = 0; i < 3; i++) {
            final TopService topService = userTopServicesArray.get(i);
            // Codes missing from imagesMap or titlesMap get null here. Both maps must gain an
            // entry whenever a code is added to the defaults list.
            topService.setImage(imagesMap.get(topService.getServiceCode()));
            topService.setTitle(titlesMap.get(topService.getServiceCode()));

            // List index 0 fills slot 2, index 1 fills slot 3 and index 2 fills slot 4. Slot 1 is
            // kept for the QR scanner set up below.
            if (i == 0) {
                setupTopServiceView(topService,
                        linkTopService2, txtTopService2, imgTopService2);
                // Builds a ranked string for the three shown codes: the first slot gets 4, the
                // second 3, the third 2. With the default order this gives "MB2BPT 4", then
                // PARAMS_SEPARATOR, "ATS 3", PARAMS_SEPARATOR, "MPS 2".
                userTopServices = topService.getServiceCode() + " 4";
            } else if (i == 1) {
                setupTopServiceView(topService,
                        linkTopService3, txtTopService3, imgTopService3);
                userTopServices += Configs.PARAMS_SEPARATOR + topService.getServiceCode() + " 3";
            } else {
                setupTopServiceView(topService,
                        linkTopService4, txtTopService4, imgTopService4);
                userTopServices += Configs.PARAMS_SEPARATOR + topService.getServiceCode() + " 2";
            }
        }

        setupQrView();

    }

    /**
     * topService is captured by the click listener, so each slot opens the activity chosen for the
     * service shown in it.
     */
    private void setupTopServiceView(final TopService topService
            , RelativeLayout linkTopService, TextView txtTopService, ImageView imgTopService) {
        txtTopService.setText(topService.getTitle());
        imgTopService.setImageResource(topService.getImage());

        linkTopService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UserUtils.getServiceActivityToLoadForTopService(getActivity(), topService);
                startActivity(intent);
            }
        });
    }

    /**
     * Slot 1 always opens the QR scanner. getActivity() must be a HomeActivity or the cast throws.
     */
    private void setupQrView() {
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity)getActivity()).scanQrCode();
            }
        });
    }

    /**
     * The ActivationFragment statics are written before startActivity because the new screen reads
     * them on start. This path checks the customer product for the given number and marks the user
     * as not yet using the app.
     */
    private void activateProfileOnAccountCreation(String temp) {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.alreadyUsingApp = false;
        ActivationFragment.initiateCheckCustomerProduct = true;
        ActivationFragment.mobileNumberTemp = temp;
        Intent activationIntent = new Intent(getActivity(), ActivationActivity.class);
        startActivity(activationIntent);
    }

    private void handleOpenAccLink(int user_flag) {

        // Branch order matters: the verified and unverified flags are checked before the login
        // state, so a flagged user never reaches the open-account dialog or activation.
        if (user_flag == Configs.USER_HAS_VERIFIED_ACCOUNT_FLAG) {
            activateProfileOnAccountCreation(settings.getString("PS_USER_PHONE_NUMBER", ""));
        } else if (user_flag == Configs.USER_HAS_UNVERIFIED_ACCOUNT_FLAG) {
            // This local dialog shadows the resultDialog field. The button listener dismisses this
            // local instance, not the field.
            AlertDialog resultDialog = new AlertDialog.Builder(getActivity()).create();
            resultDialog.setTitle(Configs.OPEN_ACCOUNT_DIALOG_HEADER_2);
            resultDialog.setMessage(Html.fromHtml(Configs.OPEN_ACCOUNT_DIALOG_SUMMARY_2));
            resultDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {

                            resultDialog.dismiss();
                        }
                    });
            resultDialog.show();

        } else if (app.getUser_2().loggedInMk()) {
                showOpenAccDialog();
        } else {
            openActivationActivity();
        }

    }

    /**
     * The opposite flag set to activateProfileOnAccountCreation: the user is already using the
     * app, so the product check is skipped. The earlier request state is restored from preferences
     * and defaults to false.
     */
    private void openActivationActivity() {
        ActivationFragment.profileFetchedBySmsReceiver = false;
        ActivationFragment.forceChangePin = false;
        ActivationFragment.alreadyUsingApp = true;
        ActivationFragment.initiateCheckCustomerProduct = false;
        ActivationFragment.mobileNumberTemp = "";
        ActivationFragment.activationRequestAlreadySent
                = settings.getBoolean("PS_ACTIVATION_REQUEST_ALREADY_SENT", false);
        Intent activationIntent = new Intent(getActivity(), ActivationActivity.class);
        startActivity(activationIntent);
    }

    public void reloadApplication() {

        Intent intent = new Intent(getActivity(), LoadingActivity.class);
        getActivity().overridePendingTransition(0, 0);
        // CLEAR_TASK together with NEW_TASK drops the whole back stack, so LoadingActivity becomes
        // the only screen. NO_ANIMATION and overridePendingTransition(0, 0) suppress the
        // transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void buildProfileCard() {

        txtAccessMobileBanking.setTypeface(tf2);
        txtAccessAnalytics.setTypeface(tf);

        txtAccessMobileBanking.setLetterSpacing(0.1f);
        txtAccessAnalytics.setLetterSpacing(0.2f);

        // An empty URL leaves the layout's default image in place. Padding is cleared only when a
        // generated bitmap replaces it, so the bitmap fills the view.
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            Log.e(">>>", ">>>>>>>>>>>>>>here::::setting image :: ");
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(
                    app.getUser_2().getUserImageUrl(), profileImageWidth, profileImageHeight));
            imgProfile.setPadding(0, 0, 0, 0);
        }

        if (!app.getUser_2().getBackImageUrl().equals("")){
            backimg.setImageBitmap(Utils.generateProfileImageBitmap(
                    app.getUser_2().getBackImageUrl(), profileImageWidth,profileImageHeight));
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

                ((HomeActivity) getActivity())
                        .displayBankingActivity(0);
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).goToUserProfile();
            }
        });

        layoutProfile.setVisibility(View.GONE);

        // These four dialing codes show the label "TRANSACT". Every other code, including an empty
        // one, shows "MYKASH".
        if (app.getUser_2().getDialingCode().equals("250")
                || app.getUser_2().getDialingCode().equals("257")
                || app.getUser_2().getDialingCode().equals("255")
                || app.getUser_2().getDialingCode().equals("256")) {
            txtAccessMobileBanking.setText("TRANSACT");
        } else {
            txtAccessMobileBanking.setText("MYKASH");
        }

    }

    private void buildKCBStockCard() {

        txtSectionNameKCBCard.setTypeface(tfTitle);
        txtKCBStockName.setText(kcbStock.getStockCode());
        txtKCBStockValue.setText(kcbStock.getValue() + "");
        txtKCBStockName.setTypeface(tf2);
        txtKCBStockValue.setTypeface(tf2);
        txtKCBStockGain.setTypeface(tf2);

        double stockGain = kcbStock.getPercentageGain();

        // The sign of the gain picks the colour and icon. Zero makes the icon INVISIBLE rather
        // than GONE, so the row keeps its width.
        if (stockGain > 0) {
            txtKCBStockGain.setTextColor(getResources()
                    .getColor(R.color.stock_positive));
            imgKCBStockStats.setImageResource(R.drawable.stock_stats_positive);
        } else if (stockGain < 0) {
            txtKCBStockGain.setTextColor(getResources()
                    .getColor(R.color.stock_negative));
            imgKCBStockStats.setImageResource(R.drawable.stock_stats_negative);
        } else {
            txtKCBStockGain.setTextColor(getResources()
                    .getColor(R.color.theme_color_2));
            imgKCBStockStats.setVisibility(View.INVISIBLE);
        }

        // String.format without a Locale uses the device default, so the decimal mark may be a
        // comma. For example, 2.36 shows as "2.4%".
        txtKCBStockGain.setText(String.format("%.1f", stockGain) + "%");

        layoutKCBStockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    StockDetailsActivity.currentStock = kcbStock;
                    Intent intent = new Intent(getActivity(),
                            StockDetailsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }
        });
    }

    private void addStockItem(final int position) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated with attachToRoot false so layoutStocks supplies the layout params. The child
        // is attached only by the addView call at the end.
        View child = layoutInflater.inflate(
                R.layout.home_section_layout_stock_item, layoutStocks, false);

        TextView txtStockTitle = (TextView) child
                .findViewById(R.id.stock_title);
        TextView txtStockSummary = (TextView) child
                .findViewById(R.id.stock_summary);
        TextView txtStockValue = (TextView) child
                .findViewById(R.id.stock_value);
        TextView txtStockGain = (TextView) child.findViewById(R.id.stock_gain);
        ImageView imgStockStats = (ImageView) child
                .findViewById(R.id.stats_image);

        final Stock stockItem = lstStocks.get(position);

        txtStockTitle.setText(stockItem.getStockCode());
        txtStockValue.setText(stockItem.getValue() + "");
        // With a null name the summary keeps whatever text the layout defines.
        if (stockItem.getStockName() != null) {
            txtStockSummary.setText(stockItem.getStockName());

        }
        txtStockTitle.setTypeface(tf);
        txtStockSummary.setTypeface(tfThin);
        txtStockValue.setTypeface(tf);
        txtStockGain.setTypeface(tf);

        double stockGain;
        // displayStockPortfolio is static, so one setting switches every stock row between
        // portfolio gain and market gain.
        if (displayStockPortfolio) {
            // In portfolio mode the gain comes from the holding rather than the quote. For 100
            // shares costing 40 with value 45: cost 4000, value 4500, gain (4500 - 4000) / 4000 *
            // 100 = 12.5%. A zero cost divides a double by zero, giving Infinity (positive branch)
            // or NaN (fails both comparisons, neutral branch).
            double costPerAllShares = stockItem.getNumberShares()
                    * stockItem.getCostPerShare();
            double valuePerAllShares = stockItem.getNumberShares()
                    * stockItem.getValue();

            stockGain = (valuePerAllShares - costPerAllShares)
                    / (costPerAllShares) * 100.0;
        } else {
            stockGain = stockItem.getPercentageGain();
        }

        if (stockGain > 0) {
            txtStockGain.setTextColor(getResources().getColor(
                    R.color.stock_positive));
            imgStockStats.setImageResource(R.drawable.stock_stats_positive);
        } else if (stockGain < 0) {
            txtStockGain.setTextColor(getResources().getColor(
                    R.color.stock_negative));
            imgStockStats.setImageResource(R.drawable.stock_stats_negative);
        } else {
            txtStockGain.setTextColor(getResources().getColor(
                    R.color.stock_neutral));
            imgStockStats.setVisibility(View.INVISIBLE);
        }

        txtStockGain.setText(String.format("%.1f", stockGain) + "%");

        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the list again at click time instead of using stockItem. If the list
                    // has shrunk since, the IndexOutOfBoundsException is caught and only logged.
                    StockDetailsActivity.currentStock = lstStocks
                            .get(position);
                    Intent intent = new Intent(getActivity(), StockDetailsActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(">>>>>", ">>>>>>>>>>");
                }
            }
        });

        // Each call appends one row. Rows are not removed here, so callers own clearing
        // layoutStocks before rebuilding it.
        layoutStocks.addView(child);
    }

}
