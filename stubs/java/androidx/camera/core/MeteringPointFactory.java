
package androidx.camera.core;

/** Makes points from view coordinates. */
public abstract class MeteringPointFactory {
    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
