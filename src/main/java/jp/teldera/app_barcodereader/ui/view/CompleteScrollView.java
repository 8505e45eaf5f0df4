/*
 * Extends ScrollView so a registered listener hears when vertical scrolling crosses two
 * thresholds. onScrollChanged compares the old and new top offsets against a 10 pixel band at the
 * top and another at the bottom. It fires each callback only on the downward crossing, not when
 * scrolling back.
 */
package jp.teldera.app_barcodereader.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * スクロールの上端・下端への到達を検知できるScrollView
 */
public class CompleteScrollView extends ScrollView {

    //スクロール端の検知用のリスナ
    private OnScrollListener listener;

    public CompleteScrollView(Context context) {
        super(context);
    }

    public CompleteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompleteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CompleteScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.listener != null) {
            //上から開始コンテンツの１０ピクセル以内
            if (oldt <= 10 && t > 10) {
                this.listener.onStartVertival();
            }

            //下から終点コンテンツの１０ドット以内
            int offset = computeVerticalScrollRange() - getMeasuredHeight() - 10;
            if (oldt <= offset && t > offset) {
                this.listener.onCompleteVertival();
            }
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * スクロールの表示範囲が、スクロール余白範囲より大きいかを取得する
     */
    public boolean isVertivalScroll() {
        // True when the content is taller than the view, meaning it can scroll at all.
        return computeVerticalScrollRange() > getMeasuredHeight();
    }

    public interface OnScrollListener {
        void onStartVertival();//上端から離れた

        void onCompleteVertival();//下までスクロールした
    }
}
