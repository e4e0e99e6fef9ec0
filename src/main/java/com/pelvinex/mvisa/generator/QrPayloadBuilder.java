/*
 * Builds the merchant QR payload as a chain of entries, each made of a two-digit tag, a two-digit
 * length and the value, in a fixed tag order. Tags 00, 02, 52, 53, 58, 59 and 60 are always
 * written, so their getters must not return null or a NullPointerException follows. The other tags
 * are skipped when null or whitespace-only, except 56 and 57, which depend on the tip and fee
 * indicator. Tag 62 is built as its own string of sub-entries and then wrapped with its total
 * length. Last comes "6304" and then the CRC-16 of everything before it, including that header.
 */
package com.pelvinex.mvisa.generator;

final class QrPayloadBuilder {

	/**
	 * Zero-padded lengths 0 to 9, looked up by lengthPrefix so that each length field has two
	 * digits.
	 */
	private String[] lengthPrefixes = new String[] { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09" };

	public final String buildPayload(MerchantQrDataRequest request) {
		String qrPayload = "";

		// Tag 00
		qrPayload += "00" + lengthPrefix(request.getPayloadFormatIndicator().length());
		qrPayload += request.getPayloadFormatIndicator();

		// Tag 01
		if (!isBlank(request.getPointOfInitiation())) {
			// Each optional tag follows this pattern: the tag, then lengthPrefix of the value's
			// length, then the value.
			qrPayload += "01";
			qrPayload += lengthPrefix(request.getPointOfInitiation().length());
			qrPayload += request.getPointOfInitiation();
		}

		// Tag 02
		qrPayload += "02";
		// The merchant id is written as given; the whitespace that the validator strips is kept
		// here.
		qrPayload += lengthPrefix(request.getmVisaMerchantId().length());
		qrPayload += request.getmVisaMerchantId();

		// Tag 03
		if (!isBlank(request.getTag03())) {
			qrPayload += "03";
			qrPayload += lengthPrefix(request.getTag03().length());
			qrPayload += request.getTag03();
		}

		// Tag 04
		if (!isBlank(request.getMasterCardPan1())) {
			qrPayload += "04";
			qrPayload += lengthPrefix(request.getMasterCardPan1().length());
			qrPayload += request.getMasterCardPan1();
		}

		// Tag 05
		if (!isBlank(request.getMasterCardPan2())) {
			qrPayload += "05";
			qrPayload += lengthPrefix(request.getMasterCardPan2().length());
			qrPayload += request.getMasterCardPan2();
		}

		// Tag 06
		if (!isBlank(request.getNpciid1())) {
			qrPayload += "06";
			qrPayload += lengthPrefix(request.getNpciid1().length());
			qrPayload += request.getNpciid1();
		}

		// Tag 07
		if (!isBlank(request.getNpciid2())) {
			qrPayload += "07";
			qrPayload += lengthPrefix(request.getNpciid2().length());
			qrPayload += request.getNpciid2();
		}

		// Tag 08
		if (!isBlank(request.getTag08())) {
			qrPayload += "08";
			qrPayload += lengthPrefix(request.getTag08().length());
			qrPayload += request.getTag08();
		}

		// Tag 09
		if (!isBlank(request.getTag09())) {
			qrPayload += "09";
			qrPayload += lengthPrefix(request.getTag09().length());
			qrPayload += request.getTag09();
		}

		// Tag 10
		if (!isBlank(request.getTag10())) {
			qrPayload += "10";
			qrPayload += lengthPrefix(request.getTag10().length());
			qrPayload += request.getTag10();
		}

		// Tag 11
		if (!isBlank(request.getTag11())) {
			qrPayload += "11";
			qrPayload += lengthPrefix(request.getTag11().length());
			qrPayload += request.getTag11();
		}
		// Tag 12
		if (!isBlank(request.getTag12())) {
			qrPayload += "12";
			qrPayload += lengthPrefix(request.getTag12().length());
			qrPayload += request.getTag12();
		}

		// Tag 13
		if (!isBlank(request.getTag13())) {
			qrPayload += "13";
			qrPayload += lengthPrefix(request.getTag13().length());
			qrPayload += request.getTag13();
		}

		// Tag 14
		if (!isBlank(request.getTag14())) {
			qrPayload += "14";
			qrPayload += lengthPrefix(request.getTag14().length());
			qrPayload += request.getTag14();
		}

		// Tag 15
		if (!isBlank(request.getTag15())) {
			qrPayload += "15";
			qrPayload += lengthPrefix(request.getTag15().length());
			qrPayload += request.getTag15();
		}

		// Tag 52
		qrPayload += "52";
		// Example: category code "5411" becomes "52045411".
		qrPayload += lengthPrefix(request.getMerchantCategoryCode().length());
		qrPayload += request.getMerchantCategoryCode();

		// Tag 53
		qrPayload += "53";
		qrPayload += lengthPrefix(request.getCurrencyCode().length());
		qrPayload += request.getCurrencyCode();

		// Tag 54
		if (!isBlank(request.getTransactionAmount())) {
			qrPayload += "54";
			qrPayload += lengthPrefix(request.getTransactionAmount().length());
			qrPayload += request.getTransactionAmount();
		}

		// Tag 55
		if (!isBlank(request.getTipAndFeeIndicator())) {
			qrPayload += "55";
			qrPayload += lengthPrefix(request.getTipAndFeeIndicator().length());
			qrPayload += request.getTipAndFeeIndicator();
		}

		// Tag 56
		if ("02".equals(request.getTipAndFeeIndicator()) && request.getConvenienceFeeAmount() != null) {
			// This checks only for null, so an empty amount with indicator "02" still writes
			// "5600".
			qrPayload += "56";
			qrPayload += lengthPrefix(request.getConvenienceFeeAmount().length());
			qrPayload += request.getConvenienceFeeAmount();
		}

		// Tag 57
		if ("03".equals(request.getTipAndFeeIndicator()) && request.getConvenienceFeePercentage() != null) {
			qrPayload += "57";
			qrPayload += lengthPrefix(request.getConvenienceFeePercentage().length());
			qrPayload += request.getConvenienceFeePercentage();
		}

		// Tag 58
		qrPayload += "58";
		qrPayload += lengthPrefix(request.getCountryCode().length());
		qrPayload += request.getCountryCode();

		// Tag 59
		qrPayload += "59";
		qrPayload += lengthPrefix(request.getMerchantName().length());
		qrPayload += request.getMerchantName();

		// Tag 60
		qrPayload += "60";
		qrPayload += lengthPrefix(request.getCityName().length());
		qrPayload += request.getCityName();

		// Tag 61
		if (!isBlank(request.getPostalCode())) {
			qrPayload += "61";
			qrPayload += lengthPrefix(request.getPostalCode().length());
			qrPayload += request.getPostalCode();
		}

		// If isTag62Present is true but every sub-field is blank, "6200" is written.
		if (request.isTag62Present()) {
			// Tag 62
			qrPayload += "62";
			// Sub-entries use ids 01 to 22 in order, with the same tag, length and value layout as
			// the top level.
			String tag62 = "";
			if (!isBlank(request.getBillId())) {
				tag62 += "01";
				tag62 += lengthPrefix(request.getBillId().length());
				tag62 += request.getBillId();
			}
			if (!isBlank(request.getMobileNumber())) {
				tag62 += "02";
				tag62 += lengthPrefix(request.getMobileNumber().length());
				tag62 += request.getMobileNumber();
			}
			if (!isBlank(request.getStoreId())) {
				tag62 += "03";
				tag62 += lengthPrefix(request.getStoreId().length());
				tag62 += request.getStoreId();
			}
			if (!isBlank(request.getLoyaltyNumber())) {
				tag62 += "04";
				tag62 += lengthPrefix(request.getLoyaltyNumber().length());
				tag62 += request.getLoyaltyNumber();
			}

			if (!isBlank(request.getReferenceId())) {
				tag62 += "05";
				tag62 += lengthPrefix(request.getReferenceId().length());
				tag62 += request.getReferenceId();
			}
			if (!isBlank(request.getConsumerId())) {
				tag62 += "06";
				tag62 += lengthPrefix(request.getConsumerId().length());
				tag62 += request.getConsumerId();
			}
			if (!isBlank(request.getTerminalId())) {
				tag62 += "07";
				tag62 += lengthPrefix(request.getTerminalId().length());
				tag62 += request.getTerminalId();
			}
			if (!isBlank(request.getPurpose())) {
				tag62 += "08";
				tag62 += lengthPrefix(request.getPurpose().length());
				tag62 += request.getPurpose();
			}
			if (!isBlank(request.getAdditionalConsumerDataRequest())) {
				tag62 += "09";
				tag62 += lengthPrefix(request.getAdditionalConsumerDataRequest().length());
				tag62 += request.getAdditionalConsumerDataRequest();
			}
			if (!isBlank(request.getTagSixtyTwo10())) {
				tag62 += "10";
				tag62 += lengthPrefix(request.getTagSixtyTwo10().length());
				tag62 += request.getTagSixtyTwo10();
			}
			if (!isBlank(request.getAddDataMasterCard1())) {
				tag62 += "11";
				tag62 += lengthPrefix(request.getAddDataMasterCard1().length());
				tag62 += request.getAddDataMasterCard1();
			}
			if (!isBlank(request.getAddDataMasterCard2())) {
				tag62 += "12";
				tag62 += lengthPrefix(request.getAddDataMasterCard2().length());
				tag62 += request.getAddDataMasterCard2();
			}

			if (!isBlank(request.getAddDataNpci1())) {
				tag62 += "13";
				tag62 += lengthPrefix(request.getAddDataNpci1().length());
				tag62 += request.getAddDataNpci1();
			}
			if (!isBlank(request.getAddDataNpci2())) {
				tag62 += "14";
				tag62 += lengthPrefix(request.getAddDataNpci2().length());
				tag62 += request.getAddDataNpci2();
			}
			if (!isBlank(request.getTagSixtyTwo15())) {
				tag62 += "15";
				tag62 += lengthPrefix(request.getTagSixtyTwo15().length());
				tag62 += request.getTagSixtyTwo15();
			}
			if (!isBlank(request.getTagSixtyTwo16())) {
				tag62 += "16";
				tag62 += lengthPrefix(request.getTagSixtyTwo16().length());
				tag62 += request.getTagSixtyTwo16();
			}
			if (!isBlank(request.getTagSixtyTwo17())) {
				tag62 += "17";
				tag62 += lengthPrefix(request.getTagSixtyTwo17().length());
				tag62 += request.getTagSixtyTwo17();
			}
			if (!isBlank(request.getTagSixtyTwo18())) {
				tag62 += "18";
				tag62 += lengthPrefix(request.getTagSixtyTwo18().length());
				tag62 += request.getTagSixtyTwo18();
			}
			if (!isBlank(request.getTagSixtyTwo19())) {
				tag62 += "19";
				tag62 += lengthPrefix(request.getTagSixtyTwo19().length());
				tag62 += request.getTagSixtyTwo19();
			}
			if (!isBlank(request.getTagSixtyTwo20())) {
				tag62 += "20";
				tag62 += lengthPrefix(request.getTagSixtyTwo20().length());
				tag62 += request.getTagSixtyTwo20();
			}
			if (!isBlank(request.getTagSixtyTwo21())) {
				tag62 += "21";
				tag62 += lengthPrefix(request.getTagSixtyTwo21().length());
				tag62 += request.getTagSixtyTwo21();
			}
			if (!isBlank(request.getTagSixtyTwo22())) {
				tag62 += "22";
				tag62 += lengthPrefix(request.getTagSixtyTwo22().length());
				tag62 += request.getTagSixtyTwo22();
			}

			// Example: bill id "INV1" alone gives tag62 "0104INV1" (8 characters), which becomes
			// "62080104INV1".
			qrPayload += lengthPrefix(tag62.length());
			qrPayload += tag62;
		}

		// Tag 63 CRC-CCITT Lookup Table Calculator

		qrPayload += "6304";

		// Calculate and append the CRC16, always in upper case and a 4 hex digit value.
		qrPayload += String.format("%04X", crc16(qrPayload.getBytes(), 0x1021, 0xffff));

		// The CRC is taken over qrPayload.getBytes(), which uses the platform default charset.
		// Non-ASCII values such as a merchant name therefore make the checksum depend on that
		// charset; for ASCII input the bytes match the characters.
		return qrPayload;
	}

	/**
	 * Null, empty and all-whitespace values count as blank, so their tags are left out.
	 */
	private static boolean isBlank(String s) {
		return (s == null || s.trim().isEmpty());
	}

	/**
	 * Lengths below 10 come from the padded table; from 10 up the plain decimal string is used,
	 * e.g. 25 becomes "25".
	 */
	private String lengthPrefix(int length) {
		if (length < 10) {
			return lengthPrefixes[length];
		} else {
			return Integer.toString(length);
		}
	}

	/**
	 * Rebuilds the 256-entry table on every call. Each entry starts as the byte index in the high
	 * half and is shifted left eight times, XORing in the polynomial whenever bit 15 is set. The
	 * bytes are then processed one at a time from the preset, and the 16-bit result is returned.
	 */
	private int crc16(byte[] bytes, int polynomial, int preset) {

		// create the crc lookup table. used to calculate the crc16
		short[] crctable = new short[256];

		for (int i = 0; i < 256; i++) {
			int c = (i << 8);
			for (int j = 0; j < 8; j++) {
				if ((c & 0x8000) != 0) {
					c = (c << 1) ^ polynomial;
				} else {
					c = c << 1;
				}
			}
			// c can grow past 16 bits while shifting; the short cast keeps only the low 16 bits.
			crctable[i] = (short) c;
		}

		// calculate the 16 bit crc
		int crc = preset;

		for (int i = 0; i < bytes.length; i++) {
			// & binds tighter than ^, so the byte is masked to 0 to 255 first. Because crc stays
			// within 16 bits, the index stays in 0 to 255 even for bytes of 0x80 and above. The &
			// 0xffff undoes the sign extension of the short entry.
			crc = (crctable[(crc >> 8) ^ (int) (bytes[i]) & 0xff] & 0xffff) ^ ((crc << 8) & 0xff00);
		}

		// return the integer equivalent of the 2 byte hexadecimal crc
		return crc & 0xffff;
	}

}
