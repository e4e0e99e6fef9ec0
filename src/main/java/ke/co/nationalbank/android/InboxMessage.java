/*
 * Holds one inbox entry (id, type code, title, narration and date) that is set once in the
 * constructor and only read afterward. Equality depends on the id alone. The static code/label
 * pairs give each type code a display label by matching names.
 */
package ke.co.nationalbank.android;

public class InboxMessage
{
    /**
     * The codes and labels are static but not final, so they are not compile-time constants and
     * cannot be used as switch case labels.
     */
    public static int MESSAGE_TYPE_FUNDS_TRANSFER = 1;
    
    public static String MESSAGE_TYPE_FUNDS_TRANSFER_LABEL = "Funds Transfer";
    public static int MESSAGE_TYPE_MPESA_TRANSFER = 2;
    
    public static String MESSAGE_TYPE_MPESA_TRANSFER_LABEL = "Mpesa";
    /**
     * Codes go by value, not by the order they are declared: Lipa Karo is 8 even though it is
     * listed third.
     */
    public static int MESSAGE_TYPE_LIPA_KARO = 8;
    public static String MESSAGE_TYPE_LIPA_KARO_LABEL = "Lipa Karo";
    public static int MESSAGE_TYPE_BILL_PAYMENT = 3;
    public static String MESSAGE_TYPE_BILL_PAYMENT_LABEL = "Bill Payment";
    public static int MESSAGE_TYPE_AIRTIME_TOPUP = 4;
    public static String MESSAGE_TYPE_AIRTIME_TOPUP_LABEL = "Airtime";
    public static int MESSAGE_TYPE_AB_WITHDRAWAL = 5;
    public static String MESSAGE_TYPE_AB_WITHDRAWAL_LABEL = "MTAANI";

    public static int MESSAGE_TYPE_BE = 6;
    public static String MESSAGE_TYPE_BE_LABEL = "Balance";

    public static int MESSAGE_TYPE_LOAD_CARD = 7;
    public static String MESSAGE_TYPE_LOAD_CARD_LABEL = "Load Card";
    
    /**
     * Alerts use 51, well apart from the transaction codes 1 to 8.
     */
    public static int MESSAGE_TYPE_ALERT = 51;
    public static String MESSAGE_TYPE_ALERT_LABEL = "Alert";

    private long messageID;
    private int type;
    private String title;
    private String date;
    /**
     * None of the fields has a setter, so an instance keeps its constructor values.
     */
    private String narration;

    public InboxMessage(long mobileTransactionID, int type, String title, String narration, String dateOfTransaction)
    {
        // The mobileTransactionID argument becomes the message id that equals compares.
        this.messageID = mobileTransactionID;
        this.type = type;
        this.title = title;
        // The date stays the string it was given; nothing here parses or checks it.
        this.date = dateOfTransaction;
        this.narration = narration;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        InboxMessage other = (InboxMessage) obj;

        // Only the id counts, so two messages with the same id but different titles or types are
        // equal.
        if (messageID == other.messageID)
        {
            return true;
        }

        return false;
    }

    /**
     * @return the date
     */
    public String getDate()
    {
        return date;
    }

    /**
     * @return the messageID
     */
    public long getMessageID()
    {
        return messageID;
    }

    /**
     * @return the narration
     */
    public String getNarration()
    {
        return narration;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the type
     */
    public int getType()
    {
        return type;
    }

}
