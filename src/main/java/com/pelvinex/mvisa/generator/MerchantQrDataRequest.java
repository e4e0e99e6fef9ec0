/*
 * Mutable carrier for the inputs to a merchant QR payload: one String per field plus a single
 * boolean flag, each with a plain getter and setter. A caller fills only the fields it needs, as
 * createMerchantDataRequest in QrCodeDataGenerator does with eleven of them. The caller then hands
 * the object to generateQrCodeData, which passes it to MerchantQrValidator.validate and, only when
 * no error codes come back, to QrPayloadBuilder.buildPayload. No constructor or setter supplies
 * defaults, so unset fields stay null and the flag stays false. The class checks no formats or
 * lengths itself.
 */
package com.pelvinex.mvisa.generator;

/**
 * Uses the implicit no-argument constructor; every value arrives through a setter.
 */
public class MerchantQrDataRequest {
	/**
	 * The demo request sets this to "01".
	 */
	private String payloadFormatIndicator;
	private String tagSixtyTwo10;
	private String merchantCategoryCode;
	/**
	 * Numeric-looking values such as the demo's "356" are kept as strings, so leading zeros
	 * survive unchanged.
	 */
	private String currencyCode;
	/**
	 * The amount is held as text, "200.00" in the demo, and is never parsed here; rounding and
	 * format are left to the code that reads it.
	 */
	private String transactionAmount;
	private String tag03;
	/**
	 * These tag-numbered fields are not set by the demo request and so reach validation as null.
	 */
	private String tag08;
	private String tag09;
	private String tag10;
	private String tag11;
	private String tag12;
	private String tag13;
	private String tag14;
	private String tag15;
	/**
	 * Like the fields above, this series is left null by the demo request.
	 */
	private String tagSixtyTwo15;
	private String tagSixtyTwo16;
	private String tagSixtyTwo17;
	private String tagSixtyTwo18;
	private String tagSixtyTwo19;
	private String tagSixtyTwo20;
	private String tagSixtyTwo21;
	private String tagSixtyTwo22;
	/**
	 * The demo sets merchantName and cityName, with no length limit applied in this class.
	 */
	private String merchantName;
	private String cityName;
	private String countryCode;
	/**
	 * postalCode is left null by the demo request, which still passes validation in that run only
	 * if the validator accepts the null.
	 */
	private String postalCode;
	private String billId;
	private String mobileNumber;
	private String purpose;
	private String consumerId;
	/**
	 * Fields ending in 1 and 2 are independent, so setting one of a pair neither fills nor clears
	 * the other.
	 */
	private String addDataNpci1;
	private String npciid1;
	private String masterCardPan1;
	/**
	 * These three fee values are stored separately, and nothing here checks that they agree with
	 * one another.
	 */
	private String tipAndFeeIndicator;
	private String convenienceFeeAmount;
	private String convenienceFeePercentage;
	private String pointOfInitiation;
	private String storeId;
	private String loyaltyNumber;
	/**
	 * The accessors keep the lowercase m after get and set, matching the field. Renaming them to
	 * getMVisaMerchantId would change the JavaBeans property name that reflection-based mappers
	 * derive from the method names.
	 */
	private String mVisaMerchantId;
	private String referenceId;
	private String terminalId;
	private String additionalConsumerDataRequest;
	/**
	 * This is the only non-String field; the demo sets it to true together with a bill id and a
	 * mobile number.
	 */
	private boolean isTag62Present;
	private String addDataNpci2;
	private String npciid2;
	private String masterCardPan2;
	private String addDataMasterCard1;
	private String addDataMasterCard2;


	/**
	 * Getters return exactly what was set, or null if nothing was set; nothing is defaulted or
	 * formatted on the way out.
	 */
	public String getPayloadFormatIndicator() {
		return payloadFormatIndicator;
	}

	public String getTagSixtyTwo10() {
		return tagSixtyTwo10;
	}

