/*
 * Holds one statement row: a transaction name, a date string, an amount, and the balances before
 * and after it. Name, date and amount are fixed at construction, while both balances can be
 * changed later.
 */
package ke.co.nationalbank.android;

public class MkStatementItem {

	private String transactionName;
	private String date;
	private double amount;
	private double balanceBefore;
	private double balanceAfter;
	
	/**
	 * The date is kept as a raw string; the adapter formats it through Utils.formatMkStatementDate
	 * only when it is displayed.
	 */
	public MkStatementItem(String transactionName, String date, double amount, double balanceBefore, double balanceAfter){
		this.transactionName = transactionName;
		this.date = date;
		this.amount = amount;
		this.balanceBefore = balanceBefore;
		this.balanceAfter = balanceAfter;
	}

	public double getAmount() {
		return amount;
	}

	public double getBalanceAfter() {
		return balanceAfter;
	}

	public double getBalanceBefore() {
		return balanceBefore;
	}

	public String getDate() {
		return date;
	}

	public String getTransactionName() {
		return transactionName;
	}

	public void setBalanceAfter(double balanceAfter) {
		this.balanceAfter = balanceAfter;
	}

	public void setBalanceBefore(double balanceBefore) {
		this.balanceBefore = balanceBefore;
	}
}
