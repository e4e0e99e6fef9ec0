/*
 * Validates a merchant QR request and builds its payload string, with a console demo in main.
 * generateQrCodeData runs MerchantQrValidator first and builds through QrPayloadBuilder only when
 * the error-code list is empty. Otherwise it throws InputInvalidException carrying the list, and
 * main prints either those codes or the finished string.
 */
package com.pelvinex.mvisa.generator;

import java.util.List;

public class QrCodeDataGenerator {
	public static void main(String[] args){
		final MerchantQrDataRequest merchantQrDataRequest=createMerchantDataRequest();
		String qrCodeData;
		try {
			qrCodeData = generateQrCodeData(merchantQrDataRequest);
		} catch (InputInvalidException e) {
			System.out.print("Error codes :"+e.getErrorCode());
			return;
		}
		System.out.print("TLV = " + qrCodeData);
	}

	public static String generateQrCodeData(
			final MerchantQrDataRequest merchantQrDataRequest)
			throws InputInvalidException {
		final MerchantQrValidator validator = new MerchantQrValidator();
		List<Integer> errorCode = validator.validate(merchantQrDataRequest);
		// All codes the validator returned travel together in one exception, and the builder never
		// sees a request that produced any.
		if (!errorCode.isEmpty()) {
			throw new InputInvalidException(errorCode);
		}
		final QrPayloadBuilder qrGenerator = new QrPayloadBuilder();
		String qrData = qrGenerator.buildPayload(merchantQrDataRequest);
		return qrData;
	}

	/**
	 * The sample request sets eleven fields and the flag, leaving every other field null.
	 */
	private static MerchantQrDataRequest createMerchantDataRequest() {
		final MerchantQrDataRequest merchantQrDataRequest = new MerchantQrDataRequest();
		merchantQrDataRequest.setPayloadFormatIndicator("01");
		merchantQrDataRequest.setmVisaMerchantId("47613617");
		merchantQrDataRequest.setMerchantCategoryCode("5454");
		merchantQrDataRequest.setCurrencyCode("356");
		merchantQrDataRequest.setTransactionAmount("200.00");
		merchantQrDataRequest.setCountryCode("IN");
		merchantQrDataRequest.setMerchantName("Kipling Cafe");
		merchantQrDataRequest.setCityName("Chennai");
		merchantQrDataRequest.setTag62Present(true);
		merchantQrDataRequest.setBillId("abcde");
		merchantQrDataRequest.setMobileNumber("9000000001");
		return merchantQrDataRequest;
	}
}
