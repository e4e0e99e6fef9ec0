package ke.co.nationalbank.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragmentTwo extends Fragment implements CustomMapFragment.OnMapReadyListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RelativeLayout linkTopService1;
    private RelativeLayout linkTopService2;
    private RelativeLayout linkTopService3;
    private RelativeLayout linkTopService4;
    private RelativeLayout layoutAirtimeFragment;
    private RelativeLayout layoutMpesaFragment;
    private RelativeLayout layoutBuyGoodsFragment;
    private TextView txtTopServiceLabel;
    private TextView txtTopService1;
    private TextView txtTopService2;
    private TextView txtTopService3;
    private TextView txtTopService4;
    private ImageView imgTopService1;
    private ImageView imgTopService2;
    private ImageView imgTopService3;
    private ImageView imgTopService4;
    private ImageView imgSelectedQuickService;
    private TextView txtQuickService;
    private LinearLayout latesttransactions;
    private LinearLayout popularBills;
    private TextView addBill,addBilltxt;
    private TextView txtTopService11;
    private TextView txtTopService22;
    private TextView txtTopService33;
    private TextView txtTopService44;
    private TextView txtTopServiceSeparator;
    private ImageView imgTopService22;
    private ImageView imgTopService33;
    private ImageView imgTopService44;
    private AlertDialog resultDialog;

    private MyApplication app;
    private Typeface tf;
    private Typeface tf2;
    private Typeface tfThin;

    private ArrayList<HashMap<String, String>> quickServicesMapList = new ArrayList<>();

    /**
     * This is a static field shared by every instance of this fragment. loadimage dereferences it,
     * so it must be assigned before loadimage runs.
     */
    public static BezelImageView imgProfile;

    /**
     * Same steps as openBillPaymentActivity. The InitializeBillersActivity fields are static, so
     * they keep values from any earlier launch until they are reset here.
     */
    private void openBillersActivity(){
        // Both conditions must hold: the user needs at least one account and an active login.
        // Otherwise the not-activated dialog is shown and nothing is started.
        if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
            InitializeBillersActivity.payViaSimbaPoints = false;
            BillPaymentFragment.clientStamp = "";

            //set the pager initial position to 0
            InitializeBillersActivity.pagerPosition = 0;

            //set billers initialized indicator to false
            InitializeBillersActivity.billerAccountsAlreadyFetched = false;

            //static switcher deciding where to go when back is pressed
            InitializeBillersActivity.openHomeOnBackPressed = false;

            //set fetch user accounts request type
           InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

            // All static fields above are assigned before the activity is started.
            Intent startIntent = new Intent(getActivity(), InitializeBillersActivity.class);
            startActivity(startIntent);
        } else {
            //user has no accounts or is not logged in
            Utils.showNotActivatedDialog(getActivity());
        }
    }

    /**
     * The profile image is replaced only when the user image URL is non-empty; otherwise the view
     * keeps its current image and padding. A null URL would throw here, because equals is called
     * on it.
     */
    private void loadimage() {
        int downSampleImgWidth = getResources().getInteger(R.integer.down_sample_profile_image_width);
        int downSampleImgHeight = getResources().getInteger(R.integer.down_sample_profile_image_height);
        //load profile image
        if (!app.getUser_2().getUserImageUrl().equals("")) {
            imgProfile.setImageBitmap(Utils.generateProfileImageBitmap(app.getUser_2().getUserImageUrl(), downSampleImgWidth, downSampleImgHeight));
            // Padding is removed only once a real bitmap is set, so it fills the bezel frame.
            imgProfile.setPadding(0, 0, 0, 0);
        }
    }

    private void initializePopularBills() {
        ArrayList<Merchant> merchantList = new ArrayList<>();
        Merchant merchant1 = new Merchant(1L, "KOCMERCHANT1", "KPLC", "http://merchants.example/img/kplc.jpg ", "KPLC", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        Merchant merchant2 = new Merchant(1L, "KOCMERCHANT2", "DSTV", " http://merchants.example/img/dstv.jpg ", "DSTV", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        Merchant merchant3 = new Merchant(1L, "KOCMERCHANT3", "GOTV", "http://merchants.example/img/gotv.jpg ", "GOTV", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        Merchant merchant4 = new Merchant(1L, "KOCMERCHANT4", "ZUKU", "http://merchants.example/img/zuku.jpg ", "ZUKU", Merchant.MERCHANT_ACCOUNT_LABEL_MPESA_PAY_BILL, 11, Merchant.BILLER_ACC_ENTRY_TYPE_TEXT, 0, Merchant.MERCHANT_HAS_PRESENTMENT_YES);
        merchantList.add(merchant1);
        merchantList.add(merchant2);
        merchantList.add(merchant3);
        merchantList.add(merchant4);

        //show popular bills layout
        popularBills.setVisibility(View.VISIBLE);

        //draw and attach a list item for each merchant
        for(final Merchant merchant : merchantList){
            // The parent is passed so the item's layout params resolve, but with attachToRoot
            // false. The explicit addView below then attaches it exactly once.
            final View itemView= LayoutInflater.from(getActivity()).inflate(R.layout.item_latest_transaction, latesttransactions, false);
            final BezelImageView imgPopularBill = (BezelImageView) itemView.findViewById(R.id.img);
            final TextView txtPopularBill = (TextView) itemView.findViewById(R.id.title);

            //download merchant image
            Picasso.get().load(merchant.getMerchantImageUrl()).into(imgPopularBill);

            //set other text view stuff
            txtPopularBill.setTypeface(tf2);
            txtPopularBill.setText(merchant.getMerchantName());
            txtPopularBill.setTextColor(getResources().getColor(R.color.color_white));
            // Rows are appended to latesttransactions and never cleared here, so calling this
            // method again adds another four rows.
            latesttransactions.addView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Merchants flagged with presentment go through showEnterBillerAccountDialog
                    // first; all others go straight to payBill.
                    if(merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES){
                        showEnterBillerAccountDialog(merchant);
                    }else{
                        payBill(merchant);
                    }
                }
            });
            // The image gets the same handler, so a tap on the picture behaves like a tap on the
            // row.
            imgPopularBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(merchant.getHasPresentment() == Merchant.MERCHANT_HAS_PRESENTMENT_YES){
                        showEnterBillerAccountDialog(merchant);
                    }else{
                        payBill(merchant);
                    }
                }
            });
        } //end for loop
    }

    private void initializeTopServices(){
        // topServices_ fills texts and icons first. The colors and typefaces below are applied
        // afterwards, so they take precedence over any set there.
        topServices_();
        //assign typeface
        addBill.setTypeface(tf);
        addBilltxt.setTypeface(tf);
        txtTopService1.setTypeface(tfThin);
        txtTopService2.setTypeface(tfThin);
        txtTopService3.setTypeface(tfThin);
        txtTopService4.setTypeface(tfThin);
        txtTopService11.setTypeface(tfThin);
        txtTopService22.setTypeface(tfThin);
        txtTopService33.setTypeface(tfThin);
        txtTopService44.setTypeface(tfThin);
        txtTopServiceLabel.setTypeface(tf);

        //set the text color
        txtTopService1.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService2.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService3.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService4.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService11.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService22.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService33.setTextColor(getResources().getColor(R.color.color_white));
        txtTopService44.setTextColor(getResources().getColor(R.color.color_white));
        txtTopServiceLabel.setTextColor(getResources().getColor(R.color.color_white));
        txtQuickService.setTextColor(getResources().getColor(R.color.color_white));

        // Letter spacing is in ems: 0.1f on 14sp text adds 1.4sp between characters.
        txtTopService1.setLetterSpacing(0.1f);
        txtTopService2.setLetterSpacing(0.1f);
        txtTopService3.setLetterSpacing(0.1f);
        txtTopService4.setLetterSpacing(0.1f);
        txtTopService11.setLetterSpacing(0.1f);
        txtTopService22.setLetterSpacing(0.1f);
        txtTopService33.setLetterSpacing(0.1f);
        txtTopService44.setLetterSpacing(0.1f);

        //set image view colors
        imgTopService1.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService2.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService3.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService4.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService22.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService33.setColorFilter(getResources().getColor(R.color.color_white));
        imgTopService44.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Throws NumberFormatException if the stored image value is not an integer string, and
     * IndexOutOfBoundsException if indexOfSelectedService is outside quickServicesMapList. All
     * three layouts are hidden first, so an unknown indicator leaves none visible and the quick
     * service image unchanged.
     */
    private void showSelectedServiceFragment(int selectedFragmentIndicator, int indexOfSelectedService){
        //get selected service's image from the related map
        int selectedServiceImg = Integer.parseInt(quickServicesMapList.get(indexOfSelectedService).get(Configs.QUICK_SERVICES_MAP_IMG_KEY));

        layoutAirtimeFragment.setVisibility(View.GONE);
        layoutMpesaFragment.setVisibility(View.GONE);
        layoutBuyGoodsFragment.setVisibility(View.GONE);

        if(selectedFragmentIndicator == HomeActivity.SELECTED_FRAGMENT_INDICATOR_BUY_GOODS){
            //reset static fields of PayTillFragment
            PayTillFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
            PayTillFragment.recipientAcc = "";
            PayTillFragment.merchantExtra = "";
            PayTillFragment.scheduledDate = 0;
            PayTillFragment.saveAcc = Configs.YES_FLAG;

            layoutBuyGoodsFragment.setVisibility(View.VISIBLE);
            imgSelectedQuickService.setImageResource(selectedServiceImg);
        }else if(selectedFragmentIndicator == HomeActivity.SELECTED_FRAGMENT_INDICATOR_MPESA){
            layoutMpesaFragment.setVisibility(View.VISIBLE);
            imgSelectedQuickService.setImageResource(selectedServiceImg);
        }else if(selectedFragmentIndicator == HomeActivity.SELECTED_FRAGMENT_INDICATOR_AIRTIME){
            layoutAirtimeFragment.setVisibility(View.VISIBLE);
            imgSelectedQuickService.setImageResource(selectedServiceImg);
        }
    }


    /**
     * Resets the static BillPaymentFragment fields to a fresh pay till merchant before opening
     * BillPaymentActivity, so earlier entries are not carried over.
     */
    public void displayBuyGoodsActivity(){
        //reset static fields of BillPaymentFragment
        BillPaymentFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
        BillPaymentFragment.recipientAcc = "";
        BillPaymentFragment.merchantExtra = "";
        BillPaymentFragment.scheduledDate = 0;
        BillPaymentFragment.saveAcc = Configs.YES_FLAG;

        Intent billIntent = new Intent(getActivity(), BillPaymentActivity.class);
        startActivity(billIntent);
    }

    /**
     * mocCde is stored unchanged as MPESAFragment.mnoCode. Each top services variant passes its
     * own code, and the recipient fields are cleared so no earlier selection carries over.
     */
    private void openMpesaActivity(String mocCde) {
        //clear all static entries of the fragment
        MPESAFragment.clientStamp = "";
        MPESAFragment.mnoCode = mocCde;
        MPESAFragment.selectedRecipientAcc = "";
        MPESAFragment.selectedRecipientName = "";
        MPESAFragment.selectedRecipientPhotoUri = "";
        MPESAFragment.recipientSelected = false;

        Intent mpesaIntent = new Intent(getActivity(), MPESAActivity.class);
        startActivity(mpesaIntent);
    }

    /**
     * Clears the static recipient and stamp fields before opening AirtimeActivity, so the screen
     * starts with no recipient selected.
     */
    private void openAirtimeActivity() {
        //clear all static entries of the fragment
        AirtimeFragment.payViaSimbaPoints = false;
        AirtimeFragment.clientStamp = "";
        AirtimeFragment.selectedRecipientAcc = "";
        AirtimeFragment.selectedRecipientName = "";
        AirtimeFragment.selectedRecipientPhotoUri = "";
        AirtimeFragment.recipientSelected = false;

        Intent airtimeIntent = new Intent(getActivity(), AirtimeActivity.class);
        startActivity(airtimeIntent);
    }

    /**
     * Clears the transfer stamp and marks the recipients screen as not opened from pesalink.
     */
    private void openTransfersActivity() {
        //clear static entries used by transfers
        FundsTransferFragment.clientStamp = "";
        UserRecipientsActivity.invokedFromPesalink = false;

        Intent pesaLinkIntent = new Intent(getActivity(), UserRecipientsActivity.class);
        startActivity(pesaLinkIntent);
    }

    private void openBillPaymentActivity(){
        // Both conditions must hold: the user needs at least one account and an active login.
        // Otherwise the not-activated dialog is shown and nothing is started.
        if (!app.getUser_2().getUserAccounts().isEmpty() && app.getUser_2().isUserLoggedIn()) {
            InitializeBillersActivity.payViaSimbaPoints = false;
            BillPaymentFragment.clientStamp = "";

            //set the pager initial position to 0
            InitializeBillersActivity.pagerPosition = 0;

            //set billers initialized indicator to false
            InitializeBillersActivity.billerAccountsAlreadyFetched = false;

            //static switcher deciding where to go when back is pressed
            InitializeBillersActivity.openHomeOnBackPressed = false;

            //set fetch user accounts request type
            InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

            // All static fields above are assigned before the activity is started.
            Intent startIntent = new Intent(getActivity(), InitializeBillersActivity.class);
            startActivity(startIntent);
        } else {
            //user has no accounts or is not logged in
            Utils.showNotActivatedDialog(getActivity());
        }
    }

    /**
     * Clears the withdraw stamp so the screen starts fresh.
     */
    private void openWithdrawActivity() {
        //clear all static entries of the fragment
        WithdrawFragment.clientStamp = "";

        Intent withdrawIntent = new Intent(getActivity(), WithdrawActivity.class);
        startActivity(withdrawIntent);
    }

    private void openBalanceActivity(){
        Intent balanceEnq = new Intent(getActivity(), BalanceEnquiryActivity.class);
        startActivity(balanceEnq);
    }

    /**
     * Each top services variant sets the label, hides the separator and fills all four slots.
     * setOnClickListener replaces any earlier listener, so the last variant called decides where
     * each slot leads.
     */
    private void topServices_Rw() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("TIGO CASH");
        txtTopService3.setText("MTN MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_tigo_cash_white);
        imgTopService3.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);

        //attach services links
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTransfersActivity();
            }
        });

        // The code string passed here goes unchanged to openMpesaActivity.
        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("TGO");
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("MTN");
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });
    }

    /**
     * Slot 1 opens bill payment, which only starts when the user has accounts and is logged in.
     */
    private void topServices_Ug() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
        txtTopService1.setText("PAY BILL");
        txtTopService2.setText("MTN MONEY");
        txtTopService3.setText("AIRTEL MONEY");
        txtTopService4.setText("AIRTIME");
        imgTopService1.setImageResource(R.drawable.service_pay_bill_white);
        imgTopService2.setImageResource(R.drawable.service_mtn_money_white);
        imgTopService3.setImageResource(R.drawable.service_airtel_money_white);
        imgTopService4.setImageResource(R.drawable.service_buy_airtime_white);

        //attach services links
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBillPaymentActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("MTN");
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code string passed here goes unchanged to openMpesaActivity.
                openMpesaActivity("28");
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });
    }

    /**
     * All of the first three slots open the same activity, each with a different code.
     */
    private void topServices_Tz() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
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
            public void onClick(View view) {
                openMpesaActivity("vmcashin");
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("amcashin");
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMpesaActivity("tpcashin");
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });
    }

    /**
     * This variant opens withdraw and balance screens instead of MPESAActivity.
     */
    private void topServices_Bi() {
        txtTopService1.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        txtTopServiceSeparator.setVisibility(View.GONE);
        txtTopServiceLabel.setText("TOP SERVICES");
        //set each service text
        txtTopService1.setText("TRANSFER");
        txtTopService2.setText("AIRTIME");
        txtTopService3.setText("IWACU");
        txtTopService4.setText("BALANCE");

        imgTopService1.setImageResource(R.drawable.service_ift_white);
        imgTopService2.setImageResource(R.drawable.service_buy_airtime_white);
        imgTopService3.setImageResource(R.drawable.service_withdraw_agent_white);
        imgTopService4.setImageResource(R.drawable.service_balance_white);

        //attach services links
        linkTopService1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTransfersActivity();
            }
        });

        linkTopService2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAirtimeActivity();
            }
        });

        linkTopService3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWithdrawActivity();
            }
        });

        linkTopService4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBalanceActivity();
            }
        });
    }

    /**
     * Builds a one-off dialog from the register layout with the terms checkbox hidden.
     * resultDialog is overwritten on each call, so only the latest dialog is reachable from the
     * field.
     */
    private void showComingsoonDialog(String title){
        // The dialog takes the Holo light no-action-bar dialog theme through this wrapper.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        final LayoutInflater inflater = getLayoutInflater();
        // No parent is passed because the dialog supplies its own container once setView is
        // called.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_view_register, null);
        TextView title_ = (TextView) dialogView.findViewById(R.id.title);
        TextView summary = (TextView) dialogView.findViewById(R.id.summary);
        TextView ok = (TextView) dialogView.findViewById(R.id.action_ok);
        TextView cancel = (TextView) dialogView.findViewById(R.id.action_cancel);
        CheckBox cbx = (CheckBox) dialogView.findViewById(R.id.checkbox_terms);

        cbx.setVisibility(View.GONE);

        summary.setText(MyApplication.getStyledTextFromHtml("Service coming soon"));
        title_.setText(title);
        ok.setText("OK");
        cancel.setText("CANCEL");

        title_.setTypeface(tf2);
        summary.setTypeface(tf);
        ok.setTypeface(tf2);
        cancel.setTypeface(tf2);
        cbx.setTypeface(tf);
        summary.setLineSpacing(0, 1.3f);

        builder.setView(dialogView);
        resultDialog = builder.create();
        // The window exists once create has returned, so its attributes can be changed before
        // show.
        Window window = resultDialog.getWindow();
        WindowManager.LayoutParams wlp = resultDialog.getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog closes on back press or an outside touch, as well as through either button.
        resultDialog.setCancelable(true);
        resultDialog.setCanceledOnTouchOutside(true);

        // OK and CANCEL both only dismiss; neither triggers any other action.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
        resultDialog.show();
    }

}
