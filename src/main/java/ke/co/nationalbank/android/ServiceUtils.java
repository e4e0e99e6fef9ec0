/*
 * Holds the string service codes, display labels and short descriptions the app uses, plus a few
 * integer and string request settings, all as public static fields read through the class name.
 * There are no methods and no instance state, so nothing here runs or changes on its own. Fields
 * are grouped by feature under the existing comment headings, and several distinct fields hold
 * identical text, so a value alone cannot tell you which field it came from. The final String
 * fields are compile-time constants that the Java compiler copies into each class that reads them,
 * so an edited value reaches a reader only after that reader is recompiled. The few non-final
 * fields near the end are read at run time and any class can reassign them.
 */
package ke.co.nationalbank.android;

/**
 * Has only static members and no constructor of its own, so the default public constructor exists
 * but an instance would carry no state.
 */
public class ServiceUtils {
    /**
     * Display text, not a code; its wording differs from both transfer labels further down, so it
     * is a separate caption rather than an alias of either.
     */
    public static final String SERVICE_AMOUNT_LABEL_FT = "Amount Transferred";

    /**
     * Some labels in this group repeat a service code's text exactly: SWIFT_LABEL, EFT_LABEL and
     * RTGS_LABEL equal SERVICE_CODE_SWIFT, SERVICE_CODE_EFT and SERVICE_CODE_RTGS. A lookup keyed
     * only by string therefore cannot tell a label from a code.
     */
    public static final String REMITTANCES_LABEL = "Remittance";
    public static final String WESTERN_UNION_RECIEVE_LABEL = "Western Union";
    public static final String SWIFT_LABEL = "SWIFT";
    public static final String EFT_LABEL = "EFT";
    public static final String RTGS_LABEL = "RTGS";

    /**
     * BE_DESC and BE_DESC_RWANDA hold the same text, so choosing one over the other changes
     * nothing on screen until one of them is edited.
     */
    public static final String BE_DESC = "account balance";
    public static final String BE_DESC_RWANDA = "account balance";
    public static final String ACCOUNT_STATEMENT_DESC = "account statement";
    public static final String AIRTEL_MONEY_DESC = "send to airtel";
    public static final String MTN_MONEY_DESC = "send to mtn";
    public static final String BILL_PAYMENT_DESC = "pay bills, merchants";
    public static final String MPESA_TRANSFER_DESC = "transfer to mpesa";
    /**
     * Worded differently from MPESA_TRANSFER_DESC. The _TZ suffix pairs it with
     * MPESA_TRANSFER_LABEL_TZ below.
     */
    public static final String MPESA_TRANSFER_DESC_TZ = "send to mpesa";
    public static final String TIGO_CASH_DESC = "send to tigo";
    public static final String EXTERNAL_TRANSFER_DESC = "eft, swift transfers";
    public static final String INTERNAL_FUNDS_TRANSFER_DESC = "cash transfers";
    public static final String AIRTIME_TOPUP_DESC = "top up airtime";
    public static final String LIPA_KARO_DESC = "pay school fees";
    public static final String LOAD_CARD_DESC = "transfer to card";
    public static final String BANK_TO_WALLET_DESC = "bank to wallet transfer";
    public static final String WITHDRAW_DESC = "withdraw cash";
    /**
     * The commas here have no following spaces, unlike EXTERNAL_TRANSFER_DESC and
     * BILL_PAYMENT_DESC, and the text is shown exactly as stored.
     */
    public static final String MVISA_DESC = "pay,send,cash out";
    public static final String RRA_DESC_RWANDA = "pay to RRA";
    public static final String WESTERN_UNION_RECEIVE_DESC = "receive money";
    /**
     * Service codes from here on are short upper-case tokens matched as whole strings. Keep any
     * new code distinct from every existing one, because two services sharing a code could not be
     * told apart.
     */
    public static final String SERVICE_CODE_FETCH_TRANSACTIONS = "TRXFTCH";
    public static final String SERVICE_CODE_ANALYTICS = "STATS";
    public static final String SERVICE_CODE_TAG_TRANSACTION = "TRXTAG";
    public static final String SERVICE_CODE_MINI_STAT = "MINISTAT";
    public static final String SERVICE_CODE_STOCK_PORTFOLIO = "STCKPORTFOLIO";
    public static final String SERVICE_CODE_EXPENSE_TRACKING_MANUAL_ENTRY = "MANUALENTRY";
    public static final String SERVICE_CODE_EXPENSE_TRACKING_STATEMENT_ENTRY = "STATENTRY";
    public static final String SERVICE_CODE_SET_BUDGET = "EXPENSESETBUDGET";

