/*
 * Stand-in for the vendor's libartcm_jni.so, the native side of com.qx.wz.rtcm.Ndk, which can't
 * be had. It keeps what Ndk hands it and answers on the calling thread through the Ndk object's
 * listener fields, skipping a null one; librtcm.so (rtcm.c) does the GGA and RTCM work.
 * Its own status codes, to rtcmListener.onStatusChanged: 1 initialised, 2 started, 3 stopped,
 * 4 resumed, 5 cleaned up, 6 coordinate system set, 10 GGA refused, 11 unknown coordinate system;
 * to statusListener.onStatus: 20 account activated, 21 account refused.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <time.h>

#include "rtcm.h"

static char dsk[128], dss[128], device_id[128], device_type[128], account[128];
static int started, current_coord_sys;
static jfieldID rtcm_field, status_field, query_field;

/* The stand-in's own coordinate systems; a system's index is its place here. */
static const struct { int port; const char *name; } coord_systems[] = {
    {8001, "WGS84"}, {8002, "CGCS2000"}, {8003, "ITRF2014"},
};
#define COORD_SYSTEMS ((int) (sizeof coord_systems / sizeof coord_systems[0]))

static void keep(JNIEnv *env, jstring value, char *out, size_t size)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(out, size, "%s", chars ? chars : "");
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

/* Calls method on the listener that the Ndk object holds in field, unless it is null. */
static void notify(JNIEnv *env, jobject thiz, jfieldID field, const char *method, const char *sig, ...)
{
    jobject listener = (*env)->GetObjectField(env, thiz, field);
    va_list args;
    if (listener == NULL) {
        return;
    }
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, listener,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), method, sig), args);
    va_end(args);
}

static void status(JNIEnv *env, jobject thiz, int code, const char *format, ...)
{
    char text[256];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    notify(env, thiz, rtcm_field, "onStatusChanged", "(ILjava/lang/String;)V", code,
           (*env)->NewStringUTF(env, text));
}

