/*
 * Holds the string names of user events as public constants, covering payments, transfers, card
 * and loan actions, section openings, dashboard views and failures. Most values are lower-case
 * snake_case, but several differ from their constant names in wording or form. Equality checks on
 * an event name therefore see the value, not the identifier.
 */
package com.renlelix.analytics;

/**
 * Holds only static final String fields and no methods. Each is a compile-time constant that Java
 * inlines into every class reading it, so changing a value needs those classes recompiled, and
 * renaming a constant alone leaves its string unchanged.
 */
public class UserEvents {
    /**
     * Each of these first three values is the lower-case form of its constant's suffix.
     */
    public static final String USER_EVENT_RECEIVED_NOTIFICATION = "received_notification";
    public static final String USER_EVENT_FOLLOWED_PROMO = "followed_promo";
    public static final String USER_EVENT_APPLY_NOW = "apply_now";
    public static final String USER_EVENT_SIMBA_POINTS_ENROLL = "opened_multiple_bills_screen";
    public static final String USER_EVENT_SIMBA_POINTS_BALANCE = "opened_multiple_bills_screen";
    public static final String USER_EVENT_VIEW_SIMBA_POINTS_DASHBOARD = "view_simba_points_dashboard";
    public static final String USER_EVENT_OPENED_AUTHORIZED_ACCOUNT = "opened_authorized_account";
    public static final String USER_EVENT_OPENED_UN_AUTHORIZED_ACCOUNT = "opened_unauthorized_account";
    public static final String USER_EVENT_PAY_BILL = "pay_bill";
    public static final String USER_EVENT_OPENED_MULTIPLE_BILLS_SCREEN = "opened_multiple_bills_screen";
    /**
     * These three transfer events use short lower-case codes, while the internal transfer below
     * spells out "internal_funds_transfer".
     */
    public static final String USER_EVENT_EFT = "eft";
    public static final String USER_EVENT_RTGS = "rtgs";
    public static final String USER_EVENT_SWIFT = "swift";
    public static final String USER_EVENT_IFT = "internal_funds_transfer";
    public static final String USER_EVENT_BALANCE = "account_balance";
    public static final String USER_EVENT_SECURE_MESSAGE_SENT = "secure_message_sent";
    public static final String USER_EVENT_CONVERT_FOREX = "convert_forex";
    public static final String USER_EVENT_WITHDRAW_AT_AGENT = "withdraw_at_agent";
    public static final String USER_EVENT_LIPA_KARO = "lipa_karo";
    public static final String USER_EVENT_SEND_TO_MPESA = "send_to_mpesa";
    public static final String USER_EVENT_ADD_CARD = "add_card";
    public static final String USER_EVENT_REMOVE_CARD = "remove_card";
    public static final String USER_EVENT_CARD_BALANCE = "card_balance";
    public static final String USER_EVENT_CARD_STATEMENT = "card_statement";
    /**
     * The section events below mostly follow "open_<name>_section", though the word may differ
     * from the constant: USER_EVENT_OPEN_TUTORIALS maps to "open_help_section" and
     * USER_EVENT_OPEN_FIND_US to a locations section.
     */
    public static final String USER_EVENT_OPEN_PRODUCTS = "open_products_section";
    public static final String USER_EVENT_OPEN_PROMOS = "open_promos_section";
    public static final String USER_EVENT_OPEN_PROMO_BANNER = "open_promo_banner";
    public static final String USER_EVENT_OPEN_NEWS = "open_news_section";
    public static final String USER_EVENT_OPEN_DEALS = "open_deals_section";
    public static final String USER_EVENT_OPEN_TUTORIALS = "open_help_section";
    public static final String USER_EVENT_OPEN_ABOUT_US = "open_about_us_section";
    public static final String USER_EVENT_OPEN_FOREX = "open_forex_section";
    public static final String USER_EVENT_OPEN_STOCKS = "open_stocks_section";
    public static final String USER_EVENT_OPEN_STOCK_PORTFOLIO = "open_stock_portfolio_section";
    public static final String USER_EVENT_OPEN_TARIFF_GUIDE = "open_tariff_guide_section";
    public static final String USER_EVENT_OPEN_FIND_US = "open_ban_llocations_section";
    public static final String USER_EVENT_OPEN_PERSONALIZE = "open_personalize_section";
    public static final String USER_EVENT_OPEN_VIDEOS = "open_videos_section";
    public static final String USER_EVENT_OPEN_PROPERTIES = "open_properties_section";
    public static final String USER_EVENT_OPEN_SOCIAL = "open_social_section";
    public static final String USER_EVENT_OPEN_LOAN_CALCULATOR = "open_loan_calculator_section";
    /**
     * Lacks the EVENT_ part that the other identifiers carry, and its value has no "_section"
     * ending.
     */
    public static final String USER_OPEN_NEAREST_BANK_LOCATION = "open_nearest_bank_location";
    public static final String USER_EVENT_RRA_PAYMENT = "rra_payment";
    public static final String USER_EVENT_BUY_AIRTIME = "buy_airtime";
    public static final String USER_EVENT_VIEW_FULL_STATEMENT = "view_full_statement";
    public static final String USER_EVENT_TAG_TRANSACTION = "tag_transaction";
    public static final String USER_EVENT_VIEW_EXPENSES_BREAKDOWN = "view_expenses_breakdown";
    public static final String USER_EVENT_VIEW_MY_BUDGETS = "view_my_budgets";
    /**
     * The value shortens "account" to "acc", which differs from the constant's wording.
     */
    public static final String USER_EVENT_VIEW_ACCOUNT_SUMMARY = "view_acc_summary";
    public static final String USER_EVENT_LOAD_OWN_CARD = "load_own_card";
    public static final String USER_EVENT_LOAD_OTHER_CARD = "load_other_card";
    /**
     * The word order is reversed between identifier and value: TRANSACT_HOME becomes
     * "home_transact".
     */
    public static final String USER_EVENT_TRANSACT_HOME = "home_transact";
    public static final String USER_EVENT_HOME_BILLS = "home_bills";
    /**
     * This value and the next four run their words together without underscores, unlike most of
     * the file.
     */
    public static final String USER_EVENT_MPESA_PAY_BILL = "mpessapaybill";
    public static final String USER_EVENT_MPESA_PAY_TILL = "mpessapaytill";
    public static final String USER_EVENT_MPESA_BUY_FLOAT = "mpesabuyfloat";
    public static final String USER_EVENT_MPESA_BANK_TRANSFER = "mpesabanktransfer";
    public static final String USER_EVENT_MPESA_AGENT_WITHDRAW = "mpesaagentwithdraw";
    public static final String USER_EVENT_MVISA_PAY_MERCHANT = "mvisa_pay_merchant";
    public static final String USER_EVENT_MVISA_PAY_CASH_OUT = "mvisa_cash_out";
    public static final String USER_EVENT_MVISA_SEND_MONEY = "mvisa_send_money";
    public static final String USER_EVENT_WU_RECEIVE = "western_union_recieve";
    public static final String USER_EVENT_REQUEST_MOBILOAN = "request_mobiloan";
    public static final String USER_EVENT_REPAY_MOBILOAN = "repay_mobiloan";
    public static final String USER_EVENT_MOBILOAN_STATUS = "mobiloan_status";
    public static final String USER_EVENT_VIEW_MOBILOAN_DASHBOARD = "view_mobiloan_dashboard";
    /**
     * The name itself says nothing about which transaction failed.
     */
    public static final String USER_EVENT_TRANSACTION_FAILED = "transaction_failed";
    public static final String USER_EVENT_VIEW_MY_CARDS_DASHBOARD = "view_my_cards_dashboard";
    /**
     * In this group the identifiers use MK while the values start with a different prefix, so the
     * two can only be matched through these constants.
     */
    public static final String USER_EVENT_VIEW_MK_DASHBOARD = "view_mk_dashboard";
    public static final String USER_EVENT_MK_BORROW = "kcb_mpesa_borrow";
    public static final String USER_EVENT_MK_REPAY = "kcb_mpesa_repay";
    public static final String USER_EVENT_MK_DEPOSIT_FROM_MPESA = "kcb_mpesa_deposit_from_mpesa";
    public static final String USER_EVENT_MK_WITHDRAW_TO_MPESA = "kcb_mpesa_withdraw_to_mpesa";
    /**
     * The identifier says ACCOUNT_CREATION_FAILED, but the value is "open_account_failed".
     */
    public static final String USER_EVENT_ACCOUNT_CREATION_FAILED = "open_account_failed";
}
