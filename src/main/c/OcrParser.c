/*
 * libOcrParser: util/OcrUtil.getOCRParsing. Pulls a URL or an e-mail address out of one OCR line
 * (element texts joined without spaces) for OcrDecodeResultFragment: a URL comes back starting with
 * "http://" or "https://", an address as it stands, and "" when the line holds neither.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

static int alnum(char c) {
    return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
}

static int url_char(char c) {
    return alnum(c) || (c != 0 && strchr("-._~:/?#@!$&*+,;=%", c) != NULL);
}

/* end of the URL run from i, without the punctuation that closes a sentence */
static int url_end(const char *t, int i) {
    while (url_char(t[i])) i++;
    return i;
}

static int trim_end(const char *t, int start, int end, const char *drop) {
    while (end > start && strchr(drop, t[end - 1]) != NULL) end--;
    return end;
}

/* writes the URL found in t into out ("" when none) */
static void find_url(const char *t, char *out) {
    for (int i = 0; t[i] != 0; i++) {
        int s = 0, p = i + 4;
        if (strncasecmp(t + i, "http", 4) == 0) {
            if (t[p] == 's' || t[p] == 'S') s = 1, p++;
            /* OCR often reads the colon as a semicolon */
            if ((t[p] == ':' || t[p] == ';') && t[p + 1] == '/' && t[p + 2] == '/') {
                p += 3;
                int e = trim_end(t, p, url_end(t, p), ".,;:!?");
                if (e > p && alnum(t[p])) {
                    sprintf(out, "%s://%.*s", s ? "https" : "http", e - p, t + p);
                    return;
                }
            }
        } else if (strncasecmp(t + i, "www.", 4) == 0 && (i == 0 || !alnum(t[i - 1]))) {
            int e = trim_end(t, i, url_end(t, i), ".,;:!?");
            if (e > i + 4 && strchr(t + i + 4, '.') != NULL && strchr(t + i + 4, '.') < t + e) {
                sprintf(out, "http://%.*s", e - i, t + i);
                return;
            }
        }
    }
    out[0] = 0;
}

/* writes the first address found in t into out ("" when none) */
static void find_address(const char *t, char *out) {
    for (const char *at = strchr(t, '@'); at != NULL; at = strchr(at + 1, '@')) {
        const char *l = at, *r = at + 1;
        while (l > t && (alnum(l[-1]) || strchr("._%+-", l[-1]) != NULL)) l--;
        while (*l == '.') l++;
        while (alnum(*r) || *r == '.' || *r == '-') r++;
        while (r > at + 1 && (r[-1] == '.' || r[-1] == '-')) r--;
        const char *dot = NULL;
        for (const char *d = at + 1; d < r; d++)
            if (*d == '.') dot = d;
        if (l < at && dot != NULL && dot > at + 1 && r - dot > 2) {
            sprintf(out, "%.*s", (int)(r - l), l);
            return;
        }
    }
    out[0] = 0;
}

JNIEXPORT jstring JNICALL
Java_jp_teldera_app_1barcodereader_util_OcrUtil_getOCRParsing(JNIEnv *env, jclass cls, jstring argumentString) {
    if (argumentString == NULL) return (*env)->NewStringUTF(env, "");
    jsize n = (*env)->GetStringLength(env, argumentString);
    const jchar *c = (*env)->GetStringChars(env, argumentString, NULL);
    char *t = malloc(n + 1), *out = malloc(n + 16);
    for (jsize i = 0; i < n; i++) {
        jchar ch = c[i] >= 0xFF01 && c[i] <= 0xFF5E ? c[i] - 0xFEE0 : c[i]; /* full-width ASCII */
        t[i] = ch < 0x80 && ch > ' ' ? (char)ch : ' ';
    }
    t[n] = 0;
    (*env)->ReleaseStringChars(env, argumentString, c);
    find_url(t, out);
    if (out[0] == 0) find_address(t, out);
    jstring result = (*env)->NewStringUTF(env, out);
    free(t);
    free(out);
    return result;
}