    /**
     * Base labels and their suffixed variants sit side by side; the variant is the alternative
     * caption for the same service.
     */
    public static final String MPESA_TRANSFER_LABEL = "Send to M-PESA";
    public static final String MPESA_TRANSFER_LABEL_TZ = "M-PESA";
    public static final String AIRTEL_MONEY_LABEL = "Airtel Money";
    public static final String MTN_MONEY_LABEL = "MTN Money";
    public static final String AIRTIME_TOPUP_LABEL = "Buy Airtime";
    public static final String TIGO_CASH_LABEL = "Tigo Pesa";
    public static final String BILL_PAYMENT_LABEL = "Pay Bill";
    /**
     * Same text as BILL_PAYMENT_LABEL, so a value comparison against either one also matches the
     * other.
     */
    public static final String BILL_PAYMENT_LABEL_ALT = "Pay Bill";
    /**
     * WITHDRAW_LABEL_RW, WITHDRAW_LABEL_TZ and WITHDRAW_LABEL_UG hold identical text, so switching
     * among them changes nothing shown.
     */
    public static final String WITHDRAW_LABEL_RW = "Withdraw";
    public static final String WITHDRAW_LABEL_TZ = "Withdraw";
    /**
     * Unlike the other suffixed withdraw labels around it, this value is not "Withdraw", so
     * swapping it for one of them changes the screen text.
     */
    public static final String WITHDRAW_LABEL_BURUNDI = "IWACU";
    public static final String WITHDRAW_LABEL_UG = "Withdraw";

    public static final String MVISA_LABEL = "mVisa";
    public static final String BANK_TO_WALLET = "Wallet";
    public static final String LIPA_KARO_LABEL = "School Fees";
    public static final String RRA_PAYMENTS_LABEL = "RRA";
    public static final String LOAD_CARD_LABEL = "Load Card";
    public static final String ACCOUNT_STATEMENT_LABEL = "Statement";

    public static final String BE_LABEL = "Balance";
    public static final String EXTERNAL_TRANSFERS_LABEL = "Transfers";
    public static final String INTERNAL_FUNDS_TRANSFER_LABEL = "Transfer Cash";
    /**
     * WITHDRAW_LABEL and WITHDRAW_LABEL_AGENT are longer captions than the suffixed withdraw
     * labels above, which all read "Withdraw".
     */
    public static final String WITHDRAW_LABEL = "Withdraw Cash";
    public static final String WITHDRAW_LABEL_AGENT = "Withdraw at NBK";

    //Agency Banking
    public static final String SERVICE_CODE_AGENCY_BANKING_WITHDRAWAL = "ABW";
    // Agency banking service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_AGENCY_BANKING_WITHDRAWAL = "WITHDRAW";

    //Airtime Topup
    public static final String SERVICE_LABEL_AIRTIME_TOPUP = "Airtime Topup";
    // Airtime Topup service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_AIRTIME_TOPUP_SELF = "AIRTIME";

    /**
     * The other-number and self top-up services use separate codes; the home-screen label defined
     * just above is named for the self variant only.
     */
    public static final String SERVICE_CODE_AIRTIME_TOPUP_OTHER = "ATO";
    public static final String SERVICE_CODE_AIRTIME_TOPUP_SELF = "ATS";

    //ATM Withdrawal
    public static final String SERVICE_CODE_ATM_WITHDRAWAL = "ATW";

    //Balance Enquiry
    public static final String SERVICE_CODE_BE = "BALENQ";

    //Bank to MTN
    public static final String SERVICE_CODE_BANK_TO_MTN = "B2MTN";
    // Bank to MTN service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_BANK_TO_MTN = "MTN";

    //Bank to Wallet
    public static final String SERVICE_CODE_BANK_TO_WALLET = "B2W";
    // Bank to Wallet service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_BANK_TO_WALLET = "MOBILE MONEY";

    //Bill Payment
    public static final String SERVICE_CODE_BILL_PAYMENT_FETCH_BILL = "BPSFETCH";
    /**
     * The fetch-bill code begins with this code's text, BPS, so only whole-string comparison keeps
     * a fetch request from matching a payment.
     */
    public static final String SERVICE_CODE_BILL_PAYMENT = "BPS";
    public static final String SERVICE_CODE_BPS_FETCH_BILLERS = "BPSFETCHBILLERS";
    public static final String SERVICE_CODE_BPS_DELETE_USER_BILLER_ACCOUNT = "BPSDELUBA";
    public static final String SERVICE_CODE_BPS_SAVE_USER_BILLER_ACCOUNT = "BPSSAVEUBA";
    // Bill payment service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_BILL_PAYMENT = "PAY BILL";

