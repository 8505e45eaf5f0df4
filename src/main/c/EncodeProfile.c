/*
 * libEncodeProfile: parser/IconitParser.encodeProfileCall, which writes the profile code of
 * iconit_code.h (read back by libParse): id, language, caption, extra, time. The Java caller passes
 * them as name, name_s, title, company, Telphone.
 */
#include "iconit_code.h"

JNIEXPORT jbyteArray JNICALL
Java_jp_teldera_app_1barcodereader_parser_IconitParser_encodeProfileCall(JNIEnv *env, jclass cls, jbyteArray name,
        jbyteArray icontitle, jbyteArray company, jbyteArray post, jbyteArray tel) {
    jbyteArray fields[] = {name, icontitle, company, post, tel};
    return iconit_code(env, ICONIT_PROFILE, fields, 5, 5);
}
