/*
 * Holds the header fields of one received frame, set one by one by the decoder; the decode test
 * sends them as message size, client sequence id, message id, server send time and version, then a
 * compress byte that is not kept here, then the error code.
 */
package com.brinonex.net.message;

public class GameMessageHeader {

    /**
     * Counts the whole frame, header included: the test sends 29 plus the body length, where 29 is
     * 4+4+4+8+4 bytes of fields, 1 compress byte and 4 for the error code.
     */
    private int messageSize;
    private int clientSeqId;
    private int messageId;
    private long serverSendTime;
    private int version;
    private int errorCode;

    public int getMessageSize() {
        return messageSize;
    }

    public void setMessageSize(int messageSize) {
        this.messageSize = messageSize;
    }

    public int getClientSeqId() {
        return clientSeqId;
    }

    public void setClientSeqId(int clientSeqId) {
        this.clientSeqId = clientSeqId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getServerSendTime() {
        return serverSendTime;
    }

    public void setServerSendTime(long serverSendTime) {
        this.serverSendTime = serverSendTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
