/*
 * A data holder with public header fields: two chars, two bytes and an int body length.
 */
package com.youku.assistant.network.socket;

public class SocketHead {
	public char k;
	public char u;
	public byte bakbyte;
	public byte type;
	public int  bodyLength;
}
