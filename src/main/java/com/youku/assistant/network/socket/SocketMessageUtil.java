/*
 * Builds and parses the eight-byte packet header used by the socket tasks. The header holds two
 * fixed marker bytes, a zero byte, a type byte and a four-byte body length. checkHead returns that
 * length, or -1 when the array is null, too short or the markers differ.
 */
package com.youku.assistant.network.socket;

import java.nio.ByteBuffer;

//用来组装和解析包头的类
public class SocketMessageUtil {
	
	private static final byte HEAD_K = 0x4B;
	private static final byte HEAD_U = 0x55;
	public static final byte HEAD_TYPE_PROTOBUF = 0x14;
	public static final int HEAD_LENGTH = 8;
	
	public static byte[] createHead(int bodyLength) {
		
		//构建包头，包头长度为8
		@SuppressWarnings("unused")
		ByteBuffer src = ByteBuffer.wrap(new byte[8]);
		
		//在设置包头内容
		ByteBuffer head = ByteBuffer.wrap(new byte[8]);
		head.put(HEAD_K);
		head.put(HEAD_U);
		head.put((byte) 0x00);
		head.put(HEAD_TYPE_PROTOBUF);
        // ByteBuffer is big-endian by default, so a length of 300 is written as 00 00 01 2C.
        head.putInt(bodyLength);
        
        return head.array();
	}
	
	//解析包头，获取包体的长度
	public static int checkHead(byte[] head) {
		
		int bodyLength = -1;
		if (head == null || head.length < HEAD_LENGTH) {
			return bodyLength;
		}
		
		//包装包头数据
		ByteBuffer h = ByteBuffer.wrap(head);
		//校验包头标识并读取包体长度
		if (HEAD_K == h.get() && HEAD_U == h.get()) {
			// Bytes 2 and 3 are skipped here; callers read the type from head[3] themselves.
			h.get();
			h.get();
			bodyLength = h.getInt();
		}
		
		return bodyLength;
	}
}
