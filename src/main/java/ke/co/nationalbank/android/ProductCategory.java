/*
 * Holds a category's numeric id, display name and image URL; the values are set once in the
 * constructor and are read-only after that.
 */
package ke.co.nationalbank.android;

public class ProductCategory {
	
	private int categoryID;
	private String categoryName;
	private String categoryImageUrl;
	
	public ProductCategory(int categoryID, String categoryName, String categoryImageUrl){
		this.categoryID = categoryID;
		this.categoryImageUrl = categoryImageUrl;
		this.categoryName = categoryName;
	}

	/**
	 * @return the categoryID
	 */
	public int getCategoryID() {
		return categoryID;
	}

	/**
	 * @return the categoryImageUrl
	 */
	public String getCategoryImageUrl() {
		return categoryImageUrl;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}
	
	

}
