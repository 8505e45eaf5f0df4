/*
 * libParse: parser/IconitParser.getEncodingCall and parse. Sorts the content of a code into a
 * ParseResult data type with ParseItem items, typed as the screens read them (IconUtil, LogicUtil,
 * IconDetailNewDecodeResultFragment). Content that is none of the forms below is left to the Java
 * side, which keeps it as plain text (PARSE_ERROR here).
 */
#include <strings.h>

#include "iconit_code.h"

/* ParseResult.DATA_TYPE_* */
enum { DATA_ICON, DATA_PROFILE, DATA_ADDRBOOK, DATA_MAIL, DATA_DATA, DATA_SCHEME };
/* ParseResult.ENCODING_* */
enum { ENC_OTHER, ENC_ASCII, ENC_SJIS, ENC_UTF8 };
/* ParseItem data types */
enum {
    ITEM_NAME = 1, ITEM_SOUND, ITEM_TEL, ITEM_URL, ITEM_ADDRESS, ITEM_TEXT, ITEM_MAIL, ITEM_SUBJECT, ITEM_BODY,
    ITEM_ID, ITEM_CAPTION, ITEM_LANG, ITEM_GLOBAL_CAPTION, ITEM_TIME, ITEM_COMMENT, ITEM_IMAGE
};
#define PARSE_SUCCESS 1
#define PARSE_ERROR 0
#define MAX_ITEMS 64

typedef struct {
    const unsigned char *s;
    int len;
    int sjis; /* content is Shift_JIS: a lead byte takes the next byte with it */
    int type;
    int n;
    struct { int type; const unsigned char *p; int len; } items[MAX_ITEMS];
    unsigned char *arena; /* decoded iconit fields */
    int used;
} parse_t;

typedef struct { const char *key; int type; } field_t;

static const field_t MECARD[] = {{"N", ITEM_NAME}, {"SOUND", ITEM_SOUND}, {"TEL", ITEM_TEL}, {"TEL-AV", ITEM_TEL},
    {"EMAIL", ITEM_MAIL}, {"ADR", ITEM_ADDRESS}, {"URL", ITEM_URL}, {"NOTE", ITEM_TEXT}, {NULL, 0}};
static const field_t VCARD[] = {{"FN", ITEM_NAME}, {"N", ITEM_NAME}, {"SOUND", ITEM_SOUND}, {"TEL", ITEM_TEL},
    {"EMAIL", ITEM_MAIL}, {"ADR", ITEM_ADDRESS}, {"URL", ITEM_URL}, {"NOTE", ITEM_TEXT}, {NULL, 0}};
static const field_t MATMSG[] = {{"TO", ITEM_MAIL}, {"SUB", ITEM_SUBJECT}, {"BODY", ITEM_BODY}, {NULL, 0}};
static const field_t MEBKM[] = {{"TITLE", ITEM_TEXT}, {"URL", ITEM_URL}, {NULL, 0}};

static int valid_utf8(const unsigned char *s, int n) {
    for (int i = 0; i < n;) {
        int k = s[i] < 0x80 ? 0 : s[i] >= 0xC2 && s[i] < 0xE0 ? 1 : s[i] >= 0xE0 && s[i] < 0xF0 ? 2
              : s[i] >= 0xF0 && s[i] < 0xF5 ? 3 : -1;
        if (k < 0 || i + k >= n) return 0;
        for (int j = 1; j <= k; j++)
            if ((s[i + j] & 0xC0) != 0x80) return 0;
        i += k + 1;
    }
    return 1;
}

static int sjis_lead(unsigned char c) {
    return (c >= 0x81 && c <= 0x9F) || (c >= 0xE0 && c <= 0xFC);
}

static int valid_sjis(const unsigned char *s, int n) {
    for (int i = 0; i < n;) {
        if (s[i] < 0x80 || (s[i] >= 0xA1 && s[i] <= 0xDF)) {
            i++;
        } else if (sjis_lead(s[i]) && i + 1 < n && s[i + 1] >= 0x40 && s[i + 1] <= 0xFC && s[i + 1] != 0x7F) {
            i += 2;
        } else {
            return 0;
        }
    }
    return 1;
}

