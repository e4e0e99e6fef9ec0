/*
 * Immutable holder for one basket item: an ID, a name, an image URL and four prices, all fixed in
 * the constructor and exposed only through getters.
 */
package ke.co.nationalbank.android;

public class BasketItem {
    private long itemID;
    private String itemName;
    private String itemImageUrl;
    private double itemPrice1;
    private double itemPrice2;
    private double itemPrice3;
    private double itemPrice4;

    /**
     * Arguments are stored as given, with no checks, so a null name or URL comes back unchanged
     * from its getter.
     */
    public BasketItem(long itemID, String itemName, String itemImageUrl, double itemPrice1, double itemPrice2, double itemPrice3, double itemPrice4) {
        this.itemID = itemID;
        this.itemName = itemName;
        this.itemImageUrl = itemImageUrl;
        this.itemPrice1 = itemPrice1;
        this.itemPrice2 = itemPrice2;
        this.itemPrice3 = itemPrice3;
        this.itemPrice4 = itemPrice4;
    }

    public long getItemID() {
        return itemID;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public double getItemPrice1() {
        return itemPrice1;
    }

    public double getItemPrice2() {
        return itemPrice2;
    }

    public double getItemPrice3() {
        return itemPrice3;
    }

    public double getItemPrice4() {
        return itemPrice4;
    }
}
