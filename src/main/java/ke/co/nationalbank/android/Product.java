/*
 * Holds the data for one banking product, or for a product group whose nested products sit in its
 * item list, together with the numeric product ids and category names used elsewhere. One
 * constructor fills the detail fields (type, benefits, requirements), and the other fills the
 * group fields (summary, tag, items). Two products are equal when their titles match, whatever
 * their ids or other fields. The show-amount flag always starts false and can only be switched on
 * by passing exactly 1 to its setter.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class Product {

	//products
	public static final int PRODUCT_ID_DUMMY = 0;
	/**
	 * Each suffixed id writes a three-digit prefix before the base id, for example base 52 becomes
	 * 25052, 25652, 25552 and 25752, and base 1 becomes 2501, 2551, 2561 and 2571.
	 */
	public static final int PERSONAL_BANKING_KCB_CARDS = 2;
	public static final int BUSINESS_BANKING_AGRI = 53;


		//businessbanking
		public static final int BUSINESS_BANKING_MICRO = 51;
		public static final int BUSINESS_BANKING_SME = 52;
		public static final int BUSINESS_BANKING_CORPORATE = 54;
		public static final int BUSINESS_BANKING_AGRI_RW = 25053;

		//business banking accounts
		public static final int BUSINESS_BANKING_MICRO_RW = 25051;
		public static final int BUSINESS_BANKING_SME_RW = 25052;
		public static final int BUSINESS_BANKING_SME_UG = 25652;
		public static final int BUSINESS_BANKING_CORPORATE_RW = 25054;
		public static final int BUSINESS_BANKING_CORPORATE_UG = 25654;
		public static final int BUSINESS_BANKING_SME_TZ = 25552;
		public static final int BUSINESS_BANKING_CORPORATE_TZ = 25554;
		public static final int BUSINESS_BANKING_AGRI_UG = 25653;
		public static final int BUSINESS_BANKING_SME_BI = 25752;
		public static final int BUSINESS_BANKING_CORPORATE_BI = 25754;

	/******************************** Category Ids ***************************************/

		//personal banking
		public static final String PERSONAL_BANKING_PERSONAL_ACCOUNTS_CATEGORY_NAME = "Accounts";
		public static final String PERSONAL_BANKING_KCB_CARDS_CATEGORY_NAME = "Cards";
		public static final String PERSONAL_BANKING_LOANS_CATEGORY_NAME = "Loans";

		//personal banking accounts
		public static final int PERSONAL_BANKING_PERSONAL_ACCOUNTS_RW = 2501;
		public static final int PERSONAL_BANKING_KCB_CARDS_RW = 2502;
		public static final int PERSONAL_BANKING_LOANS_RW = 2503;
		public static final int PERSONAL_BANKING_PERSONAL_ACCOUNTS = 1;


		public static final int PERSONAL_BANKING_PERSONAL_ACCOUNTS_TZ = 2551;
		public static final int PERSONAL_BANKING_KCB_CARDS_TZ = 2552;
		public static final int PERSONAL_BANKING_LOANS_TZ = 2553;

		public static final int PERSONAL_BANKING_PERSONAL_ACCOUNTS_UG = 2561;
		public static final int PERSONAL_BANKING_KCB_CARDS_UG = 2562;
		public static final int PERSONAL_BANKING_LOANS_UG = 2563;


		public static final int PERSONAL_BANKING_PERSONAL_ACCOUNTS_BI = 2571;
		public static final int PERSONAL_BANKING_KCB_CARDS_BI = 2572;
		public static final int PERSONAL_BANKING_LOANS_BI = 2573;
		
		//products
		public static final int PERSONAL_BANKING_LOANS = 3;
		
		//business banking
		public static final String BUSINESS_BANKING_AGRI_CATEGORY_NAME = "Agri";
		public static final String BUSINESS_BANKING_SME_ACCOUNTS_CATEGORY_NAME = "SME";
		public static final String BUSINESS_BANKING_MICRO_CATEGORY_NAME = "Micro";

		public static final String BUSINESS_BANKING_CORPORATE_CATEGORY_NAME = "Corporate";

		//personal banking category images
		public static final String PERSONAL_PRODUCTS_CATEGORY_IMAGE_URL = "";


		//business banking category images
		public static final String BUSINESS_PRODUCTS_CATEGORY_IMAGE_URL = "";


	private String title;
	private String imageUrl;
	private String type;
	private String summary;
	private String tag;
	private String link;
	/**
	 * Starts as an empty list, so a product built with the detail constructor still gives
	 * ProductCardAdapter a list it can loop over. The group constructor replaces it with the list
	 * it is given, and the adapter iterates that list without a null check.
	 */
	private ArrayList<Product> items = new ArrayList<Product>();
	private String benefits;
	private String requirements;
	private boolean showAmountOnInterestedFormFlag;
	/**
	 * Stored as a long, although the id constants above are ints and widen on assignment.
	 */
	private long productID;


	/**
	 * Leaves summary and tag null and items as the empty default list.
	 */
	public Product(long productID, String title, String type, String imageUrl, 
			String link, String benefits, String requirements){
		
		this.title = title;
		this.type = type;
		this.imageUrl = imageUrl;
		this.link = link;
		this.benefits = benefits;
		this.requirements = requirements;
		this.showAmountOnInterestedFormFlag = false;
		this.productID = productID;
		
	}
	
	/**
	 * Leaves type, benefits and requirements null. The items list is stored as given, so later
	 * changes the caller makes to it show up in this product.
	 */
	public Product(long productID, String title, String summary, String tag, ArrayList<Product> items, String imageUrl, 
			String link){
		
		this.title = title;
		this.summary = summary;
		this.tag = tag;
		this.items = items;
		this.imageUrl = imageUrl;
		this.link = link;
		this.showAmountOnInterestedFormFlag = false;
		this.productID = productID;
		
	}

	/**
	 * Compares titles only: two products with ids 2 and 3 but the same title are equal, and two
	 * null titles are also equal. ProductCardAdapter.setData relies on this through contains to
	 * skip products whose titles are already present.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match, so an instance of a subclass never equals a plain Product,
		// even with the same title.
		if (getClass() != obj.getClass())
			return false;
		Product other = (Product) obj;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	/**
	 * @return the benefits
	 */
	public String getBenefits() {
		return benefits;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the items
	 */
	public ArrayList<Product> getItems() {
		// Returns the live list, not a copy, so callers that add to it change this product.
		return items;
	}

	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}

	/**
	 * @return the productID
	 */
	public long getProductID() {
		return productID;
	}

	/**
	 * @return the requirements
	 */
	public String getRequirements() {
		return requirements;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param intFlag 1 to show the amount on the interested form, anything else to hide it
	 */
	public void setShowAmountOnInterestedForm(int intFlag) {
		// Only the value 1 turns the flag on; 0, 2 and -1 all turn it off.
		if(intFlag == 1){
			this.showAmountOnInterestedFormFlag = true;
		}
		else{
			this.showAmountOnInterestedFormFlag = false;
		}
	}

	/**
	 * @return the showAmountOnInterestedForm
	 */
	public boolean showAmountOnInterestedForm() {
		return showAmountOnInterestedFormFlag;
	}

	
	
	
	
}
