/*
 * Banner ad view that sizes a single WebView from an RAdSize. The size comes either from the
 * adSize XML attribute in loadAttributes or from setSize, and each path also stores the API form
 * in the inherited adSize field before initViews rebuilds the child. Until a size is known,
 * initViews only clears the children and paints the view white, so the Context-only constructors
 * show no WebView until setSize is called.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout;

import ui.util.UiFactory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdCommonView;

public class RakutenADBannerView extends RakutenAdCommonView {

    private RAdSize size = null;

    public RakutenADBannerView(Context context) {
        super(context);
        initViews();
    }

    public RakutenADBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        initViews();
    }

    public RakutenADBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
        initViews();
    }


    /**
     * When isUiContext is true, the WebView is created with the application context.
     *
     * @param context
     * @param isUiContext
     */
    public RakutenADBannerView(Context context, boolean isUiContext) {
        super(context);
        this.pendingReload = isUiContext;
        initViews();
    }

    /**
     * Reads adSize and uiappcontext from the RakutenAdCommonView styleable. uiappcontext defaults
     * to false and is stored in pendingReload, which initViews uses to choose the application
     * context for the WebView. The TypedArray is recycled only after both values are read.
     */
    private void loadAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RakutenAdCommonView);
        final String ADSIZE_ATTR = ta.getString(R.styleable.RakutenAdCommonView_adSize);
        if (ADSIZE_ATTR != null) {
            size = RAdSize.fromValue(ADSIZE_ATTR);
            adSize = size.toAPI();
        }

        pendingReload = ta.getBoolean(R.styleable.RakutenAdCommonView_uiappcontext, false);
        ta.recycle();
    }


    @Override
    protected void initViews() {
        this.setBackgroundColor(Color.WHITE);
        // Removing the children first lets setSize call initViews again without stacking a second
        // WebView.
        removeAllViews();
        if (size != null) {
            this.webView = new WebView(this.pendingReload ? getContext().getApplicationContext() : getContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(UiFactory.dpToPx(getResources(),size.getW()), UiFactory.dpToPx(getResources(),size.getH()));
            webView.setLayoutParams(params);
            configureWebView(getContext());
            webView.setBackgroundColor(Color.WHITE);
            addView(webView);
        }
    }

    public RAdSize getSize() {
        return size;
    }

    /**
     * size must not be null, because toAPI is called on it before the view is rebuilt.
     */
    public void setSize(RAdSize size) {
        this.size = size;
        adSize = size.toAPI();
        initViews();
    }

}
