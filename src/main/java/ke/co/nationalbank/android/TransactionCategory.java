/*
 * Describes one spending category as a mutable value object. It holds an id, a pair of icon
 * drawables, a display name, colour and circle resources and an amount, plus a transaction count,
 * a total expense and a pending-update flag that start at zero or false and change only through
 * setters. Static constants give twelve predefined categories their ids, names and icons, matched
 * by a shared number, such as id 3 with Shopping, transaction_category_3 and
 * transaction_category_3_white. The three constructors chain from fewest to most arguments,
 * filling in default colours and a zero amount.
 */
package ke.co.nationalbank.android;

public class TransactionCategory {
    /**
     * Ids run from 1 to 12 with no gaps, and each id n lines up with drawable
     * transaction_category_n in the image tables below.
     */
    public static final int CATEGORY_ID_GENERAL = 1;
    public static final int CATEGORY_ID_UTILITIES = 2;
    public static final int CATEGORY_ID_SHOPPING = 3;
    public static final int CATEGORY_ID_ENTERTAINMENT = 4;
    public static final int CATEGORY_ID_TRANSPORT = 5;
    public static final int CATEGORY_ID_FOOD_DINING = 6;
    public static final int CATEGORY_ID_FEES_PAYMENTS = 7;
    public static final int CATEGORY_ID_HEALTH = 8;
    public static final int CATEGORY_ID_FRIENDS_FAMILY = 9;
    public static final int CATEGORY_ID_TRANSFERS = 10;
    public static final int CATEGORY_ID_MPESA = 11;
    public static final int CATEGORY_ID_AIRTIME = 12;

    public static final String CATEGORY_NAME_GENERAL = "General";
    public static final String CATEGORY_NAME_UTILITIES = "Bills & Utilities";
    public static final String CATEGORY_NAME_SHOPPING = "Shopping";
    public static final String CATEGORY_NAME_ENTERTAINMENT = "Entertainment";
    public static final String CATEGORY_NAME_TRANSPORT = "Fuel & Travel";
    public static final String CATEGORY_NAME_FOOD_DINING = "Food & Dining";
    public static final String CATEGORY_NAME_FEES_PAYMENTS = "Payments";
    public static final String CATEGORY_NAME_HEALTH = "Health";
    public static final String CATEGORY_NAME_FRIENDS_FAMILY = "Friends & Family";
    public static final String CATEGORY_NAME_TRANSFERS = "Cash Transfers";
    public static final String CATEGORY_NAME_MPESA = "Mpesa";
    /**
     * A second label next to CATEGORY_NAME_MPESA; it has no id or image constant of its own.
     */
    public static final String CATEGORY_NAME_MPESA_ALT = "Wallet";
    public static final String CATEGORY_NAME_AIRTIME = "Airtime";

    /**
     * Standard icon for each id, paired by number with the white variants that follow.
     */
    public static final int CATEGORY_IMAGE_GENERAL = R.drawable.transaction_category_1;
    public static final int CATEGORY_IMAGE_UTILITIES = R.drawable.transaction_category_2;
    public static final int CATEGORY_IMAGE_SHOPPING = R.drawable.transaction_category_3;
    public static final int CATEGORY_IMAGE_ENTERTAINMENT = R.drawable.transaction_category_4;
    public static final int CATEGORY_IMAGE_TRANSPORT = R.drawable.transaction_category_5;
    public static final int CATEGORY_IMAGE_FOOD_DINING = R.drawable.transaction_category_6;
    public static final int CATEGORY_IMAGE_FEES_PAYMENTS = R.drawable.transaction_category_7;
    public static final int CATEGORY_IMAGE_HEALTH = R.drawable.transaction_category_8;
    public static final int CATEGORY_IMAGE_FRIENDS_FAMILY = R.drawable.transaction_category_9;
    public static final int CATEGORY_IMAGE_TRANSFERS = R.drawable.transaction_category_10;
    public static final int CATEGORY_IMAGE_MPESA = R.drawable.transaction_category_11;
    public static final int CATEGORY_IMAGE_AIRTIME = R.drawable.transaction_category_12;

    /**
     * White variants of the same twelve icons, numbered the same as the ids above.
     */
    public static final int CATEGORY_IMAGE_GENERAL_WHITE = R.drawable.transaction_category_1_white;
    public static final int CATEGORY_IMAGE_UTILITIES_WHITE = R.drawable.transaction_category_2_white;
    public static final int CATEGORY_IMAGE_SHOPPING_WHITE = R.drawable.transaction_category_3_white;
    public static final int CATEGORY_IMAGE_ENTERTAINMENT_WHITE = R.drawable.transaction_category_4_white;
    public static final int CATEGORY_IMAGE_TRANSPORT_WHITE = R.drawable.transaction_category_5_white;
    public static final int CATEGORY_IMAGE_FOOD_DINING_WHITE = R.drawable.transaction_category_6_white;
    public static final int CATEGORY_IMAGE_FEES_PAYMENTS_WHITE = R.drawable.transaction_category_7_white;
    public static final int CATEGORY_IMAGE_HEALTH_WHITE = R.drawable.transaction_category_8_white;
    public static final int CATEGORY_IMAGE_FRIENDS_FAMILY_WHITE = R.drawable.transaction_category_9_white;
    public static final int CATEGORY_IMAGE_TRANSFERS_WHITE = R.drawable.transaction_category_10_white;
    public static final int CATEGORY_IMAGE_MPESA_WHITE = R.drawable.transaction_category_11_white;
    public static final int CATEGORY_IMAGE_AIRTIME_WHITE = R.drawable.transaction_category_12_white;

