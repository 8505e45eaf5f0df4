/*
 * Keeps a process-wide, insertion-ordered set of ClickInfo listeners; adding the same listener
 * again has no effect, and getRequestSet returns the live set, not a copy.
 */
package io.privonor.core.net;

import java.util.LinkedHashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class RequestRegistry {

    public static final LinkedHashSet<Function1<ClickInfo, Unit>> requestSet = new LinkedHashSet<>();

    public static void addRequest(Function1<ClickInfo, Unit> request) {
        requestSet.add(request);
    }

    public static LinkedHashSet<Function1<ClickInfo, Unit>> getRequestSet() {
        return requestSet;
    }
}
