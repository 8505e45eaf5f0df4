/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core;

/** Makes points from view coordinates, normalized by the view's size. */
public abstract class MeteringPointFactory {
    public static final float DEFAULT_POINT_SIZE = 0.15f;

    protected abstract float[] normalize(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        float[] p = normalize(x, y);
        return new MeteringPoint(Math.max(0f, Math.min(1f, p[0])), Math.max(0f, Math.min(1f, p[1])), DEFAULT_POINT_SIZE);
    }
}
