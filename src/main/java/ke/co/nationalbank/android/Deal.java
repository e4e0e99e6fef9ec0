package ke.co.nationalbank.android;

import java.util.ArrayList;

/**
 * One partner deal from the home data. A TYPE_LINK entry is the "see all deals" page of the deals
 * strip; any other type is a deal with images, price and discount.
 */
public class Deal {

    public static final int TYPE_LINK = 2;

    private int type;
    private String title;
    private String description;
    private String summary;
    private ArrayList<String> images;
    private String link;
    private String priceInfo;
    private String discount;
    private String phoneNumber;

    public Deal(int type, String title, String description, String summary, ArrayList<String> images,
                String link, String priceInfo, String discount, String phoneNumber) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.summary = summary;
        this.images = images;
        this.link = link;
        this.priceInfo = priceInfo;
        this.discount = discount;
        this.phoneNumber = phoneNumber;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getLink() {
        return link;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
