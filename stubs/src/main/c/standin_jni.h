/*
 * The JNI layer shared by the stand-ins for the native SSL plug-ins (awssl61jn.c, awssl40jn.c).
 * Before including it, a file defines IMPL, the name of the stubs class in the ssl package that
 * does the work, and NATIVE(ret, name), the JNI function header of its library class's methods.
 * FORWARD and FORWARD_VOID hand a native method's call on to the static method of the same name
 * and signature in IMPL; an exception thrown there reaches the caller as it is.
 */
#include <jni.h>

#define SSL_PKG "COM/velderia/api/client/ssl/"
#define S "Ljava/lang/String;"
#define CERT "L" SSL_PKG "AwSSLCertificate;"

static jclass impl;

/* The IMPL method, found through the class loader of the library class; NULL with an error pending. */
static jmethodID find(JNIEnv *env, const char *name, const char *sig) {
  if (impl == NULL) {
    jclass c = (*env)->FindClass(env, SSL_PKG IMPL);
    if (c == NULL) return NULL;
    impl = (*env)->NewGlobalRef(env, c);
  }
  return (*env)->GetStaticMethodID(env, impl, name, sig);
}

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
