/*
 * Holds one forex rate as parsed from the server: its id, currency code, name, buying and selling
 * rates and a date string, plus a selection flag that starts false. The code is trimmed once in
 * the constructor. The icon and symbol lookups compare it, ignoring case, to four known codes and
 * fall back to 0 or an empty string for any other code.
 */
package ke.co.nationalbank.android;

public class ForexItem {

    public static final String CURRENCY_USD = "USD";
    public static final String CURRENCY_EUR = "EUR";
    public static final String CURRENCY_POUND = "GBP";
    public static final String CURRENCY_YEN = "JPY";

    private long forexItemID;
    private String currencyCode;
    private String currencyName;
    private double buying;
    private double selling;
    private String date;

    private boolean currencySymbol;

    private boolean selected;

    public ForexItem(long forexItemID, String currencyCode, String currencyName, double buying, double selling, String date) {
        this.forexItemID = forexItemID;
        // trim throws on a null code, so a code is required. Surrounding spaces, as in " usd", are
        // removed so that the lookups below still match.
        this.currencyCode = currencyCode.trim();
        this.currencyName = currencyName;
        this.buying = buying;
        this.selling = selling;
        this.date = date;

        this.selected = false;
    }

    /**
     * For example, eur gives cur_euro. An unknown code gives 0, which is not a valid resource id,
     * so a caller has to check for it before setting an image.
     */
    public int getForexItemImageResource() {
        int resourceImg = 0;

        if (currencyCode.equalsIgnoreCase(CURRENCY_USD)) {
            resourceImg = R.drawable.cur_usd;
        }  else if (currencyCode.equalsIgnoreCase(CURRENCY_EUR)) {
            resourceImg = R.drawable.cur_euro;
        } else if (currencyCode.equalsIgnoreCase(CURRENCY_POUND)) {
            resourceImg = R.drawable.currency_pound;
        }  else if (currencyCode.equalsIgnoreCase(CURRENCY_YEN)) {
            resourceImg = R.drawable.currency_yen;
        }

        return resourceImg;
    }

    /**
     * Matches the code ignoring case, so gbp gives the pound sign; any other code gives an empty
     * string.
     */
    public String getCurrencySymbol() {
        String currencySymb = "";

        if (currencyCode.equalsIgnoreCase(CURRENCY_USD)) {
            currencySymb = "$";
        } else if (currencyCode.equalsIgnoreCase(CURRENCY_EUR)) {
            currencySymb = "\u20ac";
        } else if (currencyCode.equalsIgnoreCase(CURRENCY_POUND)) {
            currencySymb = "\u00A3";
        } else if (currencyCode.equalsIgnoreCase(CURRENCY_YEN)) {
            currencySymb = "\u00A5";
        }

        return currencySymb;
    }

    public double getBuying() {
        return buying;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getDate() {
        return date;
    }

    public long getForexItemID() {
        return forexItemID;
    }

    public double getSelling() {
        return selling;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
