
package androidx.camera.core;

/** A point in the camera's frame. */
public class MeteringPoint {
    MeteringPoint() {}
}
