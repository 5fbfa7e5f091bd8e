/*
 * Checks RSAUtil.verify with a fresh 2048-bit key pair. A SHA-256 PSS signature over one string is
 * passed, together with the X.509 public key, as Base64 text. It must verify that exact string and
 * fail once the amount gains a digit.
 */
package com.example.myapplication

import android.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.Signature

/**
 * Robolectric is needed because android.util.Base64 is Android framework code.
 */
@RunWith(RobolectricTestRunner::class)
class RSAUtilTest {
    @Test
    fun verifiesOnlyTheSignedContent() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val signature = Signature.getInstance("SHA256withRSA/PSS").apply {
            initSign(keys.private)
            update("order=42&amount=600".toByteArray())
        }.sign()
        val publicKey = RSAUtil.getPublicKey(Base64.encodeToString(keys.public.encoded, Base64.DEFAULT))
        val sign = Base64.encodeToString(signature, Base64.DEFAULT)
        assertTrue(RSAUtil.verify("order=42&amount=600", publicKey, sign))
        assertFalse(RSAUtil.verify("order=42&amount=6000", publicKey, sign))
    }
}
