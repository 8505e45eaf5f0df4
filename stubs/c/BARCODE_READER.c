/*
 * Stand-in for the outside barcode decoder library libBARCODE_READER (util/CameraUtil's natives).
 * The decoding itself is handed on to ZXing (com.google.zxing:core) through JNI calls back into Java:
 * the luminance plane inside the crop is read for the symbologies that `type` selects, and the
 * DecodeResult passed in is filled as its callers read it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LIB_VERSION "ZXing core 3.5.4"

/* decode modes: all symbologies, QR only, JAN only, EAN-128 only */
#define TYPE_ALL 9999
#define TYPE_QR 1000
#define TYPE_JAN 1001
#define TYPE_EAN128 1002

/* resultCode values */
#define RESULT_OK 0
#define RESULT_NOT_FOUND 1

static const char *const ALL_FORMATS[] = {
    "QR_CODE", "EAN_13", "EAN_8", "CODE_128", "CODE_39", "CODABAR", "ITF", "DATA_MATRIX", "RSS_14", NULL};
static const char *const QR_FORMATS[] = {"QR_CODE", NULL};
static const char *const JAN_FORMATS[] = {"EAN_13", "EAN_8", NULL};
static const char *const EAN128_FORMATS[] = {"CODE_128", NULL};

/* ZXing format name -> the "BarcodeType" that DecodeResult.getDecodedSymbolType() reads */
static const char *barcode_type(const char *format) {
    static const char *const map[][2] = {
        {"QR_CODE", "QR"}, {"EAN_13", "EAN"}, {"EAN_8", "EAN"}, {"CODE_128", "Code128"},
        {"CODE_39", "Code39"}, {"CODABAR", "NW7"}, {"ITF", "ITF"}, {"DATA_MATRIX", "DataMatrix"},
        {"RSS_14", "GS1DatabarOmniDirectional"}};
    for (size_t i = 0; i < sizeof map / sizeof map[0]; i++)
        if (strcmp(map[i][0], format) == 0) return map[i][1];
    return "";
}

JNIEXPORT jstring JNICALL
Java_jp_teldera_app_1barcodereader_util_CameraUtil_getMsQrDecLibVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, LIB_VERSION);
}

static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

static jobject hint(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, "com/google/zxing/DecodeHintType");
    jfieldID f = (*env)->GetStaticFieldID(env, c, name, "Lcom/google/zxing/DecodeHintType;");
    return (*env)->GetStaticObjectField(env, c, f);
}

