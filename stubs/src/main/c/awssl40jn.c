/*
 * Stand-in for the older native key management plug-in, the library awssl40jn that
 * AwKeyMgmtNative loads, which cannot be had. Like awssl61jn.c, a thin JNI layer: every native
 * method of AwKeyMgmtNative hands its call on to the static method of the same name and signature
 * in COM.velderia.api.client.ssl.StandInKeyMgmt (built in test scope from stubs/), whose
 * exceptions reach the caller as they are. Built by the Maven build into target/native.
 */
#define IMPL "StandInKeyMgmt"
#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_COM_velderia_api_client_ssl_AwKeyMgmtNative_##name
#include "standin_jni.h"

FORWARD(jlong, Long, createKeyManagementUtil, "(" S "[B)J", P(jstring path, jbyteArray pw), path, pw)
FORWARD_VOID(destroyUtil, "(J)V", jlong util, util)
FORWARD(jboolean, Boolean, modifyPassword, "(J[B)Z", P(jlong util, jbyteArray pw), util, pw)
FORWARD(jboolean, Boolean, generateKeyPair, "(J" S "I" S ")Z", P(jlong util, jstring dn, jint bits, jstring alg),
        util, dn, bits, alg)
FORWARD(jboolean, Boolean, receiveCertificate, "(J" S ")Z", P(jlong util, jstring cert), util, cert)
FORWARD(jboolean, Boolean, copyKeyPairs, "(J" S "[B" S "Z)Z",
        P(jlong util, jstring to_id, jbyteArray pw, jstring from_id, jboolean protect), util, to_id, pw, from_id, protect)
FORWARD(jboolean, Boolean, deleteKeyPair, "(J" S ")Z", P(jlong util, jstring dn), util, dn)
FORWARD(jboolean, Boolean, installTrustedRoot, "(J" S ")Z", P(jlong util, jstring cert), util, cert)
FORWARD(jboolean, Boolean, deleteTrustedRoot, "(J" S ")Z", P(jlong util, jstring dn), util, dn)
FORWARD(jobject, Object, getListOfPublicKeys, "(J" S ")[" CERT, P(jlong util, jstring dn), util, dn)
FORWARD(jobject, Object, getListOfPublicKeyDNs, "(J)[" S, P(jlong util), util)
FORWARD(jobject, Object, getListOfTrustedRootDNs, "(J)[" S, P(jlong util), util)
