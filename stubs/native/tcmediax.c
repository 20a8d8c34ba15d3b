/*
 * Stand-in for libtcmediax, the SDK's native core, whose build can't be had here. It holds only the
 * JNI functions that the Java code declares:
 * - com.tencent.tcmediax.utils.Log: _setLogPath keeps the log folder; after _initModule, _logNative
 *   appends "level/tag message" as one line to tcmediax.log in that folder; _deinitModule stops it.
 * - com.tencent.tcmediax.impl.TCMediaXBase.Jni_MediaX: keeps the app name and the data folder;
 *   _setLicense asks no server and grants nothing.
 * - com.tencent.tcmediax.impl.TCMediaXBase.BeautyController.isBeautyAuthorized: a licence check,
 *   always false.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char log_dir[PATH_MAX];
static char app_name[256];
static char data_dir[PATH_MAX];
static FILE *log_file;

static void copy_string(JNIEnv *env, jstring value, char *out, size_t size) {
    out[0] = '\0';
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) return;
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_tencent_tcmediax_utils_Log__1setLogPath(JNIEnv *env, jclass cls, jstring path) {
    pthread_mutex_lock(&lock);
    copy_string(env, path, log_dir, sizeof(log_dir));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_tcmediax_utils_Log__1initModule(JNIEnv *env, jclass cls, jboolean show_log) {
    pthread_mutex_lock(&lock);
    if (log_file == NULL && log_dir[0] != '\0') {
        char path[PATH_MAX + 16];
        snprintf(path, sizeof(path), "%s/tcmediax.log", log_dir);
        log_file = fopen(path, "a");
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_tcmediax_utils_Log__1deinitModule(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (log_file != NULL) {
        fclose(log_file);
        log_file = NULL;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_tcmediax_utils_Log__1logNative(JNIEnv *env, jclass cls, jstring level, jstring message) {
    pthread_mutex_lock(&lock);
    if (log_file != NULL) {
        const char *l = level == NULL ? NULL : (*env)->GetStringUTFChars(env, level, NULL);
        const char *m = message == NULL ? NULL : (*env)->GetStringUTFChars(env, message, NULL);
        fprintf(log_file, "%s %s\n", l == NULL ? "" : l, m == NULL ? "null" : m);
        fflush(log_file);
        if (l != NULL) (*env)->ReleaseStringUTFChars(env, level, l);
        if (m != NULL) (*env)->ReleaseStringUTFChars(env, message, m);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_tcmediax_impl_TCMediaXBase_Jni_1MediaX__1setDataDir(JNIEnv *env, jclass cls, jstring dir) {
    pthread_mutex_lock(&lock);
    copy_string(env, dir, data_dir, sizeof(data_dir));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_tcmediax_impl_TCMediaXBase_Jni_1MediaX__1setAppName(JNIEnv *env, jclass cls, jstring name) {
    pthread_mutex_lock(&lock);
    copy_string(env, name, app_name, sizeof(app_name));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_tcmediax_impl_TCMediaXBase_Jni_1MediaX__1setLicense(JNIEnv *env, jclass cls, jstring url, jstring key, jobject callback) {
    /* No licence server is asked and nothing is granted. */
}

JNIEXPORT jboolean JNICALL Java_com_tencent_tcmediax_impl_TCMediaXBase_BeautyController_isBeautyAuthorized(JNIEnv *env, jclass cls, jstring feature) {
    return JNI_FALSE;
}