    //Card
    public static final String SERVICE_CODE_CARD_LOAD_CASH_MOBI = "CARDLCASHMOB";
    /**
     * The card codes share the CARD prefix, and CARDLCASH is a prefix of CARDLCASHMOB defined
     * above, so they must be compared in full.
     */
    public static final String SERVICE_CODE_CARD_STATEMENT = "CARDSTAT";
    public static final String SERVICE_CODE_CARD_ACTIVATE = "CARDACT";
    public static final String SERVICE_CODE_CARD_DEACTIVATE = "CARDDEACT";
    public static final String SERVICE_CODE_CARD_BLOCK = "CARDBLCK";
    public static final String SERVICE_CODE_CARD_ENQUIRY = "CARDENQ";
    public static final String SERVICE_CODE_CARD_LOAD_CASH = "CARDLCASH";
    // Card request service home screen labels
    public static final String SERVICE_HOME_SCREEN_LABEL_CARD_LOAD_CASH = "LOAD CARD";
    /**
     * SERVICE_REQUEST_ strings are upper-case captions, not codes, in the same case as the
     * home-screen labels, so case alone does not separate the two kinds.
     */
    public static final String SERVICE_REQUEST_APPLY_PREPAID_CARD = "APPLY FOR PREPAID CARD";
    public static final String SERVICE_REQUEST_BLOCK_CARD = "BLOCK CARD";
    public static final String SERVICE_REQUEST_UNBLOCK_CARD = "UNBLOCK CARD";

    //Cash Transfer
    public static final String SERVICE_CODE_FT_MSISDN = "IFTMSISDN";
    /**
     * IFT is also the start of SERVICE_CODE_FT_MSISDN's value, IFTMSISDN.
     */
    public static final String SERVICE_CODE_FT = "IFT";
    /**
     * FTFETCHUSERREC is a prefix of its EFT, IFT, MVISA and SWFT variants below, and FTDELUSERREC
     * of its two variants, so only exact matching distinguishes them.
     */
    public static final String SERVICE_CODE_FT_FETCH_USER_RECIPIENT_ACCOUNTS = "FTFETCHUSERREC";
    public static final String SERVICE_CODE_FT_DELETE_USER_RECIPIENT_ACCOUNT = "FTDELUSERREC";
    public static final String SERVICE_CODE_FT_ADD_USER_RECIPIENT_ACCOUNT = "FTADDUSERREC";
    public static final String SERVICE_CODE_FT_EDIT_USER_RECIPIENT_ACCOUNT = "FTEDITUSERREC";
    public static final String SERVICE_CODE_FT_FETCH_USER_RECIPIENT_ACCOUNTS_EFT = "FTFETCHUSERRECEFT";
    public static final String SERVICE_CODE_FT_FETCH_USER_RECIPIENT_ACCOUNTS_IFT = "FTFETCHUSERRECIFT";
    public static final String SERVICE_CODE_FT_FETCH_USER_RECIPIENT_ACCOUNTS_MVISA = "FTFETCHUSERRECMVISA";
    /**
     * The suffix in this value is SWFT, which is not the text of SERVICE_CODE_SWIFT; a code built
     * by appending that constant would not equal this one.
     */
    public static final String SERVICE_CODE_FT_FETCH_USER_RECIPIENT_ACCOUNTS_SWIFT = "FTFETCHUSERRECSWFT";
    public static final String SERVICE_CODE_FT_DELETE_USER_RECIPIENT_ACCOUNT_EFT = "FTDELUSERRECEFT";
    public static final String SERVICE_CODE_FT_DELETE_USER_RECIPIENT_ACCOUNT_SWIFT = "FTDELUSERRECSWFT";

    // Cash transfer service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_FT = "TRANSFER";

    //Check Customer Product
    public static final String SERVICE_CODE_CHECK_CUSTOMER_PRODUCT = "CCP";

