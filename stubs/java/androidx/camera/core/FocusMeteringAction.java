
package androidx.camera.core;

public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 1 << 1;

    private FocusMeteringAction() {}

    public static class Builder {
        public Builder(MeteringPoint point, int flags) {}

        public Builder disableAutoCancel() {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
