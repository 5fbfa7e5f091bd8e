/*
 * Decrypts a message body with AES in ECB mode with PKCS5 padding, keyed by the key string's UTF-8
 * bytes, which must be 16, 24 or 32 bytes long or init throws.
 */
package com.brinonex.a.a;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES: the message body is encrypted with the key string's bytes as the key.
 */
public class AESUtil {

    public static byte[] decrypt(String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }
}
