/*
 * Groups one month's statement entries with running credit and debit totals. Transaction objects
 * go into one list, read by getTransactionsAlt, and Datstatement objects into another, read by
 * getTransactions. The totals change only through the add and set methods and are never computed
 * from either list.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class MonthActivity{

	/**
	 * Package-private and starts empty; only setDate gives it a value.
	 */
	String date = "";
	private String month;
	private String monthKey = "";
	private String monthShortName;
	private String monthYear;
	
	/**
	 * Both totals start at 0, and the add methods accumulate, so addCreditAmount(100) twice gives
	 * 200; the setters overwrite instead.
	 */
	private double totalCredits = 0;
	private double totalDebits = 0;
	
	private ArrayList<Transaction> transactions = new ArrayList<Transaction>();
	
	private ArrayList<Datstatement> arrayList = new ArrayList<Datstatement>();
	
	public MonthActivity(String month, String monthShortName, String monthKey, String monthYear){
		this.month = month;
		this.monthShortName = monthShortName;
		this.monthKey = monthKey;
		this.monthYear = monthYear;
	}
	
	/**
	 * Overload chosen at compile time by the argument's static type; passing a bare null will not
	 * compile because both overloads match.
	 */
	public boolean addTransaction(Transaction transaction){
		return transactions.add(transaction);
	}
	
	public boolean addTransaction(Datstatement datstatement){
		return arrayList.add(datstatement);
	}
	
	public void addCreditAmount(double amount){
		totalCredits += amount;
	}
	
	public void addDebitAmount(double amount){
		totalDebits += amount;
	}

	public String getDate() {
		return date;
	}

	public String getMonth() {
		return month;
	}

	public String getMonthKey() {
		return monthKey;
	}

	public String getMonthShortName() {
		return monthShortName;
	}

	public String getMonthYear() {
		return monthYear;
	}
	

	public double getTotalCredits() {
		return totalCredits;
	}

	public double getTotalDebits() {
		return totalDebits;
	}

	/**
	 * Returns the internal Datstatement list itself, so changes made by callers alter this month's
	 * contents.
	 */
	public ArrayList<Datstatement> getTransactions() {
		return arrayList;
	}

	public ArrayList<Transaction> getTransactionsAlt() {
		return transactions;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMonthKey(String monthKey) {
		this.monthKey = monthKey;
	}

	public void setMonthYear(String monthYear) {
		this.monthYear = monthYear;
	}
	
	public void setTotalCredits(double totalCredits) {
		this.totalCredits = totalCredits;
	}

	public void setTotalDebits(double totalDebits) {
		this.totalDebits = totalDebits;
	}
}
