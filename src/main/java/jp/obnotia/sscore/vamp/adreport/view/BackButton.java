package jp.obnotia.sscore.vamp.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The "<" in the toolbar that returns to the previous list.
 */
final class BackButton extends TextView {
    public BackButton(Context context) {
        super(context);
        this.setText("<");
        this.setTextSize(20.0f);
        this.setTextColor(Color.BLACK);
    }
}
