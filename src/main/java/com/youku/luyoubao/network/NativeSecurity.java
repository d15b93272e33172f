/*
 * Does AES encryption and decryption through JNI; the static block loads the native library when
 * the class initializes.
 */
package com.youku.luyoubao.network;

public class NativeSecurity {

	public native String AESEncrypt(Parameter[] params);
	public native String AESDecrypt(String data);
	static{ System.loadLibrary("NativeSecurity"); }
}
