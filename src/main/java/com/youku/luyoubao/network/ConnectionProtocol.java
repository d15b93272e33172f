/*
 * Byte codes for a Device's transport, read by NetWorkService.sendToLYB.
 */
package com.youku.luyoubao.network;

public final class ConnectionProtocol {
	public static final byte HTTP_JSON=1; // http协议，json数据格式
	public static final byte SOCKET_PROTOBUF=2; // socket协议，protobuf数据格式
}
