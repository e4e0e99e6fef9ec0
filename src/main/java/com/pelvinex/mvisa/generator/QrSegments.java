/*
 * Holds nine independent string segments of a QR payload, each starting null behind final getters
 * and setters. A static helper pads a string with zeros after its sixth character.
 */
package com.pelvinex.mvisa.generator;

/**
 * Holds the segments of a QR payload.
 */
class QrSegments {
	private String segment1;
	private String segment2;
	private String segment3;
	private String segment4;
	private String segment5;
	private String segment6;
	private String segment7;
	private String segment8;
	private String segment9;

	// Inserts zeros after the first six characters; returns "" when the input is six characters or shorter
	public static String padWithZeros(final String segment2) {
		// zDiff is 16 minus the length, so inputs of 7 to 16 characters come out exactly 16 long.
		// For example, a 10-character input keeps its first 6 characters, gains 6 zeros, then ends
		// with its last 4. At 16 characters or more zDiff is zero or negative, so the input
		// returns unchanged. A null input throws NullPointerException.
		final int zDiff = (9 - (segment2.length() - 7));
		return segment2.length() > 6 ? segment2.substring(0, 6) + zeros(zDiff)
				+ segment2.substring(6) : "";
	}

	/**
	 * A len of zero or less skips the loop and adds no zeros.
	 */
	private static String zeros(final int len) {
		String returnLen = "";
		for (int i = 0; i < len; i++) {
			returnLen += "0";
		}
		return returnLen;
	}

	public final String getSegment1() {
		return segment1;
	}

	public final void setSegment1(String segment1) {
		this.segment1 = segment1;
	}

	public final String getSegment2() {
		return segment2;
	}

	public final void setSegment2(String segment2) {
		this.segment2 = segment2;
	}

	public final String getSegment3() {
		return segment3;
	}

	public final void setSegment3(String segment3) {
		this.segment3 = segment3;
	}

	public final String getSegment4() {
		return segment4;
	}

	public final void setSegment4(String segment4) {
		this.segment4 = segment4;
	}

	public final String getSegment5() {
		return segment5;
	}

	public final void setSegment5(String segment5) {
		this.segment5 = segment5;
	}

	public final String getSegment6() {
		return segment6;
	}

	public final void setSegment6(String segment6) {
		this.segment6 = segment6;
	}

	public final String getSegment7() {
		return segment7;
	}

	public final void setSegment7(String segment7) {
		this.segment7 = segment7;
	}

	public final String getSegment8() {
		return segment8;
	}

	public final void setSegment8(String segment8) {
		this.segment8 = segment8;
	}

	public final String getSegment9() {
		return segment9;
	}

	public final void setSegment9(String segment9) {
		this.segment9 = segment9;
	}

}