static int encoding(const unsigned char *s, int n, int preferred) {
    int ascii = 1;
    for (int i = 0; i < n && ascii; i++) ascii = s[i] < 0x80;
    if (ascii) return ENC_ASCII;
    int utf8 = valid_utf8(s, n), sjis = valid_sjis(s, n);
    if (utf8 && sjis) return preferred == ENC_SJIS ? ENC_SJIS : ENC_UTF8;
    return utf8 ? ENC_UTF8 : sjis ? ENC_SJIS : ENC_OTHER;
}

static int next(const parse_t *ps, int i) {
    return ps->sjis && sjis_lead(ps->s[i]) && i + 1 < ps->len ? i + 2 : i + 1;
}

/* length of p when the content holds it (any case) at i and before end, else 0 */
static int starts(const parse_t *ps, int i, int end, const char *p) {
    int n = (int)strlen(p);
    return i + n <= end && strncasecmp((const char *)ps->s + i, p, n) == 0 ? n : 0;
}

static int field_type(const field_t *t, const unsigned char *key, int n) {
    for (; t->key != NULL; t++)
        if ((int)strlen(t->key) == n && strncasecmp(t->key, (const char *)key, n) == 0) return t->type;
    return 0;
}

static void add(parse_t *ps, int type, const unsigned char *p, int len) {
    if (ps->n < MAX_ITEMS) {
        ps->items[ps->n].type = type;
        ps->items[ps->n].p = p;
        ps->items[ps->n].len = len;
        ps->n++;
    }
}

/* KEY:value; pairs (MECARD, MATMSG, MEBKM). A backslash escapes the next char; values stay as
 * written, escapes included (the screens unescape what they show). ";;" or the end closes the list. */
static void parse_pairs(parse_t *ps, int i, const field_t *t) {
    const unsigned char *s = ps->s;
    while (i < ps->len) {
        while (i < ps->len && (s[i] == '\r' || s[i] == '\n' || s[i] == ' ')) i++;
        if (i >= ps->len || s[i] == ';') return;
        int k = i;
        while (i < ps->len && s[i] != ':') i = next(ps, i);
        if (i >= ps->len) return;
        int klen = i - k, v = ++i;
        while (i < ps->len && s[i] != ';') i = s[i] == '\\' ? i + 2 : next(ps, i);
        if (i > ps->len) i = ps->len;
        int type = field_type(t, s + k, klen);
        if (type != 0 && i > v) add(ps, type, s + v, i - v);
        i++;
    }
}

/* vCard lines NAME[;params]:value (a group prefix "item1." is dropped); N counts only without FN */
static void parse_vcard(parse_t *ps) {
    const unsigned char *s = ps->s;
    int has_fn = 0;
    for (int pass = 0; pass < 2; pass++) {
        for (int i = 0; i < ps->len;) {
            int start = i;
            while (i < ps->len && s[i] != '\n') i = next(ps, i);
            int end = i > ps->len ? ps->len : i;
            i = end + 1;
            if (end > start && s[end - 1] == '\r') end--;
            int c = start, ne, n0 = start;
            while (c < end && s[c] != ':') c++;
            for (ne = start; ne < c && s[ne] != ';'; ne++)
                if (s[ne] == '.') n0 = ne + 1;
            if (c >= end) continue;
            int fn = ne - n0 == 2 && strncasecmp((const char *)s + n0, "FN", 2) == 0;
            if (pass == 0) {
                has_fn |= fn;
                continue;
            }
            int type = field_type(VCARD, s + n0, ne - n0);
            if (type == 0 || c + 1 >= end || (type == ITEM_NAME && !fn && has_fn)) continue;
            add(ps, type, s + c + 1, end - c - 1);
        }
    }
}

/* mailto:addr[,addr][?subject=..&body=..] */
static void parse_mailto(parse_t *ps, int i) {
    const unsigned char *s = ps->s;
    int q = i;
    while (q < ps->len && s[q] != '?') q = next(ps, q);
    for (int a = i; a < q;) {
        int e = a;
        while (e < q && s[e] != ',') e = next(ps, e);
        if (e > a) add(ps, ITEM_MAIL, s + a, e - a);
        a = e + 1;
    }
    for (int p = q + 1; p < ps->len;) {
        int e = p, k;
        while (e < ps->len && s[e] != '&') e = next(ps, e);
        if ((k = starts(ps, p, e, "subject=")) != 0) add(ps, ITEM_SUBJECT, s + p + k, e - p - k);
        else if ((k = starts(ps, p, e, "body=")) != 0) add(ps, ITEM_BODY, s + p + k, e - p - k);
        p = e + 1;
    }
}

