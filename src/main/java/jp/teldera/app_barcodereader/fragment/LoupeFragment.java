/*
 * Runs a camera magnifier screen with a live preview, pinch, seek-bar and button zoom,
 * tap-to-focus and a flash toggle. onViewCreated wires the controls, hides them, creates an
 * unbound CameraHandler, asks for camera permission if needed and posts ad loading. onResume binds
 * the camera once permission is held, or resyncs the seek bar if it is already bound. The bind
 * callback reveals the zoom controls only when a zoom state is available, and the flash button
 * only when the camera has a flash unit. Every zoom path goes through setZoom, which clamps to
 * 0..ZOOM_MAX and passes a 0..1 linear zoom to the handler.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.ZoomState;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.handler.CameraHandler;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

public class LoupeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Number of seek-bar steps across the full linear zoom range; progress 37 maps to linear zoom
     * 0.37.
     */
    private static final int ZOOM_MAX = 100;
    /**
     * Steps moved per zoom button press, e.g. progress 50 becomes 48 or 52.
     */
    private static final int ZOOM_WEIGHT = 2;

    private AdProduct ad_product;
    private ViewGroup baseLayout;
    private PreviewView cameraPreview;
    private CameraHandler cameraHandler;
    private ToggleButton flashButton;
    private SeekBar zoomSeek;
    private ImageButton zoomDownButton;
    private ImageButton zoomUpButton;
    /**
     * Last measured distance in pixels between the first two pointers; 0 means no pinch is in
     * progress, so a move is ignored.
     */
    private double pinchDistance;

    /**
     * The launcher is registered at field initialisation because registerForActivityResult must be
     * called before the fragment is created.
     */
    private final ActivityResultLauncher<String> mCameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new CameraPermissionCallback());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.s("LoupeFragment::onCreateView");

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_loupe, container, false);
        return baseLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.s("LoupeFragment::onViewCreated");

        try {
            FragmentActivity activity = getActivity();

            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).setActionBarMenuVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionBarFunctionButtonVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionBarRemoveAllTrashButtonVisible(View.GONE);
                ((BaseFragmentActivity) activity).setActionbarHelpButtonVisible(View.GONE);

                ((BaseFragmentActivity) activity).setCurrentFragmentIfNecessary(this);
            }

            cameraPreview = baseLayout.findViewById(R.id.preview);
            cameraPreview.setOnTouchListener(new PreviewViewTouchListener());

            // Only created here; binding to the preview happens in onResume, after the permission
            // check.
            cameraHandler = new CameraHandler(new CameraListener());

            flashButton = baseLayout.findViewById(R.id.flashButton);
            flashButton.setOnCheckedChangeListener(new FlashButtonChangeListener());
            // The flash and zoom controls start hidden and are shown by
            // CameraListener.onBindSuccess.
            flashButton.setVisibility(View.GONE);

            zoomSeek = baseLayout.findViewById(R.id.zoomSeek);
            zoomSeek.setMax(ZOOM_MAX);
            zoomSeek.setOnSeekBarChangeListener(new ZoombarChangeListener());
            zoomSeek.setVisibility(View.GONE);

            zoomDownButton = baseLayout.findViewById(R.id.zoomDownButton);
            zoomDownButton.setOnClickListener(this);
            zoomDownButton.setVisibility(View.GONE);

            zoomUpButton = baseLayout.findViewById(R.id.zoomUpButton);
            zoomUpButton.setOnClickListener(this);
            zoomUpButton.setVisibility(View.GONE);

            // Without permission the explanation dialog is shown; onResume checks the permission
            // again before binding.
            if (!checkCameraPermission()) {
                requestCameraPermission();
            }

            // The inherited handler is created on the main thread, so every runnable posted
            // through it in this class runs there. If an earlier step throws, it stays null and
            // the null checks elsewhere skip camera binding and delayed work.
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Ad loading is posted rather than called, so it runs after onViewCreated has
                    // returned.
                    loadAdDelay();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApplication myApplication = MyApplication.getMyApplication();
        if (myApplication.isProcessExit()) {
            LogUtil.s("process is end");
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;

            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.loupe));
        }

        LogUtil.s("LoupeFragment#onResume");

        try {
            // Binding is posted so that it runs after this resume pass; a handler left null by a
            // failed onViewCreated means no binding.
            if (checkCameraPermission() && handler != null) {
                handler.post(() -> {
                    if (cameraHandler != null) {
                        if (!cameraHandler.isBind()) {
                            cameraHandler.bindCamera(getActivity(), cameraPreview);
                        } else {
                            // The handler is already bound, for example after returning from the
                            // background, so the bar is resynced: linear zoom 0.42 gives progress
                            // 42.
                            int linearZoom = (int) (cameraHandler.getLinearZoom() * ZOOM_MAX);
                            zoomSeek.setProgress(linearZoom);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ad_product != null) {
            try {
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtil.s("LoupeFragment#onPause");

        try {
            // Unchecking fires FlashButtonChangeListener, which turns the flash off through the
            // camera handler.
            flashButton.setChecked(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ad_product != null) {
            try {
                ad_product.destroy();
                // The field is cleared only after destroy succeeds; if destroy throws, the
                // reference stays.
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoomDownButton: {
                int p = zoomSeek.getProgress();
                // setZoom clamps, so progress 1 minus 2 becomes 0 rather than -1.
                setZoom(p - ZOOM_WEIGHT, true);
                break;
            }
            case R.id.zoomUpButton: {
                int p = zoomSeek.getProgress();
                setZoom(p + ZOOM_WEIGHT, true);
                break;
            }
        }
    }

    private boolean checkCameraPermission() {
        FragmentActivity activity = getActivity();
        return PermissionUtil.havePermission(activity, Manifest.permission.CAMERA);
    }

    private void requestCameraPermission() {
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_camera));
        bundle.putBoolean("cancel", false);
        dialog.setArguments(bundle);
        dialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog reports the pressed button by the string resource id of its label, so
                // R.string.ok means the OK button.
                if (which == R.string.ok) {
                    try {
                        // OKボタンだったとき、カメラのリクエストを行う
                        mCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // キャンセルボタンだったとき、この画面を終了する
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        dialog.show(getParentFragmentManager(), "CameraPermissionDialog");
    }

    private class CameraPermissionCallback implements ActivityResultCallback<Boolean> {
        @Override
        public void onActivityResult(Boolean isGranted) {
            // A null result is treated as a denial, just like false.
            if (!Boolean.TRUE.equals(isGranted)) {
                // After a denial, a true rationale means the system prompt can still be shown
                // later: the toast is shown and the screen closes. Otherwise the prompt will not
                // appear again, so the user is offered the app info screen.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(), MyApplication.getResourceString(R.string.permission_use_camera), Toast.LENGTH_SHORT).show();
                    if (handler != null) {
                        // The activity finishes 2000 ms later, leaving the toast visible until
                        // then.
                        handler.postDelayed(() -> {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }, 2000L);
                    }
                } else {
                    ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_camera_error_msg));
                    bundle.putBoolean("cancel", false);
                    dialog.setArguments(bundle);
                    dialog.setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == R.string.ok) {
                                // OKボタンだったとき、アプリ情報画面を開く
                                try {
                                    // Opens the system app info screen for this app, where the
                                    // camera permission can be granted by hand.
                                    PermissionUtil.openSystemAppInfo(getFragment().getActivity(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // キャンセルボタンだったとき、この画面を終了する
                                FragmentActivity activity = getFragment().getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    });
                    dialog.show(getParentFragmentManager(), "CameraPermissionDialogError");
                }
            }
        }

        /**
         * Returns the enclosing fragment so the anonymous dialog listener can reach it.
         */
        final LoupeFragment getFragment() {
            return LoupeFragment.this;
        }
    }

    private class PreviewViewTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event != null) {
                try {
                    int pointerCount = event.getPointerCount();
                    // Two or more pointers are treated as a pinch; only pointers 0 and 1 are
                    // measured.
                    if (pointerCount > 1) {
                        double d = getPointerDistance(event);

                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_POINTER_DOWN: {
                                // The d > 0 check skips the failure value, because
                                // getPointerDistance returns 0 when reading the pointers throws.
                                if (d > 0D) {
                                    pinchDistance = d;
                                }
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_UP: {
                                // Reset so that later move events do not zoom until a new second
                                // pointer goes down.
                                pinchDistance = 0D;
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {

                                // Each move event changes zoom by exactly one step, whatever the
                                // size of the change: a spread from 200 px to 260 px gives +1, and
                                // a pinch from 200 px to 150 px gives -1.
                                if (d > 0D && pinchDistance > 0D) {
                                    int progress = zoomSeek.getProgress();
                                    if (d > pinchDistance)
                                        setZoom(progress + 1, true);
                                    else if (d < pinchDistance)
                                        setZoom(progress - 1, true);

                                    // The baseline moves with each event, so every move is
                                    // compared with the previous one and not with the pinch start.
                                    pinchDistance = d;
                                }
                                break;
                            }
                        }
                    } else {
                        float x = event.getX();
                        float y = event.getY();
                        // With a single pointer, getAction equals the masked action, so
                        // ACTION_DOWN matches directly.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                if (cameraHandler != null) {
                                    // Focuses at the touch point in preview coordinates; returning
                                    // true consumes the down event, and without a camera handler
                                    // the method returns false.
                                    cameraHandler.startAutoFocus(cameraPreview, x, y, null);
                                    return true;
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    private class CameraListener implements CameraHandler.CameraListener {

        @Override
        public void onBindSuccess(CameraInfo cameraInfo) {
            if (handler != null) {
                handler.post(() -> {
                    try {
                        // getValue on the zoom LiveData can be null before a first state arrives;
                        // the zoom controls then stay hidden.
                        ZoomState zoomState = cameraInfo.getZoomState().getValue();
                        if (zoomState != null) {
                            // The seek bar starts at the camera's current linear zoom, e.g. 0.0
                            // gives progress 0.
                            int linearZoom = (int) (zoomState.getLinearZoom() * ZOOM_MAX);
                            zoomSeek.setProgress(linearZoom);

                            zoomSeek.setVisibility(View.VISIBLE);
                            zoomDownButton.setVisibility(View.VISIBLE);
                            zoomUpButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A separate try block, so that a failure while reading the zoom state still
                    // lets the flash button appear.
                    try {
                        if (cameraInfo.hasFlashUnit()) {
                            flashButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void onBindError() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), R.string.camera_starting_error, Toast.LENGTH_SHORT).show();

                            // The toast is shown first and the activity finishes 2000 ms later;
                            // finish is skipped if the fragment has already detached.
                            handler.postDelayed(() -> {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }, 2000L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onPreviewFrame(Bitmap previewBitmap, int rotationDegree) {
            // Frames are only logged; no decoding or image work happens on this screen.
            if (previewBitmap == null) return;

            LogUtil.s("CameraListener#onPreviewFrame: width=" + previewBitmap.getWidth() + ", height=" + previewBitmap.getHeight() + ", degree="+rotationDegree);
        }

        @Override
        public void onFocus(String tag, boolean result) {
            LogUtil.s("CameraListener#onFocus: tag=" + tag + ", result=" + result);
        }
    }

    private class FlashButtonChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if (cameraHandler != null)
                    cameraHandler.setFlash(isChecked);
            } catch (Exception e) {
                e.printStackTrace();

                // A failing setFlash shows an error toast, but the toggle keeps its new checked
                // state.
                Toast.makeText(getActivity(), R.string.camera_flash_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ZoombarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags apply zoom here. Programmatic setProgress calls from setZoom and the
            // bind callback arrive with fromUser false, so they do not loop back into setZoom.
            if (fromUser) {
                try {
                    // false is passed because the bar already shows this progress.
                    setZoom(seekBar.getProgress(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Clamps progress into 0..ZOOM_MAX, converts it to linear zoom (52 gives 0.52), and moves the
     * seek bar only when setProgress is true, which the button and pinch paths use.
     */
    private void setZoom(int progress, boolean setProgress) {
        if (progress > ZOOM_MAX) progress = ZOOM_MAX;
        if (progress < 0) progress = 0;

        try {
            if (cameraHandler != null) {
                cameraHandler.setLinearZoom((float) progress / (float) ZOOM_MAX);
            }

            if (setProgress && zoomSeek != null) {
                zoomSeek.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Euclidean distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; it
     * returns 0 if reading the pointers throws.
     */
    private double getPointerDistance(MotionEvent event) {
        double d = 0D;
        try {
            float x1 = event.getX(0);
            float y1 = event.getY(0);
            float x2 = event.getX(1);
            float y2 = event.getY(1);
            d = Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    private void loadAdDelay() {
        try {
            // If intoView or start throws, ad_product stays set, so the lifecycle methods still
            // call resume, pause and destroy on it.
            ad_product = AdProxy.adCreator_loupe().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
