/*
 * Value object for one bank: its name, code, SWIFT code, paybill, country, country code, an int
 * relation flag and an image URL, together with shared static code, name and relation constants.
 * The constructor trims the name, code and paybill, so those three must be non-null. The setters
 * store values exactly as given, without trimming.
 */
package ke.co.nationalbank.android;

public class Bank {

	public static String BANK_CODE_PESALINK = "PESALINK1";
	public static String BANK_CODE_NO_PESALINK = "0";
	public static String BANK_CODE_KCB = "NBK1";
	public static String BANK_NAME_PESALINK = "PESALINK";
	public static String BANK_NAME_KCB = "NBK BANK";
	public static int RELATION_DOES_NOT_EXIST_VALUE = 0;
	public static int RELATION_EXISTS_VALUE = 1;

	/**
	 * imageUrl's "" initializer is always replaced by the constructor's argument.
	 */
	private String bankName, bankCode, imageUrl = "", swiftCode, paybill, country, countryCode;
	private int relationExists;
	
	public Bank(String name, String number, String swiftCode, String paybill,
			String country, String countryCode, int relationExists, String imageUrl) {
		// trim() drops surrounding whitespace, e.g. " NBK1 " is stored as "NBK1". A null here
		// throws NullPointerException.
		this.bankName = name.trim();
		this.bankCode = number.trim();
		this.swiftCode = swiftCode;
		this.paybill = paybill.trim();
		this.imageUrl = imageUrl;
		this.country = country;
		this.countryCode = countryCode;
		this.relationExists = relationExists;
	}
	
	public String getBankCode() {
		return bankCode;
	}
	public String getBankName() {
		return bankName;
	}

	public String getPaybill() {
		return paybill;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Unlike the constructor, the setters do not trim.
	 */
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setPaybill(String paybill) {
		this.paybill = paybill;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSwiftCode() {
		return swiftCode;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public int getRelationExists() {
		return relationExists;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setRelationExists(int relationExists) {
		this.relationExists = relationExists;
	}
}
