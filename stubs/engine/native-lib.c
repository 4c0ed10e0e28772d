/*
 * Stand-in for the game's native C++ engine (libnative-lib.so), which is not part of this project.
 * Every native method that the built Java code declares has a function here that logs its name and
 * arguments through android.util.Log (tag "engine") and returns a plain value: native_isCompatible 1,
 * native_onDrawFrame 1, everything else 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
    char msg[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL)
    {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf for the log; null becomes "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "\"%s\"", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

JNIEXPORT void JNICALL Java_com_dorrovo_brotherhood_rlxApplication_setSku(JNIEnv *env, jclass clazz, jint a0)
{
    engine_log(env, "rlxApplication.setSku(%d)", (int) a0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_InviteAPI_nativeAppInviteReceived(JNIEnv *env, jclass clazz, jstring a0, jstring a1)
{
    char b0[1024];
    char b1[1024];
    engine_log(env, "InviteAPI.nativeAppInviteReceived(%s, %s)", text(env, a0, b0, sizeof b0), text(env, a1, b1, sizeof b1));
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_InviteAPI_nativeAppInviteSent(JNIEnv *env, jclass clazz, jstring a0)
{
    char b0[1024];
    engine_log(env, "InviteAPI.nativeAppInviteSent(%s)", text(env, a0, b0, sizeof b0));
}