static void set_field(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value)
{
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig), value);
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int value)
{
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static jobject new_list(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void add(JNIEnv *env, jobject list, jobject item)
{
    (*env)->CallBooleanMethod(env, list,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z"), item);
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_objInit(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    rtcm_field = (*env)->GetFieldID(env, cls, "rtcmListener", "Lcom/qx/wz/rtcm/RtcmListener;");
    status_field = (*env)->GetFieldID(env, cls, "statusListener", "Lcom/qx/wz/rtcm/StatusListener;");
    query_field = (*env)->GetFieldID(env, cls, "queryListener", "Lcom/qx/wz/rtcm/QueryListener;");
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_settingConifg(JNIEnv *env, jobject thiz,
        jstring dsk_value, jstring dss_value, jstring id_value, jstring type_value)
{
    keep(env, dsk_value, dsk, sizeof dsk);
    keep(env, dss_value, dss, sizeof dss);
    keep(env, id_value, device_id, sizeof device_id);
    keep(env, type_value, device_type, sizeof device_type);
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_init(JNIEnv *env, jobject thiz, jboolean can_rtcm)
{
    status(env, thiz, 1, "initialised for device %s (canRtcm %d)", device_id, can_rtcm);
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_start(JNIEnv *env, jobject thiz)
{
    started = 1;
    status(env, thiz, 2, "started for device %s", device_id);
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_stop(JNIEnv *env, jobject thiz)
{
    started = 0;
    status(env, thiz, 3, "stopped for device %s", device_id);
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_resume(JNIEnv *env, jobject thiz)
{
    started = 1;
    status(env, thiz, 4, "resumed for device %s", device_id);
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_cleanup(JNIEnv *env, jobject thiz)
{
    status(env, thiz, 5, "cleaned up device %s", device_id);
    dsk[0] = dss[0] = device_id[0] = device_type[0] = account[0] = '\0';
    started = current_coord_sys = 0;
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_sendGga(JNIEnv *env, jobject thiz, jstring gga_value)
{
    char gga[256];
    unsigned char frame[RTCM_1005_FRAME];
    const char *refused;
    struct timespec now;
    jclass cls = (*env)->FindClass(env, "com/qx/wz/rtcm/RtcmSnippet");
    jobject snippet;
    jbyteArray buffer;

    if (!started) {
        return;
    }
    keep(env, gga_value, gga, sizeof gga);
    if ((refused = rtcm_gga_to_1005(gga, frame)) != NULL) {
        status(env, thiz, 10, "GGA refused: %s", refused);
        return;
    }
    snippet = (*env)->AllocObject(env, cls);
    buffer = (*env)->NewByteArray(env, RTCM_1005_FRAME);
    (*env)->SetByteArrayRegion(env, buffer, 0, RTCM_1005_FRAME, (const jbyte *) frame);
    set_field(env, snippet, "buffer", "[B", buffer);
    set_int(env, snippet, "count", RTCM_1005_FRAME);
    clock_gettime(CLOCK_REALTIME, &now);
    (*env)->SetLongField(env, snippet, (*env)->GetFieldID(env, cls, "createTime", "J"),
            now.tv_sec * 1000LL + now.tv_nsec / 1000000);
    notify(env, thiz, rtcm_field, "onRtcmChanged", "(Lcom/qx/wz/rtcm/RtcmSnippet;)V", snippet);
}

JNIEXPORT jobject JNICALL Java_com_qx_wz_rtcm_Ndk_getCoordinateSystem(JNIEnv *env, jobject thiz)
{
    jclass item_cls = (*env)->FindClass(env, "com/qx/wz/rtcm/CoordSysItem");
    jobject rsp = (*env)->AllocObject(env, (*env)->FindClass(env, "com/qx/wz/rtcm/QxCoordSysRsp"));
    jobject list = new_list(env);

    for (int i = 0; i < COORD_SYSTEMS; i++) {
        jobject item = (*env)->AllocObject(env, item_cls);
        set_int(env, item, "index", i);
        set_int(env, item, "port", coord_systems[i].port);
        set_field(env, item, "name", "Ljava/lang/String;", (*env)->NewStringUTF(env, coord_systems[i].name));
        add(env, list, item);
        (*env)->DeleteLocalRef(env, item);
    }
    set_int(env, rsp, "currentCoordSys", current_coord_sys);
    set_field(env, rsp, "coordSysList", "Ljava/util/List;", list);
    return rsp;
}

JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_setCoordinateSystem(JNIEnv *env, jobject thiz, jint index)
{
    if (index < 0 || index >= COORD_SYSTEMS) {
        status(env, thiz, 11, "unknown coordinate system %d", index);
        return;
    }
    current_coord_sys = index;
    status(env, thiz, 6, "coordinate system %d %s", index, coord_systems[index].name);
}

/* A plain sign-in stand-in: any non-empty account and password are taken. */
JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_activeAccount(JNIEnv *env, jobject thiz,
        jstring account_value, jstring password_value)
{
    char name[128], password[128], text[160];
    int activated;
    keep(env, account_value, name, sizeof name);
    keep(env, password_value, password, sizeof password);
    activated = name[0] && password[0];
    if (activated) {
        snprintf(account, sizeof account, "%s", name);
    }
    snprintf(text, sizeof text, activated ? "account %s activated" : "account '%s' refused", name);
    notify(env, thiz, status_field, "onStatus", "(ILjava/lang/String;)V", activated ? 20 : 21,
           (*env)->NewStringUTF(env, text));
}

/* Answers with the device id, the device type and the activated account, if any. */
JNIEXPORT void JNICALL Java_com_qx_wz_rtcm_Ndk_planQuery(JNIEnv *env, jobject thiz)
{
    jobject list = new_list(env);
    add(env, list, (*env)->NewStringUTF(env, device_id));
    add(env, list, (*env)->NewStringUTF(env, device_type));
    if (account[0]) {
        add(env, list, (*env)->NewStringUTF(env, account));
    }
    notify(env, thiz, query_field, "onQueryResult", "(Ljava/util/List;)V", list);
}
