package ke.co.nationalbank.android;

/**
 * One statement line as the statement screens list it: reference, amount, currency, narration,
 * the transaction type (Transaction.TRANSACTION_TYPE_CREDIT or _DEBIT) and the date.
 */
public class Datstatement {

    private String ref;
    private double amount;
    private String currency;
    private String narration;
    private String type;
    private String date;

    public Datstatement(String ref, double amount, String currency, String narration, String type, String date) {
        this.ref = ref;
        this.amount = amount;
        this.currency = currency;
        this.narration = narration;
        this.type = type;
        this.date = date;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNarration() {
        return narration;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
