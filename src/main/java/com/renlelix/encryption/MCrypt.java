package com.renlelix.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ke.co.nationalbank.android.MyApplication;

/**
 * Symmetric encryption of the fields the app sends to (and keeps from) the bank's server.
 *
 * Scheme (the server mirrors it):
 * - Key material comes from the application object: with useDefaultAppKey the app key
 *   (MyApplication.getDefaultAppSecretKey / getDefaultAppIv, the two parts of the RSA-protected
 *   "appk" the server hands out), otherwise the user key (User.getUserSecretKey / getUserIv, from
 *   "userk").
 * - Cipher: AES/CBC/NoPadding. Key = UTF-8 bytes of the secret (16, 24 or 32 characters),
 *   IV = UTF-8 bytes of the IV string (16 characters).
 * - encrypt: UTF-8 bytes of the text, right-padded with 0x00 bytes up to a multiple of 16
 *   (nothing added when the length is already a multiple), then encrypted. Callers send or store
 *   the result as lower-case hex (bytesToHex).
 * - decrypt: takes that hex text and returns the plain bytes including the trailing 0x00 padding;
 *   callers make a String of them and trim() it.
 */
public class MCrypt {

    private static final String TRANSFORMATION = "AES/CBC/NoPadding";

    private static final int BLOCK_SIZE = 16;

    private final String secretKey;
    private final String iv;

    public MCrypt(MyApplication app, boolean useDefaultAppKey) {
        if (useDefaultAppKey) {
            this.secretKey = app.getDefaultAppSecretKey();
            this.iv = app.getDefaultAppIv();
        } else {
            this.secretKey = app.getUser_2().getUserSecretKey();
            this.iv = app.getUser_2().getUserIv();
        }
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        int paddedLength = ((plain.length + BLOCK_SIZE - 1) / BLOCK_SIZE) * BLOCK_SIZE;
        // copyOf fills the extra bytes with zeros
        return newCipher(Cipher.ENCRYPT_MODE).doFinal(Arrays.copyOf(plain, paddedLength));
    }

    public byte[] decrypt(String hex) throws Exception {
        return newCipher(Cipher.DECRYPT_MODE).doFinal(hexToBytes(hex));
    }

    private Cipher newCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode,
                new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