    //Credit Card
    public static final String SERVICE_CODE_CARD_ADD_CREDIT_CARD = "CRCARDADD";
    /**
     * Shares the CRCARD prefix with SERVICE_CODE_CARD_ADD_CREDIT_CARD, while
     * SERVICE_CODE_CARD_LOAD_CASH uses CARD; the two load codes are distinct values.
     */
    public static final String SERVICE_CODE_LOAD_OTHER_CARD = "CRCARDLCASH";
    // Credit card service home screen labels.
    public static final String SERVICE_REQUEST_APPLY_CREDIT_CARD = "APPLY FOR CREDIT CARD";
    // Debit request service home screen labels
    public static final String SERVICE_REQUEST_APPLY_DEBIT_CARD = "APPLY FOR DEBIT CARD";

    //EFT
    public static final String SERVICE_CODE_EFT = "EFT";
    // EFT service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_EFT = "EFT";

    //eSale
    public static final String SERVICE_CODE_ESALE_PAYMENT = "ESP";
    // ESale service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_EBILL_PAYMENT = "EBILL";
    /**
     * Same text as SERVICE_HOME_SCREEN_LABEL_BILL_PAYMENT and the B2B pay-bill caption, so three
     * services share one home-screen caption and cannot be identified from it.
     */
    public static final String SERVICE_HOME_SCREEN_LABEL_ESALE_PAYMENT = "PAY BILL";

    //M2B
    public static final String SERVICE_CODE_M2B = "M2B";

    //General
    public static final String SERVICE_CODE_SCHOOLS = "SCHOOLS";
    public static final String SERVICE_CODE_SEARCH = "SEARCH";
    /**
     * A caption kept with the general codes; unlike its neighbours it carries the SERVICE_REQUEST_
     * prefix.
     */
    public static final String SERVICE_REQUEST_GENERAL = "GENERAL";

    //Initialize App
    public static final String SERVICE_CODE_INITIALIZE_APP = "INIT";

    //Initiate Open Account
    public static final String SERVICE_CODE_INITIATE_OPEN_ACCOUNT = "INOPENACC";
    /**
     * OPENACC is the tail of the initiate code INOPENACC, so suffix or contains matching would
     * conflate the two steps.
     */
    public static final String SERVICE_CODE_OPEN_ACCOUNT = "OPENACC";

    //Lipa Karo
    public static final String SERVICE_CODE_LIPA_KARO = "LKARO";
    // Lipa karo service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_LIPA_KARO = "PAY FEES";

    //Loyalty
    public static final String SERVICE_CODE_LOYALTY_ENROLL = "LENR";
    public static final String SERVICE_CODE_LOYALTY_FETCH_OFFERS = "LOFFERS";
    public static final String SERVICE_CODE_LOYALTY_POINTS_BALANCE = "LPBAL";
    /**
     * LRAIRT, LRBP and LRCSH share the LR prefix; the redeem type is given by the remaining
     * letters.
     */
    public static final String SERVICE_CODE_LOYALTY_REDEEM_AIRTIME = "LRAIRT";
    public static final String SERVICE_CODE_LOYALTY_REDEEM_BILL_PAYMENT = "LRBP";
    public static final String SERVICE_CODE_LOYALTY_REDEEM_CASH = "LRCSH";

    //Masterpass
    public static final String SERVICE_CODE_MASTERPASS_FETCH_TRANSACTION_STATUS = "MSTPSSFTCHS";

    //Mobiloan
    public static final String SERVICE_CODE_MOBILOAN_REPAY = "MLRP";
    /**
     * MLRP, MLRQ and MLRG share MLR, while the status code MLS is shorter; each is matched as a
     * whole.
     */
    public static final String SERVICE_CODE_MOBILOAN_REQUEST = "MLRQ";
    public static final String SERVICE_CODE_MOBILOAN_STATUS = "MLS";
    public static final String SERVICE_CODE_MOBILOAN_REGISTER = "MLRG";
    // Mobiloan service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_MOBILOAN_REQUEST = "BORROW";
    /**
     * REPAY is also the value of SERVICE_HOME_SCREEN_LABEL_MK_LOAN_PAYMENT, so two repay flows
     * show the same caption.
     */
    public static final String SERVICE_HOME_SCREEN_LABEL_MOBILOAN_REPAY = "REPAY";


