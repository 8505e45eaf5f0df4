/*
 * Stand-in for the outside QR encoder library libQrEnc (util/QREncodeUtil.createQrImg).
 * The encoding is handed on to ZXing (com.google.zxing:core) through JNI calls back into Java; the
 * module matrix is written as the 24-bit BMP file that QREncodeUtil reads back.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define MODULE_PIXELS 4

static void put32(unsigned char *p, unsigned int v) {
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

/* Writes the w x h matrix (1 = dark) as a bottom-up 24-bit BMP, MODULE_PIXELS pixels a module. */
static int write_bmp(const char *path, const unsigned char *dark, int w, int h) {
    int pw = w * MODULE_PIXELS, ph = h * MODULE_PIXELS, stride = (pw * 3 + 3) & ~3;
    unsigned char head[54] = {'B', 'M'};
    put32(head + 2, 54 + stride * ph);
    put32(head + 10, 54);
    put32(head + 14, 40);
    put32(head + 18, pw);
    put32(head + 22, ph);
    head[26] = 1;
    head[28] = 24;
    put32(head + 34, stride * ph);
    FILE *f = fopen(path, "wb");
    if (f == NULL) return 0;
    unsigned char *row = calloc(stride, 1);
    int ok = fwrite(head, 1, sizeof head, f) == sizeof head;
    for (int y = ph - 1; ok && y >= 0; y--) {
        for (int x = 0; x < pw; x++) {
            unsigned char v = dark[(y / MODULE_PIXELS) * w + x / MODULE_PIXELS] ? 0 : 255;
            row[x * 3] = row[x * 3 + 1] = row[x * 3 + 2] = v;
        }
        ok = fwrite(row, 1, stride, f) == (size_t)stride;
    }
    free(row);
    return fclose(f) == 0 && ok;
}

JNIEXPORT jboolean JNICALL
Java_jp_teldera_app_1barcodereader_util_QREncodeUtil_createQrImg(JNIEnv *env, jclass cls, jbyteArray in_bytes,
                                                                jstring url, jint dataLength) {
    if (in_bytes == NULL || url == NULL || dataLength <= 0 || dataLength > (*env)->GetArrayLength(env, in_bytes))
        return JNI_FALSE;
    /* one char a byte (ISO-8859-1): ZXing then writes the bytes unchanged into the code */
    jbyte *b = (*env)->GetByteArrayElements(env, in_bytes, NULL);
    jchar *chars = malloc(sizeof(jchar) * dataLength);
    for (jint i = 0; i < dataLength; i++) chars[i] = (unsigned char)b[i];
    (*env)->ReleaseByteArrayElements(env, in_bytes, b, JNI_ABORT);
    jstring contents = (*env)->NewString(env, chars, dataLength);
    free(chars);

    jclass fmtCls = (*env)->FindClass(env, "com/google/zxing/BarcodeFormat");
    jobject qr = (*env)->GetStaticObjectField(env, fmtCls,
        (*env)->GetStaticFieldID(env, fmtCls, "QR_CODE", "Lcom/google/zxing/BarcodeFormat;"));
    jclass writerCls = (*env)->FindClass(env, "com/google/zxing/qrcode/QRCodeWriter");
    jobject writer = (*env)->NewObject(env, writerCls, (*env)->GetMethodID(env, writerCls, "<init>", "()V"));
    /* size 0: one pixel a module, with the standard quiet zone */
    jobject matrix = (*env)->CallObjectMethod(env, writer,
        (*env)->GetMethodID(env, writerCls, "encode",
                            "(Ljava/lang/String;Lcom/google/zxing/BarcodeFormat;II)Lcom/google/zxing/common/BitMatrix;"),
        contents, qr, 0, 0);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jclass mCls = (*env)->GetObjectClass(env, matrix);
    int w = (*env)->CallIntMethod(env, matrix, (*env)->GetMethodID(env, mCls, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, matrix, (*env)->GetMethodID(env, mCls, "getHeight", "()I"));
    jmethodID get = (*env)->GetMethodID(env, mCls, "get", "(II)Z");
    unsigned char *dark = malloc((size_t)w * h);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) dark[y * w + x] = (*env)->CallBooleanMethod(env, matrix, get, x, y);

    const char *path = (*env)->GetStringUTFChars(env, url, NULL);
    int ok = write_bmp(path, dark, w, h);
    (*env)->ReleaseStringUTFChars(env, url, path);
    free(dark);
    return ok ? JNI_TRUE : JNI_FALSE;
}
