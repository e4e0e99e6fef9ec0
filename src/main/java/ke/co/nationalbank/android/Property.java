/*
 * Holds one property listing as fourteen strings, set once through the constructor and read only
 * through getters, with no setters. Every value, including price, latitude and longitude, stays a
 * string, and callers format it as needed.
 */
package ke.co.nationalbank.android;

public class Property {
    private String id;
    private String cat;
    private String name;
    private String desc;
    private String phoneNumber;
    private String emailAddress;
    private String price;
    private String link;
    private String img;
    private String loc;
    private String imgUrl;
    private String cur;
    private String lat;
    private String longt;

    /**
     * Parameter order matters: callers pass values by position, so reordering these would quietly
     * swap fields of the same type.
     */
    public Property(String id, String cat, String name, String desc, String phoneNumber, String emailAddress, String price, String link, String img, String loc, String imgUrl, String cur, String lat, String longt) {
        this.id = id;
        this.cat = cat;
        this.name = name;
        this.desc = desc;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
        this.price = price;
        this.link = link;
        this.img = img;
        this.loc = loc;
        this.imgUrl = imgUrl;
        this.cur = cur;
        this.lat = lat;
        this.longt = longt;
    }

    public String getCat() {
        return cat;
    }

    public String getCur() {
        return cur;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Kept apart from img; the adapter loads only this value as the row image.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public String getLat() {
        return lat;
    }

    public String getLink() {
        return link;
    }

    public String getLoc() {
        return loc;
    }

    public String getLongt() {
        return longt;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Raw string from the server; PropertiesAdapter formats it for display.
     */
    public String getPrice() {
        return price;
    }
}
