package jp.obnotia.sscore.vamp.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * The "×" at the bottom of the report view; a tap runs onClose.
 */
final class CloseButton extends TextView {
    public CloseButton(Context context, float screenDensity, Runnable onClose) {
        super(context);
        this.setText("×");
        this.setTextSize(24.0f);
        this.setTextColor(Color.BLACK);
        int padding = (int) (8 * screenDensity);
        this.setPadding(padding, padding, padding, padding);
        this.setOnClickListener(v -> onClose.run());
    }
}
