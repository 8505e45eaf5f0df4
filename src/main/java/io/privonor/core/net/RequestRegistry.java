package io.privonor.core.net;

import java.util.LinkedHashSet;

public abstract class RequestRegistry {

    /**
     * Shared static set with no synchronisation of its own; the order of insertion is kept.
     */
    public static final LinkedHashSet<HttpRequest> requestSet = new LinkedHashSet<>();
}
