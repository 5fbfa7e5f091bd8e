/*
 * Turns each inbound Netty ByteBuf into a GameMessagePackage and passes it to the next inbound
 * handler. It reads a fixed header, then decrypts and decompresses the remaining bytes to form the
 * body. The AES key comes from outside through the setter, and until it is set, bodies pass
 * through without decryption.
 */
package com.brinonex.net.handler.codec;

import com.brinonex.a.a.AESUtil;
import com.brinonex.a.a.GZipUtil;
import com.brinonex.net.message.GameMessageHeader;
import com.brinonex.net.message.GameMessagePackage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

public class DecodeHandler extends ChannelInboundHandlerAdapter {

    private String aesScreteKey;

    public void setAesScreteKey(String aesScreteKey) {
        this.aesScreteKey = aesScreteKey;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf buf = (ByteBuf) msg;
        try {
            /*-----读取请求信息-----*/
            // 数据
            int messageSize = buf.readInt();
            int clientSeqId = buf.readInt();
            int messageId = buf.readInt();
            long serverSendTime = buf.readLong();
            int version = buf.readInt();
            byte needCompress = buf.readByte();
            // The header takes 29 bytes in this order: three ints, a long, an int, one byte and an
            // int. The body is whatever remains in the buffer, not a length taken from
            // messageSize.
            int errorCode = buf.readInt();
            // 读取body
            byte[] body = null;
            if (errorCode == 0) {
                if (buf.readableBytes() > 0) {
                    body = new byte[buf.readableBytes()];
                    buf.readBytes(body);
                    // message id 1 is sent unencrypted
                    if (aesScreteKey != null && messageId != 1) {
                        body = AESUtil.decrypt(aesScreteKey, body);
                    }
                    // Decompression runs after decryption, so the sender must compress first and
                    // encrypt second.
                    if (needCompress == 1) {
                        body = GZipUtil.uncompress(body);
                    }
                }
            }
            // 构建消息体
            GameMessageHeader header = new GameMessageHeader();
            header.setClientSeqId(clientSeqId);
            header.setErrorCode(errorCode);
            header.setMessageId(messageId);
            header.setServerSendTime(serverSendTime);
            header.setVersion(version);
            header.setMessageSize(messageSize);
            GameMessagePackage gmp = new GameMessagePackage();
            gmp.setHeader(header);
            gmp.setBody(body);
            ctx.fireChannelRead(gmp);
        } finally {
            // The buffer is released here because the package passed on holds its own byte array.
            // When errorCode is non-zero or nothing follows the header, the body stays null.
            ReferenceCountUtil.release(buf);
        }
    }
}
