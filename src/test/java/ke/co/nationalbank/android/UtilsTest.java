/*
 * Tests two helpers in Utils: masking an account number to its last four characters, and building
 * a client stamp that encrypts the user's phone number together with the current time.
 */
package ke.co.nationalbank.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renlelix.encryption.MCrypt;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the shared helpers that many jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void accountsAreShownByTheirLastFourCharacters() {
        assertEquals("****6789", Utils.maskAccountNumber("0123456789"));
        // A value shorter than four characters is kept whole and still gets the four-asterisk
        // prefix.
        assertEquals("****789", Utils.maskAccountNumber("789"));
    }

    @Test
    public void theClientStampIsThePhoneAndTimeEncryptedAndNeverRepeats() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setDefaultAppSecretKey("0123456789abcdef0123456789abcdef");
        app.setDefaultAppIv("fedcba9876543210");
        User user = new User();
        user.setPhoneNumber("254712345678");
        app.setUser(user);
        MCrypt crypt = new MCrypt(app, true);

        String stamp = Utils.generateClientStamp(app, crypt);
        // The decrypted text is trimmed before splitting on '*' so trailing whitespace does not
        // reach the time field; field 0 is the phone number, field 1 epoch milliseconds.
        String[] parts = new String(crypt.decrypt(stamp), StandardCharsets.UTF_8).trim().split("\\*");
        assertEquals("254712345678", parts[0]);
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(parts[1])) < 60000);
        // A 2 ms pause makes the millisecond time differ, so the second stamp must differ too.
        Thread.sleep(2);
        assertNotEquals(stamp, Utils.generateClientStamp(app, crypt));
    }
}
