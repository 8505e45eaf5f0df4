/*
 * The iconit code format, shared by libParse (reading) and libEncodeIcon / libEncodeProfile (writing):
 *   icon:    iconit://i/<id>[/<title>/<comment>/<image>]   (trailing empty fields are left off)
 *   profile: iconit://p/<id>/<lang>/<caption>/<extra>/<time>
 * Each field is its bytes in URL-safe base64 (RFC 4648 section 5, no padding), so a code or an id
 * can stand in a URL as it is. Any other iconit://<kind>/... is a scheme the app hands on (SCHEME).
 */
#ifndef ICONIT_CODE_H
#define ICONIT_CODE_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ICONIT_SCHEME "iconit://"
#define ICONIT_ICON "iconit://i/"
#define ICONIT_PROFILE "iconit://p/"

static const char B64URL[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

/* out needs (n * 4 + 2) / 3 bytes; returns the length written */
static inline size_t b64url_encode(const unsigned char *in, size_t n, char *out) {
    size_t o = 0;
    for (size_t i = 0; i < n; i += 3) {
        unsigned int v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
        out[o++] = B64URL[v >> 18 & 63];
        out[o++] = B64URL[v >> 12 & 63];
        if (i + 1 < n) out[o++] = B64URL[v >> 6 & 63];
        if (i + 2 < n) out[o++] = B64URL[v & 63];
    }
    return o;
}

/* out needs n * 3 / 4 bytes; returns the length written, or -1 when in is no URL-safe base64 */
static inline long b64url_decode(const unsigned char *in, size_t n, unsigned char *out) {
    unsigned int v = 0;
    long o = 0;
    if (n % 4 == 1) return -1;
    for (size_t i = 0; i < n; i++) {
        const char *c = in[i] ? strchr(B64URL, in[i]) : NULL;
        if (c == NULL) return -1;
        v = v << 6 | (unsigned int)(c - B64URL);
        if (i % 4 == 3) {
            out[o++] = v >> 16;
            out[o++] = v >> 8;
            out[o++] = v;
            v = 0;
        }
    }
    if (n % 4 == 2) {
        out[o++] = v >> 4;
    } else if (n % 4 == 3) {
        out[o++] = v >> 10;
        out[o++] = v >> 2;
    }
    return o;
}

/* prefix + the fields (each up to its first NUL) encoded and joined with '/', as a Java byte[];
 * the last fields are left off while they are empty, down to min_fields */
static inline jbyteArray iconit_code(JNIEnv *env, const char *prefix, jbyteArray *fields, int n, int min_fields) {
    jbyte *data[8];
    jsize len[8];
    size_t size = strlen(prefix) + 1;
    for (int i = 0; i < n; i++) {
        data[i] = fields[i] == NULL ? NULL : (*env)->GetByteArrayElements(env, fields[i], NULL);
        jsize all = data[i] == NULL ? 0 : (*env)->GetArrayLength(env, fields[i]);
        for (len[i] = 0; len[i] < all && data[i][len[i]] != 0; len[i]++) {
        }
        size += (len[i] * 4 + 2) / 3 + 1;
    }
    while (n > min_fields && len[n - 1] == 0) {
        n--;
        if (data[n] != NULL) (*env)->ReleaseByteArrayElements(env, fields[n], data[n], JNI_ABORT);
    }
    char *out = malloc(size);
    size_t o = strlen(prefix);
    memcpy(out, prefix, o);
    for (int i = 0; i < n; i++) {
        if (i > 0) out[o++] = '/';
        o += b64url_encode((const unsigned char *)data[i], len[i], out + o);
        if (data[i] != NULL) (*env)->ReleaseByteArrayElements(env, fields[i], data[i], JNI_ABORT);
    }
    jbyteArray result = (*env)->NewByteArray(env, o);
    (*env)->SetByteArrayRegion(env, result, 0, o, (const jbyte *)out);
    free(out);
    return result;
}

#endif
