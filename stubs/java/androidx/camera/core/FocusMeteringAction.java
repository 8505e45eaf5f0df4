/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 1 << 1;
    public static final int FLAG_AWB = 1 << 2;

    private final MeteringPoint point;
    private final int flags;
    private final boolean autoCancel;

    private FocusMeteringAction(MeteringPoint point, int flags, boolean autoCancel) {
        this.point = point;
        this.flags = flags;
        this.autoCancel = autoCancel;
    }

    public MeteringPoint getPoint() {
        return point;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isAutoCancelEnabled() {
        return autoCancel;
    }

    public static class Builder {
        private final MeteringPoint point;
        private final int flags;
        private boolean autoCancel = true;

        public Builder(MeteringPoint point, int flags) {
            this.point = point;
            this.flags = flags;
        }

        public Builder disableAutoCancel() {
            autoCancel = false;
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point, flags, autoCancel);
        }
    }
}