/* Runs ZXing over the crop; returns the com.google.zxing.Result or NULL when nothing is found. */
static jobject zxing_decode(JNIEnv *env, jbyteArray yuv, jint w, jint h, jint cx, jint cy, jint cw, jint ch,
                            const char *const *formats) {
    jclass srcCls = (*env)->FindClass(env, "com/google/zxing/PlanarYUVLuminanceSource");
    jobject source = (*env)->NewObject(env, srcCls, (*env)->GetMethodID(env, srcCls, "<init>", "([BIIIIIIZ)V"),
                                       yuv, w, h, cx, cy, cw, ch, JNI_FALSE);
    if (failed(env)) return NULL;
    jclass binCls = (*env)->FindClass(env, "com/google/zxing/common/HybridBinarizer");
    jobject binarizer = (*env)->NewObject(env, binCls,
        (*env)->GetMethodID(env, binCls, "<init>", "(Lcom/google/zxing/LuminanceSource;)V"), source);
    jclass bbCls = (*env)->FindClass(env, "com/google/zxing/BinaryBitmap");
    jobject bitmap = (*env)->NewObject(env, bbCls,
        (*env)->GetMethodID(env, bbCls, "<init>", "(Lcom/google/zxing/Binarizer;)V"), binarizer);

    jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listCls, (*env)->GetMethodID(env, listCls, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
    jclass fmtCls = (*env)->FindClass(env, "com/google/zxing/BarcodeFormat");
    for (int i = 0; formats[i] != NULL; i++) {
        jfieldID f = (*env)->GetStaticFieldID(env, fmtCls, formats[i], "Lcom/google/zxing/BarcodeFormat;");
        (*env)->CallBooleanMethod(env, list, add, (*env)->GetStaticObjectField(env, fmtCls, f));
    }
    jclass mapCls = (*env)->FindClass(env, "java/util/HashMap");
    jobject hints = (*env)->NewObject(env, mapCls, (*env)->GetMethodID(env, mapCls, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, mapCls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass boolCls = (*env)->FindClass(env, "java/lang/Boolean");
    jobject yes = (*env)->GetStaticObjectField(env, boolCls,
        (*env)->GetStaticFieldID(env, boolCls, "TRUE", "Ljava/lang/Boolean;"));
    (*env)->CallObjectMethod(env, hints, put, hint(env, "POSSIBLE_FORMATS"), list);
    (*env)->CallObjectMethod(env, hints, put, hint(env, "TRY_HARDER"), yes);
    /* byte segments come back one char per byte, so the payload bytes can be restored */
    (*env)->CallObjectMethod(env, hints, put, hint(env, "CHARACTER_SET"), (*env)->NewStringUTF(env, "ISO-8859-1"));

    jclass readerCls = (*env)->FindClass(env, "com/google/zxing/MultiFormatReader");
    jobject reader = (*env)->NewObject(env, readerCls, (*env)->GetMethodID(env, readerCls, "<init>", "()V"));
    jobject result = (*env)->CallObjectMethod(env, reader,
        (*env)->GetMethodID(env, readerCls, "decode",
                            "(Lcom/google/zxing/BinaryBitmap;Ljava/util/Map;)Lcom/google/zxing/Result;"),
        bitmap, hints);
    if (failed(env)) return NULL;
    return result;
}

/* The text ZXing returns, as payload bytes: chars up to 0xFF are the bytes themselves (ISO-8859-1),
 * wider chars (Kanji mode, ECI segments) are written as UTF-8. */
static jbyteArray payload(JNIEnv *env, jstring text) {
    jsize n = (*env)->GetStringLength(env, text);
    const jchar *s = (*env)->GetStringChars(env, text, NULL);
    unsigned char *out = malloc((size_t)n * 4 + 1);
    jsize len = 0;
    for (jsize i = 0; i < n; i++) {
        unsigned int c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
        if (c < 0x100) {
            out[len++] = (unsigned char)c;
        } else if (c < 0x800) {
            out[len++] = 0xC0 | (c >> 6);
            out[len++] = 0x80 | (c & 0x3F);
        } else if (c < 0x10000) {
            out[len++] = 0xE0 | (c >> 12);
            out[len++] = 0x80 | ((c >> 6) & 0x3F);
            out[len++] = 0x80 | (c & 0x3F);
        } else {
            out[len++] = 0xF0 | (c >> 18);
            out[len++] = 0x80 | ((c >> 12) & 0x3F);
            out[len++] = 0x80 | ((c >> 6) & 0x3F);
            out[len++] = 0x80 | (c & 0x3F);
        }
    }
    (*env)->ReleaseStringChars(env, text, s);
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *)out);
    free(out);
    return bytes;
}

JNIEXPORT jobject JNICALL
Java_jp_teldera_app_1barcodereader_util_CameraUtil_decode(JNIEnv *env, jclass cls, jbyteArray yuv, jint imageWidth,
        jint imageHeight, jint cropX, jint cropY, jint cropWidth, jint cropHeight, jobject decodeResult, jint type) {
    if (decodeResult == NULL) return NULL;
    const char *const *formats = type == TYPE_QR ? QR_FORMATS : type == TYPE_JAN ? JAN_FORMATS
                               : type == TYPE_EAN128 ? EAN128_FORMATS : ALL_FORMATS;
    (*env)->PushLocalFrame(env, 64);
    jobject result = yuv == NULL ? NULL
                   : zxing_decode(env, yuv, imageWidth, imageHeight, cropX, cropY, cropWidth, cropHeight, formats);

    jclass drCls = (*env)->GetObjectClass(env, decodeResult);
    jbyteArray raw;
    jstring json = NULL;
    if (result != NULL) {
        jclass resCls = (*env)->GetObjectClass(env, result);
        jstring text = (*env)->CallObjectMethod(env, result,
            (*env)->GetMethodID(env, resCls, "getText", "()Ljava/lang/String;"));
        jobject format = (*env)->CallObjectMethod(env, result,
            (*env)->GetMethodID(env, resCls, "getBarcodeFormat", "()Lcom/google/zxing/BarcodeFormat;"));
        jstring name = (*env)->CallObjectMethod(env, format,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, format), "name", "()Ljava/lang/String;"));
        const char *n = (*env)->GetStringUTFChars(env, name, NULL);
        char buf[64];
        snprintf(buf, sizeof buf, "{\"BarcodeType\":\"%s\"}", barcode_type(n));
        (*env)->ReleaseStringUTFChars(env, name, n);
        raw = payload(env, text);
        json = (*env)->NewStringUTF(env, buf);
    } else {
        raw = (*env)->NewByteArray(env, 0);
    }
    /* the object may be reused between frames: every field is written on each call */
    (*env)->SetObjectField(env, decodeResult, (*env)->GetFieldID(env, drCls, "rawBytes", "[B"), raw);
    (*env)->SetIntField(env, decodeResult, (*env)->GetFieldID(env, drCls, "length", "I"),
                        (*env)->GetArrayLength(env, raw));
    (*env)->SetObjectField(env, decodeResult, (*env)->GetFieldID(env, drCls, "infoGetJson", "Ljava/lang/String;"), json);
    jint symbol = (*env)->CallIntMethod(env, decodeResult, (*env)->GetMethodID(env, drCls, "getDecodedSymbolType", "()I"));
    (*env)->SetIntField(env, decodeResult, (*env)->GetFieldID(env, drCls, "decodedSymbolType", "I"), symbol);
    (*env)->SetIntField(env, decodeResult, (*env)->GetFieldID(env, drCls, "resultCode", "I"),
                        symbol != 0 ? RESULT_OK : RESULT_NOT_FOUND);
    (*env)->PopLocalFrame(env, NULL);
    return decodeResult;
}
