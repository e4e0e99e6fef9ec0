/*
 * Builds QR objects straight from payload strings and checks what the getters return. A compact
 * payload yields a merchant number, a name, an amount and the dynamic type, and its toString
 * output parses back to the same text. A payload in the EMV layout yields no merchant fields at
 * all.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bank's compact merchant QR (QR): what the pay screen reads from a scan. */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

    @Test
    public void compactQrReadsMerchantAndMakesAmountDynamic() throws Exception {
        QR fixed = new QR("0300118412345672BCITY BISTRO34581242KE" + "53404" + "63250", "");
        assertEquals("41234567", fixed.getMerchantNumber());
        assertEquals("CITY BISTRO", fixed.getMerchantName());
        assertEquals(QR.QR_TYPE_DYNAMIC, fixed.getQrType());
        assertEquals("250", fixed.getAmount());
        // Round trip: the text from toString, fed back into the constructor, must print the same
        // again, so every field that toString writes must also be read back.
        assertEquals(fixed.toString(), new QR(fixed.toString(), "").toString());
    }

    @Test
    public void emvPayloadIsNotReadAsAMerchant() throws Exception {
        QR emv = new QR("00020101021102164761360012345678520458125303404" + "5802KE5911CITY BISTRO6007NAIROBI6304ABCD", "");
        // Both getters return null here rather than any slice of the EMV text.
        assertNull(emv.getMerchantNumber());
        assertNull(emv.getMerchantName());
    }
}
