// Part of the stand-in for the bank's server, which can't be had here (stubs/bank-server, README).
package bankserver;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The bank's side of the app's field encryption (mirror of com.renlelix.encryption.MCrypt and
 * RSAEncryptor): AES/CBC/NoPadding with a key and IV given as strings, the plain text zero-padded
 * to a multiple of 16 bytes and sent as lower-case hex; keys are handed to the app sealed with
 * the app's RSA public key (RSA/ECB/PKCS1Padding, Base64) as secret + SEPARATOR + iv.
 */
public final class Crypto {

    /** Joins secret and IV inside appk/userk; the app splits on Configs.USER_KEYS_SEPARATOR. */
    public static final String KEY_SEPARATOR = "::";

    /** The app's RSA public key, as given in RSAEncryptor's top comment. */
    private static final String APP_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyTwdlbRM4mzrDdE2u39vSdZorzACtfrD"
            + "vzNrYjdKqxFAI6iFkMbVZVcweUSXQnM8hpJF4PHGBO5jGzE0BfQYO65A6iqrgmcgiNxBDieKFtEr"
            + "i8nQ//FZbCyj63T/EV38kRKbXehXBUmbZ0jSxqnL8NmcOtsByFoCTcJv7sxEclpPT7TK4seqb5mv"
            + "06lWigdV/Q+I8bomIcBboGPgjII4wr+qMFhO8Lrzp/8aNAktBCj25eF0KEF9igAYtxECauW1O0sa"
            + "EbRiMM+nX4be71zqssLm3xZCsOWfAUOLckBe1yNjIfSPAeTkYB/Xqgky6uHl0M69ji8kldl3FGY4"
            + "O0SblwIDAQAB";

    private static final String KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** A symmetric key the bank issued: an app key (per device) or a user key (per customer). */
    public static final class Key {
        public final String kind;
        public final String secret;
        public final String iv;
        /** The customer phone a user key belongs to, or the IMSI an app key was issued for. */
        public final String owner;

        Key(String kind, String secret, String iv, String owner) {
            this.kind = kind;
            this.secret = secret;
            this.iv = iv;
            this.owner = owner;
        }

        /** appk / userk as sent to the app. */
        public String sealed() {
            return rsaSeal(secret + KEY_SEPARATOR + iv);
        }

        public String encryptHex(String text) {
            try {
                byte[] plain = text.getBytes(StandardCharsets.UTF_8);
                int padded = ((plain.length + 15) / 16) * 16;
                return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(Arrays.copyOf(plain, padded)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The text of an encrypted hex field, or null when it can't have been made with this key
         * (not hex of whole blocks, or not clean UTF-8 text followed by zero padding).
         */
        public String decryptHex(String hex) {
            if (hex.isEmpty()) {
                return "";
            }
            if (hex.length() % 32 != 0 || !hex.matches("[0-9a-fA-F]+")) {
                return null;
            }
            try {
                byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(fromHex(hex));
                int end = plain.length;
                while (end > 0 && plain[end - 1] == 0) {
                    end--;
                }
                String text = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(plain, 0, end)).toString();
                for (char c : text.toCharArray()) {
                    if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') {
                        return null;
                    }
                }
                return text.trim();
            } catch (CharacterCodingException e) {
                return null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private Cipher cipher(int mode) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher;
        }
    }

    public static Key newKey(String kind, String owner) {
        return new Key(kind, randomText(32), randomText(16), owner);
    }

    public static String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /** A numeric code of the given length (activation and service auth codes). */
    public static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    public static String rsaSeal(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(APP_PUBLIC_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
