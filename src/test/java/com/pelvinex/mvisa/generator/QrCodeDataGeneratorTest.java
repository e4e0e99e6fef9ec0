/*
 * Checks the payload builder against a fixed valid merchant request. The main test asserts
 * tag-length-value pieces of the payload and a checksum recomputed here. The other tests break
 * fields on a fresh copy of the request and compare the list of error codes the exception carries.
 */
package com.pelvinex.mvisa.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QrCodeDataGeneratorTest {

    private static MerchantQrDataRequest cafe() {
        MerchantQrDataRequest r = new MerchantQrDataRequest();
        r.setPayloadFormatIndicator("01");
        r.setmVisaMerchantId("4111111111111111");
        r.setMerchantCategoryCode("5812");
        r.setCurrencyCode("404");
        r.setTransactionAmount("250.00");
        r.setCountryCode("KE");
        r.setMerchantName("Kipling Cafe");
        r.setCityName("Nairobi");
        return r;
    }

    /**
     * Returns the codes of the rejection; fail always throws, so the return after it only
     * satisfies the compiler.
     */
    private static List<Integer> errorsOf(MerchantQrDataRequest r) {
        try {
            QrCodeDataGenerator.generateQrCodeData(r);
            fail("request was accepted");
            return null;
        } catch (InputInvalidException e) {
            return e.getErrorCode();
        }
    }

    /** CRC-16/CCITT-FALSE, computed here independently of the builder. */
    private static String crc(String s) {
        int crc = 0xFFFF;
        for (byte b : s.getBytes()) {
            // Feeds each byte in at the high end, most significant bit first; bits pushed above
            // bit 15 never reach the low 16, so one mask at the end is enough.
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return String.format("%04X", crc & 0xFFFF);
    }

    @Test
    public void buildsThePayloadOfAValidMerchantRequest() throws Exception {
        String payload = QrCodeDataGenerator.generateQrCodeData(cafe());

        assertTrue(payload, payload.startsWith("000201"));
        // Each field is a two-digit tag, a two-digit length and the value: "02" and "16" precede
        // the 16-digit id, just as "5406" precedes the six characters "250.00".
        assertTrue(payload, payload.contains("02164111111111111111"));
        assertTrue(payload, payload.contains("52045812" + "5303404" + "5406250.00"));
        assertTrue(payload, payload.contains("5802KE" + "5912Kipling Cafe" + "6007Nairobi"));
        String body = payload.substring(0, payload.length() - 4);
        // The checksum covers everything up to and including its own tag and length "6304", and
        // the last four characters hold it in upper-case hex.
        assertTrue(payload, body.endsWith("6304"));
        assertEquals(crc(body), payload.substring(payload.length() - 4));
    }

    @Test
    public void refusesAMerchantIdThatFailsTheCardRules() {
        MerchantQrDataRequest r = cafe();
        // The first id starts with 5 instead of 4; the second differs from the accepted id only in
        // its last digit.
        r.setmVisaMerchantId("5555555555554444");
        assertEquals(Arrays.asList(1), errorsOf(r));

        r.setmVisaMerchantId("4111111111111112");
        assertEquals(Arrays.asList(3), errorsOf(r));

        r.setmVisaMerchantId(null);
        assertEquals(Arrays.asList(5), errorsOf(r));
    }

    @Test
    public void reportsEveryInvalidFieldTogetherInOrder() {
        MerchantQrDataRequest r = cafe();
        r.setMerchantName(null);
        r.setCityName("A city name far too long");
        r.setCurrencyCode("1000");
        r.setTransactionAmount("0");
        // Four broken fields give four codes in ascending order, so validation carries on past the
        // first failure.
        assertEquals(Arrays.asList(7, 10, 14, 17), errorsOf(r));
    }
}
