/*
 * Holds one account transaction: its ID, sign-style type, amount, currency, date and narration.
 * All of these are set once in the constructor and only read afterwards. Equality and hash code
 * depend on the transaction ID alone, so two objects with the same ID count as duplicates in a
 * HashSet or HashMap even if their amounts differ. Two transactions with null IDs are also equal.
 * The static fields give the "+", "-" and "+-" sign codes and the numeric kind codes 1 to 4.
 */
package ke.co.nationalbank.android;

public class Transaction {
	public static String TRANSACTION_TYPE_CREDIT = "+";
	public static String TRANSACTION_TYPE_DEBIT = "-";
	public static String TRANSACTION_TYPE_ALL = "+-";

	public static int TRANSACTION_TYPE_FUNDS_TRANSFER = 1;
	public static int TRANSACTION_TYPE_MPESA_TRANSFER = 2;
	public static int TRANSACTION_TYPE_BILL_PAYMENT = 3;
	public static int TRANSACTION_TYPE_AIRTIME_TOPUP = 4;

	private String transactionID;
	private String type;
	private double amount;
	private String date;
	private String currency;

	private String narration;

	/**
	 * The parameters put currency before date, unlike the field order, so callers must pass
	 * arguments in this order.
	 */
	public Transaction(String transactionID, String type, double amount, String currency, String date, String narration) {
		this.transactionID = transactionID;
		this.type = type;
		this.amount = amount;
		this.date = date;
		this.currency = currency;
		this.narration = narration;
	}

	@Override
	public int hashCode() {
		// Null IDs hash to 0, which matches equals treating any two null IDs as equal.
		return transactionID == null ? 0 : transactionID.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain
		// Transaction, even with the same ID.
		if (getClass() != obj.getClass())
			return false;
		Transaction other = (Transaction) obj;
		if (transactionID == null) {
			if (other.transactionID != null)
				return false;
		} else if (!transactionID.equals(other.transactionID))
			return false;
		return true;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDate() {
		return date;
	}

	public String getNarration() {
		return narration;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getType() {
		return type;
	}
}
