package com.pelvinex.mvisa.generator;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * ISO 4217 currencies by numeric code (e.g. 404 for KES, 356 for INR), from the currencies the
 * platform knows (java.util.Currency).
 */
final class CurrencyRegistry {

	private static final Map<Integer, Currency> BY_NUMERIC_CODE = new HashMap<Integer, Currency>();

	static {
		for (Currency currency : Currency.getAvailableCurrencies()) {
			// Currencies without an ISO numeric code report 0 or -1.
			if (currency.getNumericCode() > 0) {
				BY_NUMERIC_CODE.put(currency.getNumericCode(), currency);
			}
		}
	}

	private CurrencyRegistry() {
	}

	/**
	 * The currency with this ISO 4217 numeric code, or null when there is none.
	 */
	static Currency findCurrency(int isoNumericCode) {
		return BY_NUMERIC_CODE.get(isoNumericCode);
	}
}
