/*
 * Checks the card helpers and one screen method without signing in. The card type and the credit
 * flag both come from the card number's leading digits. Validity turns on the last digit, and
 * numbers print in groups of four. AddCardActivity treats a card as added when its number is in
 * the shared DashboardActivity.myAccountBalances list.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card rules the card screens rest on: type by BIN, grouping, the already-added check. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @After
    public void clear() {
        // myAccountBalances is static, so a card left in it would look already added to later
        // tests in the same process.
        DashboardActivity.myAccountBalances.clear();
    }

    @Test
    public void cardTypeComesFromTheBinAndCreditCardsAreTheCreditBins() {
        assertEquals("MECASH CARD", CardUtils.determineCardType("4243130012345678"));
        assertEquals("CLASSIC CREDIT CARD", CardUtils.determineCardType("4174820098765434"));
        assertEquals("CARD", CardUtils.determineCardType("4111111111111111"));
        assertTrue(Utils.isCreditCard("4174820098765434"));
        assertFalse(Utils.isCreditCard("4243130012345678"));
        assertTrue(Utils.isValidCardNumber("4243130012345678"));
        assertFalse(Utils.isValidCardNumber("4243130012345679"));
        assertEquals("4243 1300 1234 5678", CardUtils.formatCardNumber("4243130012345678"));
    }

    @Test
    public void aCardIsAlreadyAddedWhenItsNumberIsInTheBalances() {
        HashMap<String, String> card = new HashMap<>();
        card.put(User.ACC_NUM_KEY, "4243130012345678");
        card.put(User.ACC_NAME_KEY, "MY MECASH");
        DashboardActivity.myAccountBalances.add(card);
        // get() without setup() returns an instance whose lifecycle never ran, yet the check still
        // finds the card put in the shared list.
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class).get();
        assertTrue(screen.cardAlreadyAdded("4243130012345678"));
        assertFalse(screen.cardAlreadyAdded("4174820098765434"));
    }
}
