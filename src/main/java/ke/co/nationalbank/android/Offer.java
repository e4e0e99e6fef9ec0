/*
 * Holds one promotion or deal. The constructor stores nine values and the getters return them;
 * only the type can change afterwards.
 */
package ke.co.nationalbank.android;

public class Offer {

    /**
     * Type codes; OfferDetailsActivity shows the hashtag as a discount label only for TYPE_DEAL.
     */
    public static final int TYPE_PROMO = 1;
    public static final int TYPE_DEAL = 2;

    private int type;
    private String title;
    private String summary;
    private String link;
    private String imageUrl;
    private String hashTag;
    private String email;
    private String readMoreLinkLabel;
    private String phoneNumber;



    /**
     * Argument order differs from field order: imageUrl comes before link, and phoneNumber before
     * email. Several arguments are Strings, so a swapped pair still compiles.
     */
    public Offer(int type, String title, String summary, String imageUrl, String link, String hashTag, String phoneNumber, String email, String readMoreLinkLabel) {

        this.type = type;
        this.title = title;
        this.link = link;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.hashTag = hashTag;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.readMoreLinkLabel = readMoreLinkLabel;
    }

    public String getEmail() {
        return email;
    }

    public String getHashTag() {
        return hashTag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReadMoreLinkLabel() {
        return readMoreLinkLabel;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Type is the only field with a setter; every other field is fixed at construction.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
