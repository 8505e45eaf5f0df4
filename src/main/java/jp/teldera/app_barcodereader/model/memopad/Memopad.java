/*
 * Serializable memo with text, timestamps and a tag index; getTagColor() maps the index into
 * TAG_COLORS and returns 0xFFFFFFFF when it is out of range.
 */
package jp.teldera.app_barcodereader.model.memopad;

import java.io.Serializable;

public class Memopad implements Serializable {
    public static final int[] TAG_COLORS = {
        0xFFFFFFFF, 0xFFFFFFCC, 0xFFFFCCFF, 0xFFCCFFFF
    };

    public int memopadId;
    public String text;
    public int tag; // pos of tag
    public long created;
    public long updated;

    public int getTagColor() {
        if (tag >= 0 && tag < TAG_COLORS.length) {
            return TAG_COLORS[tag];
        }
        return 0xFFFFFFFF;
    }
}
