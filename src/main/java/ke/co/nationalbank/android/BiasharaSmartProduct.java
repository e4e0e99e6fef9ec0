/*
 * Holds one product's id and text fields, set once in the constructor and read back through
 * getters; with no setters, a built product does not change.
 */
package ke.co.nationalbank.android;

public class BiasharaSmartProduct {

	/**
	 * Category ids numbered 1 to 5, one per constant.
	 */
	public static int CAT_ID_LITE = 1;
	public static int CAT_ID_MEDIUM = 2;
	public static int CAT_ID_PRO1 = 3;
	public static int CAT_ID_PRO2 = 4;
	public static int CAT_ID_PRO3 = 5;
	
	private int productID;
	private String name;
	private String imageUrl;
	private String link;
	private String loan;
	private String account;
	private String website;
	private String bundles;
	private String device;
	private String extra;
	
	/**
	 * Stores each argument as given, with no null or range checks; the arguments are matched by
	 * position, so callers must pass the ten values in exactly this order.
	 */
	public BiasharaSmartProduct (int productID, String name, String imageUrl, String link, String loan, String account, String website, String bundles, String device, String extra){
		this.productID = productID;
		this.imageUrl = imageUrl;
		this.link = link;
		this.name = name;
		this.loan = loan;
		this.account = account;
		this.website = website;
		this.device = device;
		this.bundles = bundles;
		this.extra = extra;
	}

	public String getAccount() {
		return account;
	}

	public String getBundles() {
		return bundles;
	}
	
	public String getDevice() {
		return device;
	}
	
	public String getExtra() {
		return extra;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getLoan() {
		return loan;
	}

	public String getName() {
		return name;
	}

	public int getProductID() {
		return productID;
	}

	public String getWebsite() {
		return website;
	}
	
	
	
}