static int alnum(unsigned char c) {
    return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
}

/* a bare address: local@domain.tld */
static int is_address(const unsigned char *s, int n) {
    int at = -1, dot = 0;
    for (int i = 0; i < n; i++) {
        if (s[i] != '@') continue;
        if (at >= 0) return 0;
        at = i;
    }
    if (at <= 0 || at >= n - 1) return 0;
    for (int i = 0; i < at; i++)
        if (!alnum(s[i]) && (s[i] == 0 || strchr("!#$%&'*+/=?^_`{|}~.-", s[i]) == NULL)) return 0;
    for (int i = at + 1; i < n; i++) {
        if (s[i] == '.') {
            if (i == at + 1 || i == n - 1 || s[i - 1] == '.') return 0;
            dot = 1;
        } else if (!alnum(s[i]) && s[i] != '-') {
            return 0;
        }
    }
    return dot;
}

/* iconit://i/..., iconit://p/... (iconit_code.h); any other kind is a SCHEME */
static int parse_iconit(parse_t *ps) {
    static const int ICON_ITEMS[] = {ITEM_ID, ITEM_GLOBAL_CAPTION, ITEM_COMMENT, ITEM_IMAGE};
    int profile = starts(ps, 0, ps->len, ICONIT_PROFILE) != 0;
    int i = starts(ps, 0, ps->len, profile ? ICONIT_PROFILE : ICONIT_ICON);
    if (i == 0) {
        i = (int)strlen(ICONIT_SCHEME);
        ps->type = DATA_SCHEME;
        if (i >= ps->len) return PARSE_ERROR;
        add(ps, ITEM_TEXT, ps->s + i, ps->len - i);
        return PARSE_SUCCESS;
    }
    ps->type = profile ? DATA_PROFILE : DATA_ICON;
    const unsigned char *f[5];
    int flen[5], nf = 0;
    for (;;) {
        int e = i;
        while (e < ps->len && ps->s[e] != '/') e++;
        if (nf == 5) return PARSE_ERROR;
        f[nf] = ps->arena + ps->used;
        flen[nf] = (int)b64url_decode(ps->s + i, e - i, ps->arena + ps->used);
        if (flen[nf] < 0) return PARSE_ERROR;
        ps->used += flen[nf++];
        if (e >= ps->len) break;
        i = e + 1;
    }
    if (flen[0] == 0 || (profile ? nf != 5 : nf > 4)) return PARSE_ERROR;
    if (!profile) {
        for (int k = 0; k < nf; k++)
            if (flen[k] > 0) add(ps, ICON_ITEMS[k], f[k], flen[k]);
        return PARSE_SUCCESS;
    }
    /* id, caption followed by its language, extra, time */
    add(ps, ITEM_ID, f[0], flen[0]);
    add(ps, ITEM_CAPTION, f[2], flen[2]);
    add(ps, ITEM_LANG, f[1], flen[1]);
    if (flen[3] > 0) add(ps, ITEM_COMMENT, f[3], flen[3]);
    add(ps, ITEM_TIME, f[4], flen[4]);
    return PARSE_SUCCESS;
}

