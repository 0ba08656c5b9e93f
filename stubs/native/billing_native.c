/*
 * Stand-in for a native engine's side of GalneniaBillingClient's JNI callbacks: the engine
 * registers one function for each native method. Each one here writes the method's name and the
 * message to android.util.Log (tag "BillingNative"), so a reader of the log sees what the engine
 * was given.
 */
#include <jni.h>

static void log_call(JNIEnv *env, const char *name, jstring message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "BillingNative");
    jstring method = (*env)->NewStringUTF(env, name);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring line = (jstring)(*env)->CallObjectMethod(env, method, concat, (*env)->NewStringUTF(env, " "));
    line = (jstring)(*env)->CallObjectMethod(env, line, concat, message);
    (*env)->CallStaticIntMethod(env, log, d, tag, line);
}

#define CALLBACK(name) \
    JNIEXPORT void JNICALL Java_com_galnenia_billing_util_GalneniaBillingClient_##name( \
            JNIEnv *env, jobject self, jstring message) { \
        log_call(env, #name, message); \
    }

CALLBACK(nativeonInit)
CALLBACK(nativeonInitFailure)
CALLBACK(nativeonRequestFailure)
CALLBACK(nativeonRefreshFailure)
CALLBACK(nativeonPurchase)
CALLBACK(nativeonPurchaseFailure)
CALLBACK(nativeonConsume)
CALLBACK(nativeonConsumeFailure)
