package ke.co.nationalbank.android;

/**
 * Helper class used by the search results
 * Encapsulates country specific info
 */
public class Country {
	
	/**
	 * Keeps the raw dialing code and a formatted copy, which is computed once in the constructor.
	 */
	private String countryName, dialingCode, countryCode, formattedDialingCode;

	public Country(final String countryCode, final String countryName, final String dialingCode){
		this.countryCode = countryCode;
		this.countryName = countryName;
		this.dialingCode = dialingCode;
		// The formatted code is not recomputed by setDialingCode. Call setFormattedDialingCode as
		// well to keep the two in step.
		this.formattedDialingCode = MSISDNUtils.formatDialingCode(dialingCode).trim();
	}
	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}
	/**
	 * @return the countryName
	 */
	public String getCountryName() {
		return countryName;
	}
	/**
	 * @return the dialingCode
	 */
	public String getDialingCode() {
		return dialingCode;
	}
	/**
	 * @return the formattedDialingCode
	 */
	public String getFormattedDialingCode() {
		return formattedDialingCode;
	}
	/**
	 * @param countryCode the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	/**
	 * @param countryName the countryName to set
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	/**
	 * @param dialingCode the dialingCode to set
	 */
	public void setDialingCode(String dialingCode) {
		this.dialingCode = dialingCode;
	}
	
	/**
	 * @param formattedDialingCode the formattedDialingCode to set
	 */
	public void setFormattedDialingCode(String formattedDialingCode) {
		this.formattedDialingCode = formattedDialingCode;
	}

}
