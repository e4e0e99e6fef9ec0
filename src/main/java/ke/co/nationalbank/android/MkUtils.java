/*
 * Shared constants: integer codes for savings type and amount source, a default statement
 * duration, a loan-due alert threshold in days, and the string keys used for account and statement
 * fields.
 */
package ke.co.nationalbank.android;

public class MkUtils {

	/**
	 * Codes 1 and 2 tell fixed savings from target savings; compare against these names rather
	 * than literals.
	 */
	public static final int SAVINGS_TYPE_FIXED = 1; 
	public static final int SAVINGS_TYPE_TARGET = 2;
	
	public static final int MK_CUSTOMER_STATEMENT_DEFAULT_DURATION = 3;
	
	/**
	 * Codes 1 and 2 record where an amount came from.
	 */
	public static final int AMOUNT_SRC_MK = 1;
	public static final int AMOUNT_SRC_MPESA = 2;
	
	/**
	 * Threshold in days used for the loan-due red alert.
	 */
	public static final int LOAN_DUE_DIFF_DAYS_RED_ALERT = 5;
	
	/**
	 * These keys are static but not final, so a reassignment anywhere is seen by every reader.
	 */
	public static String CUSTOMER_MK_ACCOUNT_BALANCE_KEY  = "mkaccbal";
	public static String CUSTOMER_MK_CREDIT_LIMIT_KEY  = "mkcreditlimit";
	public static String CUSTOMER_MK_BALANCE_KEY  = "mkbalance";	
	public static String CUSTOMER_MK_AMOUNT_KEY  = "mkamount";
	public static String CUSTOMER_MK_OPEN_DATE_KEY = "mkopendate";
	public static String CUSTOMER_MK_MATURITY_DATE_KEY  = "mkmaturitydate";
	/**
	 * Per-item statement keys for name, date, amount and both balances, one for each
	 * MkStatementItem constructor argument.
	 */
	public static String CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_NAME_KEY  = "mktrxname";
	public static String CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_DATE_KEY  = "mktrxdate";
	public static String CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_AMOUNT_KEY  = "mktrxamt";
	public static String CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_BALANCE_BEFORE_KEY  = "mktrxbalbefore";
	public static String CUSTOMER_MK_STATEMENT_ITEM_TRANSACTION_BALANCE_AFTER_KEY  = "mktrxbalafter";


}
