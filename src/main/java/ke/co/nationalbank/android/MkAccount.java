/*
 * Holds one account's figures as strings, except for a numeric credit limit. The balance and the
 * credit limit are fixed at construction, while the savings values and the current loan are set
 * later through setters. Each savings setter trims its argument, so a null value throws
 * NullPointerException, whereas the constructor stores the balance untrimmed.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class MkAccount {

    private String accountBalance;
    private double creditLimit;
    private MkLoan currentLoan;
    private String fixedSavingBalance;
    private String targetSavingMaturityDate;
    private String targetSavingBalance;
    private String targetSavingAmount;

    /**
     * Starts as an empty list; setMkLoans replaces it with the caller's own list object, so later
     * changes the caller makes to that list show here.
     */
    private ArrayList<MkLoan> mkLoans = new ArrayList<>();




    public MkAccount(String accountBalance, double creditLimit) {

        this.accountBalance = accountBalance;
        this.creditLimit = creditLimit;

    }


    public void setTargetSavingAmount(String targetSavingAmount) {
        this.targetSavingAmount = targetSavingAmount.trim();
    }

    public void setTargetSavingBalance(String targetSavingBalance) {
        this.targetSavingBalance = targetSavingBalance.trim();
    }

    public void setFixedSavingBalance(String fixedSavingBalance) {
        this.fixedSavingBalance = fixedSavingBalance.trim();
    }

    public void setTargetSavingMaturityDate(String targetSavingMaturityDate) {
        this.targetSavingMaturityDate = targetSavingMaturityDate.trim();
    }


    public String getAccountBalance() {
        return accountBalance;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    /**
     * Null until setCurrentLoan is called.
     */
    public MkLoan getCurrentLoan() {
        return currentLoan;
    }

    public String getFixedSavingBalance() {
        return fixedSavingBalance;
    }

    public String getTargetSavingAmount() {
        return targetSavingAmount;
    }

    public String getTargetSavingBalance() {
        return targetSavingBalance;
    }

    public String getTargetSavingMaturityDate() {
        return targetSavingMaturityDate;
    }

    public void setCurrentLoan(MkLoan currentLoan) {
        this.currentLoan = currentLoan;
    }

    public void setMkLoans(ArrayList<MkLoan> mkLoans) {
        this.mkLoans = mkLoans;
    }
}
