/*
 * Stand-in for the game's native side (libcocos2dcpp.so, the cocos2d-x C++ game), which is not
 * part of this project. Each GetLineHelper callback is received here and printed, with its
 * arguments, through Java's System.out, e.g. "GetLineHelper.onPayFinished(, , , , 1)".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

typedef struct { char text[8192]; size_t len; } Line;

static void add(Line *line, const char *part) {
    size_t n = strlen(part);
    if (line->len + n >= sizeof(line->text)) n = sizeof(line->text) - 1 - line->len;
    memcpy(line->text + line->len, part, n);
    line->len += n;
    line->text[line->len] = '\0';
}

static void addString(JNIEnv *env, Line *line, jstring value) {
    if (value == NULL) { add(line, "null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    add(line, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addArray(JNIEnv *env, Line *line, jobjectArray items) {
    if (items == NULL) { add(line, "null"); return; }
    jsize count = (*env)->GetArrayLength(env, items);
    add(line, "[");
    for (jsize i = 0; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, items, i);
        if (i > 0) add(line, ", ");
        addString(env, line, item);
        (*env)->DeleteLocalRef(env, item);
    }
    add(line, "]");
}

static void start(Line *line, const char *name) {
    line->len = 0;
    line->text[0] = '\0';
    add(line, "GetLineHelper.");
    add(line, name);
    add(line, "(");
}

/* Closes the line and prints it with System.out.println. */
static void print(JNIEnv *env, Line *line) {
    add(line, ")");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line->text);
    (*env)->CallVoidMethod(env, out, println, text);
}

#define NO_ARGS(name) \
    JNIEXPORT void JNICALL Java_com_calvolin_get_line_GetLineHelper_##name(JNIEnv *env, jclass cls) { \
        Line line; start(&line, #name); print(env, &line); }

NO_ARGS(onInterstitialAdLoaded)
NO_ARGS(onInterstitialAdFailedToLoad)
NO_ARGS(onInterstitialAdLeftApplication)
NO_ARGS(onInterstitialAdOpened)
NO_ARGS(onInterstitialAdClosed)
NO_ARGS(onRewardedVideoLoadSuccess)
NO_ARGS(onRewardedVideoLoadFailure)
NO_ARGS(onRewardedVideoStarted)
NO_ARGS(onRewardedVideoPlaybackError)
NO_ARGS(onRewardedVideoClosed)
NO_ARGS(onGameServiceConnected)
NO_ARGS(onGameServiceConnectionFailed)
NO_ARGS(onIabSetupFinished)

JNIEXPORT void JNICALL Java_com_calvolin_get_line_GetLineHelper_onRewardedVideoCompleted(
        JNIEnv *env, jclass cls, jboolean success) {
    Line line;
    start(&line, "onRewardedVideoCompleted");
    add(&line, success ? "true" : "false");
    print(env, &line);
}

JNIEXPORT void JNICALL Java_com_calvolin_get_line_GetLineHelper_onQueryInventoryFinished(
        JNIEnv *env, jclass cls, jobjectArray skus, jobjectArray transactionIds,
        jobjectArray signedData, jobjectArray signatures) {
    Line line;
    start(&line, "onQueryInventoryFinished");
    addArray(env, &line, skus); add(&line, ", ");
    addArray(env, &line, transactionIds); add(&line, ", ");
    addArray(env, &line, signedData); add(&line, ", ");
    addArray(env, &line, signatures);
    print(env, &line);
}

JNIEXPORT void JNICALL Java_com_calvolin_get_line_GetLineHelper_onPayFinished(
        JNIEnv *env, jclass cls, jstring sku, jstring orderId, jstring signedData,
        jstring signature, jint responseCode) {
    Line line;
    char code[16];
    start(&line, "onPayFinished");
    addString(env, &line, sku); add(&line, ", ");
    addString(env, &line, orderId); add(&line, ", ");
    addString(env, &line, signedData); add(&line, ", ");
    addString(env, &line, signature); add(&line, ", ");
    snprintf(code, sizeof(code), "%d", (int) responseCode);
    add(&line, code);
    print(env, &line);
}

JNIEXPORT void JNICALL Java_com_calvolin_get_line_GetLineHelper_onConsumeFinished(
        JNIEnv *env, jclass cls, jstring sku, jstring orderId, jint responseCode) {
    Line line;
    char code[16];
    start(&line, "onConsumeFinished");
    addString(env, &line, sku); add(&line, ", ");
    addString(env, &line, orderId); add(&line, ", ");
    snprintf(code, sizeof(code), "%d", (int) responseCode);
    add(&line, code);
    print(env, &line);
}
