/*
 * Holds public string constants naming user event parameter keys, such as "user_action" and
 * "section", and the fixed values some keys take, such as "yes"/"no" and "call"/"open_link". As
 * compile-time constants, the strings are copied into each class that reads them.
 */
package com.renlelix.analytics;

public class UserEventParams {
    /**
     * Keys and their allowed values share the USER_EVENT_PARAM_ prefix, and a value constant is
     * told apart only by the suffix it adds to its key's name.
     */
    public static final String USER_EVENT_PARAM_ACCOUNT_AUTHORIZED = "account_authorized";
    public static final String USER_EVENT_PARAM_ACCOUNT_AUTHORIZED_NO = "no";
    public static final String USER_EVENT_PARAM_ACCOUNT_AUTHORIZED_YES = "yes";
    public static final String USER_EVENT_PARAM_ACTION = "user_action";
    public static final String USER_EVENT_PARAM_ACTION_CALL = "call";
    public static final String USER_EVENT_PARAM_ACTION_OPEN_LINK = "open_link";
    public static final String USER_EVENT_PARAM_BANK_LOCATION_LOCATION = "location";
    public static final String USER_EVENT_PARAM_BANK_LOCATION_NAME = "name";
    public static final String USER_EVENT_PARAM_CATEGORY = "category";
    public static final String USER_EVENT_PARAM_EXPENSE_CATEGORY = "expense_category";
    public static final String USER_EVENT_PARAM_FROM_CURRENCY = "from_currency";
    /**
     * The opened-from values are capitalised words (Swipe, DeepLink, Home, Section) while the keys
     * are lower-case, and String.equals treats "home" and "Home" as different.
     */
    public static final String USER_EVENT_PARAM_ITEM_OPENED_BY_SWIPING = "Swipe";
    public static final String USER_EVENT_PARAM_ITEM_OPENED_FROM = "item_opened_from";
    public static final String USER_EVENT_PARAM_ITEM_OPENED_FROM_DEEP_LINK = "DeepLink";
    public static final String USER_EVENT_PARAM_ITEM_OPENED_FROM_HOME = "Home";
    public static final String USER_EVENT_PARAM_ITEM_OPENED_FROM_SECTION = "Section";
    public static final String USER_EVENT_PARAM_LINK = "link";
    public static final String USER_EVENT_PARAM_NUMBER_OF_BILLS = "number_of_bills";
    public static final String USER_EVENT_PARAM_PRODUCT = "product";
    public static final String USER_EVENT_PARAM_SECTION = "section";
    /**
     * The name ends in SERVICE_CODE, but the key string is only "service".
     */
    public static final String USER_EVENT_PARAM_SERVICE_CODE = "service";
    public static final String USER_EVENT_PARAM_STATEMENT_PERIOD = "statement_period";
    public static final String USER_EVENT_PARAM_TITLE = "title";
    public static final String USER_EVENT_PARAM_TO_CURRENCY = "to_currency";
}