    //MPesa B2B
    public static final String SERVICE_CODE_MPESA_B2B_PAY_BILL = "MB2BPB";
    public static final String SERVICE_CODE_MPESA_B2B_PAY_TILL = "MB2BPT";
    public static final String SERVICE_CODE_MPESA_B2B_BUY_AGENT_FLOAT = "MB2BBAF";
    /**
     * MB2BB is a prefix of the buy-float code MB2BBAF, so prefix matching would route a float
     * purchase as a bank-to-bank transfer.
     */
    public static final String SERVICE_CODE_MPESA_B2B_BANK_TO_BANK = "MB2BB";
    public static final String SERVICE_CODE_MPESA_B2B_AGENT_WITHDRAW = "MB2ABW";
    public static final String SERVICE_CODE_MPB2B_VALIDATE_RECIPIENT = "MPB2BVALIDATE";
    // M-Pesa B2B service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_PAY_TILL = "BUY GOODS";
    /**
     * Equal to the agency-banking withdrawal caption, and the bank-to-bank caption below equals
     * SERVICE_HOME_SCREEN_LABEL_FT, so these captions are shared across services.
     */
    public static final String SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_WITHDRAW = "WITHDRAW";
    public static final String SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_PAY_BILL = "PAY BILL";
    public static final String SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_BUY_FLOAT = "BUY FLOAT";
    public static final String SERVICE_HOME_SCREEN_LABEL_MPESA_B2B_BANK_TO_BANK = "TRANSFER";

    //MPesa Transfer
    public static final String SERVICE_CODE_MPESA_TRANSFER = "MPS";
    // M-Pesa Transfer service home screen labels
    public static final String SERVICE_HOME_SCREEN_LABEL_MPESA_TRANSFER = "SEND M-PESA";

    //MVisa Cash Out
    public static final String SERVICE_CODE_MVISA_CASH_OUT = "MVISACASHOUT";
    public static final String SERVICE_CODE_MVISA_CASH_OUT_VALIDATE = "MVISACASHOUTVLDT";
    /**
     * The v2 codes end in a lowercase v followed by 2 while the rest is upper case; a
     * case-sensitive check such as String.equals needs that exact casing.
     */
    public static final String SERVICE_CODE_MVISA_CASH_OUT_V2 = "MVISACASHOUTv2";
    // Mvisa Cash Out service home screen labels
    public static final String SERVICE_HOME_SCREEN_LABEL_MVISA_CASH_OUT = "CASH OUT";

    //MVisa Pay Merchant
    public static final String SERVICE_CODE_MVISA_PAY_MERCHANT = "MVISAPAY";
    /**
     * MVISAPAY is a prefix of MVISAPAYBILL, MVISAPAYVLDT and MVISAPAYv2, just as MVISACASHOUT
     * prefixes its validate and v2 codes above.
     */
    public static final String SERVICE_CODE_MVISA_PAY_MERCHANT_BILL = "MVISAPAYBILL";
    public static final String SERVICE_CODE_MVISA_PAY_MERCHANT_VALIDATE = "MVISAPAYVLDT";
    public static final String SERVICE_CODE_MVISA_PAY_MERCHANT_V2 = "MVISAPAYv2";
    // Mvisa Pay Merchant service home screen labels
    public static final String SERVICE_HOME_SCREEN_LABEL_MVISA_PAY_MERCHANT = "PAY";

    //MVisa Send Money
    public static final String SERVICE_CODE_MVISA_SEND_MONEY = "MVISASEND";
    /**
     * The send-money validate and v2 codes both begin with the plain send code's value.
     */
    public static final String SERVICE_CODE_MVISA_SEND_MONEY_VALIDATE = "MVISASENDVLDT";
    public static final String SERVICE_CODE_MVISA_SEND_MONEY_V2 = "MVISASENDv2";
    // M-Visa Send Money service home screen labels
    public static final String SERVICE_LABEL_MVISA_SEND_MONEY = "Send Money";
    /**
     * SERVICE_LABEL_MVISA_SEND_MONEY is the mixed-case service label, and this is the upper-case
     * home-screen caption for the same service.
     */
    public static final String SERVICE_HOME_SCREEN_LABEL_MVISA_SEND_MONEY = "SEND";

    //MVisa Add Receipient
    public static final String SERVICE_CODE_MVISA_OPT_IN = "MVISAOPTIN";
    /**
     * Profile and payee codes share the MVISA prefix with the payment codes above, so they are
     * told apart only by the full string.
     */
    public static final String SERVICE_CODE_MVISA_SETUP_ALIAS = "MVISASETUPALIAS";
    public static final String SERVICE_CODE_MVISA_DISABLE_ALIAS = "MVISADISABLEALIAS";
    public static final String SERVICE_CODE_MVISA_DASHBOARD = "MVISADASHB";
    public static final String SERVICE_CODE_MVISA_PROFILE = "MVISAPES";
    public static final String SERVICE_CODE_MVISA_CHANGE_PRIMARY_ACCOUNT = "MVISACHGACC";
    public static final String SERVICE_CODE_MVISA_FETCH_PAYEE_LIST = "MVISAFETCHPAYEE";
    public static final String SERVICE_CODE_MVISA_ADD_PAYEE = "MVISAADDPAYEE";
    public static final String SERVICE_CODE_MVISA_DELETE_PAYEE = "MVISADELPAYEE";

