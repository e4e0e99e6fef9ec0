/*
 * Holds the key names for a card's alias and card number.
 */
package ke.co.nationalbank.android;

public class Card {

	public static String ALIAS_KEY_NAME = "ALIAS";
	public static String CARD_NUMBER_KEY_NAME = "CARDNO";
	
}
