/*
 * Builds one page of a service menu as a grid of up to twelve tappable tiles, each made of an
 * icon, a label and a clickable container. The create factory stores a service category ID in the
 * fragment's arguments. onCreate loads three typefaces, onCreateView inflates the layout and binds
 * every view to a field, and onActivityCreated reads the category, styles the labels and fills the
 * tiles. Filling runs one setOptions_ method, chosen from the user's dialing code or, if no code
 * matches, from the category. That method sets each used tile's icon, text and click listener,
 * then makes those tiles and their separator rows visible. Each click writes static fields on
 * destination classes and then starts an activity with a plain Intent that carries no extras.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Every view field is assigned in onCreateView and read only later, in onActivityCreated, the
 * setOptions_ methods and click handlers. Any new code that touches these fields must also run
 * after view creation, or it will find them null.
 */
public class ServicesFragment extends Fragment {

    /**
     * Compile-time constant. Because it is false, the check in onResume always passes.
     */
    private static final boolean DEBUG = false;

    /**
     * Tile icons. Tile N uses imgOptionN, txtOptionN and layoutOptionN together, so all three
     * field groups are numbered in step and must stay that way.
     */
    private ImageView imgOption1, imgOption2, imgOption3, imgOption4, imgOption5, imgOption6, imgOption7, imgOption8, imgOption9, imgOption10, imgOption11, imgOption12;
    /**
     * Tile labels. setTextViewOptions applies the custom typeface and letter spacing to labels 1
     * through 10 only.
     */
    private TextView txtOption1, txtOption2, txtOption3, txtOption4, txtOption5, txtOption6, txtOption7, txtOption8, txtOption9, txtOption10, txtOption11, txtOption12;
    /**
     * Clickable tile containers. Each setOptions_ method attaches its click listener here rather
     * than on the icon or label, and switches visibility here as well.
     */
    private LinearLayout layoutOption1, layoutOption2, layoutOption3, layoutOption4, layoutOption5, layoutOption6, layoutOption7, layoutOption8, layoutOption9, layoutOption10, layoutOption11, layoutOption12;
    /**
     * Separator rows between tile rows. Each menu turns on a leading run of them, starting from
     * row 1, and never skips a row.
     */
    private LinearLayout layoutSeparatorRow1, layoutSeparatorRow2, layoutSeparatorRow3, layoutSeparatorRow4, layoutSeparatorRow5;
    private LinearLayout layoutFirstRow;
    /**
     * Category read from the arguments in onActivityCreated. It is 0 until then, and
     * initializeOptions must not run before it is set.
     */
    private int serviceCategoryID;
    /**
     * Application object, cast to MyApplication. It supplies the user whose dialing code picks the
     * menu, and in the Burundi statement tile it also supplies the default account. It is set in
     * onActivityCreated and set again in onResume if it is null.
     */
    private MyApplication app;
    /**
     * Typefaces loaded from assets in onCreate. setTextViewOptions applies tf, the light face, to
     * the labels.
     */
    private Typeface tf, tf2, tfThin;

    /**
     * Bundle key shared by create, which writes the category, and onActivityCreated, which reads
     * it back. Both sides must use this same constant.
     */
    public static final String ARG_SERVICE_CATEGORY_ID = "SVCCATID";

    /**
     * Passes the category through the arguments Bundle, which the framework keeps when it
     * recreates the fragment, unlike a constructor parameter. Example:
     * create(ServiceCategory.SERVICE_CATEGORY_ID_TRANSFER) leads onActivityCreated to read that
     * ID. If the dialing code matches none of the four country codes, the five transfer tiles are
     * shown.
     */
    public static ServicesFragment create(int serviceCategoryID) {
        ServicesFragment fragment = new ServicesFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SERVICE_CATEGORY_ID, serviceCategoryID);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Loads the three typefaces once per fragment instance, before any view exists, so that
     * setTextViewOptions can apply tf later. onCreate runs after the fragment is attached, so
     * getActivity() returns the host activity here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createFromAsset throws if the asset path does not exist. Renaming or removing a font
        // file therefore makes fragment creation fail here, not later when the labels are drawn.
        tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
        tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Returns the inflated root and binds every widget field from it. Each cast assumes the ID
     * names the stated widget type; a mismatch throws ClassCastException. findViewById returns
     * null for an ID that is not in this layout, which would surface later as a
     * NullPointerException in the setter calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false as the attach flag because the fragment manager adds the returned view to
        // the container itself. Attaching here as well would try to add the same view twice.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.services_fragment_alt, container, false);

