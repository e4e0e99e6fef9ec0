/*
 * Holds one property listing: ids, text fields, contact details, map coordinates as strings, image
 * references and a numeric price parsed from text. The constants give numeric category ids and
 * display names. Equality uses only the category and event ids, which MortgageAdapter relies on
 * when it skips listings already in its list.
 */
package ke.co.nationalbank.android;

public class Mortgage {

    /**
     * The category ids are not consecutive, so code should compare against these constants rather
     * than test ranges.
     */
    public static final int MORTGAGE_CATEGORY_SEARCH_PROPERTY = 101;
    public static final int MORTGAGE_CATEGORY_RESIDENTIAL = 1;
    public static final int MORTGAGE_CATEGORY_COMMERCIAL = 2;
    public static final int MORTGAGE_CATEGORY_LAND = 5;
    /**
     * Display names for the categories; the trends name has no matching numeric id here.
     */
    public static final String MORTGAGE_CATEGORY_NAME_RESIDENTIAL = "Properties";
    public static final String MORTGAGE_CATEGORY_NAME_COMMERCIAL = "Office";
    public static final String MORTGAGE_CATEGORY_NAME_LAND = "Land";
    public static final String MORTGAGE_CATEGORY_NAME_PROPERTY_TRENDS = "Trends";

    private long eventID;
    private int categoryID;
    private String title;
    private String location;
    private String description;
    private String latitude;
    private String longitude;
    private String email;
    private String phoneNumber;
    /**
     * images holds several image references in one comma-separated string, which MortgageAdapter
     * splits; imageFileName is a single reference loaded on its own.
     */
    private String imageFileName, images;
    /**
     * Stored as a double and parsed from text both in the constructor and in setPrice.
     */
    private double price;
    private String currency;
    private String link;

    /**
     * title must be non-null because it is trimmed. price must be non-null numeric text:
     * Double.parseDouble throws NumberFormatException for text like 12,500 and
     * NullPointerException for null. The other strings are stored as given, nulls included.
     */
    public Mortgage(long eventID, int categoryID, String title, String location, String description, String latitude, String longitude, String email,
                    String phoneNumber, String imageFileName, String images, String price, String currency, String link) {
        this.eventID = eventID;
        this.categoryID = categoryID;
        // Only the constructor trims the title; setTitle stores it as given.
        this.title = title.trim();
        this.location = location;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.imageFileName = imageFileName;
        this.images = images;
        this.price = Double.parseDouble(price);
        this.currency = currency;
        this.link = link;
    }

    /**
     * Follows the constructor's parsing rule; a failing parse throws and leaves the previous price
     * unchanged.
     */
    public void setPrice(String price) {
        this.price = Double.parseDouble(price);
    }

    /**
     * Two listings are equal when class, category id and event id all match. Title, price and the
     * other fields are ignored, so the same event id under two categories counts as two listings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        Mortgage mortgage = (Mortgage) o;

        if (categoryID != mortgage.categoryID) return false;
        return eventID == mortgage.eventID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public long getEventID() {
        return eventID;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public String getImages() {
        return images;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLink() {
        return link;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
