/*
 * Maps a card number to display resources by matching its leading six digits against the prefix
 * constants below: a card and statement drawable with a color, a single card drawable, a color
 * alone, or a text label. Each method runs its own if-else chain over the same prefixes and falls
 * back to a default when no prefix matches. No state is kept between calls, so the helpers can be
 * called in any order. formatCardNumber separately groups a sixteen-digit number for display.
 */
package ke.co.nationalbank.android;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Every helper is static, so callers use it without creating or attaching a fragment.
 */
public class CardUtils extends Fragment{

    public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";

    /**
     * Matches the sixteen characters that formatCardNumber slices, though that method uses its own
     * literal offsets rather than this field.
     */
    public static int CARD_NUMBER_LENGTH = 16;

    /**
     * The prefix fields are public and not final, so reassigning one at runtime changes matching
     * in every method here. All ten are distinct six-digit strings and none is a prefix of
     * another, so the order of the if-else chains does not change which branch wins.
     */
    public static String CARD_NUMBER_START_CHARACTERS_NAKUMATT_GLOBAL = "524634";
    public static String CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT = "418087";
    public static String CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT_USD = "418088";
    public static String CARD_NUMBER_START_CHARACTERS_MECASH_PREPAID = "424313";
    public static String CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_GOLD_DEBIT = "424315";
    public static String CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_PLATINUM_DEBIT = "462064";
    public static String CARD_NUMBER_START_CHARACTERS_VISA_CLASSIC_CREDIT = "417482";
    public static String CARD_NUMBER_START_CHARACTERS_VISA_GOLD_CREDIT = "426339";
    public static String CARD_NUMBER_START_CHARACTERS_VISA_PLATINUM_CREDIT = "462063";
    public static String CARD_NUMBER_START_CHARACTERS_PEPEA_CARD = "517335";


    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * public and take no arguments.
     */
    public CardUtils(){

    }