	public String getMerchantCategoryCode() {
		return merchantCategoryCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getTransactionAmount() {
		return transactionAmount;
	}

	public String getTag03() {
		return tag03;
	}

	public String getTag08() {
		return tag08;
	}

	public String getTag09() {
		return tag09;
	}

	public String getTag10() {
		return tag10;
	}

	public String getTag11() {
		return tag11;
	}

	public String getTag12() {
		return tag12;
	}

	public String getTag13() {
		return tag13;
	}

	public String getTag14() {
		return tag14;
	}

	public String getTag15() {
		return tag15;
	}

	public String getTagSixtyTwo15() {
		return tagSixtyTwo15;
	}

	public String getTagSixtyTwo16() {
		return tagSixtyTwo16;
	}

	public String getTagSixtyTwo17() {
		return tagSixtyTwo17;
	}

	public String getTagSixtyTwo18() {
		return tagSixtyTwo18;
	}

	public String getTagSixtyTwo19() {
		return tagSixtyTwo19;
	}

	public String getTagSixtyTwo20() {
		return tagSixtyTwo20;
	}

	public String getTagSixtyTwo21() {
		return tagSixtyTwo21;
	}

	public String getTagSixtyTwo22() {
		return tagSixtyTwo22;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getBillId() {
		return billId;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getPurpose() {
		return purpose;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public String getAddDataNpci1() {
		return addDataNpci1;
	}

	public String getNpciid1() {
		return npciid1;
	}

	public String getMasterCardPan1() {
		return masterCardPan1;
	}

	public String getTipAndFeeIndicator() {
		return tipAndFeeIndicator;
	}

	public String getConvenienceFeeAmount() {
		return convenienceFeeAmount;
	}

	public String getConvenienceFeePercentage() {
		return convenienceFeePercentage;
	}

	public String getPointOfInitiation() {
		return pointOfInitiation;
	}

	public String getStoreId() {
		return storeId;
	}

	public String getLoyaltyNumber() {
		return loyaltyNumber;
	}

	public String getmVisaMerchantId() {
		return mVisaMerchantId;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public String getAdditionalConsumerDataRequest() {
		return additionalConsumerDataRequest;
	}

	/**
	 * Following the JavaBeans boolean rule, the is getter and setTag62Present together expose a
	 * property named tag62Present, not isTag62Present.
	 */
	public boolean isTag62Present() {
		return isTag62Present;
	}

	public String getAddDataNpci2() {
		return addDataNpci2;
	}

	public String getNpciid2() {
		return npciid2;
	}

	public String getMasterCardPan2() {
		return masterCardPan2;
	}

	public String getAddDataMasterCard1() {
		return addDataMasterCard1;
	}

	public String getAddDataMasterCard2() {
		return addDataMasterCard2;
	}

	/**
	 * Setters accept null and empty strings without checks; invalid values surface only later, as
	 * validator error codes.
	 */
	public void setPayloadFormatIndicator(String payloadFormatIndicator) {
		this.payloadFormatIndicator = payloadFormatIndicator;
	}

	public void setTagSixtyTwo10(String tagSixtyTwo10) {
		this.tagSixtyTwo10 = tagSixtyTwo10;
	}

	public void setMerchantCategoryCode(String merchantCategoryCode) {
		this.merchantCategoryCode = merchantCategoryCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public void setTag03(String tag03) {
		this.tag03 = tag03;
	}

	public void setTag08(String tag08) {
		this.tag08 = tag08;
	}

	public void setTag09(String tag09) {
		this.tag09 = tag09;
	}

	public void setTag10(String tag10) {
		this.tag10 = tag10;
	}

	public void setTag11(String tag11) {
		this.tag11 = tag11;
	}

	public void setTag12(String tag12) {
		this.tag12 = tag12;
	}

	public void setTag13(String tag13) {
		this.tag13 = tag13;
	}

	public void setTag14(String tag14) {
		this.tag14 = tag14;
	}

	public void setTag15(String tag15) {
		this.tag15 = tag15;
	}

	public void setTagSixtyTwo15(String tagSixtyTwo15) {
		this.tagSixtyTwo15 = tagSixtyTwo15;
	}

	public void setTagSixtyTwo16(String tagSixtyTwo16) {
		this.tagSixtyTwo16 = tagSixtyTwo16;
	}

	public void setTagSixtyTwo17(String tagSixtyTwo17) {
		this.tagSixtyTwo17 = tagSixtyTwo17;
	}

	public void setTagSixtyTwo18(String tagSixtyTwo18) {
		this.tagSixtyTwo18 = tagSixtyTwo18;
	}

	public void setTagSixtyTwo19(String tagSixtyTwo19) {
		this.tagSixtyTwo19 = tagSixtyTwo19;
	}

	public void setTagSixtyTwo20(String tagSixtyTwo20) {
		this.tagSixtyTwo20 = tagSixtyTwo20;
	}

	public void setTagSixtyTwo21(String tagSixtyTwo21) {
		this.tagSixtyTwo21 = tagSixtyTwo21;
	}

	public void setTagSixtyTwo22(String tagSixtyTwo22) {
		this.tagSixtyTwo22 = tagSixtyTwo22;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}

	public void setAddDataNpci1(String addDataNpci1) {
		this.addDataNpci1 = addDataNpci1;
	}

	public void setNpciid1(String npciid1) {
		this.npciid1 = npciid1;
	}

	public void setMasterCardPan1(String masterCardPan1) {
		this.masterCardPan1 = masterCardPan1;
	}

	public void setTipAndFeeIndicator(String tipAndFeeIndicator) {
		this.tipAndFeeIndicator = tipAndFeeIndicator;
	}

	public void setConvenienceFeeAmount(String convenienceFeeAmount) {
		this.convenienceFeeAmount = convenienceFeeAmount;
	}

	public void setConvenienceFeePercentage(String convenienceFeePercentage) {
		this.convenienceFeePercentage = convenienceFeePercentage;
	}

	public void setPointOfInitiation(String pointOfInitiation) {
		this.pointOfInitiation = pointOfInitiation;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setLoyaltyNumber(String loyaltyNumber) {
		this.loyaltyNumber = loyaltyNumber;
	}

	public void setmVisaMerchantId(String mVisaMerchantId) {
		this.mVisaMerchantId = mVisaMerchantId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setAdditionalConsumerDataRequest(
			String additionalConsumerDataRequest) {
		this.additionalConsumerDataRequest = additionalConsumerDataRequest;
	}

	/**
	 * The setter drops the is prefix, so this setter and isTag62Present form one bean property.
	 */
	public void setTag62Present(boolean isTag62Present) {
		this.isTag62Present = isTag62Present;
	}

	public void setAddDataNpci2(String addDataNpci2) {
		this.addDataNpci2 = addDataNpci2;
	}

	public void setNpciid2(String npciid2) {
		this.npciid2 = npciid2;
	}

	public void setMasterCardPan2(String masterCardPan2) {
		this.masterCardPan2 = masterCardPan2;
	}

	public void setAddDataMasterCard1(String addDataMasterCard1) {
		this.addDataMasterCard1 = addDataMasterCard1;
	}

	public void setAddDataMasterCard2(String addDataMasterCard2) {
		this.addDataMasterCard2 = addDataMasterCard2;
	}

}