        //optionViews
        imgOption1 = (ImageView) rootView.findViewById(R.id.image_option_1);
        imgOption2 = (ImageView) rootView.findViewById(R.id.image_option_2);
        imgOption3 = (ImageView) rootView.findViewById(R.id.image_option_3);
        imgOption4 = (ImageView) rootView.findViewById(R.id.image_option_4);
        imgOption5 = (ImageView) rootView.findViewById(R.id.image_option_5);
        imgOption6 = (ImageView) rootView.findViewById(R.id.image_option_6);
        imgOption7 = (ImageView) rootView.findViewById(R.id.image_option_7);
        imgOption8 = (ImageView) rootView.findViewById(R.id.image_option_8);
        imgOption9 = (ImageView) rootView.findViewById(R.id.image_option_9);
        imgOption10 = (ImageView) rootView.findViewById(R.id.image_option_10);
        imgOption11 = (ImageView) rootView.findViewById(R.id.image_option_11);
        imgOption12 = (ImageView) rootView.findViewById(R.id.image_option_12);

        // Labels are bound in the same 1–12 order as the icons, so label N sits in the same tile
        // as icon N.
        txtOption1 = (TextView) rootView.findViewById(R.id.label_option_1);
        txtOption2 = (TextView) rootView.findViewById(R.id.label_option_2);
        txtOption3 = (TextView) rootView.findViewById(R.id.label_option_3);
        txtOption4 = (TextView) rootView.findViewById(R.id.label_option_4);
        txtOption5 = (TextView) rootView.findViewById(R.id.label_option_5);
        txtOption6 = (TextView) rootView.findViewById(R.id.label_option_6);
        txtOption7 = (TextView) rootView.findViewById(R.id.label_option_7);
        txtOption8 = (TextView) rootView.findViewById(R.id.label_option_8);
        txtOption9 = (TextView) rootView.findViewById(R.id.label_option_9);
        txtOption10 = (TextView) rootView.findViewById(R.id.label_option_10);
        txtOption11 = (TextView) rootView.findViewById(R.id.label_option_11);
        txtOption12 = (TextView) rootView.findViewById(R.id.label_option_12);

        // Separator rows 1–5. The separator count each menu shows follows from its tile count; see
        // the rule described at setOptions_Lipa.
        layoutSeparatorRow1 = (LinearLayout) rootView.findViewById(R.id.separator_row_1);
        layoutSeparatorRow2 = (LinearLayout) rootView.findViewById(R.id.separator_row_2);
        layoutSeparatorRow3 = (LinearLayout) rootView.findViewById(R.id.separator_row_3);
        layoutSeparatorRow4 = (LinearLayout) rootView.findViewById(R.id.separator_row_4);
        layoutSeparatorRow5 = (LinearLayout) rootView.findViewById(R.id.separator_row_5);

        // Bound from layout_first_row, like the other fields, while the view is inflated.
        layoutFirstRow = (LinearLayout) rootView.findViewById(R.id.layout_first_row);

        // Containers 1–12. These receive the click listeners and the visibility changes in every
        // setOptions_ method.
        layoutOption1 = (LinearLayout) rootView.findViewById(R.id.link_option_1);
        layoutOption2 = (LinearLayout) rootView.findViewById(R.id.link_option_2);
        layoutOption3 = (LinearLayout) rootView.findViewById(R.id.link_option_3);
        layoutOption4 = (LinearLayout) rootView.findViewById(R.id.link_option_4);
        layoutOption5 = (LinearLayout) rootView.findViewById(R.id.link_option_5);
        layoutOption6 = (LinearLayout) rootView.findViewById(R.id.link_option_6);
        layoutOption7 = (LinearLayout) rootView.findViewById(R.id.link_option_7);
        layoutOption8 = (LinearLayout) rootView.findViewById(R.id.link_option_8);
        layoutOption9 = (LinearLayout) rootView.findViewById(R.id.link_option_9);
        layoutOption10 = (LinearLayout) rootView.findViewById(R.id.link_option_10);
        layoutOption11 = (LinearLayout) rootView.findViewById(R.id.link_option_11);
        layoutOption12 = (LinearLayout) rootView.findViewById(R.id.link_option_12);



