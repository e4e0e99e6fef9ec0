/*
 * Stand-in for the native library "secrets" behind com.security.Secrets, whose real build
 * can't be had. Each method returns a setting taken from the environment (or a Java system
 * property of the same name in lower case with dots, e.g. bank.live.url), so that the start
 * and the tests point the app at the bank server stand-in on this machine:
 *   BANK_LIVE_URL      getLiveUrl()     the bank server's endpoint
 *   BANK_SECRET_ID     getSecretId()    the app's id at the server
 *   BANK_SECRET_KEY    getSecretKey()   the app's password at the server
 *   BANK_SAFENET_KEY   getSafeNetKey()  the SafetyNet API key
 * A setting that is not given yields an empty string.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *envName, const char *propName) {
    const char *value = getenv(envName);
    if (value != NULL) {
        return (*env)->NewStringUTF(env, value);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, propName);
    jstring empty = (*env)->NewStringUTF(env, "");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, empty);
}

JNIEXPORT jstring JNICALL Java_com_security_Secrets_getLiveUrl(JNIEnv *env, jobject self) {
    return setting(env, "BANK_LIVE_URL", "bank.live.url");
}

JNIEXPORT jstring JNICALL Java_com_security_Secrets_getSecretId(JNIEnv *env, jobject self) {
    return setting(env, "BANK_SECRET_ID", "bank.secret.id");
}

JNIEXPORT jstring JNICALL Java_com_security_Secrets_getSecretKey(JNIEnv *env, jobject self) {
    return setting(env, "BANK_SECRET_KEY", "bank.secret.key");
}

JNIEXPORT jstring JNICALL Java_com_security_Secrets_getSafeNetKey(JNIEnv *env, jobject self) {
    return setting(env, "BANK_SAFENET_KEY", "bank.safenet.key");
}
