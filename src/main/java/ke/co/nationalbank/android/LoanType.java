/*
 * Immutable loan type with an id, display name, image address and rate, set once in the
 * constructor and read through getters.
 */
package ke.co.nationalbank.android;

public class LoanType {
    private long loanTypeID;
    private String loanTypeName;
    private String loanTypeImageUrl;
    /**
     * The rate is stored exactly as passed in; no scaling or unit conversion happens here.
     */
    private double rate;

    public LoanType(long loanTypeID, String loanTypeName, String loanTypeImageUrl, double rate) {
        this.loanTypeID = loanTypeID;
        this.loanTypeName = loanTypeName;
        this.loanTypeImageUrl = loanTypeImageUrl;
        this.rate = rate;
    }

    public long getLoanTypeID() {
        return loanTypeID;
    }

    public String getLoanTypeImageUrl() {
        return loanTypeImageUrl;
    }

    public String getLoanTypeName() {
        return loanTypeName;
    }

    public double getRate() {
        return rate;
    }
}
