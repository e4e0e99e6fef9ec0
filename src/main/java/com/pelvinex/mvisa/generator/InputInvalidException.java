package com.pelvinex.mvisa.generator;

import java.util.List;

/**
 * Thrown when a merchant QR request fails validation; carries every error code the validator
 * reported, in the order found.
 */
public class InputInvalidException extends Exception {

	private final List<Integer> errorCode;

	public InputInvalidException(List<Integer> errorCode) {
		super("Invalid merchant QR input, error codes: " + errorCode);
		this.errorCode = errorCode;
	}

	public List<Integer> getErrorCode() {
		return errorCode;
	}
}
