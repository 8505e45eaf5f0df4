package io.privonor.core.net;

/**
 * Mutable holder for one string. value is null until assigned.
 */
public final class ValueHolder {
    public String value;
}
