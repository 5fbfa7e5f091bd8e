/*
 * Provides RSA helpers that turn a Base64 text public key into a PublicKey and check a Base64
 * signature over a string with SHA-256 RSA-PSS.
 */
package com.example.myapplication;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtil {

    public static PublicKey getPublicKey(String key)throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The string is Base64-decoded into X.509 SubjectPublicKeyInfo bytes, the form
        // X509EncodedKeySpec expects.
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }


    public static boolean verify(String content, PublicKey publicKey, String sign) throws Exception {

        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey pubKey = kf.generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));

        Signature signature = Signature.getInstance("SHA256withRSA/PSS");
        signature.initVerify(pubKey);

        // Appending an empty string turns a null content into the text "null". The bytes use the
        // platform default charset, so signer and verifier must agree on it.
        signature.update((content + "").getBytes());
        byte[] signBytes = Base64.decode(sign.getBytes(), Base64.DEFAULT);
        return signature.verify(signBytes);
    }

}
