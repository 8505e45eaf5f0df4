/*
 * Guesses whether the soft keyboard is open by comparing the height this layout is offered during
 * measurement with the screen height minus the status bar. The listener is called on every measure
 * pass, so it can receive the same value repeatedly.
 */
package jp.teldera.app_barcodereader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ソフトキーボードの表示を検知できるLinearLayout
 *
 */
public class DetectableSoftKeyLayout extends LinearLayout{

    public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public interface OnSoftKeyShownListener{
        /**
         *
         * @param isShown true: ソフトキーボード表示されている
         *                false：　ソフトキーボードが非表示である
         */
        void onSoftKeyShown(boolean isShown);
    }

    private OnSoftKeyShownListener listener;

    public void setListener(OnSoftKeyShownListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actualHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();

        // Example: screen 1920, status bar top 72 and offered height 1100 give 748, above 100, so
        // the keyboard is reported as shown.
        int diff = (screenHeight - statusBarHeight) - actualHeight;

        if (listener != null) {
            //高さの差が所定の値を超えた場合は、ソフトウェアキーボードが表示されていると判定する
            listener.onSoftKeyShown(diff > 100);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
