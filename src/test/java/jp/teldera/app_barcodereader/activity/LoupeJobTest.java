package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.camera.core.Camera;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.teldera.app_barcodereader.R;

/** Loupe: the camera preview with zoom (buttons, bar, pinch) and the light; both keep their state across a pause. */
@RunWith(RobolectricTestRunner.class)
public class LoupeJobTest {

    /** The camera the loupe bound (the stand-in's one camera). */
    private static Camera camera() throws Exception {
        java.lang.reflect.Field f = ProcessCameraProvider.class.getDeclaredField("session");
        f.setAccessible(true);
        return (Camera) f.get(ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get());
    }

    private static float zoom() throws Exception {
        return camera().getCameraInfo().getZoomState().getValue().getLinearZoom();
    }

    @Test
    public void zoomAndLightWorkAndKeepTheirStateOverAPause() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<LoupeActivity> c = Robolectric.buildActivity(LoupeActivity.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();
        LoupeActivity a = c.get();
        SeekBar bar = a.findViewById(R.id.zoomSeek);
        ToggleButton light = a.findViewById(R.id.flashButton);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, light.getVisibility());

        for (int i = 0; i < 3; i++) a.findViewById(R.id.zoomUpButton).performClick();
        assertEquals(6, bar.getProgress());
        assertEquals(0.06f, zoom(), 1e-6);
        a.findViewById(R.id.zoomDownButton).performClick();
        assertEquals(0.04f, zoom(), 1e-6);
        bar.setProgress(50);   // the user drags the bar
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        assertEquals(0.5f, zoom(), 1e-6);

        light.performClick();
        assertTrue(light.isChecked());

        c.pause().stop();
        ShadowLooper.idleMainLooper();
        assertFalse(light.isChecked());   // the light goes out when the loupe leaves the screen
        camera().getCameraControl().setLinearZoom(0.3f);
        c.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(30, bar.getProgress());   // the bar follows the camera's zoom on return
    }

    /** A two-finger event with the fingers the given distance apart. */
    private static MotionEvent twoFingers(int action, float apart) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[1].x = 100 + apart;
        return MotionEvent.obtain(0, 0, action, 2, p, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsAStepAMoveAndRefusingTheCameraClosesTheLoupe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoupeActivity a = Robolectric.buildActivity(LoupeActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        View preview = a.findViewById(R.id.preview);
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        for (float apart : new float[]{150, 300, 310, 200}) preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, apart));
        assertEquals(2, ((SeekBar) a.findViewById(R.id.zoomSeek)).getProgress());   // out, out, out, in
        assertEquals(0.02f, zoom(), 1e-6);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        a = Robolectric.buildActivity(LoupeActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_use_camera), shadowOf(ask).getMessage().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
