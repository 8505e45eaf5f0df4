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
import androidx.camera.core.FileCameraSession;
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
        assertEquals(Integer.valueOf(1), ((FileCameraSession) camera()).getTorchState().getValue());

        c.pause().stop();
        ShadowLooper.idleMainLooper();
        assertFalse(light.isChecked());   // the light goes out when the loupe leaves the screen
        assertEquals(Integer.valueOf(0), ((FileCameraSession) camera()).getTorchState().getValue());
        camera().getCameraControl().setLinearZoom(0.3f);
        c.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(30, bar.getProgress());   // the bar follows the camera's zoom on return
    }
}
