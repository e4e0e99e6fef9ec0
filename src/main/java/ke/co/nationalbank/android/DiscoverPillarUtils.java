/*
 * Holds fixed string names for remote controllers and actions; the class has no state or
 * behaviour. Controller names come first and action names after, and the values keep their own
 * mixed case and spelling.
 */
package ke.co.nationalbank.android;

public class DiscoverPillarUtils {
	
	/**
	 * Controller names come first; each value differs from its constant's name in form, so the
	 * value is what counts, not the identifier.
	 */
	public static final String DESTINATIONS_CONTROLLER_NAME = "DestinationsInterface";	
	public static final String NEWS_CONTROLLER_NAME = "NewsInterface";
	
	/**
	 * This one value is lower-case with an underscore, unlike the other controller names.
	 */
	public static final String SOCIAL_CONTROLLER_NAME = "nat_social";
	public static final String PRODUCTS_CONTROLLER_NAME = "Products";
	public static final String MARKETS_CONTROLLER_NAME = "Markets";
	/**
	 * An action name placed among the controller names.
	 */
	public static final String CALCULATE_LOAN_ACTION_NAME = "calculateLoan";
	public static final String TERMS_CONTROLLER_NAME = "Terms";
	public static final String BENEFICIARIES_CONTROLLER_NAME = "Beneficiaries";
	public static final String REGISTRATIONS_CONTROLLER_NAME = "Registrations";
	public static final String SCHOOLS_CONTROLLER_NAME = "SchoolApi";
	public static final String USERS_CONTROLLER_NAME = "Users";
	public static final String LOANS_CONTROLLER_NAME = "Loans";
	public static final String TUTORIALS_CONTROLLER_NAME = "Tutorials";
	public static final String TARIFFS_CONTROLLER_NAME = "Tariffs";
	public static final String BANK_LOCATIONS_CONTROLLER_NAME = "BankLocations";
	public static final String ENQUIRIES_CONTROLLER_NAME = "Enquiries";
	
	
	/**
	 * Action names start here; some values begin with a capital letter ("FetchDestinations") and
	 * others do not ("fetchHeadlines").
	 */
	public static final String FETCH_DESTINATIONS_ACTION_NAME = "FetchDestinations";
	public static final String FETCH_NEARBY_DESTINATIONS_ACTION_NAME = "FetchNearByDestinations";
	public static final String FETCH_HEADLINES_ACTION_NAME = "fetchHeadlines";
	public static final String DELETE_USER_SCHOOL_ACCOUNT_ACTION_NAME = "DeleteUserStudentAccount";
	public static final String UPDATE_USER_BILLER_ACCOUNT_ACTION_NAME = "UpdateUserBillerAccount";
	public static final String DELETE_USER_BILLER_ACCOUNT_ACTION_NAME = "DeleteUserBillerAccount";
	public static final String FETCH_NEWS_EVENTS_ACTION_NAME = "fetchNews";
	public static final String FETCH_NEARBY_BANK_LOCATIONS_ACTION_NAME = "fetchNearbyLocations";
	public static final String FETCH_BANK_LOCATIONS_ACTION_NAME = "fetchBankLocations";
	
	public static final String FETCH_CONTENT_ACTION_NAME = "fetchContent";
	/**
	 * The social-events action is the generic "index" rather than a fetch-style name.
	 */
	public static final String FETCH_SOCIAL_EVENTS_ACTION_NAME = "index";
	public static final String FETCH_OFFERS_ACTION_NAME = "FetchOffers";
	public static final String FETCH_PRODUCTS_ACTION_NAME = "FetchProducts";
	public static final String FETCH_MARKETS_ACTION_NAME = "fetchMarkets";
	public static final String FETCH_STOCKS_ACTION_NAME = "fetchStocks";
	public static final String FETCH_FOREX_ACTION_NAME = "fetchForex";
	public static final String FETCH_STOCK_HISTORY_ACTION_NAME = "FetchStockHistory";
	public static final String SAVE_MY_STOCKS_ACTION_NAME = "saveStockPortfolioItem";
	public static final String FETCH_TERMS_ACTION_NAME = "FetchTerms";
	/**
	 * Differs from FETCH_TERMS_ACTION_NAME only by the "Tz" suffix on the value.
	 */
	public static final String FETCH_TERMS_ACTION_NAME_TZ = "FetchTermsTz";
	
	public static final String FETCH_USER_RECIPIENT_ACCOUNTS_ACTION_NAME = "fetchUserRecipientAccounts";	
	
	public static final String FETCH_TUTORIAL_ACTION_NAME = "fetchTutorial";
	/**
	 * Constant and value differ: the value "ApplyNowProducts" has no "Fetch" prefix.
	 */
	public static final String FETCH_APPLY_NOW_PRODUCTS_ACTION_NAME = "ApplyNowProducts";
	/**
	 * The value is singular ("fetchTariff"), while the controller value is plural.
	 */
	public static final String FETCH_TARIFFS_ACTION_NAME = "fetchTariff";
	public static final String SEND_ENQUIRY_ACTION_NAME = "CustomerEnquiry";	
	
	public static final String REGISTER_CUSTOMER_ACTION_NAME = "registerCustomer";
	public static final String ACTIVATE_USER_ACTION_NAME = "ActivateUser";
	public static final String UPDATE_BILL_REMINDER_ACTION_NAME = "updateBillReminder";
	
	/**
	 * Actions for registration, searching and user-specific lookups follow.
	 */
	public static final String REGISTER_GCM_ACTION_NAME = "RegisterGCM";
	public static final String FETCH_SEARCH_SCHOOLS_ACTION_NAME = "SearchSchools";
	public static final String FETCH_USER_SCHOOLS_ACTION_NAME = "FetchUserSchools";
	public static final String FETCH_USER_BILLER_DETAILS_ACTION_NAME = "FetchUserBillers";
	public static final String FETCH_BIASHARA_SMART_PRODUCTS_ACTION_NAME = "biasharaSmart";
	public static final String FETCH_ABOUT_IMAGES_ACTION_NAME = "aboutImages";

}
