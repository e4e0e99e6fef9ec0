/*
 * Immutable record of one loan entry: an item id and loan type id, a name, a date and three amount
 * figures, all set once in the constructor.
 */
package ke.co.nationalbank.android;

public class LoanItem {
    private int loanItemID;
    private String name;
    /**
     * Amounts are kept as the strings given, so callers must parse them before doing any
     * arithmetic.
     */
    private String totalAmount;
    private String amountPaid;
    private String amountRemaining;
    private int loanTypeID;
    private String date;

    public LoanItem(int loanItemID, String name, String totalAmount,
                    String amountPaid, String amountRemaining,
                    int loanTypeID, String date){
        this.loanItemID = loanItemID;
        this.name = name;
        this.totalAmount = totalAmount;
        this.amountPaid = amountPaid;
        this.amountRemaining = amountRemaining;
        this.loanTypeID = loanTypeID;
        this.date = date;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getAmountRemaining() {
        return amountRemaining;
    }

    public String getDate() {
        return date;
    }

    public int getLoanItemID() {
        return loanItemID;
    }

    public int getLoanTypeID() {
        return loanTypeID;
    }

    public String getName() {
        return name;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
