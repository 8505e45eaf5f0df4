/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandIn;

/** A loaded banner: the plain placeholder (an image creative, 320:50); its impression follows once shown. */
public class FiveAdCustomLayout extends FrameLayout {
    private FiveAdCustomLayoutEventListener eventListener;

    FiveAdCustomLayout(Context context, String slotId, int widthPx) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int widthDp = widthPx > 0 ? Math.round(widthPx / density) : 320;
        addView(StandIn.placeholder(context, widthDp, widthDp * 50 / 320));
    }

    public void setEventListener(FiveAdCustomLayoutEventListener listener) {
        eventListener = listener;
    }

    public CreativeType getCreativeType() {
        return CreativeType.IMAGE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventListener != null) StandIn.post(() -> eventListener.onImpression(this));
    }
}