    //Net Worth
    public static final String SERVICE_CODE_NET_WORTH_REQUEST = "NETWTH";

    //Pillars
    public static final String SERVICE_CODE_DISCOVER_PILLAR = "DISCV";
    public static final String SERVICE_CODE_INVEST_PILLAR = "INVST";

    //PESALINK
    public static final String SERVICE_CODE_PESALINK_A2A = "PLNKA2A";
    public static final String SERVICE_CODE_PESALINK_A2C = "PLNKA2C";
    public static final String SERVICE_CODE_PESALINK_A2P = "PLNKA2P";
    public static final String SERVICE_CODE_PESALINK_REGISTER = "PLNKREG";
    public static final String SERVICE_CODE_PESALINK_DELINK = "PLNKDLNK";
    /**
     * PLNKLKP is a prefix of PLNKLKPACA, the account lookup code, so the two lookups are separated
     * only by exact comparison.
     */
    public static final String SERVICE_CODE_PESALINK_LOOKUP = "PLNKLKP";
    public static final String SERVICE_CODE_PESALINK_LOOKUP_ACCOUNT = "PLNKLKPACA";

    //Profile
    public static final String SERVICE_CODE_FETCH_MOBEE_CUSTOMER = "FMCS";
    public static final String SERVICE_CODE_UPDATE_USER_KEY = "USK";
    public static final String SERVICE_CODE_REGISTER_CUSTOMER = "REGCUS";
    public static final String SERVICE_CODE_FETCH_APP_KEY = "APPK";
    public static final String SERVICE_CODE_ACTIVATE_USER = "PACT";
    public static final String SERVICE_CODE_FETCH_CUSTOMER_ACCOUNT_DETAILS = "ACCTDETAILS";
    public static final String SERVICE_CODE_FETCH_CUSTOMER_INFO = "CIS";
    public static final String SERVICE_CODE_FETCH_BANK_LOCATIONS = "FTCHBANKLOC";
    public static final String SERVICE_CODE_FETCH_NEWS = "FTCHNEWS";
    public static final String SERVICE_CODE_FETCH_FOREX = "FTCHFOREX";
    public static final String SERVICE_CODE_FETCH_STOCKS = "FTCHSTOCKS";
    public static final String SERVICE_CODE_FETCH_STOCK_HISTORY = "FTCHSTOCKHIST";
    public static final String SERVICE_CODE_FETCH_OFFERS = "FTCHOFFERS";
    public static final String SERVICE_CODE_FETCH_DEALS = "FTCHDEALS";
    public static final String SERVICE_CODE_FETCH_PROPERTIES = "FTCHPROPERTIES";
    /**
     * Ends in a lowercase v and 2 like the v2 payment codes, so the casing must be kept exactly.
     */
    public static final String SERVICE_CODE_PROFILE_ENQUIRY = "PESv2";
    public static final String SERVICE_CODE_PROFILE_CHANGE_PIN = "PCP";
    public static final String SERVICE_CODE_FETCH_SOCIAL_MEDIA = "SOCMED";
    // Profile service home screen labels.
    public static final String SERVICE_REQUEST_CHANGE_CARD_PIN = "CHANGE CARD PIN";
    public static final String SERVICE_REQUEST_CHANGE_INTERNET_BANKING_PIN = "CHANGE INTERNET BANKING PIN";

    //Remittance
    public static final String SERVICE_CODE_WESTERN_UNION_RECEIVE = "WUREC";
    /**
     * A label placed among the remittance codes; its value is display text, not a code.
     */
    public static final String SERVICE_LABEL_WITHDRAW_AT_ATM = "ATM";
    // Remittance service home screen labels
    public static final String SERVICE_HOME_SCREEN_LABEL_WESTERN_UNION_RECEIVE = "WESTERN UNION";
    // Standing order request service home screen labels
    public static final String SERVICE_REQUEST_APPLY_STANDING_ORDER = "APPLY FOR STANDING ORDER";

    //RRA
    public static final String SERVICE_CODE_RRA_PAYMENT = "RRA";
    // RRA service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_RRA_PAYMENT = "RRA";