static int parse_content(parse_t *ps) {
    const unsigned char *s = ps->s;
    int i;
    while (ps->len > 0 && s[ps->len - 1] <= ' ') ps->len--; /* trailing blanks and line ends */
    ps->type = DATA_DATA;
    if (starts(ps, 0, ps->len, ICONIT_SCHEME)) return parse_iconit(ps);
    if ((i = starts(ps, 0, ps->len, "MECARD:")) != 0) {
        ps->type = DATA_ADDRBOOK;
        parse_pairs(ps, i, MECARD);
    } else if (starts(ps, 0, ps->len, "BEGIN:VCARD")) {
        ps->type = DATA_ADDRBOOK;
        parse_vcard(ps);
    } else if ((i = starts(ps, 0, ps->len, "MATMSG:")) != 0) {
        ps->type = DATA_MAIL;
        parse_pairs(ps, i, MATMSG);
    } else if ((i = starts(ps, 0, ps->len, "mailto:")) != 0) {
        ps->type = DATA_MAIL;
        parse_mailto(ps, i);
    } else if ((i = starts(ps, 0, ps->len, "MEBKM:")) != 0) {
        parse_pairs(ps, i, MEBKM);
    } else if (starts(ps, 0, ps->len, "http://") || starts(ps, 0, ps->len, "https://")) {
        for (i = 0; i < ps->len; i++)
            if (s[i] <= ' ') return PARSE_ERROR; /* a URL within text stays text */
        add(ps, ITEM_URL, s, ps->len);
    } else if ((i = starts(ps, 0, ps->len, "tel:")) != 0 && i < ps->len) {
        add(ps, ITEM_TEL, s + i, ps->len - i);
    } else if (is_address(s, ps->len)) {
        ps->type = DATA_MAIL;
        add(ps, ITEM_MAIL, s, ps->len);
    } else {
        return PARSE_ERROR;
    }
    return PARSE_SUCCESS;
}

JNIEXPORT jint JNICALL
Java_jp_teldera_app_1barcodereader_parser_IconitParser_getEncodingCall(JNIEnv *env, jclass cls, jbyteArray content,
                                                                      jint stringCode) {
    if (content == NULL) return ENC_OTHER;
    jsize len = (*env)->GetArrayLength(env, content);
    jbyte *b = (*env)->GetByteArrayElements(env, content, NULL);
    int enc = encoding((const unsigned char *)b, len, stringCode);
    (*env)->ReleaseByteArrayElements(env, content, b, JNI_ABORT);
    return enc;
}

JNIEXPORT jint JNICALL
Java_jp_teldera_app_1barcodereader_parser_IconitParser_parse(JNIEnv *env, jclass cls, jbyteArray content,
                                                            jobject returnParseResult, jobject tempParseItem) {
    if (content == NULL || returnParseResult == NULL) return PARSE_ERROR;
    jsize len = (*env)->GetArrayLength(env, content);
    jbyte *b = (*env)->GetByteArrayElements(env, content, NULL);
    parse_t *ps = calloc(1, sizeof(parse_t));
    ps->s = (const unsigned char *)b;
    ps->len = len;
    ps->sjis = !valid_utf8(ps->s, len);
    ps->arena = malloc(len + 1);
    int ret = parse_content(ps);

    jclass rc = (*env)->GetObjectClass(env, returnParseResult);
    (*env)->CallVoidMethod(env, returnParseResult, (*env)->GetMethodID(env, rc, "setDataType", "(I)V"), ps->type);
    if (ret == PARSE_SUCCESS) {
        (*env)->CallVoidMethod(env, returnParseResult, (*env)->GetMethodID(env, rc, "newItems", "(I)V"), ps->n);
        jobjectArray items = (*env)->CallObjectMethod(env, returnParseResult,
            (*env)->GetMethodID(env, rc, "getItems", "()[Ljp/teldera/app_barcodereader/parser/ParseItem;"));
        jclass ic = tempParseItem != NULL ? (*env)->GetObjectClass(env, tempParseItem)
                                          : (*env)->FindClass(env, "jp/teldera/app_barcodereader/parser/ParseItem");
        jmethodID init = (*env)->GetMethodID(env, ic, "<init>", "()V");
        jmethodID setType = (*env)->GetMethodID(env, ic, "setDataType", "(I)V");
        jmethodID setData = (*env)->GetMethodID(env, ic, "setData", "([B)V");
        for (int k = 0; k < ps->n; k++) {
            jobject item = (*env)->NewObject(env, ic, init);
            jbyteArray data = (*env)->NewByteArray(env, ps->items[k].len);
            (*env)->SetByteArrayRegion(env, data, 0, ps->items[k].len, (const jbyte *)ps->items[k].p);
            (*env)->CallVoidMethod(env, item, setType, ps->items[k].type);
            (*env)->CallVoidMethod(env, item, setData, data);
            (*env)->SetObjectArrayElement(env, items, k, item);
            (*env)->DeleteLocalRef(env, data);
            (*env)->DeleteLocalRef(env, item);
        }
    }
    free(ps->arena);
    free(ps);
    (*env)->ReleaseByteArrayElements(env, content, b, JNI_ABORT);
    return ret;
}
