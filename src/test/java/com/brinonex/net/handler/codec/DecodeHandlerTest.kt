/*
 * Feeds hand-built frames through a DecodeHandler in a Netty EmbeddedChannel and checks the
 * GameMessagePackage it emits. The header fields must come through as sent. The body must be
 * decrypted with the AES key and then gunzipped when the compress flag is set. Message id 1 must
 * pass through without decryption, and there must be no body at all when the error code is
 * non-zero.
 */
package com.brinonex.net.handler.codec

import com.brinonex.net.message.GameMessagePackage
import io.netty.buffer.Unpooled
import io.netty.channel.embedded.EmbeddedChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class DecodeHandlerTest {
    private val key = "0123456789abcdef"
    private val text = "坦克 ready".toByteArray()

    /**
     * Each call builds a fresh channel and handler, so no state carries over from one frame to the
     * next; a null key leaves a plain body as it is.
     */
    private fun decode(key: String?, messageId: Int, compress: Boolean, errorCode: Int, body: ByteArray): GameMessagePackage {
        val channel = EmbeddedChannel(DecodeHandler().apply { setAesScreteKey(key) })
        // The size field is 29 plus the body length, where 29 is the header itself: three ints,
        // the long send time, the version int, the one-byte compress flag and the error code int.
        val frame = Unpooled.buffer().writeInt(29 + body.size).writeInt(7).writeInt(messageId).writeLong(1234L)
            .writeInt(3).writeByte(if (compress) 1 else 0).writeInt(errorCode).writeBytes(body)
        channel.writeInbound(frame)
        return channel.readInbound()
    }

    private fun encrypt(bytes: ByteArray): ByteArray = Cipher.getInstance("AES/ECB/PKCS5Padding")
        .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES")) }.doFinal(bytes)

    private fun gzip(bytes: ByteArray): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()

    @Test
    fun plainFrameBecomesPackageWithHeader() {
        val message = decode(null, 5, false, 0, text)
        assertArrayEquals(text, message.body)
        with(message.header) {
            assertEquals(29 + text.size, messageSize)
            assertEquals(7, clientSeqId)
            assertEquals(5, messageId)
            assertEquals(1234L, serverSendTime)
            assertEquals(3, version)
            assertEquals(0, errorCode)
        }
    }

    @Test
    fun bodyIsDecryptedThenDecompressed() {
        assertArrayEquals(text, decode(key, 5, false, 0, encrypt(text)).body)
        // The sender gzips and then encrypts, so the decoder has to decrypt first and gunzip
        // second.
        assertArrayEquals(text, decode(key, 5, true, 0, encrypt(gzip(text))).body)
    }

    @Test
    fun messageIdOneIsLeftAsSent() {
        // With a key set, id 1 still returns the unencrypted text unchanged, which shows
        // decryption is skipped for that id.
        assertArrayEquals(text, decode(key, 1, false, 0, text).body)
    }

    @Test
    fun errorCodeMeansNoBody() {
        val message = decode(key, 5, false, 42, text)
        assertNull(message.body)
        assertEquals(42, message.header.errorCode)
    }
}
