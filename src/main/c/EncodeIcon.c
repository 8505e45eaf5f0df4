/*
 * libEncodeIcon: parser/IconitParser.encodeIconCall and encodeIconitIdCall, which write the icon code
 * and the URL-safe id form of iconit_code.h (read back by libParse).
 */
#include "iconit_code.h"

JNIEXPORT jbyteArray JNICALL
Java_jp_teldera_app_1barcodereader_parser_IconitParser_encodeIconCall(JNIEnv *env, jclass cls, jbyteArray iconitid,
                                                                     jbyteArray title, jbyteArray comment, jbyteArray image) {
    jbyteArray fields[] = {iconitid, title, comment, image};
    return iconit_code(env, ICONIT_ICON, fields, 4, 1);
}

/* the id alone, as it follows "iconit://i/" */
JNIEXPORT jbyteArray JNICALL
Java_jp_teldera_app_1barcodereader_parser_IconitParser_encodeIconitIdCall(JNIEnv *env, jclass cls, jbyteArray iconitid) {
    return iconit_code(env, "", &iconitid, 1, 1);
}
