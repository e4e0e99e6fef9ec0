package ke.co.nationalbank.android;

/**
 * One Simba Points loyalty offer: what it is, until when it runs and how many points it costs.
 * Its price is given in points, so the currency shown beside it is "points".
 */
public class LoyaltyOffer {

    public static final String CURRENCY_POINTS = "points";

    private int id;
    private String name;
    private String shortDescription;
    private String longDescription;
    private String imageUrl;
    private String link;
    private String endDate;
    private double points;

    public LoyaltyOffer(int id, String name, String shortDescription, String longDescription,
                        String imageUrl, String link, String endDate, double points) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.imageUrl = imageUrl;
        this.link = link;
        this.endDate = endDate;
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public double getPrice() {
        return points;
    }

    public String getCurrency() {
        return CURRENCY_POINTS;
    }
}