        // This is the view that getView() later returns. The fields stay bound to its children
        // until a new view is inflated, for example after the fragment's view is destroyed and
        // created again.
        return rootView;
    }

    /**
     * Runs after onCreateView, so every view field is bound and the host activity exists. app and
     * serviceCategoryID must be set before initializeOptions, because it reads both of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the manifest's application class is MyApplication. Any other class
        // throws ClassCastException here.
        app = (MyApplication) getActivity().getApplication();
        // getArguments() is non-null only if the fragment was built through create or had
        // arguments set in some other way. getInt returns 0 when the key is missing, and 0 then
        // flows into the category comparisons.
        serviceCategoryID = getArguments().getInt(ARG_SERVICE_CATEGORY_ID);

        // Styling and filling touch different properties: typeface and spacing versus text, image,
        // listener and visibility. Swapping these two calls would give the same result.
        setTextViewOptions();
        initializeOptions();
    }


    /**
     * Applies the light typeface and extra letter spacing to labels 1 through 10. Labels 11 and 12
     * keep whatever the layout sets. setLetterSpacing was added to TextView in API level 21.
     */
    private void setTextViewOptions() {
        txtOption1.setTypeface(tf);
        txtOption2.setTypeface(tf);
        txtOption3.setTypeface(tf);
        txtOption4.setTypeface(tf);
        txtOption5.setTypeface(tf);
        txtOption6.setTypeface(tf);
        txtOption7.setTypeface(tf);
        txtOption8.setTypeface(tf);
        txtOption9.setTypeface(tf);
        txtOption10.setTypeface(tf);

        // Letter spacing is measured in ems. A value of 0.1 adds a tenth of the text size between
        // characters; for example, a 14 px label gains 1.4 px per gap.
        txtOption1.setLetterSpacing((float) 0.1);
        txtOption2.setLetterSpacing((float) 0.1);
        txtOption3.setLetterSpacing((float) 0.1);
        txtOption4.setLetterSpacing((float) 0.1);
        txtOption5.setLetterSpacing((float) 0.1);
        txtOption6.setLetterSpacing((float) 0.1);
        txtOption7.setLetterSpacing((float) 0.1);
        txtOption8.setLetterSpacing((float) 0.1);
        txtOption9.setLetterSpacing((float) 0.1);
        txtOption10.setLetterSpacing((float) 0.1);
    }

    // Country-specific menus (by dialing code) take precedence over the service category
    private void initializeOptions() {
        // Each test calls getUser_2() again, and the first match wins. Example: dialing code "255"
        // with the Lipa category runs only setOptions_Tanzania, so that user never sees the Lipa
        // menu. If neither the code nor the category matches, no tile gets content, a listener or
        // a visibility change.
        if (app.getUser_2().getDialingCode().equals("250")) { setOptions_Rwanda(); }
        else if (app.getUser_2().getDialingCode().equals("257")) { setOptions_Burundi(); }
        else if (app.getUser_2().getDialingCode().equals("255")) { setOptions_Tanzania(); }
        else if (app.getUser_2().getDialingCode().equals("256")) { setOptions_Uganda(); }
        else if (serviceCategoryID == ServiceCategory.SERVICE_CATEGORY_ID_LIPA) { setOptions_Lipa(); }
        else if (serviceCategoryID == ServiceCategory.SERVICE_CATEGORY_ID_TRANSFER) { setOptions_Transfers(); }
        else if (serviceCategoryID == ServiceCategory.SERVICE_CATEGORY_ID_WITHDRAW) { setOptions_Withdraw(); }
        else if (serviceCategoryID == ServiceCategory.SERVICE_CATEGORY_ID_LOANS) { setOptions_Loans(); }
    }

    /**
     * Fills nine tiles with upper-cased labels, then shows containers 1–9 and separators 1–4. In
     * every menu filled here, the separators shown equal (tiles + 1) / 2 − 1 in integer
     * arithmetic. Here 9 tiles give 4; elsewhere 5 tiles give 2, 4 give 1, and 7 or 8 give 3. Keep
     * this rule when adding or removing a tile.
     */
    private void setOptions_Lipa() {
        imgOption1.setImageResource(R.drawable.service_pay_till_alt);
        // toUpperCase with no argument uses the device's default locale. This menu and the four
        // country menus upper-case their labels; the Transfers and Withdraw menus leave them as
        // written.
        txtOption1.setText("Buy Goods".toUpperCase());
        layoutOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares the payment screen's static state: a merchant object built by Utils, an
                // empty recipient account and extra, scheduledDate 0, and saveAcc set to the YES
                // flag. All five fields are overwritten on every click, so values left by an
                // earlier payment are replaced before BillPaymentActivity opens.
                BillPaymentFragment.selectedMerchant = Utils.formulateMpesaPayTillMerchantObj();
                BillPaymentFragment.recipientAcc = "";
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                // The Intent names only the target class. Everything the next screen is given
                // travels through the static fields written just above.
                Intent i = new Intent(getActivity(), BillPaymentActivity.class);
                startActivity(i);
            }
        });

        imgOption2.setImageResource(R.drawable.service_pay_bill_alt);
        txtOption2.setText("Pay Bill".toUpperCase());
        layoutOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares the biller screen: payViaSimbaPoints off, an empty client stamp on
                // BillPaymentFragment, pager at position 0, and accounts marked as not yet
                // fetched. It also turns off openHomeOnBackPressed and sets the request type for
                // all user biller accounts. The same six assignments appear in every pay-bill
                // tile, so a new field must be added to each copy.
                InitializeBillersActivity.payViaSimbaPoints = false;
                BillPaymentFragment.clientStamp = "";
                InitializeBillersActivity.pagerPosition = 0;
                InitializeBillersActivity.billerAccountsAlreadyFetched = false;
                InitializeBillersActivity.openHomeOnBackPressed = false;
                InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
                Intent i = new Intent(getActivity(), InitializeBillersActivity.class);
                startActivity(i);
            }
        });

        imgOption3.setImageResource(R.drawable.service_mpesa_alt);
        txtOption3.setText("Send to M-PESA".toUpperCase());
        layoutOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the send screen's client stamp and recipient fields and sets
                // recipientSelected to false, so it opens with no chosen recipient. mnoCode is set
                // to "2" here. MPESAActivity serves every mobile-money tile in this class, and the
                // tiles differ only in the mnoCode string written before startActivity.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "2";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;

                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption4.setImageResource(R.drawable.service_buy_airtime_alt);
        txtOption4.setText("Buy Airtime".toUpperCase());
        layoutOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same reset pattern applied to AirtimeFragment: points payment off, stamp and
                // recipient fields cleared, and recipientSelected false. This six-field block is
                // repeated in every menu that offers airtime.
                AirtimeFragment.payViaSimbaPoints = false;
                AirtimeFragment.clientStamp = "";
                AirtimeFragment.selectedRecipientAcc = "";
                AirtimeFragment.selectedRecipientName = "";
                AirtimeFragment.selectedRecipientPhotoUri = "";
                AirtimeFragment.recipientSelected = false;

                Intent i = new Intent(getActivity(), AirtimeActivity.class);
                startActivity(i);
            }
        });

        txtOption5.setText("Transfer Cash".toUpperCase());
        imgOption5.setImageResource(R.drawable.service_ift);
        layoutOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cashTransferType 3 is written to UserRecipientsActivity before it opens. The
                // Transfers menu writes 3, 8 and 7 for its three recipient tiles. Only the client
                // stamp is cleared on FundsTransferFragment.
                UserRecipientsActivity.cashTransferType = 3;
                FundsTransferFragment.clientStamp = "";

                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);

                startActivity(i);
            }
        });

        imgOption6.setImageResource(R.drawable.service_withdraw_agent_alt);
        txtOption6.setText("Withdraw Cash".toUpperCase());
        layoutOption6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the client stamp is reset. WithdrawActivity opens with no other prepared
                // state.
                WithdrawFragment.clientStamp = "";

                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });

        imgOption7.setImageResource(R.drawable.service_load_card_alt);
        txtOption7.setText("Load Card".toUpperCase());
        layoutOption7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stamp is cleared here rather than inside openLoadCashActivity, so every
                // caller has to do it itself. Both Load Card tiles do.
                CardLoadCashFragment.clientStamp = "";
                openLoadCashActivity();
            }
        });

        imgOption8.setImageResource(R.drawable.service_lipakaro_alt);
        txtOption8.setText("School Fees".toUpperCase());
        layoutOption8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() empties the shared static list in place, so that list must already
                // exist. It is empty at the moment InitializeSchoolsActivity is started.
                SchoolFeesFragment.clientStamp = "";
                UserSchoolsFragment.userSchoolAccountsList.clear();

                Intent i = new Intent(getActivity(), InitializeSchoolsActivity.class);
                startActivity(i);

            }
        });

        imgOption9.setImageResource(R.drawable.service_buy_float_alt);
        txtOption9.setText("Buy Float".toUpperCase());
        layoutOption9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same setup as the Buy Goods tile, except the merchant object comes from
                // formulateMpesaBuyFloatMerchantObj. The two tiles open the same
                // BillPaymentActivity and differ only in that object.
                BillPaymentFragment.selectedMerchant = Utils.formulateMpesaBuyFloatMerchantObj();
                BillPaymentFragment.recipientAcc = "";
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                Intent i = new Intent(getActivity(), BillPaymentActivity.class);
                startActivity(i);
            }
        });

        // Only the nine filled tiles and four separators are shown. Containers 10–12 and separator
        // 5 are not touched here and keep the layout's visibility.
        layoutOption1.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        layoutOption5.setVisibility(View.VISIBLE);
        layoutOption6.setVisibility(View.VISIBLE);
        layoutOption7.setVisibility(View.VISIBLE);
        layoutOption8.setVisibility(View.VISIBLE);
        layoutOption9.setVisibility(View.VISIBLE);
        layoutSeparatorRow1.setVisibility(View.VISIBLE);
        layoutSeparatorRow2.setVisibility(View.VISIBLE);
        layoutSeparatorRow3.setVisibility(View.VISIBLE);
        layoutSeparatorRow4.setVisibility(View.VISIBLE);

    }

    /**
     * Fills five tiles whose labels keep their mixed case, then shows containers 1–5 and
     * separators 1–2. Three of the tiles open UserRecipientsActivity and differ only in the
     * cashTransferType written first: 3, 8 or 7.
     */
    private void setOptions_Transfers() {
        imgOption1.setImageResource(R.drawable.service_mpesa);
        txtOption1.setText("Send to M-PESA");
        layoutOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the send tile in the Lipa menu, also with mnoCode "2". The two
                // copies are separate code, so changing one leaves the other as it was.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "2";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;

                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption2.setImageResource(R.drawable.service_ift);
        txtOption2.setText("Transfer Cash");
        layoutOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 matches the Transfer Cash tile in the Lipa menu, so both tiles put
                // UserRecipientsActivity in the same state.
                UserRecipientsActivity.cashTransferType = 3;
                FundsTransferFragment.clientStamp = "";

                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);

                startActivity(i);
            }
        });

        imgOption3.setImageResource(R.drawable.service_eft);
        txtOption3.setText("Bank Transfer");
        layoutOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing 8 instead of 3 is the only difference from the previous tile before the
                // same activity opens.
                UserRecipientsActivity.cashTransferType = 8;
                FundsTransferFragment.clientStamp = "";

                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);

                startActivity(i);
            }
        });

        imgOption4.setImageResource(R.drawable.service_load_card);
        txtOption4.setText("Load Card");
        layoutOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Load Card tile in the Lipa menu does the same: it clears the stamp, then
                // calls the shared launcher.
                CardLoadCashFragment.clientStamp = "";
                openLoadCashActivity();
            }
        });

        imgOption5.setImageResource(R.drawable.service_swift);
        txtOption5.setText("SWIFT");
        layoutOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 7 is the third value this menu uses for UserRecipientsActivity.
                // FundsTransferFragment gets the same stamp reset as for the other two.
                UserRecipientsActivity.cashTransferType = 7;
                FundsTransferFragment.clientStamp = "";

                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);

                startActivity(i);
            }
        });

        // Five tiles fill three rows of the separator rule, so separators 1 and 2 are shown and
        // rows 3–5 are left alone.
        layoutOption1.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        layoutOption5.setVisibility(View.VISIBLE);
        layoutSeparatorRow1.setVisibility(View.VISIBLE);
        layoutSeparatorRow2.setVisibility(View.VISIBLE);
    }

    private void setOptions_Loans() {

    }

    /**
     * Fills four tiles whose labels are not upper-cased, then shows containers 1–4 and separator
     * 1. Tiles 1 and 2 write identical BillPaymentFragment state from
     * formulateMpesaWithdrawMerchantObj. Tiles 3 and 4 both clear WithdrawFragment's stamp and
     * open WithdrawActivity. Within each pair, only the icon and label set here differ.
     */
    private void setOptions_Withdraw() {
        txtOption1.setText("Withdraw at MPESA");
        imgOption1.setImageResource(R.drawable.service_mpesa);
        layoutOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes all five BillPaymentFragment fields, so a merchant chosen from another
                // menu's tile is replaced before the screen opens.
                BillPaymentFragment.selectedMerchant = Utils.formulateMpesaWithdrawMerchantObj();
                BillPaymentFragment.recipientAcc = "";
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                Intent i = new Intent(getActivity(), BillPaymentActivity.class);
                startActivity(i);
            }
        });

        txtOption2.setText("M-PESA Merchant");
        imgOption2.setImageResource(R.drawable.service_mpesa);
        layoutOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same five assignments and the same merchant factory as tile 1.
                BillPaymentFragment.selectedMerchant = Utils.formulateMpesaWithdrawMerchantObj();
                BillPaymentFragment.recipientAcc = "";
                BillPaymentFragment.merchantExtra = "";
                BillPaymentFragment.scheduledDate = 0;
                BillPaymentFragment.saveAcc = Configs.YES_FLAG;

                Intent i = new Intent(getActivity(), BillPaymentActivity.class);
                startActivity(i);
            }
        });

        txtOption3.setText("Withdraw at NBK");
        imgOption3.setImageResource(R.drawable.service_withdraw_agent);
        layoutOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only WithdrawFragment's stamp before opening WithdrawActivity.
                WithdrawFragment.clientStamp = "";

                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });

        txtOption4.setText("ATM");
        imgOption4.setImageResource(R.drawable.service_withdraw_atm);
        layoutOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same two steps as tile 3, under a different label and icon.
                WithdrawFragment.clientStamp = "";

                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });

        // Four tiles give (4 + 1) / 2 − 1 = 1 separator under the rule described at
        // setOptions_Lipa.
        layoutOption1.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        layoutSeparatorRow1.setVisibility(View.VISIBLE);

    }

    /**
     * Menu chosen when the dialing code is "257". It fills five tiles with upper-cased labels,
     * then shows containers 1–5 and separators 1–2.
     */
    private void setOptions_Burundi() {
        imgOption1.setImageResource(R.drawable.service_balance);
        txtOption1.setText("Balance".toUpperCase());
        layoutOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BalanceEnquiryActivity without writing any static state first.
                Intent i = new Intent(getActivity(), BalanceEnquiryActivity.class);
                startActivity(i);
            }
        });

        imgOption2.setImageResource(R.drawable.service_statement);
        txtOption2.setText("Statement".toUpperCase());
        layoutOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the user's default account when the tile is tapped, not when the menu is
                // built, so a change made after the build is picked up. It stores that account on
                // AnalyticsFragment before starting AnalyticsActivity, and needs app to be
                // non-null at click time.
                AnalyticsFragment.userAccount = app.getUser_2().getDefaultAccount();

                Intent i = new Intent(getActivity(), AnalyticsActivity.class);

                startActivity(i);
            }
        });

        imgOption3.setImageResource(R.drawable.service_ift);
        txtOption3.setText("Transfer Cash".toUpperCase());
        layoutOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the transfer tiles in the Lipa and Transfers menus, this one does not
                // write UserRecipientsActivity.cashTransferType. That activity therefore sees
                // whatever value the field last held in this process.
                FundsTransferFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);
                startActivity(i);
            }
        });

        imgOption4.setImageResource(R.drawable.service_buy_airtime_alt);
        txtOption4.setText("Buy Airtime".toUpperCase());
        layoutOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirtimeFragment.payViaSimbaPoints = false;
                AirtimeFragment.clientStamp = "";
                AirtimeFragment.selectedRecipientAcc = "";
                AirtimeFragment.selectedRecipientName = "";
                AirtimeFragment.selectedRecipientPhotoUri = "";
                AirtimeFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), AirtimeActivity.class);
                startActivity(i);
            }
        });

        imgOption5.setImageResource(R.drawable.service_withdraw_agent_alt);
        // Labelled IWACU, but wired like the other withdraw tiles: it clears WithdrawFragment's
        // stamp and opens WithdrawActivity.
        txtOption5.setText("IWACU".toUpperCase());
        layoutOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });

        // Shows containers 1–5 and separators 1–2, matching the five tiles filled above.
        layoutOption1.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        layoutOption5.setVisibility(View.VISIBLE);
        layoutSeparatorRow1.setVisibility(View.VISIBLE);
        layoutSeparatorRow2.setVisibility(View.VISIBLE);

    }

    /**
     * Menu chosen when the dialing code is "250". It fills seven tiles; the first two open
     * MPESAActivity with mnoCode "TGO" and "MTN" respectively. It then shows containers 1–7 and
     * separators 1–3.
     */
    private void setOptions_Rwanda() {
        imgOption1.setImageResource(R.drawable.service_tigo_cash);
        txtOption1.setText("Tigo Pesa".toUpperCase());
        layoutOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the send screen's stamp and recipient fields before setting this tile's
                // mnoCode. mnoCode is a static field, so the last tile tapped decides its value.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "TGO";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption2.setImageResource(R.drawable.service_mtn_money);
        txtOption2.setText("MTN Money".toUpperCase());
        layoutOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identical to tile 1 except for the mnoCode string.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "MTN";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption3.setImageResource(R.drawable.service_pay_bill_alt);
        txtOption3.setText("Pay Bill".toUpperCase());
        layoutOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same biller preparation as the Lipa menu's pay-bill tile.
                InitializeBillersActivity.payViaSimbaPoints = false;
                BillPaymentFragment.clientStamp = "";
                InitializeBillersActivity.pagerPosition = 0;
                InitializeBillersActivity.billerAccountsAlreadyFetched = false;
                InitializeBillersActivity.openHomeOnBackPressed = false;
                InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
                Intent i = new Intent(getActivity(), InitializeBillersActivity.class);
                startActivity(i);
            }
        });

        imgOption4.setImageResource(R.drawable.service_buy_airtime_alt);
        txtOption4.setText("Buy Airtime".toUpperCase());
        layoutOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same airtime reset as in the other menus.
                AirtimeFragment.payViaSimbaPoints = false;
                AirtimeFragment.clientStamp = "";
                AirtimeFragment.selectedRecipientAcc = "";
                AirtimeFragment.selectedRecipientName = "";
                AirtimeFragment.selectedRecipientPhotoUri = "";
                AirtimeFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), AirtimeActivity.class);
                startActivity(i);
            }
        });

        imgOption5.setImageResource(R.drawable.service_ift);
        txtOption5.setText("Transfer Cash".toUpperCase());
        layoutOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the Burundi transfer tile, this one leaves cashTransferType as it is and
                // clears only the funds-transfer stamp.
                FundsTransferFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);
                startActivity(i);
            }
        });

        txtOption6.setText("Withdraw".toUpperCase());
        imgOption6.setImageResource(R.drawable.service_withdraw_agent_alt);
        layoutOption6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WithdrawActivity after clearing its fragment's stamp.
                WithdrawFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });

        imgOption7.setImageResource(R.drawable.service_balance);
        txtOption7.setText("Balance".toUpperCase());
        layoutOption7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance tile with no prepared state, as in the Burundi menu.
                Intent i = new Intent(getActivity(), BalanceEnquiryActivity.class);
                startActivity(i);
            }
        });


        // Seven tiles give (7 + 1) / 2 − 1 = 3 separators.
        layoutOption1.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        layoutOption5.setVisibility(View.VISIBLE);
        layoutOption6.setVisibility(View.VISIBLE);
        layoutOption7.setVisibility(View.VISIBLE);

        layoutSeparatorRow1.setVisibility(View.VISIBLE);
        layoutSeparatorRow2.setVisibility(View.VISIBLE);
        layoutSeparatorRow3.setVisibility(View.VISIBLE);

    }

    /**
     * Menu chosen when the dialing code is "256". It fills seven tiles, with two mobile-money
     * tiles using mnoCode "MTN" and "28", then shows containers 1–7 and separators 1–3.
     */
    private void setOptions_Uganda() {
        imgOption1.setImageResource(R.drawable.service_mtn_money);
        txtOption1.setText("MTN Money".toUpperCase());
        layoutOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same mobile-money reset as Rwanda's second tile, with the same "MTN" code.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "MTN";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption2.setImageResource(R.drawable.service_airtel_money);
        txtOption2.setText("Airtel Money".toUpperCase());
        layoutOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MPESAFragment.clientStamp = "";
                // This tile writes a numeric string, while tile 1 writes a letter code.
                // MPESAFragment receives whichever string is written last, in the same field.
                MPESAFragment.mnoCode = "28";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption3.setImageResource(R.drawable.service_buy_airtime_alt);
        txtOption3.setText("Buy Airtime".toUpperCase());
        layoutOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Airtime reset, identical to the other menus' copies.
                AirtimeFragment.payViaSimbaPoints = false;
                AirtimeFragment.clientStamp = "";
                AirtimeFragment.selectedRecipientAcc = "";
                AirtimeFragment.selectedRecipientName = "";
                AirtimeFragment.selectedRecipientPhotoUri = "";
                AirtimeFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), AirtimeActivity.class);
                startActivity(i);
            }
        });

        imgOption4.setImageResource(R.drawable.service_balance);
        txtOption4.setText("Balance".toUpperCase());
        layoutOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BalanceEnquiryActivity directly.
                Intent i = new Intent(getActivity(), BalanceEnquiryActivity.class);
                startActivity(i);
            }
        });

        imgOption5.setImageResource(R.drawable.service_pay_bill_alt);
        txtOption5.setText("Pay Bill".toUpperCase());
        layoutOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same biller preparation as the other pay-bill tiles.
                InitializeBillersActivity.payViaSimbaPoints = false;
                BillPaymentFragment.clientStamp = "";
                InitializeBillersActivity.pagerPosition = 0;
                InitializeBillersActivity.billerAccountsAlreadyFetched = false;
                InitializeBillersActivity.openHomeOnBackPressed = false;
                InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;
                
                Intent i = new Intent(getActivity(), InitializeBillersActivity.class);
                startActivity(i);
            }
        });

        imgOption6.setImageResource(R.drawable.service_ift);
        txtOption6.setText("Transfer Cash".toUpperCase());
        layoutOption6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes only the funds-transfer stamp; cashTransferType is left untouched.
                FundsTransferFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);
                startActivity(i);
            }
        });

        txtOption7.setText("Withdraw".toUpperCase());
        imgOption7.setImageResource(R.drawable.service_withdraw_agent_alt);
        layoutOption7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdraw tile wired like those in the Burundi and Rwanda menus.
                WithdrawFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });

        // Seven tiles give 3 separators, the same as the Rwanda menu.
        layoutOption1.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        layoutOption5.setVisibility(View.VISIBLE);
        layoutOption6.setVisibility(View.VISIBLE);
        layoutOption7.setVisibility(View.VISIBLE);
        layoutSeparatorRow1.setVisibility(View.VISIBLE);
        layoutSeparatorRow2.setVisibility(View.VISIBLE);
        layoutSeparatorRow3.setVisibility(View.VISIBLE);
    }

    /**
     * Menu chosen when the dialing code is "255". It fills eight tiles, three of which open
     * MPESAActivity with the lower-case codes "vmcashin", "amcashin" and "tpcashin". It then shows
     * containers 1–8 and separators 1–3.
     */
    private void setOptions_Tanzania() {
        imgOption1.setImageResource(R.drawable.service_buy_airtime_alt);
        txtOption1.setText("Buy Airtime".toUpperCase());
        layoutOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Airtime comes first in this menu, but it uses the same six-field reset as
                // elsewhere.
                AirtimeFragment.payViaSimbaPoints = false;
                AirtimeFragment.clientStamp = "";
                AirtimeFragment.selectedRecipientAcc = "";
                AirtimeFragment.selectedRecipientName = "";
                AirtimeFragment.selectedRecipientPhotoUri = "";
                AirtimeFragment.recipientSelected = false;
                Intent i = new Intent(getActivity(), AirtimeActivity.class);
                startActivity(i);
            }
        });

        imgOption2.setImageResource(R.drawable.service_balance);
        txtOption2.setText("Balance".toUpperCase());
        layoutOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BalanceEnquiryActivity directly.
                Intent i = new Intent(getActivity(), BalanceEnquiryActivity.class);
                startActivity(i);
            }
        });

        imgOption3.setImageResource(R.drawable.service_pay_bill_alt);
        txtOption3.setText("Pay Bill".toUpperCase());
        layoutOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same biller preparation as the other pay-bill tiles.
                InitializeBillersActivity.payViaSimbaPoints = false;
                BillPaymentFragment.clientStamp = "";
                InitializeBillersActivity.pagerPosition = 0;
                InitializeBillersActivity.billerAccountsAlreadyFetched = false;
                InitializeBillersActivity.openHomeOnBackPressed = false;
                InitializeBillersActivity.fetchBillersRequestType = UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_ALL;

                Intent i = new Intent(getActivity(), InitializeBillersActivity.class);
                startActivity(i);
            }
        });

        imgOption4.setImageResource(R.drawable.service_ift);
        txtOption4.setText("Transfer Cash".toUpperCase());
        layoutOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Transfer tile that writes only FundsTransferFragment's stamp.
                FundsTransferFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), UserRecipientsActivity.class);
                startActivity(i);
            }
        });

        imgOption5.setImageResource(R.drawable.service_mpesa_alt);
        txtOption5.setText("M-PESA".toUpperCase());
        layoutOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tiles 5–7 differ only in their icon, label and mnoCode string. That string is
                // the only thing that tells these three launches apart, so keep each value exactly
                // as written.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "vmcashin";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;

                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption6.setImageResource(R.drawable.service_airtel_money);
        txtOption6.setText("Airtel Money".toUpperCase());
        layoutOption6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second of the three mobile-money tiles, with its own code.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "amcashin";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;

                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        imgOption7.setImageResource(R.drawable.service_tigo_cash);
        txtOption7.setText("Tigo Pesa".toUpperCase());
        layoutOption7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third mobile-money tile. Note that this uses a different code from Rwanda's
                // tile with the same label.
                MPESAFragment.clientStamp = "";
                MPESAFragment.mnoCode = "tpcashin";
                MPESAFragment.selectedRecipientAcc = "";
                MPESAFragment.selectedRecipientName = "";
                MPESAFragment.selectedRecipientPhotoUri = "";
                MPESAFragment.recipientSelected = false;

                Intent i = new Intent(getActivity(), MPESAActivity.class);
                startActivity(i);
            }
        });

        txtOption8.setText("Withdraw".toUpperCase());
        imgOption8.setImageResource(R.drawable.service_withdraw_agent_alt);
        layoutOption8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdraw tile, wired like those in the other country menus.
                WithdrawFragment.clientStamp = "";
                Intent i = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(i);
            }
        });


        // Eight tiles give (8 + 1) / 2 − 1 = 3 separators, the same count as for seven tiles.
        layoutOption1.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption2.setVisibility(View.VISIBLE);
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        layoutOption5.setVisibility(View.VISIBLE);
        layoutOption6.setVisibility(View.VISIBLE);
        layoutOption7.setVisibility(View.VISIBLE);
        layoutOption8.setVisibility(View.VISIBLE);

        layoutSeparatorRow1.setVisibility(View.VISIBLE);
        layoutSeparatorRow2.setVisibility(View.VISIBLE);
        layoutSeparatorRow3.setVisibility(View.VISIBLE);

    }

    /**
     * Shared launcher for both Load Card tiles. It adds no extras and leaves any state preparation
     * to the caller.
     */
    private void openLoadCashActivity() {
        Intent i = new Intent(getActivity(), LoadOtherCardActivity.class);
        startActivity(i);
    }

    /**
     * Nine public static strings, each starting as "active". Because they are static, any value
     * written to them is shared by every instance of this fragment and outlives a fragment's
     * recreation within the same process.
     */
    public static String lastTime_1 = "active", lastTime_2 = "active", lastTime_3 = "active", lastTime_4 = "active", lastTime_5 = "active";
    public static String lastTime_6 = "active", lastTime_7 = "active", lastTime_8 = "active", lastTime_9 = "active";

    /**
     * Sets app again if it is null. On the first resume it has already been set, because
     * onActivityCreated runs earlier in the lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        // DEBUG is a constant false, so this test is always true and the null check always runs.
        if (DEBUG == false) {

            if (app == null) {
                app = (MyApplication) getActivity().getApplication();
            }

        }

    }

}
