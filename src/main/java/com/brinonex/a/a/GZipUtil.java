/*
 * Inflates a whole GZIP-compressed body into a new byte array; input that is not GZIP data throws
 * an IOException.
 */
package com.brinonex.a.a;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * GZIP: a compressed message body.
 */
public class GZipUtil {

    public static byte[] uncompress(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
