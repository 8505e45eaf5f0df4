package io.privonor.core.net;

public abstract class FraudStatus {

    /**
     * 1 becomes 2, and every other value, such as 2, 0 or 3, becomes 1.
     */
    public static int flip(int val) {
        return val == 1 ? 2 : 1;
    }
}