    //RTGS
    public static final String SERVICE_CODE_RTGS = "RTGS";
    // RTGS service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_RTGS = "RTGS";

    //SWIFT
    public static final String SERVICE_CODE_SWIFT = "SWIFT";
    // Swift service home screen labels.
    public static final String SERVICE_HOME_SCREEN_LABEL_SWIFT = "SWIFT";

    //Transaction Details
    public static String SERVICE_CODE_TRANSACTION_DETAILS = "TRXDETAILS";

    //Miscellaneous
    public static final int PIN_LENGTH = 5;
    /**
     * This field and the other int and String fields down to FETCH_STATEMENT_REQ_TYPE_CARD are not
     * final, as is SERVICE_CODE_TRANSACTION_DETAILS above. Any class can reassign them, every
     * reader then sees the new value, and the compiler does not inline them. The fetch-type values
     * 1, 5, 6 and 7 are distinct, so each selects one type.
     */
    public static int FETCH_TRANSACTIONS_TYPE_DEFAULT = 1;
    public static int FETCH_TRANSACTIONS_TYPE_ALL_MY_TRANSACTIONS = 5;
    public static int FETCH_TRANSACTIONS_TYPE_LIMIT_NUM_TRANSACTIONS = 6;
    public static int FETCH_TRANSACTIONS_TYPE_MVISA_TRANSACTIONS = 7;
    /**
     * Holds 1, the same number as FETCH_TRANSACTIONS_TYPE_DEFAULT, but it is a separate field, so
     * reassigning one leaves the other unchanged.
     */
    public static int FETCH_TRANSACTIONS_CATEGORY_DEFAULT = 1;
    public static String FETCH_TRANSACTIONS_SERVICE_DEFAULT = "SVC";
    /**
     * The account and card statement request types, 1 and 2, overlap numerically with the fetch
     * values, so which field a number came from must be known from context.
     */
    public static int FETCH_STATEMENT_REQ_TYPE_ACCOUNT = 1;
    public static int FETCH_STATEMENT_REQ_TYPE_CARD = 2;

    /**
     * Same text as INTERNAL_FUNDS_TRANSFER_LABEL; both show "Transfer Cash".
     */
    public static final String SERVICE_LABEL_FT = "Transfer Cash";

    //Customer Request
    public static final String SERVICE_CODE_CUSTOMER_REQUEST = "CUSTREQ";

    //Cheque Management
    public static final String SERVICE_CODE_CHEQUE_BOOK_REQUEST = "CHCKBKREQ";
    /**
     * CHKSTS and STPCHK spell the cheque part as CHK, while the book request uses CHCK; match each
     * exactly as written.
     */
    public static final String SERVICE_CODE_CHEQUE_STATUS_REQUEST = "CHKSTS";
    public static final String SERVICE_CODE_STOP_CHEQUE_REQUEST = "STPCHK";
    // Cheque request service home screen labels.
    public static final String SERVICE_REQUEST_CHEQUE_BOOK = "REQUEST CHEQUE BOOK";
    public static final String SERVICE_REQUEST_STATUS_CHEQUE = "CHEQUE STATUS";
    public static final String SERVICE_REQUEST_STOP_CHEQUE = "STOP CHEQUE";

    //MK
    public static final String SERVICE_CODE_MK_BANK_TO_MPESA = "MKB2M";
    /**
     * MKB2M and MKM2B contain the same letters in a different order, so the direction of the
     * transfer is carried only by letter order.
     */
    public static final String SERVICE_CODE_MK_MPESA_TO_BANK = "MKM2B";
    public static final String SERVICE_CODE_MK_BALANCE_ENQUIRY = "MKBE";
    /**
     * Unlike the other MK codes, this value contains an underscore, which must be kept when it is
     * compared.
     */
    public static final String SERVICE_CODE_MK_LOAN_STATUS = "MK_LS";
    public static final String SERVICE_CODE_MK_LOAN_REQUEST = "MKLRS";
    public static final String SERVICE_CODE_MK_LOAN_PAYMENT = "MKLPS";
    public static final String SERVICE_CODE_MK_TO_MK_TRANSFER = "MKM2M";
    public static final String SERVICE_CODE_MK_FETCH_CUSTOMER_DETAILS = "MKFCD";
    public static final String SERVICE_CODE_MK_REGISTER = "MKREG";
    public static final String SERVICE_CODE_MK_INITIATE_REGISTER = "MKINREG";

    /**
     * Placed among the MK codes, but its value has no MK prefix.
     */
    public static final String SERVICE_CODE_CHECK_ROOTED_DEVICE = "CHROOT";

