/*
 * Stand-in for the game's native C++ engine (libnative-lib.so), which is not part of this project.
 * Every native method that the built Java code declares has a function here that logs its name and
 * arguments through android.util.Log (tag "engine") and returns a plain value: native_isCompatible 1,
 * native_onDrawFrame 1, everything else 0. A number method answers another number only where a test
 * sets the Java system property "engine.<method name>" to it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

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

/* The plain answer of a number method, unless the system property "engine.<name>" holds another. */
static jint engine_answer(JNIEnv *env, const char *name, jint plain)
{
    char key[256];
    snprintf(key, sizeof key, "engine.%s", name);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jkey = (*env)->NewStringUTF(env, key);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, jkey);
    jint answer = plain;
    if (value != NULL)
    {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        answer = (jint) atoi(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, system);
    return answer;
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

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AnalyticsAPI_nativeSetPushImpact(JNIEnv *env, jclass clazz, jint a0)
{
    engine_log(env, "AnalyticsAPI.nativeSetPushImpact(%d)", (int) a0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1applicationDidFinishLaunching(JNIEnv *env, jclass clazz, jstring a0, jstring a1)
{
    char b0[1024];
    char b1[1024];
    engine_log(env, "AppActivity.native_applicationDidFinishLaunching(%s, %s)", text(env, a0, b0, sizeof b0), text(env, a1, b1, sizeof b1));
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1hasAppNotifications(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_hasAppNotifications()");
    return engine_answer(env, "native_hasAppNotifications", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1isCompatible(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_isCompatible()");
    return engine_answer(env, "native_isCompatible", 1);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDisplayGeometryChanged(JNIEnv *env, jclass clazz, jint a0, jint a1, jint a2, jint a3)
{
    engine_log(env, "AppActivity.native_onDisplayGeometryChanged(%d, %d, %d, %d)", (int) a0, (int) a1, (int) a2, (int) a3);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDrawFrame(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_onDrawFrame()");
    return engine_answer(env, "native_onDrawFrame", 1);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onEnterFullscreen(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_onEnterFullscreen()");
    return engine_answer(env, "native_onEnterFullscreen", 0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onIabQueueCallback(JNIEnv *env, jclass clazz, jint a0, jint a1, jstring a2)
{
    char b2[1024];
    engine_log(env, "AppActivity.native_onIabQueueCallback(%d, %d, %s)", (int) a0, (int) a1, text(env, a2, b2, sizeof b2));
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitFS(JNIEnv *env, jclass clazz, jstring a0, jstring a1, jint a2)
{
    char b0[1024];
    char b1[1024];
    engine_log(env, "AppActivity.native_onInitFS(%s, %s, %d)", text(env, a0, b0, sizeof b0), text(env, a1, b1, sizeof b1), (int) a2);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitGameAPI(JNIEnv *env, jclass clazz, jint a0)
{
    engine_log(env, "AppActivity.native_onInitGameAPI(%d)", (int) a0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitOS(JNIEnv *env, jclass clazz, jstring a0, jint a1)
{
    char b0[1024];
    engine_log(env, "AppActivity.native_onInitOS(%s, %d)", text(env, a0, b0, sizeof b0), (int) a1);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitUUID(JNIEnv *env, jclass clazz, jstring a0)
{
    char b0[1024];
    engine_log(env, "AppActivity.native_onInitUUID(%s)", text(env, a0, b0, sizeof b0));
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickAxisMoved(JNIEnv *env, jclass clazz, jint a0, jint a1, jint a2)
{
    engine_log(env, "AppActivity.native_onJoystickAxisMoved(%d, %d, %d)", (int) a0, (int) a1, (int) a2);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickButton(JNIEnv *env, jclass clazz, jint a0, jint a1)
{
    engine_log(env, "AppActivity.native_onJoystickButton(%d, %d)", (int) a0, (int) a1);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickConnected(JNIEnv *env, jclass clazz, jint a0, jint a1, jint a2)
{
    engine_log(env, "AppActivity.native_onJoystickConnected(%d, %d, %d)", (int) a0, (int) a1, (int) a2);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickSetup(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_onJoystickSetup()");
    return engine_answer(env, "native_onJoystickSetup", 0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onKeyEvent(JNIEnv *env, jclass clazz, jint a0, jint a1)
{
    engine_log(env, "AppActivity.native_onKeyEvent(%d, %d)", (int) a0, (int) a1);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onPause(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_onPause()");
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onQuitRequested(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_onQuitRequested()");
    return engine_answer(env, "native_onQuitRequested", 0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onResume(JNIEnv *env, jclass clazz, jobject a0, jobject a1)
{
    engine_log(env, "AppActivity.native_onResume(%s, %s)", a0 ? "object" : "null", a1 ? "object" : "null");
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onStart(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_onStart()");
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onStop(JNIEnv *env, jclass clazz)
{
    engine_log(env, "AppActivity.native_onStop()");
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onSurfaceCreated(JNIEnv *env, jclass clazz, jint a0)
{
    engine_log(env, "AppActivity.native_onSurfaceCreated(%d)", (int) a0);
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

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_iab_PurchaseAPI_SetPriceForProduct(JNIEnv *env, jclass clazz, jstring a0, jstring a1)
{
    char b0[1024];
    char b1[1024];
    engine_log(env, "PurchaseAPI.SetPriceForProduct(%s, %s)", text(env, a0, b0, sizeof b0), text(env, a1, b1, sizeof b1));
}
