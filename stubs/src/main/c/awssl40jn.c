/*
 * Stand-in for the older native key management plug-in, the library awssl40jn that
 * AwKeyMgmtNative loads, which cannot be had. Like awssl61jn.c, a thin JNI layer: every native
 * method of AwKeyMgmtNative hands its call on to the static method of the same name and signature
 * in COM.velderia.api.client.ssl.StandInKeyMgmt (built in test scope from stubs/), whose
 * exceptions reach the caller as they are. Built by the Maven build into target/native.
 */
#include <jni.h>

#define SSL_PKG "COM/velderia/api/client/ssl/"
#define S "Ljava/lang/String;"

static jclass impl;

/* The StandInKeyMgmt method, found through the class loader of AwKeyMgmtNative; NULL with an error pending. */
static jmethodID find(JNIEnv *env, const char *name, const char *sig) {
  if (impl == NULL) {
    jclass c = (*env)->FindClass(env, SSL_PKG "StandInKeyMgmt");
    if (c == NULL) return NULL;
    impl = (*env)->NewGlobalRef(env, c);
  }
  return (*env)->GetStaticMethodID(env, impl, name, sig);
}

#define FORWARD(ret, Call, name, sig, params, ...) \
  JNIEXPORT ret JNICALL Java_COM_velderia_api_client_ssl_AwKeyMgmtNative_##name params { \
    jmethodID m = find(env, #name, sig); \
    return m == NULL ? (ret) 0 : (*env)->CallStatic##Call##Method(env, impl, m, ##__VA_ARGS__); \
  }
#define P(...) (JNIEnv *env, jobject self, ##__VA_ARGS__)

FORWARD(jlong, Long, createKeyManagementUtil, "(" S "[B)J", P(jstring path, jbyteArray pw), path, pw)
JNIEXPORT void JNICALL Java_COM_velderia_api_client_ssl_AwKeyMgmtNative_destroyUtil P(jlong util) {
  jmethodID m = find(env, "destroyUtil", "(J)V");
  if (m != NULL) (*env)->CallStaticVoidMethod(env, impl, m, util);
}
FORWARD(jboolean, Boolean, modifyPassword, "(J[B)Z", P(jlong util, jbyteArray pw), util, pw)
FORWARD(jboolean, Boolean, generateKeyPair, "(J" S "I" S ")Z", P(jlong util, jstring dn, jint bits, jstring alg),
        util, dn, bits, alg)
FORWARD(jboolean, Boolean, receiveCertificate, "(J" S ")Z", P(jlong util, jstring cert), util, cert)
FORWARD(jboolean, Boolean, copyKeyPairs, "(J" S "[B" S "Z)Z",
        P(jlong util, jstring to_id, jbyteArray pw, jstring from_id, jboolean protect), util, to_id, pw, from_id, protect)
FORWARD(jboolean, Boolean, deleteKeyPair, "(J" S ")Z", P(jlong util, jstring dn), util, dn)
FORWARD(jboolean, Boolean, installTrustedRoot, "(J" S ")Z", P(jlong util, jstring cert), util, cert)
FORWARD(jboolean, Boolean, deleteTrustedRoot, "(J" S ")Z", P(jlong util, jstring dn), util, dn)
FORWARD(jobject, Object, getListOfPublicKeys, "(J" S ")[L" SSL_PKG "AwSSLCertificate;", P(jlong util, jstring dn), util, dn)
FORWARD(jobject, Object, getListOfPublicKeyDNs, "(J)[" S, P(jlong util), util)
FORWARD(jobject, Object, getListOfTrustedRootDNs, "(J)[" S, P(jlong util), util)