    private int categoryID;
    private int imageResource;
    private int imageResourceAlt;
    private String name;
    /**
     * Set at construction or by setAmount; it is stored apart from totalExpense, and no method
     * here derives one from the other.
     */
    private double amount;
    /**
     * The colour and circle fields hold Android resource ids, not colour values; the four-argument
     * constructor defaults them to button_color_1, its darker variant and the outline circle
     * drawable.
     */
    private int categoryColor;
    private int categoryColorDarker;
    private int categoryCircleDrawable;
    /**
     * Running figures that callers fill in through setters; every new category starts with 0
     * expense, 0 transactions and no pending update, since no constructor takes these values.
     */
    private double totalExpense = 0d;
    private long numberTransactions = 0;
    /**
     * Only stored and read back through setPendingUpdate and pendingUpdate; nothing in this class
     * raises or clears it on its own, so callers decide when a category needs refreshing.
     */
    private boolean pendingUpdateFlag = false;

    /**
     * Shortest form, for categories without their own colours; it delegates with the shared
     * default colour and circle resources. For example, new
     * TransactionCategory(CATEGORY_ID_HEALTH, CATEGORY_IMAGE_HEALTH, CATEGORY_IMAGE_HEALTH_WHITE,
     * CATEGORY_NAME_HEALTH) gets button_color_1, the outline circle and amount 0.
     */
    public TransactionCategory(int categoryID, int imageResource, int imageResourceAlt, String name) {
        this(categoryID, imageResource, imageResourceAlt, name, R.color.button_color_1, R.color.button_color_1_darker, R.drawable.circle_outline_acc_acivity_list);
    }

    /**
     * Takes custom colours and a circle drawable but leaves the amount at 0 by passing through to
     * the full constructor.
     */
    public TransactionCategory(int categoryID, int imageResource, int imageResourceAlt, String name,
                               int categoryColor, int categoryColorDarker, int categoryCircleDrawable) {
        this(categoryID, imageResource, imageResourceAlt, name, categoryColor, categoryColorDarker, categoryCircleDrawable, 0);
    }

    /**
     * Every other constructor ends here; it sets each field except the running totals and the
     * pending flag, which keep their initial values.
     */
    public TransactionCategory(int categoryID, int imageResource, int imageResourceAlt, String name,
                               int categoryColor, int categoryColorDarker, int categoryCircleDrawable, double amount) {
        this.categoryID = categoryID;
        this.imageResource = imageResource;
        this.imageResourceAlt = imageResourceAlt;
        this.name = name;
        this.categoryColor = categoryColor;
        this.categoryColorDarker = categoryColorDarker;
        this.categoryCircleDrawable = categoryCircleDrawable;
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public int getCategoryCircleDrawable() {
        return categoryCircleDrawable;
    }

    public int getCategoryColor() {
        return categoryColor;
    }

    public int getCategoryColorDarker() {
        return categoryColorDarker;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getImageResourceAlt() {
        return imageResourceAlt;
    }

    public String getName() {
        return name;
    }

    public long getNumberTransactions() {
        return numberTransactions;
    }

    public double getTotalExpense() {
        return totalExpense;
    }

    /**
     * Reports the flag last passed to setPendingUpdate, and is false until that is called with
     * true.
     */
    public boolean pendingUpdate() {
        return pendingUpdateFlag;
    }

    /**
     * Changes only amount; totalExpense and the transaction count are unaffected.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCategoryCircleDrawable(int categoryCircleDrawable) {
        this.categoryCircleDrawable = categoryCircleDrawable;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setImageResourceAlt(int imageResourceAlt) {
        this.imageResourceAlt = imageResourceAlt;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Overwrites rather than adds, so a caller counting transactions must pass the new total.
     */
    public void setNumberTransactions(long numberTransactions) {
        this.numberTransactions = numberTransactions;
    }

    public void setPendingUpdate(boolean pendingUpdateFlag) {
        this.pendingUpdateFlag = pendingUpdateFlag;
    }

    /**
     * Also overwrites; to accumulate an expense, a caller reads getTotalExpense, adds the new
     * value and sets the sum back.
     */
    public void setTotalExpense(double totalExpense) {
        this.totalExpense = totalExpense;
    }
}
