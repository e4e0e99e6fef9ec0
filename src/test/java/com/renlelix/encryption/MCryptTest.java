/*
 * Round-trips text through the crypto helper under an application set up with fixed app-wide and
 * per-user keys and IVs. The tests check that the boolean constructor flag changes the ciphertext,
 * while each setting still decrypts its own output.
 */
package com.renlelix.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ke.co.nationalbank.android.MyApplication;
import ke.co.nationalbank.android.User;

@RunWith(RobolectricTestRunner.class)
public class MCryptTest {

    /**
     * Both key pairs are set on the shared application before any MCrypt is built from it.
     */
    private MyApplication app() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setDefaultAppSecretKey("0123456789abcdef0123456789abcdef");
        app.setDefaultAppIv("fedcba9876543210");
        User user = new User();
        user.setUserSecretKey("abcdefghijklmnopabcdefghijklmnop");
        user.setUserIv("1234567890123456");
        app.setUser(user);
        return app;
    }

    @Test
    public void whatTheAppKeyEncryptsItDecrypts() throws Exception {
        MCrypt crypt = new MCrypt(app(), true);
        String hex = MCrypt.bytesToHex(crypt.encrypt("{\"acc\":\"0123456789\"} Nairobi"));
        // trim() drops edge characters at or below space, so padding of that kind in the decrypted
        // bytes does not break the comparison.
        assertEquals("{\"acc\":\"0123456789\"} Nairobi",
                new String(crypt.decrypt(hex), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void theUserKeyIsADifferentKey() throws Exception {
        MyApplication app = app();
        String withApp = MCrypt.bytesToHex(new MCrypt(app, true).encrypt("1234"));
        String withUser = MCrypt.bytesToHex(new MCrypt(app, false).encrypt("1234"));
        assertNotEquals(withApp, withUser);
        assertEquals("1234", new String(new MCrypt(app, false).decrypt(withUser), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void bytesToHexWritesTwoLowerCaseDigitsAByte() {
        // 0xff and 0xa7 are negative as Java bytes but must still come out as two digits each, and
        // 0 keeps its leading zero.
        assertEquals("00ff10a7", MCrypt.bytesToHex(new byte[] {0, (byte) 0xff, 0x10, (byte) 0xa7}));
    }
}
