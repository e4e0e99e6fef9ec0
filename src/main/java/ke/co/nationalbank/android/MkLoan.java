/*
 * An immutable loan record of four strings. The constructor trims each one, so any null argument
 * throws NullPointerException and stored values never carry surrounding whitespace.
 */
package ke.co.nationalbank.android;

public class MkLoan {

    private String loanAmount;
    private String loanBalance;
    private String openDate;
    private String dueDate;


    public MkLoan(String loanAmount, String loanBalance, String openDate, String dueDate) {

        this.loanAmount = loanAmount.trim();
        this.loanBalance = loanBalance.trim();
        this.openDate = openDate.trim();
        this.dueDate = dueDate.trim();
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public String getLoanBalance() {
        return loanBalance;
    }

    public String getOpenDate() {
        return openDate;
    }
}