    public static final String SERVICE_CODE_MK_VERIFY_AND_REGISTER = "MKVEREG";

    /**
     * The caption for the loan request; the payment caption below repeats the REPAY text used for
     * the mobiloan repay label.
     */
    public static final String SERVICE_HOME_SCREEN_LABEL_MK_LOAN_REQUEST = "NBK MPESA";
    public static final String SERVICE_HOME_SCREEN_LABEL_MK_LOAN_PAYMENT = "REPAY";

    // Bulk Billing
    public static final String SERVICE_CODE_PAY_MULTIPLE_BILLS = "PAY_MULTIPLE_BILLS";

    //Savings
    public static final String SERVICE_CODE_MK_TARGET_SAVINGS_ACCOUNT = "MKTSA";
    public static final String SERVICE_CODE_MK_FIXED_SAVINGS_ACCOUNT = "MKFSA";
    public static final String SERVICE_CODE_MK_REDEEM_TARGET_SAVINGS = "MKRTS";
    public static final String SERVICE_CODE_MK_REDEEM_FIXED_SAVINGS = "MKRFS";
    public static final String SERVICE_CODE_MK_TARGET_SAVINGS_TOPUP = "MKTST";
    public static final String SERVICE_CODE_MK_SETUP_STANDING_ORDER = "MKSSO";
    /**
     * MKTSTSO begins with MKTST, the target-savings top-up code, so prefix matching would treat a
     * stop-standing-order request as a top-up.
     */
    public static final String SERVICE_CODE_MK_STOP_STANDING_ORDER = "MKTSTSO";

    //Savings position
    public static final String SERVICE_CODE_MK_FIXED_SAVINGS_TOPUP = "MKFST";
    public static final String SERVICE_CODE_MK_OPT_IN = "MKOPTIN";
    /**
     * MKPOS is a prefix of MKPOSTARGET and MKPOSFIXED, so the general position code must be
     * compared in full.
     */
    public static final String SERVICE_CODE_MK_CUSTOMER_POSITION_DETAILS = "MKPOS";
    public static final String SERVICE_CODE_MK_CUSTOMER_POSITION_TARGET_SAVINGS = "MKPOSTARGET";
    public static final String SERVICE_CODE_MK_CUSTOMER_POSITION_FIXED_SAVINGS = "MKPOSFIXED";

    //Credit limit and statement
    public static final String SERVICE_CODE_MBENKI = "MBK";
    /**
     * SERVICE_CODE_MBENKI above, MBK, is the only code in this group without the MK prefix.
     */
    public static final String SERVICE_CODE_MK_CUSTOMER_CREDIT_LIMIT = "MKCRL";
    public static final String SERVICE_CODE_MK_CUSTOMER_STATEMENT_DETAILS = "MKCSD";

    //Inbox
    public static final String SERVICE_CODE_INBOX_MESSAGE = "INBX";

    //Miscellaneous
    public static final String TRX_MANUAL_ENTRY_LABEL = "Other Channel";
    /**
     * These are display captions, not codes; their text shares nothing with the manual-entry and
     * statement-entry codes near the top.
     */
    public static final String TRX_STATEMENT_ENTRY_LABEL = "Cash";

    // M-Pesa B2B service labels
    public static final String SERVICE_LABEL_MPESA_B2B_WITHDRAW_AGENT = "Withdraw at MPESA";
    public static final String SERVICE_LABEL_MPESA_B2B_WITHDRAW_MERCHANT = "M-PESA Merchant";
    /**
     * "Pay Bill" is also the text of BILL_PAYMENT_LABEL and BILL_PAYMENT_LABEL_ALT, so three
     * fields show the same caption.
     */
    public static final String SERVICE_LABEL_MPESA_B2B_PAY_BILL = "Pay Bill";
    public static final String SERVICE_LABEL_MPESA_B2B_PAY_TILL = "Buy Goods";
    public static final String SERVICE_LABEL_MPESA_B2B_BUY_FLOAT = "Buy Float";
    public static final String SERVICE_LABEL_MPESA_B2B_BANK_TO_BANK = "Bank Transfer";


    // mVisa service labels
    public static final String SERVICE_LABEL_MVISA_CASH_OUT = "Cash Out";
    /**
     * Mixed-case service labels, as opposed to the upper-case home-screen captions CASH OUT and
     * PAY defined with their codes above.
     */
    public static final String SERVICE_LABEL_MVISA_PAY_MERCHANT = "Pay Merchant";

}
