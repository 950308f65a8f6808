/*
 * Stand-in for the native game engine libPlayJinProject, which is not rebuilt here. It exports
 * every native method of com.velbelia.application.Native; the boolean ones answer true. Each one
 * writes a line through android.util.Log.i, tag "PlayJinProject": the method's name and its
 * arguments, separated by spaces, e.g. "StoreOnProductPurchased GooglePlay true gems". A null
 * string prints as "null" and a string array as [a,b].
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_SIZE 1024

static void append(char *line, const char *text)
{
    size_t used = strlen(line);

    if (used + 1 < LINE_SIZE)
        snprintf(line + used, LINE_SIZE - used, " %s", text);
}

static void appendString(JNIEnv *env, char *line, jstring value)
{
    const char *chars;

    if (value == NULL)
    {
        append(line, "null");
        return;
    }
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    append(line, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void appendInt(char *line, jint value)
{
    char text[16];

    snprintf(text, sizeof(text), "%d", (int) value);
    append(line, text);
}

static void appendFloat(char *line, jfloat value)
{
    char text[32];

    snprintf(text, sizeof(text), "%g", (double) value);
    append(line, text);
}

static void appendBoolean(char *line, jboolean value)
{
    append(line, value ? "true" : "false");
}

static void appendStringArray(JNIEnv *env, char *line, jobjectArray values)
{
    char text[LINE_SIZE] = "[";
    jsize count;
    jsize i;

    if (values == NULL)
    {
        append(line, "null");
        return;
    }
    count = (*env)->GetArrayLength(env, values);
    for (i = 0; i < count; i++)
    {
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        const char *chars = value == NULL ? "null" : (*env)->GetStringUTFChars(env, value, NULL);
        size_t used = strlen(text);

        snprintf(text + used, sizeof(text) - used, "%s%s", i == 0 ? "" : ",", chars);
        if (value != NULL)
            (*env)->ReleaseStringUTFChars(env, value, chars);
        (*env)->DeleteLocalRef(env, value);
    }
    strncat(text, "]", sizeof(text) - strlen(text) - 1);
    append(line, text);
}

/* Writes the line through android.util.Log.i, found by the class loader of Native. */
static void logLine(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info;
    jstring tag;
    jstring message;

    if (log == NULL)
        return;
    info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (info == NULL)
        return;
    tag = (*env)->NewStringUTF(env, "PlayJinProject");
    message = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

#define METHOD(name) Java_com_velbelia_application_Native_##name

/* Application methods */

JNIEXPORT jboolean JNICALL METHOD(OnDrawFrame)(JNIEnv *env, jclass cls)
{
    logLine(env, "OnDrawFrame");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL METHOD(OnPause)(JNIEnv *env, jclass cls)
{
    logLine(env, "OnPause");
}

JNIEXPORT void JNICALL METHOD(OnResume)(JNIEnv *env, jclass cls)
{
    logLine(env, "OnResume");
}

JNIEXPORT jboolean JNICALL METHOD(OnSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height)
{
    char line[LINE_SIZE] = "OnSurfaceChanged";

    appendInt(line, width);
    appendInt(line, height);
    logLine(env, line);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL METHOD(OnSurfaceCreated)(JNIEnv *env, jclass cls)
{
    logLine(env, "OnSurfaceCreated");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL METHOD(OnSurfaceDestroyed)(JNIEnv *env, jclass cls)
{
    logLine(env, "OnSurfaceDestroyed");
    return JNI_TRUE;
}

/* Input callback methods */

static void logTouch(JNIEnv *env, const char *name, jint index, jint id, jfloat x, jfloat y)
{
    char line[LINE_SIZE];

    snprintf(line, sizeof(line), "%s", name);
    appendInt(line, index);
    appendInt(line, id);
    appendFloat(line, x);
    appendFloat(line, y);
    logLine(env, line);
}

JNIEXPORT void JNICALL METHOD(OnTouchDown)(JNIEnv *env, jclass cls, jint index, jint id, jfloat x, jfloat y)
{
    logTouch(env, "OnTouchDown", index, id, x, y);
}

JNIEXPORT void JNICALL METHOD(OnTouchMove)(JNIEnv *env, jclass cls, jint index, jint id, jfloat x, jfloat y)
{
    logTouch(env, "OnTouchMove", index, id, x, y);
}

JNIEXPORT void JNICALL METHOD(OnTouchUp)(JNIEnv *env, jclass cls, jint index, jint id, jfloat x, jfloat y)
{
    logTouch(env, "OnTouchUp", index, id, x, y);
}

/* Ads callback methods */

static void logProvider(JNIEnv *env, const char *name, jstring providerName)
{
    char line[LINE_SIZE];

    snprintf(line, sizeof(line), "%s", name);
    appendString(env, line, providerName);
    logLine(env, line);
}

JNIEXPORT void JNICALL METHOD(OnAdDidClose)(JNIEnv *env, jclass cls, jstring providerName)
{
    logProvider(env, "OnAdDidClose", providerName);
}

JNIEXPORT void JNICALL METHOD(OnAdDidOpen)(JNIEnv *env, jclass cls, jstring providerName)
{
    logProvider(env, "OnAdDidOpen", providerName);
}

JNIEXPORT void JNICALL METHOD(OnAdWillOpen)(JNIEnv *env, jclass cls, jstring providerName)
{
    logProvider(env, "OnAdWillOpen", providerName);
}

JNIEXPORT void JNICALL METHOD(OnAdPointsReceived)(JNIEnv *env, jclass cls, jstring providerName, jint points)
{
    char line[LINE_SIZE] = "OnAdPointsReceived";

    appendString(env, line, providerName);
    appendInt(line, points);
    logLine(env, line);
}

JNIEXPORT void JNICALL METHOD(OnAdResponse)(JNIEnv *env, jclass cls, jstring providerName, jint id, jboolean success, jstring error)
{
    char line[LINE_SIZE] = "OnAdResponse";

    appendString(env, line, providerName);
    appendInt(line, id);
    appendBoolean(line, success);
    appendString(env, line, error);
    logLine(env, line);
}

JNIEXPORT void JNICALL METHOD(OnAdVideoResponse)(JNIEnv *env, jclass cls, jstring providerName, jboolean success, jstring error)
{
    char line[LINE_SIZE] = "OnAdVideoResponse";

    appendString(env, line, providerName);
    appendBoolean(line, success);
    appendString(env, line, error);
    logLine(env, line);
}

/* Store callback methods */

JNIEXPORT void JNICALL METHOD(StoreOnInitialized)(JNIEnv *env, jclass cls, jstring providerName, jboolean success)
{
    char line[LINE_SIZE] = "StoreOnInitialized";

    appendString(env, line, providerName);
    appendBoolean(line, success);
    logLine(env, line);
}

JNIEXPORT void JNICALL METHOD(StoreOnProductLoaded)(JNIEnv *env, jclass cls, jstring providerName, jboolean success, jstring id, jstring title, jstring description, jstring price)
{
    char line[LINE_SIZE] = "StoreOnProductLoaded";

    appendString(env, line, providerName);
    appendBoolean(line, success);
    appendString(env, line, id);
    appendString(env, line, title);
    appendString(env, line, description);
    appendString(env, line, price);
    logLine(env, line);
}

JNIEXPORT void JNICALL METHOD(StoreOnProductPurchased)(JNIEnv *env, jclass cls, jstring providerName, jboolean success, jstring id)
{
    char line[LINE_SIZE] = "StoreOnProductPurchased";

    appendString(env, line, providerName);
    appendBoolean(line, success);
    appendString(env, line, id);
    logLine(env, line);
}

JNIEXPORT void JNICALL METHOD(StoreOnPurchasesRestored)(JNIEnv *env, jclass cls, jstring providerName, jboolean success, jobjectArray ids)
{
    char line[LINE_SIZE] = "StoreOnPurchasesRestored";

    appendString(env, line, providerName);
    appendBoolean(line, success);
    appendStringArray(env, line, ids);
    logLine(env, line);
}
