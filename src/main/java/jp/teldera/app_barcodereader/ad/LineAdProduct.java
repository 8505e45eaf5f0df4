/*
 * Shows one FiveAdCustomLayout as a banner inside a container view, unless the delete-ad setting
 * is on. intoView records the container as adArea and then either hides it or swaps in the layout.
 * setCustomLayout may run before or after intoView, and it attaches the layout at once only if
 * adArea is already known. The isSrarted flag is set by start, resume and setCustomLayout and
 * cleared by pause.
 */
package jp.teldera.app_barcodereader.ad;

import android.view.View;
import android.view.ViewGroup;

import com.five_corp.ad.FiveAdCustomLayout;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class LineAdProduct extends AdProduct {
    private FiveAdCustomLayout customLayout;

    @Override
    public void start() {
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            if (customLayout != null && !isSrarted) {
                isSrarted = true;
            }
        }
    }

    @Override
    public void intoView(View view) {
        if (view != null) {
            // The passed view must be a ViewGroup, or this cast throws ClassCastException.
            adArea = (ViewGroup) view;
            if (SettingsV4.getInstance().getDeleteAdFlag()) {
                adArea.setVisibility(View.GONE);
            } else {
                // Clearing first means repeated intoView calls never stack the layout twice.
                adArea.removeAllViews();
                if (customLayout != null) {
                    adArea.addView(customLayout);
                }
            }
        }
    }

    @Override
    public String getAdFormat() { return "banner"; }

    @Override
    public void resume() {
        // Runs only once after each pause, because pause is the only place isSrarted is reset.
        if(customLayout != null && !isSrarted) {
            rotate(100);
            isSrarted = true;
        }
    }

    public void pause() {
        isSrarted = false;
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
        // Only drops the reference; the layout stays attached to adArea.
        customLayout = null;
    }

    protected void setCustomLayout(FiveAdCustomLayout custom) {
        customLayout = custom;
        if (adArea != null) {
            adArea.removeAllViews();
            adArea.addView(custom);
            isSrarted = true;
        }
    }

    @Override
    public int getAdNetwork() {
        return 4;
    }
    public static final String APPID = "YOUR_FIVE_APP_ID";
}
