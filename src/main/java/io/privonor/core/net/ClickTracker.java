/*
 * Records that a partner app's install link was clicked by stamping the current time and the click
 * UUID on that app's stored record, or on a new one if none is stored. The constructor sets a
 * static weak context reference that recordClickAsync reads, so a ClickTracker must be constructed
 * before any async call.
 */
package io.privonor.core.net;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Collections;

import kotlin.Unit;

public final class ClickTracker {

    public static WeakReference<Context> contextRef;
    public static ClickTracker instance;

    public static Unit recordClick(Context context, String packageName, String clickUuid) {
        PartnerApp partnerApp = RepositoryProvider.getRepository(context).getPartnerApp(packageName);
        if (partnerApp == null) {
            partnerApp = new PartnerApp();
            partnerApp.setPackageName(packageName);
        }

        partnerApp.setInstallClicked(System.currentTimeMillis());
        partnerApp.setClickUuid(clickUuid);

        RepositoryProvider.getRepository(context).updatePartnerApps(Collections.singleton(partnerApp));

        return null;
    }

    /**
     * If the context has been garbage collected, the click is dropped silently. The argument order
     * here differs from recordClick.
     */
    public static void recordClickAsync(String clickUuid, String packageName) {
        Context context = contextRef.get();
        if (context == null) return;
        ExecutorHolder.INSTANCE.runOnIo(() -> recordClick(context, packageName, clickUuid));
    }

    public ClickTracker(Context context) {
        ClickTracker.contextRef = new WeakReference<>(context);
    }
}
