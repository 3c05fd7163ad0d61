/*
 * Encrypts and decrypts strings with AES, turning ciphertext into Base64 text and back, so
 * decryptAes(k, encryptAes(k, s)) returns s for the same key string. Both methods build the key
 * the same way and pass every exception on to the caller.
 */
package com.galnonia.englishessays.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String decryptAes(String skey, String encryptedReview) throws Exception {
        byte[] raw = skey.getBytes("UTF-8");

        // The key is always 16 bytes (AES-128). The UTF-8 bytes of skey are cut to 16, and a
        // shorter key leaves the remaining bytes at zero.
        byte[] key1 = new byte[16];
        System.arraycopy(raw, 0, key1, 0, Math.min(raw.length, 16));

        SecretKeySpec skeySpec = new SecretKeySpec(key1, "AES");
        // The bare "AES" transformation uses the provider's default mode and padding, so both
        // methods must resolve it the same way for decryption to work.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // Flag 0 is Base64.DEFAULT. The plaintext is rebuilt with the platform default charset,
        // matching ereview.getBytes() in encryptAes.
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptedReview.getBytes(), 0));

        return new String(decrypted);
    }

    public static String encryptAes(String skey, String ereview) throws Exception {
        byte[] raw = skey.getBytes("UTF-8");

        byte[] key1 = new byte[16];
        System.arraycopy(raw,  0,  key1, 0, Math.min(raw.length , 16));

        SecretKeySpec skeySpec = new SecretKeySpec(key1, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE,  skeySpec);
        byte[] encrypted = Base64.encode(cipher.doFinal(ereview.getBytes()), 0);

        return new String(encrypted);
    }

}
