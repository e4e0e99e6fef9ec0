/*
 * Holds one account transaction for the list screens. The constructor fills the ID, category,
 * money and text fields, while the credit/debit type, image URL and statement flag are set later
 * through setters. Identity is the transaction ID alone, so equals and hashCode make collections
 * treat two records with the same ID as one entry even when their other fields differ.
 */
package ke.co.nationalbank.android;

public class AccountActivity {
    /**
     * Values meant for setType; the constructor never sets type, so it stays 0, matching neither
     * constant, until setType is called.
     */
    public static final int TYPE_CREDIT = 1;
    public static final int TYPE_DEBIT = 2;
    private long transactionID;
    private int categoryID;
    private double amount;
    private String serviceCode;
    private String userAccount;
    private String destination;
    private String narration = "";
    private String extra;
    private String date;
    private String currency;
    /**
     * Starts empty; the adapter overwrites it with a merchant-map lookup for bill payments, which
     * can store null.
     */
    private String imageUrl = "";
    private int type;
    private boolean isStatementFlag = false;

    public AccountActivity(long transactionID, int categoryID, double amount, String serviceCode, String userAccount,
                           String destination, String narration, String extra, String date, String currency) {
        this.transactionID = transactionID;
        this.categoryID = categoryID;
        this.amount = amount;
        this.serviceCode = serviceCode;
        this.userAccount = userAccount;
        // Trimmed only here; setDestination stores its argument as given, and a null destination
        // throws NullPointerException at this line.
        this.destination = destination.trim();
        this.narration = narration;
        this.extra = extra;
        this.date = date;
        this.currency = currency;
        this.isStatementFlag = false;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) return false;
        if (getClass() != object.getClass()) return false;
        AccountActivity other = (AccountActivity) object;
        // Only the ID is compared, so amount, date and text play no part in equality.
        return this.transactionID == other.transactionID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits by XOR of its high and low halves, the same value
        // Long.hashCode gives; e.g. ID 0x100000002 gives 1 ^ 2 = 3. Equal IDs therefore always
        // hash alike, as equals requires.
        return (int) (transactionID ^ (transactionID >>> 32));
    }

    public double getAmount() {
        return amount;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getDate() {
        return date;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDestination() {
        return destination;
    }

    public String getExtra() {
        return extra;
    }

    public String getNarration() {
        return narration;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public long getTransactionID() {
        return transactionID;
    }

    public int getType() {
        return type;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setTransactionID(long transactionID) {
        this.transactionID = transactionID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public boolean isStatement() {
        return isStatementFlag;
    }

    public void setIsStatementFlag(boolean isStatementFlag) {
        this.isStatementFlag = isStatementFlag;
    }
}
