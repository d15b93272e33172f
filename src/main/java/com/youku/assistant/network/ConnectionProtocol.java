/*
 * Byte codes for a Device's connection protocol, switched on by NetWorkService.send.
 */
package com.youku.assistant.network;

public final class ConnectionProtocol {
	public static final byte HTTP_JSON = 0x01;
	public static final byte SOCKET_PROTOBUF = 0x02;
}