    /* returns the card image, statement image and card color, in that order */
    public static ArrayList<Integer> determineCardImageResources(String cardNumber){

        // Every branch adds exactly three entries in the same order, so callers can always read
        // indexes 0, 1 and 2.
        ArrayList<Integer> cardImages = new ArrayList<>();

        // The number is not trimmed here, unlike in determineCardImageResource, so a leading space
        // makes every prefix fail and the default branch is taken. A null argument throws
        // NullPointerException on this call.
        if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_NAKUMATT_GLOBAL)){
            cardImages.add(R.drawable.card_image_3);
            cardImages.add(R.drawable.statement_3);
            cardImages.add(R.color.card_color_3);
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT)){
            cardImages.add(R.drawable.card_image_1);
            cardImages.add(R.drawable.statement_1);
            cardImages.add(R.color.client_default_color);
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT_USD)){
            cardImages.add(R.drawable.card_image_1);
            cardImages.add(R.drawable.statement_1);
            cardImages.add(R.color.client_default_color);
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_MECASH_PREPAID)){
            cardImages.add(R.drawable.card_image_1);
            cardImages.add(R.drawable.statement_1);
            cardImages.add(R.color.client_default_color);
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_GOLD_DEBIT)){
            cardImages.add(R.drawable.card_image_7);
            cardImages.add(R.drawable.statement_7);
            cardImages.add(R.color.card_color_7);
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_PLATINUM_DEBIT)){
            cardImages.add(R.drawable.card_image_8);
            cardImages.add(R.drawable.statement_8);
            cardImages.add(R.color.card_color_8);
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_CLASSIC_CREDIT)){
            cardImages.add(R.drawable.card_image_4);
            cardImages.add(R.drawable.statement_4);
            cardImages.add(R.color.card_color_4);
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_GOLD_CREDIT)){
            cardImages.add(R.drawable.card_image_5);
            cardImages.add(R.drawable.statement_5);
            cardImages.add(R.color.card_color_5);
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_PLATINUM_CREDIT)){
            cardImages.add(R.drawable.card_image_6);
            cardImages.add(R.drawable.statement_6);
            cardImages.add(R.color.card_color_6);
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_PEPEA_CARD)){
            cardImages.add(R.drawable.card_image_2);
            cardImages.add(R.drawable.statement_2);
            cardImages.add(R.color.card_color_2);
        } else {
            cardImages.add(R.drawable.card_image_1);
            cardImages.add(R.drawable.statement_1);
            cardImages.add(R.color.client_default_color);
        }

        return cardImages;
    }

    public static int determineCardImageResource(String cardNumber){

        // Holds the fallback drawable, returned unchanged when no prefix matches, including for an
        // empty string.
        int cardImage = R.drawable.kcb_card;

        // Trimming lets input with surrounding whitespace still match, for example " 418087..."
        // selects quick_serve.
        cardNumber=cardNumber.trim();

        if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_NAKUMATT_GLOBAL)){
            cardImage = R.drawable.nakumatt_global;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT)){
            cardImage = R.drawable.quick_serve;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT_USD)){
            cardImage = R.drawable.quick_serve;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_MECASH_PREPAID)){
            cardImage = R.drawable.mecash_prepaid;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_GOLD_DEBIT)){
            cardImage = R.drawable.adv_visa_gold;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_PLATINUM_DEBIT)){
            cardImage = R.drawable.adv_visa_platinum;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_GOLD_CREDIT)){
            cardImage = R.drawable.credit_gold;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_PLATINUM_CREDIT)){
            cardImage = R.drawable.credit_platinum;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_CLASSIC_CREDIT)){
            cardImage = R.drawable.credit_classic;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_PEPEA_CARD)){
            cardImage = R.drawable.pepea;

        }
        return cardImage;
    }


    public static String formatCardNumber(String cardNumber){

        // The input must have at least sixteen characters or substring throws
        // StringIndexOutOfBoundsException, and any characters past the sixteenth are dropped. For
        // example "4180871234567890" becomes "4180 8712 3456 7890". Input that is already spaced
        // is not normalised, so it splits at the wrong places.
        String formattedCardNumber = cardNumber.substring(0,4) +
                " "+ cardNumber.substring(4,8) +
                " "+ cardNumber.substring(8,12) +
                " "+ cardNumber.substring(12,16);

        return formattedCardNumber;
    }

    public static int determineAddCardImageColor(String cardNumber){
        // For each prefix, the color chosen here is the same as the third element that
        // determineCardImageResources returns, so changes to one chain need the same change in the
        // other. The input is not trimmed.
        int color = R.color.client_default_color;

        if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_NAKUMATT_GLOBAL)){
            color = R.color.card_color_3;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT)){
            color = R.color.client_default_color;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT_USD)){
            color = R.color.client_default_color;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_MECASH_PREPAID)){
            color = R.color.client_default_color;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_GOLD_DEBIT)){
            color = R.color.card_color_7;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_PLATINUM_DEBIT)){
            color = R.color.card_color_8;
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_CLASSIC_CREDIT)){
            color = R.color.card_color_4;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_GOLD_CREDIT)){
            color = R.color.card_color_5;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_PLATINUM_CREDIT)){
            color = R.color.card_color_6;
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_PEPEA_CARD)){
            color = R.color.card_color_2;
        }


        return color;
    }

    public static String determineCardType(String cardNumber){

        // Returned when no prefix matches, so callers always receive a non-null label.
        String cardType = "CARD";

        if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_NAKUMATT_GLOBAL)){
            cardType = "NAKUMATT GLOBAL";
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT)){
            cardType = "QUICK SERVE CARD";
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_QUICK_SERVE_DEBIT_USD)){
            // The USD prefix gets its own label string even though it shares the drawable and
            // color of prefix 418087 in the other methods.
            cardType = "QUICK SERVER CARD";
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_MECASH_PREPAID)){
            cardType = "MECASH CARD";
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_GOLD_DEBIT)){
            cardType = "GOLD ADVANTAGE CARD";
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_ADVANTAGE_VISA_PLATINUM_DEBIT)){
            cardType = "PLATINUM ADVANTAGE CARD";
        } else if (cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_CLASSIC_CREDIT)){
            cardType = "CLASSIC CREDIT CARD";
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_GOLD_CREDIT)){
            cardType = "GOLD CREDIT CARD";
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_VISA_PLATINUM_CREDIT)){
            cardType = "PLATINUM CREDIT CARD";
        } else if(cardNumber.startsWith(CARD_NUMBER_START_CHARACTERS_PEPEA_CARD)){
            cardType = "PEPEA CARD";
        }

        return cardType;
    }






}
