/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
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
