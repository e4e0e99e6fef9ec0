/*
 * Holds one sort choice as a numeric id and a display label. The constants define ids 1 to 4 and
 * labels for near me, new and the two price orders, but nothing in this class ties an id to its
 * label.
 */
package ke.co.nationalbank.android;

public class SortOption {

    public static final int SORT_OPTION_NEAR_ME = 1;
    public static final int SORT_OPTION_NEW= 2;
    public static final int SORT_OPTION_PRICE_LOW_TO_HIGH = 3;
    public static final int SORT_OPTION_PRICE_HIGH_TO_LOW = 4;

    public static final String SORT_OPTION_LABEL_NEAR_ME = "Near Me";
    public static final String SORT_OPTION_LABEL_NEW = "New";
    public static final String SORT_OPTION_LABEL_PRICE_LOW_TO_HIGH = "Price Low To High";
    public static final String SORT_OPTION_LABEL_PRICE_HIGH_TO_LOW = "Price High To Low";

    private int id;
    private String name;

    public SortOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
