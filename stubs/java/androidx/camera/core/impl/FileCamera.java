/* Stand-in for CameraX (androidx.camera, not served here: 1.2.3/1.3.0/1.3.4/1.4.0 refused): only the members the app calls. The camera is FileCamera: its frames are read from the image file named by the system property "standin.camera.image". */
package androidx.camera.core.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The one camera here (a back camera with a flash unit): each frame is the image read from the file
 * that the system property "standin.camera.image" names (read anew for each frame, so a caller may
 * change the file or the property between frames). No property or no readable file: no frame.
 */
public final class FileCamera {
    public static final String PROPERTY = "standin.camera.image";

    private FileCamera() {}

    /** The current frame, or null. */
    public static Bitmap readFrame() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).canRead()) return null;
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image != null) {
                int w = image.getWidth(), h = image.getHeight();
                int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
                return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (Exception | LinkageError e) {
            // not a format ImageIO reads (or no AWT): let the platform decoder try
        }
        return BitmapFactory.decodeFile(path);
    }
}
