/*
 * Stand-in for the native SSL plug-in, the library awssl61jn that AwSSLNative loads, which cannot
 * be had. It is a thin JNI layer: every native method of AwSSLNative hands its call on to the
 * static method of the same name and signature in COM.velderia.api.client.ssl.StandInSSL (built
 * in test scope from stubs/), which does the work with the JDK's JSSE. An exception thrown there
 * (a RuntimeException whose message is the plug-in's numeric error code) reaches the caller as it
 * is. Built by the Maven build into target/native.
 */
#include <jni.h>

#define SSL_PKG "COM/velderia/api/client/ssl/"
#define CERT "L" SSL_PKG "AwSSLCertificate;"

static jclass impl;

/* The StandInSSL method, found through the class loader of AwSSLNative; NULL with an error pending. */
static jmethodID find(JNIEnv *env, const char *name, const char *sig) {
  if (impl == NULL) {
    jclass c = (*env)->FindClass(env, SSL_PKG "StandInSSL");
    if (c == NULL) return NULL;
    impl = (*env)->NewGlobalRef(env, c);
  }
  return (*env)->GetStaticMethodID(env, impl, name, sig);
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_COM_velderia_api_client_ssl_AwSSLNative_##name
#define FORWARD(ret, Call, name, sig, params, ...) \
  NATIVE(ret, name) params { \
    jmethodID m = find(env, #name, sig); \
    return m == NULL ? (ret) 0 : (*env)->CallStatic##Call##Method(env, impl, m, ##__VA_ARGS__); \
  }
#define FORWARD_VOID(name, sig, param, arg) \
  NATIVE(void, name)(JNIEnv *env, jobject self, param) { \
    jmethodID m = find(env, #name, sig); \
    if (m != NULL) (*env)->CallStaticVoidMethod(env, impl, m, arg); \
  }
#define P(...) (JNIEnv *env, jobject self, ##__VA_ARGS__)

FORWARD(jlong, Long, createContext, "(Ljava/lang/String;[B)J", P(jstring path, jbyteArray pw), path, pw)
FORWARD_VOID(destroyContext, "(J)V", jlong ctx, ctx)
FORWARD(jboolean, Boolean, isExportLibrary, "()Z", P())
FORWARD(jboolean, Boolean, modifyPassword, "(J[B)Z", P(jlong ctx, jbyteArray pw), ctx, pw)
FORWARD(jobject, Object, getDnList, "(J)[Ljava/lang/String;", P(jlong ctx), ctx)
FORWARD(jobject, Object, getTRList, "(J)[Ljava/lang/String;", P(jlong ctx), ctx)
FORWARD(jobject, Object, getCertificateForDn, "(JLjava/lang/String;)" CERT, P(jlong ctx, jstring dn), ctx, dn)
FORWARD(jboolean, Boolean, selectEncryptionDn, "(JLjava/lang/String;)Z", P(jlong ctx, jstring dn), ctx, dn)
FORWARD(jboolean, Boolean, isDnAvailable, "(JLjava/lang/String;)Z", P(jlong ctx, jstring dn), ctx, dn)
FORWARD(jobject, Object, createClientSocket, "(JILjava/lang/String;II)L" SSL_PKG "AwSSLSocketInfo;",
        P(jlong ctx, jint options, jstring host, jint port, jint timeout), ctx, options, host, port, timeout)
FORWARD_VOID(closeSocket, "(J)V", jlong sock, sock)
FORWARD(jobject, Object, read, "(JI)[B", P(jlong sock, jint max_len), sock, max_len)
FORWARD(jint, Int, write, "(J[B)I", P(jlong sock, jbyteArray data), sock, data)
FORWARD(jint, Int, isMoreDataAvailable, "(J)I", P(jlong sock), sock)
FORWARD(jobject, Object, getOtherPartysCertificate, "(J)" CERT, P(jlong sock), sock)
FORWARD(jobject, Object, getSecurityInfo, "(J)L" SSL_PKG "AwSSLSecurityInfo;", P(jlong sock), sock)
