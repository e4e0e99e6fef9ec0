/*
 * String keys "1" through "6" that name a loan record's id, currency, outstanding balance,
 * balance, repayment amount and category.
 */
package ke.co.nationalbank.android;

public class LoanUtils {
    public static final String LOAN_ID_KEY = "1";
    public static final String LOAN_CURRENCY_KEY = "2";
    public static final String LOAN_OUTSTANDING_BALANCE_KEY = "3";
    public static final String LOAN_BALANCE_KEY = "4";
    public static final String LOAN_REPAYMENT_AMOUNT_KEY = "5";
    public static final String LOAN_CATEGORY_KEY = "6";
}
