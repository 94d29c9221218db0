/*
 * Stand-in for the native SSL plug-in, the library awssl61jn that AwSSLNative loads, which cannot
 * be had. It is a thin JNI layer: every native method of AwSSLNative hands its call on to the
 * static method of the same name and signature in COM.velderia.api.client.ssl.StandInSSL (built
 * in test scope from stubs/), which does the work with the JDK's JSSE. An exception thrown there
 * (a RuntimeException whose message is the plug-in's numeric error code) reaches the caller as it
 * is. Built by the Maven build into target/native.
 */
#define IMPL "StandInSSL"
#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_COM_velderia_api_client_ssl_AwSSLNative_##name
#include "standin_jni.h"

FORWARD(jlong, Long, createContext, "(" S "[B)J", P(jstring path, jbyteArray pw), path, pw)
FORWARD_VOID(destroyContext, "(J)V", jlong ctx, ctx)
FORWARD(jboolean, Boolean, isExportLibrary, "()Z", P())
FORWARD(jboolean, Boolean, modifyPassword, "(J[B)Z", P(jlong ctx, jbyteArray pw), ctx, pw)
FORWARD(jobject, Object, getDnList, "(J)[" S, P(jlong ctx), ctx)
FORWARD(jobject, Object, getTRList, "(J)[" S, P(jlong ctx), ctx)
FORWARD(jobject, Object, getCertificateForDn, "(J" S ")" CERT, P(jlong ctx, jstring dn), ctx, dn)
FORWARD(jboolean, Boolean, selectEncryptionDn, "(J" S ")Z", P(jlong ctx, jstring dn), ctx, dn)
FORWARD(jboolean, Boolean, isDnAvailable, "(J" S ")Z", P(jlong ctx, jstring dn), ctx, dn)
FORWARD(jobject, Object, createClientSocket, "(JI" S "II)L" SSL_PKG "AwSSLSocketInfo;",
        P(jlong ctx, jint options, jstring host, jint port, jint timeout), ctx, options, host, port, timeout)
FORWARD_VOID(closeSocket, "(J)V", jlong sock, sock)
FORWARD(jobject, Object, read, "(JI)[B", P(jlong sock, jint max_len), sock, max_len)
FORWARD(jint, Int, write, "(J[B)I", P(jlong sock, jbyteArray data), sock, data)
FORWARD(jint, Int, isMoreDataAvailable, "(J)I", P(jlong sock), sock)
FORWARD(jobject, Object, getOtherPartysCertificate, "(J)" CERT, P(jlong sock), sock)
FORWARD(jobject, Object, getSecurityInfo, "(J)L" SSL_PKG "AwSSLSecurityInfo;", P(jlong sock), sock)
