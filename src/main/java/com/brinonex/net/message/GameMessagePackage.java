/*
 * Pairs a decoded header with its body bytes; the decode test shows the body left null when the
 * header carries a non-zero error code.
 */
package com.brinonex.net.message;

public class GameMessagePackage {

    private GameMessageHeader header;
    private byte[] body;

    public GameMessageHeader getHeader() {
        return header;
    }

    public void setHeader(GameMessageHeader header) {
        this.header = header;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
