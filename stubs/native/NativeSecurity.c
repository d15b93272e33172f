/*
 * Stand-in for libNativeSecurity, the router protocol's native cipher library that is not part of
 * this source tree. It backs com.youku.luyoubao.network.NativeSecurity:
 *   AESEncrypt(Parameter[]) - the parameters as one JSON object (ParameterUtil.toJsonString),
 *                             AES-128-CBC with PKCS#7 padding, then Base64;
 *   AESDecrypt(String)      - Base64, then AES-128-CBC; returns the plain text.
 * Key and IV are shared with the router stand-in (stubs/com/youku/standin/RouterCipher.java).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

static const unsigned char KEY[16] = "LuYouBaoStandIn!";
static const unsigned char IV[16] = "RouterProtocolIV";

static jstring crypt(JNIEnv *env, const unsigned char *in, int len, int encrypt)
{
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	unsigned char *out = malloc(len + 32);
	int n = 0, tail = 0;
	jstring result = NULL;
	EVP_CipherInit_ex(ctx, EVP_aes_128_cbc(), NULL, KEY, IV, encrypt);
	if (EVP_CipherUpdate(ctx, out, &n, in, len) && EVP_CipherFinal_ex(ctx, out + n, &tail)) {
		n += tail;
		if (encrypt) {
			unsigned char *text = malloc(4 * ((n + 2) / 3) + 1);
			EVP_EncodeBlock(text, out, n);
			result = (*env)->NewStringUTF(env, (char *) text);
			free(text);
		} else {
			out[n] = 0;
			result = (*env)->NewStringUTF(env, (char *) out);
		}
	}
	EVP_CIPHER_CTX_free(ctx);
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_youku_luyoubao_network_NativeSecurity_AESEncrypt(JNIEnv *env, jobject self, jobjectArray params)
{
	jclass util = (*env)->FindClass(env, "com/youku/luyoubao/network/ParameterUtil");
	jmethodID toJson = (*env)->GetStaticMethodID(env, util, "toJsonString", "([Lcom/youku/luyoubao/network/Parameter;)Ljava/lang/String;");
	jstring json = (*env)->CallStaticObjectMethod(env, util, toJson, params);
	const char *text = (*env)->GetStringUTFChars(env, json, NULL);
	jstring result = crypt(env, (const unsigned char *) text, strlen(text), 1);
	(*env)->ReleaseStringUTFChars(env, json, text);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_youku_luyoubao_network_NativeSecurity_AESDecrypt(JNIEnv *env, jobject self, jstring data)
{
	const char *text = (*env)->GetStringUTFChars(env, data, NULL);
	int len = strlen(text);
	unsigned char *raw = malloc(len + 1);
	int n = EVP_DecodeBlock(raw, (const unsigned char *) text, len);
	jstring result = NULL;
	while (n > 0 && len > 0 && text[len - 1] == '=') {
		n--;
		len--;
	}
	if (n > 0)
		result = crypt(env, raw, n, 0);
	(*env)->ReleaseStringUTFChars(env, data, text);
	free(raw);
	return result;
}
