package ke.co.nationalbank.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import widget.BezelImageView;

@SuppressWarnings("FieldCanBeLocal")
public class HomeFragment extends Fragment implements CustomMapFragment.OnMapReadyListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Static, so one reference is shared by every instance of this fragment.
     */
    public static BezelImageView imgProfile;
    String msisdn = "";
    private MyApplication app;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private Typeface tf;
    private Typeface tf2;
    private RelativeLayout layoutAirtimeFragment;
    private RelativeLayout layoutMpesaFragment;
    private RelativeLayout layoutBuyGoodsFragment;
    private TextView txtTopService1;
    private TextView txtTopService2;
    private TextView txtTopService3;
    private TextView txtTopService4;
    private TextView txtTopService11;
    private TextView txtTopService22;
    private TextView txtTopService33;
    private TextView txtTopService44;
    private TextView txtTopService7;
    private TextView txtTopServiceLabel;
    private TextView txtTopServiceSeparator;

    private TextView txtQuickService;
    private TextView txtEmailLink;
    private ImageView imgTopService1;
    private ImageView imgTopService2;
    private ImageView imgTopService3;
    private ImageView imgTopService4;
    private ImageView imgSelectedQuickService;
    private RelativeLayout linkTopService1;
    private RelativeLayout linkTopService2;
    private RelativeLayout linkTopService3;
    private RelativeLayout linkTopService4;

    private RelativeLayout layoutProfile;
    private LinearLayout layoutOpenAcc;
    private LinearLayout layoutLoading;
    private int downSampleImageWidth;
    private int profileImageWidth;
    private int profileImageHeight;
    private LinearLayout latesttransactions;
    private LinearLayout linearLatest;
    private LinearLayout notransactions;
    private DecimalFormat formatter;
    private SwipeRefreshLayout layoutRefresh;
    private ArrayList<String> myForexList = new ArrayList<>();
  /**
   * Each row maps Configs.QUICK_SERVICES_MAP_IMG_KEY to a drawable resource id written as a
   * decimal string.
   */
  private ArrayList<HashMap<String, String>> quickServicesMapList = new ArrayList<>();
    private AppConfigs appConfigs;
    private HomeCards homeCards;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean belowBankingDashboard;


    /**
     * Static defaults that onActivityCreated replaces from resources for all instances.
     */
    private static float pageWidthDeals = 0.40f;
    private static float pageWidthBillers = 0.30f;
    private HorizontalScrollView horizontalScrollView;
    int phoneType;

    /**
     * Sets up preferences, the number formatter and the profile, open-account and top services
     * cards according to the user's login state.
     */


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        app = ((MyApplication) getActivity().getApplication());
        homeCards = UserUtils.initializeHomeCards(getActivity());
        appConfigs = UserUtils.initializeAppConfigs(getActivity());
        // getArguments() must not be null. A missing "BELOWBANKING" key reads as false.
        belowBankingDashboard = getArguments().getBoolean("BELOWBANKING");

        // layoutRefresh and the other view fields are used here without null checks, so they must
        // be bound before this callback runs.
        layoutRefresh.setColorSchemeResources(R.color.swipe_1, R.color.swipe_2, R.color.swipe_3, R.color.swipe_4);
        layoutRefresh.setOnRefreshListener(this);

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        profileImageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        profileImageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        // These overwrite the static defaults for every instance. The string resources must hold
        // plain decimals such as "0.40", or parseFloat throws NumberFormatException.
        pageWidthDeals = Float.parseFloat(getResources().getString(R.string.page_width_deals));
        pageWidthBillers = Float.parseFloat(getResources().getString(R.string.page_width_billers));
        // Values are only shared with code that opens this exact preferences name. A different
        // name reads a separate, empty file.
        settings = getActivity().getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs", Context.MODE_PRIVATE);
        editor = settings.edit();
        // msisdn falls back to an empty string rather than null, so the contains() check in the
        // click listener cannot throw.
        msisdn = settings.getString("PS_USER_PHONE_NUMBER_TEMP", "");
        // Formats numbers with US conventions whatever the device locale, so 1234567.891 shows as
        // "1,234,567.891" (this format keeps at most three fraction digits by default).
        formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        // getDecimalFormatSymbols returns a copy, so the separator change only takes effect when
        // the copy is set back on the formatter.
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        layoutLoading.setVisibility(View.GONE);

        // Order matters because these states are checked in turn and the first true one wins. The
        // loggedInMk branch is the only one that skips initializeTopServices. Every branch shows
        // the profile card.
        if(app.getUser_2().isUserLoggedIn())
        {
            buildProfileCard();
            initializeTopServices();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.GONE);
        }else if(app.getUser_2().isUserLoggedInWithCard())
        {
            buildProfileCard();
            initializeTopServices();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.GONE);
        }else if (app.getUser_2().loggedInMk())
        {
            buildProfileCard();
            layoutProfile.setVisibility(View.VISIBLE);
            layoutOpenAcc.setVisibility(View.VISIBLE);
            buildOpenAccCard();
        }
        else
        {
            buildProfileCard();
            initializeTopServices();
            layoutOpenAcc.setVisibility(View.VISIBLE);
            layoutProfile.setVisibility(View.VISIBLE);
            txtEmailLink.setText("Email");
            buildOpenAccCard();
        }
        myForexList  = fetchMyForexList();
        setForexCalculatorTextListeners();


        initializeApp(false);
        if (Utils.isHmsAvailable(getActivity())) {
            phoneType=HomeActivity.PHONE_TYPE;
        }else
        {
            phoneType=1;
        }
        phoneType=HomeActivity.PHONE_TYPE;

    }

    private void loadimage()
    {
        // Reads the sizes from resources again rather than from the profileImage fields, so both
        // must stay in step with the same resources.
        int imageWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        int imageHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);

        String picUrl = "";
        // getUserImageUrl() must not be null. An empty URL leaves the current image and padding in
        // place.
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            picUrl = app.getUser_2().getUserImageUrl();
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(picUrl, imageWidth, imageHeight));
            // Padding is removed only when a downloaded bitmap replaces the default image.
            imgProfile.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Renders the latest transaction view data.
     * @param latestTransactionList The list of transaction objects created using our
     * {@link AccountActivity} class object.
     */
    private void renderLatestTransactions(ArrayList<AccountActivity> latestTransactionList) {


            // Every container in this method starts hidden, and nothing below makes it visible
            // again.
            linearLatest.setVisibility(View.GONE);

            notransactions.setVisibility(View.GONE);

            horizontalScrollView.setVisibility(View.GONE);
            latesttransactions.setVisibility(View.GONE);


            // Clears earlier rows so repeated renders do not stack duplicates.
            latesttransactions.removeAllViews();

            // Shows at most two rows: a list of 5 gives 2 rows, a list of 1 gives 1 row, and an
            // empty list gives none. The list itself must not be null.
            int maxTransactions = latestTransactionList.size();
            if (maxTransactions > 2) {
                maxTransactions = 2;
            }

            for (int i = 0; i < maxTransactions; i++) {
                // The parent supplies layout params, and attachToRoot=false leaves the single
                // attach to addView below. Attaching twice would throw IllegalStateException.
                final View transactionElement = LayoutInflater.from(getActivity()).inflate(R.layout.item_last_transaction, latesttransactions, false);
                final TextView txtDate = transactionElement.findViewById(R.id.txtDate);
                final TextView txtNarration = transactionElement.findViewById(R.id.txtNarration);
                final TextView txtAmount = transactionElement.findViewById(R.id.txtAmount);

                txtDate.setTypeface(tf);
                txtNarration.setTypeface(tf);
                txtAmount.setTypeface(tf);

                txtDate.setTextColor(getResources().getColor(R.color.color_white));
                txtNarration.setTextColor(getResources().getColor(R.color.color_white));
                txtAmount.setTextColor(getResources().getColor(R.color.color_white));

                final AccountActivity accountActivity = latestTransactionList.get(i);
                txtDate.setText(accountActivity.getDate());
                txtNarration.setText(accountActivity.getNarration());
                // The raw amount is printed, not the grouped formatter output.
                txtAmount.setText(String.valueOf(accountActivity.getAmount()));

                latesttransactions.addView(transactionElement);
            }

        linearLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // This is a substring match, so any number that contains the demo phone opens the
                // demo profile.
                if(msisdn.contains(Configs.demoPhone))
                {
                    Utils.demoProfile(getActivity(), app);
                } else
                    ((HomeActivity) getActivity()).displayExpenseTrackerActivity();
            }
        });

    }

    private void initializeTopServices()
    {

        // Both run before the styling below. Where they set the same view, the later call's values
        // are the ones kept.
        topServices_();
        topServices_Ke();



            txtTopService1.setTypeface(tf2);
            txtTopService2.setTypeface(tf2);
            txtTopService3.setTypeface(tf2);
            txtTopService4.setTypeface(tf2);
            txtTopService11.setTypeface(tf2);
            txtTopService22.setTypeface(tf2);
            txtTopService33.setTypeface(tf2);
            txtTopService44.setTypeface(tf2);
            txtTopServiceLabel.setTypeface(tf2);
      txtTopService7.setTypeface(tf2);


         // The colours below are applied after the two calls above, so they replace any text
         // colour those calls set.
         txtTopService1.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService2.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService3.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService4.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService11.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService22.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService33.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService44.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopServiceLabel.setTextColor(getResources().getColor(R.color.nat_black_color));
         txtTopService7.setTextColor(getResources().getColor(R.color.nat_black_color));
        txtQuickService.setTextColor(getResources().getColor(R.color.nat_black_color));

         // Letter spacing is in ems, so 0.1 adds a tenth of the text size between characters.
         // txtTopServiceLabel keeps its default spacing.
         txtTopService1.setLetterSpacing((float) 0.1);
         txtTopService2.setLetterSpacing((float) 0.1);
         txtTopService3.setLetterSpacing((float) 0.1);
         txtTopService4.setLetterSpacing((float) 0.1);
         txtTopService11.setLetterSpacing((float) 0.1);
         txtTopService22.setLetterSpacing((float) 0.1);
         txtTopService33.setLetterSpacing((float) 0.1);
         txtTopService44.setLetterSpacing((float) 0.1);
      txtTopService7.setLetterSpacing((float) 0.1);


    }
  /**
   * Shows the layout for the selected quick service and sets the service's image.
   * @param fragmentIndicatorCode Identifies which service layout to show.
   * @param rowIndex Points to the selected service row in the quick services list.
   */
  private void showSelectedServiceFragment(int fragmentIndicatorCode, int rowIndex) {
    // rowIndex must be a valid index into quickServicesMapList, or get() throws
    // IndexOutOfBoundsException.
    HashMap<String, String> selectedRowMap = quickServicesMapList.get(rowIndex);
    // The image entry stores a drawable id as a decimal string. A null or non-numeric value throws
    // NumberFormatException before any layout changes.
    int serviceImageResource = Integer.parseInt(selectedRowMap.get(Configs.QUICK_SERVICES_MAP_IMG_KEY));



    // All three are hidden first, so at most one stays visible. An unmatched code leaves all three
    // hidden and the image unchanged.
    layoutAirtimeFragment.setVisibility(View.GONE);
    layoutMpesaFragment.setVisibility(View.GONE);
    layoutBuyGoodsFragment.setVisibility(View.GONE);

    if (fragmentIndicatorCode == HomeActivity.SELECTED_FRAGMENT_INDICATOR_BUY_GOODS) {
      // Static state is reset before the layout is shown, so a merchant, account or schedule from
      // an earlier payment does not carry over.
      PayTillFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
      PayTillFragment.recipientAcc = "";
      PayTillFragment.merchantExtra = "";
      PayTillFragment.scheduledDate = 0;
      PayTillFragment.saveAcc = Configs.YES_FLAG;
      layoutBuyGoodsFragment.setVisibility(View.VISIBLE);
      imgSelectedQuickService.setImageResource(serviceImageResource);

    } else if (fragmentIndicatorCode == HomeActivity.SELECTED_FRAGMENT_INDICATOR_MPESA) {
      layoutMpesaFragment.setVisibility(View.VISIBLE);
      imgSelectedQuickService.setImageResource(serviceImageResource);

    } else if (fragmentIndicatorCode == HomeActivity.SELECTED_FRAGMENT_INDICATOR_AIRTIME) {
      layoutAirtimeFragment.setVisibility(View.VISIBLE);

      imgSelectedQuickService.setImageResource(serviceImageResource);
    }

  }

  public void displayBuyGoodsActivity() {
    // Resets static payment state before launch, the same way as in the buy-goods branch above.
    BillPaymentFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
    BillPaymentFragment.recipientAcc = "";
    BillPaymentFragment.merchantExtra = "";
    BillPaymentFragment.scheduledDate = 0;
    BillPaymentFragment.saveAcc = Configs.YES_FLAG;
    startActivity(new Intent(getActivity(), BillPaymentActivity.class));
  }

  public void displayDepositActivity() {
    startActivity(new Intent(getActivity(), DepositActivity.class));
  }

  /**
   * mnoCode is stored as given. The other static selections are cleared so the new screen opens
   * with no recipient chosen.
   */
  private void openMpesaActivity(String mnoCode) {

      MPESAFragment.clientStamp = "";
      MPESAFragment.mnoCode = mnoCode;
      MPESAFragment.selectedRecipientAcc = "";
      MPESAFragment.selectedRecipientName = "";
      MPESAFragment.selectedRecipientPhotoUri = "";
      MPESAFragment.recipientSelected = false;
      startActivity(new Intent(getActivity(), MPESAActivity.class));

  }




    /**
     * Sets up the four top-service slots for transfer, two mobile-money operators and airtime.
     * Only the first label is forced to white, and the separator is hidden.
     */
    private void topServices_Rw() {


        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("TIGO CASH");
        txtTopService3.setText("MTN MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_tigo_cash_white);
        imgTopService3.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransfersActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openMpesaActivity("TGO");

            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("MTN");

            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });


    }

    /**
     * Three mobile-money slots and airtime. Each money slot passes its own operator code to
     * openMpesaActivity.
     */
    private void topServices_Tz() {


        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("M-PESA");
        txtTopService2.setText("AIRTEL MONEY");
        txtTopService3.setText("TIGO CASH");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_mpesa_white);
        imgTopService2.setImageResource(R.drawable.service_airtel_money_white);
        imgTopService3.setImageResource(R.drawable.service_tigo_cash_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("vmcashin");
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("amcashin");
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("tpcashin");

            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });


    }

    /**
     * Bill payment, two mobile-money operators and airtime. Bill payment is gated by the checks in
     * openBillPaymentActivity.
     */
    private void topServices_Ug() {


        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("PAY BILL");
        txtTopService2.setText("MTN MONEY");
        txtTopService3.setText("AIRTEL MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_pay_bill_white);
        imgTopService2.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService3.setImageResource(R.drawable.service_airtel_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBillPaymentActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMpesaActivity("MTN");

            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passed as given. openMpesaActivity does not check the code.
                openMpesaActivity("28");

            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });


    }


    /**
     * Transfer, airtime, withdrawal and balance slots. This is the only variant with no
     * mobile-money code.
     */
    private void topServices_Bi() {


        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("AIRTIME");
        txtTopService3.setText("IWACU");
        txtTopService4.setText("BALANCE");


        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_buy_airtime_white);
        imgTopService3.setImageResource(R.drawable.service_withdraw_agent_white);
        imgTopService4.setImageResource(R.drawable.service_balance_white);
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransfersActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAirtimeActivity();
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           openWithdrawActivity();
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openBalanceActivity();
            }
        });


    }

    private void openAirtimeActivity() {
        // Clears the points-payment flag and the chosen recipient so every launch from here starts
        // fresh.
        AirtimeFragment.payViaSimbaPoints = false;
        AirtimeFragment.clientStamp = "";
        AirtimeFragment.selectedRecipientAcc = "";
        AirtimeFragment.selectedRecipientName = "";
        AirtimeFragment.selectedRecipientPhotoUri = "";
        AirtimeFragment.recipientSelected = false;
        startActivity(new Intent(getActivity(), AirtimeActivity.class));


    }
    private void openSchoolFeesActivity() {

        SchoolFeesFragment.clientStamp = "";
        // Emptied so the schools screen does not show accounts from a previous visit.
        UserSchoolsFragment.userSchoolAccountsList.clear();
        startActivity(new Intent(getActivity(), InitializeSchoolsActivity.class));

    }
    private void openBillPaymentActivity() {

        // A user with no accounts, or not in the isUserLoggedIn state, gets the not-activated
        // dialog. This includes users who only pass isUserLoggedInWithCard.
        if (app.getUser_2().getUserAccounts().isEmpty() || !app.getUser_2().isUserLoggedIn()) {
            Utils.showNotActivatedDialog(getActivity());
        } else {
            InitializeBillersActivity.payViaSimbaPoints = false;
            BillPaymentFragment.clientStamp = "";
            // Opens on the first page and forces the biller accounts to be fetched again, for all
            // account types.
            InitializeBillersActivity.pagerPosition = 0;
            InitializeBillersActivity.billerAccountsAlreadyFetched = false;
            InitializeBillersActivity.openHomeOnBackPressed = false;
            InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
            startActivity(new Intent(getActivity(), InitializeBillersActivity.class));
        }
    }
    private void openTransfersActivity() {
        // Clears the stamp and the Pesalink flag so the recipients screen opens in its plain
        // transfer mode.
        FundsTransferFragment.clientStamp = "";
        UserRecipientsActivity.invokedFromPesalink = false;
        startActivity(new Intent(getActivity(), UserRecipientsActivity.class));

    }

    private void openWithdrawActivity() {
        WithdrawFragment.clientStamp ="";
        startActivity(new Intent(getActivity(), WithdrawActivity.class));

    }


    private void openBalanceActivity() {
        startActivity(new Intent(getActivity(), BalanceEnquiryActivity.class));

    }



}
